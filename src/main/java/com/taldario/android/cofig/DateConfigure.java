/*
 * Loads city configuration and the city list as protobuf results, then derives lists from them
 * (districts, areas, hot words, coupon titles, categories) and keeps those lists in static fields.
 * Reads go through three tiers in order: the in-memory static, then the DB bin cache under a key
 * that always quotes dataversion=0.0.0, then a bundled asset file. getCityConfig and
 * getCityListConfig ask the server using the stored version. When new data arrives they save the
 * bytes under that same 0.0.0 key, so later reads pick them up. Most derived caches are not keyed
 * by city, so a city switch must null them, as changeCity and getCityConfig do, before the getters
 * rebuild them.
 */
package com.taldario.android.cofig;

import android.app.Activity;
import android.content.Context;

import com.taldario.android.preferences.DDApplication;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.entity.CityConstant;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.City;
import com.taldario.framework.entity.CityWord;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.FileUtils;
import com.taldario.framework.util.StrUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DateConfigure {
	/**
	 * Created once by init and otherwise unused as an instance; all data lives in the static
	 * fields.
	 */
	static DateConfigure dc;
	public static String json = "";
	public static final String VERSION = "version";
	public static final String DEFAULT_JSON = "defaultjson_";
	public static final String DEFALUT_JSON_CITY ="defalut_json_city";
	static String djson, djsonCity;
	/**
	 * Derived-list caches: null means not built yet, and the next getter rebuilds from the current
	 * config; changeCity and getCityConfig reset them.
	 */
	static ArrayList<String> get_hot_areas, get_hot_words, getDistricts, getAllDistricts, getIndexKind;
	static String getAllDistrictByCirs;
	static ArrayList<HashMap<String, String>> get_catrge_imgs, get_main_words;
	/**
	 * Keyed by cityNo concatenated with the district name, e.g. cityNo "21" and district "A" give
	 * key "21A".
	 */
	static HashMap<String, ArrayList<HashMap<String, String>>> areasMap;
	/**
	 * Set only by the first init call.
	 */
	public static DDApplication ddApplication;
	public static CommonBeanResult<HashMap> rs_2;
	/**
	 * Set by getAllCity to the number of entries in cityList.
	 */
	public static int citynum;
	// 城市列表首字母
	static String word = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z";

	/**
	 * Built once from citylistRs and never reset in this class, so a refreshed list only shows
	 * while it is still null.
	 */
	private static ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> cityList;
	static ArrayList<CityWord> m_CityWord;
	/**
	 * Config of the city last loaded with needcache true; while set, getDefaultJson returns it for
	 * any mapid.
	 */
	public static CommonProtoBufResult.rs dataRs;
	public static CommonProtoBufResult.rs citylistRs;

	/**
	 * The first call creates the instance and captures the application; later calls ignore mthis.
	 */
	public static DateConfigure init(Activity mthis) {
		if (dc == null) {
			dc = new DateConfigure();
			ddApplication = (DDApplication) mthis.getApplication();
		}
		return dc;
	}

	/**
	 * 获取城市列表数据，先读缓存，没有则读取assets中的默认文件
	 * 
	 * @param mthis
	 * @return
	 */
	public static CommonProtoBufResult.rs getDefaultJsonCitylist(Context mthis) {

		if (citylistRs != null)
		    return citylistRs;

		try {
			// The key always quotes dataversion=0.0.0, the same key getCityListConfig writes, so a
			// downloaded list replaces the asset copy.
			String dataurlkey = DdUtil.getUrl(mthis, R.string.get_city_list) + "?dataversion=0.0.0";
			byte[] bt = DBService.getinstance(mthis).getBinCache(mthis, dataurlkey);
			if (bt != null && bt.length > 0) {
				// A parse failure lands in the catch and leaves citylistRs null, so the asset
				// fallback below still runs.
				citylistRs = CommonProtoBufResult.rs.parseFrom(bt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (citylistRs == null) {
				// If the asset also fails, null is returned and nothing is cached, so the next
				// call retries all tiers.
				citylistRs = CommonProtoBufResult.rs.parseFrom(DdUtil.getByteFromAssetFile(mthis, "get_city_list.do"));
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return citylistRs;
	}

	public static CommonProtoBufResult.rs getDefaultJson(String mapid, Activity mthis) {
		return getDefaultJson(mapid, mthis, true);
	}

	/**
	 * Both "-1" and "0" are mapped to "21" before any key or file name is built.
	 */
	public static CommonProtoBufResult.rs getDefaultJson(String mapid, Activity mthis, boolean needcache) {
		if ("-1".equals(mapid) || "0".equals(mapid)) {
			mapid = "21";
		}
		// This returns dataRs without comparing mapid, so switching city needs dataRs nulled
		// first, as changeCity does.
		if (needcache && dataRs != null)
			return dataRs;
		CommonProtoBufResult.rs dataRs_ = null;
		// Includes appversion, matching the key getCityConfig saves under, so bytes cached by one
		// app version are not read by another.
		String dataurlkey = DdUtil.getUrl(mthis, R.string.get_city_configdata) + "?dataversion=0.0.0&g_mapid=" + mapid + "&appversion=" + DdUtil.appversion;
		try {
			byte[] bt = DBService.getinstance(mthis).getBinCache(mthis, dataurlkey);
			if (bt != null && bt.length > 0) {
				dataRs_ = CommonProtoBufResult.rs.parseFrom(bt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// With no cached bytes, the stored version for this app version and city is reset to
			// DdUtil.dataVersionStr unless it reads "0.0.0". The next getCityConfig request then
			// no longer quotes a version whose bytes are absent.
			if (dataRs_ == null && !"0.0.0".equals(DdUtil.readPreferences(mthis, "dataversion_new_" + DdUtil.appversion + "_" + mapid, DdUtil.dataVersionStr))) {
				DdUtil.writePreferences(mthis, "dataversion_new_" + DdUtil.appversion + "_" + mapid, DdUtil.dataVersionStr);
			}
			if (dataRs_ == null) {
				// Asset name is "city" plus mapid plus ".do", e.g. mapid "21" gives "city21.do".
				dataRs_ = CommonProtoBufResult.rs.parseFrom(DdUtil.getByteFromAssetFile(mthis, "city" + mapid + ".do"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Only needcache calls store the result; needcache false reads the tiers fresh each time
        // and leaves dataRs untouched.
        if (needcache)
            dataRs = dataRs_;
		return dataRs_;
	}

	public static void getCityConfig(final BaseActivity mthis, final String mapid, boolean isNeedNew,final ILoginCallBack iCallBack) {
		final String urldata = DdUtil.getUrl(mthis, R.string.get_city_configdata);
		// isNeedNew sends "0.0.0" and ignores the stored version; changeCity passes true.
		final String s = isNeedNew?"0.0.0":DdUtil.readPreferences(mthis, "dataversion_new_" + DdUtil.appversion + "_" + mapid, DdUtil.dataVersionStr);
		final String url = urldata + "?dataversion=" + s + "&g_mapid=" + mapid;
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
			
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
				// The callback fires before the response is processed, so it cannot rely on the
				// new data being saved yet.
				if(iCallBack!=null){
					iCallBack.OnLogin();
				}
				CommonProtoBufResult.Map infomap = bin.getInfoMap();
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// expire_time is parsed as yyyy-MM-dd HH:mm:ss; a missing or malformed value
					// throws, the exception is swallowed, and the stored logo_expire_time is left
					// unchanged.
					long expireTime = sdf.parse(infomap.get("expire_time")).getTime();
					if (expireTime > 0) {
						DdUtil.writePreferencesLong(mthis, "logo_expire_time", expireTime);
					}
				} catch (Exception e) {

				}
				// has_new "n" means the data is unchanged. Logos are re-downloaded only when their
				// preference path is set but the file is gone, using URLs from the locally held
				// config.
				if (infomap.get("has_new") != null && "n".equals(infomap.get("has_new"))) {
					CommonProtoBufResult.rs rs1 = getDefaultJson(mapid, mthis);
					String defaultLogo = DdUtil.readPreferences(mthis, "logo_b");
					if (!StrUtil.isNullOrEmpty(defaultLogo) && !FileUtils.isFileExist(defaultLogo)) {
						DdUtil.log("defaultLogo不存在");
						downloadDefaultLogo(mthis, rs1.getInfoMap().get("a_img_default"));
					}
					String recommendLogo = DdUtil.readPreferences(mthis, "logo_recommend");
					if (!StrUtil.isNullOrEmpty(recommendLogo) && !FileUtils.isFileExist(recommendLogo)) {
						DdUtil.log("recommendLogo不存在");
						downloadRecommendLogo(mthis, rs1.getInfoMap().get("a_img_recommend"));
					}
				} else if (infomap.get("data_version") != null) {
					String dataurlkey = DdUtil.getUrl(mthis, R.string.get_city_configdata) + "?dataversion=0.0.0&g_mapid=" + mapid + "&appversion=" + DdUtil.appversion;
					try {
						DBService.getinstance(mthis).saveBinCache("ddateconfig", dataurlkey, bt, DBService.forever * 1000);
						DdUtil.writePreferences(mthis, "dataversion_new_" + DdUtil.appversion + "_" + mapid, infomap.get("data_version").toString());
						// A missing URL becomes "", which downloadLogo skips.
						String s1 = infomap.get("a_img_default") != null ? infomap.get("a_img_default").toString() : "";
						downloadDefaultLogo(mthis, s1);
						String s2 = infomap.get("a_img_recommend") != null ? infomap.get("a_img_recommend").toString() : "";
						downloadRecommendLogo(mthis, s2);
						// Nulling dataRs and every derived list makes the next getter reparse the
						// bytes just cached. areasMap is also reset here, unlike in changeCity.
						dataRs = null;
						DDService.refreshMain = true;
						DDService.refreshType = true;
						getDistricts = null;
						getAllDistricts = null;
						getAllDistrictByCirs = null;
						get_catrge_imgs = null;
						get_hot_areas = null;
						get_hot_words = null;
						get_main_words = null;
						getIndexKind = null;
						areasMap = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onGet(int progress) {
				
			}
			
			@Override
			public void onGetBinError(String msg) {
				
			}
		});
		
	}

	/**
	 * 判读是否开通线上交易
	 * 
	 * @param mthis
	 * @return
	 */
	public static boolean getIsopenorder(Activity mthis) {
		boolean isopenorder = false;
		// Uses the location city id, but dataRs wins if set, whichever city it holds.
		CommonProtoBufResult.rs rs1 = getDefaultJson(DdUtil.getLocationCityId(mthis), mthis);
		if (rs1.getInfoMap().get("isopenorder") != null) {
			// Boolean.parseBoolean yields true only for "true", ignoring case; any other value, or
			// a missing key, gives false.
			isopenorder = Boolean.parseBoolean(rs1.getInfoMap().get("isopenorder"));
		}
		return isopenorder;
	}

	public static void downloadDefaultLogo(Activity mthis, String imageUrl) {
		downloadLogo(mthis, imageUrl, "logo_b");
	}

	public static void downloadRecommendLogo(Activity mthis, String imageUrl) {
		downloadLogo(mthis, imageUrl, "logo_recommend");
	}

	private static void downloadLogo(Activity mthis, String imageUrl, String preferenceName) {
		// Only "" is skipped. A null URL passes this check, fails at lastIndexOf and reaches the
		// outer catch, which clears the preference.
		if (!"".equals(imageUrl)) {
			try {
				String imageUrlTemp = imageUrl;
				// Takes the part after the last slash, e.g. ".../a/logo?v=2" gives "logo?v=2".
				// Having no dot it becomes "logo?v=2.jpg", and stripping below leaves
				// "logov2.jpg".
				int start = imageUrlTemp.lastIndexOf("/");
				String imageName = imageUrlTemp.substring(start + 1);
				if (imageName.indexOf(".") < 0) {
					imageName = imageName + ".jpg";
				}
				try {
					// 去掉文件名中的特殊字符
					imageName = imageName.replace("?", "").replace(":", "").replace("=", "").replace("&", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The previous image named by the preference is deleted first; the preference is
				// cleared only when deletion reports success.
				if (DdUtil.deletePreImage(mthis, DdUtil.readPreferences(mthis, preferenceName))) {
					DdUtil.writePreferences(mthis, preferenceName, "");
				}
				String imagePath = "";
				// With an SD card the image goes to a launcher images subfolder; otherwise
				// straight into the system dir.
				if (DdUtil.hasSdCard()) {
					imagePath = DdUtil.getSysDir(mthis) + "/taldario/cache/launcher/images/";
				} else {
					imagePath = DdUtil.getSysDir(mthis);
				}
				ImageDownloader mDownloader = new ImageDownloader(mthis, imagePath);
				mDownloader.downloadAsync2(imageUrl, preferenceName, imageName);
			} catch (Exception e) {
				DdUtil.writePreferences(mthis, preferenceName, "");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 手动更换城市
	 * 
	 * @param mthis
	 * @param mapid
	 */
	public static void changeCity(final BaseActivity mthis, final String mapid) {
		// Does nothing when mapid is already the current city.
		if (!DdUtil.getCurrentCityId(mthis).equals(mapid)) {
			// The fetch runs on a new thread with isNeedNew true, so the server is asked with
			// version "0.0.0".
			new Thread() {
				@Override
				public void run() {
					getCityConfig(mthis, mapid,true,null);
					super.run();
				}

			}.start();
			// Caches are cleared on the calling thread right after start, possibly before the
			// fetch ends. Getters called meanwhile rebuild from the DB cache or the asset for the
			// new id.
			dataRs = null;
			DDService.refreshMain = true;
			DDService.refreshType = true;
			getDistricts = null;
			getAllDistricts = null;
			getAllDistrictByCirs = null;
			get_catrge_imgs = null;
			get_hot_areas = null;
			get_hot_words = null;
			get_main_words = null;
			getIndexKind = null;
			// DDService kind lists are cleared here but not in getCityConfig.
			DDService.kindlist = null;
			DDService.kindStr = null;
			DDService.kindStr1 = null;
			DDService.kindStr2 = null;
		}
	}

	public static void getCityListConfig(final BaseActivity mthis) {
		// Quotes the last stored city list version, or DdUtil.dataVersionStr if none.
		final String url = DdUtil.getUrl(mthis, R.string.get_city_list) + "?dataversion=" + DdUtil.readPreferences(mthis, "city_dataversion_new", DdUtil.dataVersionStr);
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
			
			@Override
			public void onGetFinish(CommonProtoBufResult.rs dd, byte[] bt) {
				// "n" means no change and nothing is done. Otherwise the bytes go under the 0.0.0
				// key read by getDefaultJsonCitylist, and the version is recorded.
				if (dd.getInfoMap().get("has_new") != null && "n".equals(dd.getInfoMap().get("has_new"))) {

				} else if (dd.getInfoMap().get("data_version") != null) {
					try {
						String dataurlkey = DdUtil.getUrl(mthis, R.string.get_city_list) + "?dataversion=0.0.0";
						// citylistRs and cityList are not cleared, so the new bytes are used only
						// once those statics are null again, e.g. in a new process.
						DBService.getinstance(mthis).saveBinCache("ddateconfig", dataurlkey, bt, DBService.forever * 1000);
						DdUtil.writePreferences(mthis, "city_dataversion_new", dd.getInfoMap().get("data_version").toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			}
			
			@Override
			public void onGet(int progress) {
				
			}
			
			@Override
			public void onGetBinError(String msg) {
				
			}
		});	
	}

	/**
	 * 获取城市列表
	 * 
	 * @param mthis
	 * @return
	 */
	public static ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> getCityList(Context mthis) {
		// Built on first call only; later calls return the same list.
		if (cityList == null) {
			CommonProtoBufResult.rs rs = getDefaultJsonCitylist(mthis);
			cityList = DdUtil.getOptResultListFromBin(rs);
		}
		return cityList;
	}

	/**
	 * 城市A-Z排序循环
	 * 
	 * @param mthis
	 * @return
	 */
	public static ArrayList<CityWord> getAllCity(Activity mthis) {
		// Once built, the grouping is returned as is; later city list changes do not regroup it.
		if (m_CityWord != null)
			return m_CityWord;
		getCityList(mthis);
		citynum = cityList.size();
		// Splits into the 26 letters A to Z.
		String[] words = word.split(",");
		m_CityWord = new ArrayList<CityWord>();
		int flag = 0;
		// For each letter the whole cityList is scanned, so the work is 26 times the number of
		// cities. Only cities whose "pinyin" value equals the letter exactly join that group.
		for (String k : words) {
			ArrayList<City> citys = new ArrayList<City>();
			for (HashMap<String, ArrayList<HashMap<String, String>>> hashMap : cityList) {
				// Each entry map is read by its first key, taken as the city id, and only the
				// first record in its list is used.
				String id = hashMap.keySet().iterator().next();
				HashMap<String, String> c = hashMap.get(id).get(0);
				String name = c.get("cityname");
				String pinyin = c.get("pinyin");
				// A missing index defaults to 50.
				int i = c.get("index") == null ? 50 : Integer.parseInt(c.get("index").toString());
				if (k.equals(pinyin)) {
					City city = new City(name, id,i);
					citys.add(city);
				}
			}
			// Only letters that have cities get a position, e.g. with no B cities, A maps to 0 and
			// C to 1. index_letter and letter_index record that mapping both ways.
			if (citys.size() > 0) {
				m_CityWord.add(new CityWord(k, citys));
				CityConstant.index_letter.put(flag, k);
				CityConstant.letter_index.put(k, flag);
				flag++;
			}
		}
		return m_CityWord;
	}

	/**
	 * 此城市行政区
	 * 
	 * @param cityNo
	 * @param mthis
	 * @return
	 */
	public static ArrayList<String> getDistrict(String cityNo, Activity mthis) {

		// Built once whatever cityNo is; a later call for another city returns the first list
		// until the cache is reset.
		if (getDistricts == null) {
			getDistricts = new ArrayList<String>();
			CommonProtoBufResult.rs rs = getDefaultJson(cityNo, mthis);
			if (rs != null) {
				ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> districtList = DdUtil.getOptResultListFromBin(rs);
				if (districtList != null) {
					for (HashMap<String, ArrayList<HashMap<String, String>>> dt : districtList) {
						// Only the first key of each entry is looked at; the break stops after it,
						// and the key 全部区域 is left out.
						for (String key : dt.keySet()) {
							if (!"全部区域".equals(key))
								getDistricts.add(key);
							break;
						}
					}
					// 热门商城, when present, is moved to the front.
					if (getDistricts.contains("热门商城")) {
						getDistricts.remove("热门商城");
						getDistricts.add(0, "热门商城");
					}
				}
			}
		}
		return getDistricts;
	}

	public static ArrayList<HashMap<String, String>> getArea(String cityNo, String district, Activity mthis) {
		ArrayList<HashMap<String, String>> getAreas = null;
		if (areasMap == null)
			areasMap = new HashMap<String, ArrayList<HashMap<String, String>>>();
		// A cached result, even an empty one, is returned without reading the config.
		if (areasMap.get(cityNo + district) != null)
			return areasMap.get(cityNo + district);
		CommonProtoBufResult.rs rs = getDefaultJson(cityNo, mthis);
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> districtList = DdUtil.getOptResultListFromBin(rs);
		getAreas = new ArrayList<HashMap<String, String>>();
		if (districtList != null) {
			for (HashMap<String, ArrayList<HashMap<String, String>>> dl : districtList) {
				String key = dl.entrySet().iterator().next().getKey();
				// The first entry whose key equals district wins; with no match the empty list is
				// cached for this city and district.
				if (key.equals(district)) {
					getAreas = dl.get(key);
					break;
				}
			}
		}
		areasMap.put(cityNo + district, getAreas);
		return getAreas;
	}

	/**
	 * 全部区域
	 * 
	 * @param cityNo
	 * @param mthis
	 * @return
	 */
	public static ArrayList<String> getAllDistrict(String cityNo, Activity mthis) {
		// Unlike getDistrict this keeps 全部区域, and it is also cached once regardless of cityNo.
		if (getAllDistricts == null) {
			getAllDistricts = new ArrayList<String>();
			CommonProtoBufResult.rs rs = getDefaultJson(cityNo, mthis);
			ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> districtList = DdUtil.getOptResultListFromBin(rs);
			ArrayList<HashMap<String, String>> getAreas = new ArrayList<HashMap<String, String>>();
			if (districtList != null) {
				for (HashMap<String, ArrayList<HashMap<String, String>>> dl : districtList) {
					String key = dl.entrySet().iterator().next().getKey();
					getAllDistricts.add(key);
				}
			}

		}
		return getAllDistricts;
	}

	/**
	 * 全部区域或行政区域筛选
	 * 
	 * @param cityNo
	 * @param title
	 * @param mthis
	 * @return
	 */
	public static String getAllDistrictByCir(String cityNo, String title, Activity mthis) {
		// The break leaves only the inner loop, so a later district with the same showName
		// replaces the result. With no match, null is returned.
		getAllDistrictByCirs = null;
		CommonProtoBufResult.rs rs = getDefaultJson(cityNo, mthis);
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> districtList = DdUtil.getOptResultListFromBin(rs);
		if (districtList != null) {
			for (HashMap<String, ArrayList<HashMap<String, String>>> dl : districtList) {
				for (Map.Entry<String, ArrayList<HashMap<String, String>>> entry : dl.entrySet()) {
					// Every key of each entry map is scanned here, not only the first.
					ArrayList<HashMap> districtLista = (ArrayList) entry.getValue();
					for (HashMap map : districtLista) {
						String showName = map.get("showName").toString();
						if (showName.equals(title)) {
							getAllDistrictByCirs = entry.getKey().toString();
							break;
						}
					}
				}
			}
		}

		return getAllDistrictByCirs;
	}

	/**
	 * 获取优惠券主标题
	 * 
	 * @param cityNo
	 * @param title
	 *            （小标题）
	 * @param mthis
	 * @return
	 */
	public static String getCouponTitle(String cityNo, String title, Activity mthis) {
		// needcache false reads the tiers fresh on each call and does not touch dataRs.
		CommonProtoBufResult.rs rs = getDefaultJson(cityNo, mthis, false);
		ArrayList<HashMap<String, String>> arr = DdUtil.getExtThrRsListFromBin(rs);
		ArrayList<String> couponName = new ArrayList<String>();
		for (HashMap<String, String> map : arr) {
			couponName.add(map.get("title"));
		}
		if (arr != null) {
			for (HashMap<String, String> dl : arr) {
				String s = dl.get("title").toString();
				// sub_category is split on "|". E.g. title "X" against a record with sub_category
				// "X|Y" returns that record's title; the first such record wins, and no match
				// returns "".
				ArrayList<String> subList = DdUtil.getArrayListFromString(dl.get("sub_category"), "|");
				for (String sub : subList) {
					if (title.equals(sub))
						return s;
				}
			}
		}
		return "";
	}

	/**
	 * 分类图片
	 * 
	 * @param mthis
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> get_catrge_img(Activity mthis, String mapid) {
		// Rebuilt on every call, unlike the other cached getters, overwriting the static each
		// time.
		CommonProtoBufResult.rs rs = getDefaultJson(mapid, mthis);
		get_catrge_imgs = DdUtil.getResultListFromBin(rs);
		return get_catrge_imgs;
	}

	/**
	 * 热门定位
	 * 
	 * @param mthis
	 * @return
	 */
	public static ArrayList<String> get_hot_area(Activity mthis, String mapid) {
		if (get_hot_areas == null) {
			CommonProtoBufResult.rs rs1 = getDefaultJson(mapid, mthis);
			if (rs1 != null) {
				// The "hotarea" value is split on "|"; if the config is null the cache stays null
				// and is retried next call.
				get_hot_areas = DdUtil.getArrayListFromString(rs1.getInfoMap().get("hotarea"), "|");
			}
		}
		return get_hot_areas;
	}

	/**
	 * 热门搜索
	 * 
	 * @param mthis
	 * @return
	 */
	public static ArrayList<String> get_hot_word(Activity mthis, String mapid) {
		if (get_hot_words == null) {
			CommonProtoBufResult.rs rs1 = getDefaultJson(mapid, mthis);
			if (rs1 != null) {
				// Same pattern as get_hot_area, with "hotkeyword".
				get_hot_words = DdUtil.getArrayListFromString(rs1.getInfoMap().get("hotkeyword"), "|");
			}
		}
		return get_hot_words;
	}

	/**
	 * 首页热门分类，品牌，商家
	 * 
	 * @param mthis
	 * @param mapid
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> get_main_word(Activity mthis, String mapid) {
		if (get_main_words == null) {
			CommonProtoBufResult.rs rs = getDefaultJson(mapid, mthis);
			// Cached across calls until a city change or config refresh resets it.
			if (rs != null)
				get_main_words = DdUtil.getExtTwoRsListFromBin(rs);
		}
		return get_main_words;
	}

	/**
	 * 获取优惠券二级标题
	 * 
	 * @param mthis
	 * @param mapid
	 * @return
	 */
	public static ArrayList<String> getCouponDateTitle(Activity mthis, String mapid) {
		ArrayList<String> getCouponDateTitles = new ArrayList<String>();
		CommonProtoBufResult.rs rs = getDefaultJson(mapid, mthis, false);
		ArrayList<HashMap<String, String>> arr = DdUtil.getExtThrRsListFromBin(rs);
		// Titles come out in record order, duplicates included.
		for (HashMap<String, String> map : arr) {
			getCouponDateTitles.add(map.get("title"));
		}
		return getCouponDateTitles;
	}

	/**
	 * 返回所有优惠券数据
	 * 
	 * @param mthis
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> getCouponIndex(Activity mthis, String mapid) {
		ArrayList<HashMap<String, String>> getCouponDateTitles = new ArrayList<HashMap<String, String>>();
		CommonProtoBufResult.rs rs1 = getDefaultJson(mapid, mthis, false);
		ArrayList<HashMap<String, String>> arr = DdUtil.getExtTwoRsListFromBin(rs1);
		// Copies into a new list, so the caller may change the list; the maps inside are shared
		// with the parsed result.
		for (HashMap<String, String> ar : arr) {
			getCouponDateTitles.add(ar);
		}
		return getCouponDateTitles;
	}

	/**
	 * 一级分类
	 * 
	 * @param mthis
	 * @param mapid
	 * @return
	 */
	public static ArrayList<String> getIndexKind(Activity mthis, String mapid) {
		ArrayList<HashMap<String, String>> arr;
		// Collects the "name" of each record in the fifth ext list and caches it until reset.
		if (getIndexKind == null) {
			CommonProtoBufResult.rs rs = getDefaultJson(mapid, mthis);
			arr = DdUtil.getExtFiveRsListFromBin(rs);
			getIndexKind = new ArrayList<String>();
			for (HashMap<String, String> ar : arr) {
				getIndexKind.add(ar.get("name"));
			}
		}
		return getIndexKind;
	}

	/**
	 * 根据主标题获取二级标题列表
	 * 
	 * @param mthis
	 * @param mapid
	 * @return
	 */
	public static ArrayList<String> getCouponDateFowType(Activity mthis, String mapid, String title) {
		ArrayList<HashMap<String, String>> arr;
		ArrayList<String> getCouponDateFowTypes = new ArrayList<String>();
		CommonProtoBufResult.rs rs = getDefaultJson(mapid, mthis, false);
		arr = DdUtil.getExtThrRsListFromBin(rs);
		// The loop does not stop on a match, so the last record with this title wins; no match or
		// no sub_category gives an empty list.
		for (HashMap<String, String> hm : arr) {
			if (hm.get("title") != null && hm.get("title").toString().equals(title)) {
				if (hm.get("sub_category") != null) {
					getCouponDateFowTypes = DdUtil.getArrayListFromString(hm.get("sub_category"), "|");
				}
			}
		}
		return getCouponDateFowTypes;
	}

	/**
	 * 获取城市名称
	 * 
	 * @param mthis
	 * @return
	 */
	public static String getCityName(Context mthis) {
		// Reads "currentcityname" straight from preferences, "" when unset.
		return DdUtil.getPreferences(mthis).getString("currentcityname", "");
	}

	@Deprecated
	private static void spiderData(final Activity mthis) {
	}
	/**
	 * Like the getters below, reads the config fresh on each call and caches nothing.
	 */
	public static ArrayList<HashMap<String, String>> getCircle(Activity mthis, String mapid) {
		CommonProtoBufResult.rs rs = getDefaultJson(mapid, mthis, false);
		ArrayList<HashMap<String, String>> arr = DdUtil.getExtSixRsListFromBin(rs);
		return arr;
	}
	public static ArrayList<HashMap<String, String>> getHomeTop(Activity mthis, String mapid) {
		CommonProtoBufResult.rs rs = getDefaultJson(mapid, mthis, false);
		ArrayList<HashMap<String, String>> arr = DdUtil.getExtEightRsListFromBin(rs);
		return arr;
	}
	public static ArrayList<HashMap<String, String>> getIndexKindx(Activity mthis, String mapid) {
		CommonProtoBufResult.rs rs = getDefaultJson(mapid, mthis, false);
		ArrayList<HashMap<String, String>> arr = DdUtil.getExtSevenRsListFromBin(rs);
		return arr;
	}
	/**
	 * Same source list as getIndexKind but returns whole records and does not cache; the list
	 * built on the next line is replaced at once.
	 */
	public static ArrayList<HashMap<String, String>> getHotKind(Activity mthis, String mapid) {
		CommonProtoBufResult.rs rs = getDefaultJson(mapid, mthis, false);
		ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String,String>>();
		arr = DdUtil.getExtFiveRsListFromBin(rs);
		return arr;
	}
}
