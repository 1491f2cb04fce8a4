/*
 * Lists the goods of one seller within an order detail, using item_order_detail_package_info rows
 * that show image, title, price, spec and quantity. For goods with pingfen 0 and statuss 3, a
 * comment area is shown, and its button opens GoodsAddCommentActivity with the item's ids as
 * extras. OrderSellerListAdapter creates one instance per seller row and sets it on that row's
 * nested list. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.OrderDetailModel;
import com.evrevex.qushimarket.ui.GoodsAddCommentActivity;

import java.util.List;

public class OrderSellerGoodsListAdapter extends BaseAdapter {
    private List<OrderDetailModel.SellersEntity.GoodsEntity> mList;
    private Context mContext;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public OrderSellerGoodsListAdapter(Context context, List<OrderDetailModel.SellersEntity.GoodsEntity> _list) {
        mContext = context;
        mList = _list;
    }

    /**
     * Redraws after in-place edits to the list currently held.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * Swaps in a different list reference and redraws; later edits must go to _items, not to the
     * old list.
     */
    public void refreshDataSet(List<OrderDetailModel.SellersEntity.GoodsEntity> _items) {
        this.mList = _items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_package_info, null);
            holder = new ViewHolder();

            holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.real_price = (TextView) convertView.findViewById(R.id.real_price);
            holder.spec_text = (TextView) convertView.findViewById(R.id.spec_text);
            holder.goods_num = (TextView) convertView.findViewById(R.id.buyNum);
            holder.btnComment = (Button) convertView.findViewById(R.id.btnComment);
            holder.comment_layout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderDetailModel.SellersEntity.GoodsEntity item = mList.get(position);
        // Requires a non-null image URL, since toString() is called before the empty check.
        String _img_url = item.getImg_url().toString();

        if (TextUtils.isEmpty(_img_url)) {
            holder.item_img.setImageResource(R.mipmap.default_image_small);
        } else {
            imageLoader.displayImage("http://203.0.113.10" + _img_url, holder.item_img, AppContext.options);
        }
        holder.title.setText(item.getTitle());
        // Price text is the sign, a space and the raw value; the quantity is "x " plus the count,
        // so 3 becomes "x 3".
        holder.real_price.setText("¥ " + item.getReal_price());
        holder.goods_num.setText("x "+item.getGoods_num());
        holder.spec_text.setText(item.getSpec_text());

        // Both conditions must hold; any other combination hides the whole comment area with GONE,
        // so it takes no space in the row.
        if(item.getPingfen()==0&&item.getStatuss()==3){//没有评论，还在评论期，可以显示评论按钮
            holder.comment_layout.setVisibility(View.VISIBLE);
        } else {
            holder.comment_layout.setVisibility(View.GONE);
        }

        // A new listener is made on each bind so it captures this bind's item, which keeps
        // recycled rows from opening the previous item.
        holder.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GoodsAddCommentActivity.class);
                // The extras are stored under these string keys, so whatever reads them must use
                // the same names.
                intent.putExtra("good_id",item.getId());
                intent.putExtra("article_id",item.getArticle_id());
                intent.putExtra("order_id",item.getOrder_id());
                intent.putExtra("seller_id",item.getSeller_id());//卖家ID
                mContext.startActivity(intent);
            }
        });
        holder.btnComment.setTag(position);
        return convertView;
    }

    private class ViewHolder {
        public ImageView item_img;
        public TextView title;
        public TextView real_price;
        public TextView spec_text;
        public TextView goods_num;
        public Button btnComment;
        public RelativeLayout comment_layout;
    }
}
