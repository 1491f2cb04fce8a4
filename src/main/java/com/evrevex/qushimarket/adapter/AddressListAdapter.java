/*
 * Binds delivery addresses into reused list rows and routes clicks on each row's edit button back
 * to the caller with the row position. getView fills a cached ViewHolder, shows the default marker
 * only when is_default is 1, and stores the position in the button's tag. OnItemButtonListener
 * reads that tag back before calling onItemClick.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.AddressModel;

import java.util.List;

/**
 * 收货地址列表：收货人、手机、地区加详细地址、默认地址标记，每行一个编辑按钮
 */
public class AddressListAdapter extends BaseAdapter {
    private Context mContext;
    private List<AddressModel> mList;
    /**
     * One listener is shared by every row's edit button; it is an OnItemButtonListener so the
     * button tag can be turned back into a position.
     */
    private OnItemButtonListener mListener;

    public AddressListAdapter(Context context, List<AddressModel> list, OnItemButtonListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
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
        // A fresh row is inflated and its views looked up once; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_list, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            holder.is_default = (TextView) convertView.findViewById(R.id.is_default);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.edit = (TextView) convertView.findViewById(R.id.edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AddressModel item = mList.get(position);
        holder.name.setText(item.getName());
        holder.mobile.setText(item.getMobile());
        // Area and detail are joined with one space, e.g. area "A B C" and address "No. 5" give "A
        // B C No. 5".
        holder.address.setText(item.getArea() + " " + item.getAddress());
        holder.is_default.setVisibility(item.getIs_default() == 1 ? View.VISIBLE : View.GONE);
        //地址编辑，按钮的 tag 是行的位置
        holder.edit.setOnClickListener(mListener);
        // Set again on every bind because a recycled row can now stand at a different position.
        holder.edit.setTag(position);

        return convertView;
    }

    private class ViewHolder {
        public TextView name;
        public TextView mobile;
        public TextView is_default;
        public TextView address;
        public TextView edit;
    }

    /**
     * 行内按钮的点击：把按钮的 tag 还原成行的位置再交给 onItemClick
     */
    public static abstract class OnItemButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer; a button without a tag would throw here.
            onItemClick((Integer) v.getTag(), v);
        }

        public abstract void onItemClick(int position, View v);
    }
}
