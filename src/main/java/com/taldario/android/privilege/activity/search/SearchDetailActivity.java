/*
 * Shows a paged list of coupon search results, driven by the query URL, keyword, search type and
 * statistics map taken from the launching Intent. onCreate sets up the list and its adapter before
 * calling the superclass. When no URL was passed it requests a recommendation list itself; for
 * nearby searches it prepares the empty-result text instead. Every server reply goes through
 * OnGetBin, which appends results, switches to the recommendation view through toTuijian, or shows
 * the no-data tip. The three filter tabs all rebuild the query through updateList, and the area
 * and category tabs take their options from mTabMap, which is captured from a reply.
 */
package com.taldario.android.privilege.activity.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.CouponFilter;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.CouponFilterLoader;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.CustomSinnper;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.adapter.CouponListAdapter;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchDetailActivity extends PageListActivity {
	/**
	 * Query URL from the Intent; onCreate appends the tjmap statistics parameters to it and uses
	 * the result as the first value of url.
	 */
	public String baseurlFilter;
	boolean needDia;
	/**
	 * Number of OnGetBin calls. It is never reset, so a single-result first page opens its item
	 * directly only on the very first reply, not after a reload.
	 */
	int getcount=0;
	String keyword;
	SharedPreferences preferences;
	String center="",dfid="",order="";
	String brandintent;boolean isbrand=false;
	/**
	 * fromtypefortongji is the tjmap key set to "1" when a clicked item has recommend_flag "1".
	 * onCreate picks one of three keys, depending on whether a URL was passed and on stype.
	 */
	String fromtype,fromtypefortongji;
	/**
	 * Statistics parameters passed to every URL and click handler; onCreate replaces this with the
	 * Intent's map, or with an empty map when none was passed.
	 */
	public HashMap<String, String> tjmap=new HashMap<String, String>();
	/**
	 * Text of the no-result tip; onCreate replaces it in the missing-URL case and the nearby case.
	 */
	String notifyText="没有您要的结果";
 
	@ViewInject(id = R.id.tabview)
	View mTab;
	@ViewInject(id = R.id.areatab, click = "click")
	CustomSinnper mAreaTab;
	@ViewInject(id = R.id.kindtab, click = "click")
	public CustomSinnper mCategoryTab;
	@ViewInject(id = R.id.hottab, click = "click")
	CustomSinnper mHotTab;

	/**
	 * Extra result map taken from the first reply that carries one, and kept afterwards; the area
	 * and category tabs build their option lists from it.
	 */
	private CommonProtoBufResult.Map mTabMap;
	boolean istuijian;String stype;
	private boolean isshownodata_new=false;//是否在无查询的时候显示向用户推荐优惠券列表

	private String itype="";
	private boolean isShowTitleBar;
	private View mTjHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// needcache, url, needshownodata, listView, adapter and needurl are all assigned here,
		// before the superclass onCreate call further down.
		needcache=false;
		keyword = getIntent().getStringExtra("tit");
		tjmap = (HashMap) getIntent().getSerializableExtra("tjmap");
		if (tjmap == null) {
			tjmap = new HashMap<String, String>();
		}
		Intent in = getIntent();
		fromtype=in.getStringExtra("fromtype");
		baseurlFilter=in.getStringExtra("url");
		isbrand = in.getBooleanExtra("isbrand", false);
		stype = in.getStringExtra("stype");
		itype=in.getStringExtra("search");
		isShowTitleBar=in.getBooleanExtra("filter", true);
		
		needshownodata=false;
		setContentView(R.layout.search_detail_list);
		
		// Appends the tjmap parameters to the passed URL; url then starts from this value.
		baseurlFilter = DDService.addTj(baseurlFilter,tjmap);
		url = baseurlFilter;
		EditText head=(EditText)findViewById(R.id.g_head_top_tv);
		// Without a keyword, the search box is hidden, a plain title is shown, and isShowTitleBar
		// is forced to false, so no filter tabs are built.
		if(keyword!=null)
		{
			head.setText(keyword);
			head.setSelection(keyword.length());
			// Tapping the box opens SearchActivity with the same stype, fromtype, keyword and
			// tjmap, so the query can be edited.
			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(mthis,SearchActivity.class);
					it.putExtra("stype", stype);
					it.putExtra("fromtype", fromtype);
					it.putExtra("keyword", keyword);
					it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
					startActivity(it);
					
				}
			});
		}else{
			head.setVisibility(View.GONE);
			TextView txt_tit = (TextView) findViewById(R.id.txt_tit);
			txt_tit.setVisibility(View.VISIBLE);
			txt_tit.setText("提示");
			isShowTitleBar = false;
		}

		DdUtil.hideInput(mthis);
		listView = (ListView) findViewById(R.id.list1);
		if (aq == null)
			aq = new MyQuery(mthis);
		// The adapter reads from the shared list field, which OnGetBin fills.
		adapter = new CouponListAdapter(mthis, aq, tjmap, list, fromtype, DdUtil.getCurrentCityId(mthis), true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click records the row index when a search key is tracked and sets the
				// statistic key when the item is flagged as recommended; any exception is printed
				// and the click is dropped.
				try {
					CommonProtoBufResult.Map map = (CommonProtoBufResult.Map) list.get(position);
					if (tjmap.get("statsearchkey") != null) {
						tjmap.put("statsearchkeyindex", String.valueOf(position));
					}
					if (map.get("recommend_flag") != null && "1".equals(map.get("recommend_flag"))) {
						tjmap.put(fromtypefortongji, "1");
					}
					DDService.dealListClickFun(mthis, (CommonProtoBufResult.Map) list.get(position), tjmap, fromtype,DdUtil.getCurrentCityId(mthis));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
			// With no URL, needurl is turned off, because the request is made after super.onCreate
			// from qrtjurl instead.
			if (getIntent().getStringExtra("url") == null) {
				needurl = false;
			}
			setAdsHeader();
		
			
		super.onCreate(savedInstanceState);
		// A missing URL turns on recommendation mode. The request is built from the pid extra, the
		// device coordinates and the location city id, and a qrtjurl extra replaces the default
		// endpoint. The reply is stored in rs_2 and resultMessage and handled by OnGetBin; errors
		// are ignored.
		if (getIntent().getStringExtra("url") == null) {
			isshownodata_new = true;
			fromtypefortongji = "fromqrrecommend";
			notifyText = "此二维码已失效";
			aq.id(R.id.txt_nors).text(notifyText);
			((TextView) findViewById(R.id.g_head_top_tv)).setText("提示");
			aq.id(R.id.img_1).image(R.drawable.prompt_1);
			String[] xy = DdUtil.getXy(mthis);
			String qrtjurl = DdUtil.getUrl(mthis, R.string.get_recommend_similar_coupon);
			if (getIntent().getStringExtra("qrtjurl") != null) {
				qrtjurl = getIntent().getStringExtra("qrtjurl");
			}
			DdUtil.getBin(mthis, qrtjurl + "?pid=" + getIntent().getStringExtra("pid") + "&y=" + xy[1]
					+ "&x=" + xy[0]+"&g_mapid="+DdUtil.getLocationCityId(mthis),
					DdUtil.LoadingType.PAGELOADING, new OnGetBinListener() {
						@Override
						public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
							rs_2 = resultMessage = bin;
							OnGetBin();
						}
						@Override
						public void onGetBinError(String msg) {
						}

						@Override
						public void onGet(int precent) {
							
						}
					});
		} else {
			// Nearby searches also fall back to recommendations. The header line names the current
			// city, or a whole-city word when the name is null or the text "null".
			if (Preferences.SEARCH_NEAR.equals(stype)) {
				isshownodata_new = true;
				fromtypefortongji = "fromnearsearchrecommend";
				notifyText = "附近没有您要的结果";
				aq.id(R.id.txt_nors).text(notifyText);
				String cityName = DdUtil.getCurrentCityName(mthis);
				if (cityName != null && !cityName.equals("null")) {
					aq.id(R.id.txt_tj_1).text("全" + cityName + "关于" + "″" + keyword + "″" + "的优惠");
				} else {
					cityName = "全城";
					aq.id(R.id.txt_tj_1).text(cityName + "关于" + "″" + keyword + "″" + "的优惠");
				}
			} else {
				fromtypefortongji = "fromsearchrecommend";
			}
		}
		// Filter tabs exist only for non-nearby searches that show the title bar.
		if (!Preferences.SEARCH_NEAR.equals(stype) && isShowTitleBar) {
			initAreaTab();
			initCategoryTab();
			initHotTab();
		}
		// The tabs stay hidden until OnGetBin receives a reply with results.
		mTab.setVisibility(View.GONE);
	}
	
	@Override
	public void OnGetBin() {
		getcount++;
		if (rs_2 != null) {
			// A missing or non-numeric totalRecords leaves rec at 0, which sends the reply to the
			// recommendation or no-data branch.
			String totalRecords = rs_2.getInfoMap().get("totalRecords");
			int rec = 0;
			try
			{
				rec=Integer.valueOf(totalRecords);
			}
			catch(Exception e)
			{e.printStackTrace();}
			aq.id(R.id.search_detail_ll_noinfo).gone();
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
			// For normal results, the superclass handles paging first, then the items are
			// appended. Example: on the first call, a page 1 holding one item also opens that item
			// at once through dealListClickFun.
			if (rec > 0&&rs_2.getResultListList()!=null&&rs_2.getResultListList().size()>0) {// 有搜索结果
				super.OnGetBin();
				if(topage ==  1 && rs_2.getResultListList().size()==1 && getcount==1){
					CommonProtoBufResult.Map hm = rs_2.getResultListList().get(0);
					DDService.dealListClickFun(mthis, hm, tjmap, fromtype, DdUtil.getCurrentCityId(mthis));
				}
				CommonProtoBufResult.Map map;
				for (int i = 0; i < rs_2.getResultListList().size(); i++) {
					map = rs_2.getResultListList().get(i);
					list.add(map);
				}
				listView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				if (!Preferences.SEARCH_NEAR.equals(stype) && isShowTitleBar) {
					mTab.setVisibility(View.VISIBLE);
				}
			} else if (rec == 0 && rs_2.getResultListList().size() > 0
					&& isshownodata_new) {
				list.clear();
				int size = rs_2.getResultListList().size();
				for (int i = 0; i < size; i++) {
					CommonProtoBufResult.Map data = rs_2.getResultListList().get(i);
					Map<String, String> map = DdUtil.getMapFromBin(data);
					if (map.get("title") != null) {
						map.put("poiname", map.get("title").toString());
					}
					if (map.get("title_long") != null) {
						map.put("poiintroduce", map.get("title_long").toString());
					}
					// Stays at 1 when poi_num is missing or not a number, so the single-store
					// address is used.
					int poinums = 1;
					if (map.get("poi_num") != null) {
						try {
							poinums = Integer.parseInt(map.get("poi_num"));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					if (poinums > 1) {
						map.put("address", "门店(" + poinums + "家)");
					} else {
						if (map.get("address") != null) {
							map.put("address", map.get("address").toString());
						}
						if (map.get("ccname_or_cdname") != null && map.get("ccname_or_cdname").length() > 0) {
							map.put("address", map.get("ccname_or_cdname") + " " + map.get("address"));
						}
					}
					map.put("clicks", map.get("buy_use_desc"));
					if (map.get("image_small") != null) {
						map.put("imgsrc", map.get("image_small"));
					}
					if (map.get("discount_rate") != null) {
						map.put("discount", map.get("discount_rate"));
					}
					if (map.get("id") != null) {
						map.put("id", map.get("id"));
					}
					list.add(map);
				}
				toTuijian();
				if (!Preferences.SEARCH_NEAR.equals(stype) && isShowTitleBar) {
					mTab.setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
				TextView txt_nodata = (TextView) findViewById(R.id.txt_nodata);
				txt_nodata.setText(notifyText);
			}
			// mTabMap is set only once, from the first reply with extra lists, and only when the
			// tabs are shown.
			if (rs_2.getExtThrRsListCount() > 0) {
				if (!Preferences.SEARCH_NEAR.equals(stype) && isShowTitleBar) {
					if (mTabMap == null) {
						mTabMap = rs_2.getExtThrRsListList().get(0);
					}
				}
			}
		}else{
			// A null reply also goes to toTuijian, which does nothing unless recommendation mode
			// is on.
			toTuijian();
		}
	}
	
	private void toTuijian()
	{
		// Hides the main list and shows the recommendation list. The header is inflated once and
		// kept in mTjHeader, and it is added only while list_tj has no header, so repeated calls
		// do not stack headers. Because of the header, item positions are shifted by one.
		if (isshownodata_new) {
			istuijian = true;
			listView.setVisibility(View.GONE);
			aq.id(R.id.search_detail_ll_noinfo).visible();
			DDService.showListView = false;
			CouponListAdapter adapter_tj = new CouponListAdapter(mthis, tjmap, list, DdUtil.getLocationCityId(mthis)); // OnGetBin fills list with HashMaps
			View hview=mTjHeader;
			if(hview==null){
				hview=aq.inflate(null, R.layout.search_detail_head, null);
				mTjHeader=hview;
			}
			if(aq.id("list_tj").getListView().getHeaderViewsCount()==0){
				aq.id("list_tj").addHeaderView(hview);
			}
			if(getIntent().getStringExtra("url") == null){
				aq.id(hview).id("img_1").image(R.drawable.prompt_1);
				aq.id(hview).id(R.id.txt_1).text("此二维码已失效");
			} else if(Preferences.SEARCH_NEAR.equals(stype)){
				aq.id(hview).id(R.id.txt_1).text("附近没有您要的结果");
				String cityName = DdUtil.getCurrentCityName(mthis);
				if (cityName != null && !cityName.equals("null")) {
					aq.id(R.id.txt_tj_2).text("全" + cityName + "关于" + "″" + keyword + "″" + "的优惠");
				} else {
					cityName = "全城";
					aq.id(R.id.txt_tj_2).text(cityName + "关于" + "″" + keyword + "″" + "的优惠");
				}
			}
			// The second tip line is hidden when there are no recommendation items.
			if(list==null||list.size()==0){
				aq.id(hview).id(R.id.txt_tj_2).gone();
			}else{
				aq.id(hview).id(R.id.txt_tj_2).visible();
			}
			aq.id("list_tj").adapter(adapter_tj);
			if(list.size()>0){
				// Subtracts 1 from the position to skip the header. Example: a tap on the first
				// item gives position 1, which reads list index 0 and records "0".
				aq.id("list_tj").itemClicked(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							HashMap<String, String> map = (HashMap<String, String>) list.get(position-1);
							tjmap.put("statsearchkeyindex", String.valueOf(position-1));
							if (map.get("recommend_flag") != null && "1".equals(map.get("recommend_flag"))) {
								tjmap.put(fromtypefortongji, "1");
							}
							DDService.dealListClickFun(mthis, map, tjmap,DdUtil.getCurrentCityId(mthis));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			aq.id("list_tj").scrolled(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// When the in-list tip row's screen y is 105 or less, it is hidden and the
					// fixed copy ll_tjtip_new is shown; otherwise the two swap back.
					if(aq.id("ll_tjtip").getLocationOnScreen()[1]<=105){
						aq.id("ll_tjtip").invisible();
						aq.id(R.id.ll_tjtip_new).visible();
					}else{
						aq.id(R.id.ll_tjtip_new).gone();
						aq.id("ll_tjtip").visible();
					}
				}
			});
		}
	}
	
	/**
	 * After normal binding, loads giftimg from its URL or shows the placeholder, and shows txt_des
	 * only when giftbrief is non-empty. Rows are read from the activity's list by position.
	 */
	public class ListTjAdapter extends SimpleAdapter {
		Context context;
		public ListTjAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context=context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=super.getView(position, convertView, parent);
			HashMap<String, String> map = (HashMap<String, String>) list.get(position);
			ImageView giftimg=(ImageView)view.findViewById(R.id.giftimg);
			Object imgpath = map.get("giftimg");
			if(imgpath!=null&&((String)imgpath).length()>0&&!"null".equals((String)imgpath)){
				aq.id(giftimg).image((String)imgpath, false, true, 0, R.drawable.none);
			}else{
				giftimg.setImageResource(R.drawable.none);
			}
			//设置简介是否显示
			if(map.get("giftbrief")!=null && map.get("giftbrief").length() != 0){
				view.findViewById(R.id.txt_des).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.txt_des).setVisibility(View.GONE);
			}
			return view;
		}
	}
	
	@Override  
	protected void clickAds(View view) {
		// After the superclass handles the ad, its item map is read from tag ad_tag2, and ad_tag3
		// is recorded as fromAd before the item is opened.
		super.clickAds(view);
		try {
			HashMap<String, String> map = (HashMap<String, String>) view.getTag(R.id.ad_tag2);
			tjmap.put("fromAd",String.valueOf(view.getTag(R.id.ad_tag3)));
			DDService.dealListClickFun(mthis, map, tjmap,DdUtil.getCurrentCityId(mthis));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void reload() {//刷新
		// Leaves recommendation mode, cancels pending requests and resets paging: page 1, nextPage
		// -1, not ended, with an empty list and no stored reply. The footer is then rebuilt and
		// the adapter reattached.
		if (istuijian) {
			istuijian = false;
			aq.id(R.id.search_detail_ll_noinfo).gone();
		}
		DdUtil.CancelAsyc();
		isReload = true;
		isEnd = false;
		topage = 1;
		nextPage = -1;
		list.clear();
		rs_2 = resultMessage = null;
		listView.removeAllViewsInLayout();
		try {
			// A failed footer removal is ignored, so the reset still continues.
			listView.removeFooterView(loadingLayout);
		} catch (Exception e) {}
		needcache = false;
		buildLoading();
		loadingLayout.setVisibility(View.GONE);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void buildLoading() {
		// The footer's click hides it when topage is -1. Otherwise it requests the page topage
		// only while the label reads the idle text, so a tap during loading does not start a
		// second request.
		loadingLayout=(LinearLayout)aq.inflate(null, R.layout.pagefooter, null);
		aq.id(loadingLayout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingtxt=aq.id(loadingLayout).id(R.id.txt1).getTextView();
				if (topage == -1) {
					if(loadingLayout!=null){
						loadingLayout.setVisibility(View.GONE);
						aq.id(loadingLayout).id(R.id.pb1).gone();
					}
				}
				else if("点击加载更多".equals(aq.id(loadingLayout).id(R.id.txt1).getText().toString()))
				{
					aq.id(loadingLayout).id(R.id.txt1).text("加载中...");
					aq.id(loadingLayout).id(R.id.pb1).visible();
					getBin(url + "&topage=" + topage, true, false, null);
				}
			}
		});
	}
	
	private void updateList() {
		// Rebuilds the search URL from the current tab keys and the keyword for the current city,
		// then refreshes with a loading indicator.
		StringBuffer condition = new StringBuffer();

		// Each tab key starts with "&" or is empty (defaults "&centertype=1", "", "&order=hot").
		// Joined, they give a query such as
		// "?g_mapid=…&centertype=1&order=hot&keyname=…&searchtype=coupon".
		condition.append(mAreaTab.getKey());
		condition.append(mCategoryTab.getKey());
		condition.append(mHotTab.getKey());

		// If encoding fails, the raw keyword is sent.
		String encodedKeyword = keyword;
		try {
			encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		condition.append("&keyname="+encodedKeyword);
		condition.append("&searchtype=coupon");
		
		// filterframe stays in the shared tjmap, so it also goes out with later clicks.
		tjmap.put("filterframe", "1");
		super.url = DDService.addTj(DdUtil.getUrl(mthis, R.string.search_by_input)+"?g_mapid="+DdUtil.getCurrentCityId(mthis)+condition.toString(),tjmap);
		isRefreshNeedLoading = true;
		refresh();
	}
	
	private void initHotTab() {
		// The default key is "&order=hot".
		mHotTab.setDefaulText("高人气", "&order=hot");
		mHotTab.singleLine(true);

		mHotTab.setSinnperListener(new CustomSinnper.OnClickListener() {
			@Override
			public List<CouponFilter> onParsing() {
				return CouponFilterLoader.getInstance().getOrders(false);
			}

			@Override
			public void itemClick(CouponFilter filter, int position) {
				// For the distance option, the device coordinates are appended to its key.
				// Example: with xy {"116.3","39.9"}, the key becomes keyword + "&x=116.3&y=39.9".
				if(filter.equals(new CouponFilter("离我最近"))){
					String[] xy = DdUtil.getXy(mthis);
					mHotTab.setKey(filter.getKeyword()+"&x="+xy[0]+"&y="+xy[1]);
				}
				updateList();
			}
		});
	}
	
	private void initCategoryTab() {
		mCategoryTab.setDefaulText("全部分类", "");
		// 大类换行显示
		mCategoryTab.singleLine(false);

		mCategoryTab.setSinnperListener(new CustomSinnper.OnClickListener() {
			@Override
			public List<CouponFilter> onParsing() {
				// Category options come from mTabMap, using "categoryname" as the default key.
				CouponFilterLoader.Keyword mhomepagetype = new CouponFilterLoader.Keyword();
				mhomepagetype.setDefaultKey("categoryname");
				return CouponFilterLoader.getInstance().getCategoryList(mthis, mTabMap, mhomepagetype);
			}

			@Override
			public void itemClick(CouponFilter filter, int position) {
				updateList();
			}
		});
	}
	
	private void initAreaTab() {
		// The default key is "&centertype=1"; the options are built from mTabMap.
		mAreaTab.setDefaulText("全部区域", "&centertype=1");
		mAreaTab.setSinnperListener(new CustomSinnper.OnClickListener() {
			@Override
			public List<CouponFilter> onParsing() {
				return CouponFilterLoader.getInstance().getAreaList(mthis, mTabMap);
			}

			@Override
			public void itemClick(CouponFilter filter, int position) {
				updateList();
			}
		});
	}
}
