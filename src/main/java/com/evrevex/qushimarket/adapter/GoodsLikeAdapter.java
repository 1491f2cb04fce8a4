/*
 * Binds a list of GoodsModel items to RecyclerView rows built from item_goods_like. Each row shows
 * an image, a title, a selling price and a struck-through market price. onCreateViewHolder
 * inflates a row and caches its four child views in the ViewHolder once, and onBindViewHolder then
 * fills them from the item at the given position. Clicks go to an optional OnItemClickListener,
 * which only affects rows bound after it is set. The list is held by reference, so the caller must
 * notify the adapter after changing it.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.GoodsModel;

import java.util.List;

public class GoodsLikeAdapter extends RecyclerView.Adapter<GoodsLikeAdapter.ViewHolder> {

    /**
     * The caller's list itself, assigned without copying; getItemCount and onBindViewHolder read
     * it directly.
     */
    private List<GoodsModel> mList;
    private Context mContext;
    /**
     * Single shared loader instance, used only for the remote branch of the image in
     * onBindViewHolder.
     */
    private ImageLoader imageLoader=ImageLoader.getInstance();

    private OnItemClickListener mOnItemClickListener;

    /**
     * Receives the row's root view and the position the row had when it was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public GoodsLikeAdapter(Context context, List<GoodsModel> _list) {
        mContext = context;
        mList = _list;
    }

    /**
     * The constructor leaves the fields unset; onCreateViewHolder fills them right after
     * constructing the holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_url;
        public TextView title;
        public TextView sell_price;
        public TextView market_price;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row layout params from the parent
        // without adding it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_like, viewGroup, false);

        final ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.img_url = (ImageView)view.findViewById(R.id.img_url);
        viewHolder.title = (TextView)view.findViewById(R.id.title);
        viewHolder.sell_price = (TextView)view.findViewById(R.id.sell_price);
        viewHolder.market_price = (TextView)view.findViewById(R.id.market_price);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final GoodsModel item=mList.get(position);
        // getImg_url() must not return null, because toString() runs before the emptiness check.
        String _img_url=item.getImg_url().toString();
        // An empty path shows the bundled placeholder; otherwise the relative path is appended to
        // the fixed host prefix and loaded asynchronously with the shared options.
        if(TextUtils.isEmpty(_img_url)){
            viewHolder.img_url.setImageResource(R.mipmap.default_image_small);
        }else {
            imageLoader.displayImage("http://203.0.113.10"+_img_url, viewHolder.img_url, AppContext.options);
        }
        viewHolder.title.setText(item.getTitle());
        viewHolder.sell_price.setText(mContext.getString(R.string.rmb) + item.getSell_price());

        // The span runs from 0 to the full length, so the sign and the whole number are struck
        // through; e.g. if the price renders as "99.0", all 5 characters are struck.
        StringBuffer  sbf =  new StringBuffer("\uffe5"+item.getMarket_price());
        SpannableString spannable = new SpannableString(sbf);
        spannable.setSpan(new StrikethroughSpan(), 0, sbf.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        viewHolder.market_price.setText(spannable);


        //如果设置了回调,则设置点击事件
        if (mOnItemClickListener != null) {
            // A handler is attached only when a listener is set at bind time, and it captures this
            // bind's position rather than looking it up on click.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return mList.size();
    }
}
