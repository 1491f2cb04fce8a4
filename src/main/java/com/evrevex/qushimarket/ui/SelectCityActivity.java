/*
 * Provides a two-pane picker: the left list shows provinces from ProvinceDataUtil and the right
 * list shows the cities of the chosen province. The first province tap slides in the right pane,
 * and every province tap refreshes the city adapter. A city tap returns that city's name in the
 * "City" extra with RESULT_OK and closes the screen, so callers should start it for a result.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.StringArrayAdapter;
import com.evrevex.qushimarket.util.ProvinceDataUtil;
import com.evrevex.qushimarket.view.AbTitleBar;

/**
 * 
 *  城市选择
 */
public class SelectCityActivity extends BaseActivity {
	private AbTitleBar mAbTitleBar;
	
	private ListView first_list;
	private ListView second_list;
	private LinearLayout rightLayout;
	
	private StringArrayAdapter ProvinceAdapter;
	private StringArrayAdapter CityAdapter;
	
	/**
	 * Replaced by a one-element {""} array when a province has no map entry, so the city adapter
	 * never receives null.
	 */
	private String[] cities = new String[] {};
	
	/** 当前省 */
	private String CurrentProvinceName;
	/** 当前市 */
	private String CurrentCityName;
	
	private LinearLayout AreaLayout;
	
	/**
	 * Ensures the slide-in animation runs only on the first province tap.
	 */
	private boolean isShow = false;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_province);
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText( "选择城市");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        
        findViewById();
        loadData();
    }
    
    @Override
    protected void findViewById() {
        first_list = (ListView) findViewById(R.id.first_list);
        first_list.setOnItemClickListener(new FirstListOnItemClickListener());
        second_list = (ListView) findViewById(R.id.second_list);
        second_list.setOnItemClickListener(new SecondListOnItemClickListener());
        rightLayout = (LinearLayout) findViewById(R.id.layout_right);
    }

    @Override
    protected void initData() {
    }
    
    private void loadData(){
        // The province data must be initialised before mProvinceDatas and mCitisDatasMap are read
        // below.
        ProvinceDataUtil.initProvinceDatas(mContext);
        ProvinceAdapter = new StringArrayAdapter(mContext, ProvinceDataUtil.mProvinceDatas);
        first_list.setAdapter(ProvinceAdapter);
        
        CurrentProvinceName = ProvinceDataUtil.mProvinceDatas[0];
        // The first city list is looked up with ProvinceDataUtil's mCurrentProviceName field, not
        // with CurrentProvinceName.
        cities = ProvinceDataUtil.mCitisDatasMap.get(ProvinceDataUtil.mCurrentProviceName);
        if (cities == null) {
            cities = new String[] { "" };
        }
        
        CityAdapter = new StringArrayAdapter(mContext, cities);
        second_list.setAdapter(CityAdapter);
        
        // The first city is the default until the user picks one.
        CurrentCityName = cities[0].toString();
    }
    
    private void showContent(){
        rightLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext,
                R.anim.in_from_right);
        rightLayout.startAnimation(animation);
        isShow = true;
    }
    
    private class FirstListOnItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
           
            if (isShow == false) {
                showContent();
            }
            // The tapped province is highlighted, and the city highlight resets to the first row
            // for the new list.
            ProvinceAdapter.setSelectItem(position);
            ProvinceAdapter.notifyDataSetChanged();
            CityAdapter.setSelectItem(0);
            
            CurrentProvinceName = ProvinceDataUtil.mProvinceDatas[position];
            cities = ProvinceDataUtil.mCitisDatasMap.get(CurrentProvinceName);
            if (cities == null) {
                cities = new String[] { "" };
            }
            // RefreshData swaps in the new province's cities, or the {""} placeholder.
            CityAdapter.RefreshData(cities);
        }
        
    }
    
    private class SecondListOnItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            CityAdapter.setSelectItem(position);
            CityAdapter.notifyDataSetChanged();
            // The name is read again from the map by CurrentProvinceName rather than from the
            // cities field.
            CurrentCityName = ProvinceDataUtil.mCitisDatasMap
                    .get(CurrentProvinceName)[position];
            
            
            Intent data = new Intent();
            data.putExtra("City", CurrentCityName);
            // The result is set before finish so the calling activity receives it.
            setResult(RESULT_OK, data);
            finish();
        }
        
    }
}
