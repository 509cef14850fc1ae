/*
 * Shows a two-column waterfall list of items loaded page by page from a server, drawn either as
 * images or as colored blocks with text. The two list views, one per mode, share a single `list`
 * of rows, one `toPage` counter and one `hasNext` flag. `accessData` loads page 1 at creation,
 * `pullDownRefresh` reloads page 1 and replaces the rows, and `pullUpRefresh` appends the next
 * page. Each of these sets `hasNext` from the response's "nextPage" value and notifies both
 * adapters. The mode is chosen at start and again on every connectivity broadcast, and the header
 * button toggles it only after a first load has returned rows. Tapping an item opens
 * `DiscntInfoList` with a coupon-list URL built from that item's fields.
 */
package com.taldario.android.privilege.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.widget.MultiColumnListView;
import com.taldario.framework.widget.MyMultiPullView;
import com.taldario.framework.widget.PLA_AdapterView;
import com.taldario.framework.widget.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Only one of the two list views is visible at a time, but both are bound to adapters over the
 * same rows, so a mode switch never refetches data.
 */
public class PrinterestAct extends BaseActivity {

	/**
	 * Mode values are compared against `cur_printerest_mode` and each adapter's `printerest_mode`.
	 */
	public static final int FONT_MODE = 1;
	public static final int IMAGE_MODE = 0;

	/**
	 * Starts at -1, which matches neither mode, so the first `shiftToImageMode` or
	 * `shiftToFontMode` call always passes its guard and sets up the views.
	 */
	public int cur_printerest_mode = -1;

	List<CommonProtoBufResult.Map> listMap;
	/**
	 * True only when the last response carried a non-empty "nextPage" other than "-1"; both
	 * load-more listeners check it before fetching.
	 */
	boolean hasNext = false;
	/**
	 * Sent as "topage" by `getUrl`. `pullDownRefresh` resets it to 1, `pullUpRefresh` advances it,
	 * and a failed pull-up steps it back.
	 */
	int toPage = 1;
	int fontToPage = 1;

	private MyMultiPullView listView;
	private MyMultiPullView font_listView;

	/**
	 * Filled in `initViews`; `getView` uses the width and density to size images. These fields are
	 * static, so they are shared by every instance.
	 */
	public static int screen_width;
	private static int screen_height;
	public static float density;

	double abs_height;

	ListAdapter adapter;
	ListAdapter font_adapter;
	String url;
	String rc_id;

	/**
	 * Set to the creation time and mixed with the row position in `getRandomColor`. Colors stay
	 * the same on redraws within one screen but change each time the screen is opened.
	 */
	private long rd_seed;

	private RelativeLayout no_data_rl;

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	/**
	 * Loading footers, one per list view; they are shown only while a next page is being fetched.
	 */
	LinearLayout pagefooter;
	TextView pagefooter_tv;
	ProgressBar pagefooter_pb;
	LinearLayout font_pagefooter;
	TextView font_pagefooter_tv;
	ProgressBar font_pagefooter_pb;

	DisplayImageOptions options;
	/**
	 * Set true when the first load returns rows and false when it fails. Header button taps are
	 * ignored while it is false.
	 */
	boolean bEnableShiftMode = false;
	private boolean bFristIn = true;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Backing rows for both adapters. Because `getItemId` returns the position, a click's id
	 * indexes straight into this list.
	 */
	ArrayList<HashMap<String, String>> list;
	/**
	 * Extra parameters from the launching intent. `getUrl` appends them to every page request, and
	 * the item click handlers add "flowid" and "flowindex" to this same map, so later page URLs
	 * carry those too.
	 */
	private HashMap<String, String> tjmap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.pinterest_layout);
		super.onCreate(savedInstanceState);
		
		
		// The same placeholder is used while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pbl_big_log)
				.showImageForEmptyUri(R.drawable.pbl_big_log)
				.showImageOnFail(R.drawable.pbl_big_log)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		Intent intent = getIntent();
		// If the intent has no extra, this falls back to an empty map, so `getUrl` and the click
		// handlers can always call put on it.
		tjmap = (HashMap<String, String>) intent.getSerializableExtra("tjmap");
		if (tjmap == null) {
			tjmap = new HashMap<String, String>();
		}
		// Must run before `accessData` and the mode switches below, because their code uses
		// `list`, both adapters, `no_data_rl` and both list views, which are created here.
		initViews();
		accessData();
 
		// Toggles between the two modes, but only once `bEnableShiftMode` has been set by a
		// successful first load.
		aq.id(R.id.g_head_top_but).visibility(View.VISIBLE).background(R.drawable.printerest_right_image_ic).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isbEnableShiftMode()) {
					if (cur_printerest_mode == IMAGE_MODE) {
						shiftToFontMode();
					} else {
						shiftToImageMode();
					}
				}
			}
		});
		
		aq.id(R.id.img_leftline).background(R.drawable.head_line).visibility(View.VISIBLE);
		
		// The action string equals `ConnectivityManager.CONNECTIVITY_ACTION`, which `mReceiver`
		// checks. The receiver is unregistered in `onDestroy`.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		
		registerReceiver(mReceiver, mFilter);
		String strNetwork = DdUtil.checkNetKind(mthis);
		
		// Initial mode: image mode if `DdUtil.showPic` allows it; otherwise image mode on "WIFI"
		// and font mode on any other network kind.
		if(DdUtil.showPic(mthis)){
			shiftToImageMode();
		}else{
			if(strNetwork.equals("WIFI")){
				shiftToImageMode();
				adapter.notifyDataSetChanged();
			}else{
				shiftToFontMode();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * First page load, shown with a page-loading indicator. An empty result shows `no_data_rl` and
	 * leaves the mode toggle disabled.
	 */
	private void accessData() {

		url = getUrl();

		DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING, new OnGetBinListener() {
			@Override
			public void onGetFinish(CommonProtoBufResult.rs result,byte[] cmpBinary) {
				String hasNextpage = result.getInfoMap().get("hasNextPage");
				String nextPageStr = result.getInfoMap().get("nextPage");
				// For example, a null or "" value sets false, "-1" sets false, and "2" sets true.
				// The same mapping is repeated in both refresh callbacks.
				if (TextUtils.isEmpty(nextPageStr)) {
					hasNext = false;
				} else {
					if (nextPageStr.equals("-1")) {
						hasNext = false;
					} else {
						hasNext = true;
					}

				}
				listMap = result.getResultListList();
				// Rows are appended to `list`, not swapped in, so this assumes `list` is still
				// empty from `initViews`.
				if (listMap.size() <= 0) {
					no_data_rl.setVisibility(View.VISIBLE);
				} else {
					no_data_rl.setVisibility(View.GONE);
					for(CommonProtoBufResult.Map tempMap : listMap){
						HashMap<String, String> hashMap = DdUtil.getMapFromBin(tempMap);
						list.add(hashMap);
						setbEnableShiftMode(true);
					}
					adapter.notifyDataSetChanged();
					font_adapter.notifyDataSetChanged();
				}

			}
			@Override
			public void onGet(int lenght) {
				
			}
			@Override
			public void onGetBinError(String errorMsg) {
				// A failed first load keeps the header button from switching modes.
				setbEnableShiftMode(false);
			}
			
		});
	}

	
	/**
	 * On each connectivity change, "WIFI" gives image mode; any other network gives image mode
	 * only when `DdUtil.showPic` allows it, and font mode otherwise. Because both shift methods
	 * are guarded, repeated broadcasts with the same outcome change nothing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				
				String strNetwork = DdUtil.checkNetKind(mthis);
				if (strNetwork.equals("WIFI")) {
					shiftToImageMode();
				} else {
					if(DdUtil.showPic(mthis)){
						shiftToImageMode();
					}else{
						shiftToFontMode();	
					}
					
				}
			}
		}
	};

	/**
	 * Reads screen metrics and intent extras, builds a footer and an adapter for each list view,
	 * and attaches the same paging, refresh and click behavior to both.
	 */
	private void initViews() {

		rd_seed = System.currentTimeMillis();


		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		density = dm.density;
		int densityDpi = dm.densityDpi;
		String titleString = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(titleString)) {
			DdUtil.setTitle(mthis, titleString);
		}
		// `getUrl` sends this as "rc_id". `StringBuffer` appends a null value as the text "null".
		rc_id = getIntent().getStringExtra("id");

		no_data_rl = (RelativeLayout) findViewById(R.id.no_data_rl);
		// Inflated without a parent and added as a list footer. It stays hidden until a load-more
		// starts.
		pagefooter = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.pagefooter, null);
		pagefooter_tv = (TextView) pagefooter.findViewById(R.id.txt1);
		pagefooter_pb = (ProgressBar) pagefooter.findViewById(R.id.pb1);
		pagefooter_pb.setVisibility(View.VISIBLE);
		pagefooter_tv.setText("\u52a0\u8f7d\u4e2d...");

		font_pagefooter = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pagefooter, null);
		font_pagefooter_tv = (TextView) font_pagefooter.findViewById(R.id.txt1);
		font_pagefooter_pb = (ProgressBar) font_pagefooter
				.findViewById(R.id.pb1);
		font_pagefooter_pb.setVisibility(View.VISIBLE);
		font_pagefooter_tv.setText("\u52a0\u8f7d\u4e2d...");

		// Created before the adapters, whose `getCount` reads it.
		list = new ArrayList<HashMap<String, String>>();

		listView = (MyMultiPullView) findViewById(R.id.prnterset_listview);
		adapter = new ListAdapter(mthis, IMAGE_MODE);
		listView.getRefreshableView().addFooterView(pagefooter);
		pagefooter.setVisibility(View.GONE);

		font_listView = (MyMultiPullView) findViewById(R.id.prnterset_font_listview);
		font_adapter = new ListAdapter(mthis, FONT_MODE);
		font_listView.getRefreshableView().addFooterView(font_pagefooter);
		font_pagefooter.setVisibility(View.GONE);

		listView.getRefreshableView().setAdapter(adapter);
		listView.setScrollingWhileRefreshingEnabled(true);
		listView.getRefreshableView().setSelector(R.drawable.title_r_1);
		// When more pages exist and no pull-up is pending, this shows both footers and fetches. If
		// a pull-up is already in flight, or there are no more pages, it completes load-more on
		// both lists at once so neither keeps waiting.
		listView.getRefreshableView().setOnLoadMoreListener(
				new MultiColumnListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						if (hasNext) {
							if (bPullUpRefresh) {
								listView
										.getRefreshableView()
										.onLoadMoreComplete();
								font_listView
										.getRefreshableView()
										.onLoadMoreComplete();
								return;
							}
							pagefooter.setVisibility(View.VISIBLE);
							font_pagefooter.setVisibility(View.VISIBLE);
							pullUpRefresh();
						} else {
							listView
									.getRefreshableView()
									.onLoadMoreComplete();
							font_listView
									.getRefreshableView()
									.onLoadMoreComplete();
						}
					}
				}, imageLoader);
		// Stamps the last-updated label with the current time, hides the footer and reloads from
		// page 1.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MultiColumnListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<MultiColumnListView> refreshView) {
				String label = "\u6700\u540e\u66f4\u65b0\u65f6\u95f4:" + DdUtil.getDateTimeFormat(new Date());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pagefooter.setVisibility(View.GONE);
				pullDownRefresh();
			}
		});
		listView.getRefreshableView().setOnItemClickListener(
				new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {

						// An id of -1 is skipped. Any other id is the position returned by
						// `getItemId` and is used as an index into `list`.
						if (id == -1) {
							return;
						}
						int p = (int) id;
						HashMap<String, String> item = list.get(p);
						String keyname = item.get("tags");
						Intent intent = new Intent(mthis,
								DiscntInfoList.class);
						String[] xy = DdUtil.getXy(mthis);
						intent.putExtra("needSearchBtn", true);
						intent.putExtra("titleStr", "\u4f18\u60e0\u5217\u8868");
						intent.putExtra("area_name", "\u5168\u90e8\u533a\u57df");
						intent.putExtra("filter", true);
						intent.putExtra("Navigation", false);
						intent.putExtra("fromtype", "index");
						intent.putExtra("itype", "waterfallflow");
						// Builds a URL of the form base?g_mapid=<city>&cwf_id=<item
						// cwf_id>&need_match_category=1&keyname=<tags>&x=<x>&y=<y>&searchtype=coupon.
						// A missing "tags" value gives an empty keyname.
						StringBuffer sb = new StringBuffer();
						sb.append(DdUtil.getUrl(mthis,R.string.get_waterfall_flow_coupon_list)).append("?");
						sb.append("g_mapid=").append(DdUtil.getCurrentCityId(mthis));
						sb.append("&cwf_id=").append(item.get("cwf_id"));
						sb.append("&need_match_category=1");
						sb.append("&keyname=").append(keyname==null?"":keyname);
						sb.append("&x=").append(xy[0]).append("&y=").append(xy[1]);
						sb.append("&searchtype=coupon");
						intent.putExtra("url", sb.toString());
						// Writes into the shared `tjmap` that goes to the detail screen. The
						// values stay in the map afterwards.
						tjmap.put("flowid", item.get("cwf_id"));
						tjmap.put("flowindex", String.valueOf(p));
						intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
						startActivityForResult(intent, 100);
					}
				});

		// Font-mode list, wired the same way as the image list so paging state stays shared
		// whichever list is visible.
		font_listView.getRefreshableView().setAdapter(font_adapter);
		font_listView.getRefreshableView().setSelector(R.drawable.title_r_1);
		font_listView.getRefreshableView().setOnLoadMoreListener(
				new MultiColumnListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						if (hasNext) {
							if (bPullUpRefresh) {
								listView
										.getRefreshableView()
										.onLoadMoreComplete();
								font_listView
										.getRefreshableView()
										.onLoadMoreComplete();
								return;
							}
							pagefooter.setVisibility(View.VISIBLE);
							font_pagefooter.setVisibility(View.VISIBLE);
							pullUpRefresh();
						} else {
							listView
									.getRefreshableView()
									.onLoadMoreComplete();
							font_listView
									.getRefreshableView()
									.onLoadMoreComplete();
						}
					}
				}, imageLoader);
		font_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MultiColumnListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<MultiColumnListView> refreshView) {
				String label = "\u6700\u540e\u66f4\u65b0\u65f6\u95f4:" + DdUtil.getDateTimeFormat(new Date());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				font_pagefooter.setVisibility(View.GONE);
				pullDownRefresh();
			}
		});
		font_listView.getRefreshableView().setOnItemClickListener(
				new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {

						// Same id rule as the image list: -1 is ignored, anything else indexes
						// `list`.
						if (id == -1) {
							return;
						}
						int p = (int) id;
						HashMap<String, String> item = list.get(p);
						String keyname = item.get("tags");
						Intent intent = new Intent(mthis,
								DiscntInfoList.class);
						String[] xy = DdUtil.getXy(mthis);
						intent.putExtra("needSearchBtn", true);
						intent.putExtra("titleStr", "\u4f18\u60e0\u5217\u8868");
						intent.putExtra("area_name", "\u5168\u90e8\u533a\u57df");
						intent.putExtra("filter", true);
						intent.putExtra("Navigation", false);
						intent.putExtra("fromtype", "index");
						intent.putExtra("itype", "waterfallflow");
						StringBuffer sb = new StringBuffer();
						sb.append(DdUtil.getUrl(mthis,R.string.get_waterfall_flow_coupon_list)).append("?");
						sb.append("g_mapid=").append(DdUtil.getCurrentCityId(mthis));
						sb.append("&cwf_id=").append(item.get("cwf_id"));
						sb.append("&need_match_category=1");
						sb.append("&keyname=").append(keyname==null?"":keyname);
						sb.append("&x=").append(xy[0]).append("&y=").append(xy[1]);
						sb.append("&searchtype=coupon");
						intent.putExtra("url", sb.toString());
						tjmap.put("flowid", item.get("cwf_id"));
						tjmap.put("flowindex", String.valueOf(p));
						intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
						startActivityForResult(intent, 100);
					}
				});
	}

	/**
	 * Sets `toPage` to 1 before `getUrl` builds the request. Success replaces all rows; failure
	 * keeps the old rows, ends both refresh animations and shows a tip.
	 */
	private void pullDownRefresh() {
		toPage = 1;
		String url = getUrl();
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
			@Override
			public void onGetFinish(CommonProtoBufResult.rs result,byte[] cmpBinary) {
				// Cleared before filling, so the refreshed page replaces the earlier rows instead
				// of being appended after them.
				list.clear();
				listMap = result.getResultListList();
				String hasNextpage = result.getInfoMap().get("hasNextPage");
				String nextPageStr = result.getInfoMap().get("nextPage");
				
				if (TextUtils.isEmpty(nextPageStr)) {
					hasNext = false;
				} else {
					if (nextPageStr.equals("-1")) {
						hasNext = false;
					} else {
						hasNext = true;
					}

				}
				for(CommonProtoBufResult.Map tempMap : listMap){
					HashMap<String, String> hashMap = DdUtil.getMapFromBin(tempMap);
					list.add(hashMap);
				}
				adapter.notifyDataSetChanged();
				font_adapter.notifyDataSetChanged();
				// Both lists are completed, not just the one that was pulled, because they share
				// the same data.
				listView.onRefreshComplete();
				font_listView.onRefreshComplete();
				pagefooter.setVisibility(View.GONE);
				font_pagefooter.setVisibility(View.GONE);
			}
			@Override
			public void onGet(int lenght) {
				
			}
			@Override
			public void onGetBinError(String errorMsg) {
				listView.onRefreshComplete();
				font_listView.onRefreshComplete();
				pagefooter.setVisibility(View.GONE);
				font_pagefooter.setVisibility(View.GONE);

				DdUtil.showTip(mthis, "\u5237\u65b0\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5.");
			}
		});
	}

	/**
	 * True while a next-page request is outstanding. Set in `pullUpRefresh` and cleared by both of
	 * its callbacks.
	 */
	boolean bPullUpRefresh = false;

	/**
	 * Fetches page `toPage + 1` and appends its rows to `list`.
	 */
	private void pullUpRefresh() {

		// The counter advances only when no request is pending. For example, with `toPage` at 1
		// the request asks for page 2; on failure it drops back to 1, so the next attempt asks for
		// page 2 again.
		if(!bPullUpRefresh){
			toPage += 1;
			bPullUpRefresh = true;
		}
		
		String url = getUrl();
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING,
				new OnGetBinListener() {
					@Override
					public void onGetFinish(CommonProtoBufResult.rs result,
							byte[] cmpBinary) {
						listMap = result.getResultListList();
						String hasNextpage = result.getInfoMap().get(
								"hasNextPage");
						String nextPageStr = result.getInfoMap().get(
								"nextPage");
						
						if (TextUtils.isEmpty(nextPageStr)) {
							hasNext = false;
						} else {
							if (nextPageStr.equals("-1")) {
								hasNext = false;
							} else {
								hasNext = true;
							}

						}
						// Appended after the existing rows; both adapters are then notified so
						// either visible list shows them.
						for(CommonProtoBufResult.Map tempMap: listMap){
							HashMap<String, String> hashMap = DdUtil.getMapFromBin(tempMap);
							list.add(hashMap);
						}
						adapter.notifyDataSetChanged();
						font_adapter.notifyDataSetChanged();
						listView
								.getRefreshableView()
								.onLoadMoreComplete();
						font_listView
								.getRefreshableView()
								.onLoadMoreComplete();
						pagefooter.setVisibility(View.GONE);
						font_pagefooter.setVisibility(View.GONE);
						bPullUpRefresh = false;
					}
					
					@Override
					public void onGet(int lenght) {
						
					}
					
					@Override
					public void onGetBinError(String errorMsg) {
						// Undoes the increment so the failed page is requested again next time.
						toPage-=1;
						listView
								.getRefreshableView()
								.onLoadMoreComplete();
						font_listView
								.getRefreshableView()
								.onLoadMoreComplete();
						pagefooter.setVisibility(View.GONE);
						font_pagefooter.setVisibility(View.GONE);
						DdUtil.showTip(mthis, "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5.");
						bPullUpRefresh = false;
					}
				});
	}

	/**
	 * Produces base?g_mapid=<city>&topage=<toPage>&pagesize=20&rc_id=<rc_id>, for example topage=3
	 * on the third page, and then `DDService.addTj` adds the `tjmap` entries.
	 */
	private String getUrl() {
		String urlstring = DdUtil.getUrl(mthis,R.string.waterfall_flow);
		StringBuffer sb = new StringBuffer();
		sb.append(urlstring);
		sb.append("?g_mapid=").append(DdUtil.getCurrentCityId(mthis));
		sb.append("&topage=").append(toPage);
		sb.append("&pagesize=").append(20);
		sb.append("&rc_id=").append(rc_id);
		return DDService.addTj(sb.toString(), tjmap);
	}

	/**
	 * Does nothing if already in image mode. Otherwise it swaps the header button background,
	 * hides the font list (INVISIBLE keeps its layout space), shows the image list and resets its
	 * adapter so the rows are rebound.
	 */
	private void shiftToImageMode() {
		if (cur_printerest_mode != IMAGE_MODE) {
			cur_printerest_mode = IMAGE_MODE;
			aq.id(R.id.g_head_top_but).background(R.drawable.printerest_right_ic);
			this.font_listView.setVisibility(View.INVISIBLE);
			this.listView.setVisibility(View.VISIBLE);
			listView.getRefreshableView().setAdapter(adapter);
		}
	}

	/**
	 * Mirror of `shiftToImageMode` for the colored-block list.
	 */
	private void shiftToFontMode() {
		if (cur_printerest_mode != FONT_MODE) {
			cur_printerest_mode = FONT_MODE;
			aq.id(R.id.g_head_top_but).background(R.drawable.printerest_right_image_ic);
			this.listView.setVisibility(View.INVISIBLE);
			this.font_listView.setVisibility(View.VISIBLE);
			font_listView.getRefreshableView().setAdapter(font_adapter);
		}
	}

	/**
	 * There is one instance per mode. Both read the activity's shared `list`, so every data change
	 * must notify both.
	 */
	public class ListAdapter extends BaseAdapter {

		Context context;
		LayoutInflater minflater;
		int printerest_mode;

		public ListAdapter(Context context, int mode) {
			super();
			this.context = context;
			minflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			printerest_mode = mode;
		}

		/**
		 * A new `Random` seeded with position + `rd_seed` gives the same first `nextInt(6)` each
		 * time, so a row keeps its color when it is recycled or redrawn. The values 0 to 5 map to
		 * six drawables.
		 */
		private int getRandomColor(int position) {
			Random random = new Random(position + rd_seed);
			switch (random.nextInt(6)) {
			case 0:
				return R.drawable.pbl_orange_ic;
			case 1:
				return R.drawable.pbl_blue_ic;
			case 2:
				return R.drawable.pbl_green_ic;
			case 3:
				return R.drawable.pbl_red_ic;
			case 4:
				return R.drawable.pbl_purple_ic;
			case 5:
			default:
				return R.drawable.pbl_pink_ic;
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the id that the click handlers use to index `list`.
			return arg0;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view. Its child views are
			// cached in a `ViewHolder` stored as the view's tag.
			if (convertview == null) {
				convertview = minflater.inflate(
						R.layout.pinterset_layout_item, null);
				viewHolder = new ViewHolder();
				viewHolder.font_mode_image = (ImageView) convertview
						.findViewById(R.id.font_mode_image);
				viewHolder.image_mode_image = (ImageView) convertview
						.findViewById(R.id.image_mode_image);
				viewHolder.intro_tv = (TextView) convertview
						.findViewById(R.id.intro_tv);
				viewHolder.num_tv = (TextView) convertview
						.findViewById(R.id.num_tv);
				convertview.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertview.getTag();
			}
			HashMap<String, String> item = list.get(position);
			String height = item.get("img_height");
			String width = item.get("img_width");
			viewHolder.intro_tv.setText(item.get("title"));
			viewHolder.num_tv.setText(item.get("coupon_num"));
			if (printerest_mode == IMAGE_MODE) {
				viewHolder.font_mode_image.setVisibility(View.GONE);
				viewHolder.image_mode_image.setVisibility(View.VISIBLE);
				String imgUrl = item.get("img");
				String wStr = width;
				viewHolder.image_mode_image.setTag(wStr);
				// The width and height come as strings and are parsed here; a width or height of 0
				// falls through to wrap-content sizing below.
				int w = Integer.valueOf(wStr);
				int h = Integer.valueOf(height);
				if(w==0||h==0){
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParam.leftMargin = 15;
					layoutParam.rightMargin = 15;
					layoutParam.topMargin = 5;
					layoutParam.bottomMargin = 5;
					viewHolder.image_mode_image.setLayoutParams(layoutParam);

				}else{
					// half the screen minus the column margin, scaled to keep the image's aspect ratio
					int display_width = (int) (screen_width/2-15.0F*density);
					// Integer arithmetic runs before the value is stored as a double. For example,
					// a 720px-wide screen at density 2 gives display_width 330. With w=400 and
					// h=600 that gives 495, and with h=500 it gives 412 because 412.5 is
					// truncated.
					abs_height = h*display_width/w;
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, (int) abs_height);
					layoutParam.leftMargin = 15;
					layoutParam.rightMargin = 15;
					layoutParam.topMargin = 5;
					layoutParam.bottomMargin = 5;
					viewHolder.image_mode_image.setLayoutParams(layoutParam);
				}


				// An empty URL is still passed to the loader, which then shows the empty-URI
				// placeholder from `options`.
				if (TextUtils.isEmpty(imgUrl)) {
					imageLoader.displayImage(imgUrl, viewHolder.image_mode_image,options);
				}else{
					// Values containing "http:" or "https:" are used as they are. Anything else is
					// treated as a relative path under the small-image base URL.
					if(imgUrl.indexOf("http:")>=0||imgUrl.indexOf("https:")>=0){
						imageLoader.displayImage(imgUrl, viewHolder.image_mode_image,options);
					}else{
						imgUrl = "http://img-server.example/city/images/small/"+imgUrl;
						imageLoader.displayImage(imgUrl, viewHolder.image_mode_image,options);
					}
				}

			} else {
				// Font mode hides the image and shows a block in the color chosen for this
				// position.
				viewHolder.font_mode_image.setVisibility(View.VISIBLE);
				viewHolder.image_mode_image.setVisibility(View.GONE);
				viewHolder.font_mode_image.setImageResource(getRandomColor(position));
			}
			return convertview;
		}
	}

	/** MyScrollView hands a tapped item's map to this. */
	public interface PrintestClickListenr {
		void onClick(HashMap<String, String> map);
	}

	/** MyScrollView reports each scroll position change to this. */
	public interface MyScrollViewListener {
		void onScrollChanged(int x, int y, int oldx, int oldy);
	}

	/**
	 * Holds a row's child views so `getView` does not have to look them up again when the row is
	 * reused.
	 */
	class ViewHolder {
		ImageView image_mode_image;
		ImageView font_mode_image;
		TextView intro_tv;
		TextView num_tv;
	}

	/**
	 * Checked by the header button click handler before it toggles the mode.
	 */
	public boolean isbEnableShiftMode() {
		return bEnableShiftMode;
	}

	public void setbEnableShiftMode(boolean bEnableShiftMode) {
		this.bEnableShiftMode = bEnableShiftMode;
	}
}
