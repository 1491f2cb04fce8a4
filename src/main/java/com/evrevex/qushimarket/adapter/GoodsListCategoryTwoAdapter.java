/*
 * Second-level category list: same highlighted rows as the base, with titles read from
 * second-level items.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;

import com.evrevex.qushimarket.model.CategoryModel;

import java.util.List;

/**
 * 商品列表筛选栏的二级分类列表，选中行高亮
 */
public class GoodsListCategoryTwoAdapter extends GoodsListCategoryAdapter {

    public GoodsListCategoryTwoAdapter(Context context, List<CategoryModel.CategoryTwoModel> list) {
        super(context, list);
    }

    @Override
    protected String getTitle(int position) {
        // Items must be CategoryTwoModel or the cast fails.
        return ((CategoryModel.CategoryTwoModel) mList.get(position)).getTitle();
    }
}
