/*
 * Keeps the user's list of cities as CityDataBean objects, built from several possible sources.
 * SettingManager's city map, walked in the order of its city-code list, takes priority. Otherwise
 * the comma-joined number and name strings that setCity writes to the "taldario" preferences are
 * used, with a fixed five-city default when those are absent. getCity caches the built bean in a
 * field, while getCityNameByNO rebuilds the list on every call. getAllcity also fills the shared
 * Preferences.cityMap and hands it to LocationHandler.
 */
package com.taldario.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.activity.TaldarioActivity;
import com.taldario.android.privilege.entity.CityData;
import com.taldario.android.privilege.entity.CityDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityManager extends TaldarioActivity {
	private static CityManager instance ;
	private  Context context;
	private CityDataBean cityDataBean;
	LocationHandler handler = null;
	public CityManager(Context context ){
		this.context = context;
	}
	/**
	 * Replaces the cached bean and writes each city with a trailing comma, e.g. cities 21 and 25
	 * give "21,25,". The split(",") in getDefalutCity drops that trailing empty piece, so the
	 * stored strings read back as two entries.
	 */
	public void setCity(CityDataBean acityDataBean){
		cityDataBean = acityDataBean;
		String cityid = new String();
		String cityname = new String();
		
		for (CityData cd : cityDataBean.getCd()) {
			cityid = cityid + cd.getCityno() + ",";
			cityname = cityname + cd.getCityname() + ",";
		}
		SharedPreferences preferences = context.getSharedPreferences("taldario", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("cityno", cityid);
		editor.putString("cityname", cityname);
		editor.commit(); 
		
	}
	/**
	 * Builds the default list only on the first call when setCity has not run; later calls return
	 * the same object.
	 */
	public CityDataBean getCity (){
		if (this.cityDataBean != null){
			return this.cityDataBean;
		}else {
			this.cityDataBean =  getDefalutCity();
			return this.cityDataBean;
		}
	}
	
	/**
	 * Returns {numbers, names} as two parallel rows filled in city-code order; both rows are null
	 * when SettingManager has no city data. Each code is looked up by its string form, and a
	 * non-numeric "mapid" makes Integer.parseInt throw.
	 */
	public String[][] getAllcity(){
		String[] cityNo = null;
		String[] cityName = null;
		CityDataBean cityDataBean = new CityDataBean();
		
		SharedPreferences preferences = context.getSharedPreferences("taldario", Context.MODE_PRIVATE);
		Map citys = SettingManager.getCitydata(mthis);
		List<Integer> cityCode =SettingManager.getCityCode(mthis);
		if(citys !=null && citys.size()> 0 ){
			cityNo = new String[citys.size()];
			cityName = new String[citys.size()];
			int num = 0;
			
			for (Object cityCodeitem : cityCode) {
				Map cd = (HashMap)  citys.get(cityCodeitem.toString());
				cityNo[num] = (String) cd.get("mapid");
				cityName[num] = (String) cd.get("name");
				Preferences.cityMap.put(Integer.parseInt(cityNo[num]), cityName[num]);
				num++;
			}
 
		}
		// Runs even when no cities were found, so LocationHandler always receives the current
		// contents of Preferences.cityMap.
		handler = LocationHandler.instance(context);
		handler.setCityMap(Preferences.cityMap);
		
		String[][] allcity = {cityNo , cityName};
		return allcity;
	}
	/**
	 * Unlike getAllcity, this leaves Preferences.cityMap untouched and falls back to stored
	 * preferences instead of returning nulls.
	 */
	private CityDataBean getDefalutCity(){
		
		String[] cityNo = null;
		String[] cityName = null;
		CityDataBean cityDataBean = new CityDataBean();
		
		SharedPreferences preferences = context.getSharedPreferences("taldario", Context.MODE_PRIVATE);
		Map citys = SettingManager.getCitydata(mthis);
		List<Integer> cityCode =SettingManager.getCityCode(mthis);
		if(citys !=null && citys.size()> 0 ){
			cityNo = new String[citys.size()];
			cityName = new String[citys.size()];
			int num = 0;
			for (Object cityCodeitem : cityCode) {
				Map cd = (HashMap)  citys.get(cityCodeitem.toString());
				cityNo[num] = (String) cd.get("mapid");
				cityName[num] = (String) cd.get("name");
				num++;
			}
 
		}else
		{
			cityNo = preferences.getString("cityno",
					"21,25,571,27,20").split(",");
			 cityName = preferences.getString("cityname",
					"上海,南京,杭州,武汉,广州").split(",");
		}
		
		 
		List<CityData> cd = new ArrayList<CityData>();
		// Pairs names with numbers by index, so the name list must be at least as long as the
		// number list.
		for (int  j = 0 ,i =cityNo.length; j <i; j++) {
			CityData cityData = new CityData();
			cityData.setCityname(cityName[j]);
			cityData.setCityno(Integer.parseInt(cityNo[j]));
			cd.add(cityData);
		}

		cityDataBean.setCd(cd);
		return cityDataBean;
	}
	
	//根据cityno 获取city name
	public String getCityNameByNO(Integer no ) {
		String cityname = null;
		CityDataBean cityDataBean = getDefalutCity();
		List<CityData> cd = cityDataBean.getCd();
		for (int  j = 0 ,i =cd.size(); j <i; j++){
			if(cd.get(j).getCityno() == no.intValue()){
				 cityname = cd.get(j).getCityname();
				 break;
			}
			
		}
		return cityname;
	}
}
