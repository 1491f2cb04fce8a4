/*
 * Binds home-page shortcut entries into grid cells, each showing a local drawable icon and a name.
 */
package com.evrevex.qushimarket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.HomeColumnModel;

import java.util.List;

/**
 * 首页图标宫格：本地图标和名称（点击由 HomeFragment 处理）
 */
public class HomeColumnAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Stored as given; the grid sees changes only after the adapter is notified.
     */
    private List<HomeColumnModel> mList;

    public HomeColumnAdapter(Activity context, List<HomeColumnModel> list) {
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
        // Ids are positions, not model ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Cells are inflated once and their icon and title views cached in the tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_column, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind overwrites both icon and title, so nothing carries over from the previous
        // item.
        HomeColumnModel item = mList.get(position);
        // getIcon is used as a resource id, so it must refer to a drawable bundled with the app.
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());

        return convertView;
    }

    /**
     * Holds the icon and title of one cell.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView title;
    }
}
