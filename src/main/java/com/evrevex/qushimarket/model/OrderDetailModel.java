/*
 * Holds the full detail of one order as a three-level tree: order-wide fields here, a list of
 * SellersEntity records, and inside each of those a list of GoodsEntity lines. All three classes
 * are plain holders: each field has a getter and setter that store and return the value unchanged,
 * with no checks, no derived values and no links kept between levels. A caller fills the object
 * top-down by setting a sellers list whose entries already carry their goods lists, and those
 * lists are stored by reference rather than copied.
 */
package com.evrevex.qushimarket.model;

import java.util.List;

public class OrderDetailModel {

    /**
     * express_fee, real_amount and order_amount are three independent doubles; no method here adds
     * them up or checks that they agree, so any total must be read as set.
     */
    private double express_fee;
    private double real_amount;
    /**
     * The order state is held twice, as the text status and the number status_id; the two are set
     * separately and nothing keeps them in step.
     */
    private String status;
    private String order_no;
    /**
     * payment_status and payment_id are ints that read 0 until set, so 0 alone cannot tell an
     * unset value from a stored zero.
     */
    private int payment_status;
    private int id;
    private double order_amount;
    private String area;
    /**
     * area and address are separate strings; nothing here joins them into one line.
     */
    private String address;
    private int user_id;
    private String accept_name;
    private String add_time;
    private String payment_way;
    private String mobile;

    /**
     * type_company, type and postid have their accessors near the end of the class; like the other
     * strings they are stored with no format check.
     */
    private String type_company;

    private String type;

    private String postid;

    /**
     * The pay_time accessors sit above the field they use; Java allows this because the order of
     * members inside a class does not affect access.
     */
    public String getPay_time(){return pay_time;}

    public void setPay_time(String pay_time){
        this.pay_time = pay_time;
    }

    private String pay_time;

    /**
     * Null until setSellers runs; the getter returns the same list object that was set.
     */
    private List<SellersEntity> sellers;

    /**
     * express_status_id is a separate int from status_id; each is set and read on its own.
     */
    private int express_status_id;
    private int status_id;
    private String message;
    /**
     * is_invoice is an int rather than a boolean, so its meaning rests on the values the caller
     * stores; it starts at 0.
     */
    private int is_invoice;
    private int payment_id;
    /**
     * point_all is a String, while point in UserModel and SubmitOrderInfoModel is an int, so any
     * arithmetic on it needs parsing by the caller.
     */
    private String point_all;
    /**
     * tel sits beside mobile as a second phone string; both are stored as given.
     */
    private String tel;




    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setSellers(List<SellersEntity> sellers) {
        this.sellers = sellers;
    }

    public void setExpress_fee(double express_fee) {
        this.express_fee = express_fee;
    }

    public void setReal_amount(double real_amount) {
        this.real_amount = real_amount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setPayment_status(int payment_status) {
        this.payment_status = payment_status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder_amount(double order_amount) {
        this.order_amount = order_amount;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setAccept_name(String accept_name) {
        this.accept_name = accept_name;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setPayment_way(String payment_way) {
        this.payment_way = payment_way;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public List<SellersEntity> getSellers() {
        return sellers;
    }

    public double getExpress_fee() {
        return express_fee;
    }

    public double getReal_amount() {
        return real_amount;
    }

    public String getStatus() {
        return status;
    }

    public String getOrder_no() {
        return order_no;
    }

    public int getPayment_status() {
        return payment_status;
    }

    public int getId() {
        return id;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getAccept_name() {
        return accept_name;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getPayment_way() {
        return payment_way;
    }

    public String getMobile() {
        return mobile;
    }

    public int getIs_invoice() {
        return is_invoice;
    }

    public void setIs_invoice(int is_invoice) {
        this.is_invoice = is_invoice;
    }

    public int getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(int payment_id) {
        this.payment_id = payment_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public int getExpress_status_id() {
        return express_status_id;
    }

    public void setExpress_status_id(int express_status_id) {
        this.express_status_id = express_status_id;
    }

    public String getPoint_all() {
        return point_all;
    }

    public void setPoint_all(String point_all) {
        this.point_all = point_all;
    }

    public String getType_company() {
        return type_company;
    }

    public void setType_company(String type_company) {
        this.type_company = type_company;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    /**
     * One seller's share of the order, reached through getSellers; it is static, so it can be
     * built without an OrderDetailModel.
     */
    public static class SellersEntity {
        private String seller_name;
        private int id;
        private String title;

        /**
         * Goods under this seller; the list is null until setGoods runs and is stored by
         * reference.
         */
        private List<GoodsEntity> goods;
        private int seller_id;
        /**
         * status here is an int per seller, distinct from the order-level String status.
         */
        private int status;
        // rating
        private int pingfen;

        public void setSeller_name(String seller_name) {
            this.seller_name = seller_name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setGoods(List<GoodsEntity> goods) {
            this.goods = goods;
        }

        public void setSeller_id(int seller_id) {
            this.seller_id = seller_id;
        }

        public String getSeller_name() {
            return seller_name;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<GoodsEntity> getGoods() {
            return goods;
        }

        public int getSeller_id() {
            return seller_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPingfen() {
            return pingfen;
        }

        public void setPingfen(int pingfen) {
            this.pingfen = pingfen;
        }

        /**
         * One purchased line under a seller; it repeats seller_id and seller_name, and nothing
         * checks that they match the enclosing SellersEntity.
         */
        public static class GoodsEntity {
            private String img_url;
            private String seller_name;
            private int id;
            private String title;
            /**
             * goods_num is an int and real_price a double; no line total is computed from them
             * here.
             */
            private int goods_num;
            private String spec_text;
            private int seller_id;
            private double real_price;
            /**
             * order_id lets a line name its order without a back reference; it is not checked
             * against OrderDetailModel.id.
             */
            private int order_id;
            // rating
            private int pingfen;
            /**
             * statuss is a separate int from the seller-level status; the two are set apart.
             */
            private int statuss;
            /**
             * article_id has its accessors at the top of the class and reads 0 until set.
             */
            private int article_id;

            public int getArticle_id() {
                return article_id;
            }

            public void setArticle_id(int article_id) {
                this.article_id = article_id;
            }

            public void setReal_price(double real_price) {
                this.real_price = real_price;
            }

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }

            public void setSeller_name(String seller_name) {
                this.seller_name = seller_name;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setGoods_num(int goods_num) {
                this.goods_num = goods_num;
            }

            public void setSpec_text(String spec_text) {
                this.spec_text = spec_text;
            }

            public void setSeller_id(int seller_id) {
                this.seller_id = seller_id;
            }

            public double getReal_price() {
                return real_price;
            }

            public String getImg_url() {
                return img_url;
            }

            public String getSeller_name() {
                return seller_name;
            }

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getGoods_num() {
                return goods_num;
            }

            public String getSpec_text() {
                return spec_text;
            }

            public int getSeller_id() {
                return seller_id;
            }

            public int getOrder_id() {
                return order_id;
            }

            public void setOrder_id(int order_id) {
                this.order_id = order_id;
            }

            public int getPingfen() {
                return pingfen;
            }

            public void setPingfen(int pingfen) {
                this.pingfen = pingfen;
            }

            public int getStatuss() {
                return statuss;
            }

            public void setStatuss(int statuss) {
                this.statuss = statuss;
            }
        }
    }

}
