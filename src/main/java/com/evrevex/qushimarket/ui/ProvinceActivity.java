/*
 * Runs a three-level region picker in which a province list feeds a city list, which feeds an area
 * list, all read from the static tables in ProvinceDataUtil. Tapping a province slides in the
 * right panel, then reloads the cities and the areas of that province's first city. Tapping a city
 * slides in the area panel and reloads its areas. Tapping an area returns the three chosen names
 * through setResult and closes the screen. The listeners share the Current*Name fields and the
 * cities and areas arrays, and each click updates them.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.StringArrayAdapter;
import com.evrevex.qushimarket.util.ProvinceDataUtil;
import com.evrevex.qushimarket.view.AbTitleBar;

/**
 * 地区选择activity
 * 
 */
public class ProvinceActivity extends BaseActivity{

	private ListView second_list,first_list,third_list;
	private LinearLayout rightLayout,AreaLayout;
	private StringArrayAdapter ProvinceAdapter = null;
	private StringArrayAdapter CityAdapter = null;
	private StringArrayAdapter AreaAdapter = null;
	private AbTitleBar mAbTitleBar;
	/**
	 * Arrays currently shown by the second and third lists; ThirdListOnItemClickListener indexes
	 * areas by click position, so it must stay the same array last handed to AreaAdapter.
	 */
	private String[] cities = new String[]{};
	private String[] areas = new String[] {};
	private String CurrentProvinceName;
	private String CurrentCityName;
	private String CurrentAreaName;
	
	/**
	 * Each flag makes its panel's slide-in animation play only on the first click into that level;
	 * nothing in this class sets them back to false.
	 */
	private boolean isShow = false;
	private boolean isAreaShow = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.acty_province);
		
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.area_select);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		
		View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
		mAbTitleBar.addRightView(rightViewSearch);
		ImageView IvSearch = (ImageView) rightViewSearch.findViewById(R.id.btnSearch);
		IvSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(mContext, SearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		
		// Must come before loadData, because loadData attaches adapters to the lists found here.
		findViewById();
		
		loadData();
	}

	@Override
	protected void findViewById() {
		first_list = (ListView) this.findViewById(R.id.first_list);
		first_list.setOnItemClickListener(new FirstListOnItemClickListener());
		second_list = (ListView) this.findViewById(R.id.second_list);
		second_list.setOnItemClickListener(new SecondListOnItemClickListener());
		third_list = (ListView) this.findViewById(R.id.third_list);
		third_list.setOnItemClickListener(new ThirdListOnItemClickListener());
		
		rightLayout = (LinearLayout) this.findViewById(R.id.layout_right);
		AreaLayout = (LinearLayout) this.findViewById(R.id.layout_area);
	}

	@Override
	protected void initData() {
		
	}
	
	private void loadData(){
		// Must run first: it fills mProvinceDatas and the city and district maps that every later
		// lookup reads.
		ProvinceDataUtil.initProvinceDatas(mContext);
		ProvinceAdapter = new StringArrayAdapter(mContext, ProvinceDataUtil.mProvinceDatas);
		first_list.setAdapter(ProvinceAdapter);
		
		// Index 0 assumes at least one province was loaded.
		CurrentProvinceName = ProvinceDataUtil.mProvinceDatas[0];
		
		cities = ProvinceDataUtil.mCitisDatasMap.get(ProvinceDataUtil.mCurrentProviceName);
		// A province with no map entry gets a one-element array holding "", so cities[0] below and
		// the adapter always have a row.
		if (cities == null) {
			cities = new String[] { "" };
		}
		CityAdapter = new StringArrayAdapter(mContext, cities);
		second_list.setAdapter(CityAdapter);
		
		CurrentCityName = cities[0].toString();
		
		areas = ProvinceDataUtil.mDistrictDatasMap.get(ProvinceDataUtil.mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		AreaAdapter = new StringArrayAdapter(mContext, areas);
		third_list.setAdapter(AreaAdapter);
		
		CurrentAreaName = areas[0].toString();
	}
	
	private void showContent() {
		rightLayout.setVisibility(View.VISIBLE);
		Animation translateAnimation;
		translateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_right);
		rightLayout.startAnimation(translateAnimation);
		isShow = true;
	}
	
	private void showAreaContent() {
		AreaLayout.setVisibility(View.VISIBLE);
		Animation translateAnimation;
		translateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_right);
		AreaLayout.startAnimation(translateAnimation);
		isAreaShow = true;
	}
	
	private class FirstListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(!isShow){
				showContent();
			}
			//刷新数据
			ProvinceAdapter.setSelectItem(position);
			ProvinceAdapter.notifyDataSetChanged();
			
			// A new province resets the city and area highlight to the first row of the lists
			// about to be refilled.
			CityAdapter.setSelectItem(0);
			AreaAdapter.setSelectItem(0);
			
			CurrentProvinceName = ProvinceDataUtil.mProvinceDatas[position];
			cities = ProvinceDataUtil.mCitisDatasMap.get(CurrentProvinceName);
			if (cities == null) {
				cities = new String[] { "" };
			}
			CityAdapter.RefreshData(cities);
			CurrentCityName = cities[0];
			
			// Areas come from cities[0] because the city list has just been reset to its first
			// entry; CurrentAreaName keeps its earlier value until an area is tapped.
			areas = ProvinceDataUtil.mDistrictDatasMap.get(cities[0]);
			if (areas == null) {
				areas = new String[] { "" };
			}
			AreaAdapter.RefreshData(areas);
		}
	}
	
	private class SecondListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(!isAreaShow){
				showAreaContent();
			}
			//刷新数据
			CityAdapter.setSelectItem(position);
			CityAdapter.notifyDataSetChanged();
			
			// The city name is read again from the map entry of the current province, indexed by
			// the tapped row.
			CurrentCityName = ProvinceDataUtil.mCitisDatasMap.get(CurrentProvinceName)[position];
			areas = ProvinceDataUtil.mDistrictDatasMap.get(CurrentCityName);
			// Same fallback as for cities; a city with no districts shows a single blank row.
			if (areas == null) {
				areas = new String[] { "" };
			}
			AreaAdapter.RefreshData(areas);
		}

	}
	
	private class ThirdListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//刷新数据
			AreaAdapter.setSelectItem(position);
			AreaAdapter.notifyDataSetChanged();
			
			// position matches areas because that array was the last one given to AreaAdapter;
			// tapping the blank fallback row returns "" as the area.
			CurrentAreaName = areas[position];
			//返回地区名
			Intent data = new Intent();
			// The caller receives the three names under the keys Province, City and Area with
			// RESULT_OK.
			data.putExtra("Province",CurrentProvinceName);
			data.putExtra("City", CurrentCityName);
			data.putExtra("Area", CurrentAreaName);
			setResult(RESULT_OK, data);
			finish();
		}

	}
	
}
