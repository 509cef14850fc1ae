/*
 * Base activity for a paged list whose data arrives as a protobuf result, read from a local cache
 * or fetched over the network. onCreate calls initList, which builds the "load more" footer, hooks
 * pull-to-refresh and requests the first page through getBin. getBin falls back to getFromUrl
 * whenever the cache is off, empty or unparsable, and both paths end in OnGetBin. OnGetBin reads
 * the paging keys, advances topage and decides whether the footer stays. The paging state (topage,
 * nextPage, isEnd) is shared by every path, and reload, refresh and reloadandInti reset it to page
 * one before the next request.
 */
package com.taldario.framework.pinnedlistview;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DensityUtil;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.google.protobuf.InvalidProtocolBufferException;
import com.nineoldandroids.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

public class AlbumListBaseActivity extends BaseActivity {
	protected AlbumListAdapter albumListAdapter;//基本网络adapter
	protected SectionListAdapter sectionListAdapter;
	protected DensityUtil densityUtil;
	protected PinnedHeaderListView listView;
	protected String type;
	protected String url;// 请求数据服务器地址
	protected String saveUrl;
	protected CommonProtoBufResult.rs resultMessage;
	protected CommonProtoBufResult.rs rs_2;// the same result as resultMessage, under the name that subclasses read
	protected LinearLayout loadingLayout;
	public byte[] bt;
	protected TextView loadingtxt;
	protected ProgressBar progressBar;
	protected int lastItem = 0;
	/**
	 * Page number the next request appends; starts at 1, and a value above 1 means later pages are
	 * being appended.
	 */
	protected int topage = 1;
	/**
	 * Next page reported by the server; -1 means no further page, and the footer click then only
	 * hides itself.
	 */
	protected int nextPage = -1;
	protected boolean isEnd = false;
	public int totalRecords;
	protected boolean isSetAdapter = false;
    public boolean isRefreshNeedLoading = false;
	protected boolean needurl = true;
	private boolean needsearch = false;
	protected boolean isReload = false;
	protected boolean showLoading = true;
	public boolean needupdate = false;
	public boolean hadInitData = false;
	public boolean needInit = true;
	public DdUtil.LoadingType loadingType = DdUtil.LoadingType.PAGELOADING;
	/** 默认缓存时间 */
	protected float cacheTime = DBService.hour1;
	public boolean needshownodata = true;
	public String nodataMsg = "对不起,暂无数据";
	public String cachetype = "cpl";
	public List<SectionListItem> list;

	public AlbumListBaseActivity() {
		if (list == null) {
			list = new ArrayList();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		densityUtil = new DensityUtil(this);
		saveUrl = url;
		// A subclass must set url and listView before this runs, or initList does nothing; with
		// needInit false it must call initList itself.
		if (needInit) {
				initList();
		}
	}

	protected void initList() {
		if (listView != null) {
			if (list == null) {
				list = new ArrayList();
			}
			buildLoading();
			if (listView instanceof PullToRefreshListView) {
				listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// With no url the refresh header is closed at once; with no network the
						// header state is set to 3 and redrawn instead of loading.
						if (DdUtil.CheckNetwork(mthis)) {
							if (null != url && url.length() > 0)
								refresh();
							else {
								listView.onRefreshComplete();
							}
						} else {
							listView.state = 3;
							listView.changeHeaderViewByState();
						}

					}
				});
			}
			if (needurl) {
				getBin(url, true);
			}
		}
	}
		
	public void getBin(String url,boolean showLoading,boolean isneedfromcache,ILoginCallBack icallback) {
		if(findViewById(R.id.txt_nodata)!=null){
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		}
		if(findViewById(R.id.error_net)!=null){
			findViewById(R.id.error_net).setVisibility(View.GONE);
		}
		// Records the exact url requested, so a page request such as url&topage=2 becomes saveUrl
		// and its own cache key.
		saveUrl = url;
		this.showLoading = showLoading;
		if (needcache && isneedfromcache) {
			bt = DBService.getinstance(mthis).getBinCache(mthis, url, true);
			if (null != bt && bt.length > 0) {
				try {
					rs_2 = resultMessage = CommonProtoBufResult.rs.parseFrom(bt);
					// A cached result counts as usable only if at least one of the four lists is
					// non-empty; an empty or unparsable cache falls through to the network.
					if(resultMessage.getResultListCount()>0||resultMessage.getExtThrRsListCount()>0||resultMessage.getExtTwoRsListCount()>0||resultMessage.getOptResultListCount()>0){
						OnGetBin();
						if(findViewById(R.id.loading_net)!=null){
							findViewById(R.id.loading_net).setVisibility(View.GONE);
						}
					}else{
						getFromUrl(url,icallback);
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					getFromUrl(url,icallback);
				}
			} else {// 缓存不存在或过期
				getFromUrl(url,icallback);
			}
		} else {// 不缓存数据
			getFromUrl(url,icallback);
		}
	}
	
	public void getBin(String url,boolean showLoading) {
		getBin(url, showLoading,true,null);
	}

	protected void getFromUrl(final String url,final ILoginCallBack iCallBack) {
		DdUtil.LoadingType loadType = loadingType;
		// Example: loading page 2 with PAGELOADING, or any call with showLoading false, switches
		// to NOLOADING, so only the first page shows full-page loading.
		if((topage>1 && (loadingType == DdUtil.LoadingType.PAGELOADING)) || !showLoading)
			loadType = DdUtil.LoadingType.NOLOADING;
		DdUtil.getBin(mthis, url, loadType, new OnGetBinListener() {
			@Override
			public void onGet(int percent) {
				if(loadingtxt!=null)
					loadingtxt.setText(percent + "%");
			}
			
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin,byte[] binData) {
				rs_2 = resultMessage = bin;
				// On page one the old rows are dropped before OnGetBin runs, so a reload replaces
				// the list instead of appending to it.
				if (topage == 1) {
					if (null != list)
						list.clear();
				}
				OnGetBin();
				// Only results with some list content are cached, for cacheTime multiplied by
				// 1000.
				if (needcache && (resultMessage.getResultListCount() > 0||resultMessage.getExtThrRsListCount()>0||resultMessage.getExtTwoRsListCount()>0||resultMessage.getOptResultListCount()>0)) {
					try {
						DBService.getinstance(mthis).saveBinCache(cachetype,url, binData, cacheTime * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The callback runs on success and on error alike, which lets refresh always close
				// the pull-to-refresh header.
				if(iCallBack!=null){
					iCallBack.OnLogin();
				}
			}
			
			@Override
			public void onGetBinError(String msg) {
				if(iCallBack!=null){
					iCallBack.OnLogin();
				}
				// The retry view only appears when the first page fails; a failed later page just
				// hides the footer.
				if (topage == 1 && needurl) {
					if (null != mthis) {
						mthis.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								listView.setVisibility(View.GONE);
								if(findViewById(R.id.error_net_but)!=null){
									Button error_net_but = (Button) findViewById(R.id.error_net_but);
									View view = findViewById(R.id.error_net);
									if(view!=null){
										view.setVisibility(View.VISIBLE);
									}
									error_net_but.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											findViewById(R.id.error_net).setVisibility(View.GONE);
											listView.setVisibility(View.VISIBLE);
											// Retry restarts from page one, allowing the cache and
											// showing loading.
											reloadandInti();
										}	
									});
								}
							}
						});
					}
				}
				loadingLayout.setVisibility(View.INVISIBLE);
				OnGetBinError();
			}
		});
	}

	public void OnGetBin() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
			aq.id(loadingLayout).id(R.id.txt1).text("点击加载更多");
			aq.id(loadingLayout).id(R.id.pb1).gone();
		}
		// Saves the json cache only when needupdate and needcache are both set and resultList is
		// non-empty.
		if (needupdate) {
			if(needcache && (resultMessage != null)
					&& (resultMessage.getResultListCount() > 0)){
				DBService.getinstance(mthis).saveJsonCache(cachetype,saveUrl, bin, cacheTime * 1000);
			}
		}
		if (resultMessage != null && resultMessage.getInfoMap() != null) {
			CommonProtoBufResult.Map infoMap = resultMessage.getInfoMap();
			String _nextPage = infoMap.get("nextPage");
			String _totalRecords = infoMap.get("totalRecords");
			String _pageSize = infoMap.get("pageSize");
			if(null != _totalRecords)
				totalRecords = Integer.parseInt(_totalRecords);
			// A missing nextPage key still enters this branch and keeps the previous nextPage
			// value.
			if (!"-1".equals(_nextPage)) {
				if(null != _nextPage)
					nextPage = Integer.parseInt(_nextPage);

				// Example: pageSize 20 with totalRecords 8 means everything fits on one page, so
				// nextPage becomes -1.
				if(null != _pageSize && Integer.parseInt(_pageSize) > totalRecords){
					nextPage = -1;
				}

				// Example: nextPage 2, totalRecords 45, pageSize 20 and a non-empty list move
				// topage from 1 to 2, and the footer stays.
				if (nextPage != -1&&(resultMessage.getResultListCount()>0||resultMessage.getExtThrRsListCount()>0||resultMessage.getExtTwoRsListCount()>0||resultMessage.getOptResultListCount()>0)) {
					topage++;
				} else {
					nextPage = -1;
				}
				
				try{
					// topage is still 1 only when no further page exists after the first, so the
					// footer is dropped for good.
					if (topage == 1&&nextPage==-1) {
						aq.id(loadingLayout).id(R.id.txt1).gone();
						listView.removeFooterView(loadingLayout);
						isEnd = true;
					}else{
						try{
							listView.removeFooterView(loadingLayout);
						}catch(Exception e){}
						addFooter();
						loadingLayout.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
				}
			} else {
				if (listView.getFooterViewsCount() > 0 && loadingLayout != null)
					listView.removeFooterView(loadingLayout);
				isEnd = true;
			}
			albumListAdapter.notifyDataSetChanged();
			if (has_title) {
				// Restores the scroll position captured by the footer click, so appending a page
				// does not jump the list.
				listView.setSelectionFromTop(current_pos, current_pos_loc);
			}
			// The empty-data tip needs the totalRecords key present with value 0 and is shown only
			// while on page one.
			if (_totalRecords != null && totalRecords == 0 && needshownodata) {
				if (topage == 1)
					if (findViewById(R.id.txt_nodata) != null) {
						findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
						TextView txt_nodata =  (TextView) findViewById(R.id.txt_nodata);
						txt_nodata.setText(nodataMsg);
					}
			}
		}
	}

	protected void OnGetBinError() {
	}

	protected void buildLoading() {
		loadingLayout = (LinearLayout) aq.inflate(null,R.layout.pagefooter, null); 
		aq.id(loadingLayout).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept so onGet in getFromUrl can write download progress into the footer text.
				loadingtxt = aq.id(loadingLayout).id(R.id.txt1).getTextView();
				// With nextPage at -1 (last page loaded), a click hides the footer and clears the
				// exclusion list without loading.
				if (nextPage == -1) {
					if (loadingLayout != null){
						loadingLayout.setVisibility(View.GONE);
						aq.id(loadingLayout).id(R.id.pb1).gone();
					}
					remove_repeat = "";
					return;
				}
				// Ignores clicks while the text reads "加载中...", so a second click cannot start a
				// parallel request for the same page.
				if (!"点击加载更多".equals(aq.id(loadingLayout).id(R.id.txt1).getText().toString()))
					return;
				DDService.second = true;
				if (null != listView) {
					try {
						current_pos = listView.getFirstVisiblePosition();
						int top_pos;
						int pos_count = 0;
					    // pos_count stays 0 on both branches, so the loop below adds nothing and
					    // the offset comes from the first child's top alone.
					    if(listView.getChildAt(0)==null){
					    	top_pos = 0;
					    	pos_count = 0;
					    }else{
					    	top_pos = listView.getChildAt(0).getTop();
					    	pos_count = 0;
					    }
						int haveHeight = 0;
						for (int i = 0; i < pos_count; i++) {
							haveHeight += listView.getChildAt(i).getMeasuredHeight();
						}
						// Gives the offset of the first visible row from the list top. Example:
						// a first visible child with a top of -30 gives -30.
						current_pos_loc = -haveHeight + top_pos;
						System.out.println("间距==" + current_pos_loc);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				aq.id(loadingLayout).id(R.id.txt1).text("加载中...");
				aq.id(loadingLayout).id(R.id.pb1).visible();
				listView.getFirstVisiblePosition();
				// Example: with topage 2 and remove_repeat blank the request is url + "&topage=2";
				// otherwise exclude_couponids is appended too.
				if(remove_repeat == null || "".equals(remove_repeat.trim()))
					getBin(url + "&topage=" +topage , false);
				else
					getBin(url + "&topage=" +topage + "&exclude_couponids=" + remove_repeat, false);
			}
		});
		
	}
	
	/**
	 * Resets paging and clears rows, result and footer without starting a request; it also turns
	 * caching off for later loads.
	 */
	protected void reload() {
		DdUtil.CancelAsyc();
		isReload = true;
		isEnd = false;
		topage = 1;
		nextPage = -1;
		list.clear();
		rs_2 = resultMessage = null;
		// After the old footer is removed, a fresh one is built and kept hidden until OnGetBin
		// shows it.
		listView.removeAllViewsInLayout();
		try {
			listView.removeFooterView(loadingLayout);
		} catch (Exception e) {
		}
		needcache = false;
		buildLoading();
		loadingLayout.setVisibility(View.GONE);
	}
	
	private void addFooter() {
		// Removing before adding keeps a second copy of the footer from being added.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingLayout, null, false);
		} else {
			try {
				listView.removeFooterView(loadingLayout);
			} catch (Exception e) {
			}
			listView.addFooterView(loadingLayout, null, false);
		}
	}
	
	public void reloadandInti() {
		DdUtil.CancelAsyc();
		reloadandInti(true,true,null);
	}	
	
    /**
     * Pull-to-refresh entry: resets to page one and reloads while skipping the cache;
     * isRefreshNeedLoading only decides whether loading is shown.
     */
    public void refresh(){
    	if(isNeedLoactioninit()){
    		needLoactioninit();
    	}
		isReload = true;
		isEnd = false;
		topage = 1;
		nextPage = -1;
        if(isRefreshNeedLoading){
    		reloadandInti(false,true,new ILoginCallBack() {
				@Override
				public void OnLogin() {
					if(listView instanceof PullToRefreshListView)
						listView.onRefreshComplete();
				}
			});
        }else{
    		reloadandInti(false,false,new ILoginCallBack() {
				@Override
				public void OnLogin() {
					if(listView instanceof PullToRefreshListView)
						listView.onRefreshComplete();
				}
			});
        }
    }
	
	/**
	 * needCache decides whether getBin may answer from cache, and needLoading becomes showLoading;
	 * icBack runs when a network load ends.
	 */
	public void reloadandInti(boolean needCache,boolean needLoading,ILoginCallBack icBack) {
		isReload = true;
		isEnd = false;
		topage = 1;
		nextPage = -1;
		try {
			if(needLoading){
				// Child views are cleared only when loading is shown and the list is not an
				// AdapterView.
				if(!(listView instanceof AdapterView)){
					listView.removeAllViews();
				}
			}
			try {
				rs_2 = resultMessage = null;
				listView.removeFooterView(loadingLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			buildLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getBin(url,needLoading,needCache,icBack);
	}
	
	protected int current_pos = 0;
	protected int current_pos_loc = 0;
	protected boolean has_title = false;
	
	protected void needsearch() {
		needsearch = true;
	}

	/**
	 * Turns caching on as well, so setting a cache time is enough to enable both reading and
	 * saving the cache.
	 */
	public void setCacheTime(float cacheTime) {
		this.needcache = true;
		this.cacheTime = cacheTime;
	}

    private SearchRecentSuggestions suggestions;


	/**
	 * Extra exclude_couponids value for page requests; a footer click after the last page resets
	 * it to empty.
	 */
	private String remove_repeat = "";
	
	@Override
	protected void onNewIntent(Intent intent) {
		  // Stores the new intent so later getIntent calls return it rather than the one that
		  // started the activity.
		  setIntent(intent);  
		  handleIntent(intent);
	}
	public void handleIntent(Intent intent) {
	  // Only search intents are handled: the query is saved to recent suggestions when a
	  // suggestions object exists, then passed to doMySearch.
	  if (Intent.ACTION_SEARCH.equals(intent.getAction())) {  
	    String query = intent.getStringExtra(SearchManager.QUERY);  
	    if (suggestions != null)
	    	suggestions.saveRecentQuery(query, null);  
	    doMySearch(query);  
	  }  
	}  
	protected void doMySearch(String query){
		
	}

    int lastfirstVisibleItem = 0;

    final int scrollheight = 1;
    int firstVisibleItem_;
    AnimatorSet animSet_in;

    AnimatorSet animSet_out;
    boolean istbhide;

    ProgressDialog mProgressDialog;
}
