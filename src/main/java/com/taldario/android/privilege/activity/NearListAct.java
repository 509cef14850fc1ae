/*
 * Shows a paged, filterable list of coupons near the user's position. onCreate builds a base
 * request URL from the stored coordinates and city id, or waits for the location handler's city
 * callback when they are missing; the noneedInit flag keeps init from running twice. The four
 * filter tabs rebuild the URL from their keys in dofilter and refetch, while refresh, refreshUrl
 * and the static DDService.refreshNear flag rebuild it with current coordinates. OnGetBin appends
 * each page of results to the list and caches the first page in nearRs. The same activity also
 * shows search results when doMySearch launches it with url and formType extras.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.locationa.OnGetCityNoListener;
import com.taldario.android.locationa.OnGetLocationListener;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.search.SearchActivity;
import com.taldario.android.privilege.activity.search.SearchDetailActivity;
import com.taldario.android.privilege.entity.CouponFilter;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.CouponFilterLoader;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.CouponFilterPopup;
import com.taldario.android.widget.CustomSinnper;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.adapter.CouponListAdapter;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class NearListAct extends PageListActivity {

	/**
	 * Longitude and latitude as decimal strings, filled from the location handler and passed on to
	 * the search screen; null until a location is known.
	 */
	private String currLongitude = null;
	private String currLatitude = null;
	TextView nowaddress;
	private TextView nowaddress1;
	/**
	 * Static, so the first page of the last nearby result outlives this instance and can be reused
	 * elsewhere; only page 1 is stored, in OnGetBin.
	 */
	public static CommonProtoBufResult.rs nearRs;
	String[] xy;
	ImageButton privilegeBtn;
	ImageButton moreBtn;
	PopupWindow m_popupWindow;
	PopupWindow m_popupWindow2;
	/**
	 * Set by refresh and cleared by the location listener, which then reloads and ends the
	 * pull-to-refresh animation; a location fix without a pending refresh only updates the label.
	 */
	boolean isFromRefresh;
	long lastupdate = 0L;
	/**
	 * Statistics parameters sent with list clicks and filter requests; replaced by the caller's
	 * map when the intent carries one under the key tjmap.
	 */
	private HashMap<String, String> tjmap = new HashMap<String, String>();
	int refreshLocationCount = 0;

	@Override
	protected void onResume() {
		String publishCoupouGuideAct =   DdUtil.getPreferStr(mthis, "publishCoupouGuideAct");
		if(!TextUtils.isEmpty(publishCoupouGuideAct)){
			aq.id(R.id.home_new_tag_image).gone();
		}else{
			aq.id(R.id.home_new_tag_image).gone();
		}			
		// Coordinates are re-read on each resume because another screen may have stored a newer
		// position.
		xy = DdUtil.getXy(mthis);
		intiMenu(3 );
    	
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared first so a refresh request left over from before this screen existed does not
		// trigger a second reload in onRestart or onActivityResult.
		DDService.refreshNear = false;
		needLoactioninit();
		nodataMsg = "对不起，没有找到合适的券";
		setContentView(R.layout.nearby_main_v2);
		changebut(3);

		needValidateAdsView = true;
		initTab();

		g_head_top_but = (Button) findViewById(R.id.g_head_top_but);
		// 统计map
		if (this.getIntent().getSerializableExtra("tjmap") == null) {
			tjmap.put("fromnearlist", "1");
		} else {
			tjmap = (HashMap<String, String>) this.getIntent()
					.getSerializableExtra("tjmap");
		}
		// getXy returns {x, y}, with x the longitude, as doMySearch's URL shows; a first element
		// of "0" means no position is stored yet.
		xy = DdUtil.getXy(mthis);

		noneedInit = false;
		if (handler == null) {
			handler = LocationHandler.instance(this);
		}

		DdUtil.setButton(mthis, g_head_top_but, R.drawable.search_ico,
				R.drawable.search_ico,
				new View.OnClickListener() {

					public void onClick(View v) {
						HashMap<String, String> tjmap1 = new HashMap<String, String>();
						tjmap1.put("fromnearsearch", "1");

						Intent it = new Intent(mthis, SearchActivity.class);
						it.putExtra("stype", Preferences.SEARCH_NEAR);
						it.putExtras(TaldaRio.getBundle("tjmap", tjmap1));
						it.putExtra("currLongitude", currLongitude);
						it.putExtra("currLatitude", currLatitude);
						startActivity(it);
					}
				});
		needsearch();
		needcache = true;

		listView = (ListView) this.findViewById(R.id.list1);
		aq = new MyQuery(mthis);
		nowaddress = (TextView) findViewById(R.id.nowaddress);
		nowaddress1 = (TextView) findViewById(R.id.nowaddress1); 

		// With no usable position or a city id of -1, loading is deferred and the city callback
		// below calls init; otherwise the list starts at once and noneedInit stops the callback
		// from starting it again.
		if (xy == null || xy[0].equals("0")
				|| "-1".equals(DdUtil.getLocationCityId(mthis))) {

			needurl = false;
		} else {

			getBaseurlFilter(xy);
			noneedInit = true;
			init();

			mDistanceTab.setEnabled(true);
			mHotTab.setEnabled(true);
			mCategoryTab.setEnabled(true);
			mTitleTab.setEnabled(true);

		}

		// Runs when the location handler resolves a city; the tabs are enabled in every case, but
		// the list is only built here if onCreate could not build it.
		handler.setOnGetCityNoListener(new OnGetCityNoListener() {

			@Override
			public void onGetCityNo(int cityId) {

				mDistanceTab.setEnabled(true);
				mHotTab.setEnabled(true);
				mCategoryTab.setEnabled(true);
				mTitleTab.setEnabled(true);

				// 修改增加初始化保护
				if (!noneedInit) {
					DdUtil.log("取得城市id后取列表");
					noneedInit = true;
					getBaseurlFilter(DdUtil.getXy(mthis));
					needurl = true;
					init();
					reloadandInti();

				}
			}
		});
		// Each location fix updates the address label, preferring the street address and falling
		// back to coordinates cut to two decimals.
		handler.setOnGetLocationListener(new OnGetLocationListener() {

			public void onGetLocation(MyLocation location) {
				if (location != null) {
					currLongitude = location.getLongitude() + "";
					currLatitude = location.getLatitude() + "";
					if (location.getRealAddress() != null)
						address = location.getRealAddress();
					if (address != null && address.trim().length() > 0
							&& !"null".equals(address.trim().toLowerCase()))
						resultLocationName("我在：" + address);
					else {
						currLongitude = location.getLongitude() + "";
						currLatitude = location.getLatitude() + "";
						try {
							// substring(0, indexOf(".") + 3) keeps two decimals: "116.397128" has
							// the dot at 3, so the end is 6 and the result is "116.39". A value
							// with fewer than two decimals, such as "116.3", throws and is caught,
							// leaving the label unchanged.
							String decoreateLogitude = currLongitude
									.substring(
											0,
											currLongitude.indexOf(".") + 3);
							String decoreateLatitude = currLatitude
									.substring(0,
											currLatitude.indexOf(".") + 3);

							resultLocationName((decoreateLatitude + "," + decoreateLogitude));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (isFromRefresh) {
						isFromRefresh = false;
						reloadandInti(false, false, new ILoginCallBack() {

							@Override
							public void OnLogin() {
								if (listView instanceof PullToRefreshListView) {
									((PullToRefreshListView) listView)
											.onRefreshComplete();
								}
							}
						});
					}
				}
			}
		});

		// Taps are mapped to a list entry and handed to DDService together with the statistics map
		// and the located city id.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Header views take the first positions, so with one header, position 1 is
					// entry 0; a tap on a header gives a negative index and is ignored.
					position = position - listView.getHeaderViewsCount();
					// 以为有头部所以还要-1
					if (position >= 0) {

						String couponType = "";
						if (mTitleTab != null && mTitleTab.getTag() != null) {
							couponType = mTitleTab.getTag().toString();
						}
						// The click index is recorded only when the screen was reached from a
						// search keyword, so plain nearby taps add no index.
						if (tjmap.get("statsearchkey") != null) {
							tjmap.put("statsearchkeyindex",
									String.valueOf(position));

						}
						DDService.dealListClickFun(mthis,
								(CommonProtoBufResult.Map) list.get(position),
								tjmap, "", DdUtil.getLocationCityId(mthis));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// This local array shadows the field of the same name; it only seeds the label with raw
		// coordinates before any address is known.
		String[] xy = DdUtil.getXy(mthis);

		if (xy != null && !"0".equals(xy[0])) {
			resultLocationName(xy[0] + "," + xy[1]);
		}
		// The handler's last fix, when present, overrides the raw-coordinate label with the
		// address or with two-decimal coordinates, using the same rule as the listener.
		MyLocation ml = LocationHandler.lastLocation;
		if (ml != null) {

			this.address = ml.getRealAddress();

			this.currLatitude = ml.getRealLatitude() + "";
			this.currLongitude = ml.getRealLongitude() + "";

			if (address != null && address.trim().length() > 0
					&& !"null".equals(address.trim().toLowerCase()))
				resultLocationName("我在：" + address);
			else {

				try {
					String decoreateLogitude = currLongitude.substring(0,
							currLongitude.indexOf(".") + 3);
					String decoreateLatitude = currLatitude.substring(0,
							currLatitude.indexOf(".") + 3);

					resultLocationName((decoreateLatitude + "," + decoreateLogitude));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		adapter = new CouponListAdapter(mthis,
				aq, tjmap, list, "",
				DdUtil.getLocationCityId(mthis), true);

		setAdsHeader(head_ad_layout);
		// The parent onCreate runs last, after listView, adapter and the ad header have been set
		// on this instance.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		DdUtil.log("!!!!!!onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		DdUtil.log("!!!!!!onRestoreInstanceState");
		// A restored instance is replaced by a fresh launch of the same activity, so the saved
		// bundle's contents are not used to rebuild this screen.
		Intent it = new Intent(mthis, NearListAct.class);
		startActivity(it);
		finish();
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	String baseurlFilter;
	float DownX;
	float DownY;

	private void initTab() {
		initDistanceTab();
		initCategoryTab();
		initHotTab();
		initTitleTab();
	}

	/**
	 * Unlike refreshUrl, this keeps the current filter URL and only swaps in the current
	 * coordinates, then resets paging to page 1 so the next load replaces the list; the reload
	 * itself is started by the location listener once a new fix arrives.
	 */
	@Override
	public void refresh() {

		// The title tab is left as it is; the other three are re-enabled by the city callback.
		mHotTab.setEnabled(false);
		mCategoryTab.setEnabled(false);
		mDistanceTab.setEnabled(false);

		needLoactioninit();

		String[] xy = DdUtil.getXy(mthis);

		try {
			// 用于刷新时候以原来条件刷新但是位置信息是当前的
			url = DdUtil.filterParm(url, "x");
			url = DdUtil.filterParm(url, "y");
			url += "&x=" + xy[0] + "&y=" + xy[1];
			String decoreateLogitude = xy[0].substring(0,
					xy[0].indexOf(".") + 3);
			String decoreateLatitude = xy[1].substring(0,
					xy[1].indexOf(".") + 3);
			resultLocationName((decoreateLatitude + "," + decoreateLogitude));
		} catch (Exception e) {
			e.printStackTrace();
		}

		isFromRefresh = true;
		isReload = true;
		isEnd = false;
		topage = 1;
		nextPage = -1;
	}

	/**
	 * Drops the tab filters and rebuilds the default URL from the current position, scope, saved
	 * category and order, then uses the parent refresh.
	 */
	public void refreshUrl() {
		getBaseurlFilter(DdUtil.getXy(mthis));
		url = baseurlFilter + "&scope=" + scope + "&keyword=" + dfid + "&order="
				+ order;
		super.refresh();
	}

	/**
	 * Defaults that match the distance and order tabs' initial keys, 3000 metres and nearest
	 * first.
	 */
	String scope = "3000";
	String order = "distance";

	@Override
	protected void onRestart() {
		// The flag is cleared before reloading so that one request causes exactly one reload.
		if(DDService. refreshNear){
			DDService. refreshNear = false;
			reloadandInti();
		}
		super.onRestart();

	}

	public void init() {
		 // A url extra, as sent by doMySearch, takes precedence; the default URL needs
		 // baseurlFilter, so getBaseurlFilter must run before this method.
		 url = getIntent().getStringExtra("url");
		// dfid is read before the default url is built, so that url uses the saved category.
		dfid = DdUtil.readPreferences(mthis, "nearkind_id", "");
		if (url == null || url.equals("")) {
			// With the defaults this appends "&scope=3000&keyword=" + dfid + "&order=distance" to
			// the base URL.
			url = baseurlFilter + "&scope=" + scope + "&keyword=" + dfid
					+ "&order=" + order;
		}
		formType = getIntent().getStringExtra("formType");
		// formType is only set when this screen was opened as a search result: the address and
		// filter bar are hidden, the query becomes the title, and pull-to-refresh is turned off.
		if (formType != null) {
			nowaddress.setVisibility(View.GONE);

			DdUtil.setTitle(mthis, getIntent().getStringExtra("querystr"));
			findViewById(R.id.but_v2).setVisibility(View.GONE);
			if (listView instanceof PullToRefreshListView) {
				((PullToRefreshListView) listView).isRefreshable = false;
			}
		} else {
			DDService.setTitle(mthis, "附近全部优惠", "", new View.OnClickListener() {

				public void onClick(View v) {
					HashMap<String, String> tjmap1 = new HashMap<String, String>();
					tjmap1.put("fromnearsearch", "1");

					Intent it = new Intent(mthis, SearchActivity.class);
					it.putExtra("stype", Preferences.SEARCH_NEAR);
					it.putExtras(TaldaRio.getBundle("tjmap", tjmap1));
					it.putExtra("currLongitude", currLongitude);
					it.putExtra("currLatitude", currLatitude);
					startActivity(it);
				}
			});
		}
		if (mthis.findViewById(R.id.img_leftline) != null) {
			mthis.findViewById(R.id.img_leftline).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the second popup first, then the first, then finishes a search-result
		// instance; only on the main nearby list does it exit the app. Repeated key events are
		// ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (m_popupWindow2 != null && m_popupWindow2.isShowing()) {
				m_popupWindow2.setFocusable(false);
				m_popupWindow2.dismiss();
				cancel = false;
			} else if (m_popupWindow != null && m_popupWindow.isShowing()) {
				m_popupWindow.setFocusable(false);
				m_popupWindow.dismiss();
				cancel = false;
			} else if (formType != null) {
				formType = null;
				finish();
			}
			else
				DdUtil.exitApp(mthis);

		}
		// Returns false in every case, so this handler never reports the key as consumed.
		return false;
	}

	@Override
	public void resultLocationName(String LcationName) {
		// Blank names and the prefixed text "null" from a missing address are rejected, so the
		// label keeps its last good value.
		if (LcationName != null && LcationName.trim().length() > 0
				&& !"我在：null".equals(LcationName.trim().toLowerCase())) {
			nowaddress.setText(LcationName);
			nowaddress1.setText(LcationName);
		}
	}

	String[] ksValues;
	private CouponFilterLoader filterLoader;
	private String address = null;
	private String flierText = null;
	long currentMS;
	boolean flag = false;
	boolean cancel = false;
	String formType;
	private AlertDialog.Builder dialogBuilder;
	boolean isReadMessage = true;

	/**
	 * Called with each fetched page in rs_2; the list is made visible again even if the result is
	 * null.
	 */
	@Override
	public void OnGetBin() {

		aq.id(listView).visible();
		aq.id(R.id.loading_net).gone();

		// 显示no show image 功能
		dialogBuilder = new AlertDialog.Builder(mthis).setTitle("隐藏功能")
				.setMessage("隐藏商户图片,更省流量!在\"更多\"中可以更改设置");
		dialogBuilder.setPositiveButton("展示",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						DdUtil.setShowPic(mthis, true);
						adapter.notifyDataSetInvalidated();
						dialog.cancel();
					}
				}).setNegativeButton("隐藏", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				DdUtil.setShowPic(mthis, false);
				adapter.notifyDataSetInvalidated();
				dialog.cancel();
			}
		}).create();

		// A null result stops here, before the search button is enabled or anything is added.
		if (rs_2 == null) {

			return;
		}
		// 缓存附近结果可以用来重复调用
		if (topage == 1) {
			nearRs = rs_2;
		}
		g_head_top_but.setEnabled(true);
		// 如果从热词搜索进来没有结果就进入搜索结果页面
		if (formType != null) {
			// A search with no results opens the search detail screen and finishes this one; the
			// remaining steps still run on the closing instance.
			if (rs_2.getResultListCount() == 0) {

				Intent it = new Intent(mthis, SearchDetailActivity.class);
				it.putExtra("fromtype", "near");
				it.putExtra("tit", this.getIntent().getStringExtra("querystr"));
				startActivity(it);

				finish();
			}
		}
		for (Object obj : rs_2.getResultListList()) {
			CommonProtoBufResult.Map coupon = (CommonProtoBufResult.Map) obj;
			list.add(coupon);
		}
		// Only when both the main list and the extra list are empty is the no-data tip shown, and
		// then the parent OnGetBin is not called.
		if (rs_2.getResultListCount() <= 0
				&& (rs_2.getExtTwoRsListList() == null || rs_2
						.getExtTwoRsListList().size() <= 0)) {
			aq.id(R.id.tip_nodata).visible();
			aq.id(R.id.txt_nodata).text(nodataMsg);
			return;

		} else {

			needtouch();
			super.OnGetBin();

			aq.id(listView).visible();
			aq.id(R.id.tip_nodata).gone();

		}
	}

	/**
	 * Rebuilds the default URL and refetches at once; when no coordinates are stored it waits for
	 * the city callback and then re-enables three of the tabs.
	 */
	@Deprecated
	private void doFilter() {
		String[] xy = DdUtil.getXy(mthis);
		if (xy != null) {

			getBaseurlFilter(xy);
			url = baseurlFilter + "&scope=" + scope + "&keyword=" + dfid
					+ "&order=" + order;
			needValidateAdsView = true;
			aq.id(listView).gone();
			reload();

			getBin(url, true);
		} else {
			handler.setOnGetCityNoListener(new OnGetCityNoListener() {

				@Override
				public void onGetCityNo(int city) {

					String[] xy = DdUtil.getXy(mthis);

					getBaseurlFilter(xy);
					url = baseurlFilter + "&scope=" + scope + "&keyword="
							+ dfid + "&order=" + order;
					needValidateAdsView = true;
					reload();
					getBin(url, true);
					mHotTab.setEnabled(true);
					mCategoryTab.setEnabled(true);
					mDistanceTab.setEnabled(true);
				}
			});
		}

	}

	/**
	 * Builds the base URL from x, y, a page size of 10 and a map id: the current city when the
	 * located city id is 0, otherwise the located one. A non-numeric city id makes parseInt throw
	 * out of this method.
	 */
	private void getBaseurlFilter(String[] xy) {
		baseurlFilter = DdUtil.getUrl(mthis, R.string.near_coupon_by_category)
				+ "?x=" + xy[0] + "&y=" + xy[1] + "&type=1&pagesize=10";
		if (Integer.parseInt(DdUtil.getLocationCityId(mthis)) == 0) {
			baseurlFilter += "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
		} else {
			baseurlFilter += "&g_mapid=" + DdUtil.getLocationCityId(mthis);
		}
	}

	@Override
	protected void doMySearch(String query) {
		// A null or empty query does nothing.
		if (query != null && !"".equals(query)) {
			Intent it = new Intent(mthis, NearListAct.class);
			it.putExtra("tit", "搜索：" + query);
			String log = currLongitude;
			String lat = currLatitude;
			// 这里时实获取位置信息
			MyLocation ml = LocationHandler.lastLocation;
			if (ml != null) {

				log = ml.getRealLongitude() + "";

				lat = ml.getRealLatitude() + "";

			}
			// The query is URL-encoded with Uri.encode; the new instance receives this complete
			// URL, so its init skips the default filter URL.
			String url = DdUtil.getUrl(mthis, R.string.near_coupon_by_category)
					+ "?keyword=" + Uri.encode(query) + "&g_mapid="
					+DdUtil.getLocationCityId(mthis)
					+ "&type=coupon&x=" + log + "&y=" + lat;
			it.putExtra("url", url);
			it.putExtra("formType", "near");
			it.putExtra("querystr", query);
			this.startActivityForResult(it, 10);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			android.content.Intent data) {

		// Another screen requests a reload through the static flag; the list is cleared and the
		// loading view shown before the URL is rebuilt and reloaded.
		if(DDService. refreshNear){
			DDService. refreshNear = false;
			dfid.length();
			list.clear();

			aq.id(R.id.loading_tv).text("");
			aq.id(R.id.loading_net).visible();
			if (!animLoading.isInitialized()) {
				loading_pbview.startAnimation(animLoading);
			}
			refreshUrl();

			reloadandInti(false, true, null);
		}
		super.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	protected void clickAds(View view) {
		super.clickAds(view);

		try {

			// Ad views carry their click parameters and source in tags; a wrong tag type or a
			// missing map is caught below and the click is only logged.
			HashMap<String, String> map = (HashMap<String, String>) view
					.getTag(R.id.ad_tag2);
			tjmap.put("fromAd", String.valueOf(view.getTag(R.id.ad_tag3)));

			if (mTitleTab != null && mTitleTab.getTag() != null) {
				String couponType = mTitleTab.getTag().toString();
				// getTag was checked for null, so toString gives a non-null string and this
				// fallback never changes the value.
				couponType = couponType == null ? "" : couponType;
				map.put("couponTypeStr", couponType);
			}

			DDService.dealListClickFun(mthis, map, tjmap,
					 DdUtil.getLocationCityId(mthis));
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Filters at once when coordinates are stored; otherwise the filter runs from the city
	 * callback once a city is known.
	 */
	private void updateList(final CouponFilterPopup.FilterType filterType) {

		final String[] xy = DdUtil.getXy(mthis);

		if (xy != null) {
			dofilter(filterType);
		} else {
			handler.setOnGetCityNoListener(new OnGetCityNoListener() {

				@Override
				public void onGetCityNo(int city) {
					dofilter(filterType);
				}
			});
		}
	}

	/**
	 * Rebuilds the request from the current coordinates, located city id and the four tabs' keys
	 * appended in order distance, category, hot, title; the paging parameters stay fixed at type 1
	 * and 10 per page.
	 */
	private void dofilter(
			CouponFilterPopup.FilterType filterType) {
		xy = DdUtil.getXy(mthis);

		StringBuffer condition = new StringBuffer();

		condition.append(mDistanceTab.getKey()).append(mCategoryTab.getKey())
				.append(mHotTab.getKey()).append(mTitleTab.getKey());

		url = DdUtil.getUrl(mthis, R.string.near_coupon_by_category)
				+ "?x="
				+ xy[0]
				+ "&y="
				+ xy[1]
				+ "&g_mapid="
				+ DdUtil.getLocationCityId(mthis)
				+ "&type=1&pagesize=10" + condition.toString();

		// Marks in the statistics which control started the filter; the tabs here all pass FILTER.
		if (filterType == CouponFilterPopup.FilterType.FILTER) {
			tjmap.put("filterframe", "1");

		} else if (filterType == CouponFilterPopup.FilterType.CENTER) {
			tjmap.put("filtercoupontype", "1");

		}

		url = DDService.addTj(url, tjmap);

		// Resets paging and caching before the fetch so the filtered result replaces the current
		// list.
		reload();
		needcache = true;
		needValidateAdsView = true;
		getBin(url, true);
	}

	private void initTitleTab() {

		mTitleTab.setEnabled(false);
		mTitleTab.setDefaulText("附近优惠列表", "");
		mTitleTab.singleLine(true);

	}

	private void initHotTab() {
		mHotTab.setEnabled(false);
		// The second argument is the default query fragment for the tab, matching the order
		// field's default.
		mHotTab.setDefaulText("离我最近", "&order=distance");
		mHotTab.singleLine(true);
		mHotTab.setSinnperListener(new CustomSinnper.OnClickListener() {

			@Override
			public void itemClick(CouponFilter filter, int position) {
				updateList(CouponFilterPopup.FilterType.FILTER);
			}

			@Override
			public List<CouponFilter> onParsing() {

				// The loader is created lazily and shared by all tabs.
				if (filterLoader == null) {
					filterLoader = CouponFilterLoader.newInstance();
				}

				return filterLoader.getOrders(false);
			}
		});
	}

	private void initCategoryTab() {
		mCategoryTab.setEnabled(false);
		mCategoryTab.setDefaulText("全部分类", "");

		mCategoryTab.setSinnperListener(new CustomSinnper.OnClickListener() {

			@Override
			public void itemClick(CouponFilter filter, int position) {
				updateList(CouponFilterPopup.FilterType.FILTER);
			}

			@Override
			public List<CouponFilter> onParsing() {
				// Category choices are sent under the keyword parameter, the same one init fills
				// from dfid.
				CouponFilterLoader.Keyword k = new CouponFilterLoader.Keyword();
				k.setDefaultKey("keyword");

				if (filterLoader == null) {
					filterLoader = CouponFilterLoader.newInstance();
				}

				return filterLoader.getCategoryList(
						mthis, null, k, DdUtil.getLocationCityId(mthis));
			}
		});
	}

	private void initDistanceTab() {
		mDistanceTab.singleLine(true);
		// Default range is 3000 metres, matching the scope field.
		mDistanceTab.setDefaulText("3千米", "&scope=3000");
		mDistanceTab.setEnabled(false);
		mDistanceTab.setSinnperListener(new CustomSinnper.OnClickListener() {

			@Override
			public void itemClick(CouponFilter filter, int position) {
				updateList(CouponFilterPopup.FilterType.FILTER);
			}

			@Override
			public List<CouponFilter> onParsing() {
				if (filterLoader == null) {
					filterLoader = CouponFilterLoader.newInstance();
				}
				return filterLoader.getDistances();
			}
		});
	}

	/**
	 * Injected by the afinal annotation from the view with this id, with clicks routed to a method
	 * named click.
	 */
	@ViewInject(id = R.id.areatab, click = "click")
	CustomSinnper mDistanceTab;

	@ViewInject(id = R.id.kindtab, click = "click")
	CustomSinnper mCategoryTab;

	@ViewInject(id = R.id.hottab, click = "click")
	CustomSinnper mHotTab;

	@ViewInject(id = R.id.g_head_top_tv, click = "click")
	CustomSinnper mTitleTab;
	
	Button g_head_top_but;// 要同步
	/**
	 * True once the list URL has been built and init has run; guards the city callback against a
	 * second init.
	 */
	boolean noneedInit;


	/**
	 * Static saved category id, read from preferences in init and shared by every instance of this
	 * screen.
	 */
	public static String dfid = "";
	boolean needDia;

}
