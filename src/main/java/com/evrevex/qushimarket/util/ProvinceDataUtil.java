/*
 * Loads the bundled province, city and district table into static lookups that pickers share.
 * initProvinceDatas must run before any field is read, and it replaces every map, so a second call
 * rebuilds all data and resets the current province and city to the first ones.
 */
package com.evrevex.qushimarket.util;

import android.content.Context;

import com.evrevex.qushimarket.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区数据：读取 res/raw/province_data.txt，每行“省 市 区 区 …”（空格分隔）
 */
public class ProvinceDataUtil {

    // 所有省
    public static String[] mProvinceDatas;
    // 省 -> 市
    public static Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    // 市 -> 区
    public static Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    // 当前省的名称（初始为第一个省）
    public static String mCurrentProviceName;
    // 当前市的名称（初始为第一个省的第一个市）
    public static String mCurrentCityName;

    public static void initProvinceDatas(Context context) {
        List<String> provinces = new ArrayList<String>();
        Map<String, List<String>> cities = new HashMap<String, List<String>>();
        mDistrictDatasMap = new HashMap<String, String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.province_data), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line must hold at least a province and a city; a blank line or a single
                // word throws ArrayIndexOutOfBoundsException, and a city with no districts maps to
                // an empty array.
                String[] items = line.trim().split("\\s+");
                // Provinces keep the order of their first appearance, and a repeated province adds
                // its cities to the existing list.
                if (!cities.containsKey(items[0])) {
                    provinces.add(items[0]);
                    cities.put(items[0], new ArrayList<String>());
                }
                cities.get(items[0]).add(items[1]);
                // Keyed by city name alone, so the same city name on a later line replaces the
                // earlier district list.
                mDistrictDatasMap.put(items[1], Arrays.copyOfRange(items, 2, items.length));
            }
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        mProvinceDatas = provinces.toArray(new String[provinces.size()]);
        mCitisDatasMap = new HashMap<String, String[]>();
        for (String province : provinces) {
            mCitisDatasMap.put(province, cities.get(province).toArray(new String[0]));
        }
        // An empty file leaves no provinces, and this index throws.
        mCurrentProviceName = mProvinceDatas[0];
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
    }
}
