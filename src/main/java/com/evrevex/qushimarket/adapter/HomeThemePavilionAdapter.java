/*
 * Binds themed zones into home-page grid cells, each with a picture loaded by the shared image
 * loader and a title.
 */
package com.evrevex.qushimarket.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.ThemePavilionModel;

import java.util.List;

/**
 * 首页分类专区宫格：图片和名称（点击由 HomeFragment 处理）
 */
public class HomeThemePavilionAdapter extends BaseAdapter {
    private Activity mContext;
    private List<ThemePavilionModel> mList;
    /**
     * Singleton loader; its global configuration must be set up before cells are displayed.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public HomeThemePavilionAdapter(Activity context, List<ThemePavilionModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // Size of the caller's list, which must not be null.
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
        // Only the first use of a cell inflates and looks up views; later binds read the holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_theme, null);
            holder = new ViewHolder();
            holder.img_url = (ImageView) convertView.findViewById(R.id.img_url);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ThemePavilionModel item = mList.get(position);
        String _img_url = item.getImg_url();
        // Null or empty paths get the bundled small placeholder instead of a network request.
        if (TextUtils.isEmpty(_img_url)) {
            holder.img_url.setImageResource(R.mipmap.default_image_small);
        } else {
            // The model's path is appended to a fixed server prefix and loaded in the background
            // with the shared options.
            imageLoader.displayImage("http://203.0.113.10" + _img_url, holder.img_url, AppContext.options);
        }
        // Titles are set on every bind so recycled cells never show a stale name.
        holder.title.setText(item.getTitle());

        return convertView;
    }

    private class ViewHolder {
        public ImageView img_url;
        public TextView title;
    }
}
