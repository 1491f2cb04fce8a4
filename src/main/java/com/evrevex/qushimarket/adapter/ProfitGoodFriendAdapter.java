/*
 * Binds invited friends into grid cells showing a round avatar and the user name, loading avatars
 * from the server when a path is present.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.GoodsFriendModel;
import com.evrevex.qushimarket.view.RoundImageView;

import java.util.List;

/**
 * 已邀请到的好友宫格：头像和用户名
 */
public class ProfitGoodFriendAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list, used as is.
     */
    private List<GoodsFriendModel> mList;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ProfitGoodFriendAdapter(Context context, List<GoodsFriendModel> list) {
        this.mContext = context;
        this.mList = list;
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
        // New cells inflate the layout and cache the avatar and name views; recycled cells reuse
        // the cached ones.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_good_friend, null);
            holder = new ViewHolder();
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GoodsFriendModel item = mList.get(position);
        String _img_url = item.getAvatar();
        // Friends without an avatar path get the bundled no-avatar icon, which also clears the
        // picture left in a recycled cell.
        if (TextUtils.isEmpty(_img_url)) {
            holder.avatar.setImageResource(R.mipmap.profile_no_avarta_icon);
        } else {
            // Uses the avatar display options rather than the product ones, with the same fixed
            // server prefix before the relative path.
            imageLoader.displayImage("http://203.0.113.10" + _img_url, holder.avatar, AppContext.options_avatar);
        }
        // Written on every bind so reused cells show the current friend's name.
        holder.user_name.setText(item.getUser_name());

        return convertView;
    }

    private class ViewHolder {
        public RoundImageView avatar;
        public TextView user_name;
    }
}
