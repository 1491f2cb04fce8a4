/*
 * Shows a string array as single-text rows and colours the row at the selected position
 * differently; the array can be swapped while the selection stays.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrevex.qushimarket.R;

/**
 * 字符串数组的列表适配器（省、市、区），选中的一行高亮
 */
public class StringArrayAdapter extends BaseAdapter {

    private Context mContext;

    private String[] mData;

    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int selectItem = -1;

    public StringArrayAdapter(Context context, String[] data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * 设置选中的一行
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    /**
     * 换一组数据并刷新
     */
    public void RefreshData(String[] data) {
        // The selected index is not reset, so it now points at the same position in the new array.
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list asks for no rows.
        return mData == null ? 0 : mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.string_array_adapter, parent, false);
        }
        // No holder is cached, so the text view is looked up on every bind.
        TextView name = (TextView) convertView.findViewById(R.id.string_array_adapter_text);
        name.setText(mData[position]);
        // Background and text colour are both set in each branch so recycled rows drop an old
        // highlight.
        if (position == selectItem) {
            convertView.setBackgroundResource(R.color.string_array_adapter_bg_selected);
            name.setTextColor(mContext.getResources().getColor(R.color.string_array_adapter_text_selected));
        } else {
            convertView.setBackgroundResource(R.color.string_array_adapter_bg);
            name.setTextColor(mContext.getResources().getColor(R.color.string_array_adapter_text));
        }
        return convertView;
    }
}
