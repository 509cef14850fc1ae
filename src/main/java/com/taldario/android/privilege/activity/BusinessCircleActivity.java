/*
 * Shows the current city's business circles as a grid of tappable names: a block of hot areas plus
 * one titled block per district, each built from rows of up to three names and added to the
 * business_ll2 container. onCreate takes the incoming tjmap (or an empty map), tags it with
 * frombizarea, and schedules the build 30 ms later. addView1 builds the hot block and addView2 the
 * district blocks; the fromtype extra decides whether the hot block goes on top or is placed by
 * addView2 beside the first district. Tapping any name opens DiscntInfoList for result with a
 * search url and the shared tjmap.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.util.TaldaRio;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessCircleActivity extends BaseActivity {

	/**
	 * Bundled into every DiscntInfoList launch from this screen; onCreate replaces this initial
	 * map with the incoming extra.
	 */
	private HashMap<String, String> tjmap = new HashMap<String, String>();
	// 用于判断从优惠信息详细页跳转过来的将热门商场显示在商圈下边
	private String fromtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle);
		// The cast assumes the sender stored a HashMap of strings; when the extra is absent an
		// empty map is used so the put below and the later bundling have a map to work on.
		tjmap = (HashMap<String, String>) getIntent().getSerializableExtra("tjmap");
		if (tjmap == null) {
			tjmap = new HashMap<String, String>();
		}
		// Null means the hot block is drawn above the districts; any value is also forwarded
		// unchanged to each DiscntInfoList launched from here.
		fromtype = getIntent().getStringExtra("fromtype");
		// Set before any click handler exists, so every launched list receives frombizarea=1
		// together with the caller's own entries.
		tjmap.put("frombizarea", "1");
		DDService.setTitle(mthis, "全部商圈", null, null);
		this.asyncLoadView();
	}

	private void asyncLoadView() {
		// The Handler is created on the UI thread in onCreate, so the runnable builds the views on
		// that same thread after 30 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Without fromtype the hot block goes first; with it, addView2 alone decides where
				// addView1 is called.
				if (fromtype == null) {
					addView1();
				}
				addView2();
			}
		}, 30);
	}

	/**
	 * Builds the hot-area block from the city's hot list, one header view holding rows of three
	 * names, each opening a search with centertype 2.
	 */
	private void addView1() {
		ArrayList<String> hotkeyword = null;
		ArrayList<HashMap> list2 = null;
		try {
			hotkeyword = DateConfigure.get_hot_area(mthis, DdUtil.getCurrentCityId(mthis));
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout ll = (LinearLayout) findViewById(R.id.business_ll2);

		// A list whose first entry is an empty string counts as no data; hiding business_ll2 also
		// hides district blocks already added, though addView2 makes it visible again whenever a
		// later district has rows.
		if (hotkeyword == null || hotkeyword.size() <= 0 || "".equals(hotkeyword.get(0))) {
			ll.setVisibility(View.GONE);
		} else {
			list2 = new ArrayList<HashMap>();
			HashMap item = null;
			View.OnClickListener hotClick = new View.OnClickListener() {
				public void onClick(View v) {
					String title = ((TextView) v).getText().toString();
					Intent it = new Intent(mthis, DiscntInfoList.class);
					it.putExtra("parent_name", "热门商圈");
					it.putExtra("area_name", title);
					it.putExtra("filter", true);
					it.putExtra("btype", 3);
					it.putExtra("centertype", "2");
					if (fromtype != null) {
						it.putExtra("fromtype", fromtype);
					}
					// The tapped text is the search center, e.g. tapping a name in city 5 requests
					// search_by_category?g_mapid=5&centertype=2&center=<name>&pagesize=10.
					it.putExtra("url", DdUtil.getUrl(mthis, R.string.search_by_category) + "?g_mapid=" + DdUtil.getCurrentCityId(mthis)
							+ "&centertype=2&center=" + title + "&pagesize=10");
					// Request code 100 is shared with the district clicks in addView2.
					it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
					mthis.startActivityForResult(it, 100);
				};
			};
			// Names are grouped three per row under keys txt1..txt3; e.g. 7 names give i = 0, 3, 6
			// and three rows, the last holding only txt1.
			for (int i = 0; i < hotkeyword.size(); i += 3) {
				item = new HashMap();
				if (hotkeyword.size() > i) {
					if (item == null) {
						item = new HashMap();
					}
					item.put("txt1", hotkeyword.get(i).trim());
				}
				if (hotkeyword.size() > i + 1) {
					item.put("txt2", hotkeyword.get(i + 1).trim());
				}
				if (hotkeyword.size() > i + 2) {
					item.put("txt3", hotkeyword.get(i + 2).trim());
				}
				if (item != null) {
					list2.add(item);
				}
			}
			LayoutInflater mInflater = LayoutInflater.from(mthis);
			// All hot rows go into this single header view, whose title text is left as inflated.
			View v1 = mInflater.inflate(R.layout.circle_item1, null);
			for (int i = 0; i < list2.size(); i++) {
				View v2 = mInflater.inflate(R.layout.circle_item2, null);
				LinearLayout ll2 = (LinearLayout) v1.findViewById(R.id.circle_ll2_1);
				for (int j = 0; j < 3; j++) {
					// Only slots whose key is present are filled and made visible; a short last
					// row leaves its remaining slots as inflated.
					TextView txt1 = (TextView) v2.findViewById(R.id.circle_v2_txt1);
					if (list2.get(i).get("txt1") != null) {
						txt1.setText(list2.get(i).get("txt1").toString());
						txt1.setVisibility(View.VISIBLE);
						txt1.setOnClickListener(hotClick);
					}
					TextView txt2 = (TextView) v2.findViewById(R.id.circle_v2_txt2);
					if (list2.get(i).get("txt2") != null) {
						txt2.setText(list2.get(i).get("txt2").toString());
						txt2.setVisibility(View.VISIBLE);
						txt2.setOnClickListener(hotClick);
					}
					TextView txt3 = (TextView) v2.findViewById(R.id.circle_v2_txt3);
					if (list2.get(i).get("txt3") != null) {
						txt3.setText(list2.get(i).get("txt3").toString());
						txt3.setVisibility(View.VISIBLE);
						txt3.setOnClickListener(hotClick);
					}
				}
				ll2.addView(v2);
			}
			ll.addView(v1);
			// Shown only when at least one row was built; list2 is then emptied since the views
			// already hold the text.
			if (list2.size() > 0) ll.setVisibility(View.VISIBLE);
			list2.clear();
		}
	}

	protected static final String TextView = null;

	/**
	 * Builds one titled block per district of the current city, each area carrying its own
	 * centertype and search key in the view tag for the click handler.
	 */
	private void addView2() {
		final ArrayList<String> district;
		ArrayList<HashMap<String, String>> keyword;
		ArrayList<HashMap> list2;
		View v2;
		HashMap item;
		try {
			district = DateConfigure.getDistrict(DdUtil.getCurrentCityId(mthis), mthis);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed or empty district lookup returns with no district blocks and, when fromtype
			// is set, without the hot block too, because addView1 is then only reached from this
			// loop.
			return;
		}
		if (district == null || district.size() <= 0) {
			return;
		}
		for (int n = 0; n < district.size(); n++) {
			// With fromtype set, the hot block is drawn before the first district unless that
			// district is itself the hot-mall list.
			if (fromtype != null && n == 0 && !"热门商场".equals(district.get(n))) {
				addView1();
			}
			keyword = null;
			keyword = DateConfigure.getArea(DdUtil.getCurrentCityId(mthis), district.get(n), mthis);
			list2 = new ArrayList<HashMap>();
			View.OnClickListener hotClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 得到地区的信息 centertype,地区名称,parentname
					String[] type = v.getTag().toString().split(",");
					// type holds centertype, search key and district name in the order setTag
					// writes them below; a comma inside a key or district name would shift these
					// fields.
					Intent it = new Intent(mthis, DiscntInfoList.class);
					it.putExtra("btype", 3);
					it.putExtra("filter", true);
					it.putExtra("parent_name", type[2]);
					it.putExtra("area_name", type[1]);
					it.putExtra("centertype", type[0]);
					if (fromtype != null) {
						it.putExtra("fromtype", fromtype);
					}
					// Unlike the hot clicks, center is the area's keyName rather than its
					// displayed text, and centertype comes from the area data.
					it.putExtra("url", DdUtil.getUrl(mthis, R.string.search_by_category) + "?g_mapid=" + DdUtil.getCurrentCityId(mthis)
							+ "&center=" + type[1] + "&centertype=" + type[0] + "&pagesize=10");
					it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
					startActivityForResult(it, 100);
				}
			};
			for (int i = 0; i < keyword.size(); i += 3) {
				item = new HashMap();
				if (keyword.size() > i) {
					if (item == null) {
						item = new HashMap();
					}
					item.put("txt1", keyword.get(i).get("showName").trim());
					// Missing centerType defaults to 2, the same type the hot block uses, and
					// missing keyName falls back to the trimmed showName.
					item.put("centerType1",
							(keyword.get(i).get("centerType") != null ? keyword.get(i).get("centerType").toString() : "2"));
					item.put("keyName1",
							(keyword.get(i).get("keyName") != null ? keyword.get(i).get("keyName").trim() : keyword.get(i).get("showName").trim()));
				}
				if (keyword.size() > i + 1) {
					item.put("txt2", keyword.get(i + 1).get("showName").trim());
					item.put("centerType2",
							(keyword.get(i + 1).get("centerType") != null ? keyword.get(i + 1).get("centerType").toString()
									: "2"));
					item.put("keyName2",
							(keyword.get(i + 1).get("keyName") != null ? keyword.get(i + 1).get("keyName").trim() : keyword.get(i + 1).get("showName")
									.trim()));
				}
				if (keyword.size() > i + 2) {
					item.put("txt3", keyword.get(i + 2).get("showName").trim());
					item.put("centerType3",
							(keyword.get(i + 2).get("centerType") != null ? keyword.get(i + 2).get("centerType").toString()
									: "2"));
					item.put("keyName3",
							(keyword.get(i + 2).get("keyName") != null ? keyword.get(i + 2).get("keyName").trim() : keyword.get(i + 2).get("showName")
									.trim()));
				}
				if (item != null) {
					list2.add(item);
				}
			}
			LayoutInflater mInflater = LayoutInflater.from(mthis);
			View v1 = mInflater.inflate(R.layout.circle_item1, null);
			// Every district block is appended to the same business_ll2 container as the hot
			// block, so call order sets the on-screen order.
			LinearLayout ll = (LinearLayout) findViewById(R.id.business_ll2);
			TextView title = ((TextView) v1.findViewById(R.id.circle_item1_tv));
			title.setText(district.get(n).trim());
			for (int i = 0; i < list2.size(); i++) {
				v2 = mInflater.inflate(R.layout.circle_item2, null);
				LinearLayout ll2 = (LinearLayout) v1.findViewById(R.id.circle_ll2_1);
				for (int j = 0; j < 3; j++) {
					TextView txt1 = (TextView) v2.findViewById(R.id.circle_v2_txt1);
					if (list2.get(i).get("txt1") != null) {
						txt1.setText(list2.get(i).get("txt1").toString());
						String centertype = list2.get(i).get("centerType1").toString();
						String keyName = list2.get(i).get("keyName1").toString();
						// For centerType 2, keyName X and district Y the tag is "2,X,Y", which the
						// click turns into center=X&centertype=2 and parent_name Y.
						txt1.setTag(centertype + "," + keyName + "," + district.get(n).trim());
						txt1.setVisibility(View.VISIBLE);
						txt1.getText().toString();
						txt1.setOnClickListener(hotClick);
					}
					TextView txt2 = (TextView) v2.findViewById(R.id.circle_v2_txt2);
					if (list2.get(i).get("txt2") != null) {
						txt2.setText(list2.get(i).get("txt2").toString());
						String centertype = list2.get(i).get("centerType2").toString();
						String keyName = list2.get(i).get("keyName2").toString();
						txt2.setTag(centertype + "," + keyName + "," + district.get(n).trim());
						txt2.setVisibility(View.VISIBLE);
						txt2.setOnClickListener(hotClick);
						txt2.getText().toString();
					}
					TextView txt3 = (TextView) v2.findViewById(R.id.circle_v2_txt3);
					if (list2.get(i).get("txt3") != null) {
						txt3.setText(list2.get(i).get("txt3").toString());
						String centertype = list2.get(i).get("centerType3").toString();
						String keyName = list2.get(i).get("keyName3").toString();
						txt3.setTag(centertype + "," + keyName + "," + district.get(n).trim());
						txt3.setVisibility(View.VISIBLE);
						txt3.setOnClickListener(hotClick);
						txt3.getText().toString();
					}
				}
				ll2.addView(v2);
			}
			ll.addView(v1);
			if (list2.size() > 0) ll.setVisibility(View.VISIBLE);
			list2.clear();
			// 从优惠信息详细页跳转过来的显示热门商场
			if (fromtype != null && n == 0 && "热门商场".equals(district.get(n))) {
				// Appended after the first district's block, so the hot areas sit directly below
				// the hot-mall list.
				addView1();
			}
		}
	}
}
