/*
 * Lists PointLogModel entries in item_point_log rows with avatar, user name, time, remark and a
 * points message, alternating the row background by position. getView recycles rows through a
 * ViewHolder kept in the view tag and rebinds every field on each call. Avatars load through the
 * shared ImageLoader with the avatar options, falling back to a bundled icon when the path is
 * empty.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.PointLogModel;
import com.evrevex.qushimarket.view.RoundImageView;

import java.util.List;

public class PointListLogAdapter extends BaseAdapter{

    private List<PointLogModel> mList;
    private Context mContext;
    private ImageLoader imageLoader=ImageLoader.getInstance();

    public PointListLogAdapter(Context context, List<PointLogModel> _list) {
        mContext = context;
        mList = _list;
    }

    /**
     * Redraws after the caller edits the list it passed in, which this adapter holds by reference.
     */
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
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_point_log, null);
            holder = new ViewHolder();

            holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.add_time = (TextView) convertView.findViewById(R.id.add_time);
            holder.remark = (TextView) convertView.findViewById(R.id.remark);
            holder.value = (TextView) convertView.findViewById(R.id.value);
            holder.layout_bg = (LinearLayout) convertView.findViewById(R.id.layout_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PointLogModel item=mList.get(position);
        String _img_url=item.getAvatar();
        // A null or empty avatar path shows the default icon; otherwise the relative path is
        // appended to the fixed host prefix.
        if(TextUtils.isEmpty(_img_url)){
            holder.avatar.setImageResource(R.mipmap.profile_no_avarta_icon);
        }else {
            imageLoader.displayImage("http://203.0.113.10"+_img_url, holder.avatar, AppContext.options_avatar);
        }
        holder.user_name.setText(item.getUser_name());
        holder.add_time.setText(item.getAdd_time());
        holder.remark.setText(item.getRemark());
        int _value=item.getValue();
        // Only strictly positive values use the first message; zero and negatives use the second,
        // and the value keeps its sign, so -20 is printed as -20 inside it.
        if(_value>0){
            holder.value.setText("您获得 "+_value+" 积分");
        }else{
            holder.value.setText("您使用 "+_value+" 积分");
        }
        // Odd positions get white and even ones EEEEEE, so row 0 is EEEEEE and row 1 is white; the
        // color is set on every bind because recycled rows carry their previous color.
        if(position%2!=0){
            holder.layout_bg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }else{
            holder.layout_bg.setBackgroundColor(mContext.getResources().getColor(R.color.EEEEEE));
        }
        return convertView;
    }

    private class ViewHolder {
        public RoundImageView avatar;
        public TextView user_name;
        public TextView add_time;
        public TextView remark;
        public TextView value;
        public LinearLayout layout_bg;
    }
}
