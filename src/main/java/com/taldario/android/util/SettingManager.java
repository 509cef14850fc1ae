/*
 * Holds app configuration in static fields and gives callers parts of it. reloadSetting fills
 * settingIndex, settingAll and settingAll_city by parsing JSON saved under matching preference
 * keys. Most getters call reloadSetting when their source field is null, then read getInfoMap() by
 * fixed keys, returning an empty result when the field is still null. getCouponCategory and
 * getSubCategory never reload, so they see only what an earlier call loaded. The current city id,
 * located city id and city name come straight from preferences.
 */
package com.taldario.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.taldario.framework.json.CommonBeanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 配置信息管理类
 */
public class SettingManager {
	public static String cityId;

	public static boolean isReadIndex = false;
	// 首页配置
	public static CommonBeanResult<HashMap> settingIndex = null;
	// 全部配置
	public static CommonBeanResult<HashMap> settingAll = null;
	public static CommonBeanResult<HashMap> settingAll_city = null;
	public static List<HashMap<String, Object>> listItem;
	public static String version; // 版本号
	public static int appversion;
	public static String[] names;
	private static HashMap couponCategory;

	/*
	 * 获取所有城市数据
	 */
	public static HashMap getCityMap(Activity mthis) {
		// Each citydata key must parse as an integer and each entry must have a "name", or the
		// call throws; e.g. {"5": {"name": N}} becomes 5 to N.
		HashMap mcitydata = getCitydata(mthis);
		HashMap<Integer, String> cityMap = new HashMap<Integer, String>();
		// Null here comes from getCitydata's direct lookup when settingAll_city is loaded but has
		// no "citydata" entry.
		if (mcitydata == null) {
			return cityMap;
		}
		if (settingAll_city == null) {
			reloadSetting(mthis);
			for (Object cityId : mcitydata.keySet()) {
				HashMap city = (HashMap) mcitydata.get(cityId);
				cityMap.put(Integer.parseInt(cityId.toString()), city.get("name").toString());
			}
		} else {
			for (Object cityId : mcitydata.keySet()) {
				HashMap city = (HashMap) mcitydata.get(cityId);
				cityMap.put(Integer.parseInt(cityId.toString()), city.get("name").toString());
			}
		}
		return cityMap;

	}

	/**
	 * 
	 * <br>
	 * (从本地存储读取配置信息) <br>
	 * 
	 */

	@SuppressWarnings("unchecked")
	public static void reloadSetting(Activity mthis) {
		try {
			// A null Activity or null preferences leaves all three fields as they were. Each key
			// is read with "-1" as its default, and the result of DdUtil.fromJson replaces the
			// field. An exception stops the remaining assignments, so fields later in the order
			// keep their old values.
			if (mthis != null) {
				SharedPreferences preferences = DdUtil.getPreferences(mthis);
				if (preferences != null) {
					String str = preferences.getString("settingIndex", "-1");

					settingIndex = DdUtil.fromJson(str, new TypeReference<CommonBeanResult<HashMap>>() {
					});
					str = preferences.getString("settingAll", "-1");
					settingAll = DdUtil.fromJson(str, new TypeReference<CommonBeanResult<HashMap>>() {
					});
					str = preferences.getString("settingAll_city", "-1");
					settingAll_city = DdUtil.fromJson(str, new TypeReference<CommonBeanResult<HashMap>>() {
					});
				
					// The phone book is loaded through DdUtil only while listItem is still null.
					if (listItem == null) {
						DdUtil.loadPhoneBook(mthis);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static ArrayList<HashMap> getBrandList(Activity mthis) {
		if (settingAll == null) {
			reloadSetting(mthis);
		}
		if (settingAll != null) {
			HashMap map = settingAll.getInfoMap();
			// The cast is unchecked: whatever is stored under "brandList" is returned as is,
			// including null when the key is absent.
			ArrayList<HashMap> brandList = (ArrayList<HashMap>) map.get("brandList");

			return brandList;

		}
		return new ArrayList<HashMap>();

	}

	public static ArrayList<HashMap> getMenu(Activity mthis) {
		if (settingAll == null) {
			reloadSetting(mthis);
		}

		if (settingAll != null) {
			HashMap map = settingAll.getInfoMap();
			ArrayList<HashMap> menu = (ArrayList<HashMap>) map.get("menu");
			return menu;
		}

		return new ArrayList<HashMap>();
	}

	public static ArrayList<String> getHotkeyword(Activity mthis) {
		if (settingAll == null) {
			reloadSetting(mthis);
		}

		if (settingAll != null) {
			HashMap map = settingAll.getInfoMap();
			ArrayList<String> hotkeyword = (ArrayList<String>) map.get("hotkeyword");
			return hotkeyword;
		}
		return new ArrayList<String>();
	}

	public static String getSearchitem_1(Activity mthis) {
		if (settingAll == null) {
			reloadSetting(mthis);
		}

		if (settingAll != null) {
			HashMap map = settingAll.getInfoMap();
			// "" is returned only when settingAll is still null; a missing key gives null.
			String searchitem_1 = (String) map.get("searchitem_1");
			return searchitem_1;
		}
		return "";
	}

	public static ArrayList<String> getSearchitem_2(Activity mthis) {
		if (settingAll == null) {
			reloadSetting(mthis);
		}

		if (settingAll != null) {
			HashMap map = settingAll.getInfoMap();
			ArrayList<String> searchitem_2 = (ArrayList<String>) map.get("searchitem_2");

			return searchitem_2;
		}

		return new ArrayList<String>();
	}

	public static int getCityId(Context mthis) {

		// Falls back to 21 when no current city has been saved.
		return DdUtil.getPreferences(mthis).getInt("currentcityid", 21);
	}
	public static int getLocationCityId(Context mthis) {
		SharedPreferences preferences = DdUtil.getPreferences(mthis);
		// The located city defaults to the current city, and a stored 0 is replaced the same way.
		int localId = preferences.getInt("localcityid", getCityId(mthis));
		if(localId == 0)
			localId = getCityId(mthis);
		return localId;

	}
	public static String getCityName(Context mthis) {
		return DdUtil.getPreferences(mthis).getString("currentcityname","");
	}

	public static HashMap getCouponCategory() {
		HashMap category;
		// Reads the loaded settingAll without reloading; a new empty map is returned only when
		// nothing is loaded.
		if (settingAll != null) {
			category = (HashMap) settingAll.getInfoMap().get("couponCategory");

		} else {
			category = new HashMap();
		}
		return category;
	}

	// 二级分类
	public static String[] getSubCategory(String id) {
		String[] areaArr = {};
		if (settingAll != null) {
			HashMap categoryList = SettingManager.getCouponCategory();
			// The id must exist in couponCategory and carry a "subCategory" list, or the lookup
			// throws; with settingAll null an empty array is returned.
			HashMap category = (HashMap) categoryList.get(id);
			List<String> areaList = (List<String>) category.get("subCategory");
			areaArr = areaList.toArray(areaArr);
		}

		return areaArr;
	}

	/**
	 * 获取区县列表
	 * 
	 * @param cityId
	 * @return
	 */
	public static String[] getDistrict(int cityId, Activity mthis) {

		if (settingAll_city == null) {
			reloadSetting(mthis);
		}
		String[] areaArr = {};
		if (SettingManager.settingAll_city != null) {
			HashMap citydata = (HashMap) SettingManager.settingAll_city
					.getInfoMap().get("citydata");
			// citydata keys are strings, so cityId is converted first; cityId 5 uses the key "5".
			HashMap city = (HashMap) citydata.get(String.valueOf(cityId));
			List<String> areaList = (List<String>) city.get("district");
			areaArr = areaList.toArray(areaArr);
		}
		return areaArr;
	}

	public static ArrayList<String> getDistrict(Activity mthis) {
		if (settingAll_city == null) {
			reloadSetting(mthis);
		}
		ArrayList<String> area;

		if (settingAll_city != null) {
			HashMap citydata = (HashMap) settingAll_city.getInfoMap().get("citydata");
			// Uses the current city from preferences rather than an argument.
			HashMap city = (HashMap) citydata.get(String.valueOf(getCityId(mthis)));
			area = (ArrayList<String>) city.get("district");
		} else {
			area = new ArrayList<String>();
		}
		return area;
	}

	public static String[] getArea(int cityId, Activity mthis) {
		if (settingAll_city == null) {
			reloadSetting(mthis);
		}
		String[] areaArr = {};
		if (SettingManager.settingAll_city != null) {
			HashMap city = (HashMap) ((HashMap) SettingManager.settingAll_city
					.getInfoMap().get("citydata")).get(String.valueOf(cityId));
			List<String> areaList = (List<String>) (city).get("area");
			areaArr = areaList.toArray(areaArr);
		}
		return areaArr;
	}

	public static ArrayList<String> getArea(Activity mthis) {
		if (settingAll_city == null) {
			reloadSetting(mthis);
		}
		ArrayList<String> area ;
		// Any failure along the chain, including settingAll_city still being null or the city
		// missing, gives an empty list instead of throwing.
		try {
			HashMap citydata = (HashMap) settingAll_city.getInfoMap().get("citydata");
			HashMap city = (HashMap) citydata.get(String.valueOf(getCityId(mthis)));
		 area = (ArrayList<String>) city.get("area");
		} catch (Exception e) {
			area = new ArrayList<String>();
		}
		
		return area;
	}

	public static HashMap getCitydata(Activity mthis) {
		// Starts empty so a reload that finds nothing still returns a map; the else branch returns
		// the "citydata" value directly, which can be null.
		HashMap mcitydata = new HashMap();
		if (settingAll_city == null) {
			reloadSetting(mthis);
			if (settingAll_city != null) {
				if (settingAll_city.getInfoMap() != null) {
					if (settingAll_city.getInfoMap().get("citydata") != null) {
						Object mc = settingAll_city.getInfoMap().get("citydata");
						mcitydata = (HashMap) mc;
					}

				}

			}
		} else {
			mcitydata = (HashMap) settingAll_city.getInfoMap().get("citydata");

		}
		return mcitydata;
	}

	public static List<Integer> getCityCode(Activity mthis) {
		List<Integer> list;
		if (settingAll_city == null) {
			reloadSetting(mthis);
		}
		if (settingAll_city != null) {
			// The stored cityCode list is returned when present, otherwise a new empty list.
			if (settingAll_city.getInfoMap().get("cityCode") != null) {
				list = (List<Integer>) settingAll_city.getInfoMap().get("cityCode");
			} else {
				list = new ArrayList<Integer>();
			}
		} else {
			list = new ArrayList<Integer>();
		}
		return list;
	}
}
