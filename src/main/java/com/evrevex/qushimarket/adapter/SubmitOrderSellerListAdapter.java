/*
 * Renders the sellers of an order being submitted, one item_order_detail_seller row each, with the
 * seller's title and name above a nested MyListView of that seller's cart items. Each bind builds
 * a new SubmitOrderSellerGoodsListAdapter over the seller's own cart item list and sets it on the
 * nested list, so the inner rows follow the seller currently shown.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.CartInfoModel;
import com.evrevex.qushimarket.model.SellerModel;
import com.evrevex.qushimarket.view.MyListView;

import java.util.List;

public class SubmitOrderSellerListAdapter extends BaseAdapter {
    private Context mContext;
    private List<SellerModel> mList;
    /**
     * This field and the next hold only the cart items and goods adapter of the most recently
     * bound row. Every getView overwrites them, and nothing else in this class reads them.
     */
    private List<CartInfoModel> mGoodsList;
    private SubmitOrderSellerGoodsListAdapter mOrderSellerGoodsListAdapter;

    public SubmitOrderSellerListAdapter(Context context, List<SellerModel> list) {
        this.mContext = context;
        this.mList = list;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_seller, null);
            holder = new ViewHolder();
            holder.package_num = (TextView)convertView.findViewById(R.id.package_num);
            holder.dispatch_info = (TextView) convertView.findViewById(R.id.dispatch_info);
            holder.info_list = (MyListView) convertView.findViewById(R.id.info_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SellerModel item = mList.get(position);

        holder.package_num.setText(item.getTitle());
        holder.dispatch_info.setText(item.getSeller_name());

        mGoodsList = item.getCart_items();
        setCartInfo(holder.info_list, mGoodsList);

        return convertView;
    }

    private void setCartInfo(MyListView myListView, List<CartInfoModel> _list) {
        // A null cart list leaves the nested list untouched, so a recycled row keeps the goods
        // adapter of whichever seller it last showed.
        if(_list != null) {
            // The nested adapter wraps the seller's list by reference, so later edits to that
            // seller's cart items show up when the list is redrawn.
            mOrderSellerGoodsListAdapter = new SubmitOrderSellerGoodsListAdapter(mContext, _list);
            myListView.setAdapter(mOrderSellerGoodsListAdapter);
        }
    }

    private class ViewHolder {
        public TextView package_num, dispatch_info;
        public MyListView info_list;
    }
}
