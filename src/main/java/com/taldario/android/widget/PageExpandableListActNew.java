/*
 * Drives a paged, endlessly scrolling expandable list. initList builds a progress footer, hooks
 * the scroll listener and fetches the first page through getBin. getBin reads a cached copy when
 * caching is on and otherwise downloads through getFromUrl; both paths end in OnGetBin, which
 * reads nextPage and totalRecords from the response's info map, attaches the adapter once,
 * advances topage and sets isEnd when no page follows. onScroll asks for the next page when the
 * footer becomes the last visible row, and reload or reloadandInti reset the paging state and
 * fetch page one again.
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

public class PageExpandableListActNew extends BaseActivity implements
		AbsListView.OnScrollListener {

	public byte[] bt;

	/**
	 * Index of the last visible row, computed in onScroll; while the footer is attached it equals
	 * totalItemCount - 1 when the footer is on screen.
	 */
	protected int lastItem = 0;

	public int totalRecords;

	/**
	 * Page to ask for next: starts at 1, is raised in OnGetBin after each page that has rows, and
	 * is appended as &topage= in onScroll.
	 */
	protected int topage = 1;

	/**
	 * -1 means no further page; any other value is the nextPage last read from the response info
	 * map.
	 */
	protected int nextPage = -1;

	private static final String TAG = "PageingListViewActivity";

	public SimpleExpandableListAdapter adapter;

	public List<HashMap<String, String>> groupData;

	public List<List<HashMap<String, String>>> childData;

	protected LinearLayout loadingLayout;

	protected ProgressBar progressBar;

	protected ExpandableListView listView;

	protected CommonProtoBufResult.rs response;

	/**
	 * true指已经显示完所有数据
	 */
	protected boolean isEnd = false;

	/**
	 * 是否已经加过适配器
	 */
	protected boolean isSetAdapter = false;

	ProgressDialog mProgressDialog;

	protected String saveUrl;

	protected String type;

	protected String url;

	private boolean needshowbuttom = false;

	/**
	 * When false, no footer is added, initList fetches nothing and onScroll never loads more
	 * pages.
	 */
	protected boolean needurl = true;

	private boolean needsearch = false;

	private TextView loadingtxt;

	boolean isReload = false;

	boolean showLoading = true;

	public boolean needupdate = false;

	/**
	 * true 初始化
	 */
	public boolean needInit = true;

	/**
	 * 加载类型
	 */
	public DdUtil.LoadingType loadingType = DdUtil.LoadingType.PAGELOADING;

	/**
	 * 缓存时间
	 */
	private float cacheTime = DBService.hour1;

	/**
	 * 无数据是否要显示默认的提示
	 */
	public boolean needshownodata = true;

	/**
	 * 无数据时显示的信息
	 */
	public String nodataMsg = "对不起,暂无数据";

	/**
	 * 用于缓存类型
	 */
	public String cachetype = "cpl";

	private SearchRecentSuggestions suggestions;

	/**
	 * Lets the anonymous callbacks below pass this activity as a Context.
	 */
	public final PageExpandableListActNew mthis = this;
	
	/**
	 * The lists start empty so a subclass can fill them or hand them to its adapter before
	 * onCreate runs.
	 */
	public PageExpandableListActNew(){
		if (groupData == null) {
			groupData = new ArrayList<HashMap<String, String>>();
		}

		if (childData == null) {
			childData = new ArrayList<List<HashMap<String, String>>>();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// saveUrl starts as the base url, so OnGetBin has a cache key before getBin has run.
		saveUrl = url;
		// initList does nothing while listView is still null, so a subclass must assign listView
		// before this point or call initList itself later.
		if (needInit) {
			initList();
		}
	}
	
	/**
	 * Hides the no-data tip and the network error view, records url as saveUrl, then reads the
	 * cache only when both needcache and isneedfromcache hold. A parse failure of the cached copy
	 * is only logged and nothing is fetched.
	 */
	public void getBin(String url, boolean showLoading, boolean isneedfromcache,ILoginCallBack icallback) {
		if(this.findViewById(R.id.txt_nodata) != null){
			this.findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		}
		if(this.findViewById(R.id.error_net) != null){
			this.findViewById(R.id.error_net).setVisibility(View.GONE);
		}
		
		saveUrl = url;
		this.showLoading = showLoading;
		
		if (needcache && isneedfromcache) {
			// 优先从缓存读取
			bt = DBService.getinstance(mthis).getBinCache(
					mthis, url,true);
			
			if (bt != null && bt.length > 0) {
				try {
					response = CommonProtoBufResult.rs
							.parseFrom(this.bt);
					// All four list counts at 0 mean the cached copy has no rows, so it counts as
					// a miss and the url is downloaded instead.
					if (response.getResultListCount() <= 0
							&& response.getExtThrRsListCount() <= 0
							&& response.getExtTwoRsListCount() <= 0
							&& response
									.getOptResultListCount() <= 0) {
						getFromUrl(url, icallback);
					} else {
						
						OnGetBin();
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			} else {
				getFromUrl(url, icallback);
			}
		} else {
			getFromUrl(url, icallback);
		}
	}

	/**
	 * Short form used for paging: the cache may be read and no callback runs.
	 */
	public void getBin(String url, boolean showLoading) {
		getBin(url, showLoading, true, null);
	}
	
	private void getFromUrl(final String url, final ILoginCallBack iCallBack) {

		// Pages after the first switch PAGELOADING to NOLOADING so only the footer shows progress;
		// for example topage 3 with PAGELOADING gives NOLOADING.
		DdUtil.LoadingType lt = loadingType;
		if ((topage>1) && loadingType == DdUtil.LoadingType.PAGELOADING) {
			lt = DdUtil.LoadingType.NOLOADING;
		}

		DdUtil.getBin(mthis, url, lt,
				new OnGetBinListener() {

					@Override
					public void onGet(int value) {
						if (loadingtxt != null) {
							// The footer text shows download progress, e.g. 40 becomes "40%".
							loadingtxt.setText(value + "%");
						}
					}

					@Override
					public void onGetFinish(
							CommonProtoBufResult.rs response, byte[] bytes) {
						// Restores the footer text that onGet replaced with a percentage.
						loadingtxt.setText("加载中...");
						PageExpandableListActNew.this.response = response;
						OnGetBin();

						// Only responses with at least one row in any of the four lists are
						// stored, with cacheTime multiplied by 1000.
						if (needcache && (PageExpandableListActNew.this.response.getResultListCount() > 0
								|| PageExpandableListActNew.this.response.getExtThrRsListCount() > 0
								|| PageExpandableListActNew.this.response.getExtTwoRsListCount() > 0
								|| PageExpandableListActNew.this.response
										.getOptResultListCount() > 0)) {
							try {
								DBService.getinstance(mthis)
										.saveBinCache(
												cachetype,
												url,
												bytes,
												cacheTime * 1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The callback runs after both success and failure.
						if (iCallBack != null) {
							iCallBack.OnLogin();
						}
					}

					@Override
					public void onGetBinError(String msg) {
						if (iCallBack != null) {
							iCallBack.OnLogin();
						}
						
						// Only a failure on page one swaps the list for the error view; a failure
						// on a later page just hides the footer below.
						if(topage == 1 && PageExpandableListActNew.this.needurl){
							if (mthis != null) {
								mthis.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										listView.setVisibility(View.GONE);
										if(findViewById(R.id.error_net) != null){
											findViewById(R.id.error_net).setVisibility(View.VISIBLE);
										}
										if(findViewById(R.id.error_net_but) != null){
											Button error_net_but = (Button)findViewById(R.id.error_net_but) ;
											error_net_but.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View arg0) {
													findViewById(R.id.error_net).setVisibility(View.GONE);
													
													listView.setVisibility(View.VISIBLE);
													// The retry button restarts from page one with the
													// cache allowed.
													reloadandInti();
												}
											});
										}
									}
								});
							}
						}

						// 隐藏动画进度条
						loadingLayout.setVisibility(View.GONE);

					}
				});
	}
	
	/**
	 * Handles whatever is in response, from cache or network. A nextPage of "-1" ends the list;
	 * any other value updates nextPage and, if the page has rows, advances topage, while an empty
	 * page forces nextPage to -1. For example nextPage "3" on a page with rows moves topage from 2
	 * to 3.
	 */
	public void OnGetBin() {

		// 隐藏动画进度条
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}

		if (needupdate && needcache && response != null
				&& response.getResultListCount() > 0) {
			DBService.getinstance(mthis).saveJsonCache(cachetype,
					saveUrl, bin, cacheTime * 1000);
		}
		
		if (response != null && response.getInfoMap() != null) {
			CommonProtoBufResult.Map map = response.getInfoMap();

			String _nextPage = map.get("nextPage");

			String _totalRecords = map.get("totalRecords");

			if (_totalRecords != null) {
				totalRecords = Integer.parseInt(_totalRecords);
			}

			// The adapter is attached with the first handled response; the reload methods reattach
			// it themselves.
			if (!isSetAdapter) {
				listView.setAdapter(adapter);
				isSetAdapter = true;
			}

			if (!"-1".equals(_nextPage)) {
				if (_nextPage != null) {
					nextPage = Integer.parseInt(_nextPage);
				}

				if (nextPage != -1) {
					if (response.getResultListCount() > 0
							|| response.getExtThrRsListCount() > 0
							|| response.getExtTwoRsListCount() > 0
							|| response.getOptResultListCount() > 0) {
						topage++;
					} else {
						nextPage = -1;
					}
				}

				// topage is still 1 here only when the first response had no rows or gave no
				// usable nextPage, so the footer is removed before it can show.
				if (topage == 1 && nextPage == -1) {
					loadingLayout.setVisibility(View.GONE);
					try{
						listView.removeFooterView(loadingLayout);
					}catch(Exception e){
						
					}
					// 已经显示完结束了
					isEnd = true;
				}
			} else {
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}
				
				try{
					listView.removeFooterView(loadingLayout);
				}catch(Exception e){
					
				}
					// 已经显示完结束了
					isEnd = true;
			}

			// The no-data tip shows only when totalRecords is present and equal to 0; a missing
			// value hides it.
			if (_totalRecords != null && totalRecords == 0 && needshownodata) {
				if (this.findViewById(R.id.txt_nodata) != null) {
					((TextView) this.findViewById(R.id.txt_nodata)).setText(nodataMsg);
					this.findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
				}
			} else {
				if (this.findViewById(R.id.txt_nodata) != null) {
					this.findViewById(R.id.tip_nodata)
							.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Adds the footer before the first fetch, so it is already in place when the scroll listener
	 * starts asking for pages; page one uses the base url with the loading indicator shown.
	 */
	public void initList() {

		if (listView != null) {

			if (groupData == null) {
				groupData = new ArrayList<HashMap<String, String>>();
			}

			if (childData == null) {
				childData = new ArrayList<List<HashMap<String, String>>>();
			}

			buildLoading();

			if (needurl) {
				if (listView != null) {
					listView.addFooterView(loadingLayout);
				}
			}
			listView.setOnScrollListener(this);
			if (needurl) {
				getBin(url, true);
			}
		}
	}

	/**
	 * Makes a new footer on each call, a spinner beside a centred label; loadingtxt is replaced
	 * too, so progress text goes to the newest footer.
	 */
	protected void buildLoading() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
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
		loadingLayout.addView(layout,DdUtil.mLayoutParams);
		
		loadingLayout.setGravity(Gravity.CENTER);
	}

	/**
	 * 重新加载数据
	 */
	protected void reload() {
		// Resets paging to page one and empties the group and child rows before fetching again.
		// needcache is turned off, so this and later fetches download instead of reading the cache
		// until setCacheTime turns it back on.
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
		response = null;
		listView.removeAllViewsInLayout();
		try {

			listView.removeFooterView(loadingLayout);
		} catch (Exception e) {
		}

		needcache = false;
		buildLoading();
		listView.addFooterView(loadingLayout);
		// The new footer starts hidden; onScroll shows it when it asks for the next page.
		loadingLayout.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		getBin(url, true, true, null);
	}
	
	/**
	 * Restarts from page one with the cache allowed and no callback.
	 */
	public void reloadandInti(){
		reloadandInti(true,null);
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) {

	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		if (isEnd || !needurl) {
			return;
		}

		// For example firstVisibleItem 6 and visibleItemCount 4 give lastItem 9.
		lastItem = firstVisibleItem + visibleItemCount - 1;

		// Goes on only when the last row, the footer, is in view: with totalItemCount 10, lastItem
		// must be 9. Lists of two rows or fewer never page.
		if (totalItemCount <= 2 || ((totalItemCount - lastItem) != 1)) {
			return;
		}

		if (nextPage != -1) {
			// 显示进度并自动加载
			if (loadingLayout.getVisibility() != View.VISIBLE) {
				loadingLayout.setVisibility(View.VISIBLE);
				
				// The page number follows an ampersand, so url needs to already hold a query
				// string.
				getBin(url+"&topage="+topage,false);
			}
		} else {
			// 已经显示完，隐藏进度
			if (listView.getFooterViewsCount() > 0) {
				loadingLayout.setVisibility(View.GONE);

				listView.removeFooterView(loadingLayout);
				adapter.notifyDataSetChanged();
			}
			isEnd = true;
		}
	}
	
	/**
	 * Like reload, but needcache is left as it is, the caller decides whether the cache may be
	 * read, and icBack is passed on to getBin. isSetAdapter is cleared and at once set again, so
	 * the adapter is reattached here; a failing step is logged and the fetch still runs.
	 */
	public void reloadandInti(boolean needCache,ILoginCallBack icBack){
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
			response = null;
			listView.removeAllViewsInLayout();
			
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
		
		getBin(url, true,needCache,icBack);
	}

	/**
	 * Must be called before onResume so the recent-suggestions store exists; handleIntent saves
	 * each search query to it.
	 */
	protected void needsearch() {
		needsearch = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (needsearch) {
			suggestions = new SearchRecentSuggestions(
					this,
					"com.taldario.android.privilege.activity.search.CommonRecentSuggestionsProvider",
					android.content.SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);

		}
	}

	/**
	 * Also turns caching on; cacheTime is multiplied by 1000 when an entry is stored.
	 */
	public void setCacheTime(float cacheTime) {
		needcache = true;
		this.cacheTime = cacheTime;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so getIntent returns it, then handles a search action.
		setIntent(intent);

		handleIntent(intent);
	}

	public void handleIntent(Intent intent) {
		// Get the intent, verify the action and get the query
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final String query = intent.getStringExtra(SearchManager.QUERY);

			// 保存搜索到的历史记录
			suggestions.saveRecentQuery(query, null);

			doMySearch(query);
		}
	}

	protected void doMySearch(String query) {
		// 子类应该重写该方法
	}

}
