/*
 * Binds recommended products into home-page grid cells: a picture loaded by the shared image
 * loader, the name, the selling price and a struck-through market price. Cells are recycled
 * through a cached ViewHolder and every field is rewritten on each bind.
 */
package com.evrevex.qushimarket.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.GoodsModel;

import java.util.List;

/**
 * 首页商品推荐宫格：图片、名称、售价、划线市场价（点击由 HomeFragment 处理）
 */
public class HomeGoodsRecommendAdapter extends BaseAdapter {
    private Activity mContext;
    private List<GoodsModel> mList;
    /**
     * Shared ImageLoader singleton; it must already be configured before the first display call.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public HomeGoodsRecommendAdapter(Activity context, List<GoodsModel> list) {
        mContext = context;
        mList = list;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_goods_recommend, null);
            holder = new ViewHolder();
            holder.img_url = (ImageView) convertView.findViewById(R.id.img_url);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.sell_price = (TextView) convertView.findViewById(R.id.sell_price);
            holder.market_price = (TextView) convertView.findViewById(R.id.market_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GoodsModel item = mList.get(position);
        String _img_url = item.getImg_url();
        // An empty or null path shows the bundled placeholder, which also replaces the previous
        // product's picture in a recycled cell.
        if (TextUtils.isEmpty(_img_url)) {
            holder.img_url.setImageResource(R.mipmap.default_image_small);
        } else {
            // The relative path from the model is appended to a fixed server prefix and loaded
            // asynchronously with the app-wide display options.
            imageLoader.displayImage("http://203.0.113.10" + _img_url, holder.img_url, AppContext.options);
        }
        holder.title.setText(item.getTitle());
        // The selling price is the currency string resource followed by the price's string form.
        holder.sell_price.setText(mContext.getString(R.string.rmb) + item.getSell_price());

        // One fixed character comes before the value and the span covers the whole text, e.g. a
        // price shown as "99.0" gives 5 characters and a span from 0 to 5.
        StringBuffer sbf = new StringBuffer("\uffe5" + item.getMarket_price());
        SpannableString spannable = new SpannableString(sbf);
        // INCLUSIVE_INCLUSIVE would extend the strike to text inserted at either end, though here
        // the text is set once.
        spannable.setSpan(new StrikethroughSpan(), 0, sbf.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.market_price.setText(spannable);

        return convertView;
    }

    private class ViewHolder {
        public ImageView img_url;
        public TextView title;
        public TextView sell_price;
        public TextView market_price;
    }
}
