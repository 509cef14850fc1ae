/*
 * Builds the lists of CouponFilter entries used by the filter menus for areas, store areas,
 * categories, store orders, sort orders, coupon types and distances. The area, store-area and
 * category lists first call init. For the given city, init loads per-name coupon counts into
 * countMap and loads the filter definition into bin. Both are cached on the instance until the
 * city id changes. Every parent and child filter built from bin looks up its count in countMap by
 * its real name, and Keyword objects gather the key/value pairs each filter carries. getInstance
 * shares one cache, while newInstance gives each caller its own.
 */
package com.taldario.android.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.CouponFilter;
import com.taldario.android.privilege.entity.CouponFilter.KeyValue;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.entity.CommonProtoBufResult.Map;
import com.taldario.framework.entity.CommonProtoBufResult.OptMap;
import com.taldario.framework.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 筛选数据加载，按城市缓存筛选数据及对应的数量
 */
public class CouponFilterLoader {
	/**
	 * Chained builder of the key/value pairs a filter carries. Parent pairs go on parent-level
	 * filters and child pairs on child-level ones. getParentFilter and getChildFilter also add one
	 * pair keyed by defaultKey, whose value is the filter's real name.
	 */
	public static class Keyword {
		public List<KeyValue> parentList = Collections.emptyList();
		public List<KeyValue> childrenList = Collections.emptyList();
		private String defaultKey = "";

		public Keyword addParent(String key, String value) {
			// The starting list is the shared immutable empty list, so it is swapped for a new
			// ArrayList before the first add, and the shared list is never written to.
			if (parentList.isEmpty()) {
				parentList = new ArrayList<KeyValue>();
			}
			parentList.add(KeyValue.newInstance(key, value));
			return this;
		}

		public Keyword addChild(String key, String value) {
			if (childrenList.isEmpty()) {
				childrenList = new ArrayList<KeyValue>();
			}
			childrenList.add(KeyValue.newInstance(key, value));
			return this;
		}

		public String getDefaultKey() {
			return defaultKey;
		}

		/**
		 * 默认键值，当子菜单默认选中时候使用
		 * @param defaultKey
		 * @return
		 */
		public Keyword setDefaultKey(String defaultKey) {
			this.defaultKey = defaultKey;
			return this;
		}

	}

	/**
	 * Counts keyed by area, street, category or sub-category name, merged from one count response
	 * for the city in mapId. It stays null until init first runs, and the filter builders read it
	 * directly.
	 */
	private HashMap<String, Integer> countMap;
	private static CouponFilterLoader mLoader = new CouponFilterLoader();
	/**
	 * City id that countMap and bin were loaded for. Its starting value makes the first init call
	 * with any other id fetch both caches.
	 */
	private String mapId = "-1";
	private static final String ALL_AREA = "全部区域";
	private static final String ALL_CATEGORY = "全部分类";
	private static final String ALL_STORE_AREA = "全城";
	/**
	 * Filter definition for the city in mapId. Its opt-result list drives the area lists, and its
	 * ext-three list drives the category list.
	 */
	private CommonProtoBufResult.rs bin;

	public static CouponFilterLoader getInstance() {
		return mLoader;
	}

	public static CouponFilterLoader newInstance() {
		return new CouponFilterLoader();
	}

	/**
	 * 若城市Id 改变，则重新获取
	 * 第一次也会获取一次数据，后续数据以此数据为准
	 * 数据包含 区块数据以及商户数据
	 * @param activity
	 * @param cityId
	 * */
	public synchronized void init(Activity activity, String cityId) {
		// Counts are reloaded on a city change, and also when the last load left the map empty. A
		// null count response parses to an empty map, so it is retried on the next call; a parsed
		// response always holds the two total keys and is kept.
		if (!mapId.equals(cityId) || countMap == null || countMap.isEmpty()) {
			String couponCount = DdUtil.getUrl(
					activity,
					R.string.get_coupon_num_by_category)
					+ "?g_mapid=" + cityId;
			CommonProtoBufResult.rs couponCountBin = DdUtil.getBinSync(activity, couponCount,DBService.day1);
			countMap = parseCountToMap(couponCountBin);

		}
		// 若城市Id 改变则重新 初始化筛选数据
		if (!mapId.equals(cityId) || bin == null) {
			// The definition is reloaded only on a city change or when nothing is loaded yet. A
			// non-null bin for the same city is reused even when the counts were just refetched.
			bin = DateConfigure.getDefaultJson(cityId, activity,false);

		}
		// 每次调用都修改mapID
		mapId = cityId;

	}

	/**
	 * Area counts are put in first and category counts second, so a name found in both keeps its
	 * category count.
	 */
	private HashMap<String, Integer> parseCountToMap(
			CommonProtoBufResult.rs couponCountBin) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		if (couponCountBin != null) {
			map.putAll(parseAreaCount(couponCountBin));
			map.putAll(parseCategoryCount(couponCountBin));
		}
		return map;
	}

	/**
	 * Each ext-two entry holds a "category" item as "name:count" and a "subcategory" string of
	 * comma-separated "name:count" items.
	 */
	private HashMap<String, Integer> parseCategoryCount(
			CommonProtoBufResult.rs couponCountBin) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		int categorySize = couponCountBin.getExtTwoRsListCount();
		int categoryCount = 0;
		for (int i = 0; i < categorySize; i++) {
			Map protoMap = couponCountBin.getExtTwoRsList(i);
			// 解析分类
			Entity parentEntity = parseParentCount(protoMap, "category");
			if (!parentEntity.isEmpty()) {
				map.put(parentEntity.name, parentEntity.count);
				categoryCount += parentEntity.count;
			}
			//解析子分类
			map.putAll(parseChildrenCount(protoMap,"subcategory"));
		}
		// ALL_CATEGORY sums only the parent category counts: categories "A:12" and "B:3" give 15,
		// whatever their sub-categories hold.
		map.put(ALL_CATEGORY, categoryCount);
		return map;
	}

	/**
	 * <result_map> <key>赤峰广场</key> <value> <key>district</key>
	 * <value>赤峰广场:39</value> </value> <value> <key>circle</key>
	 * <value>珍宝街:1,乌尔旗汗街:1</value> </value> </result_map>
	 * 
	 * @param couponCountBin
	 * @return
	 */
	private HashMap<String, Integer> parseAreaCount(
			CommonProtoBufResult.rs couponCountBin) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		int areaSize = couponCountBin.getResultListCount();
		// Only district counts add to the ALL_AREA total. Circle counts are stored by name but not
		// summed, so districts of 39 and 5 give 44.
		int areaCount = 0;
		for (int i = 0; i < areaSize; i++) {
			Map protoMap = couponCountBin.getResultList(i);
			// 解析区块数量
			Entity parentEntity = parseParentCount(protoMap, "district");
			if (!parentEntity.isEmpty()) {
				map.put(parentEntity.name, parentEntity.count);
				areaCount += parentEntity.count;
			}
			//解析街道数量
			map.putAll(parseChildrenCount(protoMap,"circle"));
		}
		map.put(ALL_AREA, areaCount);
		return map;
	}

	/**
	 * 解析区块Count 数据
	 * 
	 * @param protoMap
	 * @return
	 */
	private Entity parseParentCount(Map protoMap,String parentKey) {
		String parentStr = protoMap.get(parentKey);
		return parseToEntity(parentStr);
	}

	/**
	 * 解析区块对应商户数据
	 * 
	 * @param protoMap
	 * @return
	 */
	private HashMap<String, Integer> parseChildrenCount(Map protoMap,String childrenKey) {
		String childrenStr = protoMap.get(childrenKey);
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		// Each comma-separated item is parsed on its own, and items that fail to parse are
		// dropped. A later item with the same name overwrites an earlier one.
		String[] subs = childrenStr.split(",");
		for (String sub : subs) {
			Entity entity = parseToEntity(sub);
			if (!entity.isEmpty()) {
				map.put(entity.name, entity.count);
			}
		}
		return map;
	}

	/**
	 * Holds one parsed "name:count" item. An empty name marks an item that could not be used.
	 */
	private class Entity {
		public String name = "";
		public int count = 0;

		public boolean isEmpty() {
			return TextUtils.isEmpty(name);
		}
	}

	// 解析对应的键值对 如 ： key:1
	private Entity parseToEntity(String parsedStr) {
		Entity entity = new Entity();
		// Only exactly one colon is accepted: "A:4" gives A with 4, while "A", "A:" and "A:1:2"
		// give an empty entity because split drops trailing empty parts. "A:x" keeps the name A
		// with count 0, since the NumberFormatException is swallowed.
		String[] arr = parsedStr.split(":");
		// 解析正常
		if (arr.length == 2) {
			entity.name = arr[0];
			try {
				entity.count = Integer.valueOf(arr[1]);
			} catch (NumberFormatException e) {
			}
		}
		return entity;
	}

	/**
	 * 为联动设置子项
	 * 
	 * @param keyword
	 * @param optMap
	 * @param childrenSiftList
	 * @return
	 */
	private ArrayList<CouponFilter> getChildrenFilters(Keyword keyword,
			OptMap optMap, List<String> childrenSiftList) {
		// Each value of one area's OptMap becomes a filter, and showName falls back to the area
		// key when it is missing. Filtering by the circle sift list uses showName, while counts
		// and keyword values use keyName.
		ArrayList<CouponFilter> list = new ArrayList<CouponFilter>();
		// 子类别名
		// key 为 keyName
		// showName为展示的名称
		// 如果没有showName，则取父类名称
		for (int i = 0; i < optMap.getValueCount(); i++) {
			Map valueMap = optMap.getValue(i);
			String keyName = valueMap.get("keyName");
			String showName = valueMap.get("showName");
			String centerType = valueMap.get("centerType");
			if (StrUtil.isNullOrEmpty(showName)) {
				showName = optMap.getKey();
			}
			// 解决当以父类作为子类显示时，包含有"全部"或者centerType=1
			if ("1".equals(centerType) || "全部".equals(showName)) {
				// Entries with centerType "1" or the all-label are built as parent-style filters
				// at index 0, whatever the sift list holds. When there are several, the last one
				// ends up first.
				list.add(0, getParentFilter(showName, keyName, keyword));
			} else {
				if (childrenSiftList.isEmpty()
						|| childrenSiftList.contains(showName)) {
					list.add(getChildFilter(showName, keyName, keyword));
				}
			}

		}
		return list;
	}

	/**
	 * 获取筛选列表
	 * 
	 * @param activity
	 * @param map  从map中获取“district” “circle”筛选条件，都没有时显示全部
	 * @param cityId
	 * @return
	 */
	public List<CouponFilter> getAreaList(Activity activity, Map map,
			String cityId) {
		// init must run before bin and countMap are read below.
		init(activity, cityId);
		Keyword keyword = new Keyword();
		keyword.addParent("centertype", "1")// 1主城区
				.addChild("centertype", "2")// 非主城区
				.setDefaultKey("center");// 默认中心点
		//获取筛选数据District
		List<String> parentSiftList = getSiftList(map, "district");
		//获取筛选数据circle
		List<String> childrenSiftList = getSiftList(map, "circle");
		//定义返回数据
		List<CouponFilter> list = new ArrayList<CouponFilter>();
		// ALL_AREA is added wherever it appears in bin, ahead of any sift check and without
		// keyword pairs.
		for (int i = 0; i < bin.getOptResultListCount(); i++) {
			OptMap optMap = bin.getOptResultList(i);
			String parentName = optMap.getKey();
			// 特殊数据 全部区域
			if (ALL_AREA.equals(parentName)) {
				list.add(getParentFilter(ALL_AREA, ALL_AREA));
				continue;
			}
			//区域过滤
			if (!(parentSiftList.isEmpty() && childrenSiftList.isEmpty()
					|| (!parentSiftList.isEmpty() && parentSiftList.contains(parentName)))) {
				continue;
			}
			CouponFilter parent = getParentFilter(parentName, parentName,
					keyword);
			parent.addChildren(getChildrenFilters(keyword, optMap,
					childrenSiftList));
			list.add(parent);
		}
		return list;
	}

	/**
	 * 获取筛选列表
	 * @param activity
	 * @param map
	 * @return
	 */
	public List<CouponFilter> getAreaList(Activity activity, Map map) {
		// Uses the city id returned by DdUtil.getCurrentCityId.
		return getAreaList(activity, map, DdUtil.getCurrentCityId(activity));
	}

	/**
	 * 获取全城列表,城市定位按区和商圈来。
	 * 
	 * @param activity
	 * @param map
	 * @param cityId
	 * @return
	 */
	public List<CouponFilter> getStoreAreaList(Activity activity, Map map,
			String cityId) {
		//初始化筛选的数据
		init(activity, cityId);
		ArrayList<CouponFilter> data = new ArrayList<CouponFilter>();
		// The loop starts at index 1, so the first opt entry is skipped. The ALL_AREA entry is
		// inserted once, just before the second entry, so with fewer than two entries the result
		// is empty. These filters carry a "centerType" pair and no count.
		for (int i = 1; i < bin.getOptResultListCount(); i++) {
			OptMap optMap = bin.getOptResultList(i);
			String parentName = optMap.getKey();
			Log.d("System.out", "parentName:" + parentName);
			if (i == 1) {
				Keyword keyword = new Keyword();
			    keyword.addParent("centerType", ALL_AREA);
			    data.add(new CouponFilter(ALL_AREA).addKeywords(keyword.parentList));
			}

			if (!parentName.equals("热门商场")) {
				Keyword keyword = new Keyword();
				keyword.addParent("centerType", parentName);
				data.add(new CouponFilter(parentName)
						.addKeywords(keyword.parentList));
			}
		}
		return data;

	}

	/**
	 * 获取全城列表
	 * 
	 * @param activity
	 * @param map
	 * @return
	 */
	public List<CouponFilter> getStoreAreaList(Activity activity, Map map) {
		return getStoreAreaList(activity, map, DdUtil.getCurrentCityId(activity));
	}

	/**
	 * 获取分类列表
	 * 
	 * @param activity
	 * @param map
	 * @param keyword
	 * @param cityId
	 * @return
	 */
	public List<CouponFilter> getCategoryList(Activity activity, Map map,
			Keyword keyword, String cityId) {
		//初始化筛选的数据
		init(activity, cityId);
		//获取category 分类筛选
		List<String> parentSiftList = getSiftList(map, "category");
		//获取sub_category 分类筛选
		List<String> childrenSiftList = getSiftList(map, "sub_category");
		List<CouponFilter> list = new ArrayList<CouponFilter>();
		// 加上默认的
		list.add(getParentFilter(ALL_CATEGORY, ALL_CATEGORY));
		int size = bin.getExtThrRsListCount();
		for (int i = 0; i < size; i++) {
			// Each ext-three entry supplies a "title", used as both the shown and the real parent
			// name, and a "sub_category" string for its children.
			Map m = bin.getExtThrRsList(i);
			String parentName = m.get("title");
			if (parentSiftList.isEmpty()
					|| parentSiftList.contains(parentName)) {
				CouponFilter parent = getParentFilter(parentName, parentName,
						keyword);
				parent.addChildren(getCategoryChildrenFilters(keyword,
						m, childrenSiftList));
				list.add(parent);
			}

		}
		return list;
	}

	/**
	 * 获取分类列表
	 * 
	 * @param activity
	 * @param map
	 * @param keyword
	 * @return
	 */
	public List<CouponFilter> getCategoryList(Activity activity,
			Map map, Keyword keyword) {
		return getCategoryList(activity, map, keyword,
				DdUtil.getCurrentCityId(activity));
	}

	/**
	 * 设置父类数据
	 * 
	 * @param showName
	 * @param    realName
	 * @return
	 */
	private CouponFilter getParentFilter(String showName, String realName) {
		return getParentFilter(showName, realName, null);
	}

	private CouponFilter getParentFilter(String showName, String realName,
			Keyword keyword) {
		// countMap.get returns null for a name with no count, and that null is passed to
		// CouponFilter as is. countMap must already be set by init.
		CouponFilter filter = new CouponFilter(showName, realName,
				countMap.get(realName));// 设置商店数目
		if (keyword != null) {
			//在需要区块的地方加入父区位
			filter.addKeywords(keyword.parentList);
			// The defaultKey pair, with the real name as its value, is added after the parent
			// pairs.
			filter.addKeyword(
					KeyValue.newInstance(keyword.defaultKey, realName)); 
		}
		return filter;
	}

	private CouponFilter getChildFilter(String showName, String realName,
			Keyword keyword) {
		// Same as getParentFilter, except that the keyword's child pairs are added.
		CouponFilter filter = new CouponFilter(showName, realName,
				countMap.get(realName));// 设置商店数目
		if (keyword != null) {
			//在需要区块的地方加入父区位
			filter.addKeywords(keyword.childrenList);
			filter.addKeyword(
					KeyValue.newInstance(keyword.defaultKey, realName));
		}
		return filter;
	}

	// 获取所有service的子类
	private List<CouponFilter> getCategoryChildrenFilters(Keyword keyword,
			Map map, List<String> childrenSiftList) {
		List<CouponFilter> list;
		// sub_category has the form "shown,child1|child2". The first part is the label of the
		// parent's own entry, which is counted under the title. For title "T" and "X,A|B|T", the
		// result is parent "X" counted as T, then children A and B; T is dropped because it equals
		// the title.
		String childrenStr = map.get("sub_category");
		String parentStr = map.get("title");
		if (StrUtil.isNullOrEmpty(childrenStr)) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<CouponFilter>();
			String[] childrenArr = childrenStr.split(",");
			// An empty leading part skips the parent entry, but the children after the comma are
			// still read. Any parts after the second comma are ignored.
			if (childrenArr != null && !StrUtil.isNullOrEmpty(childrenArr[0])) {
				list.add(getParentFilter(childrenArr[0], parentStr, keyword));// 设置父类数据
			}
			// 没有子分类部分时 split 只返回一项
			String subStr = childrenArr.length > 1 ? childrenArr[1] : null;
			if (!StrUtil.isNullOrEmpty(subStr)) {
				String[] subs = subStr.split("\\|");
				for (String sub : subs) {
					if (isNotValid(childrenSiftList, sub, parentStr)) {
						continue;
					}
					list.add(getChildFilter(sub, sub, keyword));// 设置子类数据
				}
			}
		}
		return list;
	}

	/**
	 * 获取子分类是否可用
	 * 
	 * @param siftList
	 * @param sub
	 * @param parentStr
	 * @return
	 **/
	private boolean isNotValid(List<String> siftList, String sub,
			String parentStr) {
		// A child is rejected if it is empty, if it equals the parent title, or if the sift list
		// is non-empty and does not contain it.
		return StrUtil.isNullOrEmpty(sub) || parentStr.equals(sub)
				|| !siftList.isEmpty() && !siftList.contains(sub);
	}

	/**
	 * 获取地址筛选条件
	 * 
	 * @param map
	 * @param key
	 * @return
	 */
	private List<String> getSiftList(Map map, String key) {
		String siftStr = null;
		if (map != null) {
			siftStr = map.get(key);
		}
		// A null map, a missing key or an empty value gives an empty list, which callers treat as
		// "no filter". Otherwise "A,B" gives a fixed-size list [A, B].
		return TextUtils.isEmpty(siftStr) ? Collections.<String> emptyList()
				: Arrays.asList(siftStr.split(","));
	}

	public ArrayList<CouponFilter> getStoreOrders(String coupon_flag) {
		String arr[];
		// Only the second label depends on the flag; either way it is paired with
		// "order"="canBuy".
		if (!coupon_flag.equals("6")) {
			arr = new String[] { "全部门店", "可购买的门店" };
		} else {
			arr = new String[] { "全部门店", "可领取的门店" };
		}

		ArrayList<CouponFilter> data = new ArrayList<CouponFilter>();
		Keyword[] keywords = new Keyword[] {
				new Keyword().addParent("order", "all"),
				new Keyword().addParent("order", "canBuy") };

		for (int i = 0; i < arr.length; i++) {
			data.add(new CouponFilter(arr[i]).addKeywords(keywords[i].parentList));
		}
		return data;
	}

	/**
	 * 附近优惠排序
	 * @param isAddDefaultOrder 是否包含默认排序，不包含时从第二项开始
	 * @return
	 */
	public ArrayList<CouponFilter> getOrders(boolean isAddDefaultOrder) {
		ArrayList<CouponFilter> data = new ArrayList<CouponFilter>();
		// Passing false skips index 0 of DDService.orderStr. orderStr and orderkeywords are read
		// at the same index, so orderkeywords must be at least as long.
		int i = isAddDefaultOrder ? 0 : 1;
		for (; i < DDService.orderStr.length; i++) {
			data.add(new CouponFilter(DDService.orderStr[i]).addKeywords(DDService.orderkeywords[i].parentList));
		}
		return data;
	}
	
	/**
	 * Reverse lookup that compares the key with the value of each order's first parent pair. It
	 * returns "" when nothing matches, and every orderkeywords entry needs at least one parent
	 * pair.
	 */
	public String getOrderStrByKey(String key){
		String value = "";
		for(int i = 0 ; i < DDService.orderkeywords.length ; ++i){
			if(key.equals(DDService.orderkeywords[i].parentList.get(0).value())){
				value = DDService.orderStr[i];
				break;
			}
		}
		return value;
	}
	
	/**
	 * 附近优惠类型
	 * @return
	 */
	public ArrayList<CouponFilter> getNearTypes() {
		String[] arr = { "附近全部优惠", "附近免费券", "附近购买券", "附近点单券" };
		return getTypes(arr);
	}
	
	/**
	 * 商户优惠类型
	 * @return
	 */
	public ArrayList<CouponFilter> getCategoryTypes() {
		String[] arr = { "全部优惠", "只看免费券", "只看购买券", "只看点单券" };
		return getTypes(arr);
	}

	/**
	 * Labels are paired by index with four fixed keywords. The first carries no pairs, and the
	 * others set "coupon_type" to "0,3", "2,6" and "4". arr may hold at most four labels.
	 */
	private ArrayList<CouponFilter> getTypes(String[] arr) {
		ArrayList<CouponFilter> data = new ArrayList<CouponFilter>();
		Keyword[] keywords = new Keyword[] { new Keyword(),
				new Keyword().addParent("coupon_type", "0,3"),
				new Keyword().addParent("coupon_type", "2,6"),
				new Keyword().addParent("coupon_type", "4") };

		for (int i = 0; i < arr.length; i++) {
			data.add(new CouponFilter(arr[i]).addKeywords(keywords[i].parentList));
		}
		return data;
	}

	/**
	 * 通用距离筛选，包含优惠券以及商户列表
	 * @return
	 */
	public ArrayList<CouponFilter> getDistances() {
		String[] arr = { "1千米", "3千米", "5千米", "全城" };
		// Each label is paired by index with a "scope" value; the last label gets "-1".
		Keyword keywords[] = new Keyword[] {
				new Keyword().addParent("scope", "1000"),
				new Keyword().addParent("scope", "3000"),
				new Keyword().addParent("scope", "5000"),
				new Keyword().addParent("scope", "-1") };
		ArrayList<CouponFilter> data = new ArrayList<CouponFilter>();
		for (int i = 0; i < arr.length; i++) {
			data.add(new CouponFilter(arr[i]).addKeywords(keywords[i].parentList));
		}
		return data;
	}

}
