/*
 * Fills item_order_list rows from OrderListModel entries, showing a thumbnail, order number,
 * amount, time, seller name, goods count, status text and title. A comment button appears only for
 * orders with pingfen 0 whose status equals one fixed string. Its clicks go to the
 * OnItemButtonListener passed in, which reads the row position from the button tag. Rows are
 * recycled through a ViewHolder kept in the view tag, and the list is held by reference and
 * redrawn with refreshData.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.OrderListModel;

import java.util.List;

public class OrdersListAdapter extends BaseAdapter {

    private List<OrderListModel> mList;
    private Context mContext;
    private ImageLoader imageLoader=ImageLoader.getInstance();

    /**
     * The listener of the fragment that built this adapter.
     */
    private OnItemButtonListener mListener;

    public OrdersListAdapter(Context context, List<OrderListModel> _list,OnItemButtonListener listener) {
        mContext = context;
        mList = _list;
        this.mListener=listener;
    }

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
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, null);
            holder = new ViewHolder();

            holder.img_url = (ImageView) convertView.findViewById(R.id.imgMerchOne);
            holder.order_no = (TextView) convertView.findViewById(R.id.order_no);
            holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
            holder.btnPayNow = (Button) convertView.findViewById(R.id.btnPayNow);
            holder.add_time = (TextView) convertView.findViewById(R.id.add_time);
            holder.DispatchInfo = (TextView) convertView.findViewById(R.id.tvDispatchInfo);
            holder.MerchCount = (TextView) convertView.findViewById(R.id.tvMerchCount);
            holder.State = (TextView) convertView.findViewById(R.id.State);
            holder.tvPackageNum = (TextView) convertView.findViewById(R.id.tvPackageNum);
            holder.btnComment = (Button) convertView.findViewById(R.id.btnComment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderListModel item=mList.get(position);
        // No toString() is applied here, so a null URL reaches TextUtils.isEmpty, which treats
        // null as empty and shows the placeholder.
        String _img_url=item.getImg_url();
        if(TextUtils.isEmpty(_img_url)){
            holder.img_url.setImageResource(R.mipmap.default_image_small);
        }else {
            imageLoader.displayImage("http://203.0.113.10"+_img_url, holder.img_url, AppContext.options);
        }
        // Fixed labels are joined with raw values; e.g. goods_num 2 puts 2 between the two fixed
        // parts of the count text.
        holder.order_no.setText("订单编号："+item.getOrder_no());
        holder.order_price.setText("￥"+item.getOrder_amount());
        holder.add_time.setText(item.getAdd_time());


        holder.DispatchInfo.setText(item.getSeller_name());
        holder.MerchCount.setText("共"+item.getGoods_num()+" 件商品");
        holder.State.setText(item.getStatus());
        holder.tvPackageNum.setText(item.getTitle());


        // getStatus() must not be null, because equals is called on it; the match is exact, so any
        // other spelling of the status hides the button.
        if(item.getPingfen()==0&&item.getStatus().equals("交易完成")){//没有评论，还在评论期，可以显示评论按钮
            holder.btnComment.setVisibility(View.VISIBLE);
            // Listener and position tag are set only when the button is visible; the listener
            // turns the tag back into the position.
            holder.btnComment.setOnClickListener(mListener);
            holder.btnComment.setTag(position);
        }else{
            // GONE removes the button from the layout, so it takes no space in the row.
            holder.btnComment.setVisibility(View.GONE);
        }

        return convertView;
    }
    /**
     * Comment-button handler. It reads the row position from the view tag.
     */
    public static abstract class OnItemButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The cast needs the Integer tag set in getView; a button that was never tagged would
            // fail on unboxing.
            onItemClick((Integer) v.getTag(), v);
        }

        public abstract void onItemClick(int position, View v);
    }
    private class ViewHolder {
        public ImageView img_url;
        public TextView order_no;
        public TextView order_price;
        public TextView add_time;
        public Button btnPayNow;
        public TextView DispatchInfo;
        public TextView MerchCount;
        public TextView State;
        public TextView tvPackageNum;//包裹编号
        public Button btnComment;
    }
}
