/*
 * Reuses the highlighted first-level category list unchanged for the category page; rows are
 * CategoryModel items.
 */
package com.evrevex.qushimarket.adapter;

import android.app.Activity;

import com.evrevex.qushimarket.model.CategoryModel;

import java.util.List;

/**
 * 分类页一级分类列表，选中行高亮（与商品列表筛选栏的一级分类列表相同）
 */
public class CategoryAdapter extends GoodsListCategoryAdapter {

    public CategoryAdapter(Activity context, List<CategoryModel> list) {
        super(context, list);
    }
}
