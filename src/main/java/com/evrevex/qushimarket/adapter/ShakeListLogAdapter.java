/*
 * Shows ShakeModel entries in item_shake_list rows: the title, the time and the amount, which is
 * written twice, once as a prize line and once as a yen figure. Rows are recycled through a
 * ViewHolder in the view tag, and refreshData only redraws the list passed in, which the caller
 * edits in place.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.ShakeModel;

import java.util.List;

public class ShakeListLogAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShakeModel> mList;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ShakeListLogAdapter(Context context, List<ShakeModel> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shake_list, null);
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.coupon_activity_name);
            holder.left_coupon_amount = (TextView) convertView.findViewById(R.id.left_coupon_amount);
            // The holder field amount is bound to right_coupon_amount, while left_coupon_amount
            // has its own field. Both display the same value.
            holder.amount = (TextView) convertView.findViewById(R.id.right_coupon_amount);
            holder.coupon_time = (TextView) convertView.findViewById(R.id.coupon_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShakeModel item = mList.get(position);

        holder.title.setText(item.getTitle());
        // Both texts are built from getAmount by string concatenation. An amount that prints as 5
        // yields "中奖金额：5 元" on the right and "¥ 5" on the left.
        holder.amount.setText("中奖金额：" + item.getAmount() + " 元");
        holder.left_coupon_amount.setText("¥ " + item.getAmount());
        holder.coupon_time.setText(item.getAdd_time());

        return convertView;
    }

    private class ViewHolder {
        public TextView title;
        public TextView left_coupon_amount;
        public TextView amount;
        public TextView coupon_time;
    }
}
