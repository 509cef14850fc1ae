/*
 * Runs an expandable list screen that loads protobuf results one page at a time and fetches the
 * next page when the user scrolls to the bottom row. getBin either reads a cached byte array
 * through DBService or calls getFromUrl, which fetches through DdUtil.getBin. Both paths end in
 * OnGetBin, which reads nextPage and totalRecords from the result's info map, binds the adapter
 * once, advances topage and decides whether paging has ended. Subclasses supply listView, adapter,
 * groupData and childData, and listView must be set before onCreate runs initList. reload and
 * reloadandInti reset the paging fields and rebuild the footer, then fetch page one again.
 */
package com.taldario.android.widget;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageExpandableListAct extends BaseActivity implements AbsListView.OnScrollListener {
	private static final String TAG = "PageingListViewActivity";
	public final PageExpandableListAct mthis = this;//方便传递mthis
	protected ExpandableListView listView;
	protected LinearLayout loadingLayout;//翻页layout
	protected ProgressBar progressBar;
	protected int lastItem = 0;//处理、翻页的变量
	/**
	 * Page number that onScroll appends as "&topage=". OnGetBin raises it by one for each result
	 * that has rows and a nextPage other than -1. For example, page one returns nextPage "2" with
	 * rows, so topage becomes 2 and the next scroll requests url&topage=2.
	 */
	protected int topage = 1;
	/**
	 * A value of -1 means there is no further page, and onScroll then ends paging instead of
	 * fetching.
	 */
	protected int nextPage = -1;//下一页
	protected boolean isEnd = false;//是否翻页到最后一页
	protected boolean isSetAdapter = false;//mark是否已经setAdapter
	private boolean needshowbuttom = false;//是否显示翻页区域 默认不显示
	protected boolean needurl = true;//是否需要联网
	private boolean needsearch = false;
	private SearchRecentSuggestions suggestions;
	public byte[] bt;//返回的byte数组
	protected CommonProtoBufResult.rs rs_2;//返回的Result对象
	protected String url;//请求地址
	protected String saveUrl;//存在数据库的地址
	protected String type;
	ProgressDialog mProgressDialog;

	private TextView loadingtxt;
	boolean isReload = false;
	boolean showLoading = true;
	public boolean needupdate = false;//是否需要缓存结果
	public boolean needInit = true;      //主动加载列表
	public DdUtil.LoadingType loadingType = DdUtil.LoadingType.PAGELOADING;//current Loading Type
	/**
	 * Multiplied by 1000 before it is passed to saveBinCache and saveJsonCache; setCacheTime
	 * replaces it.
	 */
	private float cacheTime = DBService.hour1;
	public boolean needshownodata = true;//是否需要显示没有数据的提示
	public String nodataMsg = "对不起,暂无数据";
	public int totalRecords;
	public List<HashMap<String, String>> groupData;
	public List<List<HashMap<String, String>>> childData;
	public SimpleExpandableListAdapter adapter;
	public String cachetype ="cpl";

	/**
	 * Field initialisers have not run yet when this body runs, so both lists are created here;
	 * initList creates them again if a subclass has set them to null.
	 */
	public PageExpandableListAct() {
		if (groupData == null) {
			groupData = new ArrayList<HashMap<String, String>>();
		}
		if (childData == null) {
			childData = new ArrayList<List<HashMap<String, String>>>();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.saveUrl = url;
		if (needInit) {
			initList();
		}
	}

	/**
	 * The cache is used only when needcache and needfromcache are both true. A cached entry counts
	 * as a hit only if it parses and at least one of its four result lists is non-empty; every
	 * other case goes to the network. icallback is passed only to getFromUrl, so a cache hit never
	 * calls it.
	 */
	public void getBin(String url, boolean showLoading, boolean needfromcache, final ILoginCallBack icallback) {
		if (findViewById(R.id.txt_nodata) != null) {
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		}
		if(findViewById(R.id.error_net) != null){//只要调用get数据 error_net必隐藏
			findViewById(R.id.error_net).setVisibility(View.GONE);
		}
		this.saveUrl = url;
		this.showLoading = showLoading;
		if (needcache && needfromcache) {//是否从数据库查询
			bt = DBService.getinstance(mthis).getBinCache(mthis, url, true);//根据URL获得数据库中缓存的byte[]
			if (bt != null && bt.length > 0) {
				try {
					rs_2 = CommonProtoBufResult.rs.parseFrom(bt);
					if (rs_2.getResultListCount() <= 0
							&& rs_2.getExtThrRsListCount() <= 0
							&& rs_2.getExtTwoRsListCount() <= 0
							&& rs_2.getOptResultListCount() <= 0) {
						getFromUrl(url, icallback);//根据url从服务器请求数据
					} else {
						OnGetBin();//根据解析byte[]获得的rs_2调用OnGetBin方法
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					getFromUrl(url, icallback);
				}
			}else{//系统中没有缓存
				getFromUrl(url, icallback);
			}
		}else{
			getFromUrl(url, icallback);
		}		
	}

	/**
	 * Allows the cache and passes no callback.
	 */
	public void getBin(String url, boolean showLoading) {
		this.getBin(url, showLoading, true, null);
	}

	private void getFromUrl(final String url, final ILoginCallBack iCallBack) {//利用DDUTil里的getBin方法获取数据
		// After the first page, PAGELOADING is downgraded to NOLOADING because the footer progress
		// bar already shows the load. For example, topage 3 with PAGELOADING fetches with
		// NOLOADING, while topage 1 keeps PAGELOADING. Other loading types are passed through
		// unchanged.
		DdUtil.LoadingType lt = loadingType;
		if (topage > 1 && loadingType == DdUtil.LoadingType.PAGELOADING) {
			lt = DdUtil.LoadingType.NOLOADING;
		}
		DdUtil.getBin(mthis, url, lt, new OnGetBinListener() {

			@Override
			public void onGet(int percent) {
				if (loadingtxt != null) {
					loadingtxt.setText(percent + "%");//设置数据下载的百分比
				}
			}

			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {//如果数据获取成功,调用该方法
				// Restores the footer text that onGet replaced with a percentage.
				loadingtxt.setText("加载中...");//下载完成,设置loadingtxt的text为加载中
				rs_2 = bin;//赋值给rs_2
				// The list is updated before the cache write, so a failed save, which is caught
				// below, does not hold back the display.
				OnGetBin();//调用OnGetBin方法
				// Only results with rows are stored, which matches getBin's rule that an empty
				// cached result is a miss.
				if (needcache && (rs_2.getResultListCount() > 0//如果需要缓存并且获取的数据大于0条,将数据存进Bincache数据库
				|| rs_2.getExtThrRsListCount() > 0
				|| rs_2.getExtTwoRsListCount() > 0 || rs_2.getOptResultListCount() > 0)) {
					
					try {
						DBService.getinstance(mthis).saveBinCache(cachetype, url, bt, cacheTime * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (iCallBack != null) {
					iCallBack.OnLogin();
				}
			}

			@Override
			public void onGetBinError(String msg) {
				// The callback fires on failure too, so a caller waiting on it is not left
				// waiting.
				if (iCallBack != null) {
					iCallBack.OnLogin();
				}
				// The full error view replaces the list only for the first page. For later pages
				// only the footer is hidden, so the rows already loaded stay on screen.
				if (topage == 1 && needurl) {
					if (mthis != null) {
						mthis.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listView.setVisibility(View.GONE);
								if (findViewById(R.id.error_net) != null) {
									findViewById(R.id.error_net).setVisibility(View.VISIBLE);
								}
								if (findViewById(R.id.error_net_but) != null) {
									Button error_net_but = (Button) findViewById(R.id.error_net_but);
									error_net_but
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(
														View view) {
													findViewById(R.id.error_net)
															.setVisibility(
																	View.GONE);
													listView.setVisibility(View.VISIBLE);
													// Retry resets paging and fetches page one again
													// with the cache allowed.
													reloadandInti();
												}
											});
								}
							}

						});
					}
				}
				loadingLayout.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * Handles every result, whether it came from the cache or the network, and drives all paging
	 * state from the info map.
	 */
	public void OnGetBin() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (needupdate && needcache && rs_2 != null
				&& rs_2.getResultListCount() > 0) {
			DBService.getinstance(mthis).saveJsonCache(cachetype, saveUrl, bin,
					cacheTime * 1000);
		}
		if (rs_2 != null) {//rs_2非空
			if (rs_2.getInfoMap() != null) {
				CommonProtoBufResult.Map map1 = rs_2.getInfoMap();
				// Both values arrive as strings and go through Integer.parseInt, which throws
				// NumberFormatException on text that is not a number.
				String _nextPage = map1.get("nextPage");//获取map1下的key=nextPage的信息（相关页面）
				String _totalRecords = map1.get("totalRecords");//获取map1下的key=totalRecords的信息(总记录数）

				if (_totalRecords != null) {
					totalRecords = Integer.parseInt(_totalRecords);//将页面的总记录数赋值
				}
				if (!isSetAdapter) {//页面的adapter没有绑定,就绑定(只绑定一次)
					listView.setAdapter(adapter);
					isSetAdapter = true;
				}
				// "-1" ends paging outright. A missing nextPage keeps the previous value. For
				// example, "3" with rows sets nextPage to 3 and raises topage, while "3" with all
				// four lists empty resets nextPage to -1 and leaves topage unchanged.
				if (!"-1".equals(_nextPage)) {
					if (_nextPage != null) {
						nextPage = Integer.parseInt(_nextPage);
					}

					if (nextPage != -1
							&& (rs_2.getResultListCount() > 0
									|| rs_2.getExtThrRsListCount() > 0
									|| rs_2.getExtTwoRsListCount() > 0 || rs_2
										.getOptResultListCount() > 0)) {
						topage += 1;
					} else {
						nextPage = -1;
					}
					// The first page is also the last one, so the footer is removed and isEnd
					// stops onScroll from fetching.
					if (topage == 1 && nextPage == -1) {
						loadingLayout.setVisibility(View.GONE);
						try {
							listView.removeFooterView(loadingLayout);
						} catch (Exception e) {
						}
						isEnd = true;
					}
				} else {
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.GONE);
					}
					try {
						listView.removeFooterView(loadingLayout);
					} catch (Exception e) {
					}
					isEnd = true;
				}
				// The no-data tip shows only when the server reports totalRecords as 0. If the
				// value is missing, the tip is hidden.
				if (_totalRecords != null && totalRecords == 0 && needshownodata) {
					if (findViewById(R.id.txt_nodata) != null) {
						findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
					}
				} else {
					if (findViewById(R.id.txt_nodata) != null) {//有数据时隐藏没有数据的提示
						findViewById(R.id.tip_nodata).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Intentionally empty; all paging happens in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView v, int state) {//当滚动状态改变时调用该方法
	}

	/**
	 * Does nothing until a subclass has set listView. The footer is added here, before OnGetBin
	 * sets the adapter, which is the order older Android list views require for footers.
	 */
	public void initList() {
		if (listView != null) {
			if (groupData == null) {
				groupData = new ArrayList<HashMap<String, String>>();
			}
			if (childData == null) {
				childData = new ArrayList<List<HashMap<String, String>>>();
			}
			buildLoading();//加载loading页面
			if (needurl && listView != null) {
				listView.addFooterView(loadingLayout);
			}
			listView.setOnScrollListener(this);
			if (needurl) {
				getBin(url, true);
			}
		}
	}

	/**
	 * Each call creates a new footer and replaces loadingLayout, progressBar and loadingtxt.
	 * Callers remove the old footer before adding the new one.
	 */
	protected void buildLoading() {//构建在列表底部显示的loading条
		LinearLayout layout = new LinearLayout(this);//线性布局
		layout.setOrientation(LinearLayout.HORIZONTAL);//水平布局
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, DdUtil.mLayoutParams);
		loadingtxt = new TextView(this);
		loadingtxt.setText("加载中...");
		loadingtxt.setTextColor(getResources().getColor(R.color.black));
		loadingtxt.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(loadingtxt, DdUtil.FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, DdUtil.mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
	}

	protected void reload() {
		isReload = true;
		isEnd = false;
		topage = 1;
		nextPage = -1;
		if (groupData != null) {
			groupData.clear();
		}
		if (childData != null) {
			childData.clear();
		}
		rs_2 = null;
		listView.removeAllViewsInLayout();
		try {
			listView.removeFooterView(loadingLayout);
		} catch (Exception e) {
		}
		// This clears the shared caching flag, so this fetch and later ones skip both cache reads
		// and cache writes until setCacheTime turns it back on.
		needcache = false;
		buildLoading();
		listView.addFooterView(loadingLayout);
		// The footer stays hidden until onScroll shows it for a page request.
		loadingLayout.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		getBin(url, true, true, null);
	}

	/**
	 * 重新刷新数据，不需要关闭页面
	 */
	public void reloadandInti() {
		reloadandInti(true, null);
	}

	/**
	 *scroll to buttom to get data
	 */
	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (isEnd || !needurl) {
			return;
		}
		// Example: firstVisibleItem 5 and visibleItemCount 6 give lastItem 10. A totalItemCount of
		// 11, which includes the footer, leaves a difference of 1 and triggers a load. The check
		// on totalItemCount above 2 keeps an almost empty list from triggering one.
		lastItem = (firstVisibleItem + visibleItemCount - 1);
		if (totalItemCount > 2 && totalItemCount - lastItem == 1) {
			if (nextPage != -1) {
				// Footer visibility works as the in-flight guard. It is shown when a request
				// starts and hidden by OnGetBin or the error handler, so repeated scroll events do
				// not send duplicate requests.
				if (loadingLayout.getVisibility() != View.VISIBLE) {
					loadingLayout.setVisibility(View.VISIBLE);
					getBin(new StringBuilder(String.valueOf(url)).append("&topage=")
							.append(topage).toString(), false);
				}
			} else {
				// At the bottom with no next page, the footer is dropped once and isEnd stops any
				// further checks.
				if (listView.getFooterViewsCount() > 0) {
					loadingLayout.setVisibility(View.GONE);
					listView.removeFooterView(loadingLayout);
					adapter.notifyDataSetChanged();
				}
				isEnd = true;
			}
		}
	}

	/**
	 * Works like reload, but keeps needcache as it is, lets the caller choose cache use and a
	 * callback, and wraps the reset in a try so the fetch still runs if a step throws.
	 */
	public void reloadandInti(boolean needCache, ILoginCallBack icBack) {
		isReload = true;
		isEnd = false;
		topage = 1;
		nextPage = -1;
		try {
			if (groupData != null) {
				groupData.clear();
			}
			if (childData != null) {
				childData.clear();
			}
			rs_2 = null;
			listView.removeAllViewsInLayout();
			// Clearing the flag first means the adapter is always bound again.
			isSetAdapter = false;
			if (!isSetAdapter) {
				listView.setAdapter(adapter);
				isSetAdapter = true;
			} else {
				adapter.notifyDataSetChanged();
			}

			try {
				listView.removeFooterView(loadingLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			buildLoading();
			listView.addFooterView(loadingLayout);
			loadingLayout.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getBin(url, true, needCache, icBack);
	}

	/**
	 * need search
	 */
	protected void needsearch() {
		// onResume reads this flag to create the suggestions store.
		needsearch = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needsearch) {
			// Created on each resume while search is enabled; handleIntent saves queries through
			// it.
			suggestions = new SearchRecentSuggestions(this,
					"com.taldario.android.privilege.activity.search.CommonRecentSuggestionsProvider",
					1);
		}
	}

	/**
	 * Setting a cache time also turns caching on, which undoes the needcache = false set by
	 * reload.
	 */
	public void setCacheTime(float cacheTime) {
		needcache = true;
		this.cacheTime = cacheTime;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return this latest search intent.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * search recent add
	 * 
	 * @param intent
	 */
	public void handleIntent(Intent intent) {
		// Only ACTION_SEARCH intents are handled. The query is stored as a recent suggestion and
		// then passed to doMySearch.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			suggestions.saveRecentQuery(query, null);
			doMySearch(query);
		}
	}

	/**
	 * Empty hook that subclasses override to run the search.
	 */
	protected void doMySearch(String query) {

	}

}
