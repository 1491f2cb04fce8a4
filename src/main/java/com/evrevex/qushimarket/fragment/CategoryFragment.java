/*
 * Shows a three-column category browser: initData shows a progress dialog and fetches the
 * top-level categories once by HTTP GET, and a parsed answer fills the first list. Tapping a
 * first-level row toggles the right-hand panel and loads that row's second-level entries plus the
 * third level of the first of them. Tapping a second-level row swaps the third list, and tapping a
 * third-level row opens GoodsListActivity with that entry's id. The listeners share mList,
 * mListTwo and the selected index second, and the panel state is kept both in isShow and in the
 * static MainActivity.isShow. The load and the listeners use mActivity and the views, so
 * getFindViewById must have run before initData.
 */
package com.evrevex.qushimarket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.CategoryAdapter;
import com.evrevex.qushimarket.adapter.CategorySecondAdapter;
import com.evrevex.qushimarket.adapter.CategoryThirdAdapter;
import com.evrevex.qushimarket.model.CategoryModel;
import com.evrevex.qushimarket.ui.GoodsListActivity;
import com.evrevex.qushimarket.ui.MainActivity;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.MyCustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:分类
 */
public class CategoryFragment extends BaseFragment {

    private CategoryAdapter mCategoryAdapter;
    /**
     * The second and third adapters are created together on the first tap of a first-level row and
     * only refreshed after that, so either both are null or neither is.
     */
    private CategorySecondAdapter mCategorySecondAdapter;
    private CategoryThirdAdapter mCategoryThirdAdapter;

    private ListView first_list, second_list, third_list;

    private LinearLayout rightLayout;

    /**
     * Null until the category request succeeds; a first-level tap reads it by position.
     */
    private List<CategoryModel> mList;
    /**
     * Holds the second-level entries of the last tapped first-level row and starts as an empty
     * list.
     */
    private List<CategoryModel.CategoryTwoModel> mListTwo = new ArrayList<>();
    private List<CategoryModel.CategoryTwoModel.CategoryThreeModel> mListThree = new ArrayList<>();

    private Activity mActivity;

    /**
     * True while the right-hand panel is visible; each first-level tap flips it through
     * showContent or closeContent.
     */
    private boolean isShow = false;
    /**
     * Index of the highlighted second-level row (back to 0 when a first-level row is tapped). The
     * third list resolves its taps against mListTwo at this index.
     */
    private int second = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_category;
    }

    @Override
    protected void getFindViewById(View view) {
        mActivity = getActivity();

        rightLayout = (LinearLayout) view.findViewById(R.id.layout_right);

        first_list = (ListView) view.findViewById(R.id.first_list);
        first_list.setOnItemClickListener(new FirstListOnItemClickListener());
        second_list = (ListView) view.findViewById(R.id.second_list);
        second_list.setOnItemClickListener(new SecondListOnItemClickListener());
        third_list = (ListView) view.findViewById(R.id.third_list);
        third_list.setOnItemClickListener(new ThirdListOnItemClickListener());
    }

    @Override
    protected void initData() {
        MyCustomDialog.showProgressDialog(mActivity, "正在加载...");
        loadData();
    }

    private void loadData() {
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(10L);
        utils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/category.ashx?action=category",
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            // Sends a non-JSON body to the same network-error toast as a real
                            // failure, with a null HttpException.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        // The response must be an object whose "category" field holds the
                        // top-level category array. Any other answer is treated like a failure.
                        JSONObject mJSONObject = JSONObject.parseObject(responseInfo.result);
                        String mJSONObject1 = mJSONObject.getString("category");
                        mList = JSON.parseArray(mJSONObject1, CategoryModel.class);
                        mCategoryAdapter = new CategoryAdapter(mActivity, mList);
                        // Highlights row 0 even though the second and third lists stay empty until
                        // a first-level row is tapped.
                        mCategoryAdapter.setSelectItem(0);
                        first_list.setAdapter(mCategoryAdapter);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        MyCustomDialog.hideProgressDialog();
                        AbToastUtil.showToast(mActivity, mActivity.getString(R.string.net_error));
                    }
                });
    }

    private class FirstListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each first-level tap toggles the panel, so a tap while it is open hides it, yet the
            // data below is still swapped.
            if (!isShow) {
                showContent();
            } else {
                closeContent();
            }
            // The chosen row needs at least one second-level entry, since mListTwo.get(0) is read
            // below to fill the third list.
            mListTwo = mList.get(position).getCategory_two();
            second = 0;
            if (mCategorySecondAdapter != null) {
                // 绑定数据刷新
                mCategorySecondAdapter.refreshData(mListTwo);
                mCategorySecondAdapter.setSelectItem(0);
                // The third adapter is non-null here because it is created in the same branch as
                // the second one.
                mCategoryThirdAdapter.refreshData(mListTwo.get(0).getCategory_three());
            } else {
                mCategorySecondAdapter = new CategorySecondAdapter(mActivity, mListTwo);
                second_list.setAdapter(mCategorySecondAdapter);
                mCategorySecondAdapter.setSelectItem(0);
                mCategoryThirdAdapter = new CategoryThirdAdapter(mActivity, mListTwo.get(0).getCategory_three());
                third_list.setAdapter(mCategoryThirdAdapter);
            }
        }
    }

    private class SecondListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            second = position;
            mCategorySecondAdapter.setSelectItem(second);
            mCategorySecondAdapter.notifyDataSetChanged();
            // Keeps mListThree in step with the highlighted row; a tap on row 2, for example,
            // shows the third level of mListTwo.get(2).
            mListThree = mListTwo.get(position).getCategory_three();
            // This is only a guard, since the third adapter already exists once the second list
            // has rows to tap.
            if (mCategoryThirdAdapter != null) {
                mCategoryThirdAdapter.refreshData(mListThree);
            }
        }
    }

    private class ThirdListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The third level is re-read from mListTwo at second instead of from mListThree,
            // because a first-level tap does not update mListThree. For example, after a tap on
            // first-level row 1, position 0 here maps into the third level of that new row's first
            // entry.
            mListThree = mListTwo.get(second).getCategory_three();
            CategoryModel.CategoryTwoModel.CategoryThreeModel mOneModel = mListThree.get(position);
            //跳转到商品列表页面
            Intent intent = new Intent(mActivity, GoodsListActivity.class);
            intent.putExtra("category_id", mOneModel.getId());
            startActivity(intent);
            // Must follow startActivity to replace the default transition with the slide
            // animations.
            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    private void showContent() {
        rightLayout.setVisibility(View.VISIBLE);
        // 动画效果
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.in_from_right);
        rightLayout.startAnimation(animation);
        isShow = true;
        // Copies the panel state into a static field on MainActivity so code outside this fragment
        // can read it.
        MainActivity.isShow = true;
    }

    /**
     * Public so other classes can hide the panel; it clears both flags that showContent sets.
     */
    public void closeContent() {
        rightLayout.setVisibility(View.GONE);
        // 动画效果
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.out_from_right);
        rightLayout.startAnimation(animation);
        isShow = false;
        MainActivity.isShow = false;
    }
}
