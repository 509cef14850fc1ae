/*
 * Maps between coordinates, city codes and city names. Coordinates go to a server endpoint over
 * POST, and the comma-separated reply comes back as an array. Code and name lookups scan the city
 * list from DateConfigure, where each entry is a one-key map from a city code to a list whose
 * first element holds "cityname".
 */
package com.taldario.android.locationa;

import android.content.Context;

import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.privilege.R;
import com.taldario.android.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CityManager {

	public static Map cityMap = new HashMap();

	public static Map cityLocation = new HashMap();

	static Context mthis;

	/**
	 * 根据经纬度取所在城市
	 * 
	 * @param logitude
	 *            经度
	 * @param latitude
	 *            纬度
	 */
	public static String[] getCityByCoord(Context context, double logitude,
			double latitude) {
		try {
			// The endpoint URL comes from a string resource; latitude is sent as x and longitude
			// as y.
			String result = NetUtil
					.getSourceByPOST(
							context,
							context.getString(R.string.getcitybyxy) + "?x="
									+ latitude + "&y=" + logitude);
			// A missing reply is reported as code "-1" with the failure text, the same pair used
			// when the server answers "null" for the code.
			if (result == null)
				return new String[] { "-1", "定位失败" };
			String[] str = result.split(",");
			// A reply with no comma, or any exception, falls through to a null return, so callers
			// must handle both null and the "-1" code.
			if (str.length > 1) {
				if ("null".equals(str[0])) {
					str[0] = "-1";
					str[1] = "定位失败";
				}
				return str;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据citycode确定cityname
	 * 
	 * @param cityCode
	 */
	public static String getCityName(Context context, String cityCode) {
		DateConfigure.getCityList(context);
		String cityName = "";
		for (HashMap<String, ArrayList<HashMap<String, String>>> map : DateConfigure
				.getCityList(context)) {
			// Only the first key of each entry is checked, since each entry holds a single code;
			// an unknown code leaves the name as the empty string.
			if (!map.keySet().iterator().next().equals(cityCode)) {
				continue;
			}

			ArrayList<HashMap<String, String>> list2 = map.get(cityCode);
			if (list2.size() > 0) {
				cityName = list2.get(0).get("cityname");
				break;
			}
		}
		return cityName;
	}

	/**
	 * 根据cityname确定citycode: the code of the first city whose name starts the given name (a
	 * located "南京市" finds "南京"); -1 when none does.
	 */
	public static int getCityNo(String cityName, Context context) {
		for (HashMap<String, ArrayList<HashMap<String, String>>> map : DateConfigure
				.getCityList(context)) {
			String cityCode = map.keySet().iterator().next();
			ArrayList<HashMap<String, String>> list2 = map.get(cityCode);
			if (list2.size() > 0 && list2.get(0).get("cityname") != null
					&& cityName.startsWith(list2.get(0).get("cityname"))) {
				// A code that is not numeric makes parseInt throw NumberFormatException out of
				// this method.
				return Integer.parseInt(cityCode);
			}
		}
		return -1;
	}
}
