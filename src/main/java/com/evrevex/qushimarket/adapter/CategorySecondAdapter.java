/*
 * Second-level category list for the category page whose data can be swapped in place.
 */
package com.evrevex.qushimarket.adapter;

import android.app.Activity;

import com.evrevex.qushimarket.model.CategoryModel;

import java.util.List;

/**
 * 分类页二级分类列表，选中行高亮（与商品列表筛选栏的二级分类列表相同，另可换成另一个分类的列表）
 */
public class CategorySecondAdapter extends GoodsListCategoryTwoAdapter {

    public CategorySecondAdapter(Activity context, List<CategoryModel.CategoryTwoModel> list) {
        super(context, list);
    }

    /**
     * 换成另一个分类的二级列表并刷新
     */
    public void refreshData(List<CategoryModel.CategoryTwoModel> list) {
        // The selected position is kept, so callers reset it with setSelectItem when needed.
        mList = list;
        notifyDataSetChanged();
    }
}
