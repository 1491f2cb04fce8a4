/*
 * Backs the shopping-cart list: each row shows one cart entry with its image, title, price,
 * quantity and a check box. The row's buttons change the quantity, delete the entry or toggle its
 * selection. The adapter keeps two lists: mList holds every row and _listCart holds the rows
 * currently checked, and the total drawn by cartAmountTotal comes from _listCart only. Quantity
 * and delete clicks send a GET request to the cart service, keyed by the stored user id. A
 * quantity change is applied locally at once, while a delete changes the lists only after the
 * server reports status 1. The constructor looks up the total, empty-state and footer views in the
 * activity, so that activity's layout must already be set.
 */
package com.evrevex.qushimarket.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表
 */
public class CartListInfoAdapter extends BaseAdapter {
    /**
     * mList holds every row in display order. _listCart holds only the checked entries and is the
     * sole input to the locally computed total. Both lists hold the same CartInfoModel objects, so
     * a quantity change made through a row is seen by the total with no copying.
     */
    private List<CartInfoModel> mList, _listCart = new ArrayList<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Activity mActivity;
    private TextView total_tx;
    /**
     * Zero means no logged-in user; cart_del and cart_update then only show a login toast and send
     * nothing.
     */
    private int user_id = 0;
    private LinearLayout shop_cart_no_data;
    private RelativeLayout shop_cart_layout,cart_foot;

    public CartListInfoAdapter(Activity activity, List<CartInfoModel> list) {
        mActivity = activity;
        mList = list;
        user_id = AbSharedUtil.getUserId(mActivity);
        // These views belong to the activity, not to a row, so they are found only if the
        // activity's content view is already set.
        total_tx = (TextView) mActivity.findViewById(R.id.cart_total_tx);
        shop_cart_no_data = (LinearLayout) mActivity.findViewById(R.id.shop_cart_no_data);
        shop_cart_layout = (RelativeLayout) mActivity.findViewById(R.id.shop_cart_layout);
        cart_foot = (RelativeLayout) mActivity.findViewById(R.id.cart_foot);
        // Seeds the selection from the incoming data: only entries already flagged as checked
        // count toward the total from the start.
        for (CartInfoModel cart : list) {
            if (cart.isChecked()) {
                _listCart.add(cart);
            }
        }
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * Swaps the backing list and redraws. The click handlers pass mList itself, so there it only
     * triggers a redraw; _listCart is not rebuilt here.
     */
    public void refreshDataSet(List<CartInfoModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row reuses the holder stored in its tag, so the child views are looked up
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_cart_info, null);
            holder = new ViewHolder();
            holder.cart_item_img = (ImageView) convertView.findViewById(R.id.cart_item_img);
            holder.cart_item_name = (TextView) convertView.findViewById(R.id.cart_item_name);
            holder.cart_item_price = (TextView) convertView.findViewById(R.id.cart_item_price);
            holder.cart_item_del = (Button) convertView.findViewById(R.id.cart_item_del);
            holder.cart_item_min = (Button) convertView.findViewById(R.id.cart_item_min);
            holder.cart_item_editNum = (EditText) convertView.findViewById(R.id.cart_item_editNum);
            holder.cart_item_sum = (Button) convertView.findViewById(R.id.cart_item_sum);
            holder.cart_check_row = (CheckBox) convertView.findViewById(R.id.cart_check_row);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 数据绑定
        final CartInfoModel item = mList.get(position);
        // An empty image path shows the bundled placeholder. Otherwise the relative path is
        // appended to the server host and loaded asynchronously with the shared display options.
        String _img_url = item.getImg_url().toString();
        if (TextUtils.isEmpty(_img_url)) {
            holder.cart_item_img.setImageResource(R.mipmap.default_image_small);
        } else {
            imageLoader.displayImage("http://203.0.113.10" + _img_url, holder.cart_item_img, AppContext.options);
        }
        holder.cart_item_name.setText(item.getTitle());
        holder.cart_item_price.setText(item.getSell_price() + "");
        holder.cart_item_editNum.setText(item.getQuantity() + "");
        holder.cart_check_row.setTag(item.getGoods_id());
        // The checked state is set on every bind because a recycled row still carries the check
        // box state of the entry it showed before.
        if (item.isChecked()) {
            holder.cart_check_row.setChecked(true);
        } else {
            holder.cart_check_row.setChecked(false);
        }

        // 添加删除事件
        holder.cart_item_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cart_del(position, item);
            }
        });

        // 添加数量减少事件
        holder.cart_item_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = item.getQuantity();
                // The quantity never drops below 1; at 1 the click only shows a toast. Example:
                // with quantity 3, the server is asked for 2, the model is set to 2, and the total
                // is recomputed.
                if (num > 1) {
                    num -= 1;
                    // The request runs asynchronously, and the local quantity is changed without
                    // waiting for its answer.
                    cart_update(position, item, num);
                    item.setQuantity(num);
                    mList.set(position, item);
                    // Only checked rows are summed, so changing an unchecked row leaves the shown
                    // total unchanged.
                    cartAmountTotal(_listCart);
                    refreshDataSet(mList);
                } else {
                    AbToastUtil.showToast(mActivity, "商品数量不能少于1！");
                }
            }
        });

        // 添加数量增加事件
        holder.cart_item_sum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = item.getQuantity();
                // No upper bound is checked here; each click adds one and sends the new value.
                num += 1;
                cart_update(position, item, num);
                item.setQuantity(num);
                mList.set(position, item);
                cartAmountTotal(_listCart);
                refreshDataSet(mList);
            }
        });

        // 添加选中事件
        final ViewHolder rowHolder = holder;
        holder.cart_check_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time this runs the check box has already toggled itself, so isChecked
                // gives the new state. Adding appends this item; removing takes out the first
                // entry in _listCart equal to it.
                if (rowHolder.cart_check_row.isChecked()) {
                    _listCart.add(item);
                    rowHolder.cart_check_row.setChecked(true);
                } else {
                    _listCart.remove(item);
                    rowHolder.cart_check_row.setChecked(false);
                }
                // Keeping the model's flag in step lets a later bind restore the same check state.
                item.setIsChecked(rowHolder.cart_check_row.isChecked());
                cartAmountTotal(_listCart);
                notifyDataSetChanged();
            }
        });


        return convertView;
    }

    // 总金额
    public void cartAmountTotal(List<CartInfoModel> _list) {
        // Sums quantity times sell price over the given list and writes the result to the
        // activity's total text. Example: quantities 2 and 1 at prices 9.5 and 3.0 give 19.0 + 3.0
        // = 22.0, shown as "22.0".
        double _total = 0;
        // An empty list never enters the loop, so the text is set to 0 here.
        if (_list.size() == 0) {
            total_tx.setText("0");
        }

        for (int i = 0; i < _list.size(); i++) {
            CartInfoModel cart = _list.get(i);
            double price = cart.getQuantity() * cart.getSell_price();
            _total += price;
            // The text is rewritten on each pass, and the last pass leaves the full sum.
            total_tx.setText(_total + "");
        }
    }

    // 提交到服务器 - 删除购物列表
    private void cart_del(final int position, final CartInfoModel item) {
        if (user_id == 0) {
            AbToastUtil.showToast(mActivity, "请先登录！");
        } else {
            // article_id and goods_id together identify the cart entry for the server.
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("user_id", user_id + "");
            params.addQueryStringParameter("article_id", item.getArticle_id() + "");
            params.addQueryStringParameter("goods_id", item.getGoods_id() + "");

            // 请求服务器
            HttpUtils httpUtils = new HttpUtils();
            // A cache expiry of 0 keeps xUtils from answering a repeated GET from its cache, so
            // every request reaches the server.
            httpUtils.configDefaultHttpCacheExpiry(0);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/cart.ashx?action=cart_del",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // 回答不是 JSON（网关的网页、空正文）：同请求失败
                            if (!JSON.isValidObject(responseInfo.result)) {
                                onFailure(null, responseInfo.result);
                                return;
                            }
                            // The reply carries a success object, parsed into StatusModel, and a
                            // carts object, parsed into CartModel, that holds the cart's remaining
                            // amount.
                            String json = JSONObject.parseObject(responseInfo.result).getString("success");
                            StatusModel statusModel = JSON.parseObject(json, StatusModel.class);
                            String mJson = JSONObject.parseObject(responseInfo.result).getString("carts");
                            CartModel _cartModel = JSON.parseObject(mJson, CartModel.class);
                            // Only status 1 changes anything; status 2 and any other value are
                            // ignored.
                            switch (statusModel.getStatus()) {
                                case 1:
                                    // A remaining amount of 0 is taken to mean an empty cart: the
                                    // empty-state view is shown and the list and footer are
                                    // hidden.
                                    if (_cartModel.getReal_amount() == 0) {
                                        shop_cart_no_data.setVisibility(View.VISIBLE);
                                        cart_foot.setVisibility(View.GONE);
                                        shop_cart_layout.setVisibility(View.GONE);
                                    }
                                    // Removing the entry from both lists keeps any later local
                                    // total from counting it.
                                    mList.remove(item);
                                    _listCart.remove(item);
                                    refreshData();
                                    // Here the shown total comes from the server's real_amount,
                                    // not from cartAmountTotal.
                                    total_tx.setText(_cartModel.getReal_amount() + "");
                                    AbToastUtil.showToast(mActivity, "删除购物车成功");
                                    break;
                                case 2:
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });

        }
    }

    // 提交到服务器 - 更新购物列表
    private void cart_update(final int position, final CartInfoModel item, final int quantity) {
        if (user_id == 0) {
            AbToastUtil.showToast(mActivity, "请先登录！");
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("user_id", user_id + "");
            params.addQueryStringParameter("article_id", item.getArticle_id() + "");
            params.addQueryStringParameter("goods_id", item.getGoods_id() + "");
            // The new quantity is sent; the caller sets the same value on the model right after
            // this returns.
            params.addQueryStringParameter("quantity", quantity + "");

            // 请求服务器
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configDefaultHttpCacheExpiry(0);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/cart.ashx?action=cart_updatte",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // 回答不是 JSON（网关的网页、空正文）：同请求失败
                            if (!JSON.isValidObject(responseInfo.result)) {
                                onFailure(null, responseInfo.result);
                                return;
                            }
                            String json = JSONObject.parseObject(responseInfo.result).getString("success");
                            StatusModel statusModel = JSON.parseObject(json, StatusModel.class);

                            switch (statusModel.getStatus()) {
                                case 1:
                                    AbToastUtil.showToast(mActivity, "更新购物车成功");
                                    // On success the server's status text replaces the total that
                                    // cartAmountTotal had just written.
                                    total_tx.setText(statusModel.getText());
                                    break;
                                case 2:
                                    AbToastUtil.showToast(mActivity, "更新购物车失败");
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });

        }
    }

    /**
     * Caches one row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        public ImageView cart_item_img;
        public TextView cart_item_name;
        public TextView cart_item_price;
        public Button cart_item_del;
        public Button cart_item_min;
        public EditText cart_item_editNum;
        public Button cart_item_sum;
        public CheckBox cart_check_row;
    }
}
