/*
 * Binds delivery options into reused rows with the option name and its fee.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.ExpressModel;

import java.util.ArrayList;

/**
 * 配送方式列表（选择配送方式页面）：名称和运费
 */
public class ExpressAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; changes the caller makes show only after the adapter is notified.
     */
    private ArrayList<ExpressModel> mList;

    public ExpressAdapter(Context context, ArrayList<ExpressModel> list) {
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
        // Row ids are just positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only new rows inflate and look up views; recycled rows get the holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_express, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.express_fee = (TextView) convertView.findViewById(R.id.express_fee);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExpressModel item = mList.get(position);
        holder.title.setText(item.getTitle());
        // The fee's string form is appended after a fixed label, so a fee that prints as "10" ends
        // the text with "10".
        holder.express_fee.setText("运费：￥" + item.getExpress_fee());

        return convertView;
    }

    /**
     * Caches the two text views of a row.
     */
    private class ViewHolder {
        public TextView title;
        public TextView express_fee;
    }
}
