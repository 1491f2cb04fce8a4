/*
 * Lists the coupons a user can pick from, one row each with the coupon title, its amount shown
 * twice (as a large figure and as a deductible-amount line), and its validity period from add time
 * to pass time. It only binds data and handles no clicks. It keeps the caller's list itself, so
 * changes to that list appear after refreshData.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.CouponModel;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context mContext;
    private List<CouponModel> mList;

    public CouponAdapter(Context context, List<CouponModel> list) {
        mContext = context;
        mList = list;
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
        ViewHolder holder = null;
        // A recycled row reuses the holder in its tag, so the views are found only when a row is
        // inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_coupon, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.coupon_activity_name);
            holder.left_coupon_amount = (TextView) convertView.findViewById(R.id.left_coupon_amount);
            holder.amount = (TextView) convertView.findViewById(R.id.right_coupon_amount);
            holder.coupon_time = (TextView) convertView.findViewById(R.id.coupon_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CouponModel item = mList.get(position);
        holder.title.setText(item.get_title());
        // The same amount fills both views: once with a label and a unit, once after a currency
        // sign.
        holder.amount.setText("可抵用金额："+item.get_amount() + " 元");
        holder.left_coupon_amount.setText("¥ "+item.get_amount());
        // The two times are joined with "~" exactly as the model returns them, with no formatting
        // here.
        holder.coupon_time.setText("使用期限："+item.get_add_time()+"~"+item.get_pass_time());

        return convertView;
    }

    private class ViewHolder {
        public TextView title;
        public TextView amount;
        public TextView left_coupon_amount;
        public TextView coupon_time;
    }
}
