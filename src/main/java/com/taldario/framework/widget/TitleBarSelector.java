/*
 * Drives a three-tab filter bar (area, category, sort order): tapping a tab opens a drop-down
 * popup with two linked lists, and picking an entry reports the chosen filters to a
 * SelectorResultInterface as query-string fragments. Static lists and maps hold the area and
 * category names and their counts, and every instance shares them; they are filled from the city
 * config and from a network fetch only while they are empty. A tab click fills the first list with
 * top-level names and the second with the children of the selected entry. A pick updates the tab's
 * text and tag, rebuilds areaFiler or kindValue, and calls successed with an order fragment taken
 * from the sort tab's text. The activity layout must already contain the tab view and the three
 * tab TextViews when the constructor runs.
 */
package com.taldario.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TitleBarSelector {
	Activity mthis;
	TextView areatab, kindtab, hottab;
	ListView listView1, listView2;
	PopupWindow window;
	LayoutInflater inflater;
	Drawable array1, array2;
	TextView showingView;
	/**
	 * Area fragment passed to successed; centertype=1 goes with a top-level name, centertype=2
	 * with a second-level name.
	 */
	String areaFiler = "";
	String kindValue = "";

	/**
	 * Static, so names loaded by one selector are reused by later ones; getAreaAndKindData clears
	 * and refills them together with the two list maps.
	 */
	static List<String> arealist1 = new ArrayList<String>();
	static List<String> kindlist1 = new ArrayList<String>();

	/**
	 * Maps each top-level name to its second-level names; the synthetic all-areas and
	 * all-categories entries map to empty lists.
	 */
	static HashMap<String, List<String>> areaListMap = new HashMap<String, List<String>>();
	static HashMap<String, List<String>> kindListMap = new HashMap<String, List<String>>();
	/**
	 * Counts are kept as strings, keyed by display name, and filled only by getNumFromNet.
	 */
	static HashMap<String, String> areaNumMap = new HashMap<String, String>();
	static HashMap<String, String> kindNumMap = new HashMap<String, String>();

	Adapter adapter1, adapter2;
	View fatherView;
	private int windowFlag = -1;
	/**
	 * Records which tab opened the popup, as one of the TYPE constants; it stays -1 until the
	 * first tab click.
	 */
	private int type = -1;
	ArrayList<String> hotKind = null;
	/**
	 * Points at areaNumMap or kindNumMap, depending on the open tab; Adapter.getView reads counts
	 * from it.
	 */
	HashMap<String, String> numHash = new HashMap<String, String>();
	// 用于标记现在的区域值是否是"全部区域"，默认为true
	private boolean isAllArea = true;
	private boolean isNeedNum;
	private boolean isNeedAreaSelect;

	/**
	 * These values are only compared against type, so only their distinctness matters.
	 */
	public static final int TYPE_AREA = 12312;
	public static final int TYPE_KIND = 12313;
	public static final int TYPE_ORDER = 12314;

	SelectorResultInterface listener;

	public TitleBarSelector(Activity mthis, SelectorResultInterface listener) {
		this(mthis, true, true, listener);
	}

	public TitleBarSelector(Activity mthis, boolean isNeedAreaSelect,
			boolean isNeedNum, SelectorResultInterface listener) {
		this.mthis = mthis;
		this.listener = listener;
		this.isNeedNum = isNeedNum;
		this.isNeedAreaSelect = isNeedAreaSelect;
		// The tab view must be visible before initView takes it as the popup anchor.
		mthis.findViewById(R.id.tabview).setVisibility(View.VISIBLE);
		areaFiler = "&centertype=1&center=";
		// initView has to run first, because initData writes to hottab.
		initView();
		initData();

	}

	/**
	 * 得到区域和分类的数据，存入到map中
	 */
	public static void getAreaAndKindData(Activity mthis) {
		CommonProtoBufResult.rs rm = DateConfigure.getDefaultJson(DdUtil
				.getCurrentCityId(mthis), mthis);
		// Clearing before refilling keeps repeated calls from duplicating entries; the count maps
		// are not touched here.
		arealist1.clear();
		kindlist1.clear();
		areaListMap.clear();
		kindListMap.clear();

		List<HashMap<String, ArrayList<HashMap<String, String>>>> list = DdUtil
				.getOptResultListFromBin(rm);
		ArrayList<String> li;
		List<HashMap<String, String>> l;
		String key;
		// The all-areas entry always sits at index 0, so a tab tag of 0 means "all".
		arealist1.add("全部区域");
		areaListMap.put("全部区域", new ArrayList<String>());
		for (int i = 0, j = list.size() - 1; i <= j; i++) {
			HashMap<String, ArrayList<HashMap<String, String>>> map = list
					.get(i);
			li = new ArrayList<String>();
			// Only the first key of each map is read and used as the district name.
			key = (String) (map.keySet().toArray())[0];
			if (key.contains("全部")) {
				continue;
			}
			arealist1.add(key);
			l = map.get(key);
			// Iterating backwards reverses the source order: children [A, B, C] are stored as [C,
			// B, A].
			for (int a = l.size() - 1; a >= 0; a--) {
				li.add(l.get(a).get("showName"));
			}
			areaListMap.put(key, li);
		}
		ArrayList<HashMap<String, String>> kindlist3 = DdUtil
				.getExtThrRsListFromBin(rm);
		kindlist1.add("全部分类");
		kindListMap.put("全部分类", new ArrayList<String>());
		for (HashMap<String, String> hashMap : kindlist3) {
			ArrayList<String> li2 = new ArrayList<String>();
			String key2 = hashMap.get("title");
			// sub_category is pipe-separated, and any part containing "全部" becomes plain "全部" so
			// the click handlers' contains checks match; "全部X|Y" becomes ["全部", "Y"].
			String[] strs = hashMap.get("sub_category").split("\\|");
			for (int i = 0; i < strs.length; i++) {
				if (strs[i].contains("全部")) {
					li2.add("全部");
				} else {
					li2.add(strs[i]);
				}
			}
			kindListMap.put(key2, li2);
			kindlist1.add(key2);
		}
	}

	public static void getNumFromNet(Activity mthis) {

		String url = DdUtil.getUrl(mthis, R.string.get_coupon_num_by_category)
				+ "?g_mapid=" + DdUtil.getCurrentCityId(mthis);
		// Fetches asynchronously with no loading UI; the counts land in the static maps later, so
		// lists opened before the reply show no numbers.
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, DBService.day1,
				new OnGetBinListener() {

					@Override
					public void onGet(int type) {
					}

					@Override
					public void onGetBinError(String msg) {
					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs rs,
							byte[] lastModified) {

						// 区域
						ArrayList<HashMap<String, String>> cs = DdUtil
								.getResultListFromBin(rs);
						// 分类
						ArrayList<HashMap<String, String>> cssecond = DdUtil
								.getExtTwoRsListFromBin(rs);

						// If either list is empty, neither map is updated, so the next initData or
						// tab click asks again.
						if (cs.size() == 0 || cssecond.size() == 0) {
							return;
						}

						// 格式为 "名称:数量"，下一级以逗号分隔
						int total = 0;
						// district is "name:count" and circle is a comma-separated list of
						// "name:count"; district "X:12" with circle "a:5,b:7" stores X→12, a→5,
						// b→7 and adds 12 to total.
						for (HashMap<String, String> rule : cs) {
							String[] strs = rule.get("district").split(":");
							if (strs.length > 1) {
								areaNumMap.put(strs[0], strs[1]);
							}
							try {
								// A non-numeric count is logged and left out of the total, but its
								// string is still stored above.
								total += strs.length > 1 ? Integer.parseInt(strs[1]) : 0;
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							String strss = rule.get("circle");
							String[] strs1 = strss.split(",");
							for (int i = 0; i < strs1.length; i++) {
								String[] strs2 = strs1[i].split(":");
								if (strs2.length > 1) {
									areaNumMap.put(strs2[0], strs2[1]);
								}
							}
						}
						// The all-areas total sums district counts only; circle counts are not
						// added.
						areaNumMap.put("全部区域", total + "");

						int total2 = 0;
						for (HashMap<String, String> rule : cssecond) {
							String[] strs = rule.get("category").split(":");
							if (strs.length > 1) {
								kindNumMap.put(strs[0], strs[1]);
							}
							try {
								total2 += strs.length > 1 ? Integer.parseInt(strs[1]) : 0;
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							String strss = rule.get("subcategory");
							String[] strs1 = strss.split(",");
							for (int i = 0; i < strs1.length; i++) {
								String[] strs2 = strs1[i].split(":");
								if (strs2.length > 1) {
									kindNumMap.put(strs2[0], strs2[1]);
								}
							}
						}
						kindNumMap.put("全部分类", total2 + "");
					}
				});

	}

	private List<String> getare(String areatype) {
		ArrayList<HashMap<String, String>> list = DateConfigure.getArea(
				DdUtil.getCurrentCityId(mthis), areatype, mthis);
		List<String> areaResult = new ArrayList<String>();
		for (int k = 0; k < list.size(); k++) {

			String wordname = list.get(k).get("showName").toString();
			String shownName;
			// Only the text before the first comma is kept; a name that starts with a comma stays
			// whole, because the check needs an index above 0.
			if (wordname.indexOf(",") > 0) {
				shownName = wordname.split(",")[0];
				String wordecord = wordname.split(",")[1];
			} else {
				shownName = wordname;
			}
			areaResult.add(shownName);
		}
		return areaResult;
	}

	private void initData() {
		// "离我最近" is put first only when the area tab is hidden.
		String[] s = new String[] { "最热门", "新发布", "人均低到高", "人均高到低" };
		hotKind = new ArrayList<String>();
		if (!isNeedAreaSelect) {
			hotKind.add("离我最近");
		}
		for (int i = 0; i < s.length; i++) {
			hotKind.add(s[i]);
		}
		hottab.setText(hotKind.get(0));

		// Loading happens only while the lists are empty, so data left by an earlier instance is
		// reused.
		if (arealist1 == null || kindlist1 == null || arealist1.size() < 1 || kindlist1.size() < 1) {
			getAreaAndKindData(mthis);
		}

		if (areaNumMap == null || kindNumMap == null || areaNumMap.size() < 1 || kindNumMap.size() < 1) {
			getNumFromNet(mthis);
		}
	}

	/**
	 * Backs both popup lists; setList stores the caller's list itself, and select marks the
	 * highlighted row once setSelect has been called.
	 */
	class Adapter extends BaseAdapter {

		List<String> list = new ArrayList<String>();

		public List<String> getList() {
			return list;
		}

		public void setList(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private int select = 0;
		private boolean selectAble = false;

		public int getSelect() {
			return select;
		}

		/**
		 * setSelect(-1) clears the highlight, because no row position equals -1.
		 */
		public void setSelect(int select) {
			this.select = select;
			this.selectAble = true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mthis
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.popwindowitem, null);
			}
			TextView selecttex = (TextView) convertView
					.findViewById(R.id.selecttex);
			TextView selectnum = (TextView) convertView
					.findViewById(R.id.selectnum);
			String str = list.get(position);
			selecttex.setText(str);
			String num = numHash.get(str);
			// Counts show only while isAllArea is set; on the category tab that means the area tab
			// shows an "all" entry.
			if (isNeedNum && num != null && isAllArea) {
				selectnum.setVisibility(View.VISIBLE);
				selectnum.setText(num);
			} else if (isNeedNum && str.equals("全部") && isAllArea) {
				String allNum = numHash.get(adapter1.getItem(adapter1
						.getSelect()));
				selectnum.setVisibility(View.VISIBLE);
				selectnum.setText(allNum);
			} else {
				selectnum.setVisibility(View.GONE);
			}

			if (select == position && selectAble)
				convertView.setBackgroundResource(R.drawable.filiter_bg_1_ch);
			else
				convertView.setBackgroundResource(android.R.color.transparent);
			return convertView;
		}
	}

	// 设置背景
	// 如果需要显示区域内容则用第一套背景
	// 如果不需要显示区域内容则用第二套背景
	private void initTextBG() {
		// Both branches style all three tabs the same way; only the drawable set differs,
		// depending on whether the area tab is shown.
		if (isNeedAreaSelect) {
			areatab.setBackgroundResource(R.drawable.filter_bg3);
			kindtab.setBackgroundResource(R.drawable.filter_bg3);
			hottab.setBackgroundResource(R.drawable.filter_bg3);
		} else {
			areatab.setBackgroundResource(R.drawable.filter_bg2);
			kindtab.setBackgroundResource(R.drawable.filter_bg2);
			hottab.setBackgroundResource(R.drawable.filter_bg2);
		}
	}

	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			// Puts the tab that opened the popup back to its unpressed drawable; baseListener sets
			// showingView before showing the window.
			if (isNeedAreaSelect) {
				showingView.setBackgroundResource(R.drawable.filter_bg3);
			} else {
				showingView.setBackgroundResource(R.drawable.filter_bg2);
			}
		}
	};

	View.OnClickListener baseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Retries loading whenever the shared data is still empty, for example after a failed
			// or late count fetch.
			if (arealist1 == null || kindlist1 == null || arealist1.size() < 1 || kindlist1.size() < 1) {
				getAreaAndKindData(mthis);
			}

			if (areaNumMap == null || kindNumMap == null || areaNumMap.size() < 1 || kindNumMap.size() < 1) {
				getNumFromNet(mthis);
			}

			TextView vie = (TextView) v;
			int position = 0;
			try {
				// Clears the second list's highlight, then uses the tab's tag (its selected
				// first-level index) to reselect the first list; if the tag is not numeric,
				// position stays 0 and the old selection is kept.
				adapter2.setSelect(-1);
				position = Integer.parseInt(vie.getTag().toString());
				adapter1.setSelect(position);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			showingView = vie;
			String str = vie.getText().toString();
			if (isNeedAreaSelect) {
				vie.setBackgroundResource(R.drawable.filter_bg3ed);
			} else {
				vie.setBackgroundResource(R.drawable.filter_bg2ed);
			}
			listView1.setVisibility(View.VISIBLE);
			switch (v.getId()) {
			case R.id.areatab:
				type = TYPE_AREA;
				adapter1.setList(arealist1);
				// Shows the children of the selected top-level entry; tag 0 gives the all-areas
				// entry's empty list.
				adapter2.setList(areaListMap.get(adapter1.getItem(adapter1
						.getSelect())));

				numHash = areaNumMap;
				isAllArea = true;

				break;
			case R.id.kindtab:
				type = TYPE_KIND;
				adapter1.setList(kindlist1);
				adapter2.setList(kindListMap.get(adapter1.getItem(adapter1
						.getSelect())));
				numHash = kindNumMap;
				// Category counts show only while the area is "all"; with the area tab hidden they
				// never show.
				if (isNeedAreaSelect
						&& areatab.getText().toString().contains("全部")) {
					isAllArea = true;
				} else {
					isAllArea = false;
				}
				break;
			case R.id.hottab:
				type = TYPE_ORDER;
				listView1.setVisibility(View.GONE);
				adapter2.setList(hotKind);
				// The current sort option is highlighted by matching the tab text against hotKind.
				adapter2.setSelect(hotKind.indexOf(vie.getText().toString()));
				break;
			}
			adapter1.notifyDataSetChanged();
			adapter2.notifyDataSetChanged();
			// Scrolls the first list to the restored selection.
			listView1.setSelection(position);
			// showWindow toggles, so tapping a tab while the popup is open closes it.
			showWindow(v);
		}
	};

	private void initView() {
		View childView = mthis.findViewById(R.id.tabview);
		// fatherView anchors the popup and is the reference for its screen position.
		if (childView != null) {
			fatherView = childView;
		}
		areatab = (TextView) mthis.findViewById(R.id.areatab);
		kindtab = (TextView) mthis.findViewById(R.id.kindtab);
		hottab = (TextView) mthis.findViewById(R.id.hottab);
		initTextBG();
		areatab.setOnClickListener(baseListener);
		kindtab.setOnClickListener(baseListener);
		hottab.setOnClickListener(baseListener);
		if (!isNeedAreaSelect) {
			areatab.setVisibility(View.GONE);
		}
		Display display = ((WindowManager) mthis
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int hight = display.getHeight();
		display.getMetrics(new DisplayMetrics());
		inflater = (LayoutInflater) mthis
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popview = inflater.inflate(R.layout.popup_windows, null, false);
		listView1 = (ListView) popview.findViewById(R.id.list1);
		listView2 = (ListView) popview.findViewById(R.id.list2);
		/* 去掉列表滚动到边缘时的阴影效果 */
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			// Calls setOverScrollMode through reflection with 2 (View.OVER_SCROLL_NEVER); any
			// failure is only logged.
			Method m;
			try {
				Class[] types = new Class[1];
				types[0] = int.class;
				m = View.class.getDeclaredMethod("setOverScrollMode", types);
				m.setAccessible(false);
				m.invoke(listView1, 2);
				m.invoke(listView2, 2);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		adapter1 = new Adapter();
		listView1.setAdapter(adapter1);
		adapter2 = new Adapter();
		listView2.setAdapter(adapter2);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 第一个列表
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped first-list row becomes the selection that the second list and the
				// later tag both depend on.
				adapter1.setSelect(position);
				TextView textview = (TextView) view.findViewById(R.id.selecttex);
				String inputText = textview.getText().toString();
				// An "all" entry has no children, so the pick ends here: tab text and tag updated,
				// popup closed, callback fired.
				if (inputText.contains("全部")) {
					showingView.setText(inputText);
					showingView.setTag(position);
					window.dismiss();
					// 如果此处有回调，就回调
					if (listener != null) {
						String filer = hottab.getText().toString();
						if (filer.contains("最热门")) {
							filer = "&order=hot";
						} else if (filer.contains("离我最近")) {
							filer = "&order=distance";
						} else if (filer.contains("新发布")) {
							filer = "&order=new";
						} else if (filer.contains("人均高到低")) {
							filer = "&order=averagespend&ordertype=desc";
						} else if (filer.contains("人均低到高")) {
							filer = "&order=averagespend&ordertype=asc";
						}
						// Picking all-areas resets the center to empty; picking all-categories
						// stores the tab text just set.
						if (type == TYPE_AREA) {
							areaFiler = "&centertype=1&center=";
						} else if (type == TYPE_KIND) {
							kindValue = kindtab.getText().toString();
						}
						listener.successed(areaFiler, kindValue, filer);
					}
				} else {
					// Otherwise the second list is refilled with the tapped entry's children and
					// the popup stays open.
					switch (showingView.getId()) {
					case R.id.areatab:
						adapter2.setList(areaListMap.get(adapter1
								.getItem(adapter1.getSelect())));

						break;
					case R.id.kindtab:
						adapter2.setList(kindListMap.get(adapter1
								.getItem(adapter1.getSelect())));
						break;
					}
					adapter1.notifyDataSetChanged();
					adapter2.notifyDataSetChanged();
				}
			}
		});

		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 第二个列表
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String itemValue = (String) adapter2.getItem(position);
				String inputText = null;
				// The "全部" row stands for its parent, so the tab shows the parent's name.
				if (itemValue.contains("全部")) {
					inputText = adapter1.getItem(adapter1.getSelect()).toString();
					showingView.setText(inputText);
				} else {
					inputText = itemValue;
					showingView.setText(inputText);
				}
				// The tag saves the first-level index for reopening; on the sort tab it keeps
				// whatever adapter1 last held.
				showingView.setTag(adapter1.getSelect());

				switch (type) {
				case TYPE_AREA:
					if (itemValue.contains("全部")) {
						// With parent "X", its "all" row gives "&centertype=1&center=X", and a
						// child "a" gives "&centertype=2&center=a".
						areaFiler = "&centertype=1&center=" + inputText;
					} else {
						areaFiler = "&centertype=2&center=" + inputText;
					}
					break;
				case TYPE_KIND:
					kindValue = kindtab.getText().toString();
					break;
				case TYPE_ORDER:
					break;
				}
				if (listener != null) {
					// The order fragment comes from the sort tab's text; if no label matches, the
					// raw text is passed on.
					String filer = hottab.getText().toString();
					if (filer.contains("最热门")) {
						filer = "&order=hot";
					} else if (filer.contains("离我最近")) {
						filer = "&order=distance";
					} else if (filer.contains("新发布")) {
						filer = "&order=new";
					} else if (filer.contains("人均高到低")) {
						filer = "&order=averagespend&ordertype=desc";
					} else if (filer.contains("人均低到高")) {
						filer = "&order=averagespend&ordertype=asc";
					}
					listener.successed(areaFiler, kindValue, filer);
				}
				window.dismiss();
			}
		});

		// Taps on the area outside the lists close the popup.
		popview.findViewById(R.id.outview).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						window.dismiss();
					}
				});
		int[] location = new int[2];

		fatherView.getLocationOnScreen(location);

		// Focusable with a background drawable, so the window can be closed by back or outside
		// taps, and then dismissListener restores the tab drawable.
		window = new PopupWindow(popview);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		window.setOnDismissListener(dismissListener);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setAnimationStyle(R.style.listwindowanimation);
		window.update();

		Bitmap bm2 = BitmapFactory.decodeResource(mthis.getResources(),
				R.drawable.arrow_2aaa);
		array2 = new BitmapDrawable(bm2);
		// Both arrow drawables get fixed 20×20 bounds so they can be drawn beside tab text.
		array2.setBounds(0, 0, 20, 20);
		Bitmap bm1 = BitmapFactory.decodeResource(mthis.getResources(),
				R.drawable.arrow_1aaa);
		array1 = new BitmapDrawable(bm1);
		array1.setBounds(0, 0, 20, 20);
	}

	public void setValues(String area, String categoryName, String orderValue) {
		if (area != null && !"".equals(area)) {
			// Looks for the area at the top level first (centertype=1, tag = its index); if it is
			// missing, searches each child list and uses the parent's index with centertype=2; if
			// nothing matches, nothing changes.
			int index = arealist1.indexOf(area);
			if (index < 0) {
				//第一层没有的话，找第二层
				int index21 = arealist1.size();
				for(int i = 0; i < index21; ++i) {
					String tempString = arealist1.get(i);
					// Every name in arealist1 has a map entry, because getAreaAndKindData fills
					// both together.
					List<String> tempList2 = areaListMap.get(tempString);
					if(tempList2.contains(area)) {
						areatab.setTag(i);
						areatab.setText(area);
						areaFiler = "&centertype=2&center=" + area;
						break;
					}
				}
			} else {
				areatab.setTag(index);
				areatab.setText(area);
				areaFiler = "&centertype=1&center=" + area;
			}
		}
		if (categoryName != null && !"".equals(categoryName)) {
			int index = kindlist1.indexOf(categoryName);
			if (index < 0) {
				int index21 = kindlist1.size();
				for(int i = 0; i < index21; ++i) {
					String tempString = kindlist1.get(i);
					List<String> tempList2 = kindListMap.get(tempString);
					// A second-level match sets only the tag and kindValue; the tab text is left
					// as it was.
					if(tempList2.contains(categoryName)) {
						kindtab.setTag(i);
						kindValue = categoryName;
						break;
					}
				}
			} else {
				kindtab.setTag(index);
				kindtab.setText(categoryName);
				kindValue = categoryName;
			}
		}
		if (orderValue != null && !"".equals(orderValue)) {
			// The order is applied only when it is one of the hotKind labels.
			if (hotKind.contains(orderValue)) {
				hottab.setText(orderValue);
			}
		}
	}

	/**
	 * 不光设置值，还改变应用该值所产生的影响 包括下方的 areaFiler ,kindValue
	 */
	public void setValuesAndView(String area, String categoryName, String orderValue, boolean isNeedNotif) {
		if (area != null && !"".equals(area)) {
			// Sets the tab texts before setValues runs, so the texts stay even when setValues
			// finds no match.
			areatab.setText(area);
		}
		if (categoryName != null && !"".equals(categoryName)) {
			kindtab.setText(categoryName);
			// setValues sets kindValue anyway whenever the category is found, so isNeedNotif only
			// matters for names missing from both levels.
			if(isNeedNotif){
				kindValue = categoryName;
			}
		}
		if (orderValue != null && !"".equals(orderValue)) {
			hottab.setText(orderValue);
		}
		setValues(area, categoryName, orderValue);
	}

	public void showWindow(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		window.setWidth(DdUtil.screenWidth);
		// The height runs from the tab's top to the screen bottom plus the tab's height: with a
		// screen height of 1280, a tab top of 200 and a tab height of 60, it is 1140.
		window.setHeight(DdUtil.screenHeight - location[1] + v.getHeight());
		if (!window.isShowing()) {
			window.showAsDropDown(fatherView);
			// Applies the size again after showing, anchored at offset 0,0 below fatherView.
			window.update(fatherView, 0, 0, DdUtil.screenWidth,
					DdUtil.screenHeight - location[1] + v.getHeight());
		} else {
			window.dismiss();
		}
	}
}
