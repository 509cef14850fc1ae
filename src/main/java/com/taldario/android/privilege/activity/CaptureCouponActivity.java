/*
 * Handles a scanned coupon QR code: it pulls a pid out of a "[PID:...]" or "[pid:...]" marker,
 * sends it to the server, and opens whichever screen the server's reply asks for. handleDecode
 * sets the static pid. Only then does dealQr build the static url from it and fetch the result.
 * dealCode reads both statics when it routes the reply. goError also reads pid, so any static
 * caller of dealCode or goError sees the values from the last scan. The server's reply is routed
 * by its "type" entry; each branch that opens a screen then finishes the calling activity.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.taldario.android.alipay.DdpayAct;
import com.taldario.android.alipay.MobileSecurePayHelper;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.code.CodePoiList3;
import com.taldario.android.privilege.activity.discnt.DiscntDetail;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.more.UserRegisterActivity;
import com.taldario.android.privilege.activity.search.SearchDetailActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.google.zxing.Result;
import com.zxing.CaptureActivity;

import java.util.HashMap;

/**
 * 优惠券二维码扫描界面
 */
public class CaptureCouponActivity extends CaptureActivity {
    /**
     * Static so that the static goError and dealCode can read it; it holds the pid from the most
     * recent scan and is shared by every instance of this activity.
     */
    static String pid;                          // 二维码ID
    /**
     * Set by dealQr and read by dealCode's type "4" branch, both for the database delete and as
     * the "send" extra; the type "0" branch uses its own local url instead.
     */
    static String url="";
    /**
     * Set only when the pid's first character is "2", for example pid "2ab"; it is passed to
     * dealCode and ends up in the type "4" screen's intent.
     */
    private boolean isType2 = false;
    // type:优惠码类型 0:品牌优惠码
    // 1：单店优惠码
    // 2：多店优惠码
    // 3：wap链接
    // 4：二维码(上传照片,请求优惠分发)
    // 5: 线上地推

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // The base capture handling runs first; the decoded text is only checked afterwards.
        super.handleDecode(rawResult, barcode);
        // A result with no text goes straight to the search screen. The error message is handed
        // over, but goError never puts it into the intent.
        if (rawResult == null || rawResult.getText() == null) {
            goError(this, "你所拍摄的二维码为无效信息", null);
            return;
        }
        // Full-width colons and square brackets become ASCII, so "【PID：2ab】" matches the same
        // markers as "[PID:2ab]".
        String rawStr = rawResult.getText().replaceAll("：", ":").replaceAll("【", "[")
                .replaceAll("】", "]");
        DdUtil.log(rawStr);
        // Needs one of the two markers and a "]" somewhere past index 0. That "]" may come before
        // the marker, which is why the substring end is taken from the first "]" after the prefix.
        if ((rawStr.indexOf("[PID:") < 0 && rawStr.indexOf("[pid:") < 0)
                || rawStr.indexOf("]") <= 0) {
            goError(this, "不是小橙优惠二维码", null);
        } else {
            // The uppercase marker is checked first, so it wins when a code holds both.
            if (rawStr.indexOf("[PID:") >= 0) {
                // The 5 skips the "[PID:" prefix, and the end is the first "]" after it (none gives
                // an empty pid), so "[PID:2ab]" gives pid "2ab".
                int start = rawStr.indexOf("[PID:") + 5;
                pid = rawStr.substring(start, Math.max(start, rawStr.indexOf("]", start)));
            } else if (rawStr.indexOf("[pid:") >= 0) {
                int start = rawStr.indexOf("[pid:") + 5;
                pid = rawStr.substring(start, Math.max(start, rawStr.indexOf("]", start)));
            }
            // An empty pid, from "[PID:]" or from no "]" after the prefix, is rejected here. The
            // charAt(0) below needs at least one character.
            if (pid.length() == 0) {
                goError(this, "不是小橙优惠二维码", null);
                return;
            }
            if ("2".equals(String.valueOf(pid.charAt(0)))) {
                isType2 = true;
            }
            // A pid that starts with "p^" and has more characters, such as "p^12", requires a
            // login first. dealQr then runs from the login callback, so the request carries the
            // logged-in user's ids. The bare "p^" (length 2) skips the login.
            if (pid.length() > 2 && "p^".equals(pid.substring(0, 2))) {
                DdUtil.userLogin(this, true, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        dealQr();
                    }
                });
            } else {
                dealQr();
            }
        }
    }

    /**
     * 错误说明，跳转到搜索页面
     */
    private static void goError(Activity mthis, String msg, CommonProtoBufResult.Map infomap) {
        Intent it = new Intent(mthis, SearchDetailActivity.class);
        it.putExtra("pid", pid);
        if (infomap != null && infomap.get("coupon_flag") != null) {
            if ("1".equals(infomap.get("coupon_flag"))) {
                it.putExtra("qrtjurl", DdUtil.getUrl(mthis, R.string.get_recommend_near_coupon));
            } else {
                it.putExtra("qrtjurl", DdUtil.getUrl(mthis, R.string.get_recommend_similar_coupon));
            }
        }
        mthis.startActivity(it);
        mthis.finish();
    }

    /**
     * Builds the decode request from pid, city id, device key, both coordinates, user id and
     * dynamic id, and stores it in the static url before fetching. dealCode therefore sees this
     * exact request string.
     */
    public void dealQr() {
        url = DdUtil.getUrl(this, R.string.decodecoupon_recommend)
                + "?pid=" + java.net.URLEncoder.encode(pid) // a payment code's "p^" is no URL character
                + "&g_mapid=" + DdUtil.getCurrentCityId(this)
                + "&deviceid="+Preferences.PRIMARYKEY+"&x="+DdUtil.getXy(this)[0]+"&y="+DdUtil.getXy(this)[1]
                + "&userid=" + DdUtil.getUserId(this)
                + "&dynamicid=" + DdUtil.getDynamicid(this)
                ;
        DdUtil.getBin(this, url, DdUtil.LoadingType.SYSTEMLOADING, 0.0,
                new OnGetBinListener() {
                    @Override
                    public void onGetFinish(CommonProtoBufResult.rs message, byte[] bt) {
                        HashMap<String, String> tjmap = new HashMap<String, String>();
                        // Marks the result as coming from a scan. dealCode forwards this map, as
                        // the "tjmap" bundle, to every screen it opens in its branches.
                        tjmap.put("fromqr", "1");
                        dealCode(CaptureCouponActivity.this, message, pid, isType2,tjmap);
                    }

                    @Override
                    public void onGetBinError(String msg) {
                        DdUtil.showTip(CaptureCouponActivity.this, msg);
                        // The scanner closes on a failed request instead of staying open for
                        // another scan.
                        finish();
                    }

                    @Override
                    public void onGet(int iFinish) {

                    }
                }, "ddtowcode");
    }

    /**
     * Does nothing when message is null or has no "type" entry. An unmatched type, or a type "0"
     * reply missing brandid or poiname, starts no screen and leaves mthis open. isType2 and the
     * pid argument are used only by the type "4" branch; the other branches read the reply's map.
     */
    public static void dealCode(final Activity mthis, final CommonProtoBufResult.rs message, String pid,
            boolean isType2,HashMap<String, String> tjmap) {
        if (message != null) {
            if (message.getInfoMap().get("type") != null) {
                String type = message.getInfoMap().get("type").toString();
                if("4".equals(type)){
                    // For type "4", the stored entry keyed by the static url is deleted before
                    // routing.
                    DBService.delDetailtoDis(url);
                }
                // A null map from a caller is replaced with an empty one, so every branch can
                // bundle it.
                if(tjmap==null){
                    tjmap = new HashMap<String, String>();
                }
                // Type "100" sends the user to search through goError, where the reply's
                // coupon_flag picks the recommendation list. A couponflg value that is not numeric
                // makes parseInt throw NumberFormatException.
                if ("100".equals(type)) {
                    Integer couponflag = 0;
                    if (message.getInfoMap().get("couponflg") != null) {
                        couponflag = Integer.parseInt(message.getInfoMap().get("couponflg")
                                .toString());
                    }
                    String poiname = "";
                    if (message.getInfoMap().get("poiname") != null) {
                        poiname = message.getInfoMap().get("poiname").toString();
                    }
                    goError(mthis, poiname, message.getInfoMap());
                } else if ("0".equals(type)) {
                    Intent it = new Intent(mthis, DiscntInfoList.class);
                    String poiname = "";
                    String brandid = "";
                    if (message.getInfoMap().get("poiname") != null) {
                        poiname = message.getInfoMap().get("poiname").toString();
                    }
                    if (message.getInfoMap().get("brandid") != null) {
                        brandid = message.getInfoMap().get("brandid").toString();
                    }
                    // This local url shadows the static field and only serves the brand coupon
                    // list request.
                    String url = DdUtil.getUrl(mthis, R.string.search_coupon_by_brand_bin)
                            + "?g_mapid=" + DdUtil.getCurrentCityId(mthis)
                            + "&brandid=" + brandid
                            ;
                    it.putExtra("tit", poiname);
                    it.putExtra("isbrand", true);
                    it.putExtra("url", url);
                    it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                    it.putExtra("fromqr", "1");
                    // Both values must be non-empty; otherwise nothing starts and the scanner
                    // stays open.
                    if (!brandid.equals("") && !poiname.equals("")) {
                        mthis.startActivity(it);
                        mthis.finish();
                    }
                } else if ("1".equals(type)) {
                    // Types "1" and "2" both pass cid, mapid and poiname. Only type "1" also
                    // passes "flag" and opens DetailAct instead of DiscntDetail.
                    Intent it = new Intent(mthis, DetailAct.class);
                    it.putExtra("id", message.getInfoMap().get("cid"));
                    it.putExtra("cityno", message.getInfoMap().get("mapid"));
                    it.putExtra("poiname", message.getInfoMap().get("poiname"));
                    it.putExtra("flag", message.getInfoMap().get("flag"));
                    it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                    mthis.startActivity(it);
                    mthis.finish();
                } else if ("2".equals(type)) {
                    Intent it = new Intent(mthis, DiscntDetail.class);
                    it.putExtra("id", message.getInfoMap().get("cid"));
                    it.putExtra("cityno", message.getInfoMap().get("mapid"));
                    it.putExtra("poiname", message.getInfoMap().get("poiname"));
                    it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                    mthis.startActivity(it);
                    mthis.finish();
                } else if ("3".equals(type)) {
                    String wapurl = message.getInfoMap().get("wapurl");
                    // A missing or empty wapurl falls back to a fixed address, so the web view
                    // always gets a URL.
                    if (wapurl == null || wapurl.length() == 0) {
                        wapurl = "http://m.example";
                    }
                    Intent i = new Intent(mthis, WebViewActivity.class);
                    i.putExtra("url", wapurl);
                    i.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                    mthis.startActivity(i);
                    mthis.finish();
                } else if ("4".equals(type)) {
                    Intent it = new Intent(mthis, CodePoiList3.class);
                    String poiname = "二维码扫描结果";
                    if (message.getInfoMap().get("showHead") != null) {
                        String showHead = message.getInfoMap().get("showHead");
                        it.putExtra("showHead", showHead);
                    }
                    if (message.getInfoMap().get("poiname") != null) {
                        poiname = message.getInfoMap().get("poiname");
                    }
                    it.putExtra("isType2", isType2);
                    it.putExtra("pid", pid);
                    it.putExtra("tit", poiname);
                    it.putExtra("send", url);
                    it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                    
                    // Started with request code 1, then mthis is finished right away.
                    mthis.startActivityForResult(it, 1);
                    mthis.finish();
                } else if ("5".equals(type)) {
                    // A reply without "topicsid" throws a NullPointerException from toString here.
                    String topicid = message.getInfoMap().get("topicsid").toString();
                    Intent it = new Intent(mthis, AlbumActivityOld.class);
                    it.putExtra("topicId", topicid);
                    it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                    if (message.getInfoMap().get("topicstitle") != null) {
                        String title = message.getInfoMap().get("topicstitle").toString();
                        it.putExtra("title", title);
                    }
                    it.putExtra("show_old_topic", true);//如果是二维码触发的主题一定是旧模板
                    mthis.startActivity(it);
                    mthis.finish();

                } else if ("8".equals(type)) {
                    // A dynamic id of "0" counts as not logged in, so the user goes to
                    // registration (request code 1011) instead of payment.
                    if (DdUtil.getDynamicid(mthis).equals("0")) {
                        // 进入注册页面
                        Intent it = new Intent(mthis, UserRegisterActivity.class);
                        it.putExtra("come_from", "userCenter");
                        it.putExtra("coupon_type_t", 1);
                        it.putExtra("from_code", true);
                        mthis.startActivityForResult(it, 1011);
                        mthis.finish();
                    } else {
                        // again_login_state "0" logs the user out and back in, then reopens the
                        // scanner so the code can be scanned again under the new session.
                        if (message.getInfoMap().get("again_login_state") != null
                                && "0".equals(message.getInfoMap().get("again_login_state"))) {
                            UserManager.getInstance().userQuit(mthis);
                            DdUtil.userLogin(mthis, new ILoginCallBack() {
                                @Override
                                public void OnLogin() {
                                    Intent it = new Intent(mthis, CaptureCouponActivity.class);
                                    mthis.startActivity(it);
                                    mthis.finish();
                                }
                            });
                        } else {
                            DdUtil.userLogin(mthis, new ILoginCallBack() {
                                @Override
                                public void OnLogin() {
                                    // When the helper finds its payment component, the order goes
                                    // to DdpayAct with coupon_type "10" and the amount as a
                                    // string. Otherwise a trade web page opens with the same order
                                    // data as query parameters.
                                    MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
                                            mthis, null);// 快捷登录 当无登录对象，请存入null
                                    boolean isMobile_spExist = mspHelper.detectMobile_sp();
                                    if (isMobile_spExist) {
                                        int coupon_type = 10;
                                        Intent to_pay = new Intent(mthis, DdpayAct.class);
                                        to_pay.putExtra("orderid", message.getInfoMap()
                                                .get("order_sn"));
                                        to_pay.putExtra("coupon_type", "" + coupon_type);
                                        to_pay.putExtra("subject", message.getInfoMap()
                                                .get("poiname"));
                                        to_pay.putExtra("body", message.getInfoMap().get("poiname"));
                                        to_pay.putExtra("callbackurl", message.getInfoMap().get(
                                                "callbackurl"));
                                        to_pay.putExtra("notifyurl", message.getInfoMap().get(
                                                "notifyurl"));
                                        to_pay.putExtra(
                                                "price",
                                                message.getInfoMap().get("amount") + "");
                                        
                                        mthis.startActivity(to_pay);
                                        mthis.finish();
                                    } else {
                                        final String yurl = DdUtil.getUrl(mthis, R.string.trade)
                                                + "?subject=" + java.net.URLEncoder.encode(String.valueOf(message.getInfoMap().get("poiname")))
                                                + "&orderSn=" + message.getInfoMap().get("order_sn")
                                                + "&totalFee=" + message.getInfoMap().get("amount")
                                                + "&dynamic_pwd=" + DdUtil.getDynamicid(mthis)
                                                + "&user_id=" + DdUtil.getUserId(mthis);

                                        Intent it = new Intent(mthis, WebViewActivity.class);
                                        it.putExtra("url", yurl);
                                        it.putExtra("isneedparm", false);
                                        it.putExtra("isneedpg", true);
                                        it.putExtra("notifyurl",
                                                message.getInfoMap().get("notifyurl"));
                                        mthis.startActivity(it);
                                        mthis.finish();
                                    }
                                }
                            });
                        }
                    }

                }
            } else {
                String title = message.getInfoMap().get("topicstitle");
            }
        }// end if message !=null
    }
}
