/*
 * Feeds GoodsModel items to a list or grid, inflating either a list row or a grid cell according
 * to the change_view value given at construction. getView reuses a recycled row when one is
 * passed. It finds a row's child views only once and keeps them in a ViewHolder stored as the
 * row's tag. Each bind fills the image, title, seller label and prices, and wires the cart button
 * to the shared OnItemButtonListener. The button is tagged with the row position so the listener
 * knows which item was tapped. Callers edit the list in place and then call refreshData.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.GoodsModel;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter{

    private List<GoodsModel> mList;
    private Context mContext;
    private ImageLoader imageLoader=ImageLoader.getInstance();
    /**
     * 0 selects item_goods_list; any other value selects item_goods_grid.
     */
    private int mChange_view=0;
    /**
     * The listener of the screen that built this adapter.
     */
    private OnItemButtonListener mListener;

    public GoodsListAdapter(Context context, List<GoodsModel> _list,int change_view,OnItemButtonListener listener) {
        mContext = context;
        mList = _list;
        mChange_view=change_view;
        this.mListener=listener;
    }

    /**
     * Only redraws; the list is the caller's own reference, so edits must be made to it before
     * this call.
     */
    public void refreshData() {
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is chosen only for a fresh row; recycled rows keep the layout they were built
        // with, which matches because mChange_view is set once in the constructor.
        if (convertView == null) {
            if(mChange_view==0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_list, null);
            }else{
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_grid, null);
            }
            holder = new ViewHolder();

            holder.img_url = (ImageView) convertView.findViewById(R.id.img_url);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.tv_pre_name = (TextView) convertView.findViewById(R.id.tv_pre_name);
            holder.sell_price = (TextView) convertView.findViewById(R.id.sell_price);
            holder.market_price = (TextView) convertView.findViewById(R.id.market_price);
            holder.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);
            holder.img_shopcart = (ImageButton) convertView.findViewById(R.id.img_shopcart);
            convertView.setTag(holder);
        } else {
            // The tag set when the row was created holds its ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        final GoodsModel item=mList.get(position);
        // The image URL must be non-null, because toString() is called before the empty check.
        String _img_url=item.getImg_url().toString();

        if(TextUtils.isEmpty(_img_url)){
            holder.img_url.setImageResource(R.mipmap.default_image_small);
        }else {
            imageLoader.displayImage("http://203.0.113.10"+_img_url, holder.img_url, AppContext.options);
        }
        holder.title.setText(item.getTitle());

        // A seller id of 0 selects the first label and clears tv_shop.
        if(item.getSeller_id()==0){
            holder.tv_pre_name.setText("自营");
            holder.tv_shop.setText("");
        }else{
            holder.tv_pre_name.setText("商城");
            holder.tv_shop.setText(item.getSeller_name());
        }
        // Both prices carry the same currency sign, but only the market price gets a
        // strikethrough, and that strikethrough covers its whole text.
        holder.sell_price.setText("￥" + item.getSell_price());

        StringBuffer  sbf =  new StringBuffer("￥"+item.getMarket_price());
        SpannableString spannable = new SpannableString(sbf);
        spannable.setSpan(new StrikethroughSpan(), 0, sbf.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.market_price.setText(spannable);
        //加入购物车
        holder.img_shopcart.setOnClickListener(mListener);
        // Listener and tag are set on every bind, not just at creation, so a recycled button
        // reports the position it now shows; the tag is an autoboxed Integer that
        // OnItemButtonListener casts back.
        holder.img_shopcart.setTag(position);

        return convertView;
    }

    private class ViewHolder {
        public ImageView img_url;
        public TextView title;
        public TextView tv_pre_name;
        public TextView sell_price;
        public TextView market_price;
        public TextView tv_shop;
        public ImageButton img_shopcart;
    }

    /**
     * Click handler for the cart button. It turns the view's tag into a position.
     */
    public static abstract class OnItemButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must be a non-null Integer, as getView sets it; anything else
            // fails on the cast or on unboxing.
            onItemClick((Integer) v.getTag(), v);
        }

        public abstract void onItemClick(int position, View v);
    }
}
