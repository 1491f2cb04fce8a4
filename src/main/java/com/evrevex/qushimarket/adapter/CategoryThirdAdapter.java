package com.evrevex.qushimarket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.CategoryModel;

import java.util.List;

/**
 * 分类页三级分类列表，点击进入商品列表（由 CategoryFragment 处理）
 */
public class CategoryThirdAdapter extends BaseAdapter {
    private Activity mContext;
    private List<CategoryModel.CategoryTwoModel.CategoryThreeModel> mList;

    public CategoryThirdAdapter(Activity context, List<CategoryModel.CategoryTwoModel.CategoryThreeModel> list) {
        mContext = context;
        mList = list;
    }

    /**
     * 换成另一个二级分类的三级列表并刷新
     */
    public void refreshData(List<CategoryModel.CategoryTwoModel.CategoryThreeModel> list) {
        mList = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category, null);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mList.get(position).getTitle());

        return convertView;
    }

    private class ViewHolder {
        public TextView title;
    }
}
