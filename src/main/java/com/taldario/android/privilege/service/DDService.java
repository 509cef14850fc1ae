/*
 * Static helpers shared by the app's screens: title-bar setup, QR-code image loading, update
 * checks, counter fetches, coupon search and list-click routing, cache clearing, push-service
 * control and category-name lookups. Most requests go through DdUtil.getBin with an
 * OnGetBinListener, and the results land in public static fields (tip counters, msgrs, couponSum,
 * regtip and related strings) that other screens read later. Version checking runs from
 * checkAppUpdate through AppUpdateListener to showUpdate and dowloadApp, and every path also
 * refreshes the message count. The category checks fill kindlist once and cache it as comma-joined
 * strings.
 */
package com.taldario.android.privilege.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.preferences.DDApplication;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.CaptureCouponActivity;
import com.taldario.android.privilege.activity.CodeTeach;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.privilege.activity.MainActivity;
import com.taldario.android.privilege.activity.NearListAct;
import com.taldario.android.privilege.activity.NewsActivity;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.UserLoginActivity;
import com.taldario.android.privilege.entity.CouponFilter;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.CouponFilterLoader;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.DownloadFileUtil;
import com.taldario.framework.util.ICommonAsyCallBack;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
import com.taldario.push.PushService;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DDService {
    /**
     * Rows for BaseAdaptenew; getCount and getView read this list directly, so it must be assigned
     * before that adapter is attached to a list.
     */
    static ArrayList<HashMap<String, String>> couponDateTitle = null;
    static ArrayList<String> couponDateFowType = null;
    static ArrayList<HashMap<String, String>> couponDateForTypeBrand = null;
    /**
     * Inflater used by BaseAdaptenew.getView for every row; it must be set before the adapter
     * draws.
     */
    static LayoutInflater mInflater = null;
    static BaseAdaptenew baseAdaptenew;
    static View kind_list;
    static ListView kind_list_1;
    static ListView kind_list_2;
    public static final int bottom_view_height = 60;// 底部bar的高度
    static View right;// 右侧底部菜单模块
    public static String[] names;
    /**
     * Category tree loaded lazily by the isExistInKind* methods and getKind1ByKind2; once filled
     * it is reused and not reloaded.
     */
    public static List<CouponFilter> kindlist;
    /**
     * Cache of all first- and second-level category names as ",a,b," built by isExistInKind;
     * nothing in this class resets it, so later calls keep the first result.
     */
    public static String kindStr;
    /**
     * Cache of first-level category names only, in the same comma-wrapped format, built by
     * isExistInKind1.
     */
    public static String kindStr1;
    /**
     * Cache of second-level category names only, built by isExistInKind2.
     */
    public static String kindStr2;
    private static View bg_index;// 首页暗色部分

    /**
     * This and the next three strings are filled by getRegTip only when the server reports isshow
     * as "true"; otherwise they keep their earlier values, which may be null.
     */
    public static String add_phone_info;
    public static String complete_user_info;
    public static String person_set_complete;
    public static String person_phone_complete;

    private String diSm;
    private Dialog mDialog;
    public static List<HashMap<String, Object>> listItem;

    static int typesel;// 选中二级分类情况
    public static final int INDEX = 1;
    public static final int CATGRAY = 2;
    public static final int NEAR = 3;
    public static final int MORE = 4;
    public static final int PICK = 5;

    public static String pre_className;

    public static float needPay;

    public static String rewardid;
    public static String rewardnum;
    public static String rewardtype;
    public static String rewardmsg;
    /**
     * Registration reward text from getRegTip; it stays null until a successful response with
     * isshow "true".
     */
    public static String regtip;

    /**
     * Last message-count response kept by getMessageNumber; it is set to null when no user is
     * logged in.
     */
    public static CommonProtoBufResult.rs msgrs;
    public static boolean isproxystart = false;

    public static String mid;
    public static int courseNumber;

    /**
     * Display labels for the sort menu; each index lines up with orderkeywords, so index 3 "离我最近"
     * pairs with order=distance. Both arrays have seven entries and must stay the same length and
     * order.
     */
    public static String[] orderStr = {"默认", "高人气", "新发布", "离我最近", "评分高到低", "人均低到高", "人均高到低"};
    /**
     * Query keywords for each sort label: each entry sets "order" and, for the last three, also
     * "ordertype" as desc or asc.
     */
    public static CouponFilterLoader.Keyword[] orderkeywords = {
            new CouponFilterLoader.Keyword().addParent("order", "recommended"),
            new CouponFilterLoader.Keyword().addParent("order", "hot"),
            new CouponFilterLoader.Keyword().addParent("order", "new"),
            new CouponFilterLoader.Keyword().addParent("order", "distance"),
            new CouponFilterLoader.Keyword().addParent("order", "grade").addParent("ordertype", "desc"),
            new CouponFilterLoader.Keyword().addParent("order", "averagespend").addParent("ordertype", "asc"),
            new CouponFilterLoader.Keyword().addParent("order", "averagespend").addParent("ordertype", "desc")};

    public static boolean isnewversion_main = false;// 是否拥有新版首页布局被访问过
    public static boolean isnewversion = false;// 是否拥有新版商家详细页面被访问过

    public static boolean isalipaySuccess = false;
    public static boolean isfromlogo = false;
    public static boolean isPull = false; // 添加拉取状态

    /**
     * Kept as a float so a fractional server count can be rounded for display in getCouponNumber;
     * a positive value stops getCouponNumber from refetching.
     */
    public static float couponSum = 0;// 代金劵数量

    /** 计算提醒总数 */
    public static int tip_wallet = 0;
    /**
     * Pocket count; getTipSum overwrites it from the "picknum" preference on every call, so
     * setting it directly has no lasting effect on the sum.
     */
    public static int tip_pocket = 0;
    public static int tip_activities = 0;
    public static int tip_msg = 0;
    public static int tip_order = 0;
    public static int tip_is_new_coupon = 0;
    public static int tip_is_new_lottery = 0;
    public static int tip_is_is_new_act = 0;
    public static int tip_flowercard_num = 0;
    public static int tip_membercard_num = 0;
    public static String tip_save_monery = "";

    public static int nofiCoinNum = 0;
    public static int couponType;

    public static String KFPHONE = "4000000000";
    public static String TNameCache_bin = "cache_bin";// 本地缓存的表名
    public static String USER_COUPON = "user_coupon";// 用户领取的优惠列表
    public static String USER_WATCH = "user_watch";// 用户浏览的优惠列表
    public static String COIN_COUPON = "coin_coupon";// 用户兑换的币券列表
    public static String SHOPPING_CART_TB = "shopping_cart_tb";// 购物车
    public static String TEMP_SHOPPING_CART_TB = "temp_shopping_cart_tb";// 临时购物车


    public static boolean refreshMain = false;// 是否刷新m_main页
    public static boolean refreshType = false;// 是否刷新分类,秒杀界面
    public static boolean refreshNear = false;// 是否刷新附近界面
    public static boolean refreshWallet = false;// 是否刷新我的金币界面
    public static boolean refreshMySpace = false;// 是否刷新更多界面
    public static boolean refreshDdGold = false;// 是否刷新我的钱包页面
    public static boolean refreshDdHead = false;// 是否刷新个人中心页面
    public static boolean refreshOrderList = false;// 是否刷新消费记录页面
    public static boolean comeformspace = false;// 商家详情是否从分店页面进来

    public static boolean showShareSuccess = false;
    public static boolean second = false;
    public static int GIFT_NOTICE_MESSAGE_NUM= 0;
    public static boolean showListView = true;
    public static int MESSAGE_NUM=0;
    public static int SYS_MESSAGE_NUM=0;
    public static int USER_MESSAGE_NUM=0;
    public static boolean is_new_gold = false;

    /**
     * Static statistics map; checkAppUpdate declares a local map with the same name, so that
     * method never touches this field.
     */
    private static HashMap<String, String> tjmap = new HashMap<String, String>();

    /**
     * Adds ten of the tip counters after reloading tip_pocket from the "picknum" preference, so a
     * cleared preference shows up at once. For example, tip_wallet 1, picknum 2 and tip_msg 3 with
     * the rest 0 give 6. nofiCoinNum and the *_MESSAGE_NUM fields are not part of the sum.
     */
    public static int getTipSum(Context mthis) {
        tip_pocket = DdUtil.readPreferencesInt(mthis, "picknum", 0);
        int sum = tip_wallet + tip_pocket + tip_msg + tip_activities + tip_flowercard_num + tip_membercard_num + tip_order + tip_is_new_coupon + tip_is_new_lottery + tip_is_is_new_act;
        return sum;
    }

    /**
     * 12 * 60 * 60 evaluates to 43200, stored as a double.
     */
    public static final double CLEAR_SHOP_CACHE_TIME = 12 * 60 * 60;

    /**
     * Zeroes the counters that getTipSum adds, plus MESSAGE_NUM and tip_save_monery. tip_pocket
     * itself is not reset here; writing 0 to "picknum" zeroes it the next time getTipSum reloads
     * it.
     */
    public static void clearAllTip(Context mthis) {
        tip_activities = 0;
        tip_order = 0;
        tip_wallet = 0;
        tip_msg = 0;
        MESSAGE_NUM=0;
        tip_flowercard_num = 0;
        tip_membercard_num = 0;
        tip_save_monery = "";
        tip_is_new_coupon = 0;
        tip_is_new_lottery = 0;
        tip_is_is_new_act = 0;
        tip_flowercard_num = 0;
        tip_membercard_num = 0;
        DdUtil.writePreferencesInt(mthis, "picknum", 0);
    }

    /**
     * Title with a text button and no title-click handler; it delegates to the five-argument
     * version with titleClick set to null.
     */
    public static void setTitle(Activity mthis, String title, String butStr, View.OnClickListener onClickListion) {
        setTitle(mthis, title, null, butStr, onClickListion);
    }

    /**
     * Fills the shared header bar if the activity's layout has g_head_top_tv; without that view
     * nothing changes. A null title falls back to the default app name.
     */
    public static void setTitle(Activity mthis, String title, View.OnClickListener titleClick, String butStr, View.OnClickListener onClickListion) {
        if (title == null) {
            title = "示例应用";
        }
        if (mthis.findViewById(R.id.g_head_top_tv) != null) {
            TextView topTitle = (TextView) mthis.findViewById(R.id.g_head_top_tv);
            // Assumes the title starts with an opening bracket: "[Shop]Half off" shows "Shop",
            // taken from index 1 up to the first "]".
            if (title.contains("]")) {
                // 只显示第一个字符到"]"之间的内容
                int flag = title.indexOf("]");
                String title_name = title.substring(1, flag);
                topTitle.setText(title_name);
            } else {
                topTitle.setText(title);
            }
            if (titleClick != null) {
                topTitle.setOnClickListener(titleClick);
            }
            // The divider next to the button is shown whenever button text is given, even if no
            // click listener is supplied.
            if (butStr != null && mthis.findViewById(R.id.img_leftline) != null) {
                mthis.findViewById(R.id.img_leftline).setVisibility(View.VISIBLE);
            }
            // The button is shown only when a listener is supplied, and hidden when butStr is
            // null. Because the null check comes second, a null butStr hides the button even when
            // a listener was given.
            if (mthis.findViewById(R.id.g_head_top_but) != null) {
                if (onClickListion != null) {
                    Button titBut = ((Button) mthis.findViewById(R.id.g_head_top_but));
                    titBut.setVisibility(View.VISIBLE);
                    titBut.setText(butStr);
                    titBut.setOnClickListener(onClickListion);
                }
                if (butStr == null) {
                    mthis.findViewById(R.id.g_head_top_but).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Image-button variant: the title is set as given, without the bracket trimming or the null
     * default of the text variant. It assumes g_head_top_img exists whenever g_head_top_tv does.
     */
    public static void setTitle(Activity mthis, String title, int Rid, View.OnClickListener onClickListion) {
        if (mthis.findViewById(R.id.g_head_top_tv) != null) {
            TextView topTitle = (TextView) mthis.findViewById(R.id.g_head_top_tv);
            topTitle.setText(title);
            ImageView g_head_top_img = ((ImageView) mthis.findViewById(R.id.g_head_top_img));
            g_head_top_img.setImageResource(Rid);
            g_head_top_img.setVisibility(View.VISIBLE);
            g_head_top_img.setOnClickListener(onClickListion);
        }
    }

    /**
     * With null for both the button text and the listener, the call resolves to the
     * String/listener overload (null cannot be an int), so the header button ends up hidden.
     */
    public static void setTitle(Activity mthis, String title) {
        setTitle(mthis, title, null, null);
    }

    /**
     * 显示日志
     *
     * @param message
     */
    public static void showDebug(String message) {
            DdUtil.log(message);
    }

    /**
     * Loads a fresh Animation from R.anim.changealpha_but on each call, so callers do not share
     * animation state.
     */
    public static Animation butAnimation(Context mthis) {
        Animation butAnimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);
        return butAnimation;
    }

    /**
     * 对详情页面的文字设置变换
     */
    public static Animation txtAnimation(Context mthis) {
        // Like butAnimation, but uses R.anim.changealpha_txt and returns a new instance each time.
        Animation txtAnimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_txt);
        return txtAnimation;
    }

    /**
     * 下载图片
     */
    public static void setImageDownload(final BaseActivity mthis, String url, final ImageView img) {
        // A new ImageDownloader is created on every call, with its cache under
        // /taldario/cache/coupon/images/; the download fills img asynchronously.
        ImageDownloader mImgDownload = new ImageDownloader(mthis, "/taldario/cache/coupon/images/");
        mImgDownload.downloadAsync(url, img, null);

    }

    /**
     * 登录判断
     */
    public static Boolean checkLogin(Activity mthis) {
        // Logged in means the stored user id is neither null nor "-1"; getUserId is read twice,
        // once for each check.
        if (DdUtil.getUserId(mthis) == null || DdUtil.getUserId(mthis).equals("-1")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows rlImg and loads the QR image into R.id.img2dcod. type 1 requests a coupon code; any
     * other value requests an exchange code for message id did. The URL carries user id, device
     * key and an image name built from both ids.
     */
    public static void download2DImg(final BaseActivity mthis,
                                     String did,
                                     int type,
                                     final RelativeLayout rlImg,
                                     final View login) {
        rlImg.setVisibility(View.VISIBLE);
        final ImageView img2dcode = (ImageView) mthis.findViewById(R.id.img2dcod);
        String url;
        if (type == 1) {
            // 代金劵的二维码
            url = DdUtil.getUrl(mthis, R.string.use_2dcode_coupon_bin) + "?userid=" + DdUtil.getUserId(mthis) + "&couponid=" + did + "&deviceid=" + AndroidUtil.getPrimaryKey(mthis) + "&imgname=//coupon-" + DdUtil.getUserId(mthis) + "-" + did + ".png";
        } else {
            url = DdUtil.getUrl(mthis, R.string.use_2dcode_exchange) + "?userid=" + DdUtil.getUserId(mthis) + "&mesid=" + did + "&deviceid=" + AndroidUtil.getPrimaryKey(mthis) + "&imgname=//exchange-" + DdUtil.getUserId(mthis) + "-" + did + ".png";
        }
        // The image loads through the shared AQuery instance, and the callback decides what to
        // show once the fetch ends.
        DDApplication.aq.id(img2dcode).image(url, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap object, AjaxStatus status) {
                // On success the bitmap is shown; the login overlay is hidden only when
                // isUserLogin reports false.
                if (object != null) {
                    img2dcode.setImageBitmap(object);
                    // 授权判断
                    if (!DdUtil.isUserLogin(mthis)) {
                        login.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the placeholder depends on checkLogin: without a valid user id
                    // raw_null_img is shown and no tip appears; with one, tip_2dcode_err is shown
                    // along with a timeout tip. The overlay is hidden in both cases.
                    boolean isBindSuccess = DDService.checkLogin(mthis);
                    Drawable d = null;
                    if (!isBindSuccess) {// 未绑定
                        d = mthis.getResources().getDrawable(R.drawable.raw_null_img);
                    } else {// 绑定
                        d = mthis.getResources().getDrawable(R.drawable.tip_2dcode_err);
                    }
                    login.setVisibility(View.GONE);
                    img2dcode.setImageDrawable(d);

                    if (isBindSuccess) {
                        DdUtil.showTip(mthis, "二维码获取超时...");
                    }
                }
            }
        });
    }

    /**
     * <b>功能描述 : 下载二维码.</b><br>
     *
     * @param mthis
     * @param codeImageView            要显示二维码的imageView
     * @param url
     * @param loginView                登录界面
     * @param isFileCache              如果为false 将不做本地cache
     */
    public static void download2DImg(final BaseActivity mthis,
                                     final ImageView codeImageView,
                                     String url,
                                     final View loginView,
                                     boolean isFileCache) {
        // The spinner view is optional; when present it is an ImageView that spins for as long as
        // the repeated loading_anim runs.
        if (mthis.findViewById(R.id.loading_pb) != null) {
            ImageView view = (ImageView) mthis.findViewById(R.id.loading_pb);
            Animation animation =  AnimationUtils.loadAnimation(mthis, R.anim.loading_anim);
            animation.setRepeatCount(Animation.INFINITE);
            view.startAnimation(animation);
        }
        // AQuery arguments: memory cache off, file cache set by isFileCache, and 0 for both target
        // width and fallback image.
        DDApplication.aq.id(codeImageView).image(url, false, isFileCache, 0, 0,
                new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap object, AjaxStatus status) {
                        // loginView is hidden whether or not a bitmap arrived; a failure only adds
                        // a retry tip.
                        if (object == null) {
                            DdUtil.showTip(mthis, "图片获取失败，请重试");
                        } else {
                            codeImageView.setImageBitmap(object);
                        }
                        loginView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 登陆使用
     */
    public static void useLoginDialog(final BaseActivity mthis, final String did, final int type, final RelativeLayout rlImg, final View login) {
        // Asks whether to log in before using a QR coupon. Choosing "以后登录" shows the code at once
        // through download2DImg with the same arguments.
        final View dialogView = LayoutInflater.from(mthis).inflate(R.layout.dalog_login_use, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mthis).setTitle("登录使用二维码优惠券");
        builder.setPositiveButton("以后登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rlImg.setVisibility(View.VISIBLE);
                download2DImg(mthis, did, type, rlImg, login);
            }
        }).create();
        // Choosing "登录使用" opens the login screen with request code 100; the caller's
        // onActivityResult must handle that code to continue.
        builder.setNegativeButton("登录使用", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(mthis, UserLoginActivity.class);
                mthis.startActivityForResult(it, 100);
            }
        }).create();
        builder.setView(dialogView);
        builder.show();
        ((TextView) dialogView.findViewById(R.id.dalog_tv1)).setText("可领取1丁币");
        ((TextView) dialogView.findViewById(R.id.dalog_tv2)).setText("丁币可兑换等值礼品哦~");
    }

    /**
     * 兑换中心兑换成功
     */
    public static void exchangeSuccess(final Context mthis) {
        // Plain acknowledgement dialog; the only button dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
        builder.setTitle("兑换成功！").setMessage("您可以在\u201d我的消息\u201c内查看领取通知！").setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * 兑换中心兑换失败
     */
    public static void exchangeFail(final Context mthis, String msg) {
        // The server message is appended after "对不起，", so msg should be a complete phrase.
        AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
        builder.setTitle("兑换失败！").setMessage("对不起，" + msg).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 软件更新
     */
    public static void checkAppUpdate(final Activity mthis, boolean alwaysCheck, final boolean showNoUpdateTip) {
        // The "version_first"+appversionStr flag is written by showUpdate's "稍后再说" button. Once it
        // is set, automatic checks for this app version skip the request; alwaysCheck overrides
        // it.
        boolean isAlreadyShow = DdUtil.readPreferencesBoolean(mthis, "version_first" + DdUtil.appversionStr, false);
        DdUtil.LoadingType loadtype = DdUtil.LoadingType.NOLOADING;
        // A manual check (alwaysCheck) ignores the dismissed flag. The system loading dialog is
        // used only when a "no update" tip may also be shown.
        if (alwaysCheck) {
            isAlreadyShow = false;// 总是要去检查更新
            // 需要显示“已经是最新版本”时才显示加载框
            if (showNoUpdateTip) {
                loadtype = DdUtil.LoadingType.SYSTEMLOADING;
            }
        }
        // 判断是否需要下载
        if (!isAlreadyShow) {
            // The query already starts with "?", so addTj can append its "&key=value" pairs
            // directly.
            String url = DdUtil.getUrl(mthis, R.string.check_appversion) + "?clienttype=android&appversion=" + DdUtil.getVersionName(mthis);
            // 手动检查时附加统计参数
            if (alwaysCheck && showNoUpdateTip) {
                // This local map shadows the static tjmap field; it only marks checks started by
                // hand.
                HashMap<String, String> tjmap = new HashMap<String, String>();
                tjmap.put("versioncheckfrommore", "1");
                url = DDService.addTj(url, tjmap);
            }
            // AppUpdateListener handles the reply and also refreshes the message count, so both
            // branches end with getMessageNumber.
            DdUtil.getBin(mthis, url, loadtype, false, true, new AppUpdateListener(mthis, showNoUpdateTip));
        } else {
            // When the check is skipped, the message count is still refreshed, so callers get the
            // same follow-up either way.
            DDService.getMessageNumber(mthis,null);
        }
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons must be chosen. It expects
     * rsapp_tip, update_explain and rsapp_link in the info map.
     */
    public static void showUpdate(final Context mthis, final CommonProtoBufResult.rs rs1) {
        AlertDialog dialog = new AlertDialog.Builder(mthis).setTitle("有新版本啦").setMessage(rs1.getInfoMap().get("rsapp_tip").toString() + "\n" + rs1.getInfoMap().get("update_explain").toString()).setCancelable(false).setNegativeButton("马上升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The link is trimmed before dowloadApp decides between a direct download and
                // opening it in a browser.
                String downUrl = rs1.getInfoMap().get("rsapp_link").toString().trim();
                dowloadApp(mthis, downUrl, "/taldario/cache/coupon/");
            }
        }).setPositiveButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Records the dismissal for this app version so checkAppUpdate stops prompting
                // unless alwaysCheck is set.
                DdUtil.writePreferences(mthis, "version_first" + DdUtil.appversionStr, true);
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }
    /**
     * 检测时提取是否为有效的下载地址
     * */
    public static String getAppUrl(String url){
        // Strings without both "http:" and ".apk" come back unchanged.
        String result = url;
        if(result.contains("http:") && result.contains(".apk")){
            result = result.substring(0,result.indexOf(".apk")+4);
            result = result.substring(result.lastIndexOf("http:"),result.indexOf(".apk")+4);
        }
        return result;
    }
    /**
     * A forced but silent check: the request is always made without a loading dialog, and only
     * badges and the banner change unless an update prompt is shown elsewhere.
     */
    public static void checkAppUpdate(Activity mthis) {
        checkAppUpdate(mthis, true, false);
    }

    /**
     * Confirms first, then deletes /taldario/cache/coupon/ under the system path on a background
     * thread while a cancellable progress dialog is shown.
     */
    public static void ClearBuff(final Activity mthis) {
        final ProgressDialog progressBar1 = new ProgressDialog(mthis);
        final ProgressBar progressBarO = new ProgressBar(mthis);
        progressBar1.setTitle("请稍候");
        progressBar1.setMessage("正在清空缓存");
        AlertDialog.Builder b = new AlertDialog.Builder(mthis).setTitle("提示：").setMessage("删除缓存后所有的图片会重新下载消耗流量,是否确定要清空?");
        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            // Message codes that only tell the handler the delete finished (OK) from the user
            // cancelling (CANCLE).
            static final int OK = 8;
            static final int CANCLE = 9;
            private Handler handler;
            private boolean cancelled;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel sets cancelled before posting CANCLE, so a later OK is ignored and the
                // activity is not finished. The delete thread keeps running regardless.
                DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                        handler.sendEmptyMessage(CANCLE);
                    }

                };
                // Created inside onClick on the UI thread, so messages posted from the worker are
                // handled on the main looper. It is assigned before the thread starts, which the
                // worker relies on.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Success finishes the calling activity after the tip; a cancelled run
                        // only closes the dialog.
                        if (msg.what == OK && !cancelled) {
                            progressBar1.cancel();
                            DdUtil.showTip(mthis, "缓存清空成功！");
                            mthis.finish();
                        } else if (msg.what == CANCLE) {
                            progressBar1.cancel();
                        }
                    }
                };
                progressBar1.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", o);
                progressBar1.show();

                // The recursive delete runs off the UI thread; OK is posted when it returns.
                new Thread() {
                    @Override
                    public void run() {
                        DdUtil.recursionDeleteFile(new File(DdUtil.getSysPath(mthis) + "/taldario/cache/coupon/"));
                        handler.sendEmptyMessage(OK);
                    }
                }.start();

            }

        }).setNegativeButton("取消", null).create();
        b.show();
    }

    /**
     * 获取消息或礼品详情
     */
    public static void updateMessageDetail(final BaseActivity mthis, final TextView title, final TextView content, final String mid, final String receivetype) {
        // Loads message or gift detail for mid and fills content, the optional consume button and
        // the award picture from the reply.
        final ImageView giftpic = (ImageView) mthis.findViewById(R.id.award_img);
        String url = DdUtil.getUrl(mthis, R.string.show_exchange_message) + "?userid=" + DdUtil.getUserId(mthis) + "&mesid=" + mid;
        // Uses page-level loading and passes DBService.hour1 to getBin; errors and progress are
        // ignored, so on failure the fields stay as they were.
        DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING, DBService.hour1, new OnGetBinListener() {

            @Override
            public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                if (bin != null) {
                    content.setText(bin.getInfoMap().get("content"));
                    // The consume button is considered only when receivetype is given, and shown
                    // only if a cardnum other than "0" came back and the layout has cousume_bt.
                    if (receivetype != null) {
                        // 有卡号时显示使用按钮
                        String cardnum = bin.getInfoMap().get("cardnum");
                        if (cardnum != null && !cardnum.equals("0") && mthis.findViewById(R.id.cousume_bt) != null) {
                            mthis.findViewById(R.id.cousume_bt).setVisibility(View.VISIBLE);
                        }
                    }

                    // The award image loads with memory and file caching and is made visible only
                    // when awardpic is present.
                    String picurl = bin.getInfoMap().get("awardpic");
                    if (picurl != null) {
                        DDApplication.aq.id(giftpic).image(picurl, true, true);
                        giftpic.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onGetBinError(String msg) {
            }

            @Override
            public void onGet(int precent) {
            }
        });

    }

    /**
     *
     * 获取消息或礼品详情{阅读}
     */
    public static void updateMessageDetail(final BaseActivity mthis, final String mid) {
        // giftpic is looked up but not used; the same detail URL is requested with no loading UI,
        // and the response is discarded.
        final ImageView giftpic = (ImageView) mthis.findViewById(R.id.award_img);
        String url = DdUtil.getUrl(mthis, R.string.show_exchange_message) + "?userid=" + DdUtil.getUserId(mthis) + "&mesid=" + mid;
        DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {

            @Override
            public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
            }

            @Override
            public void onGetBinError(String msg) {
            }


            @Override
            public void onGet(int precent) {
            }
        });

    }

    /**
     * 获取注册返利提示语
     */
    public static void getRegTip(final Activity mthis) {
        // The URL ends in "?" with no parameters; getBin is given DBService.hour1 as for the other
        // count requests.
        String url = DdUtil.getUrl(mthis, R.string.reg_gold_remind) + "?";
        OnGetBinListener cb = new OnGetBinListener() {

            @Override
            public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                // Only the exact string "true" updates the five static texts; any other value
                // leaves earlier values in place.
                if ("true".equals(bin.getInfoMap().get("isshow"))) {
                    regtip = bin.getInfoMap().get("reg_info");
                    complete_user_info = bin.getInfoMap().get("complete_user_info");
                    add_phone_info = bin.getInfoMap().get("add_phone_info");
                    person_set_complete = bin.getInfoMap().get("person_set_complete");
                    person_phone_complete = bin.getInfoMap().get("person_phone_complete");
                }
            }

            @Override
            public void onGetBinError(String msg) {
            }

            @Override
            public void onGet(int precent) {
            }
        };
        DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, DBService.hour1, cb);
    }

    /**
     * 获得代金券的数量
     */

    public static void getCouponNumber(final Activity mthis) {
        // A positive couponSum is reused without a request, so the count is fetched once per
        // process unless it was zero or negative.
        if (couponSum <= 0) {
            // The count is scoped to the current city through g_mapid.
            String url = DdUtil.getUrl(mthis, R.string.get_coupon_num) + "?g_mapid=" + DdUtil.getCurrentCityId(mthis);
            OnGetBinListener cb = new OnGetBinListener() {

                @Override
                public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                    // The registration tip is refreshed alongside each coupon-count reply, whether
                    // or not coupon_num is present.
                    getRegTip(mthis);
                    // Without coupon_num, couponSum stays unchanged and the badge is not touched.
                    if (bin.getInfoMap().get("coupon_num") != null) {
                        couponSum = Float.parseFloat(bin.getInfoMap().get("coupon_num"));
                        if (mthis.findViewById(R.id.num) != null) {
                            // Zero or negative clears the badge text; otherwise the count is
                            // rounded half-up to a whole number, so 12.5 shows as "13" and 12.4 as
                            // "12".
                            if (couponSum <= 0) {
                                ((TextView) mthis.findViewById(R.id.num)).setText("");
                            } else {
                                /**
                                 * 小数处理
                                 */
                                BigDecimal b = new BigDecimal(couponSum);
                                ((TextView) mthis.findViewById(R.id.num)).setText(b.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                            }
                        }

                    }

                }

                @Override
                public void onGetBinError(String msg) {
                }


                @Override
                public void onGet(int precent) {
                }
            };
            DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, DBService.hour1, cb);
        } else {
            // Cached path: the stored count is shown with the same half-up rounding when the
            // layout has R.id.num.
            BigDecimal b = new BigDecimal(couponSum);
            b.setScale(0, BigDecimal.ROUND_HALF_UP);
            if (mthis.findViewById(R.id.num) != null) {
                ((TextView) mthis.findViewById(R.id.num)).setText(b.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
        }
    }

    /**
     * 获取所有的的消息的数量
     *
     * @param mthis
     * @param igetUser    当有获得返回消息时，直接增加能说明的操作接口信息
     */
    public static void getMessageNumber(final Activity mthis, final IgetUser igetUser) {
        // Convenience overload that requests without a loading indicator.
        getMessageNumber(mthis, DdUtil.LoadingType.NOLOADING, igetUser);
    }

    /**
     * Logged-in users get message counts from the server; logged-out users skip the request. Both
     * paths refresh the coupon count and then run igetUser on the UI thread.
     */
    public static void getMessageNumber(final Activity mthis, DdUtil.LoadingType loadingType, final IgetUser igetUser) {
        if (DdUtil.isUserLogin(mthis)) {
            String url = DdUtil.getUrl(mthis, R.string.get_message_num) + "?userid=" + DdUtil.getUserId(mthis) + "&apptype=a&deviceid=" + AndroidUtil.getPrimaryKey(mthis)+"&g_mapid=" + DdUtil.getCurrentCityId(mthis);
            OnGetBinListener cb = new OnGetBinListener() {

                @Override
                public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                    // msgrs and the coupon refresh come before the parses, so they happen even if
                    // a count is missing. A missing key makes Integer.parseInt throw; the catch
                    // keeps the earlier counts and the callback still runs.
                    try {
                        if (bt != null) {
                            msgrs = bin;
                            getCouponNumber(mthis);
                            int giftNum = Integer.parseInt(bin.getInfoMap().get("gift_mess_num"));// 礼品消息
                            int sysNum = Integer.parseInt(bin.getInfoMap().get("system_mess_num"));// 系统推送消息
                            int userNum = Integer.parseInt(bin.getInfoMap().get("personal_mess_num"));// 申请消息
                            // New gold is flagged when at least one gift message exists or
                            // iscanreceive is exactly "1".
                            is_new_gold = giftNum >= 1 || "1".equals(bin.getInfoMap().get("iscanreceive"));
                            GIFT_NOTICE_MESSAGE_NUM = giftNum;
                            // System and personal counts are merged: system 2 and personal 3 give
                            // SYS_MESSAGE_NUM 5.
                            SYS_MESSAGE_NUM=sysNum+userNum;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The listener may run off the UI thread, so the callback is posted with
                    // runOnUiThread.
                    if (igetUser != null) {
                        mthis.runOnUiThread(new Runnable() {
                            public void run() {
                                igetUser.IgetMessage();
                            }
                        });
                    }
                }

                @Override
                public void onGetBinError(String msg) {
                }

                @Override
                public void onGet(int precent) {
                }
            };
            DdUtil.getBin(mthis, url, loadingType, cb);
        } else {// 未登录获得几个共用
            // Logged out: the previous message response is dropped, so screens reading msgrs see
            // null.
            msgrs = null;
            getCouponNumber(mthis);
            if (igetUser != null) {
                mthis.runOnUiThread(new Runnable() {
                    public void run() {
                        igetUser.IgetMessage();
                    }
                });
            }
            return;
        }

    }

    /**
     * 搜索
     */
    public static void searchKey(final Activity mthis, final String stype, final String key, final HashMap<String, String> tjmap, final ArrayList<Map<String, String>> list, final ListView mList, final ICommonAsyCallBack iCommonAsyCallBack) {
        // The keyword is percent-encoded with Uri.encode; the statistics pairs are appended after
        // the city and keyword.
        String url = DdUtil.getUrl(mthis, R.string.search_bin) + "?g_mapid=" + DdUtil.getCurrentCityId(mthis) + "&keyword=" + Uri.encode(key);
        // Adds the caller's statistics pairs, which are also passed on to the detail screen if a
        // single hit opens it.
        url = DDService.addTj(url, tjmap);
        DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {

            @Override
            public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                try {
                    // Exactly one result opens it directly via dealListClickFun. Several results
                    // replace the contents of list and refresh mList's adapter. Zero results
                    // change nothing.
                    if (bin.getResultListCount() == 1) {
                        CommonProtoBufResult.Map map = bin.getResultList(0);
                        dealListClickFun(mthis, map, tjmap, DdUtil.getCurrentCityId(mthis));
                    } else if (bin.getResultListCount() > 1) {// 需要显示多个列表
                        // list must be the same list backing mList's adapter for
                        // notifyDataSetChanged to show the new rows.
                        list.clear();
                        for (CommonProtoBufResult.Map item : bin.getResultListList()) {
                            list.add(DdUtil.getMapFromBin(item));
                        }
                        if (mList != null && mList.getAdapter() instanceof BaseAdapter) {
                            ((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
                        }
                    }
                    // The callback gets the searched key in every case that reaches here,
                    // including zero results.
                    if (iCommonAsyCallBack != null) {
                        iCommonAsyCallBack.getCallBack(key);
                    }
                } catch (Exception e) {
                    // Any failure while reading or routing the results, including a null bin, is
                    // reported as a data-format tip.
                    e.printStackTrace();
                    DdUtil.showTip(mthis, "从服务获得数据格式错误");
                }
            }

            @Override
            public void onGetBinError(String msg) {
            }

            @Override
            public void onGet(int precent) {
            }
        });
    }

    public static void toDetail(final Activity mthis, String url, final HashMap<String, String> tjmap) {
        // Opens the first item returned for url and then finishes the current activity; an empty
        // result leaves the current screen open and shows a tip.
        DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {

            @Override
            public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                // Only the first result is used; extra results are ignored.
                if (bin.getResultListCount() > 0) {
                    CommonProtoBufResult.Map hm = bin.getResultList(0);
                    dealListClickFun(mthis, hm, tjmap, DdUtil.getCurrentCityId(mthis));
                    mthis.finish();
                } else {
                    DdUtil.showTip(mthis, "该优惠券不存在");
                }
            }


            @Override
            public void onGetBinError(String msg) {
            }


            @Override
            public void onGet(int precent) {
            }
        });
    }

    /**
     * 二维码扫描
     */
    public static void search2dCode(final Activity mthis) {
        // 在二维码扫面之前先检查网络是否存在
        if (DdUtil.CheckNetwork(mthis, false)) {
            // The tutorial screen opens until the "code_teach" preference is true; after that the
            // scanner opens directly.
            Intent intent;
            if (DdUtil.readPreferencesBoolean(mthis, "code_teach", false)) {
                intent = new Intent(mthis, CaptureCouponActivity.class);// 直接调用二维码显示界面
            } else {
                intent = new Intent(mthis, CodeTeach.class);// :调用教你怎么使用二维码的界面
            }
            mthis.startActivity(intent);
        } else {
            DdUtil.systemDialog(mthis, "没有可用的网络,不能使用二维码功能!");
        }
    }

    /**
     * 修改程序的标题
     *
     * @param appTitle
     */
    public static void setAppTilte(Activity mthis, String appTitle) {
        DdUtil.writePreferences(mthis, "app_title", appTitle);
    }

    public static void getAppTilte(Activity mthis) {
        DdUtil.readPreferences(mthis, "app_title");
    }


    /**
     * Routes an update link. An ".apk" link is downloaded to path under the system path when an SD
     * card is present, otherwise opened in a browser. Other links are opened in a browser.
     * WebViewActivity is the fallback if opening fails.
     */
    public static void dowloadApp(final Context mthis, final String url, String path) {
        String downUrl = url;
        // Only links containing ".apk" are treated as a file download.
        if (downUrl.contains(".apk")) {
            // More than one "http" in the link marks a wrapped redirect. The original link is
            // POSTed on a background thread, and the download then uses the text after "curl=".
            if (StrUtil.countStr(downUrl, "http") != 1) {
                new Thread() {
                    public void run() {
                        NetUtil.getSourceByPOST(mthis, url);
                    }

                }.start();
                downUrl = downUrl.substring(downUrl.indexOf("curl=") + 5, downUrl.length());
            }

            // With storage available, the file is downloaded to the system path plus path, with
            // the name DdUtil.getFileName derives from the link.
            if (DdUtil.hasSdCard()) {
                DownloadFileUtil.download(mthis, downUrl, DdUtil.getSysPath(mthis) + path, DdUtil.getFileName(downUrl), true);
            } else {
                // Without storage the link is handed to the browser; if that throws, the in-app
                // WebViewActivity shows it instead.
                try {
                    DdUtil.openWeb(mthis, downUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent it1 = new Intent(mthis, WebViewActivity.class);
                    it1.putExtra("url", downUrl);
                    mthis.startActivity(it1);
                }
            }
        } else {
            try {
                DdUtil.openWeb(mthis, downUrl);
            } catch (Exception e) {
                e.printStackTrace();
                Intent it1 = new Intent(mthis, WebViewActivity.class);
                it1.putExtra("url", downUrl);
                mthis.startActivity(it1);
            }
        }
    }

    public static void dealInfo(final Activity mthis, String info, String title, HashMap<String, String> tjmap) {}

    /**
     * 根据币种取得图标
     */
    public static int getCoinImgByType(String type) {
        // Defaults to coin_new: "2" gives ying and "3" gives tong. Null, empty, non-numeric or any
        // other number keeps the default, since parse errors are swallowed.
        int i = R.drawable.coin_new;
        if (type != null) {
            try {
                if (type.length() > 0) {
                    switch (Integer.parseInt(type)) {
                        case 2:
                            i = R.drawable.ying;
                            break;
                        case 3:
                            i = R.drawable.tong;
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
        return i;
    }

    /**
     * 根据币种取得文字颜色
     */
    public static int getCoinColorByType(Context mthis, String type) {
        // "1" uses the red color resource, "2" and "3" return fixed ARGB literals, and other
        // numbers return another fixed literal. Null, empty or non-numeric input falls through to
        // the red resource.
        try {
            if (type != null && type.length() > 0) {
                switch (Integer.parseInt(type)) {
                    case 1:
                        return mthis.getResources().getColor(R.color.red);
                    case 2:
                        return 0xFF000000;
                    case 3:
                        return 0xFFB8964F;
                    default:
                        return 0xFFFF0000;
                }
            }
        } catch (Exception e) {
        }
        return mthis.getResources().getColor(R.color.red);
    }

    /**
     * 根据币种取得名称
     */
    public static String getCoinNameByType(String type) {
        // "2" gives 银币 and "3" gives 铜币; "1", any other number, null or empty gives 丁币. There is
        // no catch here, so a non-numeric type throws NumberFormatException to the caller.
        String s;
        if (type != null && type.length() > 0) {
            switch (Integer.parseInt(type)) {
                case 1:
                    s = "丁币";
                    break;
                case 2:
                    s = "银币";
                    break;
                case 3:
                    s = "铜币";
                    break;
                default:
                    s = "丁币";
                    break;
            }
        } else {
            s = "丁币";
        }
        return s;
    }

    void poiAttion(String url) {}

    /**
     * 添加统计内容
     *
     * @param url
     * @param tjmap
     * @return
     */
    public static String addTj(String url, HashMap<String, String> tjmap) {
        // A null or empty map returns url unchanged.
        if (tjmap == null || tjmap.keySet().size() <= 0) {
            return url;
        } else {
            // Each non-empty key adds "&key=value" with the value passed through Uri.encode:
            // "x?a=1" with {from:"a b"} becomes "x?a=1&from=a%20b". Order follows HashMap
            // iteration, not insertion order.
            for (String key : tjmap.keySet()) {
                if (!StrUtil.isNullOrEmpty(key)) {
                    url += "&" + key + "=" + Uri.encode(tjmap.get(key));
                }
            }
            return url;
        }
    }

    /**
     * 点击商家或优惠券，根据类型跳转
     * <p/>
     * sort_type 为 -1 时进入品牌馆
     */
    public static void dealListClickFun(final Context mthis, final HashMap<String, String> map, final HashMap<String, String> tjmap, String fromtype, String mapid, boolean needNavigation) {

        // Chooses the target screen from sort_type and coupon_sourcetype in map, passes the ids
        // and statistics on as extras, and starts it. Some branches also record the view with
        // saveWatch.
        Intent it = new Intent();
        String sort_type = map.get("sort_type");
        // A missing or empty sort_type is treated as "1", a regular coupon.
        if (sort_type == null || sort_type.length() == 0) {
            sort_type = "1";
        }
        // A missing or empty source type is written back into the caller's map as "1". The map is
        // changed, so saveWatch and later readers see "1".
        if (TextUtils.isEmpty(map.get("coupon_sourcetype"))) {
            map.put("coupon_sourcetype", "1");
        }
        // sort_type "1" routes by source type; "-1" opens the brand list. Any other sort_type
        // starts nothing.
        if (sort_type != null && sort_type.equals("1") || (sort_type == null && map.get("coupon_sourcetype") != null)) {
            String coupon_sourcetype = map.get("coupon_sourcetype");
            // Source type "1" opens the native detail screen with ids, city and statistics, then
            // records the view.
            if ("1".equals(coupon_sourcetype)) {
                it.setClass(mthis, DetailAct.class);
                it.putExtra("avg_money", map.get("avg_money"));
                it.putExtra("id", map.get("id"));
                it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                it.putExtra("cityno", mapid);
                it.putExtra("merchant_id", map.get("merchant_id"));
                it.putExtra("couponType", map.get("couponType"));
                mthis.startActivity(it);
                // Recorded after startActivity, so a failure in saveWatch does not block
                // navigation.
                saveWatch(mthis, map);
                return;
            } else if ("2".equals(coupon_sourcetype)) {

                // Source type "2" opens a shareable web page, preferring wap_link over wap_url;
                // the title is the merchant part of the item's title.
                it.setClass(mthis, WebViewActivity.class);
                if (map.get("wap_link") != null) {
                    it.putExtra("url", map.get("wap_link"));
                } else if (map.get("wap_url") != null) {
                    it.putExtra("url", map.get("wap_url"));
                }
                it.putExtra("needShare", true);
                it.putExtra("tit", getMerchantTit(map.get("title")));
                it.putExtra("shareContent", "\'" + getMerchantTit(map.get("title")) + "\'");
                it.putExtra("disid", map.get("id"));
                it.putExtra("stype", coupon_sourcetype);
                it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                mthis.startActivity(it);
                return;
            } else if ("3".equals(coupon_sourcetype)) {
                // Source type "3" opens the news screen with the id passed under both "couponId"
                // and "id", and records the view.
                it.setClass(mthis, NewsActivity.class);
                it.putExtra("couponId", map.get("id"));
                it.putExtra("id", map.get("id"));
                it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                mthis.startActivity(it);
                saveWatch(mthis, map);
            } else if ("4".equals(coupon_sourcetype)) {
                // Source type "4" is a web page like "2" but without needShare, disid or stype
                // extras, and it is not recorded with saveWatch. Other source types under sort "1"
                // start nothing.
                it.setClass(mthis, WebViewActivity.class);
                if (map.get("wap_link") != null) {
                    it.putExtra("url", map.get("wap_link"));
                } else if (map.get("wap_url") != null) {
                    it.putExtra("url", map.get("wap_url"));
                }
                it.putExtra("tit", getMerchantTit(map.get("title")));
                it.putExtra("shareContent", "\'" + getMerchantTit(map.get("title")) + "\'");
                it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                mthis.startActivity(it);
                return;
            }
        } else if (sort_type != null && sort_type.equals("-1")) // 品牌馆
        {
            // Brand list: the title comes from poiname, or from title when poiname is missing. The
            // result URL searches by brandid within mapid.
            String poiname = map.get("poiname");
            if (poiname == null) {
                poiname = map.get("title");
            }
            String brand = map.get("brandid");
            it.setClass(mthis, DiscntInfoList.class);
            it.putExtra("fromtype", fromtype);
            it.putExtra("tit", poiname);
            it.putExtra("isbrand", true);
            it.putExtra("filter", false);
            it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
            it.putExtra("cityno", mapid);
            it.putExtra("merchant_id", map.get("merchant_id"));
            it.putExtra("Navigation", needNavigation);
            // Launches from the nearby list always send fromtype "near", replacing the caller's
            // value.
            if (mthis instanceof NearListAct) {
                it.putExtra("fromtype", "near");
            }
            // couponTypeStr is appended to the query as given, so it must already carry its own
            // "&key=value" form; a missing value adds nothing.
            String couponType = map.get("couponTypeStr");
            if (StrUtil.isNullOrEmpty(couponType)) {
                couponType = "";
            }
            it.putExtra("url", DdUtil.getUrl(mthis, R.string.search_coupon_by_brand_bin) + "?g_mapid=" + mapid + "&brandid=" + brand + couponType + "&commonsearch=y");
            mthis.startActivity(it);
        }
    }

    public static String getCouponTit(String tit) {
        // Returns the text after the first "]" or "】" when that bracket is not the first
        // character: "[Shop]Half off" gives "Half off". Titles without such a bracket come back
        // unchanged.
        if (tit.indexOf("]") > 0) {
            tit = tit.substring(tit.indexOf("]") + 1);
        } else if (tit.indexOf("】") > 0) {
            tit = tit.substring(tit.indexOf("】") + 1);
        }
        return tit;
    }

    public static String getMerchantTit(String tit) {
        // Returns the text between the opening character and the first "]" or "】": "[Shop]Half
        // off" gives "Shop". If the bracket is at index 0 or absent, the title comes back
        // unchanged.
        if (tit.indexOf("]") > 0) {
            String[] contents = tit.split("]");
            tit = (contents[0]).substring(1);
        } else if (tit.indexOf("】") > 0) {
            String[] contents = tit.split("】");
            tit = (contents[0]).substring(1);
        }
        return tit;
    }

    public static void saveWatch(Context mthis, HashMap<String, String> map) {
        // Merchant id, coupon flag and coupon type are packed into one "a|b|c" field; missing
        // values become the text "null" through string concatenation.
        DBService.getinstance(mthis).saveWatch(map.get("id"), map.get("merchant_id") + "|" + map.get("coupon_flag") + "|" + map.get("couponType"), map.get("image_small"), map.get("title"), map.get("sort_type"), map.get("geographic_info"), map.get("tag"), map.get("coupon_sourcetype"), map.get("discount_desc"), map.get("wap_link"));
    }

    public static void dealListClickFun(Context mthis, CommonProtoBufResult.Map map, HashMap<String, String> tjmap, String fromtype, String mapid) {
        // Converts the protobuf map to a HashMap and routes with navigation enabled.
        HashMap<String, String> hmap = DdUtil.getMapFromBin(map);
        dealListClickFun(mthis, hmap, tjmap, fromtype, mapid, true);
    }

    public static void dealListClickFun(Context mthis, CommonProtoBufResult.Map map, HashMap<String, String> tjmap, String mapid) {
        // Same as above with an empty fromtype.
        HashMap<String, String> hmap = DdUtil.getMapFromBin(map);
        dealListClickFun(mthis, hmap, tjmap, "", mapid, true);
    }

    public static void dealListClickFun(Context mthis, HashMap<String, String> map, HashMap<String, String> tjmap, String mapid) {
        // HashMap form with empty fromtype and navigation enabled.
        dealListClickFun(mthis, map, tjmap, "", mapid, true);
    }

    /**
     * 判断城市是否开通
     */
    public static boolean isCityOpen(Activity mthis, String cityid) {
        // Each city entry is a map keyed by city id; only its first key is compared with cityid,
        // and the search stops at the first match.
        boolean isopen = false;
        for (HashMap<String, ArrayList<HashMap<String, String>>> cityWord : DateConfigure.getCityList(mthis)) {
            String key = cityWord.keySet().iterator().next();
            if (key.equals(cityid)) {
                isopen = true;
                break;
            }
        }
        return isopen;
    }

    /**
     * 程序重启
     */
    public static void restartApp(BaseActivity mthis) {
        // Finishes every tracked activity, then starts the package's launch intent from mthis.
        DdUtil.log("~~~~~~~~~~~重启了");
        // actset may be null, and entries inside it may be null; both are skipped.
        if (DdUtil.actset != null) {
            for (Activity actitem : DdUtil.actset) {
                if (actitem != null) {
                    DdUtil.log("结束activity:" + actitem.getClass());
                    actitem.finish();
                }
            }
        }
        Intent i = mthis.getBaseContext().getPackageManager().getLaunchIntentForPackage(mthis.getBaseContext().getPackageName());
        mthis.startActivity(i);
    }

    /**
     * 订单同步到支付宝状态
     */
    public static int getSynchroTozhifubaoState(BaseActivity mthis) {
        // The preference defaults to true, so the state is 1 unless "isSynchroTozhifubao" was
        // explicitly stored as false.
        if (!DdUtil.readPreferencesBoolean(mthis, "isSynchroTozhifubao", true)) {//0：不能同步；1：能同步
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 开启消息推送服务
     */
    public static void StartPushService(Context mthis) {
        // Start failures are logged and swallowed; stopPushService has no such guard, so its
        // exceptions reach the caller.
        try {
            PushService.start(mthis);
            DdUtil.log("开启PushService监听");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止消息推送
     */
    public static void stopPushService(final Context mthis) {
        PushService.stop(mthis);
        DdUtil.log("停止PushService监听");
    }

    /**
     * 使用支付宝授权码登录
     * auth_code 表示授权码
     * terminal_info  是终端的信息
     */
    public static void checkAndLoginAlipay(final Activity mthis, final String auth_code, String alipay_user_id, final String app_id, final String version, String alipay_client_version) {
        // Builds the terminal description sent with the auth code: network addresses, telephony
        // ids, model, screen size and density, location and OS.
        JSONObject jb = new JSONObject();
        try {
            jb.put("clientip", DdUtil.getLocalIpAddress());// 获得当前客户端连接网络的ip地址
            jb.put("mac", DdUtil.getLocalMacAddress(mthis));
            // Telephony reads sit in their own try, so a failure drops only those fields. A
            // failure later in the outer block drops the remaining fields, but the request is
            // still sent.
            try {
                TelephonyManager tm = (TelephonyManager)
                        mthis.getSystemService(Context.TELEPHONY_SERVICE);
                jb.put("imei", tm.getDeviceId());
                jb.put("imsi", tm.getSubscriberId());
                jb.put("iccid", tm.getSimSerialNumber());
                jb.put("tel", tm.getLine1Number());
                jb.put("carrier", tm.getSimOperatorName());
                jb.put("acesspoint", tm.getNetworkType());// 网络类型作为接入点上传
            } catch (Exception e) {
                e.printStackTrace();
            }
            jb.put("useragent", Build.MODEL);// 手机型号
            DisplayMetrics metric = new DisplayMetrics();
            mthis.getWindowManager().getDefaultDisplay().getMetrics(metric);
            jb.put("screenHeight", metric.heightPixels); // 屏幕高（像素）
            jb.put("screenWidth", metric.widthPixels); // 屏幕宽（像素）
            jb.put("dencity", metric.density); // 屏幕密度
            // 坐标
            String[] xy = DdUtil.getXy(mthis);
            // getXy is read as a two-element array: longitude at index 0, latitude at index 1.
            jb.put("longitude", xy[0]);// 经度
            jb.put("latitude", xy[1]); // 纬度
            jb.put("cellid", ""); // 基站ID
            jb.put("osType", "android"); // 终端操作系统类型
            jb.put("osVersion", Build.VERSION.RELEASE); // 终端操作系统版本
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only auth_code, app_id, the terminal JSON and terminal_type "mobile" are posted.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth_code", auth_code));
        params.add(new BasicNameValuePair("app_id", app_id));  //基本登陆参数
        params.add(new BasicNameValuePair("terminal_info", jb.toString()));
        params.add(new BasicNameValuePair("terminal_type", "mobile"));
        DdUtil.log(jb.toString());
        // The post goes to the check_login URL with no loading UI; error and progress callbacks do
        // nothing.
        DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.check_login), DdUtil.LoadingType.NOLOADING, params, true, new OnGetBinListener() {
            @Override
            public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                try {
                    DdUtil.log("alipay_" + bin);
                    // The raw bytes are parsed again into rs1 rather than using bin. With no
                    // bytes, nothing happens.
                    if (bt != null) {
                        CommonProtoBufResult.rs rs1 = CommonProtoBufResult.rs.parseFrom(bt);
                        String flag = rs1.getInfoMap().get("flag");
                        // Only flag "1" counts as success; otherwise a reason, if one is present,
                        // is printed to standard output.
                        if (flag != null && "1".equals(flag)) {
                            // 设置用户登录信息（dduserid，thirdpartyuserid，username）
                            CommonProtoBufResult.Map data = rs1.getInfoMap();
                            //是否已经登录   -1  代表没有登录
                            String third_user_id = DdUtil.readPreferences(mthis, "thirdpartyuserid");
                            // A stored third-party id of "-1" keeps the current session and saves
                            // only the access token. Any other value, including none, replaces the
                            // session with the returned user.
                            if (third_user_id != null && "-1".equals(third_user_id)) {
                                // 只保存支付宝令牌
                                DdUtil.writePreferences(mthis, "ALIPAY_ACCESS_TOKEN", data.get("access_token"));
                            } else {
                                DdUtil.showTip(mthis, "你已使用支付宝账号登录到示例应用");
                                SharedPreferences preferences = DdUtil.getPreferences(mthis);
                                // The current user is quit before the editor commits the new login
                                // fields.
                                UserManager.getInstance().userQuit(mthis);//退出当前用户
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("dduserid", data.get("dduserid"));
                                editor.putString("thirdpartyuserid", data.get("thirduserid"));
                                editor.putString("last_userid", data.get("dduserid"));
                                editor.putString("username", data.get("loginname"));
                                String nickname = data.get("nickname");
                                String email = data.get("email");
                                String phone = "";
                                // Phone prefers ddphone, then thirdphone. The nickname becomes the
                                // phone if it is non-empty, else the email, else the server's
                                // nickname.
                                if(data.get("ddphone") != null){phone = data.get("ddphone");}else{
                                    phone = data.get("thirdphone");
                                }

                                if (!StrUtil.isNullOrEmpty(phone)) {
                                    nickname = phone;
                                } else if (!StrUtil.isNullOrEmpty(email)) {
                                    nickname = email;
                                }
                                editor.putString("userphone", phone);
                                editor.putString("nickname", nickname);
                                editor.putString("password", "");
                                editor.putString("bbshead", "");
                                editor.putString("platform_type", data.get("thirdpartytype"));
                                // A missing dynamicid is stored as "0" so readers always find a
                                // value.
                                editor.putString("dynamicid", data.get("dynamicid") == null ? "0" : data.get("dynamicid"));
                                editor.putString("userhead", data.get("userhead"));
                                editor.putString("aliuserid", data.get("platformid"));// 绑定的平台id
                                editor.putString("alipay_is_buy", data.get("is_buy"));
                                editor.putString("ALIPAY_ACCESS_TOKEN", data.get("access_token"));
                                editor.commit();
                            }
                        } else if (rs1.getInfoMap().get("reason") != null) {
                            System.out.println(rs1.getInfoMap().get("reason"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetBinError(String msg) {
            }

            @Override
            public void onGet(int precent) {
            }
        });
    }

    /**
     * 清除指定class
     *
     * @param actname
     */
    public static void cleanAct(String actname) {
        // Finishes each tracked activity whose class name contains actname as a substring, so
        // "Detail" also matches any other class with that text in its name. Any exception, such as
        // a null set, is logged and the loop stops.
        try {
            for (Activity act : DdUtil.actset) {
                if (act.getClass().getName().contains(actname)) {
                    act.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得发布内容的当前失败，成功，上传进度
     *
     * @param ctxt
     * @return
     */
    public static String getPublishMsg(Context ctxt) {
        // sumStep 0 means no upload is running. A stored publish_type then means the last upload
        // failed; without one the text is empty.
        if (DDApplication.getInstance().sumStep == 0) {
            if (DdUtil.readPreferences(ctxt, "publish_type").length() > 0) {//记录有分享的类型
                return "上传失败";
            } else {
                return "";
            }
        } else {
            // Multiplies before the integer division: nowStep 3 of sumStep 8 gives 300/8 = 37,
            // shown as "上传中:37%".
            return "上传中:" + (DDApplication.getInstance().nowStep * 100) / DDApplication.getInstance().sumStep + "%";
        }
    }

    /**
     * 判断名称是否在一级或二级分类之中。
     *
     * @param mthis
     * @param text
     * @return
     */
    public static boolean isExistInKind(Activity mthis, String text) {
        // Builds the cache once from the loaded category tree, with every first- and second-level
        // name in a comma-wrapped list.
        if (kindStr == null) {
            CouponFilterLoader.Keyword keyword1 = new CouponFilterLoader.Keyword();
            keyword1.setDefaultKey("categoryname");
            if (kindlist == null) {
                kindlist = CouponFilterLoader.getInstance().getCategoryList(mthis, null, keyword1);
            }
            // A leading comma plus a comma after each name gives ",Food,Cafe,"; wrapping the query
            // the same way makes "Cafe" match but not "Caf".
            StringBuffer sb = new StringBuffer(",");
            for (CouponFilter couponFilter : kindlist) {
                sb.append(couponFilter.getShowName() + ",");
                List<CouponFilter> childlist = couponFilter.getChildren();
                for (CouponFilter childlistitem : childlist) {
                    sb.append(childlistitem.getShowName() + ",");
                }
            }
            kindStr = sb.toString();
            DdUtil.log(kindStr);
        }
        // An exact, case-sensitive name match against the cached list.
        return kindStr.contains("," + text + ",");

    }

    /**
     * 判断名称是否为一级分类。
     *
     * @param mthis
     * @param text
     * @return
     */
    public static boolean isExistInKind1(Activity mthis, String text) {
        // Same lookup as isExistInKind, restricted to first-level names and cached separately in
        // kindStr1.
        if (kindStr1 == null) {
            CouponFilterLoader.Keyword keyword1 = new CouponFilterLoader.Keyword();
            keyword1.setDefaultKey("categoryname");
            if (kindlist == null) {
                kindlist = CouponFilterLoader.getInstance().getCategoryList(mthis, null, keyword1);
            }
            StringBuffer sb = new StringBuffer(",");
            for (CouponFilter couponFilter : kindlist) {
                sb.append(couponFilter.getShowName() + ",");
            }
            kindStr1 = sb.toString();
            DdUtil.log(kindStr1);
        }
        // Matches only first-level names; a child name returns false.
        return kindStr1.contains("," + text + ",");

    }

    /**
     * 判断名称是否为二级分类。
     *
     * @param mthis
     * @param text
     * @return
     */
    public static boolean isExistInKind2(Activity mthis, String text) {
        // Second-level names only, cached in kindStr2 with the same comma wrapping.
        if (kindStr2 == null) {
            CouponFilterLoader.Keyword keyword1 = new CouponFilterLoader.Keyword();
            keyword1.setDefaultKey("categoryname");
            if (kindlist == null) {
                kindlist = CouponFilterLoader.getInstance().getCategoryList(mthis, null, keyword1);
            }
            StringBuffer sb = new StringBuffer(",");
            for (CouponFilter couponFilter : kindlist) {
                List<CouponFilter> childlist = couponFilter.getChildren();
                for (CouponFilter childlistitem : childlist) {
                    sb.append(childlistitem.getShowName() + ",");
                }
            }
            kindStr2 = sb.toString();
            DdUtil.log(kindStr2);
        }
        // Matches only child names; a parent name alone returns false.
        return kindStr2.contains("," + text + ",");
    }

    /**
     * 根据二级分类名取得所属的一级分类名。
     *
     * @param mthis
     * @param kind2
     * @return
     */
    public static String getKind1ByKind2(Activity mthis, String kind2) {
        // Searches the cached tree for the first parent that has a child named kind2; returns ""
        // when none matches.
        String kind1 = "";
        CouponFilterLoader.Keyword keyword1 = new CouponFilterLoader.Keyword();
        keyword1.setDefaultKey("categoryname");
        if (kindlist == null) {
            kindlist = CouponFilterLoader.getInstance().getCategoryList(mthis, null, keyword1);
        }
        StringBuffer sb = new StringBuffer(",");
        // The outer loop stops once kind1 is set, so the first parent in list order wins when
        // names repeat.
        for (CouponFilter couponFilter : kindlist) {
            List<CouponFilter> childlist = couponFilter.getChildren();
            for (CouponFilter childlistitem : childlist) {
                if (childlistitem.getShowName().equals(kind2)) {
                    kind1 = couponFilter.getShowName();
                    break;
                }
            }
            if (kind1.length() > 0) {
                break;
            }
        }
        return kind1;
    }

    /**
     * Category-row adapter over the static couponDateTitle rows. The row whose "name" equals
     * sPoisiton is highlighted.
     */
    static class BaseAdaptenew extends BaseAdapter {

        @Override
        public int getCount() {
            // Size comes straight from the static list, so replacing its contents needs
            // notifyDataSetChanged to stay in step.
            return couponDateTitle.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, String> hs = couponDateTitle.get(position);
            // A new row is inflated on every call; convertView is not reused.
            View view = mInflater.inflate(R.layout.kind_1_item, null);
            ImageView v = (ImageView) view.findViewById(R.id.line);
            v.setVisibility(View.INVISIBLE);
            TextView textView = (TextView) view.findViewById(R.id.kind_name);
            ImageView imagevsa = (ImageView) view.findViewById(R.id.imagevsa);
            ImageView kindpic = (ImageView) view.findViewById(R.id.kindpic);
            kindpic.setVisibility(View.VISIBLE);
            if (hs.get("img_a") != null) {
                DDApplication.aq.id(kindpic).image(hs.get("img_a").toString(), true, true);
            }
            // The selected row gets a white background and the imagevsa marker; others are
            // transparent with the marker gone. A null sPoisiton highlights nothing.
            if (sPoisiton != null && sPoisiton.equals(couponDateTitle.get(position).get("name").toString())) {
                view.setBackgroundColor(0xffffffff);
                imagevsa.setVisibility(View.VISIBLE);
            } else {
                view.setBackgroundColor(0x00000000);
                imagevsa.setVisibility(View.GONE);
            }
            textView.setText(hs.get("name").toString());
            return view;
        }

    }

    /**
     * Version-check listener: only onGetFinish acts; progress and error callbacks do nothing.
     */
    static class AppUpdateListener implements OnGetBinListener {
        /**
         * The calling activity, used for view lookups, dialogs and the message refresh.
         */
        private final Activity activity;
        private final boolean showNoUpdateTip;

        /**
         * showNoUpdateTip chooses between opening the update dialog at once or a "latest version"
         * dialog when there is no update, versus badges only.
         */
        AppUpdateListener(Activity activity, boolean showNoUpdateTip) {
            super();
            this.activity = activity;
            this.showNoUpdateTip = showNoUpdateTip;
        }

        @Override
        public void onGet(int i) {
        }

        @Override
        public void onGetBinError(String errMsg) {
        }

        @Override
        public void onGetFinish(CommonProtoBufResult.rs resultmessage, byte[] data) {
            String hasUpdate;
            // The message count is refreshed before the null check, so it runs even when the result
            // has no info map.
            DDService.getMessageNumber(activity, null);
            // With no info map the result is dropped after the message refresh.
            if (resultmessage.getInfoMap() == null) {
                return;
            }
            hasUpdate = resultmessage.getInfoMap().get("hasUpdate");
            // Only the exact value "y" counts as an update; any other value or a missing key takes the
            // no-update branch.
            if ("y".equals(hasUpdate)) {
                DDService.isnewversion = true;
                if (activity.findViewById(R.id.img_new)!=null) {
                    activity.findViewById(R.id.img_new).setVisibility(View.VISIBLE);
                }
                if (activity.findViewById(R.id.txt_version)!=null) {
                    activity.findViewById(R.id.txt_version).setVisibility(View.VISIBLE);
                }
                // The "newSettingFlag" preference is written only when the settings badge view
                // exists in the current layout.
                if (activity.findViewById(R.id.setting_new_image)!=null) {
                    DdUtil.setPreferStr(activity, "newSettingFlag", "1");
                    activity.findViewById(R.id.setting_new_image).setVisibility(View.VISIBLE);
                }
                View closeVersionView=null;
                View newVersionParentView=null;
                // On MainActivity these views sit in the list header, so they are looked up there
                // instead of in the activity layout.
                if (activity instanceof MainActivity) {
                    MainActivity mthis=(MainActivity)activity;
                    closeVersionView=mthis.mListHeaderView.findViewById(R.id.xx);
                    newVersionParentView=mthis.mListHeaderView.findViewById(R.id.txt_version_rel);
                }
                else{
                    closeVersionView=activity.findViewById(R.id.xx);
                    newVersionParentView=activity.findViewById(R.id.txt_version_rel);
                }
                // The close control gets a NewVersionClickListener built from this listener, the
                // banner view and the activity.
                if (closeVersionView != null) {
                        closeVersionView.setOnClickListener(new NewVersionClickListener(this, newVersionParentView, activity));
                }
                if (newVersionParentView != null) {
                    DDService.isnewversion_main = true;
                    newVersionParentView.setVisibility(View.VISIBLE);
                    newVersionParentView.setOnClickListener(new ShowUpdateClickListener(this, activity, resultmessage));
                }
                // With showNoUpdateTip set, the update prompt opens at once; otherwise only the badges
                // and banner change.
                if (showNoUpdateTip) {
                    DDService.showUpdate(activity, resultmessage);
                }
            } else if (showNoUpdateTip) {
                DdUtil.systemDialog(activity, "已经是最新版本，谢谢您的关注！");
            }
        }
    }

    /**
     * Clicking the new-version banner opens the update prompt with the result captured when the
     * version check finished.
     */
    static class ShowUpdateClickListener implements View.OnClickListener {
        /**
         * Reference to the listener that created this click handler; onClick itself uses only
         * activity and result.
         */
        final AppUpdateListener outer;
        private final Activity activity;
        private final CommonProtoBufResult.rs result;

        ShowUpdateClickListener(AppUpdateListener outer, Activity activity, CommonProtoBufResult.rs result) {
            super();
            this.outer = outer;
            this.activity = activity;
            this.result = result;
        }

        @Override
        public void onClick(View view) {
            // Reopens the same update dialog each time it is clicked, using the stored result
            // rather than a new check.
            DDService.showUpdate(activity, result);
        }
    }

    /**
     * Name of the selected category row; BaseAdaptenew compares each row's "name" with it, and
     * null highlights nothing.
     */
    static String sPoisiton;

    /**
     * Callback that getMessageNumber runs on the UI thread once counts are updated, and right away
     * for logged-out users.
     */
    public interface IgetUser {
        void IgetMessage();
    }
}
