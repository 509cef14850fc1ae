/*
 * Loads a paged list from a URL into a ListView and builds the tag, footer and scroll behaviour
 * around it, as a base activity for list screens. In onCreate, intiPageList runs initList, which
 * calls getBin. getBin either parses a cached protobuf result or calls getFromUrl, and both routes
 * end in OnGetBin. OnGetBin reads the paging info, merges the banner entries into list, rebuilds
 * the tag pager from recommend_keyword and advances topage. Scrolling to the end or tapping the
 * footer calls getBin again for the next page, and pull-to-refresh, tag taps and error retries
 * reset the shared paging state (topage, nextPage, isEnd, list, resultMessage) through the
 * reloadandInti overloads. A subclass has to assign listView (and url when needurl is true) before
 * super.onCreate, and adapter before the first result arrives, because OnGetBin uses both.
 */
package com.taldario.android.widget;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.anim.PoiListAnimationkind;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.MainActivity;
import com.taldario.android.privilege.activity.NearListAct;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.search.SearchDetailActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.CouponFilterLoader;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DensityUtil;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;
import com.google.protobuf.InvalidProtocolBufferException;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Base activity that owns the paging state and also acts as the list's scroll listener, so one
 * onScroll drives both load-more and the hiding of the top and bottom bars.
 */
public class PageListActivity extends BaseActivity implements AbsListView.OnScrollListener {
    /**
     * Lets the anonymous listeners and runnables below pass or test the activity itself, for
     * example in the instanceof checks against subclasses.
     */
    public final PageListActivity mthis = this;
    protected ListView listView;
    protected String url;
    protected LinearLayout loadingLayout;
    protected TextView loadingtxt;
    protected ProgressBar progressBar;
    /**
     * Index of the last visible row, counting headers, as computed in myOnScroll; load-more fires
     * when it reaches the final row.
     */
    protected int lastItem = 0 ;
    /**
     * Number of the page the next request asks for; 1 means the first page, which clears list on
     * success and is the only page that can show the no-data and network-error views.
     */
    protected int topage = 1;
    /**
     * Next page number reported by the server; -1 means no further page, and both the footer click
     * and the scroll handler stop requesting when they see it.
     */
    protected int nextPage = -1;
    /**
     * Set once the last page has loaded; while true, myOnScroll skips the load-more check
     * entirely.
     */
    protected boolean isEnd = false;
    /**
     * Makes OnGetBin call setAdapter only after the first result, so later pages just notify the
     * adapter.
     */
    protected boolean isSetAdapter = false ;
    public boolean isRefreshNeedLoading = false;
    /**
     * When false, initList makes no first request and OnGetBin never adds the footer.
     */
    protected boolean needurl= true ;
    private boolean needsearch = false ;
    protected boolean isReload = false ;
    private SearchRecentSuggestions suggestions; 
    /**
     * Copied from the argument of each getBin call; getFromUrl switches to NOLOADING whenever it
     * is false.
     */
    protected boolean showLoading=true ;
    protected CommonProtoBufResult.rs resultMessage;
    protected CommonProtoBufResult.rs rs_2;// the same result as resultMessage, under the name that subclasses read
    public boolean needupdate=false;
    public boolean hadInitData = false ;
    public boolean needInit = true ;
    public DdUtil.LoadingType loadingType = DdUtil.LoadingType.PAGELOADING;
    public int totalRecords;
    public BaseAdapter adapter;
    protected String type;
    protected List adsList;	
    protected String saveUrl;
    /**
     * Lifetime handed to saveBinCache, multiplied by 1000 at the point of saving.
     */
    protected float cacheTime = DBService.hour1 ;
    public boolean needshownodata=true;
    /**
     * Text shown by showNoData when the server reports zero records for page 1.
     */
    public String nodataMsg="对不起,暂无数据";
    /**
     * Cache category passed to saveBinCache together with the URL.
     */
    public String cachetype="cpl";
    protected View head_ad_layout;
    /**
     * Set to false before every refresh and load-more request; while true and the result has no
     * banner entries, OnGetBin paints top_view2 white.
     */
    protected boolean needValidateAdsView=false;
    public byte[] bt ;
    protected DensityUtil densityUtil;  
    private View top_view;
    private View top_view2;
    private View bottom_view;
    private View home_new_tag_image; 
    private RelativeLayout bottom_location;
    boolean istbhide;
    ProgressDialog mProgressDialog;
    private ArrayList<View> pageViews;
    private int show_page;
    protected String tagNameNow;
    private Timer timer;
    boolean animation3d_kindflag = true;
    TagPagerAdapter tagPagerAdapter = new TagPagerAdapter();
    private String curFocusString = "";
    private String curFocusId = "";
    private ArrayList<TextTag> textTagList = new ArrayList<TextTag>();
    TextTag mLastTag = new TextTag();
    /**
     * Value sent as exclude_couponids on load-more requests when it is not blank; OnGetBin and the
     * footer click reset it to empty.
     */
    private String remove_repeat = "";
    protected boolean isnotfromPocket = true;
    private int current_ads_num = 3;
    private boolean timerStart = false;
    private int duration_time = 20000;
    private boolean isfirstcome = true;
    int animtime = 100;

    /**
     * Setup runs right after super.onCreate, so any subclass fields it reads (listView, url,
     * needInit) must already be set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intiPageList();
    }

    public void intiPageList(){
        // saveUrl starts as the url known at creation and is overwritten on each getBin call.
        densityUtil = new DensityUtil(this) ;
        saveUrl=url;
        // Unlocks canScroll when the animation ends, like the AnimatorSet listeners built in
        // needtouch.
        animation3d_kind = new PoiListAnimationkind();
        animation3d_kind.setDuration(100);
        animation3d_kind.setFillAfter(true);

        animation3d_kind.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                canScroll=true;
            }
        });
        top_view = findViewById(R.id.top_view) ;
        top_view2 = findViewById(R.id.top_view2) ;
        bottom_btn =  findViewById(R.id.but_v2) ;
        home_new_tag_image = findViewById(R.id.home_new_tag_image);
        bottom_view = findViewById(R.id.but_v2) ;
        // needHide records whether the bottom bar (but_v2) was visible at setup; needtouch allows
        // the bars to hide only when it is true. Note that bottom_btn and bottom_view both point
        // at this one view.
        if (bottom_view==null) {
            needHide=false;
        }else if (bottom_view.getVisibility()==View.VISIBLE) {
            needHide=true;
        }else {
            needHide=false;
        }
        // Subclasses that clear needInit skip the list setup and the first request here and must
        // start them on their own.
        if (needInit) {
            initList();
        }
    }

    public ArrayList list = new ArrayList();
    /**
     * Does nothing when no listView has been assigned. Otherwise it builds the footer, registers
     * this activity as the scroll listener, wires pull-to-refresh and, when needurl is set,
     * requests the first page with loading shown and cache allowed.
     */
    protected void initList(){
        if(listView != null){
            if (list==null) {
                list = new ArrayList();
            }
            buildLoading();

            listView.setOnScrollListener(this);

            if(listView instanceof PullToRefreshListView){
                ((PullToRefreshListView)listView).setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reloads only when the network is up and a url exists. An
                        // empty url just closes the refresh header, and a missing network puts the
                        // header into state 3 and redraws it instead of fetching.
                        if(DdUtil.CheckNetwork(mthis)){
                            if(url !=null && url.length() > 0){
                                needValidateAdsView=false;
                                refresh();
                            }else{
                                ((PullToRefreshListView)listView).onRefreshComplete();
                            }
                        }else{
                            ((PullToRefreshListView)listView).state = 3;
                            ((PullToRefreshListView)listView).changeHeaderViewByState();
                        }
                    }
                });
            }
            if(needurl){
                getBin(url, true);
            }
        }
    }

    /**
     * Chooses between the cache and the network for one request. Cached bytes are used only when
     * caching is on, the caller allows it, and the parsed result has at least one entry in any of
     * its four lists. An empty or unparsable cache entry falls through to getFromUrl, so a bad
     * cache never blocks the load.
     */
    public void getBin(String url,boolean showLoading ,boolean isneedfromcache,ILoginCallBack icallback) {
        try {
            aq.id(R.id.ll_line).gone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each new request first hides the no-data tip and the network-error view left by an
        // earlier result.
        if(findViewById(R.id.txt_nodata) != null ){
            findViewById(R.id.tip_nodata).setVisibility(View.GONE);
        }
        if(findViewById(R.id.error_net) != null)
            findViewById(R.id.error_net).setVisibility(View.GONE);
        // Keeps the exact URL of the last request, including any topage or exclude_couponids
        // suffix the caller added.
        saveUrl=url;
        this.showLoading=showLoading ;
        if(needcache&&isneedfromcache){
            bt = DBService.getinstance(mthis).getBinCache(mthis, url,true);
            if((bt!=null)&&(bt.length>0)){

                try {
                    // Both fields take the same parsed object, so code reading either one sees the
                    // result currently being handled.
                    rs_2 = resultMessage = CommonProtoBufResult.rs.parseFrom(bt);
                    if( !( resultMessage.getResultListCount() >0 || 
                            resultMessage.getExtThrRsListCount()>0 || 
                            resultMessage.getExtTwoRsListCount()>0 || 
                            resultMessage.getOptResultListCount()>0)){
                        getFromUrl(url,icallback);
                    } else {
                        // On a cache hit the callback runs before OnGetBin, the same order
                        // getFromUrl uses on success, so callers see one sequence whichever source
                        // answered.
                        if( icallback != null )
                            icallback.OnLogin();
                        OnGetBin();
                        // The network path is skipped here, so this view, when present, is hidden
                        // directly.
                        if(findViewById(R.id.loading_net) != null)
                            findViewById(R.id.loading_net).setVisibility(View.GONE);
                    }
                }
                catch(InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    getFromUrl(url,icallback);
                }
            }else{
                getFromUrl(url,icallback);
            }
        }else{
            getFromUrl(url,icallback);
        }
    }

    /**
     * Short form used by initList, the footer click and load-more: cache is allowed and no
     * callback is passed.
     */
    public void getBin(String url,boolean showLoading) {
        getBin(url,showLoading,true,null);
    }

    /**
     * Sends the request and handles its three outcomes: progress updates the footer text, success
     * feeds OnGetBin and may write the cache, and failure shows the error views. The callback runs
     * in both success and failure, so pull-to-refresh and tag reloads can finish either way.
     */
    protected void getFromUrl(final String url,final ILoginCallBack iCallBack){
        DdUtil.LoadingType lt = loadingType ; 
        // The spinner is suppressed for every page after the first under PAGELOADING, and for any
        // request made with showLoading false. For example topage 3 with PAGELOADING gives
        // NOLOADING, while topage 1 with showLoading true keeps loadingType.
        if(topage>1&&loadingType==DdUtil.LoadingType.PAGELOADING || !showLoading)
            lt = DdUtil.LoadingType.NOLOADING ;
        DdUtil.getBin(mthis, url, lt ,new OnGetBinListener() {
            @Override
            public void onGet(int percent){
                // loadingtxt is only set when the footer is tapped, so progress appears as a
                // percentage in the footer only after a tap.
                if(loadingtxt != null){
                    loadingtxt.setText(percent+"%");
                }					
            }
            @Override
            public void onGetFinish(CommonProtoBufResult.rs bin,byte[] bt){
                rs_2 = resultMessage=bin;
                // A first-page result replaces the whole list, so old rows (and banners merged in
                // earlier) are dropped before OnGetBin adds the new ones.
                if(topage==1)
                {
                    if (list!=null) {
                        list.clear();
                    }

                }				

                if(iCallBack != null )
                    iCallBack.OnLogin();
                OnGetBin();

                // Only results with at least one entry in one of the four lists are cached, so an
                // empty answer never replaces a useful entry. Cache write errors are printed and
                // ignored.
                if(needcache && ( resultMessage.getResultListCount() >0 || resultMessage.getExtThrRsListCount()>0 || resultMessage.getExtTwoRsListCount()>0 || resultMessage.getOptResultListCount()>0))
                {
                    try {
                        DBService.getinstance(mthis).saveBinCache(cachetype,url, bt ,cacheTime*1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When DDService.showListView is false, this result does not make the list visible
                // here, and the flag is set back to true so the next result does.
                if(DDService.showListView) {
                    listView.setVisibility(View.VISIBLE);
                } else {
                    DDService.showListView = true;
                }
            }			
            @Override
            public void onGetBinError(String msg){
                if( iCallBack != null )
                    iCallBack.OnLogin();
                // The full-screen error view is used only for a failed first page of a URL-driven
                // list; failures on later pages are reported only through the footer.
                if(topage == 1 && needurl){
                    if(mthis != null ){
                        mthis.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setVisibility(View.GONE);
                                if(findViewById(R.id.error_net_but)!= null ){
                                    Button error_net_but = (Button) findViewById(R.id.error_net_but);
                                    View view = findViewById(R.id.error_net) ;
                                    if( view != null )
                                        view.setVisibility(View.VISIBLE);
                                    // The retry button clears the list, hides the error view,
                                    // shows the list again and runs the full reload with cache and
                                    // loading.
                                    error_net_but.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (topage==1&&list != null) {
                                                list.clear();

                                            }	
                                            findViewById(R.id.error_net).setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);
                                            reloadandInti();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                // On page 1 the footer is just hidden. On later pages it gets its idle label back
                // and the spinner is hidden, and the footer click and scroll check both test for
                // that label, so the same page can be requested again.
                if( topage == 1 )
                    loadingLayout.setVisibility(View.INVISIBLE);
                else if( topage >1 ){
                    aq.id(loadingLayout).id(R.id.txt1).text("点击加载更多");
                    aq.id(loadingLayout).id(R.id.pb1).gone();
                }
                // Hook for subclasses, called after the built-in error handling on every failure.
                OnGetBinError();
            }
        });	
    }

    protected void OnGetBinError() {

    }

    /**
     * Applies a result (from cache or network) to the screen. It resets the footer, reads
     * nextPage, totalRecords and pageSize from the info map to decide whether more pages exist,
     * puts banner entries at the head of list, shows or hides the no-data tip, rebuilds the tag
     * pager on page 1 and finally advances topage. Subclasses that override it are expected to add
     * their rows to list, since page 1 has already cleared it.
     */
    public void OnGetBin(){
        listView.setVisibility(View.VISIBLE);

        if(loadingLayout != null ){
            loadingLayout.setVisibility(View.GONE);
            // The footer is always reset to its idle label and hidden spinner before the paging
            // decision below shows or hides it again.
            aq.id(loadingLayout).id(R.id.txt1).text("点击加载更多");
            aq.id(loadingLayout).id(R.id.pb1).gone();
        }

        if( needurl ){
            if(listView != null){
                addFooter();

            }
        }
        if(resultMessage !=null){
            if(resultMessage != null && resultMessage.getInfoMap() != null ){
                CommonProtoBufResult.Map map1 = resultMessage.getInfoMap();
                String _nextPage = map1.get("nextPage") ;
                String _totalRecords = map1.get("totalRecords") ;
                String _pageSize = map1.get("pageSize") ;
                // Integer.parseInt throws on a non-numeric value, so a malformed totalRecords or
                // nextPage from the server surfaces here as an exception.
                if(_totalRecords != null)
                    totalRecords = Integer.parseInt(_totalRecords) ;
                // A nextPage of "-1" goes straight to the end-of-list branch; any other value,
                // including a missing key, takes this path.
                if( !"-1".equals(_nextPage)  ){
                    if(_nextPage != null)
                        nextPage = Integer.parseInt(_nextPage);
                    // A page size larger than the total means everything fits on one page. For
                    // example pageSize 10 with totalRecords 8 forces nextPage to -1, while
                    // pageSize 10 with totalRecords 25 keeps the server's nextPage.
                    if(_pageSize != null && Integer.parseInt(_pageSize)>totalRecords )
                        nextPage = -1 ;
                    try {    
                        // A single-page first result removes the footer for good and sets isEnd.
                        // Otherwise the footer is removed and added again so it sits last and
                        // visible, ready for the next load.
                        if( topage == 1 && nextPage == -1 ){                            
                            aq.id(loadingLayout).id(R.id.txt1).gone();
                            listView.removeFooterView(loadingLayout);
                            isEnd = true ;
                        }else{
                            try {
                                listView.removeFooterView(loadingLayout);	
                            }catch(Exception e ) {

                            }                           
                            addFooter();
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }catch(Exception e) {
                    }                    
                }else{                   
                    if( loadingLayout != null )
                        loadingLayout.setVisibility(View.GONE);
                    try {
                        // At the end of the data the footer normally goes away. The one exception
                        // is when bar hiding is active (isneedtouch) and the total is between 2
                        // and 6 records; then the footer stays and ll_line is hidden.
                        if(isneedtouch && totalRecords<= 6&&totalRecords>1){
                            addFooter();
                            findViewById(R.id.ll_line).setVisibility(View.GONE);
                        }else{
                            listView.removeFooterView(loadingLayout);	
                        }
                    } catch (Exception e) {
                    }
                    isEnd=true ;
                }
                // Banners come from the ExtTwoRsList entries. The first loop walks backwards and
                // inserts each entry whose is_top_banner is "" or "0" at index 0, which keeps
                // their original order at the head. For example ads A(0), B(1), C(0) give [A, C,
                // ...rows].
                adsList = resultMessage.getExtTwoRsListList();
                if( adsList != null  && adsList.size() > 0 ){
                    for (int i = adsList.size()-1; i >=0; i--) {
                        CommonProtoBufResult.Map map=(CommonProtoBufResult.Map)adsList.get(i);
                        if("".equals(map.get( "is_top_banner"))||"0".equals( map.get( "is_top_banner"))){
                            list.add(0, map);
                        }
                    }
                    // Only the first entry marked is_top_banner "1" is then inserted ahead of
                    // everything, so the example becomes [B, A, C, ...rows]. Any further top
                    // banners are skipped.
                    for(int i=0; i<adsList.size(); i++){
                        CommonProtoBufResult.Map map=(CommonProtoBufResult.Map)adsList.get(i);
                        if("1".equals( map.get( "is_top_banner"))){
                            list.add(0, map);
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // The no-data tip needs an explicit totalRecords of 0 on page 1 with
                // needshownodata set; a missing totalRecords never triggers it.
                if( _totalRecords != null && totalRecords == 0 && needshownodata && topage == 1 ){
                    showNoData();
                }else{
                    findViewById(R.id.txt_nodata) ;
                }
                adsList = resultMessage.getExtTwoRsListList();
                if( needValidateAdsView && adsList != null &&adsList.size() > 0 ){
                }else{
                    // The banner pager background and remove_repeat are only touched when the
                    // result carries no banner entries or needValidateAdsView is off.
                    // remove_repeat is reset on validated-empty results and on any first page.
                    if(needValidateAdsView){
                        findViewById(R.id.top_view2).setBackgroundColor(getResources().getColor(R.color.white));
                        remove_repeat = "";
                    }else if(topage == 1 ){
                        remove_repeat = "";
                    }
                }
                // Any rows or banners hide the no-data tip, even if an earlier result had shown
                // it.
                if( (list.size() > 0||( adsList != null && adsList.size() > 0 )) ){
                    View tip_nodata = findViewById(R.id.tip_nodata);
                    if(tip_nodata != null )
                        tip_nodata.setVisibility(View.GONE);
                }

                // The tag strip is rebuilt only from first-page results, so loading more pages
                // leaves it as it is.
                if (topage == 1) {
                    // tags look like "name#x#params|name#x#params...", optionally followed by "[[[" and the category path
                    String tags = resultMessage.getInfoMap().get("recommend_keyword");
                    isHasTags = (tags != null && tags.length() > 0);
                    if ( isHasTags  ) {
                        String kindname = "";
                        // The text after "[[[" is kept as fromlistStr with "|" turned into "_",
                        // and removed from the tag string. For example "A#1#p|B#1#q[[[x|y" leaves
                        // tags "A#1#p|B#1#q" and fromlistStr "x_y". The kind name is then taken
                        // from it by getKindNameFromTj.
                        if (tags.indexOf("[[[")>=0) {
                            fromlistStr = tags.substring(tags.indexOf("[[[")+3);
                            tags = tags.replace("[[[" + fromlistStr, "");
                            fromlistStr = fromlistStr.replace("|", "_");
                            kindname = getKindNameFromTj(fromlistStr);
                            // isNeedChangeKind is set only by a tag tap and cleared at the end of
                            // this method, so the subclass category tab is updated only for the
                            // result of that tap.
                            if (isNeedChangeKind) {
                                String  key = "&categoryname="+kindname;
                                if (kindname != null && kindname.length()>0) {
                                    if (mthis instanceof DiscntInfoList) {
                                        ((DiscntInfoList) mthis).mCategoryTab.setDefaulText(kindname, key);
                                    } else if(mthis instanceof SearchDetailActivity) {
                                        ((SearchDetailActivity) mthis).mCategoryTab.setDefaulText(kindname, key);
                                    }
                                }
                            }
                        } else {
                            fromlistStr = "";
                        }
                        // When the kind name is known to DDService, a synthetic first entry is
                        // added whose params ask for the current city's g_mapid, type=1, keyname
                        // equal to the kind name and order=hot.
                        if (DDService.isExistInKind(mthis,kindname)) {
                            tags = "全部#1#g_mapid="+DdUtil.getCurrentCityId(mthis)+"&type=1&keyname="+kindname+"&order=hot|"+tags; 							
                        }
                        // Each "|"-separated entry needs at least three "#"-separated parts; part
                        // 0 becomes the label and part 2 the URL params. For example
                        // "Food#1#keyname=food&order=hot" gives label "Food" and id
                        // "keyname=food&order=hot". Shorter entries are dropped.
                        String[] items = tags.split("\\|");
                        textTagList.clear();
                        for (String str : items) {
                            String[] item = str.split("#");
                            if ( item.length>=3 ) {
                                TextTag tt = new TextTag();
                                tt.tagId = item[2];
                                tt.tagName = item[0];
                                textTagList.add(tt);
                            }
                        }
                        if (textTagList.size()>=1) {
                            // The tag header is inflated and added to the list only once, and its
                            // full pager height is remembered in viewpager_tagHeight. Later
                            // rebuilds reuse the header and restore that height, because devideTag
                            // may have halved it for a single row.
                            if (tags_list==null) {

                                LayoutInflater minflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                tags_list =  minflater.inflate(R.layout.tags_list, null);
                                listView.addHeaderView(tags_list,null,false);
                                ViewPager viewpager_tag = (ViewPager) tags_list.findViewById(R.id.viewpager);
                                viewpager_tag.setAdapter(tagPagerAdapter);
                                DdUtil.adjuseViewpager(mthis, viewpager_tag);
                                ViewGroup.LayoutParams lp = viewpager_tag.getLayoutParams();
                                viewpager_tagHeight = lp.height;
                                DdUtil.log("初始化:textTagList"+tagPagerAdapter.getCount());
                            } else {
                                ViewPager viewpager_tag = (ViewPager) tags_list.findViewById(R.id.viewpager);
                                viewpager_tag.removeAllViews();	
                                ViewGroup.LayoutParams lp = viewpager_tag.getLayoutParams();
                                lp.height = viewpager_tagHeight;
                                viewpager_tag.setLayoutParams(lp);
                            }	
                            // devideTag rebuilds viewPagerViewList, and the adapter's
                            // POSITION_NONE makes the pager drop its old pages on this notify.
                            devideTag();												
                            tagPagerAdapter.notifyDataSetChanged();  
                        }
                    } else {
                        // A first page with no tags hides the pager, its indicator dots and the
                        // divider line, but keeps the header in the list.
                        if (tags_list!=null) {
                            ViewPager viewpager_tag_ = (ViewPager) tags_list.findViewById(R.id.viewpager);
                            viewpager_tag_.removeAllViews();
                            viewpager_tag_.setVisibility(View.GONE);
                            LinearLayout tagindicator = (LinearLayout) tags_list.findViewById(R.id.iv_image);
                            tagindicator.setVisibility(View.GONE);
                            tagindicator.removeAllViews();
                            tags_list.findViewById(R.id.img_line).setVisibility(View.GONE);
                        }							
                    }
                }
                // topage advances only when another page exists and this result had entries in one
                // of the four lists. Otherwise nextPage is forced to -1 so no further request is
                // made. After a good first page with nextPage 2, topage becomes 2 and the next
                // load asks for "&topage=2".
                if( nextPage != -1  && ( resultMessage.getResultListCount() >0 || resultMessage.getExtThrRsListCount()>0 || resultMessage.getExtTwoRsListCount()>0 || resultMessage.getOptResultListCount()>0)) {
                    topage++;
                }else{
                    nextPage = -1 ;
                }
            }
        }
        if(!isSetAdapter){
            listView.setAdapter(adapter);
            isSetAdapter = true ;
        }
        isNeedChangeKind = false;
    }

    /**
     * Works out the name of the currently selected tag, checked in order: tagNameNow, the intent's
     * tagName extra (which is then stored in tagNameNow), the keyname URL parameter, and finally
     * categoryname. devideTag calls it for every tag, so the first call already fixes tagNameNow
     * from the intent.
     */
    private String getTagName() {
        String tagName;
        if (tagNameNow != null && tagNameNow.length()>0) {
            tagName = tagNameNow;
        } else {
            if (getIntent().getStringExtra("tagName")!=null) {
                tagNameNow = getIntent().getStringExtra("tagName");
                if ( tagNameNow!=null&&tagNameNow.length()>0 ) {
                    tagName = tagNameNow;
                    return tagName;
                }
            }
            tagName = DdUtil.getUrlParmValue(url, "keyname");
            if (tagName.length()==0) {
                tagName = DdUtil.getUrlParmValue(url, "categoryname");
            }
        }
        return tagName;
    }

    /**
     * Splits a string such as "x_y" at its first underscore into a parent part "x" and a rest "y"
     * (every "x_" in the string is removed). It returns the rest when DDService.isExistInKind2
     * accepts it, otherwise the parent when isExistInKind accepts that, otherwise "". Input with
     * no underscore, or one at index 0, leaves both parts empty.
     */
    public String getKindNameFromTj(String str){
        String text = "";
        String text1= "";
        if (str.length()>0&&str.indexOf("_")>0) {
            text = str.substring(0, str.indexOf("_"));
            text1 = str.replace(text+"_", "");
        }
        if (text1.length()>0&&DDService.isExistInKind2(this,text1)) {
        } else {
            if (DDService.isExistInKind(this,text)) {
                text1 = text ;
            } else {
                text1 = "";
            }
        }
        return text1;
    }

    // Lays the tags out in rows, two rows per pager page
    private void devideTag() {
        // Tags are measured with the paint of the meature_tv TextView, so widths match how that
        // view renders text.
        ViewPager viewpager_tag_ = (ViewPager) tags_list.findViewById(R.id.viewpager);
        viewpager_tag_.setVisibility(View.VISIBLE);
        tags_list.findViewById(R.id.img_line).setVisibility(View.VISIBLE);	
        viewPagerViewList.clear();
        int i =(int) MainActivity.getDensity(mthis);
        // Each row is 40 dp high, scaled by the device density from MainActivity.
        LinearLayout.LayoutParams parent_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(40*MainActivity.getDensity(mthis)));
        parent_lp.leftMargin=0;
        parent_lp.rightMargin=0;
        LinearLayout.LayoutParams child_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        child_lp.leftMargin=10;
        child_lp.rightMargin=10;
        child_lp.gravity=Gravity.CENTER_HORIZONTAL;
        Paint mPaint=((TextView)tags_list.findViewById(R.id.meature_tv)).getPaint();
        LinearLayout parent_linear = new LinearLayout(mthis) ;
        parent_linear.setOrientation(LinearLayout.VERTICAL);
        parent_linear.setPadding(5, 10, 5, 5);
        LinearLayout child_linear = new LinearLayout(mthis);
        int curTotalWidth = 0;
        int curTotalRow = 0;
        int maxTotalRow = 1;
        int viewIndex = 0 ;
        int tagIndex = 0 ;
        txtviews.clear();
        TextTag selview = null;
        for (TextTag tt : textTagList) {
            final String curStr = tt.tagName;
            final String curId = tt.tagId;
            // The width of each tag is its measured text plus 50 pixels, which stands in for its
            // padding and margins when fitting rows.
            int textWidth = (int) mPaint.measureText(curStr) ;	
            textWidth = textWidth+50;
            final TextView tv = new TextView(mthis);
            tv.setText(curStr);
            tv.setGravity(Gravity.CENTER);
            // A tag is drawn as selected when its label equals getTagName(), or when it is the
            // synthetic first entry and its keyname parameter equals that name. If several match,
            // the last one becomes selview.
            if( getTagName().equals(curStr)){
                aq.id(tv).backgroundColorId(R.color.redpink);
                tv.setTextColor(Color.RED);
                selview = tt;
            } else if ("全部".equals(curStr)&&getTagName().equals(DdUtil.getUrlParmValue(curId, "keyname"))) {
                aq.id(tv).backgroundColorId(R.color.redpink);
                tv.setTextColor(Color.RED);
                selview = tt;
            } else {
                aq.id(tv).backgroundColorId(R.color.gray_back);
                tv.setTextColor(Color.parseColor("#7E7E7E"));
            }
            tv.setSingleLine();
            tv.setPadding(15, 5, 15, 5);
            // Tapping the tag that is already selected does nothing. Any other tag builds a new
            // search URL from its params, stores it as url (and as the subclass baseurlFilter) and
            // reloads page 1 with cache, the system loading style and list clearing.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tt.tagName.equals(getTagName())) {
                        isNeedChangeKind = true;
                        tagNameNow = tt.tagName ;
                        String pagedata = tt.tagId ;
                        HashMap<String, String>  tjmap = new HashMap<String, String>();
                        if (mthis instanceof DiscntInfoList) {
                            // For DiscntInfoList the tag's order parameter, if any, is also shown
                            // on the subclass's mHotTab.
                            tjmap = ((DiscntInfoList) mthis).tjmap; 
                            String order = DdUtil.getUrlParmValue(pagedata,"order");
                            if (order.length()>0) {
                                ((DiscntInfoList) mthis).mHotTab.setDefaulText(CouponFilterLoader.getInstance().getOrderStrByKey(order), "&order="+order);
                            }
                        } else if (mthis instanceof SearchDetailActivity) {
                            tjmap = ((SearchDetailActivity) mthis).tjmap;
                        }
                        // tjmap here is the subclass's own map, so removing fromrdbrand and
                        // putting fromrdlist changes that subclass's state for later requests as
                        // well.
                        tjmap.remove("fromrdbrand");
                        if (fromlistStr.length()>0) {
                            tjmap.put("fromrdlist",fromlistStr);
                        }
                        String url_ = DDService.addTj(DdUtil.getUrl(mthis,R.string.search_by_keyname)+"?"+pagedata+"&need_match_category=1",tjmap);
                        // categoryname is appended only when the URL lacks one, fromrdlist is set,
                        // and the kind derived from fromrdlist differs from the URL's keyname.
                        if (tjmap.get("fromrdlist")!=null&&DdUtil.getUrlParmValue(url_,"categoryname").length()==0) {
                            String cname = getKindNameFromTj(tjmap.get("fromrdlist")); 
                            if (cname.length()>0&&!cname.equals(DdUtil.getUrlParmValue(url_,"keyname"))) {
                                url_ = url_+"&categoryname="+cname;
                            }
                        }
                        // The current city is added as g_mapid when the tag params omit it, and
                        // order=distance also gets the device coordinates as x and y.
                        if (DdUtil.getUrlParmValue(url_,"g_mapid").length()==0) {
                            url_ = url_+ "&g_mapid="+ DdUtil.getCurrentCityId(mthis);
                        }
                        if ("distance".equals(DdUtil.getUrlParmValue(url_, "order"))) {
                            String[] xy = DdUtil.getXy(mthis);
                            url_ = url_ + "&x="+xy[0]+"&y="+xy[1];
                        }
                        if (mthis instanceof DiscntInfoList) {
                            ((DiscntInfoList) mthis).baseurlFilter = url_;
                        } else if (mthis instanceof SearchDetailActivity) {
                            ((SearchDetailActivity) mthis).baseurlFilter = url_;
                        }
                        url = url_;
                        // The previous loading type is restored in the callback only when the list
                        // is a PullToRefreshListView; other lists keep SYSTEMLOADING.
                        final DdUtil.LoadingType loadingTypetmp = loadingType;
                        loadingType = DdUtil.LoadingType.SYSTEMLOADING;
                        reloadandInti(true, true, false, new ILoginCallBack() {

                            @Override
                            public void OnLogin() {
                                if (listView instanceof PullToRefreshListView) {
                                    loadingType = loadingTypetmp;
                                    list.clear();
                                    try {
                                        listView.removeAllViews();										
                                    } catch (Exception e) {										
                                    }

                                    ((PullToRefreshListView)listView).onRefreshComplete();
                                }
														
                            }
                        });
                    }
                }
            });	
            // Each tag keeps its own TextView so its look can be changed later; txtviews collects
            // the same views.
            tt.tagTextView = tv;
            txtviews.add(tv);
            // Fits the tag on the current row while the running width plus this tag stays within
            // screen_width - 10. For example on a 720-pixel screen with 300-pixel tags, the first
            // two share row 0 (600) and the third wraps.
            if (curTotalWidth+textWidth<=MainActivity.screen_width-10&&!(curTotalRow==2&&(curTotalWidth+textWidth>=MainActivity.screen_width-10-90*MainActivity.getDensity(mthis)))) {
                child_linear.addView(tv,child_lp);
                curTotalWidth += textWidth;
                tt.viewIndex = viewIndex;
                tt.tagIndex = tagIndex++ ;
            } else {
                // On overflow the first row moves to row 1; a tag overflowing row 1 closes the
                // page and opens a new one at row 0, so each page holds two rows. viewIndex is the
                // page number and tagIndex counts tags within a page, reset only on a new page:
                // five 300-pixel tags give viewIndex 0,0,0,0,1 and tagIndex 0,1,2,3,0.
                maxTotalRow =2;
                if (curTotalRow<1) {
                    parent_linear.addView(child_linear,parent_lp);
                    child_linear = new LinearLayout(mthis);
                    child_linear.addView(tv,child_lp);
                    curTotalWidth = textWidth;
                    curTotalRow++;
                    tt.viewIndex = viewIndex;
                    tt.tagIndex = tagIndex++ ;
                } else {
                    parent_linear.addView(child_linear,parent_lp);
                    viewPagerViewList.add(parent_linear);
                    parent_linear = new LinearLayout(mthis) ;
                    parent_linear.setOrientation(LinearLayout.VERTICAL);
                    parent_linear.setPadding(5, 10, 5, 5);
                    child_linear = new LinearLayout(mthis);
                    child_linear.addView(tv,child_lp);
                    curTotalWidth = textWidth;
                    curTotalRow = 0;
                    viewIndex++;
                    tagIndex =0;
                    tt.viewIndex = viewIndex;
                    tt.tagIndex = tagIndex++ ;
                }
            }	
        }
        // The last row and page are still open after the loop, so they are closed here; the list
        // therefore holds at least one page.
        parent_linear.addView(child_linear,parent_lp);
        viewPagerViewList.add(parent_linear);
        LinearLayout tagindicator = (LinearLayout) tags_list.findViewById(R.id.iv_image);
        // Dots and a page listener are added only for two or more pages. A single page that never
        // wrapped shows just one row, so the pager is cut to half the stored height.
        if (viewPagerViewList.size()>1) {
            tagindicator.setVisibility(View.VISIBLE);	
            tagimageViews = DdUtil.init_Point(mthis, tagindicator, viewPagerViewList.size());
            viewpager_tag_.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int curr_page) {	
                    DdUtil.changeIndicator(tagimageViews,curr_page);						
                }
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }
                public void onPageScrollStateChanged( int arg0 ){
                }
            });		
        } else {
            if (maxTotalRow<=1) {
                ViewGroup.LayoutParams lp = viewpager_tag_.getLayoutParams();
                lp.height =viewpager_tagHeight/2;
                viewpager_tag_.setLayoutParams(lp);
            }

            tagindicator.setVisibility(View.GONE);
        }
        // Opens the pager on the page holding the selected tag and moves the indicator to match.
        if (selview!=null) {
            viewpager_tag_.setCurrentItem(selview.viewIndex);
            if (viewPagerViewList.size()>1&&tagimageViews!=null) {
                DdUtil.changeIndicator(tagimageViews,selview.viewIndex);
            }
        }
	
    }

    private void initPrintestViewPager() {
    }

    /**
     * Shows the tip only when the layout has txt_nodata, and also needs tip_nodata to exist.
     */
    protected void showNoData() {
        if(findViewById(R.id.txt_nodata) != null ){
            findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
            TextView txt_nodata = (TextView) findViewById(R.id.txt_nodata);
            txt_nodata.setText(nodataMsg);
        }
    }

    /**
     * These two toggle hb2_1 in the pull-to-refresh list's blankheader; any exception is printed
     * and ignored.
     */
    protected void addBlankHeader(){
        try {
            if( listView != null && listView instanceof PullToRefreshListView && ((PullToRefreshListView)listView).blankheader != null){
                ((PullToRefreshListView)listView).blankheader.findViewById(R.id.hb2_1).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void removeBlankHeader(){
        try {
            if( listView != null && listView instanceof PullToRefreshListView && ((PullToRefreshListView)listView).blankheader != null){
                ((PullToRefreshListView)listView).blankheader.findViewById(R.id.hb2_1).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    int deltaY;

    /**
     * Row position at the end of the last bar animation or still scroll; scroll direction is
     * measured against it.
     */
    int lastfirstVisibleItem ;
    final int scrollheight = 1 ;
    boolean isneedtouch ;
    boolean needHide;
    int firstVisibleItem_;
    /**
     * Cleared when a bar animation starts and set again by its end listener, so one animation
     * cannot be started over a running one.
     */
    boolean canScroll = true;
    PoiListAnimationkind animation3d_kind;
    AnimatorSet animSet_out;
    AnimatorSet animSet_in;

    /**
     * Enables bar hiding only when the bottom bar was visible at setup and list already has rows;
     * call it after data is loaded. animSet_out and animSet_in are built only here, and myOnScroll
     * starts them only when isneedtouch is true.
     */
    protected void needtouch() {
        isneedtouch = true;
        if(needHide){
            if (list==null||list.size()<=0) {
                isneedtouch = false;
            }
        }else{
            isneedtouch=false;
        }

        if (isneedtouch) {
            // Hiding slides top_view2 up by 120 pixels and the bottom bar down by 100 over 500 ms.
            ObjectAnimator anim_out1 = ObjectAnimator.ofFloat(top_view2,"translationY",0,-110-10);
            anim_out1.setDuration(500);
            ObjectAnimator anim_out2 = ObjectAnimator.ofFloat(bottom_view,"translationY",0,100);
            anim_out2.setDuration(500);
            animSet_out = new AnimatorSet();
            animSet_out.playTogether(anim_out1,anim_out2);
            animSet_out.addListener(new Animator.AnimatorListener() {	
                @Override
                public void onAnimationStart(Animator arg0) {
                    aq.id(home_new_tag_image).gone();
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {

                    // After the hide, top_view2 snaps back to its resting offset at once, while
                    // top_view is set to GONE and bottom_btn to height 0, so the bars take no
                    // space until shown again.
                    ObjectAnimator anim_in1_ = ObjectAnimator.ofFloat(top_view2,"translationY",-110,0);
                    anim_in1_.setDuration(0);
                    anim_in1_.start();
                    top_view.setVisibility(View.GONE);
                    aq.id(bottom_btn).height(0);
                    aq.id(home_new_tag_image).gone();
                    lastfirstVisibleItem=firstVisibleItem_;
                    canScroll = true;
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });

            // Showing slides both bars back to offset 0 over 300 ms and gives bottom_btn its
            // 60-pixel height back when the animation starts.
            ObjectAnimator anim_in1 = ObjectAnimator.ofFloat(top_view2,"translationY",-110,0);
            anim_in1.setDuration(300);
            ObjectAnimator anim_in2 = ObjectAnimator.ofFloat(bottom_view,"translationY",100,0);
            anim_in2.setDuration(300);
            animSet_in = new AnimatorSet();
            animSet_in.playTogether(anim_in1,anim_in2);
            animSet_in.addListener(new Animator.AnimatorListener() {	
                @Override
                public void onAnimationStart(Animator arg0) {
                    aq.id(bottom_btn).height(60);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    lastfirstVisibleItem=firstVisibleItem_;
                    canScroll = true;
                        // The guide image is shown again only while the stored preference
                        // publishCoupouGuideAct is empty.
                        String publishCoupouGuideAct = DdUtil.getPreferStr(mthis, "publishCoupouGuideAct");
                        if (TextUtils.isEmpty(publishCoupouGuideAct)) {
                            aq.id(R.id.home_new_tag_image).visible();
                        }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });

        }
    }
    int mMotionY;
    protected void clickAds(View  view  ){

    }

    /**
     * Clears the list and paging state and sets the adapter again, but does not fetch. It also
     * turns needcache off for later requests, and it casts listView to PullToRefreshListView, so
     * it relies on that list type.
     */
    protected void reload() {
        aq.id(((PullToRefreshListView)listView).blankheader2.findViewById(R.id.img_ad)).invisible();
        // Pending requests are cancelled before the state is reset, so a late result cannot land
        // in the cleared list.
        DdUtil.CancelAsyc();
        isReload = true ;
        isEnd=false;
        topage = 1;
        nextPage = -1;
        list.clear();
        rs_2 = resultMessage=null;
        listView.removeAllViewsInLayout();
        try {
            listView.removeFooterView(loadingLayout);
        }catch(Exception e) {
        }
        needcache = false;
        buildLoading();
        loadingLayout.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call inflates a new footer, so callers remove the old one from the list first, as
     * reload and reloadandInti do.
     */
    protected void buildLoading(){
        loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter,null);
        aq.id(loadingLayout).clicked(new View.OnClickListener() {				
            @Override
            public void onClick(View view) {	
                // Remembers the footer text view so getFromUrl's progress callback can write
                // percentages into it.
                loadingtxt = aq.id(loadingLayout).id(R.id.txt1).getTextView();	
                // With no next page the tap just hides the footer. Otherwise a request is made
                // only while the label shows the idle text, and the label changes at once, so a
                // second tap during a load does nothing.
                if(nextPage == -1){
                    if(loadingLayout != null ){
                        loadingLayout.setVisibility(View.GONE);
                        aq.id(loadingLayout).id(R.id.pb1).gone();
                    }
                    remove_repeat = "";
                }else if("点击加载更多".equals(aq.id(loadingLayout).id(R.id.txt1).getText().toString())){
                    aq.id(loadingLayout).id(R.id.txt1).text("加载中...");
                    aq.id(loadingLayout).id(R.id.pb1).visible();
                    // The page number goes into the URL as topage, plus exclude_couponids when
                    // remove_repeat is not blank.
                    if(remove_repeat != null && !"".equals(remove_repeat.trim())){
                        getBin(url+"&topage="+topage+"&exclude_couponids="+remove_repeat,false);
                    }else{
                        getBin(url+"&topage="+topage,false);
                    }
                    needValidateAdsView = false;
                }
            }
        });
    }

    /**
     * Keeps the footer as the last footer view: it is removed (ignoring the error if it was not
     * attached) and added again as non-selectable.
     */
    private void addFooter() {
        if(listView.getFooterViewsCount() == 0){
            listView.addFooterView(loadingLayout,null,false);
        }else{
            try {
                listView.removeFooterView(loadingLayout);
            } catch (Exception e) {
            }
            listView.addFooterView(loadingLayout,null,false);
        }
    }


    /**
     * Retry entry point: cancels pending requests, then reloads page 1 with cache and loading
     * allowed and the list cleared.
     */
    public void reloadandInti(){
        DdUtil.CancelAsyc();
        reloadandInti(true,true,null) ;
    }

    /**
     * Pull-to-refresh path: resets paging, then reloads without the cache. isRefreshNeedLoading
     * decides whether a loading indicator is shown, and the callback closes the refresh header
     * after success or failure.
     */
    public void refresh(){
        if( isNeedLoactioninit() )
            needLoactioninit();
        isReload = true ;
        isEnd=false;
        topage = 1;
        nextPage = -1;
        if(isRefreshNeedLoading){
            reloadandInti(false,true,new ILoginCallBack() {							
                @Override
                public void OnLogin() {
                    if(listView instanceof PullToRefreshListView){
                        ((PullToRefreshListView)listView).onRefreshComplete();
                    }
                }
            });
        }else{
            reloadandInti(false,false,new ILoginCallBack() {							
                @Override
                public void OnLogin() {
                    if(listView instanceof PullToRefreshListView){
                        ((PullToRefreshListView)listView).onRefreshComplete();
                    }
                }
            });
        }		
    }

    /**
     * Handles every scroll event, first for the bar show/hide logic and then for load-more. The
     * header count is added to both the first visible index and the total count, so their
     * difference, which the end check uses, does not change.
     */
    protected void myOnScroll(AbsListView v, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        int headnum = listView.getHeaderViewsCount() ;
        firstVisibleItem += headnum ;
        totalItemCount += headnum ;

        if (isneedtouch) {
            if (top_view != null&&bottom_view != null) {
                firstVisibleItem_ = firstVisibleItem;
                // Reaching the header area shows the bars again if they were hidden, whatever
                // canScroll says.
                if (firstVisibleItem <= listView.getHeaderViewsCount()) {
                    if (top_view!= null&&(istbhide||top_view.getVisibility() == View.GONE)) {
                        animation3d_kindflag = true;
                        canScroll=false;
                        top_view.setVisibility(View.VISIBLE);
                        bottom_btn.setVisibility(View.VISIBLE);
                        animSet_in.start();

                        istbhide=false;
                    }
                } else {
                    if (!canScroll) {
                    } else {
                        // Moving down by at least one row since the last recorded position hides
                        // the bars, and moving up by one shows them. For example
                        // lastfirstVisibleItem 5 and firstVisibleItem 6 starts the hide. Anything
                        // smaller just records the position.
                        if(firstVisibleItem-lastfirstVisibleItem>=1 && top_view.getVisibility() == View.VISIBLE){
                            istbhide=true;
                            canScroll=false;

                            animSet_out.start();
                            if (mthis instanceof NearListAct) {
                                if (findViewById(R.id.bottom_location)!=null) {
                                    aq.id(R.id.bottom_location).gone();
                                }
                            }
                        }else if(lastfirstVisibleItem-firstVisibleItem>=1 && top_view.getVisibility() == View.GONE){
                            istbhide=false;
                            top_view.setVisibility(View.VISIBLE);
                            bottom_view.setVisibility(View.VISIBLE);
                            bottom_btn.setVisibility(View.VISIBLE);
                            canScroll=false;
                            if (mthis instanceof NearListAct) {
                                if (findViewById(R.id.bottom_location)!=null) {
                                    aq.id(R.id.bottom_location).visible();
                                }
                            }
                            animSet_in.start();
                        }else{
                            lastfirstVisibleItem=firstVisibleItem;

                        }

                    }


                }
            }
        }
        if(!isEnd&&needurl){
            lastItem = firstVisibleItem + visibleItemCount - 1;
            if(totalItemCount > headnum){
                // Fires when the last visible row is the final row, and only once the adapter
                // holds more than adapterGetCount items. For example with one header, raw first
                // 10, visible 10 and total 20 give first 11, lastItem 20 and total 21, a
                // difference of 1.
                if(totalItemCount -lastItem == 1  && adapter.getCount() > adapterGetCount){

                    if(nextPage != -1){
                        // This path requests only while the footer shows its idle label, which it
                        // then replaces, so repeated scroll events do not send duplicate requests.
                        if("点击加载更多".equals(aq.id(loadingLayout).id(R.id.txt1).getText()) ){
                            loadingLayout.setVisibility(View.VISIBLE);
                            aq.id(loadingLayout).id(R.id.txt1).text("加载中...");
                            aq.id(loadingLayout).id(R.id.pb1).visible();
                            if(remove_repeat != null && !"".equals(remove_repeat.trim())){
                                getBin(url+"&topage="+topage+"&exclude_couponids="+remove_repeat,false);
                            }else{
                                getBin(url+"&topage="+topage,false);
                            }
                            needValidateAdsView = false ;
                        }
                    }else{
                        // No next page: the footer is hidden and isEnd is set, so later scroll
                        // events skip this check.
                        if(listView.getFooterViewsCount() > 0){
                            loadingLayout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        isEnd=true;
                    }
                }
            }
        }
        // A pull-to-refresh list also gets the event, with the header-adjusted counts, so it can
        // track its own header state.
        if( listView instanceof PullToRefreshListView)
            ((PullToRefreshListView)listView).onScroll(v, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public final static int SCORLL_UP = 0;
    public final static int SCORLL_DOWN = 1;
    /**
     * Minimum adapter item count before scrolling to the end triggers load-more.
     */
    public int adapterGetCount = 8;
    @Override
    public void onScroll(AbsListView v, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        myOnScroll(v, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView v, int state) {
    }

    /**
     * Full reload: resets paging to page 1, drops the current result and the old footer, builds a
     * new footer, then requests url again. needCache lets a cached copy answer, and needLoading
     * sets showLoading for this request. Errors during cleanup are printed and do not stop the
     * request.
     */
    public void reloadandInti(boolean needCache,boolean needLoading,boolean needclear,ILoginCallBack icBack) {
        isReload = true ;
        isEnd=false;
        topage = 1;
        nextPage = -1;

        try {
            if (needclear) {
                if(!(listView instanceof AdapterView ))
                    listView.removeAllViews();
            }
            try {
                rs_2 = resultMessage=null;
                listView.removeFooterView(loadingLayout);
            }catch(Exception e) {
                e.printStackTrace();
            }
            buildLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list itself is cleared later, in onGetFinish, when page 1 arrives (or directly by
        // the callbacks that ask for it).
        getBin(url,needLoading,needCache,icBack);
    }

    /**
     * Same reload with list clearing on.
     */
    public void reloadandInti(boolean needCache,boolean needLoading,ILoginCallBack icBack){
        reloadandInti(needCache, needLoading, true,icBack);
    }

    protected void needsearch(){
        needsearch = true;
    }

    /**
     * Any call turns caching on; there is no matching call here to turn it off again except
     * reload.
     */
    public void setCacheTime( float cacheTime ){
        needcache = true ;
        this.cacheTime = cacheTime;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent() calls, such as in getTagName, see
        // the new one.
        setIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        // Search intents save the query to recent suggestions, when a suggestions object is
        // present, and pass it to the doMySearch hook, which does nothing here.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (suggestions != null)
                suggestions.saveRecentQuery(query, null);
            doMySearch(query);
        }
    }

    protected void doMySearch(String query){

    }

    protected void setAdsHeader(){
        setAdsHeader(null);
    }

    /**
     * Prepares the banner header: builds the fade animation, finds the vp_contains pager and the
     * iv_image indicator, and uses the given layout or else head_ad_layout. adsList and pageViews
     * start empty.
     */
    protected void setAdsHeader(View head_ad_layout_){
        initAnimAndView();
        pager = (ViewPager)findViewById(R.id.vp_contains);
        indicator = (LinearLayout)findViewById(R.id.iv_image);
        if(head_ad_layout_ == null)
            head_ad_layout = findViewById(R.id.head_ad_layout);
        else
            head_ad_layout = head_ad_layout_;
        adsList=new ArrayList();
        pageViews=new ArrayList<View>();
        pager.setCurrentItem(0);
        pager.setPageMargin(15);
    }

    private String fromlistStr = "";
    public boolean isHasTags ;
    private boolean isNeedChangeKind ;

    private class HeadClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            clickAds(v);
        }
    }

    /**
     * Used as the listener of the fade animation: when the fade ends, the banner pager jumps
     * without smooth scrolling to nextpage_ if flag_ is 0, and to page 0 for any other flag.
     */
    private class AutoAnimListener implements Animation.AnimationListener{

        int flag_;
        int nextpage_;

        public int getFlag_() {
            return flag_;
        }

        public void setFlag_(int face_up) {
            this.flag_ = face_up;
        }

        public int getNextpage_() {
            return nextpage_;
        }

        public void setNextpage_(int next) {
            this.nextpage_ = next;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if( getFlag_() == 0 )
                pager.setCurrentItem(getNextpage_(), false);
            else{
                pager.setCurrentItem(0, false);				
            }		
        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Serves the tag pages held in viewPagerViewList, so the page count always follows the latest
     * devideTag run.
     */
    private class TagPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewPagerViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,Object object) {
            try {
                // The list may already be shorter than the pager's old pages after a rebuild, so
                // only positions still in the list are removed.
                if( viewPagerViewList.size()>position)
                    container.removeView(viewPagerViewList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                container.addView(viewPagerViewList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return viewPagerViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed so notifyDataSetChanged rebuilds all pages from the new
            // views.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * One entry of the tag strip: its label, its URL params, its TextView, and its place as page
     * (viewIndex) and position in that page (tagIndex).
     */
    public class TextTag {
        int tagIndex ;
        int viewIndex ;
        TextView tagTextView;
        String tags = "";
        String tagName = "";
        String tagId = "" ;
        @Override
        public boolean equals(Object o) {
            TextTag tt = (TextTag) o;
            // Two tags are equal when both their label and params match; the argument is cast to
            // TextTag without a type check.
            return  tt.tagName.equals(tagName) && tt.tagId.equals(tagId); 
        }
    }

    /**
     * Full height of the tag pager taken from its layout when the header is first inflated;
     * devideTag may halve it and OnGetBin restores it.
     */
    int viewpager_tagHeight = 0;
    View tags_list;
    ArrayList<TextView> txtviews = new ArrayList<TextView>();
    ArrayList<ImageView> tagimageViews = null ;
    private View bottom_btn;

    ArrayList<ImageView> imageViews;
    /**
     * Views built by devideTag, one per tag page, and read by TagPagerAdapter.
     */
    private ArrayList<View> viewPagerViewList = new ArrayList<View>();
    private LinearLayout indicator;
    private ViewPager pager;
    private Animation change_pageAnim;
    private AutoAnimListener autoAnimListener;
        /**
         * A 300 ms alpha fade from 1 to 0.2 whose end is handled by AutoAnimListener.
         */
        private void initAnimAndView(){
            autoAnimListener = new AutoAnimListener();
            change_pageAnim = new AlphaAnimation(1, 0.2f);
            change_pageAnim.setDuration(300);
            change_pageAnim.setAnimationListener(autoAnimListener);
        }

        /**
         * Rebuilds the indicator with one dot per page; the dots are hidden when there is one page
         * or none. Dot 0 gets R.drawable.d2 and the rest d1, the same scheme changeIndicator
         * applies to the selected index.
         */
        void init_Point(LinearLayout indicator,int pageViewsCount){
            imageViews=new ArrayList<ImageView>();
            try {
                indicator.removeAllViewsInLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            for(int i=0; i<pageViewsCount; i++){
                ImageView imageView = new ImageView(mthis);
                if( pageViewsCount <=1 )
                    imageView.setVisibility(View.GONE);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
                if(i==0){
                    imageView.setBackgroundResource(R.drawable.d2);
                }else{
                    imageView.setBackgroundResource(R.drawable.d1);
                }

                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.leftMargin=10;
                layoutParams.rightMargin=10;
                indicator.addView(imageView, layoutParams);
                imageViews.add(imageView);
            }
        }

        /**
         * Gives the dot at curr_page R.drawable.d2 and all others d1; a curr_page outside the
         * range leaves every dot as d1, and a null imageViews list makes this a no-op.
         */
        private void changeIndicator(int curr_page){
            if( imageViews != null ){
                for(int i=0; i<imageViews.size(); i++){
                    if(i==curr_page){
                        imageViews.get(i).setBackgroundResource(R.drawable.d2);
                    }else{
                        imageViews.get(i).setBackgroundResource(R.drawable.d1);
                    }
                }
            }
        }


    }
