/*
 * Lists GoodsModel items in item_rebuy rows, each with an image, title, date, seller label,
 * selling price, struck-through market price and a button that adds that item to the cart. Adding
 * to the cart sends a GET to the cart_add endpoint with the item id, a quantity of one and the
 * user id, which is read once when the adapter is built. The outcome is reported only by toast.
 * Rows are recycled through a ViewHolder kept in the view tag, and the list is shared by
 * reference, so callers change it and then call refreshData.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.evrevex.qushimarket.model.GoodsModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;

import java.util.List;

public class RebuyListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GoodsModel> mList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Zero means no logged-in user. The value is read only in the constructor, so a login that
     * happens after the adapter exists is not seen until a new adapter is created.
     */
    private int user_id = 0;

    public RebuyListAdapter(Context context, List<GoodsModel> list) {
        this.mContext = context;
        this.mList = list;
        user_id = AbSharedUtil.getUserId(mContext);
    }

    public void refreshData() {
        this.notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rebuy, null);
            holder = new ViewHolder();
            holder.img_url = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_pre_name = (TextView) convertView.findViewById(R.id.tv_pre_name);
            holder.sell_price = (TextView) convertView.findViewById(R.id.sm_price);
            holder.market_price = (TextView) convertView.findViewById(R.id.price);
            holder.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);
            holder.img_shopcart = (ImageButton) convertView.findViewById(R.id.add_cart);
            holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GoodsModel item = mList.get(position);
        String _img_url = item.getImg_url().toString();
        // An empty image path shows the small default picture. Otherwise the relative path is
        // loaded under the fixed server prefix with the shared default options.
        if(TextUtils.isEmpty(_img_url)) {
            holder.img_url.setImageResource(R.mipmap.default_image_small);
        } else {
            imageLoader.displayImage("http://203.0.113.10" + _img_url, holder.img_url, AppContext.options);
        }
        holder.title.setText(item.getTitle());
        holder.date_text.setText(item.getAdd_time());

        // A seller id of 0 gives the prefix "自营" and clears the shop name, which also wipes text
        // left from a recycled row. Any other id shows "商城" and the seller's name.
        if(item.getSeller_id() == 0) {
            holder.tv_pre_name.setText("自营");
            holder.tv_shop.setText("");
        }else {
            holder.tv_pre_name.setText("商城");
            holder.tv_shop.setText(item.getSeller_name());
        }

        holder.sell_price.setText("￥" + item.getSell_price());
        // The strike span covers the whole text, from 0 to its length. For example, a market price
        // of 99.0 gives "￥99.0" with all five characters struck.
        StringBuffer sbf = new StringBuffer("￥" + item.getMarket_price());
        SpannableString spannable = new SpannableString(sbf);
        spannable.setSpan(new StrikethroughSpan(), 0, sbf.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.market_price.setText(spannable);

        // A fresh listener is set on every bind, so a recycled button always captures the current
        // row's item and not the one it was first created for.
        holder.img_shopcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAddCart(item.getId());
            }
        });
        holder.img_shopcart.setTag(position);

        return convertView;
    }

    private void getAddCart(int article_id) {
        // Without a user id it only shows the log-in prompt "请先登录！" and sends no request.
        if (user_id == 0) {
            AbToastUtil.showToast(mContext, "请先登录！");
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("article_id", "" + article_id);
            // Every tap requests a single unit, and repeated taps send repeated requests because
            // nothing here blocks a second tap while one is pending.
            params.addQueryStringParameter("goods_id", "0");
            params.addQueryStringParameter("user_id", "" + user_id);
            params.addQueryStringParameter("quantity", "1");

            HttpUtils httpUtils = new HttpUtils();
            // A cache expiry of zero keeps xUtils from answering this GET from its HTTP cache, so
            // every tap reaches the server.
            httpUtils.configDefaultHttpCacheExpiry(0);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/cart.ashx?action=cart_add", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
                            if (!JSON.isValidObject(responseInfo.result)
                                    || JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
                                onFailure(null, responseInfo.result);
                                return;
                            }
                            JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                            String json = jsonObject.getString("success");
                            StatusModel statusModel = JSON.parseObject(json, StatusModel.class);
                            // The status parsed from the "success" object picks the toast: 1
                            // reports success, 2 reports failure, and any other value shows
                            // nothing.
                            switch (statusModel.getStatus()) {
                                case 1:
                                    AbToastUtil.showToast(mContext, "加入购物车成功");
                                    break;
                                case 2:
                                    AbToastUtil.showToast(mContext, "加入购物车失败");
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Transport errors and malformed replies both end here, the latter
                            // passed from onSuccess with a null exception, so e may be null and
                            // must not be dereferenced.
                            AbToastUtil.showToast(mContext, "加入购物车失败");
                        }
                    });
        }
    }

    private class ViewHolder {
        public ImageView img_url;
        public ImageButton img_shopcart;
        public TextView title, market_price, sell_price, tv_pre_name, tv_shop, date_text;
    }
}
