/*
 * Shows an order's sellers, one item_order_detail_seller row each, with the entity's title, its
 * seller name and a nested MyListView of that seller's goods. Every getView builds a new
 * OrderSellerGoodsListAdapter for the row's goods and sets it on the nested list. The seller list
 * is held by reference and redrawn through refreshData.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.OrderDetailModel;
import com.evrevex.qushimarket.view.MyListView;

import java.util.List;

public class OrderSellerListAdapter extends BaseAdapter {
    private List<OrderDetailModel.SellersEntity> mList;
    /**
     * Overwritten on every getView with the goods of the row just bound, so it reflects only the
     * most recent bind.
     */
    private List<OrderDetailModel.SellersEntity.GoodsEntity> mGoodsList;
    /**
     * The listener of the screen that built this adapter.
     */
    private OnItemButtonListener mListener;
    private Context mContext;


    /**
     * Likewise holds only the nested adapter created by the latest setCartInfo call.
     */
    private OrderSellerGoodsListAdapter mOrderSellerGoodsListAdapter;

    public OrderSellerListAdapter(Context context, List<OrderDetailModel.SellersEntity> _list, OnItemButtonListener listener) {
        mContext = context;
        mList = _list;
        this.mListener = listener;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_seller, null);
            holder = new ViewHolder();

            holder.package_num = (TextView) convertView.findViewById(R.id.package_num);
            holder.dispatch_info = (TextView) convertView.findViewById(R.id.dispatch_info);
            holder.info_list = (MyListView) convertView.findViewById(R.id.info_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderDetailModel.SellersEntity item = mList.get(position);
        // package_num shows the seller entity's title, and dispatch_info shows its seller name.
        holder.package_num.setText(item.getTitle());
        holder.dispatch_info.setText(item.getSeller_name());

        // The goods list is taken fresh from the entity on each bind, so a recycled row is
        // refilled with the current seller's goods.
        mGoodsList = item.getGoods();

        setCartInfo(holder.info_list, mGoodsList);

        return convertView;
    }


    /**
     * Each call replaces the nested list's adapter with a new one; when _list is null nothing is
     * set, so a recycled row keeps the goods adapter from its previous bind.
     */
    private void setCartInfo(MyListView myListView, List<OrderDetailModel.SellersEntity.GoodsEntity> _list) {
        //购物车列表
        if (_list != null) {
            mOrderSellerGoodsListAdapter = new OrderSellerGoodsListAdapter(mContext, _list);
            myListView.setAdapter(mOrderSellerGoodsListAdapter);
        }
    }

    /**
     * Turns the clicked view's tag into a position.
     */
    public static abstract class OnItemButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must be a non-null Integer for this cast and unboxing to
            // succeed.
            onItemClick((Integer) v.getTag(), v);
        }

        public abstract void onItemClick(int position, View v);
    }


    private class ViewHolder {
        public TextView package_num;
        public TextView dispatch_info;
        public MyListView info_list;

    }
}
