/*
 * Lets the user pick a delivery method from a list the caller supplies, with no network access.
 * initData reads the Parcelable list from the "express" extra and binds it to the list view. On a
 * tap it returns the chosen ExpressModel under "expressModel" with RESULT_OK and finishes.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.ExpressAdapter;
import com.evrevex.qushimarket.model.ExpressModel;
import com.evrevex.qushimarket.view.AbTitleBar;

import java.util.ArrayList;

/*
 *选择配送方式
 */
public class SelectExpressActivity extends BaseActivity
{
    private AbTitleBar mAbTitleBar;
    private ListView address_list;
    private ExpressAdapter mAdapter;
    /**
     * The empty initial list is replaced in initData by the list taken from the launching intent.
     */
    private ArrayList<ExpressModel> expressModelList = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_address_list);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("选择配送方式");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch = (ImageView)rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // findViewById must run first because initData sets the adapter and the click listener on
        // address_list.
        findViewById();
        initData();
    }

    protected void findViewById()
    {
        address_list = (ListView)findViewById(R.id.address_list);
    }

    protected void initData()
    {
        // The caller must put a Parcelable ArrayList under the key "express". The list read here
        // becomes the adapter's data and the source for the click lookup.
        expressModelList = getIntent().getParcelableArrayListExtra("express");
        mAdapter = new ExpressAdapter(this, expressModelList);
        address_list.setAdapter(mAdapter);
        address_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes expressModelList directly, since the adapter shows this
                // same list.
                ExpressModel model = expressModelList.get(position);
                Intent intent = new Intent(SelectExpressActivity.this, SubmitOrderActivity.class);
                Bundle bundle = new Bundle();
                // The whole model travels as a Parcelable, so the caller gets back every field,
                // not just an id.
                bundle.putParcelable("expressModel", model);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
        });

    }

}
