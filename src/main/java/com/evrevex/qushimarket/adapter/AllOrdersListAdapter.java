/*
 * Shows a list of OrderListModel orders as rows, reusing inflated views through a ViewHolder
 * stored in each row's tag. Images load through the shared ImageLoader with AppContext.options, so
 * the application must have initialized both first. The pay and comment buttons of every row share
 * one OnItemButtonListener, and each button's tag carries the row position that the listener hands
 * to onItemClick.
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

public class AllOrdersListAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrderListModel> mList;
    /**
     * The listener of the fragment that built this adapter.
     */
    private OnItemButtonListener mListener;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getInstance();

    public AllOrdersListAdapter(Context context, List<OrderListModel> list, OnItemButtonListener listener) {
        this.mContext = context;
        // The list is kept by reference, so the owner may change it and then call refreshData to
        // redraw the rows.
        this.mList = list;
        this.mListener = listener;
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
        // Ids are the positions themselves, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView ==  null) {
            // Inflating with a null parent means the layout parameters of the row's root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, null);
            ViewHolder holder = new ViewHolder();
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
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        OrderListModel item = mList.get(position);
        String _img_url = item.getImg_url();
        // Rows without an image path get the default image directly; otherwise the relative path
        // is appended to the fixed server address.
        if (TextUtils.isEmpty(_img_url)) {
            holder.img_url.setImageResource(R.mipmap.default_image_small);
        }
        else {
            imageLoader.displayImage("http://203.0.113.10" + _img_url, holder.img_url, AppContext.options);
        }
        holder.order_no.setText("订单编号："+item.getOrder_no());
        holder.order_price.setText("￥"+item.getOrder_amount());
        holder.add_time.setText(item.getAdd_time());
        holder.DispatchInfo.setText(item.getSeller_name());
        holder.MerchCount.setText("共" + item.getGoods_num() + " 件商品");
        holder.State.setText(item.getStatus());
        holder.tvPackageNum.setText(item.getTitle());
        // Listeners and tags are set on every bind, not only at inflation, because a recycled row
        // may now show a different position.
        holder.btnPayNow.setOnClickListener(mListener);
        holder.btnPayNow.setTag(position);
        holder.btnComment.setOnClickListener(mListener);
        holder.btnComment.setTag(position);
        return convertView;
    }

    private class ViewHolder {
        public ImageView img_url;
        public TextView order_no;
        public TextView order_price;
        public TextView add_time;
        public TextView DispatchInfo;
        public TextView MerchCount;
        public TextView State;
        public TextView tvPackageNum;
        public Button btnPayNow;
        public Button btnComment;
    }

    public static abstract class OnItemButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag must be the Integer position set in getView; a button whose tag is missing
            // or of another type fails here.
            onItemClick((Integer)v.getTag(), v);
        }

        /**
         * Receives the row position and the clicked view, so one implementation can tell btnPayNow
         * from btnComment by the view's id.
         */
        public abstract void onItemClick(int position, View v);
    }
}
