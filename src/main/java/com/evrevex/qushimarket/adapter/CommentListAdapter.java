/*
 * Binds product comments into reused rows showing the user name, star rating, time and remark.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.CommentModel;

import java.util.List;

/**
 * 商品评价列表（评价页和商品详情页）：评价人、评分、时间、内容
 */
public class CommentListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommentModel> mList;

    /**
     * Holds the caller's list directly; change it and then call refreshData so the ListView
     * redraws.
     */
    public CommentListAdapter(Context context, List<CommentModel> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Only triggers a redraw; the rows show whatever the shared list holds at that moment.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reads the current list size on each call, so the list must not be null.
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
        // Views are looked up once per inflated row and kept in the tag for recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_list, null);
            holder = new ViewHolder();
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.add_time = (TextView) convertView.findViewById(R.id.add_time);
            holder.remark = (TextView) convertView.findViewById(R.id.remark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentModel item = mList.get(position);
        holder.user_name.setText(item.getUser_name());
        // point1 is cast to float for the rating bar; how many stars show depends on the bar's own
        // star count and step size.
        holder.ratingBar.setRating((float) item.getPoint1());
        holder.add_time.setText(item.getAdd_time());
        holder.remark.setText(item.getRemark());

        return convertView;
    }

    /**
     * Cache of one row's child views, stored in the row tag.
     */
    private class ViewHolder {
        public TextView user_name;
        public RatingBar ratingBar;
        public TextView add_time;
        public TextView remark;
    }
}
