/*
 * Shared implementation for all category-level lists: it inflates a one-text row, asks getTitle
 * for the text and colours the row by whether its position matches the selected one. Subclasses
 * only override getTitle to cast items to their own level's type, and the page-specific lists add
 * data swapping.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.CategoryModel;

import java.util.List;

/**
 * 商品列表筛选栏的一级分类列表，选中行高亮（各级分类列表的共同实现）
 */
public class GoodsListCategoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Untyped so each level can store its own model type; getTitle must cast to the matching type
     * or it throws ClassCastException.
     */
    protected List<?> mList;
    /**
     * 选中行的位置，-1 表示没有选中行
     */
    private int selectItem = -1;

    public GoodsListCategoryAdapter(Context context, List<?> list) {
        mContext = context;
        mList = list;
    }
    /**
     * Takes effect on the next redraw; it does not call notifyDataSetChanged itself.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(getTitle(position));
        // 选中行白底、文字高亮，其余行灰底
        if (position == selectItem) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.tab_color_press));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.EEEEEE));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.tab_color_normal));
        }

        return convertView;
    }

    /**
     * 第 position 行的分类名；其它级别的分类列表改写它
     */
    protected String getTitle(int position) {
        // Casts to the first-level model; used only when no subclass overrides it.
        return ((CategoryModel) mList.get(position)).getTitle();
    }

    private class ViewHolder {
        public TextView title;
    }
}
