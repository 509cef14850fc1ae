/*
 * Shows one discount coupon's detail screen. It either parses a detail response passed in through
 * the intent or requests one from the detail service, then fills the title, days left, rules,
 * reviews, place count and image from the first result. Each response reaches OnGetJson through
 * the shared json field, and isLoadpoi decides whether that text is treated as the coupon detail
 * or as the place list the review button asks for. Buttons start the use-coupon, review, place and
 * weibo screens, send an SMS share through a web service, follow or unfollow the brand through
 * FocusTask, and add the coupon to the pocket with a chained animation driven by the handler. Most
 * listeners read the item map set in OnGetJson, so they rely on the detail having loaded before a
 * tap.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ImageDownloader;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.util.NetUtil;
import com.taldario.android.util.SettingManager;
import com.taldario.android.util.TimeAlgo;
import com.taldario.android.util.UserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Activity whose fields carry the parsed coupon between OnGetJson, the click listeners, the focus
 * task and the image callback; most fields stay null until the first detail response has been
 * parsed.
 */
public class PriviliegeDetailMain extends TaldarioActivity {

    /**
     * Reference to the activity used as the Context inside the many anonymous listeners, dialogs
     * and threads below, where a bare this would name the inner object.
     */
    public final PriviliegeDetailMain mthis = this;
    String attentionstatus;
    String attentionType;
    ImageDownloader imageDownloader;
    ImageView imageview, imageview2, imageViewa;
    ImageButton downloadBtn = null, useRightNowBtn = null, viewDianPingBtn = null, putInPocketBtn = null, shareBtn = null, dianpingBtn = null;
    ImageView pp;
    boolean isfirst = true;
    String couponContent = null;
    TextView phonetext;
    DialogInterface dialogs;
    CheckBox radio;
    TextView pointNum;
    ImageButton focusornotBtn = null;
    Button hiddenButton;
    boolean isFocus = false;
    boolean isLoadpoi = false;
    /**
     * The discntInfo map of the first result, set in OnGetJson and read by the use, share, pocket,
     * dialog and image listeners, which therefore need the detail parsed before they run.
     */
    HashMap item;
    String id, contents, desc, diExpdate, title, sinauserId, sinapassword, qrcode_memo, diTitle = "";
    TextView tv4;
    String checkcode, poiid, jsonpoi, qrcode, kind, cityno, bid, brandid;
    ImageSDDownloader imageSDDownloader;
    String imgfilename;
    String imgPath;// 图片缓存目录
    String fromtype;
    boolean fromjson = false;
    /**
     * Takes displayType from the detail; the value "2" makes the use-coupon screen also receive
     * the diShowpic image.
     */
    String isPicOrText = "1";
    SharedPreferences settings;
    /**
     * Detail response captured the first time the review button is pressed, before json is
     * overwritten by the place list; every intent that forwards the detail prefers it over json.
     */
    String saveJson;
    String diSm = "";
    String diShow;
    /**
     * Cleared after the first pocket add in the listener installed when addFav returns 1, so later
     * taps there only show the already-added tip.
     */
    boolean isadd = true;
    boolean isPic = false;
    boolean read = false;
    AnimationDrawable animation;
    ImageButton privilegeSearchIcon;
    ImageView imgShare;
    private ScrollView scrollview;
    Handler handler;
    String cimageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privilege_detail_v1);

        tv4 = (TextView) findViewById(R.id.LocationNum);
        pp = (ImageView) findViewById(R.id.pp);
        needLoactioninit();
        hiddenButton = (Button) findViewById(R.id.g_head_top_but);
        hiddenButton.setVisibility(View.VISIBLE);
        // Created on the main thread and steps the pocket animation. putinPick sends 2 after 200
        // ms, case 2 starts putinPick2 which sends 1 after 2500 ms, case 1 shows pp and sends 3
        // after 1200 ms, and case 3 hides the animated views and confirms the add, about 3.9
        // seconds in all. The worker threads only post these codes, so every view change happens
        // on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    pp.setVisibility(View.VISIBLE);
                    // Sleeps on a separate thread so pp stays visible for 1200 ms without blocking
                    // the UI before case 3 clears it.
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(1200);
                                handler.sendEmptyMessage(3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            super.run();
                        }
                    }.start();
                    break;
                case 2:
                    AnimationUtils.loadAnimation(PriviliegeDetailMain.this.mthis, R.anim.shake);
                    putinPick2();
                    break;
                case 3:
                    pp.setVisibility(View.GONE);
                    // imageViewa is assigned only in putinPick, which starts this chain, so it is
                    // set by the time case 3 runs.
                    imageViewa.setVisibility(View.GONE);
                    imageview2.setVisibility(View.GONE);
                    DdUtil.showTip(PriviliegeDetailMain.this.mthis, "放入口袋成功");
                    break;
                }
            }
        };
        focusornotBtn = (ImageButton) findViewById(R.id.attentionstore);
        focusornotBtn.setVisibility(View.GONE);
        scrollview = (ScrollView) findViewById(R.id.sllview1);
        imgShare = (ImageView) findViewById(R.id.share_poi_detail);
        pointNum = (TextView) findViewById(R.id.pointNum);

        // Same preference file that later holds the phone number saved after a successful SMS
        // share.
        settings = getSharedPreferences("taldario", Context.MODE_PRIVATE);
        sinauserId = settings.getString("sina_accessToken", null);
        sinapassword = settings.getString("sina_accessTokenSecret", null);
        useRightNowBtn = (ImageButton) findViewById(R.id.usenow);
        // Passes the parsed detail to UsePrivilegeActivity. A qrcode of "y" marks the launch with
        // type poi, datenum carries the days left worked out in OnGetJson, and the use is reported
        // to the server before the screen starts.
        useRightNowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent it = new Intent();
                it.setClass(PriviliegeDetailMain.this, UsePrivilegeActivity.class);
                if ("y".equals(qrcode)) {
                    it.putExtra("type", "poi");
                }
                it.putExtra("head_title", title);
                it.putExtra("id", id);
                it.putExtra("priTitle", contents);
                it.putExtra("datenum", datenum);
                it.putExtra("qrcode_memo", qrcode_memo);
                it.putExtra("diShow", diShow);
                it.putExtra("diSm", diSm);

                if (isPicOrText.equals("2")) {
                    it.putExtra("img", item.get("diShowpic").toString());
                }
                it.putExtra("priContent", item.get("diDesc").toString());
                it.putExtra("did", item.get("diId").toString());
                DDService.useCouponPost(PriviliegeDetailMain.this.mthis, settings, id);
                startActivity(it);
            }
        });
        dianpingBtn = (ImageButton) findViewById(R.id.review);
        dianpingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the next response as the place list, so OnGetJson takes its else branch
                // instead of redrawing the detail from it.
                isLoadpoi = true;
                // Only the first tap saves json as the detail; a later tap would otherwise save
                // the previous place list in its place.
                if (isfirst) {
                    saveJson = json;
                    isfirst = false;
                }
                if (Preferences.DEBUG)
                    Log.v("url", R.string.get_discnt_poi + "?id=" + id + "&p_limit=1000&g_mapid=" + cityno);
                // Requests up to 1000 places for this coupon in the chosen city; the result
                // arrives in json like the detail does.
                getJson(getResources().getString(R.string.get_discnt_poi) + "?id=" + id + "&p_limit=1000&g_mapid=" + cityno, true);
            }
        });

        // Target width and height passed only to the SD-card downloader; the internal-storage
        // downloaders use fixed sizes.
        int[] wh = DdUtil.getDownImgWidthHeight(mthis);
        int downImgWidth = wh[0];
        int downImgHeight = wh[1];
        String memory = DdUtil.getAvailMemory(mthis);
        // With an SD card, images cache under a folder per city id so coupons of different cities
        // keep separate files; imgPath names the same folder, so imgfilename built in OnGetJson
        // points at the cached file.
        if (DdUtil.hasSdCard() == true) {
            imgPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/taldario/cache/coupon/images/" + SettingManager.getCityId(mthis) + "/";
            imageSDDownloader = new ImageSDDownloader(android.os.Environment.getExternalStorageDirectory().getPath() + "/taldario/cache/coupon/images/" + SettingManager.getCityId(mthis)
                    + "/", downImgWidth, downImgHeight,this,  "sd",this,this);
        } else {
            imgPath = "/data/data/com.taldario.android.privilege/files/";
            // Drops the last two characters of the DdUtil.getAvailMemory string and parses the
            // rest as a float; a numeric part above 10, say 12.5, picks a 280x320 target, while 10
            // or less, or a null string, picks 280x280.
            if (memory != null && Float.parseFloat(memory.substring(0, memory.length() - 2)) > 10) {
                imageSDDownloader = new ImageSDDownloader("/data/data/com.taldario.android.privilege/files/", 280, 320, mthis, "self", mthis, mthis );
            } else {
                imageSDDownloader = new ImageSDDownloader("/data/data/com.taldario.android.privilege/files/", 280, 280, mthis, "self", mthis, mthis);
            }
        }
        imageDownloader = new ImageDownloader();
        imageDownloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);
        Intent it = getIntent();
        id = it.getStringExtra("id");
        cityno = it.getStringExtra("cityno");
        fromtype = it.getStringExtra("fromtype");

        // A launch without a city number falls back to the current city, which then goes into
        // every request URL below.
        if (cityno == null || cityno.length() == 0) {// 验证城市No
            cityno = DdUtil.getCurrentCityId(mthis);
        }

        privilegeSearchIcon = (ImageButton) findViewById(R.id.inpocket);
        String url;
        // Both detail URLs carry the coupon id, city, device key, the p_limit of 1000 and the user
        // id; a launch with any fromtype extra adds from=1.
        if (fromtype != null) {
            url = getResources().getString(R.string.detail) + "?id=" + id + "&g_mapid=" + cityno + "&p_limit=1000&deviceid=" + Preferences.PRIMARYKEY + "&from=1&userid="
                    + DDService.getUserId(mthis);

        } else {
            url = getResources().getString(R.string.detail) + "?id=" + id + "&g_mapid=" + cityno + "&p_limit=1000&deviceid=" + Preferences.PRIMARYKEY + "&userid="
                    + DDService.getUserId(mthis);
        }

        // A detail passed in the intent is parsed at once, and fromjson makes OnGetJson recompute
        // days left from the expiry; otherwise the detail is requested from url.
        json = getIntent().getStringExtra("json");
        if (json != null && !json.equals("")) {
            this.fromjson = true;
            OnGetJson();
            isLoadpoi = false;
        } else {
            getJson(url, true);
        }

        // Calls addFav with the false flag and whatever title, contents and json are set at this
        // point. A result of 1 installs the listener that adds the coupon to the pocket; any other
        // result shows the pocketed background at once and installs the second listener.
        int result = DdUtil.addFav(mthis, id, title, "coupon", contents, false, cityno, "", "imgurl", "1", saveJson != null ? saveJson : json);

        if (result == 1) {
            this.privilegeSearchIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    privilegeSearchIcon.setBackgroundResource(R.drawable.inpocketed);
                    String urlcode;
                    // A qrcode of "y" uses the coupon detail service, other values the 2D-code
                    // service with an added userid; both name the image
                    // coupon-<userid>-<couponid>.png.
                    if ("y".equals(qrcode)) {
                        urlcode = DDService.getServiceUrl(mthis, R.string.detail_coupon) + "?couponid=" + id + "&imgname=" + "//coupon-" + DDService.getUserId(mthis) + "-" + id + ".png";
                    } else {
                        urlcode = DDService.getServiceUrl(mthis, R.string.use_2dcode_coupon) + "?couponid=" + id + "&userid=" + DdUtil.getUserId(mthis) + "&imgname=" + "//coupon-"
                        + DDService.getUserId(mthis) + "-" + id + ".png";
                    }
                    if(Preferences.DEBUG){
                        Log.v("url", urlcode);
                    }
                    // Fetches the code image for the pocketed coupon in the background through the
                    // same downloader that caches coupon pictures.
                    imageSDDownloader.downloadAsync(urlcode, null,null, 0,false,null);
                    // 框跳
                    if (isadd) {

                        // Scrolls to the top so the animated views that putinPick starts are on
                        // screen.
                        scrollview.scrollTo(0, 0);
                        // A missing or empty small image URL is replaced by a single space before
                        // it is stored with the favorite.
                        if (cimageUrl == null || cimageUrl.equals(""))
                            cimageUrl = " ";

                        // Unlike the call in onCreate, this one passes true with the coupon's full
                        // title, expiry and small image, so it needs item to be parsed already.
                        DdUtil.addFav(mthis, id, title, "coupon", item.get("diTitle").toString(), true, cityno, item.get("diExpdate").toString(), cimageUrl, contents, saveJson != null ? saveJson
                                : json);
                        // Runs the animation only when DdUtil.showPicOrText returns false;
                        // otherwise it confirms the add with a tip right away.
                        if (!DdUtil.showPicOrText(mthis)) {
                            putinPick();
                        } else {
                            DdUtil.showTip(mthis, "放入口袋成功");
                        }
                        isadd = false;
                    } else {
                        DdUtil.showTip(mthis, "已加入口袋");
                    }
                }
            });
        } else {
            this.privilegeSearchIcon.setBackgroundResource(R.drawable.inpocketed);
            privilegeSearchIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isadd is never cleared in this branch, so with it still true the tap shows
                    // the already-added tip; only a cleared flag starts the animation.
                    if (!isadd) {
                        putinPick();
                    } else {
                        DdUtil.showTip(mthis, "已加入口袋");
                    }

                }
            });
        }
    }

    CommonBeanResult<HashMap> rs;

    @Override
    public void OnGetJson() {
        // Parses whatever response text is currently in json; rs is kept so onActivityResult can
        // pass it to publishDp again.
        rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
        });
        // isLoadpoi false means json holds the coupon detail, either from the intent or from the
        // url request in onCreate.
        if (!isLoadpoi) {

            // A missing result, null list or empty list shows a tip and closes the screen, so none
            // of the listeners below get set.
            if (rs == null || rs.getResultList() == null || rs.getResultList().size() <= 0) {

                DdUtil.showTip(mthis, "对不起,此条数据不存在!");
                finish();

            } else {

                // The rule title, place title, place count and description title each open the
                // same dialogs or screen as their arrows.
                findViewById(R.id.main).setVisibility(View.VISIBLE);
                TextView tv1 = (TextView) findViewById(R.id.usingRuleTitle);
                tv1.setOnClickListener(cl1);

                ImageView iv1 = (ImageView) findViewById(R.id.arrow1);
                iv1.setOnClickListener(cl1);

                TextView tv2 = (TextView) findViewById(R.id.usingLocationTitle);
                tv2.setOnClickListener(cl2);
                findViewById(R.id.location_text).setOnClickListener(cl2);

                findViewById(R.id.arrow2).setOnClickListener(cl2);

                ImageView iv2 = (ImageView) findViewById(R.id.arrow2);
                iv2.setOnClickListener(cl2);

                TextView tv3 = (TextView) findViewById(R.id.usingDescTitle);
                tv3.setOnClickListener(cl3);

                ImageView iv3 = (ImageView) findViewById(R.id.arrow3);
                iv3.setOnClickListener(cl3);

                tv4.setOnClickListener(cl2);

                hiddenButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.startAnimation(DDService.butAnimation(mthis));
                        initPic(true, true);
                    }
                });

                // Only the first result is used; further entries are ignored.
                HashMap discntDetailMap = rs.getResultList().get(0);
                // memoMap goes into a static field of Preferences, so it is shared with other
                // screens and replaced by each parsed detail.
                Preferences.memoMap = (Map) discntDetailMap.get("memoMap");
                qrcode_memo = discntDetailMap.get("qrcode_memo").toString();
                item = (HashMap) discntDetailMap.get("discntInfo");
                diSm = item.get("diSm").toString();
                qrcode = discntDetailMap.get("qrcode").toString();
                diExpdate = item.get("diExpdate").toString();
                // An expiry shorter than 12 characters is taken as date only and gets an
                // end-of-day time appended, so a 10-character date becomes 19 characters and fits
                // the yyyy/MM/dd hh:mm:ss pattern.
                if (diExpdate.length() < 12)
                    diExpdate = diExpdate + " 24:00:00";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
                String date = null;
                // Data fetched from the server carries remainingdays. Data handed in through the
                // intent may be stale, so its days left are recomputed from the expiry instead.
                // Both paths update datenum, which UsePrivilegeActivity receives.
                if (!fromjson) {
                    // A remainingdays of "0" shows the expired label and any other value N shows
                    // [剩余N天]; datenum takes the same number for the use screen.
                    date = item.get("remainingdays").toString();
                    datenum = Integer.valueOf(date);
                    if (date.equals("0"))
                        date = "已过期";
                    else
                        date = "[剩余" + date + "天]";
                } else {
                    try {
                        // A parse failure is caught and leaves date null, so left_time is cleared
                        // and datenum keeps its earlier value.
                        datenum = TimeAlgo.getSurplusDay(sdf.parse(diExpdate));
                        if (datenum == 0)
                            date = "已过期";
                        else

                            date = "[剩余" + datenum + "天]";

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                TextView left_time = (TextView) findViewById(R.id.left_time);
                left_time.setText(date);

                // These fields feed the use screen, the focus task and the image path used by the
                // review and weibo screens.
                isPicOrText = item.get("displayType").toString();
                attentionType = rs.getInfoMap().get("attentionType").toString();
                imgfilename = item.get("diShowpic").toString();
                // Keeps only the text after the last slash, so a diShowpic of a/b/c.jpg becomes
                // imgPath followed by c.jpg.
                imgfilename = imgPath + imgfilename.substring(imgfilename.lastIndexOf("/") + 1);
                String num;
                // A missing review count is treated as "0", which hides the count instead of
                // adding a listener.
                if (item.get("diDianpingNum") == null) {
                    num = "0";
                } else {
                    num = item.get("diDianpingNum").toString();
                }
                // Shows the count as (共N封); a count other than "0" makes the text open the review
                // list.
                pointNum.setText("(共" + num + "封)");
                // 如果有点评显示
                if (!num.equals("0")) {
                    pointNum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The review screen gets the coupon and place ids, the local image
                            // path and the detail json, preferring saveJson.
                            Intent it = new Intent(mthis, PriviliegePointMain.class);
                            it.putExtra("id", id);
                            it.putExtra("checkcode", checkcode);
                            it.putExtra("pid", poiid);
                            it.putExtra("img", imgfilename);
                            it.putExtra("cityno", cityno);
                            it.putExtra("diTitle", diTitle);
                            it.putExtra("detailjson", saveJson != null ? saveJson : json);
                            startActivity(it);

                        }
                    });

                    // The first entry of commentList, when it has content, becomes a preview that
                    // opens the same review screen.
                    if (discntDetailMap.get("commentList") != null) {
                        ArrayList tmp = (ArrayList) discntDetailMap.get("commentList");
                        HashMap tmpHash = (HashMap) tmp.get(0);
                        TextView pointTip = (TextView) findViewById(R.id.pointTip);
                        if (tmpHash.get("content") != null) {
                            String msg = tmpHash.get("content").toString();

                            pointTip.setText(msg);
                            pointTip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent it = new Intent(mthis, PriviliegePointMain.class);
                                    it.putExtra("id", id);
                                    it.putExtra("checkcode", checkcode);
                                    it.putExtra("pid", poiid);
                                    it.putExtra("img", imgfilename);
                                    it.putExtra("cityno", cityno);
                                    it.putExtra("diTitle", diTitle);
                                    it.putExtra("detailjson", saveJson != null ? saveJson : json);
                                    startActivity(it);
                                }
                            });
                        }
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the count's space in the layout.
                    pointNum.setVisibility(View.INVISIBLE);
                }

                // 标题文字拆分
                diTitle = item.get("diTitle").toString();
                // diShow, checkcode and diTitle are read here for the use screen, the share URL
                // and the review intents.
                diShow = item.get("diShow").toString();
                // 优惠码
                checkcode = item.get("checkcode").toString();
                // Splits a title of the form "[A]B". The text from index 1 up to the first ']'
                // becomes title and the rest becomes contents, so "[Shop]Half price" gives "Shop"
                // and "Half price". The check requires '[' as the first character and a ']'
                // after it.
                if (diTitle.indexOf("[") == 0 && diTitle.indexOf("]") > 0) {
                    title = diTitle.substring(1, diTitle.indexOf("]"));
                    contents = diTitle.substring(diTitle.indexOf("]") + 1, diTitle.length());
                    // 标题文字
                    ((TextView) findViewById(R.id.g_head_top_tv)).setText(diTitle.substring(1, diTitle.indexOf("]")));
                    // couponContent always matches contents in both branches.
                    couponContent = diTitle.substring(diTitle.indexOf("]") + 1, diTitle.length());
                    // 标题
                    ((TextView) findViewById(R.id.priContent)).setText(contents);
                } else {
                    title = diTitle;
                    contents = diTitle;
                    couponContent = diTitle;
                    // 标题文字
                    ((TextView) findViewById(R.id.g_head_top_tv)).setText(diTitle);

                    // 标题
                    ((TextView) findViewById(R.id.priContent)).setText(diTitle);
                }
                // 标题  替换空格和换行符
                ((TextView) findViewById(R.id.privil_content_title)).setText(contents.trim().replace("\n", ""));
                // attion compares this status with equals, so it needs attentionstatus present in
                // item.
                attentionstatus = (String) item.get("attentionstatus");

                // Must run after item and attentionstatus are set, since it reads brandid and the
                // status from them.
                attion();

                // 使用规则
                kind = item.get("diDesc").toString();
                // The full rules go to hidden_text for text mode; priDesc shows at most 60
                // characters plus "...", so a 75-character rule shows its first 60. Full-width
                // commas become ASCII commas in the short form only.
                desc = item.get("diDesc").toString();
                ((TextView) findViewById(R.id.hidden_text)).setText(desc);
                if (desc.length() > 60) {
                    desc = desc.substring(0, 60) + "...";
                }
                TextView tv = (TextView) findViewById(R.id.priDesc);
                tv.setText(desc.replaceAll("，", ","));
                tv.setOnClickListener(cl1);
                // 显示图片
                imageview = (ImageView) findViewById(R.id.priImage);
                imageview2 = (ImageView) findViewById(R.id.priImage2);

                // A smallpic that contains http: or https: is used as it is, while a bare name is
                // joined to the image base URL; cimageUrl is stored with the favorite on the
                // pocket tap.
                if (item.get("smallpic") != null) {
                    if (item.get("smallpic").toString().indexOf("http:") >= 0 || item.get("smallpic").toString().indexOf("https:") >= 0) {
                        cimageUrl = item.get("smallpic").toString();
                    } else {
                        cimageUrl = "http://img.example/city/images/" + item.get("smallpic").toString();
                    }
                }
                try {
                    new ImageView(mthis);
                    // When showPicOrText returns false the picture is fetched here; an exception
                    // hides both the progress view and the picture body.
                    if (!DdUtil.showPicOrText(mthis)) {
                        findViewById(R.id.progressView).setVisibility(View.GONE);
                        downloadPic();
                    }

                } catch (Exception e) {
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                    findViewById(R.id.priBody).setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // poinums must already be an Integer in the parsed map for this cast; the count
                // shows as (N家).
                int poinums = (Integer) discntDetailMap.get("poinums");
                tv4.setText("(" + String.valueOf(poinums) + "家)");
                SharedPreferences settings = mthis.getSharedPreferences("taldario", Context.MODE_PRIVATE);
                String weibo_token = settings.getString("sina_accessToken", null);
                String weibo_tokensecret = settings.getString("sina_accessTokenSecret", null);

                // Applies the stored text or picture mode without toggling it; see initPic for the
                // full table.
                initPic(false, false);

                imgShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String[] items;

                        // A diSm of "0" offers only the weibo share; any other value adds the SMS
                        // option, so which equals 1 exists only then.
                        if (diSm != null && diSm.equals("0")) {
                            items = new String[] {"微博分享"};
                        } else {
                            items = new String[] {"微博分享", "短信给好友"};
                        }

                        new AlertDialog.Builder(mthis).setTitle("分享").setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Opens the weibo post screen with the full title, the split
                                    // contents, the local image path and a coupon URL built from
                                    // id and checkcode, under request code 1.
                                    Intent intent = new Intent(mthis, PostWeiboActivity.class);
                                    intent.putExtra("content", item.get("diTitle").toString());
                                    intent.putExtra("title", contents);
                                    intent.putExtra("img", imgfilename);
                                    intent.putExtra("url", "http://coupon.example/" + id + "_" + checkcode + ".htm");
                                    mthis.startActivityForResult(intent, 1);
                                } else if (which == 1) {
                                    SharedPreferences preferences = mthis.getSharedPreferences("taldario", Context.MODE_PRIVATE);
                                    // Prefills the number saved after the last successful SMS,
                                    // falling back to the device's own line number.
                                    String phoneId = preferences.getString("phone", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number());
                                    RelativeLayout downloadLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.privilege_download_v1, null);

                                    CheckBox sina_radio = (CheckBox) downloadLayout.findViewById(R.id.sina_radio);
                                    CheckBox tencent_radio = (CheckBox) downloadLayout.findViewById(R.id.tencent_radio);
                                    // The two network checkboxes in the shared layout are hidden,
                                    // since this dialog only needs the phone field.
                                    sina_radio.setVisibility(View.GONE);
                                    tencent_radio.setVisibility(View.GONE);
                                    phonetext = (TextView) downloadLayout.findViewById(R.id.phonetext);
                                    ImageView phonebook = (ImageView) downloadLayout.findViewById(R.id.phonebook);
                                    phonetext.setText(phoneId);
                                    phonebook.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Contacts come from SettingManager's static lists;
                                            // with none loaded, only a tip is shown.
                                            if (SettingManager.listItem == null || SettingManager.listItem.size() == 0) {
                                                DdUtil.showTip(mthis, "对不起,你没有联系人");
                                            } else {

                                                new AlertDialog.Builder(mthis).setTitle("请选择联系人")
                                                        .setItems(SettingManager.names, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                // Each listItem entry is a map keyed by the contact
                                                                // name at the same index in names, and its value
                                                                // fills the phone field.
                                                                String phone = SettingManager.listItem.get(which).get(SettingManager.names[which]).toString();
                                                                if (phone != null) {
                                                                    phonetext.setText(phone);
                                                                } else {
                                                                    phonetext.setText("");
                                                                }

                                                            }
                                                        }).create().show();

                                            }

                                        }
                                    });

                                    new AlertDialog.Builder(mthis).setTitle("输入手机号").setView(downloadLayout).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The clicked dialog is kept in dialogs, the only
                                            // place that field is set.
                                            dialogs = dialog;
                                            String urlstr = mthis.getResources().getString(R.string.smsurl);
                                            // Only a number of exactly 11 characters is sent; an
                                            // empty or other-length entry just shows a toast.
                                            if (phonetext.getText().toString().equals("")) {
                                                Toast.makeText(mthis, "请输入手机号码", Toast.LENGTH_SHORT).show();
                                            } else if (phonetext.getText().toString().length() != 11) {
                                                Toast.makeText(mthis, "您的手机号不正确", Toast.LENGTH_SHORT).show();
                                            } else {
                                                StringBuilder sb = new StringBuilder();
                                                sb.append(urlstr);
                                                sb.append("?dis_id=").append(id);
                                                // The SMS request carries the coupon id, the entered
                                                // number and the current city, not the city the
                                                // coupon was opened for.
                                                sb.append("&mobileno=").append(phonetext.getText().toString()).append("&g_mapid=" + DdUtil.getCurrentCityId(mthis));
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
                                                final String smsUrl = sb.toString();
                                                final String phoneNo = phonetext.getText().toString();
                                                // The GET runs on a worker thread and the result
                                                // dialog is built on the UI thread through
                                                // runOnUiThread; the URL, number and builder are
                                                // captured as finals first.
                                                new Thread() {
                                                    public void run() {
                                                        String fetched = null;
                                                        boolean netError = false;
                                                        try {
                                                            fetched = NetUtil.getSourceByGET(smsUrl);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            netError = true;
                                                        }
                                                        final String result = fetched;
                                                        final boolean failed = netError;
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                // An exception from the request shows the network
                                                                // error dialog; a reply that lacks 成功 counts as a
                                                                // failed send.
                                                                if (failed) {
                                                                    builder.setTitle("短信发送").setMessage("网络连接失败，稍候再试").setPositiveButton("确定", null).create().show();
                                                                    return;
                                                                }
                                                                if (result != null && result.indexOf("成功") != -1) {
                                                                    // Saves the number so the next share dialog prefills
                                                                    // it.
                                                                    SharedPreferences.Editor editor = preferences.edit();
                                                                    editor.putString("phone", phoneNo);
                                                                    editor.commit();
                                                                    builder.setTitle("短信发送").setMessage("免费短信分享成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                        }
                                                                    }).create().show();
                                                                } else {
                                                                    builder.setTitle("短信发送").setMessage("短信发送失败").setPositiveButton("确定", null).create().show();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }.start();
                                            }

                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();

                                }
                            }
                        }).create().show();

                    }
                });

            }
        } else {

            // In place-list mode the response is kept as jsonpoi for the place screen and passed
            // to publishDp with the id, code, image path and title from the earlier detail parse.
            jsonpoi = json;
            DdUtil.publishDp(rs, mthis, id, checkcode, imgfilename, diTitle, true);

        }

    }

    /**
     * Sends a follow or cancel-follow request on a worker thread and reports it on the UI thread;
     * doInBackground returns success, failure or exception.
     */
    public class FocusTask extends AsyncTask<String, String, String> {
        private String focusOperateType;
        ProgressDialog pd = null;
        private String focusTargetId;
        private String targetType;

        /**
         * The ProgressDialog is built here, before execute, so onPreExecute can show it on the UI
         * thread.
         */
        public FocusTask(String focusTargetId, String targetType, String focusOperateType) {
            this.focusTargetId = focusTargetId;
            this.targetType = targetType;
            this.focusOperateType = focusOperateType;
            pd = new ProgressDialog(mthis);
            pd.setMessage("处理中......");
        }

        @Override
        protected void onPreExecute() {
            if (pd != null) {
                pd.show();
                // Dismissing the progress dialog early cancels the task, which skips
                // onPostExecute.
                pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FocusTask.this.cancel(true);
                    }
                });
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String url;
                if (focusOperateType.equals("focus")) {

                    // For a follow, attentionType "2" targets the coupon id; any other value is
                    // rewritten to "1" and targets the brand id bid. The write goes to the
                    // activity's field, so later taps keep the rewritten type.
                    if (attentionType.equals("2")) {
                        focusTargetId = id;
                    } else {
                        attentionType = "1";
                        focusTargetId = bid;
                    }

                    url = mthis.getResources().getString(R.string.addfocus) + "?deviceid=" + Preferences.PRIMARYKEY + "&attentionId=" + focusTargetId + "&attentionType=" + attentionType
                            + "&g_mapid=" + DdUtil.getCurrentCityId(mthis) + "&userid=" + DdUtil.getUserId(mthis);
                    if(Preferences.DEBUG){
                        Log.v("url", url);
                    }
                } else if (focusOperateType.equals("cancelfocus")) {
                    // For a cancel, a non-empty target id is sent with type "1", while a null or
                    // empty one falls back to the coupon id with type "3".
                    if (focusTargetId != null && !focusTargetId.equals("")) {
                        attentionType = "1";
                    } else {
                        focusTargetId = id;
                        attentionType = "3";
                    }

                    url = mthis.getResources().getString(R.string.cancelfocus) + "?deviceid=" + Preferences.PRIMARYKEY + "&brandid=" + focusTargetId + "&attentionType=" + attentionType
                            + "&userid=" + DdUtil.getUserId(mthis);
                    if(Preferences.DEBUG){
                        Log.v("url", url);
                    }
                } else {
                    // Any other operation returns exception, which onPostExecute reports as a
                    // general failure.
                    return "exception";

                }
                Log.d("", "operate:::::" + url);
                String str = NetUtil.getSourceByPOST(url);
                Log.d("", "result:::::" + str);
                // Success is any reply that contains 成功; a null reply or any thrown exception
                // becomes failure through the catch.
                if (str.indexOf("成功") != -1) {
                    return "success";
                } else {
                    return "failure";
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "failure";
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            if (pd != null) {
                pd.dismiss();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a successful call flips isFocus and the button image, so the next tap
                    // sends the opposite operation; failures leave both as they were.
                    if (focusOperateType.equals("focus") && result.equals("success")) {
                        isFocus = true;
                        focusornotBtn.setBackgroundResource(R.drawable.attention);
                        DdUtil.showTip(PriviliegeDetailMain.this, "关注成功");
                    } else if (focusOperateType.equals("focus") && result.equals("failure")) {
                        DdUtil.showTip(PriviliegeDetailMain.this, "关注失败");
                    } else if (focusOperateType.equals("cancelfocus") && result.equals("success")) {
                        DdUtil.showTip(PriviliegeDetailMain.this, "取消关注成功");
                        isFocus = false;
                        focusornotBtn.setBackgroundResource(R.drawable.attentionstore);
                    } else if (focusOperateType.equals("cancelfocus") && result.equals("failure")) {
                        DdUtil.showTip(PriviliegeDetailMain.this, "取消关注失败");
                    } else {
                        DdUtil.showTip(PriviliegeDetailMain.this, "操作失败");
                    }
                }
            });

        }

    }

    /**
     * Reads the brand id and sets the follow button from attentionstatus: "0" or "1" shows the
     * unfollowed image, "2" the followed one, and any other value leaves isFocus and the image
     * unchanged.
     */
    public void attion() {
        bid = (String) item.get("brandid");
        if (attentionstatus.equals("0") || attentionstatus.equals("1")) {
            focusornotBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.attentionstore));
            isFocus = false;
        } else if (attentionstatus.equals("2")) {
            focusornotBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.attention));
            isFocus = true;
        }
        focusornotBtn.setVisibility(View.VISIBLE);
        focusornotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user the login screen opens with request 1010, and
                // onActivityResult starts a follow once a user exists.
                if (UserManager.getInstance().getUser(mthis) != null) {
                    // A status of "1" blocks following for this merchant even for a logged-in
                    // user.
                    if (attentionstatus.equals("1")) {
                        DdUtil.showTip(mthis, "该商户暂时不可关注");
                        return;
                    }
                    if (isFocus) {

                        // The target type argument is "1" in every call; doInBackground chooses
                        // the ids from the operation and attentionType.
                        FocusTask ft = new FocusTask(bid, "1", "cancelfocus");
                        ft.execute();
                    } else {
                        FocusTask ft = new FocusTask(bid, "1", "focus");
                        ft.execute();
                    }
                } else {
                    Intent intent = new Intent(mthis, UserLoginActivity.class);
                    startActivityForResult(intent, 1010);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Checked for any result code, so returning from login with a user present sends a follow
        // request.
        if (requestCode == 1010 && UserManager.getInstance().getUser(mthis) != null) {
            FocusTask ft = new FocusTask(bid, "1", "focus");
            ft.execute();
        }
        Cursor query = null;
        if (requestCode == 1) {

            try {

                if (query != null) {
                    query.moveToFirst();
                    String phone = query.getString(query.getColumnIndex("number"));
                    if (phone != null) {
                        phonetext.setText(phone);
                    } else {
                        phonetext.setText("");
                    }
                }

                query.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(requestCode==100){
            // Request 100 passes the stored rs to publishDp again, with the false flag instead of
            // the true used in place-list mode.
            DdUtil.publishDp(rs, mthis, id, checkcode, imgfilename,
                    diTitle, false);
        }
    }

    /**
     * First step of the pocket animation: shows imageViewa with the pick_up animation and, from a
     * worker thread, has the handler start the second step 200 ms later.
     */
    public void putinPick() {

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pick_up);

        imageViewa = (ImageView) findViewById(R.id.imageviewbut);

        imageViewa.setVisibility(View.VISIBLE);

        imageViewa.startAnimation(animation);

        new Thread() {
            public void run() {
                try {
                    Thread.sleep(200);
                    handler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }

    /**
     * Second step: animates imageview2, which loadingEnd filled with the coupon bitmap, then from
     * a worker thread has the handler show pp 2500 ms later.
     */
    public void putinPick2() {

        Animation animation2 = AnimationUtils.loadAnimation(PriviliegeDetailMain.this.mthis, R.anim.moveandroidscrl);

        imageview2.setVisibility(View.INVISIBLE);

        imageview2.startAnimation(animation2);

        new Thread() {
            public void run() {
                try {
                    Thread.sleep(2500);
                    handler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }

    /**
     * Days left until OnGetJson recomputes it from either response.
     */
    Integer datenum = 1;
    /**
     * Shows the full rules from diDesc; shared by the rule title, its arrow and the short rule
     * text.
     */
    View.OnClickListener cl1 = new View.OnClickListener() {
        public void onClick(View v) {
            new AlertDialog.Builder(PriviliegeDetailMain.this).setTitle("优惠详情").setMessage(
                    item.get("diDesc").toString()).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
        }
    };

    /**
     * Opens the place screen with the detail json, preferring saveJson, and the place list, which
     * stays null until a review-button response has been handled.
     */
    View.OnClickListener cl2 = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(PriviliegeDetailMain.this, PrivilegeDesc.class);
            i.putExtra("id", id);
            i.putExtra("json", saveJson != null ? saveJson : json);
            i.putExtra("jsonpoi", jsonpoi);
            i.putExtra("cityno", cityno);
            i.putExtra("type", "2");
            startActivity(i);
        }
    };

    /**
     * Shows diPoiDesc as the merchant introduction, or a no-introduction text when it is missing.
     */
    View.OnClickListener cl3 = new View.OnClickListener() {
        public void onClick(View v) {
            String desc;
            if (item.get("diPoiDesc") != null) {
                desc = item.get("diPoiDesc").toString();
            } else {
                desc = "暂无简介";
            }
            new AlertDialog.Builder(PriviliegeDetailMain.this).setTitle("商户简介").setMessage(desc).setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }
    };

    /**
     * Stores a non-null bitmap in imageview2 but keeps it hidden for the pocket animation; when
     * showPicOrText returns true it also reveals the picture body. A null image or a diShowpic of
     * seven characters or fewer leaves the views alone, and the progress view is hidden in every
     * case.
     */
    @Override
    public void loadingEnd(Bitmap image) {
        Log.e("loadingEnd", "loadingEnd");
        if ((item.get("diShowpic").toString() != null) && (item.get("diShowpic").toString().length() > 7) && (image != null)) {
            imageview2.setImageBitmap(image);
            imageview2.setVisibility(View.GONE);

            if (DdUtil.showPicOrText(mthis)) {
                findViewById(R.id.progressView).setVisibility(View.GONE);
                findViewById(R.id.priBody).setVisibility(View.VISIBLE);
                imageview.setVisibility(View.VISIBLE);
            }

        } else {

            findViewById(R.id.progressView).setVisibility(View.GONE);

        }
        findViewById(R.id.progressView).setVisibility(View.GONE);

    }

    /**
     * Downloads with the SD-card or internal-storage downloader chosen in onCreate.
     */
    void downloadPic() {
        // Joins diShowpic to the image base URL and loads it into imageview through the downloader
        // chosen in onCreate.
        if (imageSDDownloader != null) {
            imageSDDownloader.downloadAsync("http://img.example/city/images/" + item.get("diShowpic").toString(), imageview,null, 0);
        }
    }
    /**
     * upDown true toggles the mode and flips the stored setting, false only applies it. Traced:
     * with a stored true, the call shows text, or on toggle shows pictures and stores false; with
     * a stored false, it shows pictures, or on toggle shows text and stores true. isHandUp is not
     * read.
     */
    void initPic(boolean upDown,boolean isHandUp) {
        if(DdUtil.showPicOrText(mthis)==true){
            if(upDown){
                //点击切换的时候
                showPic();
                DdUtil.setShowPicOrText(mthis, false);
            }else{
                showTxt();
            }
        }else if(upDown){
            //点击切换的时候
            showTxt();
            DdUtil.setShowPicOrText(mthis, true);
        }else{
            showPic();
        }

    }

    /**
     * Hides the picture, rule title, short rules and divider and shows the full rules text; the
     * toggle button then offers the picture layout.
     */
    void showTxt() {
        findViewById(R.id.bg1).setVisibility(View.GONE);
        findViewById(R.id.usingRuleTitle).setVisibility(View.GONE);
        imageview.setVisibility(View.GONE);
        findViewById(R.id.arrow1).setVisibility(View.GONE);
        findViewById(R.id.priDesc).setVisibility(View.GONE);
        findViewById(R.id.line1).setVisibility(View.GONE);
        findViewById(R.id.progressView).setVisibility(View.GONE);
        findViewById(R.id.hidden_text).setVisibility(View.VISIBLE);
        hiddenButton.setText("图文版");
    }

    /**
     * Restores the picture layout and shows the progress view, and starts a new download each
     * time, so every switch to pictures fetches the image again.
     */
    void showPic() {
        findViewById(R.id.bg1).setVisibility(View.VISIBLE);
        findViewById(R.id.usingRuleTitle).setVisibility(View.VISIBLE);
        imageview.setVisibility(View.VISIBLE);
        findViewById(R.id.arrow1).setVisibility(View.VISIBLE);
        findViewById(R.id.priDesc).setVisibility(View.VISIBLE);
        findViewById(R.id.line1).setVisibility(View.VISIBLE);
        findViewById(R.id.hidden_text).setVisibility(View.GONE);
        hiddenButton.setText("文字版");
        findViewById(R.id.progressView).setVisibility(View.VISIBLE);
        downloadPic();
    }
}
