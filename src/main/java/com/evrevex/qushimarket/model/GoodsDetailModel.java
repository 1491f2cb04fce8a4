/*
 * Holds everything a goods detail answer carries: the item's ids, title, prices, service and
 * acceptance text, points, seller data and scores, sales counts, image and cart count. It also
 * holds lists of album images, goods_like goods, spec groups, chengnuo entries and seller
 * comments. Two nested static classes model the spec groups and their items, and a third models
 * chengnuo entries. All fields have plain accessors without checks.
 */
package com.evrevex.qushimarket.model;

import java.util.List;

/**
 * 商品详情(并包含其他数据)
 */
public class GoodsDetailModel {

    /**
     * Each list is null until set, so callers must check for null as well as for empty.
     */
    private List<GoodsAlbumsModel> goods_albums;
    private List<GoodsModel> goods_like;

    private List<GoodsSpecModel> goods_spec;

    private List<ChengnuoModel> chengnuo;
    /**
     * Both isIscollect and iscollect read this field and return the same value.
     */
    private boolean iscollect;
    /**
     * id and goods_id are separate fields with their own accessors, and nothing here keeps them
     * equal.
     */
    private int id;
    private int goods_id;
    private String title;
    /**
     * Both prices are doubles set as given, and no relation between them is enforced here.
     */
    private double sell_price;
    private double market_price;
    private String service;
    private String acceptance;
    private String avatar;
    private int point;
    private int seller_id;
    private String seller_name;
    /**
     * The three seller_point fields are public and also have getters and setters, so they can be
     * read or written either way. They are strings, unlike the int totalSellerPoint.
     */
    public String seller_point1;
    public String seller_point2;
    public String seller_point3;
    /**
     * Seller comments as CommentModel entries, kept apart from the three seller_point strings.
     */
    private List<CommentModel> seller_points;
    private int monthSaleCount;//月销量
    private int totalSaleCount;//总销量
    private int totalSellerPoint;//综合评分


    /**
     * The main image, separate from the images in goods_albums.
     */
    private String img_url;

    //购物车中的商品数量
    private int cart_num;

    /**
     * The sales counts and combined score are ints stored as received; nothing derives them from
     * seller_points.
     */
    public int getMonthSaleCount() {
        return monthSaleCount;
    }

    public void setMonthSaleCount(int monthSaleCount) {
        this.monthSaleCount = monthSaleCount;
    }

    public int getTotalSaleCount() {
        return totalSaleCount;
    }

    public void setTotalSaleCount(int totalSaleCount) {
        this.totalSaleCount = totalSaleCount;
    }

    public int getTotalSellerPoint() {
        return totalSellerPoint;
    }

    public void setTotalSellerPoint(int totalSellerPoint) {
        this.totalSellerPoint = totalSellerPoint;
    }

    public List<CommentModel> getSeller_points() {
        return seller_points;
    }

    public void setSeller_points(List<CommentModel> seller_points) {
        this.seller_points = seller_points;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public void setIscollect(boolean iscollect) {
        this.iscollect = iscollect;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setGoods_like(List<GoodsModel> goods_like) {
        this.goods_like = goods_like;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSell_price(double sell_price) {
        this.sell_price = sell_price;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setGoods_spec(List<GoodsSpecModel> goods_spec) {
        this.goods_spec = goods_spec;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public void setAcceptance(String acceptance) {
        this.acceptance = acceptance;
    }

    public void setGoods_albums(List<GoodsAlbumsModel> goods_albums) {
        this.goods_albums = goods_albums;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isIscollect() {
        return iscollect;
    }

    public int getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public List<GoodsModel> getGoods_like() {
        return goods_like;
    }

    public String getTitle() {
        return title;
    }

    public double getSell_price() {
        return sell_price;
    }

    public double getMarket_price() {
        return market_price;
    }

    public String getService() {
        return service;
    }

    public List<GoodsSpecModel> getGoods_spec() {
        return goods_spec;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public String getSeller_point1() {
        return seller_point1;
    }

    public void setSeller_point1(String seller_point1) {
        this.seller_point1 = seller_point1;
    }

    public String getSeller_point2() {
        return seller_point2;
    }

    public void setSeller_point2(String seller_point2) {
        this.seller_point2 = seller_point2;
    }

    public String getSeller_point3() {
        return seller_point3;
    }

    public void setSeller_point3(String seller_point3) {
        this.seller_point3 = seller_point3;
    }

    public String getAcceptance() {
        return acceptance;
    }

    public List<GoodsAlbumsModel> getGoods_albums() {
        return goods_albums;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public boolean iscollect() {
        return iscollect;
    }

    public int getCart_num() {
        return cart_num;
    }

    /**
     * A plain stored count; setting it does not change any cart.
     */
    public void setCart_num(int cart_num) {
        this.cart_num = cart_num;
    }

    /**
     * One spec group of the item, holding its spec_id, article_id, title and a list of items that
     * is null until set.
     */
    public static class GoodsSpecModel {
        private int spec_id;
        private int article_id;
        private String title;
        private List<GoodsSpecItemModel> goods_spec_item;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setArticle_id(int article_id) {
            this.article_id = article_id;
        }

        public void setSpec_id(int spec_id) {
            this.spec_id = spec_id;
        }

        public void setGoods_spec_item(List<GoodsSpecItemModel> goods_spec_item) {
            this.goods_spec_item = goods_spec_item;
        }

        public String getTitle() {
            return title;
        }

        public int getArticle_id() {
            return article_id;
        }

        public int getSpec_id() {
            return spec_id;
        }

        /**
         * Returns the stored list itself, so changes made to it show up in this object.
         */
        public List<GoodsSpecItemModel> getGoods_spec_item() {
            return goods_spec_item;
        }

        /**
         * One item within a spec group; its parent_id is stored as received, and nothing in this
         * class ties it to the enclosing group's spec_id.
         */
        public static class GoodsSpecItemModel {

            private int spec_id;
            private int article_id;
            private int parent_id;
            private String title;
            private String img_url;

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setArticle_id(int article_id) {
                this.article_id = article_id;
            }

            public void setSpec_id(int spec_id) {
                this.spec_id = spec_id;
            }

            public void setParent_id(int parent_id) {
                this.parent_id = parent_id;
            }

            public String getImg_url() {
                return img_url;
            }

            public String getTitle() {
                return title;
            }

            public int getArticle_id() {
                return article_id;
            }

            public int getSpec_id() {
                return spec_id;
            }

            public int getParent_id() {
                return parent_id;
            }
        }
    }

    public List<ChengnuoModel> getChengnuo() {
        return chengnuo;
    }

    public void setChengnuo(List<ChengnuoModel> chengnuo) {
        this.chengnuo = chengnuo;
    }

    /**
     * One chengnuo entry, made of an int picId and a title, both set as given.
     */
    public static class ChengnuoModel {
        private int picId;
        private String title;

        public int getPicId() {
            return picId;
        }

        public void setPicId(int picId) {
            this.picId = picId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
