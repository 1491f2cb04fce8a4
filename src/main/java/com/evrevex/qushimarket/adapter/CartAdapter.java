/*
 * Shows the shopping cart as an expandable list, with one group per seller and one child row per
 * cart item. It keeps the page's total label and empty-state views in step with the server. Taps
 * on an item's checkbox, delete, minus or plus button first change the in-memory CartInfoModel,
 * then call checkCart, cart_del or cart_update, which send GET requests carrying the stored user
 * id. Their callbacks then reload the whole cart through reloadData, roll a quantity back, or
 * remove the row. Seller checkbox taps are not sent to the server here; they go to the ischeck
 * listener the page registers.
 */
package com.evrevex.qushimarket.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.CartInfoModel;
import com.evrevex.qushimarket.model.CartModel;
import com.evrevex.qushimarket.model.SellerModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.MyExpandableListView;

import java.text.DecimalFormat;
import java.util.List;

public class CartAdapter extends BaseExpandableListAdapter {
    private Activity mActivity;
    private MyExpandableListView cart_list;
    private TextView total_price;
    /**
     * Receives seller checkbox taps. It must be registered through setischek before any seller
     * checkbox is tapped, because the click handler calls it without checking for null.
     */
    private ischeck ischeck;

    private LinearLayout shop_cart_no_data;
    private RelativeLayout shop_cart_layout, cart_foot;

    /**
     * Running sum used only inside the cart_list callback of reloadData. It is reset to zero after
     * each display, so its value means nothing outside that callback.
     */
    private double temp_price;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Looks up the total label, the list and the empty-state views in the activity's own layout,
     * so the activity must already have its content view set. The caller's list object itself is
     * kept, and reloadData later empties and refills it.
     */
    public CartAdapter(Activity mActivity, List<SellerModel> grouds) {
        this.mActivity = mActivity;
        this.grouds = grouds;
        total_price = (TextView) mActivity.findViewById(R.id.cart_total_tx);
        // Read once here; 0 means no user is logged in. Every server action below checks it and
        // only shows a login toast in that case. A login that happens after construction is not
        // seen by this adapter.
        user_id = AbSharedUtil.getUserId(mActivity);
        cart_list = (MyExpandableListView) mActivity.findViewById(R.id.cart_list);
        // Returning true marks the group click as handled, so tapping a seller header never
        // collapses or expands it; the list keeps whatever expansion state it already has.
        cart_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        shop_cart_no_data = (LinearLayout) mActivity.findViewById(R.id.shop_cart_no_data);
        shop_cart_layout = (RelativeLayout) mActivity.findViewById(R.id.shop_cart_layout);
        cart_foot = (RelativeLayout) mActivity.findViewById(R.id.cart_foot);
    }

    public void setischek(ischeck i) {
        this.ischeck = i;
    }


    /**
     * Callback for seller-level check changes: id is the group position, IsCheck is the box state
     * after the tap, and seller_id comes from the tapped SellerModel.
     */
    public interface ischeck {
        void ischekgroup(int id, boolean IsCheck, int seller_id);// 商品选中改变事件
    }

    /**
     * Replaces the seller list and redraws. reloadData passes back the same list object it already
     * holds, so in that case only the redraw has an effect.
     */
    public void refreshData(List<SellerModel> grouds) {
        this.grouds = grouds;
        // 刷新当前Adapter界面
        this.notifyDataSetChanged();
    }

    private List<SellerModel> grouds;
    private List<CartInfoModel> cart;

    private int user_id = 0;

    @Override
    public int getGroupCount() {
        // grouds must be non-null before the list first asks for its size.
        return grouds.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each seller's cart_items must be non-null; an empty list gives a seller header with no
        // item rows.
        return grouds.get(groupPosition).getCart_items().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grouds.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return grouds.get(groupPosition).getCart_items().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0 and hasStableIds is false, so the list cannot follow rows by id across
        // data changes and rebinds them by position.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // ExpandableListView gives group and child rows separate convert views, so a recycled
        // group view always carries a ViewHolder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_cart, null);
            ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);

            holder.cart_check_pkg = (CheckBox) convertView.findViewById(R.id.cart_check_pkg);
            holder.pkg_title_text = (TextView) convertView.findViewById(R.id.pkg_title_text);
            holder.pkg_title_img = (ImageView) convertView.findViewById(R.id.pkg_title_img);
        }
        CartAdapter.ViewHolder holder = (CartAdapter.ViewHolder) convertView.getTag();
        SellerModel model = grouds.get(groupPosition);
        holder.pkg_title_text.setText(model.getSeller_name());
        // Seller id 0 gets the proprietary icon; any other id gets the generic shop icon.
        if (model.getSeller_id() == 0) {
            holder.pkg_title_img.setImageResource(R.mipmap.icon_shoppingcart_proprietary);
        } else {
            holder.pkg_title_img.setImageResource(R.mipmap.shop_icon);
        }

        // Only is_check == 1 shows as checked; 0 or any other value shows unchecked.
        if (grouds.get(groupPosition).getIs_check() == 1) {
            holder.cart_check_pkg.setChecked(true);
        } else {
            holder.cart_check_pkg.setChecked(false);
        }
        // The empty listener replaces any earlier one on a recycled box, so setChecked calls made
        // while binding trigger nothing. Only the click handler below reports changes.
        holder.cart_check_pkg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });//监听复选框选中状态
        // A click listener, not a check-change listener, so only a user tap reaches ischeck. The
        // box has already toggled when onClick runs, so isChecked() is the new state. The seller's
        // own is_check is not changed here; the listener decides what to do.
        holder.cart_check_pkg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    ischeck.ischekgroup(groupPosition, true, grouds.get(groupPosition).getSeller_id());
                } else {
                    ischeck.ischekgroup(groupPosition, false, grouds.get(groupPosition).getSeller_id());
                }
            }
        });//点击事件
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_cart_info, null);
            ViewHolderChile viewholder = new ViewHolderChile();
            convertView.setTag(viewholder);
            viewholder.cart_item_img = (ImageView) convertView.findViewById(R.id.cart_item_img);
            viewholder.cart_item_name = (TextView) convertView.findViewById(R.id.cart_item_name);
            viewholder.cart_item_price = (TextView) convertView.findViewById(R.id.cart_item_price);
            viewholder.cart_item_del = (Button) convertView.findViewById(R.id.cart_item_del);
            viewholder.cart_item_min = (Button) convertView.findViewById(R.id.cart_item_min);
            viewholder.cart_item_editNum = (EditText) convertView.findViewById(R.id.cart_item_editNum);
            viewholder.cart_item_sum = (Button) convertView.findViewById(R.id.cart_item_sum);
            viewholder.cart_check_row = (CheckBox) convertView.findViewById(R.id.cart_check_row);
            viewholder.spec_text = (TextView) convertView.findViewById(R.id.spec_text);
        }
        final CartAdapter.ViewHolderChile viewholder = (CartAdapter.ViewHolderChile) convertView.getTag();
        final DecimalFormat df = new DecimalFormat("#.##");
        // item is the model object held inside grouds, so the setters in the handlers below change
        // the shared list directly.
        final CartInfoModel item = grouds.get(groupPosition).getCart_items().get(childPosition);
        String _img_url = item.getImg_url();
        // A null or empty path shows the bundled placeholder. Otherwise the relative path is
        // appended to the server's base address and loaded with the app-wide display options.
        if (TextUtils.isEmpty(_img_url)) {
            viewholder.cart_item_img.setImageResource(R.mipmap.default_image_small);
        } else {
            imageLoader.displayImage("http://203.0.113.10" + _img_url, viewholder.cart_item_img, AppContext.options);
        }
        viewholder.cart_item_name.setText(item.getTitle());
        // The price is shown as the raw number turned into text, without any formatting.
        viewholder.cart_item_price.setText(item.getSell_price() + "");
        // The edit box only displays the quantity; nothing here reads typed text back, so the
        // count changes only through the minus and plus buttons.
        viewholder.cart_item_editNum.setText(item.getQuantity() + "");
        viewholder.spec_text.setText(item.getSpec_text());

        if (item.getIs_check() == 1) {
            viewholder.cart_check_row.setChecked(true);
        } else {
            viewholder.cart_check_row.setChecked(false);
        }
        viewholder.cart_check_row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request goes out first, then the local is_check flips and the list redraws
                // at once. A successful reply makes checkCart reload the whole cart, rebuilding
                // the list and the total. With user_id 0 only the login toast shows, but the local
                // flag still changes.
                if (((CheckBox) v).isChecked()) {
                    checkCart(item.getArticle_id(), item.getGoods_id(), true);
                    item.setIs_check(1);
                    notifyDataSetChanged();
                } else {
                    checkCart(item.getArticle_id(), item.getGoods_id(), false);
                    item.setIs_check(0);
                    notifyDataSetChanged();
                }

            }
        });
        viewholder.cart_item_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the row from grouds happens only in cart_del's success callback. The
                // redraw here runs before that reply arrives, so it still shows the row.
                cart_del(item, groupPosition, childPosition);
                notifyDataSetChanged();
            }
        });
        viewholder.cart_item_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = item.getQuantity();
                // At quantity 1 the button only shows a toast and sends nothing, so this button
                // never takes the count below 1. For example, 3 sends 2, and 1 sends nothing.
                if (quantity > 1) {
                    quantity--;
                    // cart_update must run before setQuantity, because it records
                    // item.getQuantity() as the rollback value, which is still the old count here
                    // (3 in the example). Setting the quantity first would make a rollback restore
                    // the new value.
                    cart_update(item, quantity);
                    item.setQuantity(quantity);
                    notifyDataSetChanged();
                } else {
                    AbToastUtil.showToast(mActivity, "商品数量不能少于1！");
                }
            }
        });
        viewholder.cart_item_sum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = item.getQuantity();
                // No upper bound is checked, so 5 becomes 6 and is sent. The same order as the
                // minus button applies: cart_update captures the old count before setQuantity.
                quantity++;
                cart_update(item, quantity);
                item.setQuantity(quantity);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches the seller header's views in the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public CheckBox cart_check_pkg;
        public TextView pkg_title_text;
        public ImageView pkg_title_img;
    }

    /**
     * Caches one item row's views in the row's tag for reuse on recycled rows.
     */
    public static class ViewHolderChile {
        public ImageView cart_item_img;
        public TextView cart_item_name;
        public TextView cart_item_price;
        public Button cart_item_del;
        public Button cart_item_min;
        public EditText cart_item_editNum;
        public Button cart_item_sum;
        public CheckBox cart_check_row;
        public TextView spec_text;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Item rows are not selectable as a whole; their checkbox and buttons handle their own
        // clicks.
        return false;
    }

    /**
     * 购物车勾选商品操作
     *
     * @param _article_id
     * @param _goods_id
     * @param _check
     */
    public void checkCart(int _article_id, int _goods_id, boolean _check) {
        if (user_id == 0) {
            AbToastUtil.showToast(mActivity, "请先登录！");
        } else {
            // The server's check parameter takes 1 for checked and 0 for unchecked.
            int temp_check_int;
            if (_check) {
                temp_check_int = 1;
            } else {
                temp_check_int = 0;
            }
            MyCustomDialog.showProgressDialog(mActivity, "正在加载...");
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("user_id", "" + user_id);
            params.addQueryStringParameter("article_id", "" + _article_id);
            params.addQueryStringParameter("goods_id", "" + _goods_id);
            params.addQueryStringParameter("check", "" + temp_check_int);
            HttpUtils httpUtils = new HttpUtils();
            // A cache expiry of zero makes repeated identical GET requests go to the server
            // instead of being answered from the xUtils HTTP cache.
            httpUtils.configDefaultHttpCacheExpiry(0);
            httpUtils.send(
                    HttpRequest.HttpMethod.GET,
                    "http://203.0.113.10/api/app/cart.ashx?action=cart_update_check",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyCustomDialog.hideProgressDialog();
                            // The reply body is not examined: any successful HTTP reply triggers a
                            // full reload, which recomputes the total from the server's is_check
                            // values. On failure only the dialog closes, and the is_check set
                            // locally by the click stays.
                            reloadData();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            MyCustomDialog.hideProgressDialog();
                        }
                    });
        }
    }

    public void reloadData() {
        // The label drops to 0.0 at once and stays there if the reply is rejected, while the list
        // itself is left unchanged.
        total_price.setText("0.0");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", "" + user_id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(
                HttpRequest.HttpMethod.GET,
                "http://203.0.113.10/api/app/cart.ashx?action=cart_list",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 回答不是 JSON 或没有 cart（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)
                                || JSONObject.parseObject(responseInfo.result).getJSONObject("cart") == null) {
                            // This callback's onFailure is empty, so an invalid reply leaves
                            // grouds and the view untouched.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        String mJson = JSONObject.parseObject(responseInfo.result).getString("cart");
                        CartModel cartModel = JSON.parseObject(mJson, CartModel.class);
                        List<SellerModel> mList = grouds;   // 与页面的列表是同一个，结算时页面读它
                        // clear plus addAll keeps the list's identity, so any other holder of the
                        // same reference sees the new cart without being told.
                        mList.clear();
                        mList.addAll(cartModel.getCart_list());
                        // The list redraws before the total is summed; the total only updates the
                        // label.
                        refreshData(mList);
                        // Only items with is_check == 1 count. For example, quantity 2 at 9.5 and
                        // quantity 1 at 3.0, with a third item unchecked, give 19.0 + 3.0 = 22.0,
                        // shown as "22.0" because the double is turned into text without rounding.
                        for (int j = 0; j < mList.size(); j++) {
                            SellerModel item = mList.get(j);
                            for (int i = 0; i < item.getCart_items().size(); i++) {
                                CartInfoModel item_sub = item.getCart_items().get(i);
                                if (item_sub.getIs_check() == 1) {
                                    temp_price += item_sub.getQuantity() * item_sub.getSell_price();
                                }
                            }
                        }
                        total_price.setText(temp_price + "");
                        // The sum lives in a field rather than a local, so it is zeroed here so
                        // that the next reload starts from 0.
                        temp_price = 0;
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    public void refreshDataSet(List<CartInfoModel> _items) {
        this.cart = _items;
        notifyDataSetChanged();
    }

    /**
     * 购物车商品删除操作
     *
     * @param item
     * @param groupPosition
     * @param childPosition
     */
    private void cart_del(final CartInfoModel item, final int groupPosition, final int childPosition) {
        if (user_id == 0) {
            AbToastUtil.showToast(mActivity, "请先登录！");
        } else {
            MyCustomDialog.showProgressDialog(mActivity, "正在加载...");
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("user_id", "" + user_id);
            params.addQueryStringParameter("article_id", "" + item.getArticle_id());
            params.addQueryStringParameter("goods_id", "" + item.getGoods_id());
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configDefaultHttpCacheExpiry(0);
            // Both the default and the current request's cache expiry are zero, so this delete
            // request is never answered from the cache.
            httpUtils.configCurrentHttpCacheExpiry(0);
            httpUtils.send(
                    HttpRequest.HttpMethod.GET,
                    "http://203.0.113.10/api/app/cart.ashx?action=cart_del",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The dialog is closed before the reply is checked; the onFailure path
                            // closes it again.
                            MyCustomDialog.hideProgressDialog();
                            // 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
                            if (!JSON.isValidObject(responseInfo.result)
                                    || JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
                                onFailure(null, responseInfo.result);
                                return;
                            }
                            String json = JSONObject.parseObject(responseInfo.result).getString("success");
                            StatusModel statusModel = JSON.parseObject(json, StatusModel.class);
                            // carts holds the cart as the server has it after the delete, with its
                            // remaining sellers and its real_amount.
                            String mJson = JSONObject.parseObject(responseInfo.result).getString("carts");
                            CartModel _cartModel = JSON.parseObject(mJson, CartModel.class);
                            // Status 1 means deleted and status 2 means refused; any other status
                            // changes nothing and shows no message.
                            switch (statusModel.getStatus()) {
                                case 1:
                                    // The empty-state choice uses the server's remaining list, not
                                    // the local one. When it is empty, the list area and footer
                                    // hide and the no-data view shows.
                                    if (_cartModel.getCart_list().size() == 0) {
                                        shop_cart_no_data.setVisibility(View.VISIBLE);
                                        cart_foot.setVisibility(View.GONE);
                                        shop_cart_layout.setVisibility(View.GONE);
                                    }
                                    // Removes by the positions captured when the row was bound. A
                                    // seller whose last item is removed keeps its header in
                                    // grouds.
                                    grouds.get(groupPosition).getCart_items().remove(childPosition);
                                    notifyDataSetChanged();
                                    // The total comes from the server's real_amount and is not
                                    // recomputed from the local checked items.
                                    total_price.setText(_cartModel.getReal_amount() + "");

                                    AbToastUtil.showToast(mActivity, "删除购物车成功");
                                    break;
                                case 2:
                                    AbToastUtil.showToast(mActivity, "删除购物车失败");
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            MyCustomDialog.hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * 更新购物车数量操作
     *
     * @param item
     * @param quantity
     */
    private void cart_update(final CartInfoModel item, final int quantity) {
        if (user_id == 0) {
            AbToastUtil.showToast(mActivity, "请先登录！");
        } else {
            final int old_quantity = item.getQuantity();   // 更新没有成功时改回这个数量
            MyCustomDialog.showProgressDialog(mActivity, "正在加载...");
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("user_id", "" + user_id);
            params.addQueryStringParameter("article_id", "" + item.getArticle_id());
            params.addQueryStringParameter("goods_id", "" + item.getGoods_id());
            params.addQueryStringParameter("quantity", "" + quantity);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configDefaultHttpCacheExpiry(0);
            httpUtils.configCurrentHttpCacheExpiry(0);
            httpUtils.send(
                    HttpRequest.HttpMethod.GET,
                    "http://203.0.113.10/api/app/cart.ashx?action=cart_updatte",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyCustomDialog.hideProgressDialog();
                            // 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
                            if (!JSON.isValidObject(responseInfo.result)
                                    || JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
                                onFailure(null, responseInfo.result);
                                return;
                            }
                            String json = JSONObject.parseObject(responseInfo.result).getString("success");
                            StatusModel statusModel = JSON.parseObject(json, StatusModel.class);
                            // Status 1 reloads the whole cart, replacing the item objects and the
                            // total. Status 2 restores the old count. Any other status keeps the
                            // new count shown.
                            switch (statusModel.getStatus()) {
                                case 1:
                                    reloadData();
                                    break;
                                case 2:
                                    AbToastUtil.showToast(mActivity, "更新购物车失败");
                                    item.setQuantity(old_quantity);
                                    notifyDataSetChanged();
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            MyCustomDialog.hideProgressDialog();
                            // Runs both on transport failure and on an invalid reply routed here
                            // from onSuccess, restoring the count captured before the button
                            // changed it.
                            item.setQuantity(old_quantity);
                            notifyDataSetChanged();
                        }
                    });
        }
    }
}
