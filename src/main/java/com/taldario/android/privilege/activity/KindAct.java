/*
 * Builds a scrolling list of category rows from per-city configuration and lets each row either
 * open another screen or flip open a four-column grid of sub-entries. init inflates one row per
 * entry of couponDateTitle and hands it to addView, which fills the row and attaches its click
 * handler. The row's click handler reloads the clicked row's data into the shared
 * couponDateFowType or couponDateForTypeBrand fields. It then binds a grid adapter that reads
 * those fields, and taps on grid cells start a result or brand screen. The static tjmap holds
 * key/value pairs received through the launching intent, and addtjmap merges them into every
 * outgoing intent; init needs the layout from onCreate to be set before it runs.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldario.android.anim.Animation3d_kind;
import com.taldario.android.anim.Animation3d_kind_out;
import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.search.SearchActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

//翻转分类页面
public class KindAct extends BaseActivity {
    /**
     * Category entries for the current city, one per row; each map supplies "name", "type", "desc"
     * and optionally "img" or "img_a", and its index equals the row's tag.
     */
    private ArrayList<HashMap<String, String>> couponDateTitle;
    /**
     * Comma-separated sub-entries for the row currently being expanded (any type except "5"); the
     * part before the first comma is shown and the part after it becomes the search keyword.
     */
    private ArrayList<String> couponDateFowType;
    /**
     * Brand maps with "brandname" and "brandid" for a type "5" row, ending in a "全部品牌" entry that
     * has no brandid.
     */
    private ArrayList<HashMap<String, String>> couponDateForTypeBrand;
    /**
     * Scroll container around rel_view; init looks it up so the scroll helpers can measure it
     * against its content.
     */
    private ScrollView sc;

    /**
     * 向下滚动子线程
     */
    private Runnable mScrollToBottom = new Runnable() {
        // Scrolls to an absolute offset equal to the content height minus the visible height; when
        // the content fits (offset 0 or less) nothing is scrolled.
        @Override
        public void run() {
            int off = rel_view.getMeasuredHeight() - sc.getHeight();
            if (off > 0) {
                sc.scrollTo(0, off);
            }
        }
    };

    /**
     * 向底部滚动Key
     */
    private View.OnKeyListener mNewButtonKeyListener = new View.OnKeyListener() {

        // Consumes DPAD_DOWN on the last row of rel_view, so focus cannot move down past it; every
        // other key, and DPAD_DOWN on other rows, falls through to default handling.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Both the press and the release of the key are consumed, because the action is not
            // checked.
            boolean result = false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (v == rel_view.getChildAt(rel_view.getChildCount() - 1)) {
                    result = true;
                }
            }
            return result;
        }

    };

    /**
     * 焦点选择监听
     */
    private View.OnKeyListener mAddButtonKeyListener = new View.OnKeyListener() {
        // Moves focus by hand on key press and returns true only when it found a view to focus, so
        // unhandled keys keep their normal behaviour.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            View viewToFoucus = null;
            // Only ACTION_DOWN is handled; the matching ACTION_UP always returns false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int iCount = rel_view.getChildCount();
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (iCount > 0) {
                        viewToFoucus = rel_view.getChildAt(iCount - 1);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // getChildAt returns null for an index that does not exist, in which case no
                    // focus is requested and the key is not consumed.
                    if (iCount < rel_view.getWeightSum()) {
                        viewToFoucus = rel_view.getChildAt(iCount + 1);
                    }
                    break;
                }
            }

            boolean result = false;
            if (viewToFoucus != null) {
                viewToFoucus.requestFocus();
                result = true;
            }
            return result;
        }

    };

    /**
     * Updates the "new" badge and the menu on every return to the screen, and rebuilds the
     * category list only when DDService.refreshType was raised elsewhere.
     */
    @Override
    protected void onResume() {
        // A non-empty stored value for this preference key hides the badge; a missing or empty
        // value shows it.
        String info = DdUtil.getPreferStr(mthis, "publishCoupouGuideAct");

        if (!TextUtils.isEmpty(info)) {
            aq.id(R.id.home_new_tag_image).gone();
        } else {
            aq.id(R.id.home_new_tag_image).visible();
        }

        intiMenu(2);

        // The flag is cleared right after the rebuild, so one request causes exactly one init
        // until something sets it again.
        if (DDService.refreshType) {
            init();
            DDService.refreshType = false;
        }

        super.onResume();
    }

    /**
     * Builds the entrance animation for the grid's cells: each cell fades in over 50 ms while
     * sliding down from one own height above its place over 80 ms.
     */
    LayoutAnimationController initlistAnim() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(80);
        set.addAnimation(animation);
        // With a delay of 0.5, each cell starts half of the animation's duration after the
        // previous one, so the cells come in one after another.
        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.5f);
        return controller;
    }

    /**
     * Sets the layout before init, because init looks up its views by id in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_kind);

        // The static tjmap is replaced by the extra from the launching intent; an empty map is
        // used when it is absent so that addtjmap can always iterate it.
        tjmap = (HashMap<String, String>) this.getIntent()
                .getSerializableExtra("tjmap");
        if (tjmap == null) {
            tjmap = new HashMap<String, String>();
        }
        init();
    }

    /**
     * Gives the flip-in animation an anticipate-overshoot curve, so the panel swings slightly past
     * its end position before settling.
     */
    void initAnimText(Animation3d_kind anim) {
        anim.setInterpolator(AnimationUtils.loadInterpolator(mthis,
                android.R.anim.anticipate_overshoot_interpolator));
    }

    LinearLayout rel_view;
    /**
     * Every inflated row, kept so that any click can collapse the open panels of all rows before
     * showing one.
     */
    ArrayList<View> vgroup;
    GridView content;
    /**
     * Static, so it is shared by every instance; each onCreate overwrites it with that launch's
     * extra.
     */
    public static HashMap<String, String> tjmap = new HashMap<String, String>();
    Animation3d_kind animation3d_kind;
    Animation3d_kind_out animation3d_kind_out;
    Animation upanimation;

    /**
     * Copies every entry of the static tjmap into the given map and returns the same map; on a key
     * clash the static value wins, e.g. {"fromcategory":"1"} with a static {"fromcategory":"0"}
     * comes back as {"fromcategory":"0"}.
     */
    private HashMap<String, String> addtjmap(HashMap<String, String> tjmap1) {
        for (String key : tjmap.keySet()) {
            tjmap1.put(key, tjmap.get(key));
        }
        return tjmap1;
    }

    /**
     * Divider of the row whose panel was opened last; it is hidden while that panel is open and
     * shown again when another row opens or a grid cell is tapped.
     */
    private View img_lineNow;

    /**
     * Rebuilds the whole list from configuration, and can be called again from onResume.
     */
    void init() {
        DdUtil.hideInput(mthis);
        rel_view = (LinearLayout) this.findViewById(R.id.rel_view);
        // Clearing the old rows first keeps a rebuild from adding a second copy of every row.
        rel_view.removeAllViews();
        vgroup = null;

        changebut(2);
        DDService.getCouponNumber(mthis);

        sc = (ScrollView) findViewById(R.id.rel_view_scroll);

        // 搜索按钮
        View com_search = this.findViewById(R.id.com_search);
        // Both flip animations last 500 ms; the flip-out animation is used when an open panel is
        // closed.
        animation3d_kind = new Animation3d_kind();
        animation3d_kind.setDuration(500);
        initAnimText(animation3d_kind);
        animation3d_kind_out = new Animation3d_kind_out();
        animation3d_kind_out.setDuration(500);
        animation3d_kind_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        // 页面的点击事件

        View.OnClickListener ol = new View.OnClickListener() {
            // The search button opens the search screen with a tracking map that marks the source
            // and carries all pairs from the static tjmap.
            @Override
            public void onClick(View v) {
                HashMap<String, String> tjmap = new HashMap<String, String>();
                tjmap.put("fromcategorysearch", "1");
                Intent it = new Intent(mthis, SearchActivity.class);
                it.putExtra("stype", "SEARCH_INDEX");
                it.putExtras(TaldaRio.getBundle("tjmap", addtjmap(tjmap)));
                startActivity(it);
            }
        };
        com_search.setOnClickListener(ol);

        // The category list depends on the current city, so a change of city only shows up after
        // init runs again.
        couponDateTitle = DateConfigure.getCouponIndex(mthis,
                DdUtil.getCurrentCityId(mthis));

        upanimation = AnimationUtils.loadAnimation(mthis, R.anim.kind_up);
        // Rows are kept in vgroup and added to rel_view in the same order as couponDateTitle, so
        // row index, tag and entry index all match.
        vgroup = new ArrayList<View>(couponDateTitle.size());
        for (int i = 0; i < couponDateTitle.size(); i++) {

            LinearLayout nki = (LinearLayout) aq.inflate(null,
                    R.layout.new_kind_item, null);
            // Only the last row shows its bottom image, which closes off the list.
            if (i == couponDateTitle.size() - 1)
                nki.findViewById(R.id.img_bt).setVisibility(View.VISIBLE);
            vgroup.add(nki);

            addView(nki, i);
        }

    }

    /**
     * Posts the scroll so that it runs after the pending layout pass, by which point the measured
     * height includes a panel that was just made visible.
     */
    public static void scrollToBottom(final View scroll, final View inner) {
        Handler mHandler = new Handler();

        // A Handler created without arguments posts to the calling thread's looper; here it is
        // called from a click handler, so the scroll runs on the UI thread.
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }

                // Scrolls relatively, by content height minus visible height, clamped at 0; for
                // example, 1800 px of content in a 1200 px view scrolls down by 600 px.
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }

                scroll.scrollBy(0, offset);
            }
        });
    }

    /**
     * Fills row i from couponDateTitle, preloads that row's sub-entries into the shared fields,
     * wires the expand/collapse click and appends the row to rel_view.
     */
    void addView(final LinearLayout view, final int i) {
        // With an empty or missing title list nothing is filled, and the row is not added to
        // rel_view either.
        if (couponDateTitle != null && couponDateTitle.size() > 0) {

            TextView show_title = (TextView) view.findViewById(R.id.show_title);
            ImageView kind_img = (ImageView) view.findViewById(R.id.kind_img);
            show_title.setText(couponDateTitle.get(i).get("name"));
            if (couponDateTitle.get(i).get("img") != null) {
                aq.id(kind_img).image(couponDateTitle.get(i).get("img"));
            } else if (couponDateTitle.get(i).get("img_a") != null) {
                aq.id(kind_img).image(
                        couponDateTitle.get(i).get("img_a"));
            }

            String desc = couponDateTitle.get(i).get("desc");
            TextView show_content = (TextView) view
                    .findViewById(R.id.show_content);
            show_content.setText(desc);
            // The click handler reads the row index back from this tag instead of the captured
            // parameter.
            view.setTag(i);

            // Every entry needs a "type" value, because equals is called on it directly.
            if (couponDateTitle.get(i).get("type").equals("4")) {

                couponDateFowType = DateConfigure.get_hot_area(mthis,
                        DdUtil.getCurrentCityId(mthis));
            } else if (couponDateTitle.get(i).get("type").equals("5")) {

                // Type "5" rows list brands; a "全部品牌" entry is appended unless the list already
                // ends with one, so it is always last and never doubled.
                couponDateForTypeBrand = DateConfigure.get_catrge_img(mthis,
                        DdUtil.getCurrentCityId(mthis));
                if (couponDateForTypeBrand != null
                        && couponDateForTypeBrand.size() > 0) {
                    HashMap<String, String> hsa = couponDateForTypeBrand
                            .get(couponDateForTypeBrand.size() - 1);
                    if (hsa != null
                            && !"全部品牌".equals(hsa.get("brandname"))) {
                        HashMap<String, String> hs = new HashMap<String, String>();
                        hs.put("brandname", "全部品牌");
                        couponDateForTypeBrand.add(hs);
                    }
                }
            } else {
                couponDateFowType = DateConfigure.getCouponDateFowType(mthis,
                        DdUtil.getCurrentCityId(mthis), couponDateTitle.get(i)
                                .get("name"));
            }

            // Clicking a row either opens the separate screen for type "4" or toggles the row's
            // panel, using the visibility of show_rel as the open/closed state.
            aq.id(view).clicked(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int i = (Integer) v.getTag();
                    // 商圈单独

                    if (couponDateTitle.get(i).get("type").equals("4")) {

                        // Type "4" rows never expand; they start BusinessCircleActivity with the
                        // static tjmap.
                        Intent it = new Intent(mthis,
                                BusinessCircleActivity.class);
                        it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                        mthis.startActivity(it);
                    } else {
                        // 其他种类
                        content = (GridView) v.findViewById(R.id.content);
                        content.setNumColumns(4);
                        // A hidden panel is opened here; a visible one is closed in the else
                        // branch below.
                        if (v.findViewById(R.id.show_rel).getVisibility() == View.GONE) {
                            // The previous row's divider is restored before this row's divider is
                            // hidden, so at most one divider is hidden at a time.
                            if (img_lineNow != null) {
                                img_lineNow.setVisibility(View.VISIBLE);
                            }

                            img_lineNow = v.findViewById(R.id.img_line);
                            img_lineNow.setVisibility(View.INVISIBLE);

                            content.setLayoutAnimation(initlistAnim());

                            v.findViewById(R.id.show_rel).startAnimation(
                                    animation3d_kind);

                            // All panels, including this row's, are hidden first and this one is
                            // shown again below, so only one panel is ever open.
                            for (View va : vgroup) {
                                va.findViewById(R.id.show_rel)
                                        .setVisibility(View.GONE);
                            }

                            if (couponDateTitle.get(i).get("type")
                                    .equals("4")) {

                                couponDateFowType = DateConfigure
                                        .get_hot_area(mthis, DdUtil
                                                .getCurrentCityId(mthis));
                                content.setNumColumns(4);
                            } else if (couponDateTitle.get(i).get("type")
                                    .equals("5")) {

                                couponDateForTypeBrand = DateConfigure
                                        .get_catrge_img(mthis, DdUtil
                                                .getCurrentCityId(mthis));
                                // A null brand list is replaced by an empty one, so getCount
                                // returns 0 instead of failing.
                                if (couponDateForTypeBrand == null) {
                                    couponDateForTypeBrand = new ArrayList<HashMap<String, String>>();
                                }
                                HashMap<String, String> hsa = couponDateForTypeBrand.isEmpty() ? null
                                        : couponDateForTypeBrand.get(couponDateForTypeBrand.size() - 1);
                                if (hsa != null
                                        && !"全部品牌".equals(hsa
                                                .get("brandname"))) {
                                    HashMap<String, String> hs = new HashMap<String, String>();
                                    hs.put("brandname", "全部品牌");
                                    couponDateForTypeBrand.add(hs);
                                }
                                content.setNumColumns(4);

                            } else {
                                couponDateFowType = DateConfigure
                                        .getCouponDateFowType(mthis, DdUtil
                                                .getCurrentCityId(mthis),
                                                couponDateTitle.get(i).get(
                                                        "name"));

                                content.setNumColumns(4);
                            }
                            v.findViewById(R.id.show_rel).setVisibility(
                                    View.VISIBLE);

                            // Opening the last row scrolls down so that its panel is not left
                            // below the visible area.
                            if (i == couponDateTitle.size() - 1) {
                                scrollToBottom(sc, sc.getChildAt(0));

                            }

                            // The adapter reads the shared fields on every call, so it always
                            // shows the data loaded for the row that was opened last.
                            content.setAdapter(new BaseAdapter() {

                                @Override
                                public View getView(final int position,
                                        View convertView, ViewGroup parent) {
                                    TextView tv = new TextView(mthis);
                                    tv.setTextColor(Color.BLACK);
                                    tv.setSingleLine(true);
                                    tv.setTextSize(16);

                                    // The choice between keyword cells and brand cells uses the
                                    // type of the row index captured when the panel was opened.
                                    if (!couponDateTitle.get(i).get("type")
                                            .equals("5"))

                                    {
                                        // For an entry such as "a,b" the cell shows "a" and is
                                        // tagged "b"; an entry with no comma is used as both text
                                        // and tag.
                                        tv.setText(couponDateFowType
                                                .get(position).split(",")[0]);
                                        tv.setTag(couponDateFowType
                                                .get(position).split(",").length > 1 ? couponDateFowType
                                                .get(position).split(",")[1]
                                                : couponDateFowType
                                                        .get(position).split(
                                                                ",")[0]);
                                        tv.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(final View v) {
                                                img_lineNow
                                                        .setVisibility(View.VISIBLE);
                                                Intent it = new Intent(mthis,
                                                        DiscntInfoList.class);
                                                it.putExtra("needSearchBtn",
                                                        true);
                                                it.putExtra("tit", v.getTag()
                                                        .toString());
                                                it.putExtra("type", 1);
                                                it.putExtra("area_name", "全部区域");
                                                it.putExtra("filter", true);
                                                it.putExtra(
                                                        "url",
                                                        DdUtil.getUrl(
                                                                mthis,
                                                                R.string.search_by_category)
                                                                + "?g_mapid="
                                                                + DdUtil.getCurrentCityId(mthis)
                                                                + "&keyname="
                                                                + v.getTag()
                                                                        .toString()
                                                                + "&searchtype=coupon&order=hot");
                                                HashMap<String, String> tjmap = new HashMap<String, String>();
                                                tjmap.put("fromcategory", "1");
                                                it.putExtras(TaldaRio
                                                        .getBundle("tjmap",
                                                                addtjmap(tjmap)));

                                                // All panels are collapsed before the result screen
                                                // starts, so the list comes back closed.
                                                for (View view : vgroup) {
                                                    view.findViewById(R.id.show_rel)
                                                            .setVisibility(View.GONE);
                                                }
                                                // Starts the result screen with request code 100 and
                                                // a url built from the category search path, the
                                                // city id and the cell's tag as keyname.
                                                mthis.startActivityForResult(
                                                        it,
                                                        100);
                                            }
                                        });

                                    } else {
                                        // The tag is set to "name,brandid"; the "全部品牌" entry has
                                        // no brandid, so its tag becomes "全部品牌,null".
                                        tv.setText(couponDateForTypeBrand.get(
                                                position).get("brandname")
                                                .split(",")[0]);
                                        tv.setTag(couponDateForTypeBrand.get(
                                                position).get("brandname")
                                                .split(",")[0]
                                                + ","
                                                + couponDateForTypeBrand.get(
                                                        position).get("brandid"));
                                        tv.setOnClickListener(new View.OnClickListener() {
                                            private HashMap<String, String> tjmap;

                                            @Override
                                            public void onClick(View v) {
                                                img_lineNow
                                                        .setVisibility(View.VISIBLE);
                                                String name = v.getTag()
                                                        .toString();
                                                // The tag is split again on the first comma; the
                                                // sentinel name opens the brand overview, and any
                                                // other name uses the part after the comma as the
                                                // brandid in the url.
                                                if (name.split(",")[0]
                                                        .equals("全部品牌")) {
                                                    Intent it = new Intent(
                                                            mthis,
                                                            BrandActivity.class);

                                                    it.putExtra(
                                                            "needSearchBtn",
                                                            false);
                                                    it.putExtras(TaldaRio
                                                            .getBundle("tjmap",
                                                                    addtjmap(new HashMap<String, String>())));
                                                    mthis.startActivity(it);

                                                } else {
                                                    Intent it = new Intent();
                                                    it.setClass(mthis,
                                                            DiscntInfoList.class);
                                                    it.putExtra("needSearchBtn",
                                                            false);
                                                    it.putExtra("tit", name
                                                            .split(",")[0]);
                                                    it.putExtra("isbrand", true);

                                                    HashMap<String, String> tjmap = new HashMap<String, String>();
                                                    tjmap.put("frombrand", "1");
                                                    it.putExtras(TaldaRio
                                                            .getBundle("tjmap",
                                                                    addtjmap(tjmap)));
                                                    it.putExtra(
                                                            "url",
                                                            DdUtil.getUrl(
                                                                    mthis,
                                                                    R.string.search_coupon_by_brand_bin)
                                                                    + "?g_mapid="
                                                                    + DdUtil.getCurrentCityId(mthis)
                                                                    + "&brandid="
                                                                    + name.split(",")[1]);

                                                    mthis.startActivity(it);
                                                }
                                                // Whichever branch is taken, every panel is closed
                                                // after the next screen is started.
                                                for (View view : vgroup) {
                                                    view.findViewById(R.id.show_rel)
                                                            .setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                    // Texts longer than four characters are cut to four plus
                                    // "...", so "Restaurant" shows as "Rest..."; the tag was set
                                    // before the cut and keeps the full value.
                                    String tx = tv.getText().toString();
                                    if (tx.length() > 4)
                                        tx = tx.substring(0, 4) + "...";
                                    tv.setText(tx);
                                    return tv;
                                }

                                @Override
                                public long getItemId(int position) {
                                    return 0;
                                }

                                @Override
                                public Object getItem(int position) {
                                    return null;
                                }

                                @Override
                                public int getCount() {
                                    // The count comes from the same list that getView indexes for
                                    // this row's type, so positions always stay within range.
                                    return !couponDateTitle.get(i).get("type")
                                            .equals("5") ? couponDateFowType
                                            .size() : couponDateForTypeBrand
                                            .size();
                                }
                            });
                        } else

                        {
                            // Closing plays the flip-out animation, then a background thread waits
                            // 200 ms and posts the hide back to the UI thread, since views may
                            // only be changed there.
                            v.findViewById(R.id.show_rel).startAnimation(
                                    animation3d_kind_out);
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            v.findViewById(R.id.show_rel)
                                                    .setVisibility(View.GONE);
                                            v.findViewById(R.id.img_line)
                                                    .setVisibility(View.VISIBLE);
                                        }
                                    });
                                };
                            }.start();
                        }
                    }
                }
            });

            // Only filled rows are attached; init still keeps every inflated row in vgroup.
            rel_view.addView(view);
        }
    }

}
