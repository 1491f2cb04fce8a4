/*
 * Third-level category list that reuses the shared row layout but reads titles from third-level
 * items and paints every row white.
 */
package com.evrevex.qushimarket.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.CategoryModel;

import java.util.List;

/**
 * 分类页三级分类列表，白底、不高亮，点击进入商品列表（由 CategoryFragment 处理）
 */
public class CategoryThirdAdapter extends GoodsListCategoryAdapter {

    public CategoryThirdAdapter(Activity context, List<CategoryModel.CategoryTwoModel.CategoryThreeModel> list) {
        super(context, list);
    }

    /**
     * 换成另一个二级分类的三级列表并刷新
     */
    public void refreshData(List<CategoryModel.CategoryTwoModel.CategoryThreeModel> list) {
        // Replaces the shared list field that the base class reads for count, items and titles.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    protected String getTitle(int position) {
        return ((CategoryModel.CategoryTwoModel.CategoryThreeModel) mList.get(position)).getTitle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base view first gets grey or white by selection; the white set here wins, while the
        // text colour still follows setSelectItem.
        View view = super.getView(position, convertView, parent);
        view.setBackgroundColor(parent.getResources().getColor(R.color.white));
        return view;
    }
}
