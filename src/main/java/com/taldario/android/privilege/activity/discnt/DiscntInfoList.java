package com.taldario.android.privilege.activity.discnt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.privilege.activity.search.SearchActivity;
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
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class DiscntInfoList extends PageListActivity {
    /**
     * Request address without the tab conditions, kept so updateList and the tab setup can read
     * and rebuild parameters from it; url holds what is actually fetched.
     */
    public String baseurlFilter;
    int type;
    int btype;
    int listtype;
    View kind_list;
    String cityno;
    String fromtype;
    private String itype;
    String merchant_id;
    boolean isShowFilter;
    public boolean isTabInited;
    boolean isNeedNavigation;
    String rsFilterUrl;
    boolean isRsFilter;
    public String tit;
    String flierText;
    TextView filterOrderTxt;
    View filterOrder;
    private TextView meature_tv;
    boolean isbrandList = false;
    /**
     * Bottom-bar button index chosen in onCreate from fromtype (1, 3, 5, or 2 otherwise) and
     * re-applied in onResume.
     */
    int flag;
    LinearLayout ll_tags_viewpager;
    ViewPager printerest_tag_vp;
    private TextView cur_focus_tip_tv2;
    @ViewInject(id = R.id.hottab)
    public CustomSinnper mHotTab;
    @ViewInject(id = R.id.kindtab)
    public CustomSinnper mCategoryTab;
    @ViewInject(id = R.id.areatab)
    CustomSinnper mAreaTab;
    @ViewInject(id = R.id.g_head_top_tv)
    CustomSinnper mTitleTab;
    String areaName = "";
    String parentName;
    String center = "";
    String order = "";
    String coupon_type;
    boolean isbrand = false;
    boolean isneedtit;
    private String word;
    String istopic = "-1";
    private boolean isftypechange = false;
    /**
     * Tracking parameters that DDService.addTj appends to every request url and passes on to
     * detail and click handlers.
     */
    public HashMap<String, String> tjmap = new HashMap<String, String>();
    public static final int type_coupon_list = 123124;
    public static final int keyword_coupon_list = 123125;
    public static final int main_Kind_coupon_list = 123126;
    boolean needDia;
    /**
     * Server-supplied map that feeds the area and category dropdown lists; taken from the first
     * page only, and only when that page has no recommended tags.
     */
    private CommonProtoBufResult.Map mTabMap;
    SharedPreferences preferences;
    List<CommonProtoBufResult.Map> listMap_ = new ArrayList<CommonProtoBufResult.Map>();

    /**
     * Returns the text after the first occurrence of param up to the next '&'. For example,
     * "list.do?a=1&word=tea&b=2" with "&word=" yields "tea". Returns "" when baseurlFilter is null
     * or lacks param.
     */
    private String parseParamFromUrl(String param) {
        if (baseurlFilter != null && baseurlFilter.contains(param)) {
            int index = baseurlFilter.indexOf(param) + param.length();
            String[] ss = baseurlFilter.substring(index).split("&");
            if (ss != null && ss[0] != null) {
                return ss[0];
            }
        }
        return "";
    }

    private boolean needSearchBtn = true;
    /**
     * Tracking key put into the map sent to SearchActivity. The click listener reads it when
     * tapped, so changes made later by onResume take effect.
     */
    String searchtj = "fromcategorysearch";

    @Override
    protected void onResume() {
        // Re-selects the bottom button on every resume. Flag 1 also sets searchtj to
        // fromhomecatsearch, which replaces the fromhomebizareasearch value a homebizarea entry
        // got in onCreate.
        if (flag == 1) {
            changebut(1);
            searchtj = "fromhomecatsearch";
        } else if (flag == 3) {
            changebut(3);
        } else if (flag == 5) {
            changebut(5);
        } else {
            changebut(2);
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All fields, url and adapter are assigned before super.onCreate is called. The print and
        // club results are rendered only after it.
        setContentView(R.layout.discnt_info_list);
        aq = new MyQuery(mthis);
        findViewById(R.id.tabview).setVisibility(View.GONE);
        meature_tv = (TextView) findViewById(R.id.meature_tv);
        printerest_tag_vp = (ViewPager) findViewById(R.id.printerest_tag_vp);
        Uri uri = getIntent().getData();
        // A pushed link carries its settings as query parameters instead of extras. A non-numeric
        // type or centertype value throws NumberFormatException from Integer.valueOf.
        if (uri != null && "1".equals(uri.getQueryParameter("isfrompush"))) {
            String typeString = uri.getQueryParameter("type");
            if (!TextUtils.isEmpty(typeString)) {
                type = Integer.valueOf(typeString);
            }
            cityno = uri.getQueryParameter("g_mapid");
            tit = uri.getQueryParameter("keyname");
            typeString = uri.getQueryParameter("centertype");
            if (!TextUtils.isEmpty(typeString)) {
                btype = Integer.valueOf(typeString);
            }
            String parms = uri.toString().replace("couponapp://searchlist?", "").replace("?&", "?");
            this.baseurlFilter = DdUtil.getUrl(mthis, R.string.search_by_category) + "?" + parms;
        } else {
            listtype = getIntent().getIntExtra("listtype", 0);
            needSearchBtn = getIntent().getBooleanExtra("needSearchBtn", true);
            // 列表类型
            coupon_type = getIntent().getStringExtra("coupon_type");
            tit = getIntent().getStringExtra("tit");
            /**
             * url用于获取网络的请求地址
             */
            this.baseurlFilter = getIntent().getStringExtra("url");
            isbrand = getIntent().getBooleanExtra("isbrand", false);
            isbrandList = getIntent().getBooleanExtra("isbrandList", false);
            isShowFilter = getIntent().getBooleanExtra("filter", true);
            isNeedNavigation = getIntent().getBooleanExtra("Navigation", true);
            rsFilterUrl = getIntent().getStringExtra("rsFilterUrl");
            isRsFilter = (rsFilterUrl != null);
            type = getIntent().getIntExtra("type", 1);
            btype = getIntent().getIntExtra("btype", 1);
            areaName = getIntent().getStringExtra("area_name");
            parentName = getIntent().getStringExtra("parent_name");
            istopic = getIntent().getStringExtra("istopic");
            cityno = getIntent().getStringExtra("cityno");
            fromtype = getIntent().getStringExtra("fromtype");
            itype = getIntent().getStringExtra("itype");
            merchant_id = getIntent().getStringExtra("merchant_id");
            word = parseParamFromUrl("&word=");
            // 将url中的"&topage="改为"&topage_="
            if (baseurlFilter != null && baseurlFilter.contains("&topage=")) {
                baseurlFilter = baseurlFilter.replace("&topage=", "&topage_=");
            }
            // Maps the entry point to the bottom button and the flag that onResume replays; any
            // unlisted fromtype falls to button 2.
            if ("index".equals(fromtype)) {
                changebut(1);
                searchtj = "fromhomecatsearch";
                flag = 1;
            } else if ("homebizarea".equals(fromtype)) {
                changebut(1);
                searchtj = "fromhomebizareasearch";
                flag = 1;
            } else if ("near".equals(fromtype)) {
                changebut(3);
                flag = 3;
            } else if ("my".equals(fromtype) || "fromAllFlower".equals(getIntent().getStringExtra("fromtype"))) {
                changebut(5);
                flag = 5;
            } else {
                flag = 2;
                changebut(2);
            }
            // A missing tjmap extra is replaced by an empty map, so later put and get calls always
            // have a map to work on.
            tjmap = (HashMap<String, String>) getIntent().getSerializableExtra("tjmap");
            if (tjmap == null) {
                tjmap = new HashMap<String, String>();
            }
            if (istopic != null) {
                tjmap.put("istopic", istopic);
            }
            if (getIntent().getStringExtra("homecat") != null) {
                baseurlFilter += "&homecat=1";
            }
        }
        // An order already in the address wins. Otherwise the "order" extra is used and appended,
        // e.g. order=distance gives "&order=distance".
        String porder = DdUtil.getUrlParmValue(baseurlFilter, "order");
        if (porder.length() == 0 && getIntent().getStringExtra("order") != null) {
            porder = getIntent().getStringExtra("order");
            baseurlFilter += "&" + "order" + "=" + porder;
        }
        // Distance sorting needs the current position, so x and y from DdUtil.getXy are appended
        // as xy[0] and xy[1].
        if ("distance".equals(porder)) {
            String[] xy = DdUtil.getXy(mthis);
            baseurlFilter += "&x=" + xy[0] + "&y=" + xy[1];
        }
        needValidateAdsView = true;
        needcache = true;
        needshownodata = true;
        isneedtit = getIntent().getBooleanExtra("isneedtit", false);
        /**
         * 链接中带品牌参数时进入品牌优惠列表
         */
        if (getIntent().getData() != null && getIntent().getData().getQueryParameter("brand") != null) {
            if (getIntent().getData().getQueryParameter("tit") != null) {
                tit = getIntent().getData().getQueryParameter("tit");
            } else {
                tit = "优惠列表";
            }
            isbrand = true;
            cityno = getIntent().getData().getQueryParameter("g_mapid");
            baseurlFilter = DdUtil.getUrl(mthis, R.string.search_coupon_by_brand_bin) + "?g_mapid=" + cityno
                    + "&brandid=" + getIntent().getData().getQueryParameter("brand") + "&commonsearch=y";
            tjmap = new HashMap<String, String>();
        }
        // Every request is tied to a city; the current city id is added when the address has none.
        if (DdUtil.getUrlParmValue(baseurlFilter, "g_mapid").length() == 0) {
            baseurlFilter += "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
        }
        // A fromrdbrand tracking value is turned into a category name through getKindNameFromTj;
        // it is added only when that name is non-empty and no categoryname is present yet.
        if (tjmap.get("fromrdbrand") != null
                && DdUtil.getUrlParmValue(baseurlFilter, "categoryname").length() == 0) {
            String cname = getKindNameFromTj(tjmap.get("fromrdbrand"));
            if (cname.length() > 0) {
                baseurlFilter += "&categoryname=" + cname;
            }
        }
        // The fetched url is the base address plus tracking parameters; baseurlFilter itself stays
        // free of them.
        url = DDService.addTj(baseurlFilter, tjmap);
        listView = (ListView) findViewById(R.id.list1);
        DDService.setTitle(mthis, tit, null, null);
        setOrder();
        if (isNeedNavigation) {
            if (findViewById(R.id.but_v2) != null) {
                findViewById(R.id.but_v2).setVisibility(View.VISIBLE);
            }
        } else {
            if (findViewById(R.id.but_v2) != null) {
                findViewById(R.id.but_v2).setVisibility(View.GONE);
            }
        }

        // Type 2 lists switch the category search or type search endpoint to the discount search
        // endpoint while keeping the query string.
        switch (type) {
            case 2:
                url = url.replace(DdUtil.getUrl(mthis, R.string.search_by_category),
                        DdUtil.getUrl(mthis, R.string.search_discnt));
                url = url.replace(DdUtil.getUrl(mthis, R.string.typesearch),
                        DdUtil.getUrl(mthis, R.string.search_discnt));
                DDService.setTitle(mthis, tit);
                break;
            default:
                break;
        }
        isFromPrint = getIntent().getBooleanExtra("isFromPrint", false);
        // For the flower list the rows arrive serialized in the intent, so needurl is turned off
        // and url only names the flower list endpoint for this user and city.
        if (isFromPrint) {
            resultMessage = (CommonProtoBufResult.rs) getIntent().getSerializableExtra("local_club_coupon_list");
            url = DdUtil.getUrl(mthis, R.string.get_flower_coupon_list) + "?userid="
                    + DdUtil.getUserId(mthis) + "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
            needurl = false;
        }

        isFromClub = getIntent().getBooleanExtra("isFromClub", false);
        // The merchant list works like the flower list. Because it is assigned later, its
        // resultMessage and url win if both flags are set.
        if (isFromClub) {
            String merchantid = getIntent().getStringExtra("merchantid");
            resultMessage = (CommonProtoBufResult.rs) getIntent().getSerializableExtra("local_club_coupon_list");
            url = DdUtil.getUrl(mthis, R.string.get_merchant_coupon_list) + "?userid="
                    + DdUtil.getUserId(mthis) + "&merchantid=" + merchantid + "&g_mapid="
                    + DdUtil.getCurrentCityId(mthis);
            needurl = false;
        }
        // The adapter shares the base class's list, so rows appended in OnGetBin show after the
        // adapter is notified.
        adapter = new CouponListAdapter(mthis, aq, tjmap, list, DdUtil.getCurrentCityId(mthis));
        ImageView g_head_top_but_search = ((ImageView) findViewById(R.id.g_head_top_but));
        // The search button appears only when the caller allows it and the list is not a brand
        // list; the divider next to it is hidden in both cases.
        if (needSearchBtn && !isbrand) {
            findViewById(R.id.img_leftline).setVisibility(View.GONE);
            g_head_top_but_search.setVisibility(View.VISIBLE);
            g_head_top_but_search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A fresh tracking map per click carries only the current searchtj key to the
                    // search screen.
                    HashMap<String, String> tjmap1 = new HashMap<String, String>();
                    tjmap1.put(searchtj, "1");
                    Intent it = new Intent(mthis, SearchActivity.class);
                    it.putExtra("fromtype", fromtype);
                    it.putExtra("stype", "SEARCH_INDEX");
                    it.putExtras(TaldaRio.getBundle("tjmap", tjmap1));
                    startActivity(it);
                }
            });
        } else {
            g_head_top_but_search.setVisibility(View.GONE);
            findViewById(R.id.img_leftline).setVisibility(View.GONE);
        }
        setAdsHeader();
        super.onCreate(savedInstanceState);
        // The preloaded result is rendered directly because these lists skip the initial network
        // fetch; each flag triggers its own call.
        if (isFromPrint) {
            OnGetBin();
        }
        if (isFromClub) {
            OnGetBin();
        }
    }

    /**
     * Gives the url a default sort when it has no "&order=": "recommended" for the waterfall item
     * type, "hot" otherwise. A null or empty url is left untouched.
     */
    private void setOrder() {
        if (!StrUtil.isNullOrEmpty(url) && !url.contains("&order=")) {
            String order = "hot";
            if ("waterfallflow".equals(itype)) {
                order = "recommended";
            }
            url += "&order=" + order;
        }
    }

    /**
     * OnGetBin runs once per loaded page, so isTabInited makes sure the tabs and their listeners
     * are built only on the first page that shows the filter bar. Counts show only when there is
     * no server tab map and no item type.
     */
    public void initFilter() {
        if (!isTabInited) {
            isTabInited = true;
            boolean isShowCount = mTabMap == null && StrUtil.isNullOrEmpty(itype);
            initAreaTab(isShowCount);
            initCategoryTab(isShowCount);
            initHotTab();
            initTitleTab();
        }
    }

    /**
     * @desc 切分筛选
     */
    private void initTitleTab() {
        // A titleStr extra sets the tab text with coupon_type as its key; null coupon_type becomes
        // "" so the key joined in updateList is never the text "null".
        String titleStr = "";
        if (getIntent() != null) {
            titleStr = getIntent().getStringExtra("titleStr");
        }
        if (!StrUtil.isNullOrEmpty(titleStr)) {
            if (coupon_type == null) {
                coupon_type = "";
            }
            mTitleTab.setDefaulText(titleStr, coupon_type);
        } else {
            mTitleTab.singleLine(true);
            // When isneedtit is set but tit is empty, no default text is given to the title tab.
            if (isneedtit) {
                if ((tit != null) && (tit.length() > 0)) {
                    mTitleTab.setDefaulText(tit, "");
                }
            } else {
                mTitleTab.setDefaulText("优惠列表", "");
            }
        }
    }

    /**
     * @desc 高人气筛选
     */
    private void initHotTab() {
        // The waterfall item type starts the sort tab at the recommended order. Otherwise the tab
        // starts at hot, or at whatever order the base address already names.
        final boolean isAddDefaultOrder = "waterfallflow".equals(itype);
        String realName = isAddDefaultOrder ? "默认" : "高人气";
        String keyword = isAddDefaultOrder ? "&order=recommended" : "&order=hot";
        if (!isAddDefaultOrder) {
            String porder = DdUtil.getUrlParmValue(baseurlFilter, "order");
            if (porder.length() > 0) {
                // DDService.orderStr is read at the same index as DDService.orderkeywords to get
                // the label. When nothing matches, the label stays "高人气" but the key still uses
                // the address's order value.
                for (int i = 0; i < DDService.orderkeywords.length; i++) {
                    if ((porder).equals(DDService.orderkeywords[i].parentList.get(0).value())) {
                        realName = DDService.orderStr[i];
                        break;
                    }
                }
                keyword = "&order=" + porder;
            }
        }
        mHotTab.setDefaulText(realName, keyword);
        mHotTab.singleLine(true);
        mHotTab.setSinnperListener(new CustomSinnper.OnClickListener() {

            @Override
            public List<CouponFilter> onParsing() {
                return CouponFilterLoader.getInstance().getOrders(isAddDefaultOrder);
            }

            @Override
            public void itemClick(CouponFilter filter, int position) {
                // The nearest-first option needs coordinates, so they are appended to the tab key
                // before the list is rebuilt.
                if (filter.equals(new CouponFilter("离我最近"))) {
                    String[] xy = DdUtil.getXy(mthis);
                    mHotTab.setKey(filter.getKeyword() + "&x=" + xy[0] + "&y=" + xy[1]);
                }
                updateList(CouponFilterPopup.FilterType.FILTER, SelfilterType.HotTab);
            }
        });
    }

    /**
     * @desc 全部分类
     * @param isShowCount false:隐藏区域&优惠数目
     */
    private void initCategoryTab(boolean isShowCount) {

        // The tab text is chosen in priority order. It starts with the default label, then tit if
        // no titleStr was passed. Next comes the address's word, keyname or categoryname value,
        // which changes the text but not the key. Finally a fromrdbrand value containing an
        // underscore overrides both.
        String text = "全部分类";
        String key = "";
        String titleStr = "";
        if (getIntent() != null) {
            titleStr = getIntent().getStringExtra("titleStr");
        }
        if (StrUtil.isNullOrEmpty(titleStr) && !StrUtil.isNullOrEmpty(tit)) {
            text = tit;
            key = "&categoryname=" + tit;
        }
        mCategoryTab.setShowCount(isShowCount);
        // The indexOf checks require the parameter name after position 0, which holds for any
        // address that begins with its path.
        if (baseurlFilter.indexOf("word=") > 0) {
            text = DdUtil.getUrlParmValue(baseurlFilter, "word");
        } else if (baseurlFilter.indexOf("keyname=") > 0) {
            text = DdUtil.getUrlParmValue(baseurlFilter, "keyname");
        } else if (baseurlFilter.indexOf("categoryname=") > 0) {
            text = DdUtil.getUrlParmValue(baseurlFilter, "categoryname");
        }
        String text1 = "";
        String key1 = "";
        String str = DdUtil.getStrNotNull(tjmap.get("fromrdbrand"));
        // A value such as "A_B" gives first-level text "A" and second-level text "B", each with
        // its own categoryname key.
        if ((str.length() > 0) && (str.indexOf("_") > 0)) {
            text = str.substring(0, str.indexOf("_"));
            key = "&categoryname=" + text;
            text1 = str.replace(text + "_", "");
            key1 = "&categoryname=" + text1;
        }
        if ("优惠列表".equals(key)) {
            key = "&categoryname=" + text;
        }
        // The second-level name is shown when it is a known subcategory. Otherwise the first-level
        // name is shown if it is a known category. Otherwise the tab falls back to the
        // all-categories label with an empty key.
        if ((text1.length() > 0) && DDService.isExistInKind2(mthis, text1)) {
            mCategoryTab.setDefaulText(text1, key1);
        } else if (DDService.isExistInKind(mthis, text)) {
            mCategoryTab.setDefaulText(text, key);
        } else {
            mCategoryTab.setDefaulText("全部分类", "");
        }
        mCategoryTab.setSinnperListener(new CustomSinnper.OnClickListener() {

            @Override
            public List<CouponFilter> onParsing() {
                CouponFilterLoader.Keyword keyword = new CouponFilterLoader.Keyword();
                keyword.setDefaultKey("categoryname");
                return CouponFilterLoader.getInstance().getCategoryList(mthis, mTabMap, keyword);
            }

            @Override
            public void itemClick(CouponFilter filter, int position) {
                // Choosing a category drops the brand and list tracking markers, so later requests
                // no longer carry them.
                tjmap.remove("fromrdbrand");
                tjmap.remove("fromrdlist");
                updateList(CouponFilterPopup.FilterType.FILTER, SelfilterType.CategoryTab);
            }
        });
    }

    /**
     * @desc 全部区域
     * @param isShowCount false:隐藏区域&优惠数目
     */
    private void initAreaTab(boolean isShowCount) {
        // The area name comes from the "area_name" extra, then from the address's center
        // parameter. A centertype in the address overrides the extra. With no centertype at all
        // the key uses 1, e.g. center=X gives "&centertype=1&center=X".
        if (StrUtil.isNullOrEmpty(areaName)) {
            areaName = "全部区域";
        }
        String centerType = getIntent().getStringExtra("centertype");
        if (DdUtil.getUrlParmValue(baseurlFilter, "centertype").length() > 0) {
            centerType = DdUtil.getUrlParmValue(baseurlFilter, "centertype");
        }
        if (DdUtil.getUrlParmValue(baseurlFilter, "center").length() > 0) {
            areaName = DdUtil.getUrlParmValue(baseurlFilter, "center");
        }
        String key = "";
        if (StrUtil.isNullOrEmpty(centerType)) {
            key = "&centertype=1&center=" + areaName;
        } else {
            key = "&centertype=" + centerType + "&center=" + areaName;
        }
        mAreaTab.setShowCount(isShowCount);
        mAreaTab.setDefaulText(areaName, key);
        mAreaTab.setParentName(parentName);
        mAreaTab.setSinnperListener(new CustomSinnper.OnClickListener() {

            @Override
            public List<CouponFilter> onParsing() {
                return CouponFilterLoader.getInstance().getAreaList(mthis, mTabMap);
            }

            @Override
            public void itemClick(CouponFilter filter, int position) {
                updateList(CouponFilterPopup.FilterType.FILTER, SelfilterType.AreaTab);
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void OnGetBin() {
        // A single result with a "typef" extra and brandid "0" opens its detail screen directly
        // and closes this list. A single result with another brandid adds no rows.
        if (resultMessage != null && resultMessage.getResultListList() != null) {
            if ((resultMessage.getResultListList().size() == 1) && (getIntent().getStringExtra("typef") != null)) {
                CommonProtoBufResult.Map hm = resultMessage.getResultListList().get(0);
                if (String.valueOf(hm.get("brandid")).equals("0")) {
                    Intent it = new Intent(mthis, DetailAct.class);
                    it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                    it.putExtra("id", String.valueOf(hm.get("id")));
                    if (merchant_id != null) {
                        it.putExtra("merchant_id", merchant_id);
                    }
                    mthis.startActivityForResult(it, 100);
                    finish();
                }
            } else {
                // Rows are appended, not replaced, so each page of results adds to the list built
                // so far.
                for (CommonProtoBufResult.Map coupon : resultMessage.getResultListList()) {
                    list.add(coupon);
                }
                if (resultMessage.getResultListCount() > 0) {
                    needtouch();
                }
                adapter.notifyDataSetInvalidated();
            }
        }
        // The list is treated as non-empty when either the main result list or the second
        // extension list has entries. The no-data tip shows only for an empty first page. Empty
        // later pages keep the filter bar.
        if ((resultMessage.getResultListCount() > 0)
                || ((resultMessage.getExtTwoRsListList() != null) && (resultMessage.getExtTwoRsListList().size() > 0))) {
            needtouch();
            aq.id(listView).visible();
            aq.id(R.id.tip_nodata).gone();
            if (isShowFilter) {
                aq.id(R.id.tabview).visible();
            }
        } else {
            if (topage == 1) {
                aq.id(R.id.tip_nodata).visible();
            } else {
                if (isShowFilter) {
                    aq.id(R.id.tabview).visible();
                }
            }
        }

        // Tags exist when the server sends a non-empty recommend_keyword or the caller passed a
        // tagName. updateList uses this to decide how keyname is carried over.
        isHasTags = (resultMessage.getInfoMap().get("recommend_keyword") != null
                && resultMessage.getInfoMap().get("recommend_keyword").length() > 0)
                || getIntent().getStringExtra("tagName") != null;
        // The filter bar is shown only when filters are enabled and there is something to filter.
        // Otherwise the blank header is removed and its ad image is swapped for the alternate
        // header view.
        if (isShowFilter
                && (resultMessage.getResultListCount() > 0
                        || resultMessage.getExtTwoRsListCount() > 0 || isHasTags)) {
            isShowFilter = true;
            aq.id(R.id.tabview).visible();
            if (!isHasTags && mTabMap == null && resultMessage.getExtThrRsListCount() > 0) {
                mTabMap = resultMessage.getExtThrRsListList().get(0);
            }
            initFilter();
        }else{
            removeBlankHeader();
            if(listView instanceof PullToRefreshListView){
                if(((PullToRefreshListView) listView).blankheader2!=null){
                    ((PullToRefreshListView) listView).blankheader2.findViewById(R.id.img_ad).setVisibility(View.GONE);
                    ((PullToRefreshListView) listView).blankheader2.findViewById(R.id.hb2_2).setVisibility(View.VISIBLE);
                }
            }
            if(findViewById(R.id.common_mine)!=null)
                findViewById(R.id.common_mine).setVisibility(View.GONE);
        }
        // The base class handling runs last, after rows and visibility are set here.
        super.OnGetBin();
    }

    /**
     * Converts one coupon into a display map and adds it to mlist. The map passed in may already
     * hold address and ccname_or_cdname values, which the non-brand branch reads back.
     */
    private void getResultListInfo(CommonProtoBufResult.Map coupon, Map<String, String> map, List mlist) {
        // 标题
        String tit = coupon.get("title");

        // 券名称(']'换成'\n'，开头的'['去掉)
        if (tit.indexOf("]") > 0) {
            // Every ']' is replaced by a line break. For example, "[Shop]Half price" becomes
            // "[Shop\nHalf price".
            tit = tit.replaceAll("]", "]\n").replaceAll("]", "");
        }
        // A title that starts with '[' in its first or second character and contains a break is
        // split at the break. Continuing the example, the leading '[' is cut to give "Shop\nHalf
        // price", then poiname "Shop" and poiintroduce "Half price". Both length branches produce
        // the same split.
        if (((tit.indexOf("[") == 0) || (tit.indexOf("[") == 1)) && (tit.indexOf("\n") > 0)) {
            String temptile = "";
            String temptile2 = "";
            if (tit.indexOf("[") == 0) {
                tit = tit.substring(1);
            }
            if (tit.indexOf("[") == 1) {
                tit = tit.substring(2);
            }

            String rightTit = tit.substring(tit.indexOf("\n"), tit.length());
            if (rightTit.length() > 12) {
                temptile = tit.substring(0, tit.indexOf("\n"));
                temptile = temptile.replaceAll("\n", "");
                temptile2 = tit.substring(tit.indexOf("\n"), tit.length()).replaceAll("\n", "");
            } else {
                temptile = tit.substring(0, tit.indexOf("\n"));
                temptile = temptile.replaceAll("\n", "");
                temptile2 = tit.substring(tit.indexOf("\n"), tit.length()).replaceAll("\n", "");
            }
            map.put("poiname", temptile);
            map.put("poiintroduce", temptile2);
        } else {
            map.put("poiname", tit);
            map.put("poiintroduce", tit);
        }
        // 门店数
        int poinums = 1;
        if (coupon.get("poi_num") != null) {
            try {
                poinums = (Integer.parseInt((coupon.get("poi_num")).toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 品牌三级列表处理(获取优惠券数目)
        String sort_type = coupon.get("sort_type");
        // A sort_type of "-1" replaces the introduction with the coupon count, e.g. "共5种优惠券".
        if (sort_type != null && sort_type.equals("-1")) {
            map.put("poiintroduce", "共" + coupon.get("coupon_num") + "种优惠券");
        }
        if (isbrand) {
            map.put("poiname", "");
            map.put("clicks", coupon.get("buy_use_desc"));
        } else {

            // buy_use_desc值处理
            if (coupon.get("buy_use_desc") != null && type != 2) {
                map.put("clicks", coupon.get("buy_use_desc"));
            }

            // 处理地址(门店数)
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
        }

        map.put("discntid", coupon.get("id").toString());
        map.put("sort_type", coupon.get("sort_type"));
        // The small image is preferred; showPic is used only when image_small is missing.
        if (coupon.get("image_small") == null) {
            map.put("imgsrc", coupon.get("showPic"));
        } else {
            map.put("imgsrc", coupon.get("image_small"));
        }
        map.put("brandid", coupon.get("brandid"));
        if (coupon.get("discount_rate") != null) {
            map.put("discount_rate", coupon.get("discount_rate").toString());
        }
        // 消费词处理
        if (type == 2) {
            if (coupon.get("address") != null) {
                map.put("address", DdUtil.getStrNotNull(coupon.get("ccname_or_cdname"))
                        .trim() + "  " + coupon.get("address"));
            }
            try {
                if (coupon.get("distance") != null && coupon.get("distance").length() > 0
                        && Integer.parseInt(coupon.get("distance")) > 0) {// 优惠券下面列表中的距离,将它作为消费词显示
                    map.put("clicks", StrUtil.getDistance(coupon.get("distance").toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This overwrites the discount rate set above. A missing value becomes the text "null"
        // through String.valueOf.
        map.put("discount_rate", String.valueOf(coupon.get("discount_rate")));
        map.put("disisshowqr", String.valueOf(coupon.get("disisshowqr")));
        map.put("coupon_flag", DdUtil.getStrNotNull(coupon.get("coupon_flag")));
        map.put("avg_money", DdUtil.getStrNotNull(coupon.get("avg_money")));
        String distanceStr = coupon.get("distance");
        if (!StrUtil.isNullOrEmpty(distanceStr) && !"0".equals(distanceStr)) {
            map.put("distance_alis", StrUtil.getDistance(distanceStr));
        }
        // 角标
        map.put("coupon_flag", coupon.get("coupon_flag"));
        map.put("has_card", coupon.get("has_card"));
        map.put("has_flocart", coupon.get("has_flocart"));
        map.put("has_activities", coupon.get("has_activities"));
        mlist.add(map);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void clickAds(View view) {
        // After the base handling, the ad's map from tag ad_tag2 gets the title tab's current
        // coupon type and is dispatched like a list click, with ad_tag3 recorded as fromAd. A
        // wrong tag type ends in the caught exception.
        super.clickAds(view);
        try {
            HashMap<String, String> map = (HashMap<String, String>) view.getTag(R.id.ad_tag2);
            tjmap.put("fromAd", String.valueOf(view.getTag(R.id.ad_tag3)));
            if (mTitleTab != null && mTitleTab.getTag() != null) {
                String couponType = mTitleTab.getTag().toString();
                if (couponType == null) {
                    couponType = "";
                }
                map.put("couponTypeStr", couponType);
            }
            DDService.dealListClickFun(mthis, map, tjmap, DdUtil.getCurrentCityId(mthis));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds url from the four tab keys, always joined as area, category, sort, title. For
     * example, "&centertype=1&center=X&categoryname=Y&order=hot" followed by the title key. It
     * then clears the list and fetches the first page.
     */
    private void updateList(CouponFilterPopup.FilterType filterType, SelfilterType selfilterType) {
        StringBuffer condition = new StringBuffer();
        condition = condition.append(mAreaTab.getKey()).append(mCategoryTab.getKey())
                .append(mHotTab.getKey()).append(mTitleTab.getKey());
        // Home-page entries keep the rest of the base address and drop only the parameters the
        // tabs supply. All other entries start over from the category search address with just the
        // city and the tab keys.
        if ("index".equals(getIntent().getStringExtra("fromtype"))) {
            url = DdUtil.subUrlParm(baseurlFilter, "center");
            url = DdUtil.subUrlParm(url, "centertype");
            url = DdUtil.subUrlParm(url, "categoryname");
            url = DdUtil.subUrlParm(url, "word");
            url = DdUtil.subUrlParm(url, "keyname");
            url = DdUtil.subUrlParm(url, "order");
            if (url.indexOf("g_mapid=") < 0) {
                url += "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
            }
            url += condition.toString();
        } else {
            url = DdUtil.getUrl(mthis, R.string.search_by_category) + "?g_mapid="
                    + DdUtil.getCurrentCityId(mthis) + condition.toString();
        }
        // With tags, a sort change keeps the current keyname. Any other tab removes keyname from
        // baseurlFilter, which affects the next home-page rebuild.
        if (isHasTags) {
            if (selfilterType == SelfilterType.HotTab) {
                String keyname = DdUtil.getUrlParmValue(baseurlFilter, "keyname");
                if (keyname.length() > 0) {
                    url += "&keyname=" + keyname;
                }
            } else {
                baseurlFilter = DdUtil.subUrlParm(baseurlFilter, "keyname");
            }
        }
        // Changing area or category clears the tag selection and the fromrdlist marker from both
        // the fetched and the base address.
        if (selfilterType == SelfilterType.AreaTab || selfilterType == SelfilterType.CategoryTab) {
            getIntent().putExtra("tagName", "");
            tagNameNow = "";
            url = DdUtil.subUrlParm(url, "fromrdlist");
            baseurlFilter = DdUtil.subUrlParm(baseurlFilter, "fromrdlist");
        }
        if (filterType == CouponFilterPopup.FilterType.FILTER) {
            tjmap.put("filterframe", "1");
        } else {
            if (filterType == CouponFilterPopup.FilterType.CENTER) {
                tjmap.put("filtercoupontype", "1");
            }
        }
        // Repairs an address whose query starts with '&' right after the path, e.g.
        // "list.do&g_mapid=1" becomes "list.do?g_mapid=1".
        url = url.replace(".do&", ".do?");
        url = DDService.addTj(url, tjmap);
        reload();
        needcache = true;
        needValidateAdsView = true;
        getBin(url, true);
    }

    /**
     * Row adapter that binds the string maps produced by getResultListInfo to the list item
     * layout, reusing recycled rows through ViewHolder.
     */
    public class ListAdapter extends BaseAdapter {
        private String smallimg;

        public ListAdapter(Context mthis) {
            this.context = mthis;
            minflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        Context context;
        LayoutInflater minflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mholder;
            // Rows are read as string maps; the brand-list, brand and image branches below pick
            // which keys supply the title and picture.
            HashMap<String, String> hashMap = (HashMap<String, String>) list.get(position);
            if (convertView == null) {
                convertView = minflater.inflate(R.layout.discnt_info_list_item, null);
                mholder = new ViewHolder();
                mholder.myLeftImageView = (ImageView) (convertView.findViewById(R.id.leftimg));
                mholder.title = (TextView) convertView.findViewById(R.id.poiname);
                mholder.second_title = (TextView) convertView.findViewById(R.id.poiintroduce_3);
                mholder.third_text = (TextView) convertView.findViewById(R.id.clicks);
                mholder.four_text = (TextView) convertView.findViewById(R.id.address);
                mholder.leftimg2 = convertView.findViewById(R.id.leftimg2);
                mholder.dianimg = (ImageView) convertView.findViewById(R.id.dianimg);

                // shiyong and third_text point at the same view; the text set on shiyong further
                // down replaces the clicks text set through third_text.
                mholder.shiyong = (TextView) convertView.findViewById(R.id.clicks);
                mholder.flower = (ImageView) convertView.findViewById(R.id.flower);
                mholder.card_list = (ImageView) convertView.findViewById(R.id.card_list);
                mholder.buy_card = (ImageView) convertView.findViewById(R.id.buy_card);
                mholder.hot_card = (ImageView) convertView.findViewById(R.id.hot_card);
                mholder.new_coupon_tag_image = (ImageView) convertView.findViewById(R.id.new_coupon_tag_image);
                mholder.distance = (TextView) convertView.findViewById(R.id.levle_right);

                convertView.setTag(mholder);
            } else {
                mholder = (ViewHolder) convertView.getTag();
            }
            String title;
            if (isbrandList) {
                title = hashMap.get("brandname");
            } else {
                title = hashMap.get("poiname");
            }

            mholder.second_title.setText(hashMap.get("poiintroduce"));
            mholder.third_text.setText(hashMap.get("clicks"));
            mholder.four_text.setText(hashMap.get("address"));
            String distanceStr = hashMap.get("distance_alis");
            if (!StrUtil.isNullOrEmpty(distanceStr)) {
                mholder.distance.setVisibility(View.VISIBLE);
                mholder.distance.setText(distanceStr);
            } else {
                // INVISIBLE rather than GONE keeps the distance slot's space, so rows line up
                // whether or not a distance is shown.
                mholder.distance.setVisibility(View.INVISIBLE);
            }

            // Brand rows hide the second line and show the introduction as a 15sp title instead.
            if (isbrand) {
                mholder.second_title.setVisibility(View.INVISIBLE);
                title = hashMap.get("poiintroduce");
                mholder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            // Images show only when the picture setting allows it. For the flower and merchant
            // lists the raw image_small key is read instead of imgsrc.
            if (!DdUtil.showPic(mthis)) {
                mholder.leftimg2.setVisibility(View.GONE);
            } else {
                mholder.leftimg2.setVisibility(View.VISIBLE);
                Object imgpath = hashMap.get("imgsrc");
                if (isFromPrint || isFromClub) {
                    imgpath = hashMap.get("image_small");
                }
                smallimg = "";
                // A path is loaded only if it is non-empty, not the text "null", and the image
                // view has a background; otherwise the placeholder drawable is used. A relative
                // path is prefixed with the image host's small-image folder.
                if (imgpath != null && ((String) imgpath).length() > 0 && !"null".equals((String) imgpath)
                        && mholder.myLeftImageView.getBackground() != null) {
                    if (((String) imgpath).indexOf("http:") >= 0 || ((String) imgpath).indexOf("https:") >= 0) {
                        smallimg = (String) imgpath;
                    } else {
                        smallimg = "http://img.coupons.example/city/images/small/" + imgpath;
                    }

                    aq.id(mholder.myLeftImageView).image(smallimg);
                } else {
                    aq.id(mholder.myLeftImageView).image(R.drawable.none);
                }
            }
            if (type == 2 && hashMap.get("clicks") != null) {
                mholder.dianimg.setVisibility(View.VISIBLE);
            }
            String s = hashMap.get("discount_rate");
            String s1 = null;
            if (hashMap.get("disisshowqr") != null) {
                s1 = (hashMap.get("disisshowqr")).toString();
            }
            String s2 = hashMap.get("coupon_flag");
            ImageView view = (ImageView) convertView.findViewById(R.id.new_coupon_tag_image);

            String avg_money = hashMap.get("avg_money");
            String clicks = hashMap.get("clicks");

            mholder.shiyong.setVisibility(View.VISIBLE);
            // The usage line shows the average spend, followed by " | " and the clicks text when
            // clicks is non-empty.
            if (clicks != null && !clicks.equals("")) {
                mholder.shiyong.setText(StrUtil.getUseMoney(avg_money) + "  |  " + clicks);
            } else {
                mholder.shiyong.setText(StrUtil.getUseMoney(avg_money));
            }

            mholder.title.setText(title);

            return convertView;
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
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

    }

    /**
     * Which tab triggered updateList; it decides whether keyname is kept and whether tag and
     * fromrdlist markers are cleared.
     */
    enum SelfilterType {
        AreaTab, CategoryTab, HotTab
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView myLeftImageView;
        TextView title;
        TextView second_title;
        View leftimg2;
        ImageView dianimg;
        ImageView new_coupon_tag_image;
        TextView shiyong;
        TextView third_text;
        TextView four_text;
        ImageView flower;
        ImageView buy_card;
        ImageView hot_card;
        ImageView card_list;
        TextView distance;
    }

    /**
     * Set in onCreate from intent extras; they turn off the first network fetch and switch the row
     * image key to image_small.
     */
    boolean isFromPrint = false;
    boolean isFromClub = false;
}
