/*
 * Shows one coupon's detail screen and drives its purchase, claim, verify and save actions.
 * getDataByNet builds baseUrl from cid and cityno, and dealfun loads that URL's protobuf result,
 * from the local binary cache or through DdUtil.getBin. dealGetJsonAfter copies the info map into
 * fields, sets widget visibility and wires the paired buttons buy and buy_2 according to
 * coupon_flag. nearUrl then requests nearest-store, stock and flash-sale data, and getNearPoi,
 * nearLimit and initmiaosha may relabel, grey out or re-enable the same buttons. Most state is
 * held in instance fields that later callbacks read, plus several public static fields that other
 * instances and classes can reach. In onCreate, initView must bind views before init, getDataByNet
 * and dealfun use them, and getDataByNet relies on cid, cityno and sendurl set by getIntentData.
 */
package com.taldario.android.privilege.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.taldario.android.alipay.AlipayVoucher;
import com.taldario.android.anim.Animation3d;
import com.taldario.android.map.MapUtil;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.UserLoginActivity;
import com.taldario.android.privilege.activity.more.UserRegisterActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DensityUtil;
import com.taldario.android.util.UserManager;
import com.taldario.android.widget.MyQuickAction;
import com.taldario.android.widget.MyScrollView;
import com.taldario.android.widget.QuickActionGrid;
import com.taldario.android.widget.QuickActionWidget;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult.Map;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.inte.IInti;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.sql.SqlQueryHelper;
import com.taldario.framework.util.CustomDigitalClock;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.Tools;
import com.taldario.framework.weibo.ShareToWeiboUtil;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 优惠详情
 *
 * Shows dish details in a dialog; the member price appears only for a logged-in user whose
 * has_card is exactly "1" and whose member_price is non-empty, otherwise the preferential price is
 * shown.
 *
 * 优惠券详情界面
 *
 * Coupon detail screen. It builds the QR code panel, the random-code text and reward icons, and
 * the "others also viewed" list. cid is the coupon id sent with every request here.
 */
public class DetailAct extends BaseActivity implements IInti {
	MyScrollView scrlContent;
	/** 左上角幻灯显示图片展示 **/
	private ImageView showPic;
	/**
	 * Inflater set in init; the gallery dialog in addTypeIcon and the facility icons in
	 * addTypeIconByCanuser use it, so init must run before either.
	 */
	private LayoutInflater factory;
	private ProgressBar progressBar;
	private TextView title_tv;
	/** 放置点评内容 */
	private ListView listview;
	/** 距离 */
	String distance; // 距离
	TextView pinfen;
	CustomDigitalClock clock;

	/** 使用说明 **/
	private TextView help_txt;

	String is_join;

	/** 多个POI视图 */
	View other_poi_view;

	/** 云账户打开关闭图标 **/
	ImageView arrow_id;
	String refrush;

	/**优惠券ID*/
	String cid;

	View rel_rl_but1;

	String order_coupon_id;

	private QuickActionGrid mGrid, mPocketGrid;
	/** 放置点评内容最外层视图 */
	private View list_layout;
	/**购买提交订单按钮*/
	/** 购买按钮 */
	Button buy;
	/** 【预订下单】 **/
	View jiayi, yuding_xiadan;

	/** 是否可购买 **/
	String is_can_buy;

	/** 电子券失效时间点击查看商家电话 **/
	/**显示左时间 人数的*/
	TextView left_time_txt;

	/**
	 * Public static, so only the most recently created instance's views are reachable through the
	 * class; initView rebinds all four countdown views each time a screen is built.
	 */
	public static TextView timer_textView, timer_textView_2;
	/** 限时礼券 */
	public static TextView miaosha_txt1, miaosha_txt1_2;
	public static TextView miaosha_txt2, miaosha_txt2_2;
	private View rel_a;

	TextView near_distant;

	ImageView attion_image;
	TextView yuanjia;
	LayoutInflater layoutInflater;

	private static String smallpic;
	/**
	 * Built when the class loads, while smallpic is still null, so the string ends in the text
	 * "null" until dealGetJsonAfter assigns the real path.
	 */
	public static String smallImagePath = "http://timg.coupons.example/city/images/small/" + DetailAct.smallpic;

	Button chang_menu;

	TextView near_phone_id;

	View phone_rel;
	LayoutInflater mInflater;

	/** 鲜花的level_id **/
	String level_id;

	private Integer like_count;

	View cover_layout;

	Animation picshow;

	private String checkcode;

	private String orderType;

	String pay_type, contents;

	/** 获取是否有具体的门店能使用 */
	private String is_show_poi;

	View dianping_new;

	/** 云账户图标 **/
	ImageView bag_pocket;

	/** 是否有鲜花 **/
	String has_act;

	/** 是否有会员卡 **/
	String has_card;
	String flower_num;

	// 圖片緩存
	boolean fileCache;

	/** 附近POI视图 */
	View nearest_poi;
	/** 多个POI查看所有 **/
	TextView other_poi;

	PopupWindow popupWindow;

	/** poi 详情信息 */
	TextView near_poi_name, near_address;

	/**
	 * Millisecond timestamps of the flash-sale start, end and server "now", filled by initmiaosha;
	 * a flash sale counts as running while begin_timer <= current_timer < end_timer.
	 */
	long end_timer, begin_timer, current_timer;

	Bitmap relBit;

	/** 二维码图标 **/
	ImageView ewm;

	View activit_v;

	String golden_flower_num;
	String gold_num;

	/** POI的信息 */
	private HashMap<String, String> nearinfo;

	ImageView img_map;

	/**
	 * Static copy of cid, set in dealGetJsonAfter once the coupon id is final.
	 */
	public static String couponId;

	static String focusOperateType;

	/** 服务设施 */
	LinearLayout can_user;
	/** 可用点点币rl **/
	LinearLayout use_need, default_menu;

	// 个数
	int count;

	CommonProtoBufResult.Map info;

	private TextView shenjiaT;

	/**
	 * Number of slide pages built by watch_pic; when above zero, the plain title text rel_det_txt1
	 * is hidden because the slides take its place.
	 */
	private int current_ads_num = 0;

	private boolean isClicked;

	private String avg_money;

	private boolean frompocket;
	TextView avg_money_textview;

	TextView ewm_code_text;

	/**
	 * Sums for the set-menu coupon ("1") are built with BigDecimal from Float.toString strings, so
	 * adding 0.1 and 0.2 gives 0.3 rather than a binary rounding result; voucher flags read these
	 * from the response instead.
	 */
	private float preferential_total;//现价

	private float quondam_total;//原价
	/** 合作单位名称 */
	String ccname_or_cdname = "";
	boolean isaddAlipay = false;

	@ViewInject(click = "showPocketGrid", id = R.id.store)
	View mStoreView;

	@ViewInject(id = R.id.share)
	View mShareView;

	@ViewInject(id = R.id.ll_yinliu1)
	LinearLayout ll_yinliu1;

	@ViewInject(id = R.id.ll_yinliu2)
	LinearLayout ll_yinliu2;

	private TextView rel_det_txt3;

	private SimpleDateFormat sdf;
	private SimpleDateFormat sdfday;

	private String fromT;

	public static String begt = "";
	public static String begday = "";
	public static String sec_begin_time = "";

	public static Date sec_begin_timeDate;
	public static Date sec_end_timeDate;
	public static Date sec_cur_dateDate;

	String smsinfo;

	private LinearLayout typeicons;

	private String delivery_time_scope;// 送餐时间

	private String is_takeout;// 是否支持外卖

	private String dis_takeout_notes;

	private String takeout_least_money;// 外卖最低消费

	private String shipping_fee;// 配送费
	/**
	 * Day-difference flag from Date.compareTo in initmiaosha (-1, 0 or 1), passed to
	 * CustomDigitalClock together with the timestamps.
	 */
	public static int left_time = 0;

	// 广告
	String[] poi_facilitys, imagePath, iamgePathsmall;
	public ViewPager mViewPager;
	/** 左上角幻灯布局 **/
	private LinearLayout indicator;
	/**
	 * Slide rows for the picture pager: dishes (the result list) for ordering coupons, otherwise
	 * the second extra list; page clicks and captions index into it.
	 */
	List<CommonProtoBufResult.Map> l;

	Animation3d animation3d;

	View image_g;
	public StringBuilder sinaContent;
	/** 展开文字 **/
	private ImageView zhankai;

	private TextView cold_content;
	private TextView like_num;
	/** 可用点点币说明 **/
	TextView mzsm;
	Animation likebut;
	TextView allpoints;

	private String gold_rate;// 返点

	View chang_menu_rel;

	View poi_introduce_view;

	/** 可用点点币标签 **/
	TextView show_coin_txt;
	/**
	 * Obtained in init through DdUtil.keepweak and released in onDestroy.
	 */
	PowerManager.WakeLock mWakeLock;

	/**
	 * Dot indicator views, one per slide page; changeIndicator marks the selected one.
	 */
	ArrayList<ImageView> imageViews;
	private Gallery g;

	TextView rel_det_txt1, rel_det_txt2;
	boolean isScroll = true;

	private Animation down_anim;

	private ArrayList<View> views;

	/**
	 * true while the disclaimer is collapsed; each tap on checkarrow flips it and shows or hides
	 * mzsm.
	 */
	boolean uporDown = true;

	boolean isFirstPocket = true;

	/**
	 * Static list of set-menu dishes from the detail response; defalutInit draws it, and
	 * onActivityResult re-sums it after the meal editor returns resultCode 199.
	 */
	public static ArrayList<HashMap<String, String>> defaultMenu = null;
	boolean zhankaiFlag = false;

	Animation mzsm_up, mzsm_down, disclaimer_down;

	/**
	 * Review count; init resets it to 0 so the first dealGetJsonAfter pass takes the value from
	 * diDianpingNum, and getNearPoi later overwrites it with the count from the near response.
	 */
	static int num = 0;

	boolean yanzheng = true;

	/**
	 * Comma-terminated dish id list such as "12,15,"; every place that sends it strips the last
	 * character, so it must be non-empty first (yuding checks length > 1).
	 */
	private String course_ids = "";
	/**
	 * 支付宝
	 */
	private String can_add_to_alipass = "", buy_limit_money,
			buy_limit_count, buy_use_desc, use_state;

	private boolean need_show_multi_title = true;//是否需要显示title

	/** 商户ID **/
	private String merchant_id;

	/** 券类型 */
	public static String coupon_flag;//优惠券类型
	/**
	 * Flash-sale state set by initmiaosha: 0 none or not yet known, 1 not started, 2 already
	 * joined, 3 running or sold out; the clock-finished callback in miaosha acts only on 3.
	 */
	public static int isbegmiaosha = 0;

	/** 活动标题 **/
	private String activity_title;
	/**
	 * Feeds listview with the sibling coupons in extThrRsList.
	 */
	private MultiAdapter adapter;
	private String buy_use_desc_new;
	/** 会员卡的level_id **/
	private String card_level;
	/** POI的城市编号 */
	private String cityno;
	private DensityUtil densityUtil;
	private String diAddr;
	private String diCity;
	private String diDesc;
	/** 点评的评论数量 */
	private String diDianpingNum;
	private String diExpdate; // 优惠券使用的截至时间
	String diExpdatestr;
	private String diId;
	private String diShowpic;
	private String diSm;
	private String diStartdate;
	/** POI的标题 */
	private String diTitle;
	private String diTitle_o;
	/** 点评列表入口 */
	private View dianping_list;
	String dilike;
	private String dis_anytime_refound;
	private String dis_changenotes;
	String dis_imgdetail_url;
	private String dis_isexpire_refound;
	private String dis_isgold;
	private String dis_isimgdetail;
	/** 限制类型（3表示急速领券）*/
	private String dis_islimit;// 是否用码现金折扣券
	private String dis_limit_remainder;//用户剩余商品数量
	private String dis_limit_type;
	private String dis_showpage;
	private String dis_usenotes;
	private String disclaimer;
	private String displayType;
	/** POI的ID数组 */
	private String docId;
	/** 鲜花的icon **/
	String flower_ico;
	/**
	 * Serializable map from the launching intent, forwarded unchanged to the review-writing
	 * screen.
	 */
	private HashMap<String, String> itemmap;
	/** 用户是否设置收藏标识 0表示未收藏 1表示收藏 */
	private String like_flag;
	ScrollView m_scroll;
	private String main_title;
	private String max_used_gold;
	private String pid;
	/** 云账户打开关闭window **/
	View pocket_help_rel;
	private String poi_limit_notes;//使用地点
	TextView popDuanxin;
	TextView popKaixin;
	TextView popRenren;
	TextView popSina;
	TextView popTengxun;
	TextView popWeixin;
	private RelativeLayout r_complaint;
	private String refund_desc;
	private String remainingdays;
	private String sendurl;
	CustomDigitalClock timerClock;
	TextView timerClock_2;
	String title;
	HashMap<String, String> tjmap;
	private String user_can_claim_poinum;
	/**
	 * Sibling coupons of the same merchant; it starts as an empty list so MultiAdapter.getCount
	 * and other_poi work before any response arrives.
	 */
	private List<CommonProtoBufResult.Map> extThrRsList = new ArrayList<>();
	boolean up = true;
	boolean isupAnim = true;
	boolean isdownAnim = true;
	boolean isCouponType = true;

	// 收起免责声明时隐藏声明和遮罩
	private Animation.AnimationListener decdisplay = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation arg0) {
			DetailAct.this.mzsm.setVisibility(View.GONE);
			DetailAct.this.cover_layout.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			DetailAct.this.cover_layout.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Paired with mzsm_down in initAnim: once the disclaimer has slid into view, the dimming cover
	 * is removed.
	 */
	private Animation.AnimationListener decshow = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation arg0) {
			DetailAct.this.cover_layout.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
	boolean isadd = true;
	LinearLayout viewWatch = null;
	Dialog dialog = null;
	/**
	 * false while a flash sale has not opened, which makes daijin and freeReceived return at once;
	 * initmiaosha sets it back to true when the sale is running.
	 */
	boolean daijin_flag = true;
	/**
	 * Expanded state of the "more coupons" list; other_poi flips it each time it is called with
	 * more than three entries.
	 */
	boolean isMore = false;

	/**
	 * Statics and views are prepared before super.onCreate; the aq helper is first used after
	 * super.onCreate, and getDataByNet must set baseUrl before dealfun reads the cache keyed by
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Clears the wallet-success flag so that onResume reacts only to a success reported after
		// this screen opened.
		DDService.isalipaySuccess = false;
		// sdf parses full timestamps (expiry, flash-sale times); sdfday compares calendar days
		// only.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfday = new SimpleDateFormat("yyyy-MM-dd");
		// These fields are static and would otherwise keep the previous detail screen's flash-sale
		// values.
		begt = "";
		begday = "";
		sec_begin_time = "";

		// An x coordinate of "0" is treated as no known location, so location setup is started
		// before the layout is built.
		if ("0".equals(DdUtil.getXy(mthis)[0])) {
			needLoactioninit();
		}
		setContentView(R.layout.coupon_detail_new);
		// Static flag shared with other instances; cleared so isShowRel2 and setScrl do not act on
		// a previous coupon's type before this response arrives.
		coupon_flag = "";
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		need_show_multi_title = getIntent().getBooleanExtra(
				"need_show_multi_title", true);
		initView();

		DdUtil.displayWidth(mthis);
		// Map passed to DDService.addTj for every request built here and forwarded to follow-up
		// screens; replaced with an empty map when absent so later put calls cannot fail.
		tjmap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"tjmap");
		refrush = getIntent().getStringExtra("refrush");
		itemmap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"itemmap");

		if (tjmap == null) {
			tjmap = new HashMap<>();
		}

		use_state = getIntent().getStringExtra("use_state");
		pay_type = getIntent().getStringExtra("pay_type");
		fromT = getIntent().getStringExtra("fromT");
		frompocket = getIntent().getBooleanExtra("frompocket", false);
		// Slide-down animation for the QR panel; show_coin_layout is hidden only after it
		// finishes, so the panel stays visible while it moves.
		disclaimer_down = AnimationUtils.loadAnimation(mthis,
				R.anim.sing_down);
		disclaimer_down.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				aq.id(R.id.show_coin_layout).gone();
			}
		});

		super.onCreate(savedInstanceState);

		aq.id(R.id.ali_activit).gone();
		aq.id(R.id.ali_activit_2).gone();
		// getDataByNet must come before dealfun because both the cache lookup and the network load
		// use baseUrl.
		getDataByNet();
		init();

		// isCouponType is false when getIntentData has already routed a non-coupon link elsewhere
		// and finished, so no load is started.
		if (isCouponType) {
			dealfun();
		}

		r_complaint = (RelativeLayout) findViewById(R.id.r_complaint);
		// The complaint page host depends on whether DdUtil.urlresid points at the production
		// server string; coupon id, user phone and current city are sent as query parameters.
		r_complaint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "";
				if (DdUtil.urlresid == R.string.server_url) {
					url = "http://wap.coupons.example/other/complaintsproposals/complaint.jsp?couponId="
							+ cid
							+ "&phone="
							+ DdUtil.getUserPhone(mthis)
							+ "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
				} else {
					url = "http://waptest.coupons.example/coupon-wap/other/complaintsproposals/complaint.jsp?couponId="
							+ cid
							+ "&phone="
							+ DdUtil.getUserPhone(mthis)
							+ "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
				}
				Intent intent = new Intent(mthis, WebViewActivity.class);
				intent.putExtra("isneedpg", true);
				intent.putExtra("hidetit", false);
				intent.putExtra("tit", "我要投诉");
				intent.putExtra("url", url);
				startActivityForResult(intent, 100);
			}
		});

	}

	/**
	 * Clears both banner containers first, so calling this again does not duplicate banners;
	 * entries from the result list and the second extra list go through the same placement rule.
	 */
	private void addyinliu(final CommonProtoBufResult.rs bin) {
		ll_yinliu1.removeAllViews();
		ll_yinliu2.removeAllViews();

		if (bin.getResultListCount() > 0) {
			int size = bin.getResultListCount();
			for (int i = 0; i < size; i++) {
				final HashMap<String, String> map = DdUtil.getMapFromBin(bin.getResultList(i));
				addYinliuFromList(map);
			}

		}

		if (bin.getExtTwoRsListCount() > 0) {
			int size = bin.getExtTwoRsListCount();
			for (int i = 0; i < size; i++) {
				final HashMap<String, String> map = DdUtil.getMapFromBin(bin.getExtTwoRsList(i));
				addYinliuFromList(map);
			}
			
		}

	}

	/**
	 * Builds one banner row with title and optional logo; drainage_location "1" places it in the
	 * first container, "2" in the second, and any other value creates the row but adds it nowhere.
	 */
	private void addYinliuFromList(final HashMap<String, String> map) {
		View yinliu = mInflater.inflate(R.layout.yinliu, null);
		TextView ali_tip = (TextView) yinliu.findViewById(R.id.ali_tip);
		ali_tip.setText(map.get("title"));
		ImageView ali_tip_image_logo = (ImageView) yinliu.findViewById(R.id.ali_tip_image_logo);
		if (StrUtil.getStr(map.get("logo_image")).length() > 0) {
			aq.id(ali_tip_image_logo).image(map.get("logo_image"));
			ali_tip_image_logo.setVisibility(View.VISIBLE);
		} else {
			ali_tip_image_logo.setVisibility(View.GONE);
		}
		// The click reuses the banner's own map as a list item: redirect_type becomes
		// coupon_sourcetype and, except for type "4", the id is replaced by wap_url before
		// DDService.dealListClickFun routes it.
		aq.id(yinliu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.put("sort_type", "1");
				map.put("coupon_sourcetype", map.get("redirect_type"));
				if (!"4".equals(map.get("redirect_type"))) {
					map.put("id", map.get("wap_url"));
				}
				DDService
						.dealListClickFun(mthis, map, tjmap, cityno);
			}
		});
		
		if ("1".equals(map.get("drainage_location"))) {
			ll_yinliu1.setVisibility(View.VISIBLE);
			ll_yinliu1.addView(yinliu);
		}else if ("2".equals(map.get("drainage_location"))){
			ll_yinliu2.setVisibility(View.VISIBLE);
			ll_yinliu2.addView(yinliu);
		}
		
	}

	/**
	 * Releases the wake lock taken in init; any exception from release is ignored so the rest of
	 * destruction still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (mWakeLock != null) {
				mWakeLock.release();
			}
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	boolean flag = true;

	/**
	 * Schedules a one-shot Timer task 10 seconds later that, back on the UI thread, reads the
	 * detail_but preference.
	 */
	void hiddenPock() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DdUtil.readPreferencesBoolean(mthis,
										"detail_but", true);

							}
						});

					}
				};
				timer.schedule(task, 10000);
			}
		});
	}

	/**
	 * Runs after getDataByNet in onCreate; layoutInflater and mInflater created here are used by
	 * dealGetJsonAfter, so init must have run before the first response is handled, including the
	 * synchronous cache path in dealfun.
	 */
	public void init() {
		mInflater = LayoutInflater.from(this);
		initAnim();
		num = 0;
		mWakeLock = DdUtil.keepweak(mthis);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		factory = LayoutInflater.from(mthis);
	}

	void showdiandan() {
	}

	/**
	 * From the pocket, the stored bytes for this URL are parsed and shown without a request; a
	 * missing entry or a parse failure falls back to getFromUrl, and every other entry path always
	 * loads through getFromUrl.
	 */
	public void dealfun() {
		if (frompocket) {
			byte[] bt = DBService.getinstance(mthis).getBinCache(mthis,
					DBService.filterKey(baseUrl), false);
			if (bt == null) {
				getFromUrl();
			} else {
				try {
					CommonProtoBufResult.rs bin = CommonProtoBufResult.rs
							.parseFrom(bt);
					dealGetJsonAfter(bin);
				} catch (Exception e) {
					getFromUrl();
					e.printStackTrace();
				}
			}
		} else {
			getFromUrl();
		}

		// The store list screen gets type "4" for limit type "3" and "2" otherwise; dis_islimit is
		// set from the response, so this works only once data has been handled.
		other_poi_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, PrivilegeDesc.class);
				intent.putExtra("id", cid);
				intent.putExtra("json", bin);
				intent.putExtra("cityno", cityno);
				if (dis_islimit.equals("3")) {
					intent.putExtra("type", "4");
				} else {
					intent.putExtra("type", "2");
				}
				intent.putExtra("pid", docId);

				startActivityForResult(intent, 100);
			}
		});

	}

	/**
	 * ct is the cache age handed to DdUtil.getBin: DBService.hour1 normally, 0 when opened from
	 * the "others also viewed" list, and also 0 when the cached copy is an ordering coupon ("4").
	 */
	private void getFromUrl() {
		float ct = 0;
		if (!"1".equals(getIntent().getStringExtra("fromuserwatch"))) {
			ct = DBService.hour1;
		}
		byte[] bt = DBService.getinstance(mthis).getBinCache(mthis,
				DBService.filterKey(baseUrl), false);
		if (bt != null) {
			try {
				CommonProtoBufResult.rs bin = CommonProtoBufResult.rs
						.parseFrom(bt);
				String coupon_flag_tmp = DdUtil.getStrNotNull(bin.getInfoMap()
						.get("coupon_flag"));
				if ("4".equals(coupon_flag_tmp)) {
					ct = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DdUtil.getBin(mthis, baseUrl, DdUtil.LoadingType.PAGELOADING, ct,
				new OnGetBinListener() {
					@Override
					public void onGetFinish(final CommonProtoBufResult.rs bin, byte[] bt) {
						// An info flag of exactly "0" is a server refusal: its reason is shown and
						// the screen closes without building any content.
						if (bin.getInfoMap().get("flag") != null
								&& "0".equals(bin.getInfoMap().get("flag"))) {
							DdUtil.showTip(mthis, bin.getInfoMap()
									.get("reason"));
							finish();
						} else {
							dealGetJsonAfter(bin);

							// When the pocket holds an entry for this URL (type 'ddputinpock'),
							// its stored bytes are refreshed with the new response and an expiry
							// from diExpdate; single quotes are doubled for the SQL literal, so a
							// key a'b is matched as 'a''b'.
							String url = DBService.filterKey(baseUrl);

							String sql = "select _id from " + DDService.TNameCache_bin + " where key='"
									+ url.replace("'", "''") + "' and type='ddputinpock'";
							int num = SqlQueryHelper.getinstance(mthis).selectCount(sql);
							if (num > 0) {
								try {
									DBService
											.getinstance(mthis)
											.saveBinCache(
													"1",
													url,
													bt,
													DdUtil.leftTimeByNum(
															diExpdate, sdf));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onGetBinError(String msg) {
					}

					@Override
					public void onGet(int percent) {
					}
				}, true, "ddgetbin");
	}

	/**
	 * coupon_flag is static, so it is re-read from this instance's info in case another detail
	 * screen changed it.
	 */
	@Override
	protected void onResume() {
		if (info != null) {
			coupon_flag = DdUtil.getStrNotNull(info.get("coupon_flag"));
		}
		if (DDService.isalipaySuccess) {
			setAlipyPutIn();
		}
		setScrl();
		// For logged-in users on flags "2", "5" and "4", near data is requested again so stock and
		// limit buttons are rebuilt on return.
		if (DdUtil.isUserLogin(mthis) && coupon_flag != null
				&& (coupon_flag.equals("2") || coupon_flag.equals("5") || coupon_flag.equals("4")
						)) {
			nearUrl();
		}

		// A pending install marker "1" plus a non-null result from DdUtil.isAppInstalled for the
		// wallet package means the app is now present: the marker is reset, isaddAlipay is set and
		// near data is reloaded.
		String isInstall = DdUtil.readPreferences(mthis, "isInstall", "0");

		if ("1".equals(isInstall) && !(DdUtil.isAppInstalled(mthis,"com.eg.android.AlipayGphone")==null)) {

			DdUtil.writePreferences(mthis, "isInstall", "0");
			isaddAlipay = true;
			nearUrl();
		}
		super.onResume();
	}

	/**
	 * Marks the coupon as added to the wallet ("1") and consumes the success flag so it is applied
	 * once.
	 */
	private void setAlipyPutIn() {
		DDService.isalipaySuccess = false;
		can_add_to_alipass = "1";
	}

	/**
	 * With can_add_to_alipass "0" the coupon is put into the wallet and marked "1" on the login
	 * callback; isaddAlipay only records a pending request and is cleared here. When it is not "0"
	 * and the coupon is not a purchase type, a login is started and success sets isaddAlipay for
	 * the next attempt.
	 */
	void addtoAlipay() {
		if (isaddAlipay) {
			isaddAlipay = false;
			if (can_add_to_alipass.equals("0")) {
				AlipayVoucher.putin(mthis, cid, 0, new ILoginCallBack() {
					@Override
					public void OnLogin() {
						can_add_to_alipass = "1";
					}
				});
			}
		} else {
			if (can_add_to_alipass.equals("0")) {
				AlipayVoucher.putin(mthis, cid, 0, new ILoginCallBack() {
					@Override
					public void OnLogin() {
						can_add_to_alipass = "1";
					}
				});
			} else {
				if (isNotBuy()) {
					DdUtil.userLogin(mthis, true, new ILoginCallBack() {
						@Override
						public void OnLogin() {
							isaddAlipay = true;
						}
					}, false, true);
				}

			}
		}
	}

	/**
	 * 菜品详情
	 */
	void showDishDetailDialog(String dish_name, String quondam_price, String preferential_price, String course_desc, String urlStr, String scale_count,
			String member_price) {
		// 对话框属性
		final Dialog dialog = new Dialog(mthis, R.style.dialog_detail);
		// 点击外部可以消失
		dialog.setCanceledOnTouchOutside(true);
		// 加载布局资源
		View v = aq.inflate(null, R.layout.dish_detail_layout, null);
		// 获取按钮
		View cancel = v.findViewById(R.id.cancel);
		// 取消按钮点击事件
		aq.id(cancel).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 让对话框消失
				dialog.dismiss();
				// Dismisses through both the dialog and aq; the touch listener below does the same
				// on touch-down, so a tap closes the dialog even before the click fires.
				aq.dismiss(dialog);
			}
		});
		// 取消按钮触摸事件的处理
		cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				dialog.dismiss();
				aq.dismiss(dialog);
				return false;
			}
		});
		// 设置控件的显示状态
		aq.id(v.findViewById(R.id.dish_detail_image)).visible();
		aq.id(v.findViewById(R.id.dish_detail_name_tv1)).visible();
		aq.id(v.findViewById(R.id.dish_detail_name_tv2)).gone();
		// 设置文本框等值
		aq.id(v.findViewById(R.id.dish_detail_name_tv1)).text(dish_name);

		final ImageOptions options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;
		options.round = 7; // 圆角

		options.preset = BitmapFactory.decodeResource(mthis.getResources(), R.drawable.no_img_detail);
		// 加载图片
		aq.id(v.findViewById(R.id.dish_detail_image)).image(urlStr, options);
		aq.id(v.findViewById(R.id.dish_detail_course_desc)).text(course_desc);
		aq.id(v.findViewById(R.id.dish_detail_quondam_price)).text("原价:￥" + quondam_price);
		// 判断是否是会员
		if (DdUtil.isUserLogin(mthis) && has_card != null && has_card.equals("1")) {
			// 判断会员价是否为空,是空则显示优惠价
			if (!TextUtils.isEmpty(member_price))
				aq.id(v.findViewById(R.id.dish_detail_member_price)).text("会员价:￥" + member_price);
			else
				aq.id(v.findViewById(R.id.dish_detail_member_price)).text("优惠价:￥" + preferential_price);
		} else {
			// 不是会员显示优惠价
			aq.id(v.findViewById(R.id.dish_detail_member_price)).text("优惠价:￥" + preferential_price);
		}
		aq.id(v.findViewById(R.id.dish_detail_scale_count)).text(scale_count);
		aq.id(v.findViewById(R.id.dish_detail_push_cart)).invisible();
		TextView quondam_price_tv = (TextView) v.findViewById(R.id.dish_detail_quondam_price);
		quondam_price_tv.getPaint().setStrikeThruText(true); // 中划线
		dialog.setContentView(v);
		aq.show(dialog);
	}

	/**
	 * Handles the detail response: fields are copied from the info map in a fixed order, because
	 * later steps such as the validity text, limit checks and share text read fields set earlier
	 * in this method.
	 */
	void dealGetJsonAfter(CommonProtoBufResult.rs bin)
	{
		if (null != bin && null!=bin.getInfoMap()) {
			info = bin.getInfoMap();
			is_show_poi = DdUtil.getStrNotNull(info.get("is_show_poi"));
			// An empty is_show_poi becomes "0"; "1" hides the store, all-reviews and review-list
			// sections, and later yinxiang and the review button are skipped.
			if (is_show_poi.length() == 0) {
				is_show_poi = "0";
			}
			if ("1".equals(is_show_poi)) {
				aq.id(R.id.ll_poi).gone();
				aq.id(R.id.ll_all_p).gone();
				aq.id(R.id.dianping_list).gone();
			}
			smsinfo = DdUtil.getStrNotNull(info.get("smsinfo"));
			diExpdate = DdUtil.getStrNotNull(info.get("diExpdate"));
			diCity = DdUtil.getStrNotNull(info.get("diCity"));
			extThrRsList = bin.getExtThrRsListList();
			if (diCity.length() > 0) {
				cityno = diCity;
			}
			// Remaining-time text for the expiry; putinPocket compares the same helper's output
			// with "已过期" to refuse expired coupons.
			diExpdatestr = DdUtil.leftTime(diExpdate, sdf);
			viewWatch = (LinearLayout) findViewById(R.id.wathch_other_detail);
			disclaimer = DdUtil.getStrNotNull(info.get("disclaimer"));
			diDesc = DdUtil.getStrNotNull(info.get("dis_newdesc"));
			refund_desc = DdUtil.getStrNotNull(info.get("refund_desc"));
			avg_money = DdUtil.getStrNotNull(info.get("avg_money"));
			max_used_gold = DdUtil.getStrNotNull(info.get("max_used_gold"));
			gold_rate = DdUtil.getStrNotNull(info.get("gold_rate"));
			dilike = DdUtil.getStrNotNull(info.get("dilike"));
			displayType = DdUtil.getStrNotNull(info.get("displayType"));
			smallpic = DdUtil.getStrNotNull(info.get("smallpic"));
			checkcode = DdUtil.getStrNotNull(info.get("checkcode"));
			dis_isgold = "0";
			// gold_num must parse as a number when present; any positive value such as "0.5" sets
			// dis_isgold to "1", which changes the verify button and verify row text.
			if (info.get("gold_num") != null ) {
				if (Double.parseDouble(info.get("gold_num")) > 0) {
					dis_isgold = "1";
				}
			}
			diSm = "1";
			diDianpingNum = DdUtil.getStrNotNull(info.get("diDianpingNum"));
			diId = DdUtil.getStrNotNull(info.get("diId"));
			// An id from the intent wins; diId from the response is used only when none came in.
			if (cid == null)
				cid = diId;

			DdUtil.pushsavedetailId(mthis, cid);
			isGuoqi();
			couponId = cid;

			diTitle = DdUtil.getStrNotNull(info.get("diTitle"));
			if (diTitle!=null) {
				// Square brackets become full-width ones for the review screen and share text,
				// e.g. "[Cafe]Half price" becomes "【Cafe】Half price".
				diTitle_o = diTitle.replace("[", "【").replace("]", "】");
			}
			diAddr = DdUtil.getStrNotNull(info.get("diAddr"));
			diStartdate = DdUtil.getStrNotNull(info.get("diStartdate"));
			diShowpic = DdUtil.getStrNotNull(info.get("diShowpic"));
			remainingdays = DdUtil.getStrNotNull(info.get("remainingdays"));
			dis_limit_remainder = info.get("dis_limit_remainder");

			// dealDetaiWord fills the refund container and returns a string; when that string is
			// empty the refund block is hidden.
			refund_desc = DdUtil.dealDetaiWord(refund_desc, layoutInflater,
					"rd", mthis, (LinearLayout) aq.id(R.id.tksm)
							.getView());
			if (!refund_desc.equals(""))
				aq.id(R.id.near_all).visible();
			else
				aq.id(R.id.tksm).gone();

			buy_use_desc = DdUtil.getStrNotNull(info.get("buy_use_desc"));

			docId = DdUtil.getStrNotNull(info.get("docId"));
			Preferences.is_food = DdUtil.getStrNotNull(info.get("is_food"));
			coupon_flag = DdUtil.getStrNotNull(info.get("coupon_flag"));

			buy_limit_count = DdUtil.getStrNotNull(info.get("buy_limit_count"));
			buy_limit_money = DdUtil.getStrNotNull(info.get("buy_limit_money"));
			dis_usenotes = DdUtil.getStrNotNull(info
					.get("dis_usenotes"));
			// is_show_different_code "1" turns fileCache off, and fileCache is passed as the
			// file-cache flag to DDService.download2DImg for the QR image.
			fileCache = !"1".equals(DdUtil
					.getStrNotNull(info.get("is_show_different_code")));


			DdUtil.dealDetaiWord(dis_usenotes, layoutInflater, "du", mthis,
					(LinearLayout) aq.id(R.id.use_need).getView());
			if (null != dis_usenotes && !"".equals(dis_usenotes))
				aq.id(R.id.near_all).visible();
			else
				aq.id(R.id.use_need).gone();

			rel_a = findViewById(R.id.rel_a);
			buy = (Button) findViewById(R.id.buy);
			// For buyable types the scroll callback swaps the inline button bar rel_a for the
			// pinned copy rel_a_2 once rel_a's window y is 120 or less; at y = 100 the pinned bar
			// shows, at y = 300 the inline one does.
			if (isShowRel2()) {
				aq.id(R.id.rel_a).visible();
				MyScrollView.m = new MyScrollView.Method() {
					@Override
					public void method() {
						int[] location = new int[2];
						rel_a.getLocationInWindow(location);
						if (location[1] <= 120) {
							aq.id(R.id.rel_a_2).visible();
							aq.id(R.id.rel_a).invisible();
						} else {
							aq.id(R.id.rel_a).visible();
							aq.id(R.id.rel_a_2).gone();
						}
					}
				};
			} else {
				aq.id(R.id.rel_a).gone();
				aq.id(R.id.rel_a_2).gone();
			}
			// For "[Cafe]Half price" title and diTitle become "Cafe" and contents "Half price";
			// the cut starts at index 1, so the bracket is expected at the very start. Without
			// brackets both title and contents get the whole string.
			if (diTitle.indexOf("[") >= 0 && diTitle.indexOf("]") > 0) {
				title = diTitle.substring(1, diTitle.indexOf("]"));
				contents = diTitle.substring(diTitle.indexOf("]") + 1,
						diTitle.length());
				diTitle = diTitle.substring(1, diTitle.indexOf("]"));
			}else{
				title = diTitle ;
				contents = diTitle ;
			}

			// main_title is what the header shows; after the split above diTitle normally has no
			// "[", so the inner branch only runs when a bracket is left over.
			main_title = diTitle;

			try {
				if( (diTitle!=null) && (diTitle.contains("[")) ){
					main_title = diTitle.substring(diTitle.indexOf("[")+1, diTitle.indexOf("]")) ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			title_tv.setText(main_title);

			dis_changenotes = DdUtil.getStrNotNull(info
					.get("dis_changenotes"));
			if (!dis_changenotes.equals("")){
				DdUtil.dealDetaiWord(dis_changenotes, layoutInflater,
						"change", mthis,
						(LinearLayout) aq.id(R.id.must_now).getView());

			}
			else
				aq.id(R.id.must_now).gone();
			dis_isimgdetail = DdUtil.getStrNotNull(info
					.get("dis_isimgdetail"));

			final String dis_usestartdate = DdUtil.getStrNotNull(info
					.get("dis_usestartdate"));
			final String dis_useenddate = DdUtil.getStrNotNull(info
					.get("dis_useenddate"));

			String isExpire = DdUtil.getStrNotNull(info.get("isexpire"));
			// An expired coupon shows the expiry explanation, hides the scroll content and
			// buttons, lists sibling coupons in the second container and returns early, so
			// buttons, share, recommendations and near data are never set up.
			if (isExpire.equals("1")) {
				String expire_explain = DdUtil.getStrNotNull(info.get("expire_explain"));
				aq.id(R.id.watch_none).visible();
				aq.id(R.id.expire_explain).text(expire_explain);
				aq.id(R.id.m_scroll).gone();
				aq.id(R.id.butid).gone();
				other_poi(true, true);
				return;
			}
			// setScrl installs the pinned-bar scroll callback only for a normal open; screens
			// opened with order_type or fromT hide the pocket help instead.
			if (orderType == null && fromT == null) {
				setScrl();
			} else {
				pocket_help_rel.setVisibility(View.GONE);
			}
			// Verify coupons ("3") skip the start-to-expiry period; a usable start date longer
			// than three characters then overrides the text with the usable range.
			if ( !coupon_flag.equals("3") ) {
				aq.id(R.id.rel_det_txt_jiezhi).text("使用有效期:"+diStartdate+"到"+diExpdate);
			}
			if( dis_usestartdate.length() > 3 ){
				aq.id(R.id.rel_det_txt_jiezhi).text("使用有效期:"+dis_usestartdate+"到"+dis_useenddate);
			}


			dis_limit_type = DdUtil.getStrNotNull(info.get("dis_limit_type"));

			// The detail_but preference starts true and is written false the first time a
			// non-purchase coupon is shown.
			if (DdUtil
					.readPreferencesBoolean(mthis,
							"detail_but", true)) {
				boolean but_switch = isNotBuy();
				if (but_switch) {
					DdUtil.writePreferences(mthis,
							"detail_but", false);
				}

			}

			extThrRsList = bin.getExtThrRsListList();
			// Sibling coupons go to the first container; need_show_multi_title false from the
			// intent suppresses them.
			if (null!=extThrRsList && !extThrRsList.isEmpty() && extThrRsList.size()
					>=1 && need_show_multi_title) {
				other_poi(false, false);
			}

			if (!"1".equals(is_show_poi)) {
				yinxiang();
			}

			dis_anytime_refound = DdUtil.getStrNotNull(info.get("dis_anytime_refound"));//随时退
			dis_isexpire_refound = DdUtil.getStrNotNull(info.get("dis_isexpire_refound"));//过期退
			is_takeout = DdUtil.getStrNotNull(info.get("is_takeout"));//支持外卖
			shipping_fee = DdUtil.getStrNotNull(info.get("shipping_fee"));//配送费
			takeout_least_money = DdUtil.getStrNotNull(info.get("takeout_least_money"));//起送价
			delivery_time_scope = DdUtil.getStrNotNull(info.get("delivery_time_scope"));
			dis_showpage = DdUtil.getStrNotNull(info.get("dis_showpage"));//出示可使用
			dis_islimit = DdUtil.getStrNotNull(info.get("dis_islimit"));
			poi_limit_notes = DdUtil.getStrNotNull(info.get("dis_poi_limit_notes"));
			user_can_claim_poinum = DdUtil.getStrNotNull(info.get("user_can_claim_poinum"));
			boolean show = false;
			// Each status icon uses the same rule: "0" hides it, "1" shows it with its default
			// image, "2" shows it with detail_x; for the two refund rows "1" and "2" apply only
			// when coupon_flag is not "0", and show records whether any row became visible.
			if ( dis_anytime_refound != null &&dis_anytime_refound.equals("0")) {
				aq.id(R.id.sstk).gone();
			} else if ( dis_anytime_refound != null &&dis_anytime_refound.equals("1")
					&&!"0".equals(coupon_flag)) {
				aq.id(R.id.sstk).visible();
				aq.id(R.id.status_rel).visible();
				show = true;
			} else if ( dis_anytime_refound != null &&dis_anytime_refound.equals("2")
					&&!"0".equals(coupon_flag)) {
				aq.id(R.id.sstk_img).image(R.drawable.detail_x);
				aq.id(R.id.sstk).visible();
				aq.id(R.id.status_rel).visible();
				show = true;
			}else {
				aq.id(R.id.sstk).gone();
			}

			if ( dis_isexpire_refound != null &&dis_isexpire_refound.equals("0")) {
				aq.id(R.id.gqtk).gone();
			} else if ( dis_isexpire_refound != null &&dis_isexpire_refound.equals("1")
					&&!"0".equals(coupon_flag)) {
				aq.id(R.id.gqtk).visible();
				aq.id(R.id.status_rel).visible();
				show = true;
			} else if ( dis_isexpire_refound != null &&dis_isexpire_refound.equals("2")
					&&!"0".equals(coupon_flag)) {
				aq.id(R.id.gqtk_img).image(R.drawable.detail_x);
				aq.id(R.id.gqtk).visible();
				aq.id(R.id.status_rel).visible();
				show = true;
			}else {
				aq.id(R.id.gqtk).gone();
			}

			// The takeout row is hidden first because only "1" and "2" show it; any other value
			// leaves it hidden.
			aq.id(R.id.zcwm).gone();
			if (is_takeout!=null &&is_takeout.equals("0")) {
				aq.id(R.id.zcwm).gone();
			} else if ( is_takeout != null &&is_takeout.equals("1")) {
				aq.id(R.id.zcwm).visible();
				aq.id(R.id.status_rel).visible();
				show = true;
			} else if ( is_takeout != null &&is_takeout.equals("2")) {
				aq.id(R.id.zcwm_img).image(R.drawable.detail_x);
				aq.id(R.id.zcwm).visible();
				aq.id(R.id.status_rel).visible();
				show = true;
			}


			if ( dis_showpage != null &&dis_showpage.equals("0")) {
				aq.id(R.id.csksy).gone();
			} else if ( dis_showpage != null &&dis_showpage.equals("1")) {
				aq.id(R.id.csksy).visible();
				aq.id(R.id.status_rel).visible();
				show = true;
			} else if ( dis_showpage != null &&dis_showpage.equals("2")) {
				aq.id(R.id.csksy_img).image(R.drawable.detail_x);
				aq.id(R.id.csksy).visible();
				aq.id(R.id.status_rel).visible();
				show = true;
			}

			if ( dis_islimit != null &&dis_islimit.equals("0")) {
				aq.id(R.id.xianliang).gone();
			} else if ( dis_islimit != null &&dis_islimit.equals("1")) {
				aq.id(R.id.xianliang).visible();
				aq.id(R.id.status_rel).visible();
				show = true;
			} else if ( dis_islimit != null &&dis_islimit.equals("2")) {
				aq.id(R.id.xianliang_img).image(R.drawable.detail_x);
				aq.id(R.id.xianliang).visible();
				aq.id(R.id.status_rel).visible();
				show = true;
			} else if ( dis_islimit != null &&dis_islimit.equals("3")) {
				aq.id(R.id.xianliang_img).image(R.drawable.detail_check);
				aq.id(R.id.xianliang).visible();
				aq.id(R.id.status_rel).visible();
				show = true;
			}


			// Verify coupons always show the verify row, with text chosen by whether verifying
			// earns coins.
			if (coupon_flag.equals("3")) {
				if (dis_isgold != null && dis_isgold.equals("1")) {
					aq.id(R.id.yanzhengxianshi_rel).visible();
					aq.id(R.id.yanzhengxianshi_rel_text).text("验证可得丁币");
				} else {
					aq.id(R.id.yanzhengxianshi_rel).visible();
					aq.id(R.id.yanzhengxianshi_rel_text).text("验证有效,不限次数");
				}
				show = true;
			}


			// The divider under the status rows is shown only when at least one row above set
			// show.
			if (show) {
				aq.id(R.id.line_detail).visible();
			} else {
				aq.id(R.id.line_detail).gone();
			}
			if (dis_isimgdetail != null) {
				if (dis_isimgdetail.equals("0")) {
					aq.id(R.id.more_detail).gone();
				} else if (dis_isimgdetail.equals("1")) {
					aq.id(R.id.more_detail).visible();
					// The picture-detail page receives the price totals, limits and coin fields,
					// but they are read when tapped, so the values current at that moment are
					// sent.
					aq.id(R.id.more_detail).clicked(
							new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent it = new Intent(mthis, WebViewActivity.class);
									it.putExtra("url",
											DdUtil.getStrNotNull(info
													.get("dis_imgdetail_url")));
									it.putExtra("tit", "更多图文详情");
									it.putExtra("type", "buy");
									it.putExtra("cid", cid);
									it.putExtra("title", title);//优惠券名称
									it.putExtra("max_used_gold", max_used_gold);
									it.putExtra("coupon_flag", coupon_flag);
									it.putExtra("contents", contents);//优惠券描述
									it.putExtra("quondam_total", quondam_total);//原价
									it.putExtra("preferential_total", preferential_total);//现价
									it.putExtra("dis_isgold", dis_isgold);
									it.putExtra("gold_num", gold_num);
									it.putExtra("dis_picseal", DetailAct.this.info.get("dis_picseal"));
									it.putExtra("voucher_original_price", quondam_total + "");
									it.putExtra("voucher_current_price", preferential_total + "");
									it.putExtra("dis_limit_type", dis_limit_type + "");//限制类型
									it.putExtra("dis_limit_remainder", dis_limit_remainder + "");//剩余张数
									it.putExtra("remainingdays", remainingdays + "");//剩余天数
									it.putExtra("gold_num", gold_num + "");
									it.putExtra("gold_rate" , gold_rate);//丁币比例
                                    it.putExtra("has_act" , has_act);
									DetailAct.this.startActivity(it);
								}
							});
				}
			}

			// Share text and SMS text built from title, contents, cid and checkcode; the share
			// button in initbuttomClick builds its own text and overwrites smsinfo when tapped.
			sinaContent = new StringBuilder();
			sinaContent.append("@" + title + " " + contents + "，有人一起么？");
			sinaContent.append("来自#惠券通#的手机优惠券。");
			sinaContent.append("http://coupon.dealhub.example/" + cid+"_"+checkcode+".htm");
			smsinfo ="我有"+title+"优惠券，"+contents+"，要组队吗？http://coupon.dealhub.example/"+cid+"_"+checkcode+".htm";

			// setCustom_text expects custom_text in the info map; a missing value throws when
			// indexOf is called on it.
			setCustom_text();

			// With order_type set, button wiring, day counters, limit checks and slides are all
			// skipped.
			if (null == orderType) {
				// Set-menu coupon ("1"): dishes are summed, e.g. dishes priced 30 and 20 with
				// offers 25 and 15 give original 50.0, current 40.0 and saving 10.0; course_ids
				// becomes "id1,id2,".
				if ( coupon_flag.equals("1")) {
					aq.id(R.id.buy).visible();
					aq.id(R.id.buy).text("购买");
					aq.id(R.id.buy_2).text("购买");
					aq.id(R.id.common_logo).gone();
					aq.id(R.id.diandan_rel).visible();
					DetailAct.this.rel_det_txt1.setVisibility(View.GONE);
					DetailAct.this.rel_det_txt2.setVisibility(View.GONE);
					// Toggling zhankaiFlag switches defalutInit between the compact and the
					// detailed dish layout and redraws the list.
					findViewById(R.id.cold_content_rel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (zhankaiFlag) {
								zhankaiFlag = false;
								zhankai.setBackgroundResource(R.drawable.arrow_up);
							}else {
								zhankai.setBackgroundResource(R.drawable.arrow_down);
								zhankaiFlag = true;
							}
							defalutInit();
						}
					});
					findViewById(R.id.yuding_quan).setVisibility(View.VISIBLE);

					defaultMenu = DdUtil.getResultListFromBin(bin);
					for (HashMap<String, String> dm : defaultMenu) {
						String quondam_price =dm.get("quondam_price").toString();
						BigDecimal b1 = new BigDecimal(java.lang.Float.toString(quondam_total));
						BigDecimal b2 = new BigDecimal(quondam_price);
						quondam_total = b1.add(b2).floatValue();//加

						String preferential_price =dm.get("preferential_price").toString();
						BigDecimal b11 = new BigDecimal(java.lang.Float.toString(preferential_total));
						BigDecimal b21 = new BigDecimal(preferential_price);
						preferential_total = b11.add(b21).floatValue();//加

						String course_id =dm.get("course_id").toString();
						course_ids += course_id+",";
					}
					TextView yuanjia = (TextView)findViewById(R.id.yuanjia);
					final TextView xianjia = (TextView)findViewById(R.id.xianjia);
					shenjiaT = (TextView)findViewById(R.id.shenjia);
					yuanjia.setText("原价 ￥"+java.lang.Float.toString(quondam_total));
					yuanjia.getPaint().setStrikeThruText(true);//中划线
					xianjia.setText("现价 ￥"+java.lang.Float.toString(preferential_total));

					BigDecimal b1 = new BigDecimal(java.lang.Float.toString(quondam_total));
					BigDecimal b2 = new BigDecimal(java.lang.Float.toString(preferential_total));
					float shen =b1.subtract(b2).floatValue();//省
					shenjiaT.setText("省 ￥"+java.lang.Float.toString(shen));

					// The meal editor is opened with request code 199; onActivityResult recomputes
					// the totals when it returns resultCode 199.
					chang_menu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent it = new Intent(mthis,MealListActivity.class);
							String sc = "";
							if (course_ids.length()>1)
								sc = course_ids.substring(0, course_ids.length()-1);
							it.putExtra("course_ids",sc);
							it.putExtra("buy_limit_count",buy_limit_count);
							it.putExtra("buy_limit_money",buy_limit_money);
							it.putExtra("cid",cid);
							startActivityForResult(it,199);

						}
					});
					defalutInit();
					buy.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							yuding();

						}
					});
					aq.id(R.id.buy_2).clicked(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							yuding();
						}
					});
				}
				else if(coupon_flag.equals("6") || "7".equals(coupon_flag)
						|| "8".equals(coupon_flag)) {
					aq.id(R.id.buy).visible();
					aq.id(R.id.common_logo).gone();
					aq.id(R.id.diandan_rel).visible();
					quondam_total = Float.parseFloat(DdUtil.getStrNotNull(info.get("voucher_original_price"), "0.0"));
					preferential_total = Float.parseFloat(DdUtil.getStrNotNull(info.get("voucher_current_price"), "0.0"));
					if (coupon_flag.equals("6")) {
						aq.id(R.id.buy).text("领取");
						aq.id(R.id.buy_2).text("领取");
						buy.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								freeReceived();
							}
						});
						aq.id(R.id.buy_2).clicked(
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										freeReceived();
									}
								});
					}
					else if(coupon_flag.equals("7")){
						//抽奖类型
						aq.id(R.id.buy).text("抽奖");
						aq.id(R.id.buy_2).text("抽奖");
						buy.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								get_lottery_yards();
							}
						});
						aq.id(R.id.buy_2).clicked(
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										get_lottery_yards();
									}
								});
					} else if ("8".equals(coupon_flag)) {
						// The custom-action type hides validity, dividers and the show-to-use row,
						// and labels the buttons with custom_button_text from the response.
						aq.id(R.id.line_detail0).gone();
						aq.id(R.id.line_detail).gone();
						aq.id(R.id.img_line).gone();
						aq.id(R.id.csksy).gone();
						aq.id(R.id.rel_det_txt_jiezhi_ll).gone();
						aq.id(R.id.buy).text(info.get("custom_button_text"));//动态按钮的文字
						aq.id(R.id.buy_2).text(info.get("custom_button_text"));
						buy.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								ctype8fun();
							}
						});
						aq.id(R.id.buy_2).clicked(
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										ctype8fun();
									}
								});
					}

				} else if (coupon_flag.equals("2") || coupon_flag.equals("5")) {//代金券
					aq.id(R.id.buy).visible();
					aq.id(R.id.buy).text("购买");
					aq.id(R.id.buy_2).text("购买");
					aq.id(R.id.common_logo).gone();
					aq.id(R.id.diandan_rel).visible();

					quondam_total = Float.parseFloat(DdUtil.getStrNotNull(info.get("voucher_original_price"),"0.0"));
					preferential_total =Float.parseFloat(DdUtil.getStrNotNull(info.get("voucher_current_price"),"0.0"));
					buy.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							daijin();
						}
					});

					aq.id(R.id.buy_2).clicked(
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									daijin();
								}
							});
					if (coupon_flag.equals("5")) {
						aq.id(R.id.ll_poi).gone();
						aq.id(R.id.near_all).gone();
						aq.id(R.id.dianping_list).gone();
					}

				} else if (coupon_flag.equals("4")||coupon_flag.equals("3")) {
					aq.id(R.id.buy).visible();
					if ( coupon_flag.equals("3") ) {
						if (dis_isgold.equals("1")) {
							aq.id(R.id.buy).text("验证得丁币");
							aq.id(R.id.buy_2).text("验证得丁币");
						}else {
							aq.id(R.id.buy).text("验证");
							aq.id(R.id.buy_2).text("验证");
						}
						l = bin.getResultListList();
						aq.id(R.id.buy).visible();
						aq.id(R.id.common_logo).gone();
						aq.id(R.id.diandan_rel).visible();
						gold_num = DdUtil.getStrNotNull(info.get("gold_num"));
						createTowCode(1,order_coupon_id);
					} else if( coupon_flag.equals("4")) {
						l = bin.getResultListList();
						aq.id(R.id.buy).text("点单");
						aq.id(R.id.buy_2).text("点单");
						l = bin.getResultListList();
						aq.id(R.id.buy).visible();
						aq.id(R.id.common_logo).gone();
						aq.id(R.id.zhekou).visible();
						aq.id(R.id.zhekou).text(info.get("dis_picseal"));
						aq.id(R.id.diandan_rel).visible();
						buy.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								switchToPointMenu();
							}
						});
						aq.id(R.id.buy_2).clicked(
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										switchToPointMenu();
									}
								});
					}
				} else {
					showTipBar();
				}
				// Day counter text: remainingdays "1" gives "今天可使用" and "3" gives "3天内可使用";
				// lottery and custom types say "参与", verify and claim types use their own verbs,
				// and purchase types say "购买".
				if (isNotBuy()) {
					String str="使用";
					if ("7".equals(coupon_flag) || "8".equals(coupon_flag)) {
						str="参与";
					}
					if ("1".equals(remainingdays)) {
						aq.id(R.id.left_buy_txt).text("今天可"+str);
					} else {
						aq.id(R.id.left_buy_txt).text(remainingdays+"天内可"+str);
					}
					if (coupon_flag.equals("3")) {
						if ("1".equals(remainingdays)) {
							aq.id(R.id.left_buy_txt).text("今天可验证");
						} else {
							aq.id(R.id.left_buy_txt).text(remainingdays+"天内可验证");
						}
					} else if ( coupon_flag.equals("6")) {
						if ("1".equals(remainingdays)) {
							aq.id(R.id.left_buy_txt).text("今天可领取");
						} else {
							aq.id(R.id.left_buy_txt).text(remainingdays+"天内可领取");
						}
					}
				} else {
					if ("1".equals(remainingdays)) {
						aq.id(R.id.left_buy_txt).text("当天可购买");
					} else {
						aq.id(R.id.left_buy_txt).text(remainingdays+"天内可购买");
					}
				}
				aq.id(R.id.detail_colock).visible();
				// "0" remaining days overrides every label above with the expired text.
				if (remainingdays !=null&&remainingdays.equals("0")) {
					aq.id(R.id.left_buy_txt).text("已过期");
					aq.id(R.id.detail_colock).visible();
				}
				// Daily limit type "2": dis_limit_remainder must be numeric here, and a value of 0
				// or less greys both buttons and replaces their clicks with no-ops.
				if (dis_limit_type != null && dis_limit_type.equals("2")) {
					Integer d = Integer.parseInt(dis_limit_remainder);
					if(d<=0){
						buy.setBackgroundResource(R.drawable.button_g);
						aq.id(R.id.buy_2).getButton().setBackgroundResource(R.drawable.button_g);
						aq.id(R.id.buy).text("今日售完");
						aq.id(R.id.buy_2).text("今日售完");
						if (coupon_flag.equals("6")) {
							aq.id(R.id.buy).text("今日领完");
							aq.id(R.id.buy_2).text("今日领完");
						}
						aq.id(R.id.buy).clicked(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
							}
						});
						aq.id(R.id.buy_2).clicked(
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
									}
								});
					}
					// With buy_use_desc "A" and remainder "5", buy_use_desc_new becomes
					// "A|今日剩余张数5"; with no description only the remainder part is kept.
					if (!"".equals(buy_use_desc))
						buy_use_desc_new = buy_use_desc+"|"+"今日剩余张数"+dis_limit_remainder;
					else
						buy_use_desc_new = "今日剩余张数"+dis_limit_remainder;
				}
				// Total limit type "1" treats exactly "0" remaining as sold out, with the same
				// greyed, inert buttons.
				if (dis_limit_type != null && dis_limit_type.equals("1")) {
					if (dis_limit_remainder.equals("0")) {
						buy.setBackgroundResource(R.drawable.button_g);
						aq.id(R.id.buy_2).getButton().setBackgroundResource(R.drawable.button_g);
						aq.id(R.id.buy).text("售完");
						aq.id(R.id.buy_2).text("售完");
						if (coupon_flag.equals("6")) {
							aq.id(R.id.buy).text("领完");
							aq.id(R.id.buy_2).text("领完");
						}
						aq.id(R.id.buy).clicked(
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
									}
								});
						aq.id(R.id.buy_2).clicked(
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
									}
								});
					}
					if (!"".equals(buy_use_desc)) {
						buy_use_desc_new = buy_use_desc+"|"+"剩余张数"+dis_limit_remainder;
					}
					else {
						buy_use_desc_new = "剩余张数"+dis_limit_remainder;
					}

				}
				if (!dis_limit_type.equals("")) {
					aq.id(R.id.status_rel).visible();
				}

				// The remaining-count line is shown only when the limit logic produced text.
				if(buy_use_desc_new!=null && !"".equals(buy_use_desc_new))
					showBuyNum();

				watch_pic(bin);
			}
			// Flash-sale coupons start with greyed, inert buttons; initmiaosha re-labels them once
			// near data arrives and re-wires them only while the sale is running.
			String is_seckill = DdUtil.getStrNotNull(info.get("is_seckill"));
			//秒杀
			if ("1".equals(is_seckill)) {
				aq.id(R.id.buy).text("购买");
				aq.id(R.id.buy_2).text("购买");
				if ( coupon_flag.equals("6")) {
					aq.id(R.id.buy).text("领取");
					aq.id(R.id.buy_2).text("领取");
				}
				aq.id(R.id.buy).getButton().setBackgroundResource(R.drawable.button_g);
				aq.id(R.id.buy_2).getButton().setBackgroundResource(R.drawable.button_g);
				final OnClickListener ol = new OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				};
				aq.id(R.id.buy).clicked(ol);
				aq.id(R.id.buy_2).clicked(ol);
			}
		}
		// Runs even when the info map was missing, so the share and help setup do not depend on a
		// parsed response.
		initbuttomClick();
		if (DdUtil.CheckNetwork(mthis)) {
			userwatch();
		}

		// A coupon_flag that does not parse, such as "", keeps the default 1.
		int coupon_flag_int = 1;
		try {
			coupon_flag_int = Integer.valueOf(coupon_flag);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Ordering coupons hide the write-review entry; other types show it unless is_show_poi is
		// "1".
		if ( coupon_flag_int == 4 ) {
			dianping_new.setVisibility(View.GONE);
			aq.id(R.id.reviews_line_dianping).gone();
		} else if (!"1".equals(is_show_poi)) {
			dianping_new.setVisibility(View.VISIBLE);
			dianping_new.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					publishDp();
				}

			});
		}

		docId.trim().length();
		poi_introduce_view
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mthis,
								PoiInfoActivity.class);
						intent.putExtra("cityno", cityno);
						intent.putExtra("poid", pid);
						intent.putExtra("tit", title);
						startActivity(intent);
					}
				});
		//人均显示
		avg_money_textview.setText(avg_money);

		// displayType "2" loads the header picture; on screens at least 1200 px tall or 1080 px
		// wide it is enlarged through DdUtil.changeBmp with factor 2, and the bitmap is kept in
		// relBit for putinPocket.
		if (null != diShowpic && displayType.equals("2")) {
			findViewById(R.id.progressView).setVisibility(
					View.VISIBLE);

			String imgpath = "";
			// Only a path starting with "http:" or "https:" is taken as a full URL. Any other value is
			// appended to the image host.
			if (diShowpic.startsWith("http:") || diShowpic.startsWith("https:"))
				imgpath = diShowpic;
			else
				imgpath = "http://img3.dealhubimg.example/city/images/"
						+ diShowpic;
			aq.id(showPic).image(
					imgpath, false, true, 0, 0,
					new BitmapAjaxCallback() {

						@Override
						protected void callback(String url,
												ImageView iv, Bitmap bitmap,
												AjaxStatus status) {
							super.callback(url, iv, bitmap, status);
							if (bitmap != null) {

								DisplayMetrics displaysMetrics = new DisplayMetrics();
								getWindowManager()
										.getDefaultDisplay()
										.getMetrics(
												displaysMetrics);
								if (displaysMetrics.heightPixels < 1200
										&& displaysMetrics.widthPixels < 1080) {
									relBit = bitmap;
								} else {
									Bitmap bmp = DdUtil
											.changeBmp(
													bitmap,
													2f,
													2f);
									relBit = bmp;
									showPic.setImageBitmap(bmp);
								}
								showPic.setVisibility(View.VISIBLE);
							} else {
								showPic.setVisibility(View.GONE);
							}
							findViewById(
									R.id.progressView)
									.setVisibility(
											View.GONE);
						}
					});

		}
		// Recomputed here because the static initializer ran before smallpic had a value. Only
		// strings that begin with "http:" or "https:" are used as they stand; anything else gets the thumbnail
		// host prefix.
		if (smallpic.startsWith("http:") || smallpic.startsWith("https:"))
			smallImagePath = smallpic;
		else
			smallImagePath = "http://timg.dealhub.example/city/images/small/" + smallpic;

		// The plain title is hidden when slides exist, since the slide pager occupies that area.
		rel_det_txt1.setText(title);
		if(current_ads_num>0){
			rel_det_txt1.setVisibility(View.GONE);
		}
		TextView poiname_cold = (TextView) findViewById(R.id.poiname_cold);
		poiname_cold.setText(title);

		if (null != contents && !"".equals(contents))
			rel_det_txt2.setText(contents);
		else
			rel_det_txt2.setVisibility(View.GONE);


		if (null == contents || "".equals(contents)) {
			cold_content.setVisibility(View.GONE);
		}else{
			cold_content.setText(contents);
		}

		if (null != diDesc && !"".equals(diDesc))
			rel_det_txt3.setText(diDesc);
		else
			rel_det_txt3.setVisibility(View.GONE);
		other_poi_view.setVisibility(View.VISIBLE);
		// docId holds comma-separated store ids, so "11,12,13" gives "可使用门店(3家)"; an empty docId
		// also splits into one element and counts as one store. With exactly one store its name
		// and address are shown.
		other_poi.setText("可使用门店(" + docId.split(",").length + "家)");
		aq.id(R.id.txt_poi).text("可使用门店(" + docId.split(",").length + "家)");
		if (docId.split(",").length == 1) {
			ccname_or_cdname = DdUtil.getStrNotNull(info.get("ccname_or_cdname"));
			aq.id(R.id.txt_poi_adress)
					.text(DdUtil.getStrNotNull(info.get("ccname_or_cdname")) + " " + diAddr);
			aq.id(R.id.txt_poi_adress).visible();
		}
		mzsm.setText(disclaimer);
		// Tapping toggles the disclaimer text and its arrow; uporDown tracks which state is
		// showing.
		findViewById(R.id.checkarrow).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						arrow_id.setBackgroundDrawable(null);
						if (uporDown) {
							arrow_id.setImageResource(R.drawable.arrow_up);

							mzsm.setVisibility(View.VISIBLE);
							uporDown = false;
						} else {
							uporDown = true;
							arrow_id.setImageResource(R.drawable.arrow_down);
							cover_layout.setVisibility(View.GONE);
							mzsm.setVisibility(View.GONE);
						}
					}
				});

		// Only a non-zero review count wires the review list; a non-numeric count is caught and
		// leaves it unwired.
		try {
			if (diDianpingNum == null || diDianpingNum.length() == 0) {
				diDianpingNum = "0";
			}
			if (Integer.parseInt(diDianpingNum) != 0) {
				dianping_list = findViewById(R.id.dianping_list);
				dianping_list.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent it = new Intent(mthis, DianpingListAct.class);
						it.putExtra("id", cid);
						it.putExtra("cityno", cityno);
						it.putExtra("diTitle", diTitle);
						it.putExtra("coupon_type", coupon_flag);
						startActivityForResult(it, 100);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// num is reset to 0 in init, so this assignment applies on the first response; a parse
		// failure sets it to 0.
		try {
			if (num == 0)
				num = Integer
						.parseInt(diDianpingNum.length() == 0 ? "0"
								: diDianpingNum);
		} catch (Exception e) {
			num = 0;
			e.printStackTrace();
		}
		// Near data is requested last, once the fields it reads (cid, cityno) are final.
		nearUrl();
	}

    /**
     * "8折[#####]100元" shows "8折" and a struck-through "100元" in both bar copies; the marker must
     * come after index 0, otherwise the whole text is shown, and the part after it starts 7
     * characters past the marker.
     */
    private void setCustom_text() {
        String txt = info.get("custom_text");
        aq.id(R.id.zhekou).visible();
        aq.id(R.id.zhekou_2).visible();
        if (txt.indexOf("[#####]") > 0) {
            String[] strs = new String[] { txt.substring(0, txt.indexOf("[#####]")),
                    txt.substring(txt.indexOf("[#####]") + 7) };
            aq.id(R.id.zhekou).text(strs[0]);
            aq.id(R.id.zhekou_g).text(strs[1]);
            aq.id(R.id.zhekou_g).getTextView().setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            aq.id(R.id.zhekou_g).getTextView().getPaint().setAntiAlias(true);
            // 白色条
            aq.id(R.id.zhekou_2).text(strs[0]);
            aq.id(R.id.zhekou_g2).text(strs[1]);
            aq.id(R.id.zhekou_g2).getTextView().setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            aq.id(R.id.zhekou_g2).getTextView().getPaint().setAntiAlias(true);
        } else {
            aq.id(R.id.zhekou).text(txt);
            aq.id(R.id.zhekou_2).text(txt);
        }
    }


    /**
     * 显示提示条信息
     */
    private void showTipBar() {
        aq.id(R.id.zhekou).gone();
        aq.id(R.id.zhekou_2).gone();
        aq.id(R.id.common_logo).visible();
        aq.id(R.id.img_line_free).visible();
        aq.id(R.id.txt_custom_text).text(info.get("custom_text"));
    }

    /**
     * 获取验证码
     */
    protected void get_lottery_yards() {
         DdUtil.userLogin(mthis, new ILoginCallBack(){
			@Override
			public void OnLogin() {
				Intent it = new Intent(mthis, LotterySuccAct.class);
				it.putExtra("dis_id", cid);
				startActivity(it);
			}
        	 
        });
       
    }

    /**
     * Custom-action coupons open custom_url in a web view titled with main_title.
     */
    protected void ctype8fun() {
        Intent it = new Intent(mthis, WebViewActivity.class);
        it.putExtra("url", info.get("custom_url"));
        it.putExtra("tit", main_title);
        startActivity(it);
    }

    /**
     * Resets the shared DDService.couponType marker whenever this screen closes, including the
     * early finish paths.
     */
    @Override
    public void finish() {
        DDService.couponType = -1;
        super.finish();
    }



    /**
     * 去到登录页面
     */
    private void toLogin() {
        Intent it = new Intent(mthis, UserLoginActivity.class);
        it.putExtra("hideThirdLoginExtra", true);
        String phone = DdUtil.readPreferences(mthis, "userphone");
        it.putExtra("current_phone", phone);
        mthis.startActivity(it);
        UserManager.getInstance().userQuit(mthis);
        if (mthis instanceof Activity) {
            ((Activity) mthis).finish();
        }
    }

    /***
     * 现金券购买
     */
    private void cashToPay() {
        Intent it;
        if (!"6".equals(coupon_flag)) {
            it = new Intent(mthis, PayOffActivity.class);
        } else {
            it = new Intent(mthis, MakSureMsg.class);
        }
        tjmap.put("detailbuy", "1");
        if (frompocket) {
            tjmap.put("frompocket", "1");
        }
        it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
        it.putExtra("coupon_name", title);
        it.putExtra("coupon_info", contents);
        it.putExtra("quondam_total", quondam_total);
        it.putExtra("max_used_gold", max_used_gold);
        it.putExtra("preferential_total", preferential_total);
        it.putExtra("coupon_type", Integer.parseInt(coupon_flag));
        it.putExtra("cid", cid);
        it.putExtra("gold_rate", gold_rate);
        it.putExtra("detailurl", baseUrl);
        it.putExtra("dis_islimit", dis_islimit);

        it.putExtra("dis_poi_limit_notes", poi_limit_notes);
        it.putExtra("user_can_claim_poinum", user_can_claim_poinum);
        it.putExtra("diTitle", contents);
        
        startActivity(it);

    }

    /**
     * 预约券购买
     */
    private void reserveToPay() {
        Intent it = new Intent(mthis, PayOffActivity.class);
        tjmap.put("detailbuy", "1");
        if (frompocket) {
            tjmap.put("frompocket", "1");
        }
        it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
        it.putExtra("coupon_name", title);
        it.putExtra("coupon_info", contents);
        it.putExtra("max_used_gold", max_used_gold);
        it.putExtra("quondam_total", quondam_total);
        it.putExtra("preferential_total", preferential_total);

        it.putExtra("cid", cid);
        it.putExtra("course_ids", course_ids.substring(0, course_ids.length() - 1));
        it.putExtra("coupon_type", 1);
        it.putExtra("gold_rate", gold_rate);
        it.putExtra("detailurl", baseUrl);
        it.putExtra("dis_islimit", dis_islimit);
        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.zoomin);
    }

    /**
     * 书写点评
     */
    private void publishDp() {
    	DdUtil.userLogin(mthis, new ILoginCallBack() {
			
			@Override
			public void OnLogin() {
				Intent it = new Intent(mthis, DianpingPrivilegeActivity.class);
				it.putExtras(TaldaRio.getBundle("itemmap", itemmap));
				it.putExtra("diTitle", diTitle_o);
				it.putExtra("cid", cid);
				it.putExtra("img", diShowpic);
				it.putExtra("cityno", cityno);
				it.putExtra("url",
					    "http://coupon.shop.example/" + cid + "_" + checkcode + ".htm");
				it.putExtra("coupon_flag",coupon_flag);
				mthis.startActivityForResult(it, 100);
			}
		});
    }
    
    /**设置附近url*/
    void nearUrl(){
    	if ("-1".equals(cityno)) {
    		cityno = DdUtil.getLocationCityId(mthis);
		}
    	String url = DdUtil.getUrl(mthis, R.string.near_poi_bin) + "?couponid=" + cid + "&deviceid="
                + Preferences.PRIMARYKEY + "&userid=" + DdUtil.getUserId(mthis)
                + "&g_mapid=" + cityno + "&x=" + DdUtil.getXy(mthis)[0] + "&y=" + DdUtil.getXy(mthis)[1];
    	url = DDService.addTj(url, tjmap);
    	 if (getIntent().getStringExtra("homecat") != null) {
             url += "&homecat=1";
         }
    	 DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
				nearinfo = DdUtil.getMapFromBin(bin.getInfoMap());
				getNearPoi(bin);
				mStoreView.setVisibility(View.VISIBLE);
				mShareView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onGetBinError(String errorMsg) {
				
			}

			@Override
			public void onGet(int progress) {
				
			}
    	 });
    }
    
    /**
     * Re-applies the limit checks with the remainder from near data, while the limit type still
     * comes from the detail info; nearinfo must be set, which nearUrl does just before getNearPoi
     * calls this.
     */
    void nearLimit(){
    	dis_limit_remainder = nearinfo.get("dis_limit_remainder");
    	dis_limit_type= DdUtil.getStrNotNull(info.get("dis_limit_type")); //限量优惠显示 控制购买按钮
        if (null == dis_usenotes || "".equals(dis_usenotes)) {
        	aq.id(R.id.use_need).gone();
        }else {
        	aq.id(R.id.near_all).visible();
        }
        // 是否显示购买
        if (DdUtil.readPreferencesBoolean(mthis, "detail_but", true)) {
            if (isNotBuy()) {
                DdUtil.writePreferences(mthis, "detail_but", false);
            }
        }
        // For limit type "2" the remainder must be numeric; 0 or less marks the daily stock as
        // gone and replaces both clicks with no-ops.
        if (dis_limit_type != null && dis_limit_type.equals("2")) { // 显示限量
        	Integer d = Integer.parseInt(dis_limit_remainder);
            if (d<=0) { // 判断是否售完，如果售完，当日限量按钮不可用
                buy.setBackgroundResource(R.drawable.button_g);
                Button buy2 = aq.id(R.id.buy_2).getButton();
                buy2.setBackgroundResource(R.drawable.button_g);
                aq.id(R.id.buy).text("今日售完");
                aq.id(R.id.buy_2).text("今日售完");
                if (coupon_flag.equals("6")) {
                    aq.id(R.id.buy).text("今日领完");
                    aq.id(R.id.buy_2).text("今日领完");
                }
                aq.id(R.id.buy).clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                aq.id(R.id.buy_2).clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        if (nearinfo.get("sold_count")!=null) {
        	Integer.parseInt(nearinfo.get("sold_count"));
		}
        
        if (dis_limit_type != null && dis_limit_type.equals("1") && dis_limit_remainder.equals("0")) {
            buy.setBackgroundResource(R.drawable.button_g);
            Button buy2 = aq.id(R.id.buy_2).getButton();
            buy2.setBackgroundResource(R.drawable.button_g);
            aq.id(R.id.buy).text("售完");
            aq.id(R.id.buy_2).text("售完");
            if (coupon_flag.equals("6")) {
                aq.id(R.id.buy).text("领完");
                aq.id(R.id.buy_2).text("领完");
            }
            aq.id(R.id.buy).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            aq.id(R.id.buy_2).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        // 有两组控件。
    	buy_use_desc = DdUtil.getStrNotNull(nearinfo.get("buy_use_desc")); //优惠券剩余数量描述
        
        buy_use_desc_new = buy_use_desc;
        if (!dis_limit_type.equals("")) {
            aq.id(R.id.status_rel).visible();
        }
        showBuyNum();
    }
    
    /**展示购买人数*/
    void showBuyNum(){
        if (buy_use_desc_new != null && buy_use_desc_new.length() > 0) {
           showLeft();
        } else {
            aq.id(R.id.status_rel).visible();
            aq.id(R.id.browse).gone();    
            aq.id(left_time_txt).gone();
        }
    }
    
    

	
	/**显示左*/
	private void showLeft() {
			aq.id(R.id.status_rel).visible();
			
			 left_time_txt.setText(buy_use_desc_new);
			if (buy_use_desc_new != null && buy_use_desc_new.length() > 0) {
				aq.id(R.id.browse).visible();
				 aq.id(R.id.left_time_txt).visible();
			} else {
				aq.id(R.id.browse).gone();
				aq.id(R.id.left_time_txt).gone();
			}
	}

	/** 处理获取到的POI数据 */
	void getNearPoi(final CommonProtoBufResult.rs bin) {
		if (bin != null && bin.getResultListList() != null
				&& bin.getResultListList().size() > 0) {
			nearLimit();
			if (nearinfo.get("is_can_buy") != null) {
				is_can_buy = nearinfo.get("is_can_buy");
			}
			// initmiaosha returns true for flash-sale coupons, which keeps the can't-buy rule
			// below from overriding the sale buttons.
			boolean flag = false;
			try {
				flag = initmiaosha(bin);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// Buttons are greyed when is_can_buy is "0" outside a flash sale, or when limit type
			// "3" has claim_tip "0"; tapping them then only shows limit_msg if the server sent
			// one.
			if ((nearinfo.get("is_can_buy") != null && "0"
					.equals(nearinfo.get("is_can_buy")) && !flag)
					|| ("3".equals(dis_islimit)
							&& nearinfo.get("claim_tip") != null && "0"
								.equals(nearinfo.get("claim_tip")))) {
				aq.id(R.id.buy).getButton()
						.setBackgroundResource(R.drawable.button_g);
				aq.id(R.id.buy_2).getButton()
						.setBackgroundResource(R.drawable.button_g);
				OnClickListener ol;
				ol = new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (nearinfo.get("limit_msg") != null) {
							DdUtil.showTip(mthis, nearinfo.get("limit_msg"));
						}

					}
				};
				aq.id(R.id.buy).clicked(ol);
				aq.id(R.id.buy_2).clicked(ol);
			}
			// 判断是否是异地查看
			if (!coupon_flag.equals("5")) {
				String now_city = DdUtil.getLocationCityId(mthis);

				if (now_city.equals(cityno)) {
					findViewById(R.id.nearest_poi).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.nearest_poi).setVisibility(View.GONE);
					if (!"1".equals(is_show_poi)) {
						LinearLayout ll_poi = (LinearLayout) findViewById(R.id.ll_poi);
						ll_poi.setVisibility(View.VISIBLE);
						TextView txt_poi = (TextView) findViewById(R.id.txt_poi);
						if (txt_poi != null) {
							txt_poi.setText("可使用门店(" + docId.split(",").length
									+ "家)");
						}

						ll_poi.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mthis,
										PrivilegeDesc.class);
								intent.putExtra("id", cid);
								intent.putExtra("json", bin);
								intent.putExtra("cityno", cityno);
								if (dis_islimit.equals("3")) {
									intent.putExtra("type", "3");// 为了区分急速领券
								} else {
									intent.putExtra("type", "2");
								}
								intent.putExtra("pid", docId);
								// 使用该券的门店
								startActivityForResult(intent, 100);
							}
						});
					}
				}
			}
			// The first result row is taken as the nearest store for the address, map coordinates
			// and phone.
			CommonProtoBufResult.Map map = bin.getResultList(0);
			final String address = DdUtil.getStrNotNull(map.get("address"));
			final String x = DdUtil.getStrNotNull(map.get("x"));
			final String y = DdUtil.getStrNotNull(map.get("y"));

			// A locally recorded "1" (already added) is kept; otherwise the server value decides.
			if (!isAddedToAlipay()) {
				can_add_to_alipass = DdUtil.getStrNotNull(bin.getInfoMap().get(
						"can_add_to_alipass"));
			}
			getAlipayDetail();
				// Wallet icon: "0" addable, "1" already added, and a logged-out user on a
				// non-purchase coupon also sees the addable icon.
				if (can_add_to_alipass.equals("0")) {
					aq.id(R.id.attion_image)
							.image(R.drawable.alipay);
					aq.id(R.id.attion_text)
							.textColor(Color.WHITE);
				} else if (can_add_to_alipass.equals("1")) {
					aq.id(R.id.attion_image)
							.image(R.drawable.alipay_g);
					aq.id(R.id.attion_text).text("已添加");
				} else if (!DdUtil.isUserLogin(mthis)) {
					if (isNotBuy()) {
						aq.id(R.id.attion_image)
								.image(R.drawable.alipay);
						aq.id(R.id.attion_text)
								.textColor(Color.WHITE);
					}
				}
			pid = DdUtil.getStrNotNull(map.get("pid"));
			final String pname = DdUtil.getStrNotNull(map.get("pname"));

			has_act = DdUtil.getStrNotNull(bin.getInfoMap().get("has_act"));
			merchant_id = DdUtil.getStrNotNull(bin.getInfoMap().get(
					"merchant_id"));
			level_id = DdUtil
					.getStrNotNull(bin.getInfoMap().get("level_id"));
			card_level = DdUtil.getStrNotNull(bin.getInfoMap().get(
							"card_level"));
			has_card = DdUtil
					.getStrNotNull(bin.getInfoMap().get("has_card"));
			
			// A non-empty activity_title shows the activity row, which requires login and opens
			// activity_url with request code 99.
			activity_title = DdUtil.getStrNotNull(bin.getInfoMap().get("activity_title"));
			if(activity_title !=null && !"".equals(activity_title)){
				aq.id(R.id.so_order_detail_txt)
				.text(activity_title);
				aq.id(R.id.so_order_detail)
				.visible();
				aq.id(R.id.img_ll)
				.visible();
				aq.id(R.id.so_order_detail).clicked(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DdUtil.userLogin(mthis, new ILoginCallBack(){
							@Override
							public void OnLogin() {
								Intent intent = new Intent(mthis, WebViewActivity.class);
								intent.putExtra("hidetit", false);
								intent.putExtra("url", DdUtil.getStrNotNull(bin.getInfoMap().get("activity_url")));
								intent.putExtra("isneedpg", true);
								intent.putExtra("tit", "活动");
								startActivityForResult(intent, 99);
							}
						});
					}
				});
				
			}

			// Members of the merchant card (has_card "1") see the card row unless the coupon is
			// type "5"; its page URL carries level, merchant and, when logged in, user id, and
			// uses a test host only in debug builds set to the test server.
			if ((has_card != null) && (has_card.equals("1"))
					&& (!coupon_flag.equals("5"))) {
				aq.id(R.id.vip_rel).visible();
				aq.id(R.id.hidden_user_vip_card).visible();
				aq.id(R.id.hidden_user_vip_card).clicked(
						new View.OnClickListener() {

							public void onClick(View v) {
								String u = "http://wap.example/other/vip/list_member_info.jsp";
								if (AndroidUtil.isDebug()) {
									if (DdUtil.urlresid == R.string.server_url_test) {
										u = "http://waptest.example/mobile-activity/vip/list_member_info.jsp";
									}
								}

								u += "?levelId=" + card_level + "&merchantId="
										+ merchant_id;
								if (DdUtil.isUserLogin(mthis)) {
									u += "&userid=" + DdUtil.getUserId(mthis);
								}
								upurl(u);
							}
						});
			}
			// Any has_act other than "0" shows the flower row; "1" uses flower_ico, "2"
			// golden_flower_ico, and other values leave the icon URL empty.
			if (has_act != null && (!has_act.equals("0"))
					&& (!coupon_flag.equals("5"))) {
				aq.id(R.id.vip_rel).visible();
				aq.id(R.id.up_flower_id).visible();
				aq.id(R.id.flow_image_text_x).visible();
				aq.id(R.id.hidden_user_flower).visible();

				String flower_ico = "";
				if (has_act.equals("1"))

				{
					flower_ico = DdUtil.getStrNotNull(bin.getInfoMap().get(
							"flower_ico"));
				}
				if (has_act.equals("2")) {
					flower_ico = DdUtil.getStrNotNull(bin.getInfoMap().get(
							"golden_flower_ico"));

				}

				aq.id(R.id.up_flower_id).image(flower_ico, false, true);
				aq.id(R.id.hidden_user_flower).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A non-numeric or non-positive level id is sent as an empty levelId.
						if ((level_id != null) && (level_id.length() > 0))
							try {
								if (Integer.parseInt(level_id) <= 0) {
									level_id = "";
								}

							} catch (Exception e) {
								level_id = "";
							}

						String u = "http://wap.example/other/flower/collect.jsp";

						if (AndroidUtil.isDebug()) {
							if (DdUtil.urlresid == R.string.server_url_test) {
								u = "http://waptest.example/mobile-activity/flower/collect.jsp";
							}
						}
						u += "?levelId=" + level_id + "&merchantId="
								+ merchant_id;
						if (DdUtil.isUserLogin(mthis)) {
							u += "&userid=" + DdUtil.getUserId(mthis);
						}
						upurl(u);
				}
						});
			}

			// The divider appears only when both the card and the flower rows are visible.
			if ((aq.id(R.id.hidden_user_vip_card).isVisible())
					&& (aq.id(R.id.hidden_user_flower).isVisible())
					&& (!coupon_flag.equals("5"))) {
				aq.id(R.id.img_ch).visible();
			}

			final String tel = DdUtil.getStrNotNull(map.get("tel"));

			String poi_facility = DdUtil.getStrNotNull(nearinfo.get("poi_facility"));

			// poi_facility is a comma-separated list of icon URLs; the empty-string check is
			// needed because "".split(",") still returns one empty element.
			poi_facilitys = poi_facility.split(",");

			like_flag = nearinfo.get("like_flag");

			if (!poi_facility.equals("") && poi_facilitys != null
					&& poi_facilitys.length > 0) {
				findViewById(R.id.poi_introduce_view).setVisibility(View.GONE);
				can_user.removeAllViews();

				findViewById(R.id.poi_introduce_view).setVisibility(View.GONE);
				can_user.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mthis,
								PoiInfoActivity.class);
						intent.putExtra("cityno", cityno);
						intent.putExtra("poid", pid);
						intent.putExtra("tit", title);

						startActivity(intent);

					}
				});

				for (int i = 0; i < poi_facilitys.length; i++) {
					addTypeIconByCanuser(can_user, mthis, i);
				}
			} else {

				can_user.setVisibility(View.GONE);
				findViewById(R.id.poi_introduce_view)
						.setVisibility(View.VISIBLE);
			}
			if (map.get("distance") != null
					&& !"".equals(map.get("distance").trim())) {
				distance = "距离"
						+ StrUtil.getDistance(DdUtil.getStrNotNull(map
								.get("distance")));
			}
			// 初始化点评的数量
			diDianpingNum = DdUtil.getStrNotNull(nearinfo.get("dianpingnum"),
					"0");

			if (diDianpingNum.equals("")) {
				diDianpingNum = "0";
			}
			// Defaults to "0", so the review count parse below sees a number when the field is
			// missing.
			String pointsNum = "点评(num封)";
			num = Integer.parseInt(diDianpingNum);
			pointsNum.replace("num", diDianpingNum);

			dianping_list = findViewById(R.id.dianping_list);

			// The review list opens only when num is non-zero; otherwise a no-reviews tip is
			// shown.
			dianping_list.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (num != 0) {
						Intent it = new Intent(mthis, DianpingListAct.class);
						it.putExtra("id", cid);
						it.putExtra("cityno", cityno);
						it.putExtra("diTitle", diTitle);
						it.putExtra("coupon_type", coupon_flag);
						startActivityForResult(it, 100);
					} else {
						DdUtil.showTip(mthis, "对不起,暂无点评");
					}
				}
			});
			near_poi_name.setText(pname);
			near_address.setText(address);
			near_phone_id.setText(tel);
			near_distant.setText(distance);
			// An empty phone hides the phone row; numbers separated by spaces, such as "123 456",
			// are offered as two choices, and the placeholder "暂无" dials nothing.
			if (near_phone_id.getText().toString().equals("")) {
				phone_rel.setVisibility(View.GONE);
				findViewById(R.id.phone_rel_line).setVisibility(View.GONE);
			} else {
				phone_rel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final String phone = near_phone_id.getText()
								.toString();

						if (phone.split(" ").length > 1) {
							String[] ps = phone.split(" ");
							new AlertDialog.Builder(mthis).setSingleChoiceItems(
									ps, -1, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											DdUtil.phone(mthis, phone.split(" ")[which]);
										}
									}).create().show();
						} else {
							if ((tel != null) && (tel.length() > 1)) {
								if (near_phone_id.getText().toString()
										.equals("暂无")) {
									return;
								} else {
									DdUtil.phone(mthis, near_phone_id.getText()
											.toString());
								}
							}
						}
					}
				});
			}
			// 附近POI视图
			nearest_poi.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPoiNear(tel, pname, address, x, y, pid);
				}
			});
		}

	}

	/** 小圆点 */
	void init_Point(LinearLayout indicator, int pageViewsCount) {
		imageViews = new ArrayList<ImageView>();
		try {
			indicator.removeAllViewsInLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < pageViewsCount; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(5, 5));// 创建一个宽高均为5 的布局
			if (i == 0) {
				imageView
						.setBackgroundResource(R.drawable.dot_selected);

			} else {
				imageView.setBackgroundResource(R.drawable.dot_none);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			indicator.addView(imageView, layoutParams);
			imageViews.add(imageView);
		}
	}
	
	/** 更改下面点的位置 */
	private void changeIndicator(int curr_page) {
		if (imageViews != null) {

			for (int i = 0; i < imageViews.size(); i++) {
				if (i == curr_page) {
					imageViews.get(i)
							.setBackgroundResource(R.drawable.dot_selected);

				} else {
					imageViews.get(i).setBackgroundResource(R.drawable.dot_none);
				}
			}
		}

	}

	/** 附近POI */
	public void showPoiNear(final String phone, String nearPname,
			String nearaddress, String nearX, String nearY,
			final String pid) {

		MapUtil.goToMap (
				mthis,
				nearX,
				nearY,
				nearPname+"-"+nearaddress
				);
	}

	/**
	 * Binds views only through findViewById. buy is first bound to buy_r here and reassigned to
	 * R.id.buy in dealGetJsonAfter, so listeners set on buy before that go to a different button.
	 */
	protected void initView() {
		showPic = (ImageView) findViewById(R.id.showPic_new);
		indicator = (LinearLayout) findViewById(R.id.iv_image);
		rel_det_txt1 = (TextView) findViewById(R.id.rel_det_txt1);
		rel_det_txt2 = (TextView) findViewById(R.id.rel_det_txt2);
		rel_det_txt3 = (TextView) findViewById(R.id.rel_det_txt3);
		other_poi = (TextView) findViewById(R.id.other_poi_text_s);
		
		show_coin_txt = (TextView) findViewById(R.id.show_coin_txt);
		use_need = (LinearLayout) findViewById(R.id.use_need);
		pocket_help_rel = findViewById(R.id.pocket_help_rel);
		ewm = (ImageView) findViewById(R.id.ewm);
		cold_content = (TextView) findViewById(R.id.cold_content);
		mzsm = (TextView) findViewById(R.id.mzsm);
		bag_pocket = (ImageView) findViewById(R.id.bag_pocket);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		nearest_poi = findViewById(R.id.nearest_poi);
		help_txt = (TextView) findViewById(R.id.help_txt);
		// 展开
		chang_menu_rel = findViewById(R.id.chang_menu_rel);
		arrow_id = (ImageView) findViewById(R.id.arrow_id);
		cover_layout = findViewById(R.id.cover_layout);
		rel_rl_but1 = findViewById(R.id.rel_rl_but1);
		chang_menu = (Button) findViewById(R.id.chang_menu);

		poi_introduce_view = findViewById(R.id.poi_introduce_view);
		other_poi_view = findViewById(R.id.other_poi_view);
		near_poi_name = (TextView) findViewById(R.id.near_poi_name);
		near_address = (TextView) findViewById(R.id.near_address);
		near_phone_id = (TextView) findViewById(R.id.near_phone_id);
		near_distant = (TextView) findViewById(R.id.near_distant);
		img_map = (ImageView) findViewById(R.id.img_map);
		phone_rel = findViewById(R.id.phone_rel);
		left_time_txt = (TextView) findViewById(R.id.left_time_txt);
		image_g = findViewById(R.id.image_g);
		dianping_new = findViewById(R.id.dianping_new_u);
		can_user = (LinearLayout) findViewById(R.id.can_user);
		avg_money_textview = (TextView) findViewById(R.id.avg_money);
		default_menu = (LinearLayout) findViewById(R.id.default_menu);
		yuanjia = (TextView) findViewById(R.id.yuanjia);
		zhankai = (ImageView) findViewById(R.id.zhankai);
		yuanjia.getPaint().setStrikeThruText(true);
		buy = (Button) (findViewById(R.id.buy_r));
		ewm_code_text = (TextView) findViewById(R.id.ewm_code_text);
		yuding_xiadan = findViewById(R.id.yuding_xiadan);
		m_scroll = (ScrollView) findViewById(R.id.m_scroll);
		// 限时礼券
		miaosha_txt1 = (TextView) findViewById(R.id.miaosha_txt1);
		miaosha_txt2 = (TextView) findViewById(R.id.miaosha_txt2);
		timer_textView = (TextView) findViewById(R.id.timer);
		
		miaosha_txt1_2 = (TextView) findViewById(R.id.miaosha_txt1_2);
		miaosha_txt2_2 = (TextView) findViewById(R.id.miaosha_txt2_2);
		timer_textView_2 = (TextView) findViewById(R.id.timer_2);

		setTitleClick();
	}
	/**
	 * Sets up the header and the sibling-coupon list; tapping a sibling with a different coupon_id
	 * opens a new detail screen with multicoupon set and finishes this one, while tapping the
	 * current coupon does nothing.
	 */
	private void setTitleClick() {
		densityUtil = new DensityUtil(this);
		title_tv = (TextView) findViewById(R.id.g_head_top_tv);
		title_tv.setVisibility(View.VISIBLE);

		list_layout = findViewById(R.id.list_layout);
		list_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		down_anim = AnimationUtils.loadAnimation(this, R.anim.detail_down);
		down_anim.setAnimationListener(new Animation.AnimationListener() {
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
		listview = (ListView) findViewById(R.id.listview);
		listview.setVisibility(View.VISIBLE);
		adapter = new MultiAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (!DdUtil.getStrNotNull(extThrRsList.get(position).get("coupon_id"))
						.equals(DdUtil.getStrNotNull(diId))) {
					try {
						Intent it = new Intent(mthis, DetailAct.class);
						tjmap.put("multicoupon", "1");
						it.putExtras(TaldaRio.getBundle("tjmap", tjmap));// 传值
						it.putExtra("id", String.valueOf(extThrRsList.get(position).get("coupon_id")));
						it.putExtra("merchant_id", merchant_id);
						startActivity(it);
						mthis.finish(); // 结束当前activity，以致它不会出现在后退栈里
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Ordering coupons show dishes as slides, other types the second extra list; each page takes
	 * image_large, then showpic, then image_small, then a placeholder.
	 */
	void watch_pic(CommonProtoBufResult.rs bin) {

		if (coupon_flag.equals("4")) { // 点单
			l = bin.getResultListList();
		} else {
			l = bin.getExtTwoRsListList();
		}
		aq.id(R.id.diandan_rel_r).gone();
		if (l != null && l.size() > 0) {
			current_ads_num = l.size();
			if (DdUtil.showPic(mthis) && current_ads_num > 0) {
				aq.id(R.id.diandan_rel).visible();
				aq.id(R.id.diandan_rel_r).visible();
			} else {
				aq.id(R.id.diandan_rel).visible();
				aq.id(R.id.diandan_rel_r).gone();
			}

			views = new ArrayList<View>();
			views.clear();
			for (int i = 0; i < l.size(); i++) {
				CommonProtoBufResult.Map hs = l.get(i);

				View va = layoutInflater.inflate(R.layout.detail_img, null);
				final ImageView imageView = (ImageView) va.findViewById(R.id.image_id);// 第i页搭载的大图
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				if (hs.get("image_large") != null && hs.get("image_large").length() > 0) {// 先加载大尺寸图片
					mthis.aq.id(imageView).image(hs.get("image_large").toString(), R.drawable.no_big);
				} else if (hs.get("showpic") != null && hs.get("showpic").length() > 0) {
					mthis.aq.id(imageView).image(hs.get("showpic").toString(), R.drawable.no_big);
				} else if (hs.get("image_small") != null && hs.get("image_small").length() > 0) {
					mthis.aq.id(imageView).image(hs.get("image_small").toString(), R.drawable.no_big);
				} else {
					mthis.aq.id(imageView).image(R.drawable.no_big);
				}

				// For ordering coupons a page tap reads its index from the tag and opens the dish
				// dialog with that dish's prices and sold count.
				if (coupon_flag.equals("4") ) {
					imageView.setTag(i + "");
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							CommonProtoBufResult.Map hs = l.get(Integer
									.parseInt(v.getTag().toString()));

							showDishDetailDialog(hs.get("course_name").toString(),
									hs.get("quondam_price"), hs.get("preferential_price"),
									hs.get("course_desc"), hs.get("image_large"),
									hs.get("sold_count"), hs.get("member_price"));
						}
					});
				}

				views.add(va);
			}

			// Pages are the prebuilt views list, so instantiateItem only attaches and destroyItem
			// detaches the same objects.
			PagerAdapter mPagerAdapter = new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return views.size();
				}

				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(views.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {

					((ViewPager) container).addView(views.get(position));
					return views.get(position);
				}
			};

			// The first page's caption uses img_desc when present, otherwise course_name; page
			// changes below apply the same order.
			if (l != null && l.size() > 0) {
				CommonProtoBufResult.Map hs = l.get(0);
				aq.id(R.id.show_diandan_name).gone();
				if (hs.get("course_name") != null && !"".equals(hs.get("course_name"))) {
					aq.id(R.id.show_diandan_name).text(hs.get("course_name").toString());
					aq.id(R.id.show_diandan_name).visible();
				}
				if (hs.get("img_desc") != null && !"".equals(hs.get("img_desc"))) {
					aq.id(R.id.show_diandan_name).text(hs.get("img_desc").toString());
					aq.id(R.id.show_diandan_name).visible();
				}

			}
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int curr_page) {
					changeIndicator(curr_page);
					CommonProtoBufResult.Map hs = l.get(curr_page);
					if (hs.get("course_name") != null) {
						aq.id(R.id.show_diandan_name).text(hs.get("course_name").toString());
					}
					if (hs.get("img_desc") != null) {
						aq.id(R.id.show_diandan_name).text(hs.get("img_desc").toString());
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// Dots are created only for two or more pages.
			if (l.size() > 1) {
				init_Point(indicator, l.size());
			}
		}
	}

	/**
	 * No pinned button bar for coupon_flag "0", "9" or empty; every other value, including unknown
	 * ones, counts as buyable here.
	 */
	private boolean isShowRel2() {
		if (("0").equals(coupon_flag) || ("9").equals(coupon_flag) || coupon_flag.length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Installs the static scroll callback that swaps rel_a and rel_a_2 at a window y of 120; rel_a
	 * must already be bound, which dealGetJsonAfter does.
	 */
	public void setScrl() {
		if (isShowRel2()) {
			MyScrollView.m = new MyScrollView.Method() {
				@Override
				public void method() {
					if (!("0").equals(coupon_flag)) {
						int[] location = new int[2];
						rel_a.getLocationInWindow(location);// 获取在当前窗口内的绝对坐标

						if (location[1] <= 120) {
							aq.id(R.id.rel_a_2).visible();
							aq.id(R.id.rel_a).invisible();
						} else {
							aq.id(R.id.rel_a).visible();
							aq.id(R.id.rel_a_2).gone();
						}
					}
				}
			};
		}
	}

	/**
	 * The share grid is created on first tap and reused, so the text it received then is kept for
	 * later taps.
	 */
	void initbuttomClick() {
		if (isFirstPocket) {
			help_txt.setText("口袋里的优惠券\n无网络也能使用");
		}
		mShareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sinaContent = new StringBuilder();
				sinaContent.append(diTitle_o + "，有人一起么？");
				sinaContent.append("来自#掌上优惠#的手机优惠券。");
				String link = "http://wap.coupons.example/detail/?couponId=" + cid;
				sinaContent.append(link);
				smsinfo = "我有" + title + "优惠券，" + contents + "，要组队吗？" + link;
				if (mGrid == null) {
					mGrid = ShareToWeiboUtil.share(mthis, sinaContent.toString(), cid, diSm, smsinfo, false, null,
							2, diTitle_o);
				}
				mGrid.show(mShareView);
			}
		});

	}

	/**
	 * Reads the coupon id from the id extra or, for links, from a "[PID:"/"[pid:" marker up to the
	 * first "]" (e.g. "...[PID:abc]" gives "abc", then DdUtil.analyzeCode) or the id query
	 * parameter.
	 */
	@Override
	protected void getIntentData() {
		super.getIntent();
		Intent it = getIntent();
		cid = it.getStringExtra("id");
		if (cid == null && it.getData() != null) { // Uri
			String txt = it.getDataString();
			if (txt.indexOf("[PID:") >= 0 && txt.indexOf("]") > 0) {
				cid = txt.substring(txt.indexOf("[PID:") + 5, txt.indexOf("]"));
				cid = DdUtil.analyzeCode(cid);
			} else if (txt.indexOf("[pid:") >= 0 && txt.indexOf("]") > 0) {
				cid = txt.substring(txt.indexOf("[pid:") + 5, txt.indexOf("]"));
				cid = DdUtil.analyzeCode(cid);
			} else {
				cid = it.getData().getQueryParameter("id");
				final String type = it.getData().getQueryParameter("type");
				// 判断推送来源
				try {
					if (it.getData().getQueryParameter("isfrompush") != null) {
						tjmap.put("isfrompush", "1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A link whose type is present and not "1" is handed to the list router and this
				// screen finishes; isCouponType false stops onCreate from loading coupon data.
				if (type != null && !"1".equals(type)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", cid);
					map.put("sort_type", "1");
					map.put("coupon_sourcetype", type);
					DDService.dealListClickFun(mthis, map, tjmap, DdUtil.getCurrentCityId(mthis));
					finish();
					isCouponType = false;
				}
			}

		}
		cityno = DdUtil.getCityNo(mthis, it);
		sendurl = it.getStringExtra("sendurl");
		orderType = it.getStringExtra("order_type");
	}

	/**
	 * Without sendurl the detail URL is assembled from cid, device, user, city and merchant; the
	 * couponType extra is appended exactly as given, so it must carry its own "&name=value" form.
	 */
	public void getDataByNet() {
		if (sendurl == null) {
			StringBuffer poidetail = new StringBuffer();
			poidetail.append(DdUtil.getUrl(mthis, R.string.view_coupon_detail));
			poidetail.append("?disid=");
			poidetail.append(cid);
			poidetail.append("&p_limit=1000&deviceid=");
			poidetail.append(Preferences.PRIMARYKEY);
			poidetail.append("&detail=1");
			poidetail.append("&userid=");
			poidetail.append(DdUtil.getUserId(mthis));
			poidetail.append("&g_mapid=");
			poidetail.append(cityno);
			poidetail.append("&merchant_id=");
			poidetail.append(DdUtil.getStrNotNull(getIntent().getStringExtra("merchant_id")));

			if (getIntent().getStringExtra("homecat") != null) {
				poidetail.append("&homecat=1");
			}
			if (getIntent().getStringExtra("avg_money") != null) {
				poidetail.append("&avgmoney=" + getIntent().getStringExtra("avg_money"));
			}
			if (getIntent().getStringExtra("couponType") != null) {
				poidetail.append(getIntent().getStringExtra("couponType"));
			}
			baseUrl = poidetail.toString();
		} else {
			baseUrl = sendurl + "&detail=1";
		}
		// baseUrl, after addTj, is both the request URL and the cache key used by dealfun,
		// getFromUrl and the pocket.
		baseUrl = DDService.addTj(baseUrl, tjmap);
	}

	/**
	 * The disclaimer animations share the listeners above, and the like animation hides the +1
	 * marker when it ends.
	 */
	void initAnim() {
		mzsm_up = AnimationUtils.loadAnimation(this, R.anim.disclaimer_up);
		mzsm_up.setAnimationListener(decdisplay);
		mzsm_down = AnimationUtils.loadAnimation(this, R.anim.disclaimer_down);
		mzsm_down.setAnimationListener(decshow);
		picshow = AnimationUtils.loadAnimation(this, R.anim.zoomout);
		likebut = AnimationUtils.loadAnimation(this, R.anim.changealpha2);
		likebut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				jiayi.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Without a header bitmap, the button area is captured from its drawing cache as the pocket
	 * image; expired coupons are refused with a dialog.
	 */
	void putinPocket() {
		if (relBit == null) {
			rel_rl_but1.setDrawingCacheEnabled(true);
			rel_rl_but1.buildDrawingCache(true);
			rel_rl_but1.buildDrawingCache();
			relBit = rel_rl_but1.getDrawingCache();
		}
		diExpdate = DdUtil.getStrNotNull(diExpdate);
		diExpdatestr = DdUtil.leftTime(diExpdate, sdf);
		if (diExpdatestr.equals("已过期")) { // 已过期
			DdUtil.systemDialog(mthis, "该优惠券已过期");
		} else {
			putinPock();
		}
	}

	/**
	 * Refreshes diExpdatestr for the current expiry.
	 */
	void isGuoqi() {
		diExpdate = DdUtil.getStrNotNull(diExpdate);
		diExpdatestr = DdUtil.leftTime(diExpdate, sdf);
		diExpdatestr.equals("已过期");
	}

	/**
	 * Stores the coupon in the local pocket with its expiry, increments the picknum counter, then
	 * notifies the server; add_alipass_success "1" marks the wallet add as done.
	 */
	void putinPock() {
		Long diExpdateD = DdUtil.leftTimeByNum(diExpdate, sdf);
		// 加入口袋
		DBService.getinstance(mthis).updateDetailtoPocket(mthis, baseUrl, diExpdateD,
				DdUtil.getLastUserId(mthis), cid, false);
		int num = DdUtil.readPreferencesInt(mthis, "picknum", 0);
		DdUtil.writePreferencesInt(mthis, "picknum", num + 1);
		String[] xy = DdUtil.getXy(mthis);
		DdUtil.getBin(
				mthis,
				new StringBuilder(String.valueOf(DdUtil.getUrl(mthis, R.string.add_del_couponpocket))).append("?user_id=")
						.append(DdUtil.getUserId(mthis)).append("&aliuserid=")
						.append(DdUtil.readPreferences(mthis, "aliuserid")).append("&g_mapid=")
						.append(DdUtil.getCurrentCityId(mthis)).append("&x=").append(xy[0]).append("&y=")
						.append(xy[1]).append("&deviceid=").append(Preferences.PRIMARYKEY)
						.append("&add_cids=").append(cid).append("&switch_state=")
						.append(DDService.getSynchroTozhifubaoState(mthis)).toString(),
				DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						if (bin.getInfoMap().get("add_alipass_success") != null
								&& "1".equals(bin.getInfoMap().get("add_alipass_success"))) {
							setAlipyPutIn();
						}
					}

					@Override
					public void onGetBinError(String msg) {
						DdUtil.log(msg);
					}

					@Override
					public void onGet(int percent) {
					}
				});

	}

	/**
	 * A like_flag of "1" only shows a tip; otherwise, after login, the server reply's flag is
	 * stored and "1" plays the +1 animation, showing the help image only the first time; counts
	 * over 10000 display "1W".
	 */
	public void attionFun(final Activity mthis, boolean isFocus, String bid, String attentionType,
			String focusTargetId, TextView textView) {
		if (like_flag != null && like_flag.equals("1")) {
			DdUtil.showTip(mthis, "您已经喜欢过此优惠券");
		} else {
			if (focusTargetId != null && !focusTargetId.equals("")) {
			}

			DdUtil.userLogin(mthis, new ILoginCallBack() {

				@Override
				public void OnLogin() {
					String url = DdUtil.getUrl(mthis, R.string.update_discnt_like) + "?userid="
							+ DdUtil.getUserId(mthis) + "&disid=" + cid;

					DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {

						@Override
						public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
							if (bin != null && bin.getInfoMap() != null) {
								final String result = DdUtil.getStrNotNull(bin.getInfoMap().get("reason"));
								final String flag = DdUtil.getStrNotNull(bin.getInfoMap().get("flag"));
								DdUtil.showTip(mthis, result);
								like_flag = flag;
								if ("1".equals(flag)) {
									jiayi.setVisibility(View.VISIBLE);
									if (DdUtil.readPreferencesBoolean(mthis, "firstlike", true)) {
										jiayi.setBackgroundResource(R.drawable.help_like);
										DdUtil.writePreferences(mthis, "firstlike", false);
									}
									jiayi.startAnimation(likebut);
									if (like_num != null) {
										int count = like_count + 1;
										if (count > 10000) {
											like_num.setText("1W");
										} else {
											like_num.setText("" + count);
										}
									}
								}
							}
						}

						@Override
						public void onGetBinError(String msg) {
						}

						@Override
						public void onGet(int percent) {
						}
					});

				}
			});
		}
	}


    /**
     * All steps run inside one try block, so an exception in any branch is ignored and
     * super.onActivityResult still runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            yinxiang();
            // Keyed on resultCode 199 (from the meal editor), not the request code; totals and
            // course_ids are rebuilt from defaultMenu with the same BigDecimal addition.
            if (resultCode == 199) {
                quondam_total = 0;
                preferential_total = 0;
                course_ids = "";
                for (HashMap<String, String> dm : defaultMenu) {
                    String quondam_price = dm.get("quondam_price").toString();
                    BigDecimal b1 = new BigDecimal(Float.toString(quondam_total));
                    BigDecimal b2 = new BigDecimal(quondam_price);
                    quondam_total = b1.add(b2).floatValue();

                    String preferential_price = dm.get("preferential_price").toString();
                    BigDecimal b11 = new BigDecimal(Float.toString(preferential_total));
                    BigDecimal b21 = new BigDecimal(preferential_price);
                    preferential_total = b11.add(b21).floatValue();

                    String course_id = dm.get("course_id").toString();
                    course_ids += course_id + ",";

                }


                TextView yuanjia = (TextView) findViewById(R.id.yuanjia);
                TextView xianjia = (TextView) findViewById(R.id.xianjia);


                yuanjia.setText("原价 ￥" + quondam_total);
                xianjia.setText("现价 ￥" + preferential_total);

                BigDecimal b1 = new BigDecimal(Float.toString(quondam_total));
                BigDecimal b2 = new BigDecimal(Float.toString(preferential_total));

                float shen = b1.subtract(b2).floatValue();
                shenjiaT.setText("省 ￥" + shen);

                defalutInit();

            }
            // Request 1011 returns from account completion: 10111 continues to set-menu payment,
            // 10112 to voucher payment, 10113 to the QR panel.
            if (requestCode == 1011 && resultCode == 10111) {
                Intent it = new Intent(mthis, PayOffActivity.class);
                tjmap.put("detailbuy", "1");
                it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                it.putExtra("coupon_name", title);
                it.putExtra("coupon_info", contents);
                it.putExtra("quondam_total", quondam_total);
                it.putExtra("preferential_total", preferential_total);
                it.putExtra("max_used_gold", max_used_gold);
                it.putExtra("gold_rate", gold_rate);
                it.putExtra("cid", cid);
                if (course_ids != null && course_ids.length() > 1)
                    it.putExtra("course_ids", course_ids.substring(0, course_ids.length() - 1));
                it.putExtra("coupon_type", 1);
                it.putExtra("dis_islimit", dis_islimit);
                it.putExtra("detailurl", baseUrl);
                startActivity(it);
            } else if (requestCode == 1011 && resultCode == 10112) {
                Intent it = new Intent(mthis, PayOffActivity.class);
                tjmap.put("detailbuy", "1");
                it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
                it.putExtra("coupon_name", title);
                it.putExtra("coupon_info", contents);
                it.putExtra("quondam_total", quondam_total);
                it.putExtra("preferential_total", preferential_total);
                it.putExtra("max_used_gold", max_used_gold);
                it.putExtra("coupon_type", 2);
                it.putExtra("cid", cid);
                it.putExtra("gold_rate", gold_rate);
                it.putExtra("detailurl", baseUrl);
                it.putExtra("dis_islimit", dis_islimit);
                startActivity(it);
            } else if (requestCode == 1011 && resultCode == 10113) {
                createTowCode(1, order_coupon_id);
            } else if (requestCode == 1012 && activit_v != null) {
                Intent it = new Intent(mthis, WebViewActivity.class);
                it.putExtra("url", activit_v.getTag().toString().split(",")[0] + "?disid=" + cid + "&mapid=" + cityno + "&bankactid="
                        + activit_v.getTag().toString().split(",")[1]
                        + "&userid=" + DdUtil.getUserId(mthis)
                        + "&dynamic_pwd=" + DdUtil.getDynamicid(mthis)
                        + "&platform=a"
                        + "&banktype=" + activit_v.getTag().toString().split(",")[2]);
                it.putExtra("tit", "活动详情");
                startActivity(it);
            }
            ShareToWeiboUtil.getRMCforRenren(mthis).onActivityResult(requestCode, resultCode, data);
            // After a review is published the scores are reloaded and the review image icons are
            // cleared once.
            if (DianpingPrivilegeActivity.needRefresh) {//刷新本页面的状态
                yinxiang();
                DianpingPrivilegeActivity.needRefresh = false;
                if (typeicons != null)
                    typeicons.removeAllViews();
            }
        } catch (Exception e) {

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Placeholder scores are shown first; is_food "1" adds a taste column.
     */
    void yinxiang() {
        pinfen = (TextView) findViewById(R.id.pinfen);
        if (Preferences.is_food.equals("1"))
            pinfen.setText("服务 -  | 环境  - | 口味  -");
        else
            pinfen.setText("服务 -  | 环境  - ");
        DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.overall) + "?disid=" + cid, DdUtil.LoadingType.NOLOADING,
                new OnGetBinListener() {
                    @Override
                    public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                        CommonProtoBufResult.Map map = bin.getInfoMap();
                        String servicescore_avg = map.get("servicescore_avg");//服务平均分
                        String environmentscore_avg = map.get("environmentscore_avg");//环境平均分
                        String tastescore_avg = map.get("tastescore_avg");//口味平均分
                        String overall_avg = map.get("overall_avg");//总体平均分
                        String imgsrc = map.get("imgsrc");//图片路径
                        String imgsrcsmall = map.get("imgsrcsmall");//缩略图路径
                        findViewById(R.id.yingxiang_rel).setVisibility(View.VISIBLE);
                        aq.id(R.id.ll_all_p).visible();


                        // Each average is converted by Tools.dealStar into a star count, e.g. "服务
                        // 4星"; a missing value shows a dash.
                        if (servicescore_avg != null && !servicescore_avg.equals("")) {
                            servicescore_avg = Tools.dealStar(Integer.parseInt(servicescore_avg)) + "星";
                            servicescore_avg = "服务 " + servicescore_avg;
                        } else
                            servicescore_avg = "服务 - ";
                        if (environmentscore_avg != null && !environmentscore_avg.equals("")) {
                            environmentscore_avg = Tools.dealStar(Integer.parseInt(environmentscore_avg)) + "星";
                            environmentscore_avg = " | 环境 " + environmentscore_avg;
                        } else
                            environmentscore_avg = " | 环境  -";
                        if (Preferences.is_food.equals("1")) {
                            if (tastescore_avg != null && !tastescore_avg.equals("")) {
                                tastescore_avg = Tools.dealStar(Integer.parseInt(tastescore_avg)) + "星";
                                tastescore_avg = " | 口味 " + tastescore_avg;
                            } else
                                tastescore_avg = " | 口味  -";
                        } else {
                            tastescore_avg = "";
                        }
                        pinfen.setText(servicescore_avg + environmentscore_avg + tastescore_avg);
                        allpoints = (TextView) DetailAct.this.findViewById(R.id.allpoints);
                        if (overall_avg != null && overall_avg != null && !overall_avg.equals("null") && overall_avg.length() > 0) {
                            allpoints.setText("网友点评");

                            Integer oag = Integer.parseInt(overall_avg);

                            int star = Tools.dealStar(oag);
                            // Star counts 0 and 1 both light one star, and each higher count
                            // lights that many.
                            switch (star) {
                                case 0:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    break;
                                case 1:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    break;
                                case 2:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_2).image(R.drawable.star_ch_s);
                                    break;
                                case 3:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_2).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_3).image(R.drawable.star_ch_s);
                                    break;
                                case 4:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_2).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_3).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_4).image(R.drawable.star_ch_s);
                                    break;
                                case 5:
                                    aq.id(R.id.star_1).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_2).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_3).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_4).image(R.drawable.star_ch_s);
                                    aq.id(R.id.star_5).image(R.drawable.star_ch_s);
                                    break;
                            }

                        } else {
                            allpoints.setText("网友点评");
                            aq.id(R.id.pinfen_icon_arrow).gone();
                        }
                        // imgsrc entries are "$"-separated: the first part is the image URL and
                        // the second and third parts, joined by two spaces, form the gallery
                        // caption.
                        if (imgsrcsmall == null || imgsrcsmall.equals("")) {
                            image_g.setVisibility(View.GONE);
                        } else {
                            aq.id(R.id.show_pic_c).visible();
                            aq.id(R.id.show_pic_rel).visible();
                            imagePath = imgsrc.split(",");
                            aq.id(R.id.show_pic_c).image(imagePath[0].split("\\$")[0]);
                            iamgePathsmall = imgsrcsmall.split(",");
                            addTypeIcon(mthis);
                        }
                    }

                    @Override
                    public void onGetBinError(String msg) {
                    }

                    @Override
                    public void onGet(int percent) {
                    }
                });

    }

    /**
     * zhankaiFlag true draws the compact layout; false draws prices and the saving, e.g. 30 and 25
     * give "省￥" plus MealDetailList.formatFloat(5.0).
     */
    void defalutInit() {
        default_menu.removeAllViews();
        for (HashMap hs : defaultMenu) {
            String quondam_price = hs.get("quondam_price").toString();
            String preferential_price = hs.get("preferential_price").toString();
            String course_desc = hs.get("course_desc").toString();
            View view;
            if (zhankaiFlag)
                view = mInflater.inflate(R.layout.default_menu, null);
            else {
                view = mInflater.inflate(R.layout.default_menu_two, null);
                TextView default_txt_1 = (TextView) view.findViewById(R.id.default_txt_1);
                default_txt_1.setText("原价￥" + quondam_price);
                default_txt_1.getPaint().setStrikeThruText(true);

                TextView default_txt_2 = (TextView) view.findViewById(R.id.default_txt_2);
                default_txt_2.setText("现价￥" + preferential_price);


                TextView default_txt_3 = (TextView) view.findViewById(R.id.default_txt_3);
                float youi = Float.parseFloat(quondam_price) - Float.parseFloat(preferential_price);
                default_txt_3.setText("省￥" + MealDetailList.formatFloat(youi));


                TextView default_txt_4 = (TextView) view.findViewById(R.id.default_txt_4);
                default_txt_4.setText(course_desc);
            }
            ImageView pic = (ImageView) view.findViewById(R.id.default_menu_img);
            TextView default_txt = (TextView) view.findViewById(R.id.default_txt);

            if (hs.get("image") != null)
                aq.id(pic).image(hs.get("image").toString(), true, true);
            default_txt.setText(hs.get("course_name").toString());
            default_menu.addView(view);
        }
    }

    /**
     * Gives the animation an anticipate-overshoot interpolator.
     */
    void initAnimText(Animation a) {
        a.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
    }


    /**
     * 两点的距离
     */
    public static float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    public static PointF mid(MotionEvent event) {
        float x = (event.getX(1) + event.getX(0)) / 2;
        float y = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(x, y);
    }

    /**
     * Tapping the review image opens a dialog gallery of all imagePath entries with captions,
     * using the zoom-out animation.
     */
    private void addTypeIcon(Activity mthis) {
        this.typeicons = (LinearLayout) this.findViewById(R.id.heads);
        ImageView img = aq.id(R.id.show_pic_c).getImageView();
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View detail_gallery = factory.inflate(R.layout.detail_grelly, null);
                final Dialog dlg = new Dialog(mthis, R.style.dialog_detail);
                dlg.setCanceledOnTouchOutside(true);
                g = (Gallery) detail_gallery.findViewById(R.id.gallery);
                g.setVerticalFadingEdgeEnabled(false);
                g.setHorizontalFadingEdgeEnabled(false);

                g.setAdapter(new BaseAdapter() {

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
                        return imagePath.length;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        View detail_gallery = factory.inflate(R.layout.detail_grelly_item, null);
                        ImageView view = (ImageView) detail_gallery.findViewById(R.id.gallery_image);
                        String imageUrl = imagePath[position].split("\\$")[0];
                        aq.id(view).image(imageUrl);

                        TextView stextView = (TextView) detail_gallery.findViewById(R.id.show_user);
                        String text = imagePath[position].split("\\$")[1] + "  " + imagePath[position].split("\\$")[2];
                        stextView.setText(text);

                        return detail_gallery;
                    }

                });
                dlg.setContentView(detail_gallery);

                dlg.show();
                detail_gallery.setVisibility(View.VISIBLE);
                initAnimText(picshow);
                detail_gallery.startAnimation(picshow);

            }
        });


    }

    /**
     * Adds one facility icon to the container, loaded from poi_facilitys at position.
     */
    private void addTypeIconByCanuser(View view, Activity mthis, int position) {
        RelativeLayout il = (RelativeLayout) factory.inflate(R.layout.imageadpater_canuse, null);
        ImageView img = (ImageView) il.findViewById(R.id.gally_image);
        aq.id(img).image(poi_facilitys[position], true, true);
        ((ViewGroup) view).addView(il);
    }

    // 每 10 秒查询一次，最多 15 次，直到 flag 变为 false
    void yanzhengquan() {
        // The loop runs on its own thread with a shared count, so each call restarts it at 0; the
        // stop flag is checked before each request, giving at most about 150 seconds of polling.
        count = 0;
        new Thread() {
            @Override
            public void run() {
                while (count < 15 && flag) {
                    DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.check_get_coin) + "?userid=" + DdUtil.getUserId(mthis) + "&cid=" + cid,
                            DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {

                                @Override
                                public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                                    flag = DdUtil.dealCoinDetal(mthis, bin);
                                    DdUtil.dealFun(mthis, bin);

                                }

                                @Override
                                public void onGetBinError(String msg) {


                                }

                                @Override
                                public void onGet(int percent) {


                                }
                            });
                    try {
                        sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                    super.run();
                }
            }
        }.start();

    }

    /**
     * Shows both buttons, then returns false when the coupon is expired, refund state is "1" or
     * "2", use_state is "1" or pay_type is "2"; otherwise true.
     */
    boolean checkOrderStauts(String refound_state, String isexpire) {
        findViewById(R.id.buy).setVisibility(View.VISIBLE);
        buy.setVisibility(View.VISIBLE);
        if (isexpire.equals("1")) {
            return false;
        } else if (refound_state.equals("1") || refound_state.equals("2")) {
            return false;
        } else if (use_state != null && use_state.equals("1")) {
            return false;
        } else if (pay_type != null && pay_type.equals("2")) {
            return false;
        } else
            return true;
    }
	/**
	 * 二维码
	 * 
	 * @param type
	 * @param order_coupon_id
	 */
	void createTowCode(final int type, final String order_coupon_id)
	{
		aq.id(R.id.show_coin_layout).clicked(new OnClickListener() {
			public void onClick(View v) 
			{
				aq.id(R.id.show_coin_layout).animate(disclaimer_down);
			}
		});
		final boolean isuserlogin = DdUtil.isUserLogin(mthis);
		OnClickListener ol = new OnClickListener() {
			public void onClick(View v) 
			{
				aq.id(R.id.show_coin_layout).visible();
				aq.id(R.id.show_coin_layout).animate(R.anim.sing_up);
			
				String oci = order_coupon_id;
				// With a network the zoom button and the QR image open a larger copy; without one
				// the zoom button is hidden.
				if(DdUtil.CheckNetwork(mthis, false))
				{
					aq.id(R.id.ibtn_zoom_in).clicked(new OnClickListener() {
						public void onClick(View v)
						{
							if(ewm.getDrawable() != null){
								popTwoCode(ewm.getWidth()
										+ 50, ewm.getHeight() + 50,
										((BitmapDrawable) ewm.getDrawable()).getBitmap());
							}
						}
					});
					aq.id(R.id.ewm).clicked(new OnClickListener() {
						public void onClick(View v)
						{
							if(ewm.getDrawable() != null){
								popTwoCode(ewm.getWidth()
										+ 50, ewm.getHeight() + 50,
										((BitmapDrawable) ewm.getDrawable()).getBitmap());
							}
						}
					});
				}
					// 如果網絡不可以，則不需要點擊彈出大圖
				if (!DdUtil.CheckNetwork(mthis, false))
					aq.id(R.id.ibtn_zoom_in).gone();
				// A null order id is sent as an empty parameter; the QR image and the text code
				// are fetched from matching parameters.
				if (oci == null)
					oci = "";
				String urlcode = DdUtil.getUrl(mthis,
						R.string.use_2dcode_coupon_bin)
						+ "?couponid=" + cid + "&codetype=" + type + "&order_coupon_id=" + oci;
				urlcode += "&userid=" + DdUtil.getUserId(mthis)
						+ "&deviceid=" + AndroidUtil.getPrimaryKey(mthis);
				// 有吧二维码随机码放到一个服务里
				DDService.download2DImg(mthis, ewm, urlcode, findViewById(R.id.tow_code_loading), fileCache);
				randNum(order_coupon_id, type + "", cid);
				// Logged-out users see a login row; after login the QR is re-requested with the
				// user id, and near data is reloaded if the user was logged out when the panel was
				// set up.
				if (!DdUtil.isUserLogin(mthis))
				{
					// 初始化跟随的控件
					TextView login_yanzheng = aq.id(R.id.login_yanzheng)
							.getTextView();
					login_yanzheng.setVisibility(View.VISIBLE);
					aq.id(R.id.login_yanzheng_rel).visible();
					// 跟随登陆控件点击事件
					aq.id(R.id.login_yanzheng_rel).clicked(
							new View.OnClickListener() {
								public void onClick(View v) {
									DdUtil.userLogin(mthis, false,
											new ILoginCallBack() {
												public void OnLogin() {
													aq.id(
															R.id.login_yanzheng_rel)
															.gone();
													aq.id(
															R.id.show_coin_layout)
															.visible();
													aq
															.id(R.id.show_coin_layout)
															.animate(
																	R.anim.sing_up);

													String oci = order_coupon_id;
													if (oci == null)
														oci = "";
													String urlcode = DdUtil.getUrl(
															mthis, R.string.use_2dcode_coupon_bin)
															+ "?couponid="
															+ cid
															+ "&codetype="
															+ type
															+ "&order_coupon_id="
															+ oci
															+ "&deviceid="
															+ AndroidUtil
																	.getPrimaryKey(mthis);
													if (DdUtil
															.isUserLogin(mthis))
														urlcode += "&userid="
																+ DdUtil.getUserId(mthis);
													// 用户未登录，不需要传用户id
													// 有吧二维码随机码放到一个服务里
													DDService.download2DImg(
															mthis,
															ewm,
															urlcode,
															findViewById(R.id.tow_code_loading),
															fileCache);
													randNum(
															order_coupon_id,
															type + "", cid);
													if(!isuserlogin){
														nearUrl();
													}
												}
											});
								}
							});
				} else
					aq.id(R.id.login_yanzheng_rel).gone();
			}
		};
		aq.id(R.id.buy).clicked(ol);
		aq.id(R.id.buy_2).clicked(ol);
	}

	/**
	 * 查看大图二维码
	 */
	public void popTwoCode(int width,int height,Bitmap qbitmap)
	{
		final Dialog twoCodedialog = new Dialog(mthis,R.style.dialog);
		// 点击遮罩层可以取消
		twoCodedialog.setCanceledOnTouchOutside(true);
		// 监听返回键,可以取消
		twoCodedialog.setCancelable(true);
		// 获取布局view
		View view = LayoutInflater.from(mthis).inflate(R.layout.popimage, null);
		// 获得window窗口的属性
		android.view.WindowManager.LayoutParams lp = twoCodedialog.getWindow().getAttributes();
		// 设置窗口的相对位置
		lp.gravity = Gravity.CENTER_VERTICAL;
		twoCodedialog.onWindowAttributesChanged(lp);
		// 设置dialog的布局,并显示
		twoCodedialog.setContentView(view);
		Bitmap bitmap = qbitmap;
		ImageView imageView = (ImageView) view.findViewById(R.id.twocode_img);
		imageView.setFocusable(true);
		imageView.setImageBitmap(bitmap);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = height+30;
		params.width = width+30;
		imageView.invalidate();
		imageView.setLayoutParams(params);
		// 单张图片
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if(!mthis.isFinishing()){
					if(twoCodedialog.isShowing()){
						twoCodedialog.dismiss();
					}
				}
			}
		});
		if(!mthis.isFinishing()){
			twoCodedialog.show();
		}
		twoCodedialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(!mthis.isFinishing()){
						if(twoCodedialog.isShowing()){
							twoCodedialog.dismiss();
						}
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * 看了也勾我的优惠券
	 */
	@SuppressLint("InflateParams")
	void userwatch()
	{
		String[] xy = DdUtil.getXy(mthis);
		DdUtil.getBin(
				mthis,DdUtil.getUrl(mthis,
						R.string.ersonality_recommended_coupon)
						+ "?disid="
						+ cid+"&x="+xy[0]+"&y="+xy[1]+"&filterids="+DdUtil.readPreferences(mthis, "DETAIL_ID")+"&g_mapid="+diCity,
				DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						List<Map> list = bin.getResultListList();
						if(list==null || list.size()==0)
						{
							viewWatch.setVisibility(View.GONE);
							aq.id(R.id.wathch_other).gone();
							return;
						}
						aq.id(R.id.wathch_other).visible();
						viewWatch.setVisibility(View.VISIBLE);
						for (int i = 0; i < list.size(); i++) {
							Map hs =  list.get(i);
							View cell = getUserWatchCell(hs);
							viewWatch.addView(cell);
							
							// 加线
							if(i < list.size()-1){
								ImageView splitLine = new ImageView(mthis);
								splitLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));// 设置宽高
								viewWatch.addView(splitLine);
							}
						}
					}
					public void onGetBinError(String msg)
					{
						viewWatch.setVisibility(View.GONE);
					}
					public void onGet(int percent){
					}
				});
	}
	
	/**
	 * 有效券
	 */
	void passDate()
	{
		buy.setBackgroundResource(R.drawable.mssy);
		findViewById(R.id.yuding_quan).setVisibility(View.GONE);
		findViewById(R.id.chang_menu).setVisibility(View.GONE);
	}
	
	/**
	 * 随机码
	 */
	void randNum(String order_coupon_id, final String codetype,final String couponid)
	{
		// oci 是预订的时候知道的大订单编号
		String oci = order_coupon_id;
		if (oci == null)
			oci = "";
		DdUtil.getBin(
				mthis,DDService.addTj(DdUtil.getUrl(mthis,
						R.string.use_as_qrcode_info)
						+ "?userid=" + DdUtil.getUserId(mthis) + "&couponid="
						+ couponid + "&codetype=" + codetype
						+ "&order_coupon_id=" + oci + "&deviceid="
						+ AndroidUtil.getPrimaryKey(mthis),tjmap),
				DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
					private String flow_image;
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						String randomcode = bin.getInfoMap().get("randomcode");
						if(randomcode.contains("0")||randomcode.contains("1")||randomcode.contains("2")
								||randomcode.contains("3")||randomcode.contains("4")||randomcode.contains("5")
								||randomcode.contains("6")||randomcode.contains("7")||randomcode.contains("8")||randomcode.contains("9")){
							ewm_code_text.setText(DdUtil.displayFormatStr(randomcode, 4));
						}else{
							ewm_code_text.setText(randomcode);
						}
						if ("1".equals(has_act))
							flow_image = DdUtil.getStrNotNull( bin.getInfoMap().get("flower_ico"));
						if ("2".equals(has_act))
							flow_image = DdUtil.getStrNotNull(bin.getInfoMap().get("golden_flower_ico"));

						flower_num = bin.getInfoMap().get("flower_num");
						// Card, flower and coin rewards each show their icon; the prompt says log
						// in to get them or that they are included, depending on login state.
						if (bin.getInfoMap().get("has_card")!=null && bin.getInfoMap().get("has_card").equals("1")) {
							aq.id(R.id.vip_rel).visible();
							aq.id(R.id.vip_image).visible();
							aq.id(R.id.vip_image_text_x).visible();
							if(!DdUtil.isUserLogin(mthis)){
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,登录可享");
							}else{
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,还可享");
							}
						}
						
						if(!StrUtil.isNullOrEmpty(flow_image)){
							aq.id(R.id.vip_rel).visible();
							aq.id(R.id.flow_image).visible();
							aq.id(R.id.flow_image).image(flow_image,true,true);
							aq.id(R.id.flow_image_text_x).visible();
							aq.id(R.id.flow_image_text_x).text("+"+flower_num);
							if(!DdUtil.isUserLogin(mthis)){
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,登录可享");
							}else{
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,还可享");
							}
						}
						// gold_num must hold a number whenever it is non-empty, because parseFloat
						// throws otherwise.
						if (gold_num != null && gold_num.length() > 0 && Float.parseFloat(gold_num) > 0) {
							aq.id(R.id.coin_image).visible();
							aq.id(R.id.coin_image_text_x).visible();
							aq.id(R.id.coin_image_text_x).text("+"+gold_num);
							if(!DdUtil.isUserLogin(mthis)){
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,登录可享");
							}else{
								aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,还可享");
							}
						}
					}
					public void onGetBinError(String msg)
					{
					}
					public void onGet(int percent)
					{
					}
				});
	}

	/**
	 * Holds the views of one "others also viewed" row; setView reads them.
	 */
	private class VHolder{
		/**
		 * 整条
		 */
		View rl_main;
		/**推荐*/
		ImageView img_tj;
		ImageView img_ad;
		/**
		 * 左边图片
		 */
		ImageView leftimg;
		/**
		 * 新券标签
		 */
		ImageView new_coupon_tag_image;

		/**
		 * 第一个子条目布局
		 */
		View cell_child_one;
		/**
		 * 大标题
		 */
		TextView poiname;
		/**
		 * 摘要
		 */
		TextView poiintroduce_3;
		/**
		 * 指示价格变化的标签文字
		 */
		TextView src_price_tag_tv;
		
		/**
		 * <br>
		 * 地址
		 */
		TextView address;
		/**
		 * <br>
		 * 右侧标签布局
		 */
		View cell_right_tag_ll;
		
		/**
		 * 右侧标签文本
		 */
		TextView cell_right_tag_tv;
		
		/**右侧标签图标*/
		ImageView cell_right_tag_image;
		
		View cell_child_two;
		
		/**
		 * 标题精简
		 */
		TextView coupon_subtile;
		
		/**
		 * 推荐语
		 */
		TextView main_title_tv;
		
		/**
		 * 推荐语
		 */
		TextView sub_title_tv;
		/**
		 * 
		 * 根视图
		 */
		View rootview;
		
	}
	
	/**
	 * Inflates a new row for each item, no recycling, and stores the holder as its tag.
	 */
	private View getUserWatchCell(Map data) {
		View convertView = mInflater.inflate(R.layout.detail_user_watch_cell_layout, null);
		VHolder holder = new VHolder();
		holder.rl_main = convertView.findViewById(R.id.rl_main);
		holder.img_tj = (ImageView) convertView.findViewById(R.id.img_tj);
		holder.img_ad = (ImageView) convertView.findViewById(R.id.img_ad);
		holder.leftimg = (ImageView) convertView.findViewById(R.id.leftimg);
		holder.new_coupon_tag_image = (ImageView) convertView.findViewById(R.id.new_coupon_tag_image);
		holder.cell_child_one = convertView.findViewById(R.id.cell_child_one);
		holder.poiname = (TextView) convertView.findViewById(R.id.poiname);
		holder.poiintroduce_3 = (TextView) convertView.findViewById(R.id.poiintroduce_3);
		holder.src_price_tag_tv = (TextView) convertView.findViewById(R.id.src_price_tag_tv);
		holder.address = (TextView) convertView.findViewById(R.id.address);
		holder.cell_right_tag_ll = convertView.findViewById(R.id.cell_right_tag_ll);
		holder.cell_right_tag_tv = (TextView) convertView.findViewById(R.id.cell_right_tag_tv);
		holder.coupon_subtile = (TextView) convertView.findViewById(R.id.coupon_subtile);
		holder.rootview = convertView.findViewById(R.id.rootview);
		convertView.setTag(holder);
		setView(holder, data);
		return convertView;
	}
	
	private void setView(VHolder holder,final Map map) {
		holder.img_tj.setVisibility(View.GONE);
		holder.rl_main.setVisibility(View.VISIBLE);
		holder.img_ad.setVisibility(View.GONE);
		
		// Names without "http:" or "https:" get the thumbnail host prefix; empty values load
		// nothing.
		String imageUrl = map.get("image_small");
		if (TextUtils.isEmpty(imageUrl)) {
			aq.id(holder.leftimg).image("");
		} else {
			// Bare file names get the CDN path prefix. Values already containing "http:" or "https:" are used
			// as given.
			if (!imageUrl.contains("http:") && !imageUrl.contains("https:"))
				imageUrl = "http://img.cdn.example/city/images/small/" + imageUrl;
			aq.id(holder.leftimg).image(imageUrl);
		}
		
		String title = map.get("title");
		String img_tag = map.get("img_tag");
		//new为最新，0为无，name代表名字
		if ("new".equals(img_tag)) {
			aq.id(holder.img_tj).image(R.drawable.jb_new);
			holder.img_tj.setVisibility(View.VISIBLE);
		} else {
			if (!"".equals(map.get("is_top_banner")) && !"0".equals(map.get("is_top_banner"))) {
				holder.img_tj.setVisibility(View.GONE);
			} else {
				aq.id(holder.img_tj).image(R.drawable.img_tj);
				holder.img_tj.setVisibility(View.VISIBLE);
			}
		}
		
		// Splits at the last "]" or else "】": "[Cafe]Half price" shows "Cafe" and "Half price";
		// with no bracket, or one at index 0, the full title goes to both lines.
		int slipFlag = title.lastIndexOf("]");
		if (slipFlag < 0) {
			slipFlag = title.lastIndexOf("】");
		}
		// 有截取符号则截取显示，一可避免在其他地方的出现问题，二直接显示
		if (slipFlag > 0) {

			holder.poiname.setText(title.substring(1, slipFlag));
			holder.coupon_subtile.setText(title.substring(slipFlag + 1, title.length()));
		} else {
			holder.poiname.setText(title);
			holder.coupon_subtile.setText(title);
		}
		
		//地址
		if (map.get("distance") != null && map.get("distance").length() > 0) {
			holder.address.setText(StrUtil.getDistance(map.get("distance")));
		} else {
			holder.address.setText(map.get("geographic_info"));
		}
		
		holder.cell_right_tag_tv.setText(map.get("tag"));
		
		String coupon_sourcetype = map.get("coupon_sourcetype");//1 优惠券2活动3快报
		String discount_desc = map.get("discount_desc"); // 摘要
		String distance = map.get("distance"); //距离
		String coupon_flag = map.get("coupon_flag");// 1红标签，2黑色，3预定
		String id = map.get("id");
		
		// Coupon rows with flag "1" or "2" split discount_desc; other rows show the whole
		// description or hide both texts.
		if ("1".equals(coupon_sourcetype)&&("1".equals(coupon_flag)||"2".equals(coupon_flag))) {
			//红色标签或者黑色标签
			holder.src_price_tag_tv.setVisibility(View.VISIBLE);
			// The literal "[#####]" separates the current text from the original price. For
			// example, "30元[#####]50元" gives "30元" and a struck-through "50元". A missing part
			// shows empty.
			String[] prices = (discount_desc == null ? "" : discount_desc)
					.split("\\[#####]", -1);
			holder.poiintroduce_3.setText(prices[0]);
			holder.poiintroduce_3.setVisibility(View.VISIBLE);
			holder.src_price_tag_tv.setVisibility(View.VISIBLE);
			holder.src_price_tag_tv.setText(prices.length > 1 ? prices[1] : "");
		} else {
			if (!TextUtils.isEmpty(discount_desc)) {
				holder.poiintroduce_3.setText(discount_desc);
				holder.poiintroduce_3.setVisibility(View.VISIBLE);
				holder.src_price_tag_tv.setVisibility(View.INVISIBLE);
			} else {
				holder.poiintroduce_3.setVisibility(View.INVISIBLE);
				holder.src_price_tag_tv.setVisibility(View.INVISIBLE);
			}
		}
		
		// Source type picks the tag text and colour: "1" coupon, "2" activity, "3" news; other
		// values keep the server's tag text.
		if ("1".equals(coupon_sourcetype)) {//优惠券
			holder.cell_right_tag_tv.setText("券");
			holder.cell_right_tag_tv.setBackgroundResource(R.drawable.ticket_tag_bg_ic);
			holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homeorangetag));
		} else if ("2".equals(coupon_sourcetype)) {//活动
			holder.cell_right_tag_tv.setText("活动");
			holder.cell_right_tag_tv.setBackgroundResource(R.drawable.activity_tag_bg_ic);
			holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homegreentag));
		} else if ("3".equals(coupon_sourcetype)) {//快报
			holder.cell_right_tag_tv.setText("资讯");
			holder.cell_right_tag_tv.setBackgroundResource(R.drawable.new_tag_bg_ic);
			holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homebluetag));
		}
		
		holder.src_price_tag_tv.getPaint().setStrikeThruText(true);  //中划线 

		holder.rootview.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				DDService.dealListClickFun(mthis, map, tjmap, "", "");
			}
		});
	}
    
    /**
     * Shows url in a dialog web view with JavaScript and zoom enabled and this activity registered
     * as "javatojs"; the progress bar hides at 100 percent.
     */
    void upurl(String url){
    	if (!DdUtil.CheckNetwork(mthis, true)) {return;}
    	
    	dialog = new Dialog(mthis, R.style.dialog_detail);
		View v = aq.inflate(null, R.layout.vip_show_tip, null);
		
		View cancel = v.findViewById(R.id.cancel);
		aq.id(cancel).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				aq.dismiss(dialog);
			}
		});
		
		cancel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				aq.dismiss(dialog);
				return false;
			}
		});
		
		WebView webView = (WebView)v.findViewById(R.id.WebView);
		progressBar= (ProgressBar)v.findViewById(R.id.pb);
		WebSettings webSettings = webView.getSettings();   
		 
         webView.setWebChromeClient(new WebChromeClient() {  
			@Override
			public void onProgressChanged(WebView view, int progress) {  
				progressBar.setProgress(progress); 
				progressBar.postInvalidate();
				
				if(progress == 100)  {
					aq.id(progressBar).gone();
				}
			}  
        });  
        
		  webSettings.setBuiltInZoomControls(true);
		  webSettings.setJavaScriptEnabled(true);
		  
		 webView.addJavascriptInterface(this, "javatojs");
		 webView.loadUrl(url);
		 aq.id(v).gone();
		try {
			dialog.setContentView(v);
			aq.show(dialog);
		}catch (Exception e) {}
		
		aq.id(v).visible();
		dialog.setCanceledOnTouchOutside(true);
    }
	 /**
	  * Back first closes an open QR panel and consumes nothing else; otherwise the default
	  * handling runs.
	  */
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {// 重写返回键事件
     if (keyCode == KeyEvent.KEYCODE_BACK)
     {
    	 if(aq.id(R.id.show_coin_layout).isVisible())
    	 {
    		 aq.id(R.id.show_coin_layout).gone();
    		 return false;
    	 }
    	 if(isClicked)
    	 {
    		 return false ;
    	 }
     }
     return super.onKeyDown(keyCode, event);
     }
	
	/**
	 * Set-menu purchase: after login, dynamic id "0" offers account completion (request 1011, type
	 * 1); with dishes and a buy-capable account it pays; otherwise a login prompt is shown and
	 * iLoginCallBack pays after relogin.
	 */
	void yuding()
	{
        if(!DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			
			@Override
			public void OnLogin() {
				if (DdUtil.getDynamicid(mthis).equals("0")) {
					 DdUtil.showDialog(mthis, "您为微博账户，需要完善橙果账户信息才能进行购买,确定要完善橙果账户信息吗？", new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 Intent it = new Intent(mthis , UserRegisterActivity.class);
							 it.putExtra("come_from", "userCenter");
							 it.putExtra("coupon_type_t", 1);
							 startActivityForResult(it, 1011);
						 }
					 });
				}else{
					if (course_ids.length()>1) {
						
						if(DdUtil.canBuy(mthis))
						{
							reserveToPay();
						}
						else
						{
							DdUtil.showDialog(mthis, "您为第三方账号，需要使用橙果账户登录才能查看订单", "稍后再说", "立即登录",  new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									toLogin();
								}
							});
							DdUtil.iLoginCallBack = new ILoginCallBack() {
								@Override
								public void OnLogin() {
									reserveToPay();
								}
							};	
						}
				   		 
					}
					else
					{
						DdUtil.showTip(mthis, "没有菜品,无法购买");
					}
				}
			}
		}));
	}
	/**
	 * Claim flow, blocked while daijin_flag is false; mirrors daijin but uses its own messages and
	 * ends in switchToReceiveComfirm.
	 */
	private void freeReceived(){
		if(!daijin_flag)
		{
			return;
		}
		if(!DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			
			@Override
			public void OnLogin() {
				if(DdUtil.getDynamicid(mthis).equals("0"))
				{
					 DdUtil.showDialog(mthis, "您为第三方账号，需完善橙果账户，才能免费领取哦~", new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 Intent it = new Intent(mthis , UserRegisterActivity.class);
							 it.putExtra("come_from", "userCenter");
							 it.putExtra("coupon_type_t", 2);
							 startActivityForResult(it, 1011);
						 }
					 });
				}else{
      		 	if(!DdUtil.canBuy(mthis))
      		 	{
					 DdUtil.systemDialog(mthis, "您为第三方账号，需完善橙果账户，才能免费领取哦~",  new DdUtil.IsystemDialog() {
						
							@Override
							public void systemDialoga() {
								toLogin();
							}
					 }, new DdUtil.IsystemDialogCancel() {
						
						@Override
						public void systemDialoga() {
						}
					});
					 DdUtil.iLoginCallBack = new ILoginCallBack() {
						
						@Override
						public void OnLogin() {
							switchToReceiveComfirm();
							
						}
					}; 	
      		 	}
					else
					{
						switchToReceiveComfirm(); 
					}
					
				}
			}
		}));
		
		    
	}
	
	/**
	 * Claim coupons continue through cashToPay, which sends flag "6" to the confirmation screen.
	 */
	private void switchToReceiveComfirm() // 直接进入领取流程
	{
		Log.d("System.out", "switchToReceiveComfirm");
		cashToPay();
	}
	/**
	 * Voucher purchase: after login, dynamic id "0" offers account completion (request 1011, type
	 * 2); otherwise a buy-capable account pays directly, and others are asked to log in again with
	 * payment queued in iLoginCallBack.
	 */
	void daijin()
	{
		if(!daijin_flag)
		{
			return;
		}
		if(!DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			
			@Override
			public void OnLogin() {
				if(DdUtil.getDynamicid(mthis).equals("0"))
				{
					DdUtil.showDialog(mthis, "您为微博账户，需要完善橙果账户信息才能进行购买,确定要完善橙果账户信息吗？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent it = new Intent(mthis , UserRegisterActivity.class);
							it.putExtra("come_from", "userCenter");
							it.putExtra("coupon_type_t", 2);
							startActivityForResult(it, 1011);
						}
					});
				}else{
					if(!DdUtil.canBuy(mthis))
					{
						
	   				 DdUtil.systemDialog(mthis, "您为第三方账号，需要使用橙果账户登录才能进行购买,是否重新登录?", new DdUtil.IsystemDialog() {
							
							@Override
							public void systemDialoga() {
								toLogin();
							}
						},new DdUtil.IsystemDialogCancel() {
							
							@Override
							public void systemDialoga() {
							}
						});
	   				DdUtil.iLoginCallBack = new ILoginCallBack() {
	   					
	   					@Override
	   					public void OnLogin() {
	   						cashToPay();
	   					}
	   				}; 
					}
					else
					{
						cashToPay();
					}
				}
			}
		}));
	}
	
	/**
	 * Loads bank activities and the wallet banner, then chains the banner-list request that fills
	 * both banner containers.
	 */
	void getAlipayDetail()
	{
		String business_type = "4";
		DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.get_activity_coupon_info)+"?city_id="+cityno+
				"&cid="+cid+"&coupon_type="+coupon_flag+"&business_type="+business_type+"&dis_id="+cid,
				DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
					
					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						String logo_image = bin.getInfoMap().get("logo_image");
						String detail_title = bin.getInfoMap().get("detail_title");
						final String wap_url = bin.getInfoMap().get("wap_url");
						openotheractivie(bin.getResultListList());
						if(!frompocket)
						{
							if(detail_title != null && !detail_title.equals(""))
							{
								aq.id(R.id.ali_activit).visible();
								aq.id(R.id.ali_tip_image_logo).imageaq(logo_image);
								aq.id(R.id.ali_tip).text(detail_title);
							}
						}
						else
						{
							aq.id(R.id.ali_tip_image_rel).gone();
						}
						
						aq.id(R.id.ali_tip_image_rel).clicked(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// is_free_coupon is 1 for coupon_flag "0" or "3" and 0 otherwise.
								upurl(wap_url+"?coupon_id="+cid+"&g_mapid="+cityno+"&can_add_to_alipass="+can_add_to_alipass+
										"&userid="+DdUtil.getUserId(mthis)+"&coupon_type="+coupon_flag+"&is_free_coupon="+((coupon_flag.equals("0")||coupon_flag.equals("3"))?1:0));
							}
						});
						
						DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.get_coupon_drainage_list)+
								"?dis_id="+cid+"&coupon_source=1",DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
							
							@Override
							public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
								addyinliu(bin);
							}
							
							@Override
							public void onGetBinError(String error) {
							}
							
							@Override
							public void onGet(int percent) {
									
							}
						});
						
						
					}
					
					@Override
					public void onGetBinError(String error) {
					}
					
					@Override
					public void onGet(int percent) {
					}
				});
		
	}
	/**
	 * Rebuilds a container of sibling coupons: the user-watch or flag path uses the second
	 * container, the other call the first.
	 */
	void other_poi(boolean flag,boolean isfromUserWatch)
	{
		final LinearLayout other_poi_layout = (LinearLayout)findViewById(R.id.other_poi_layout);
		other_poi_layout.removeAllViews();
		final LinearLayout other_poi_layout_2 = (LinearLayout)findViewById(R.id.other_poi_layout_2);
		other_poi_layout.removeAllViews();
		other_poi_layout_2.removeAllViews();
		if(extThrRsList.size()==0)
		{
			other_poi_layout.setVisibility(View.GONE);
			other_poi_layout_2.setVisibility(View.GONE);
			aq.id(R.id.other_poi).gone();
			aq.id(R.id.other_poi_2).gone();
		}
		else
		{
			aq.id(R.id.other_poi).visible();
			aq.id(R.id.other_poi_2).visible();
			aq.id(R.id.other_poi_title).text("["+title+"]"+"更多优惠券");
			aq.id(R.id.other_poi_title_2).text("["+title+"]"+"更多优惠券");
			int len = -1;
			extThrRsList.size();
			// With five siblings and isMore false, three rows show, isMore becomes true and the
			// label reads "显示更多"; the next call shows five, sets isMore false and reads "收起".
			if(extThrRsList.size()>3&&!isMore)
			{
				len = 3;
			}
			else
			{
				len = extThrRsList.size();
			}
			
			if(extThrRsList.size()>3&&!isMore)
			{
				isMore = true;
				aq.id(R.id.more_other_show_rel).visible();
				aq.id(R.id.more_other_show_txt).text("显示更多");
				
				
				aq.id(R.id.more_other_show_rel_2).visible();
				aq.id(R.id.more_other_show_txt_2).text("显示更多");
			}
			else if(extThrRsList.size()>3&&isMore)
			{
				isMore = false;
				aq.id(R.id.more_other_show_txt).text("收起");
				aq.id(R.id.more_other_show_txt_2).text("收起");
			}
			aq.id(R.id.more_other_show_rel).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					other_poi(false,false);
				}
			});
			aq.id(R.id.more_other_show_rel_2).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					other_poi(false,true);
				}
			});
			
			
			for(int i=0;i<len;i++)
			{
				final CommonProtoBufResult.Map single_coupon = extThrRsList.get(i);
				View convertView = mInflater.inflate(R.layout.single_multi_coupon,null);
				TextView text1 = (TextView)convertView.findViewById(R.id.title);
				ImageView view1 = (ImageView)convertView.findViewById(R.id.hot);
				ImageView view2 = (ImageView) convertView.findViewById(R.id.buy);
				String title = DdUtil.getStrNotNull(single_coupon.get("title"));
				if(title.contains("]"))
				{
					title = title.substring(title.indexOf("]")+1,title.length());
				}
				text1.setText(title);
				
				convertView.setTag(i);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						try {
							HashMap<String, String> map = DdUtil.getMapFromBin(extThrRsList.get(position));
							map.put("id", map.get("coupon_id"));
							DDService.dealListClickFun(mthis, map, tjmap,DdUtil.getCurrentCityId(mthis));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// The last row hides its divider.
				if(i==len-1)
				{
					convertView.findViewById(R.id.review).setVisibility(View.GONE);
				}
				
				if(isfromUserWatch)
				{
					other_poi_layout_2.addView(convertView);
				}
				else
				{
					if(flag)
					{
						other_poi_layout_2.addView(convertView);
					}
					else
					{
						other_poi_layout.addView(convertView);
					}
				}
			}
		}
	}
	
	/**
	 * true for any coupon_flag other than "1", "2", "4" or "5", including ""; false when it is
	 * null.
	 */
	boolean isNotBuy()//是没有购买
	{
		if(coupon_flag!=null&&!coupon_flag.equals("1")&&!coupon_flag.equals("2")&&!coupon_flag.equals("5")&&!coupon_flag.equals("4"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Registers a static callback on CustomDigitalClock; when called in state 3 it shows the sale
	 * as ended, and it always reloads near data afterwards.
	 */
	void miaosha()
	{
		CustomDigitalClock.aferMother = new CustomDigitalClock.AferMother() {
			
			@Override
			public void mother() {
				if(isbegmiaosha == 3)
				{
					aq.id(R.id.buy).visible();
					aq.id(R.id.buy).text("秒杀");
					aq.id(R.id.buy_2).text("秒杀");
					aq.id(R.id.common_logo).gone();
					aq.id(R.id.diandan_rel).visible();
					buy.setBackgroundResource(R.drawable.button_g);
					Button buy2 = aq.id(R.id.buy_2).getButton();
					buy2.setBackgroundResource(R.drawable.button_g);
					miaosha_txt1.setText("秒杀已结束");
					miaosha_txt1_2.setText("秒杀已结束");
					miaosha_txt2.setVisibility(View.GONE);
					timer_textView.setVisibility(View.GONE);
					miaosha_txt2_2.setVisibility(View.GONE);
					timer_textView_2.setVisibility(View.GONE);
				}
				nearUrl();
			}
		};
	}
	
  
  
  /**
   * Returns true only for flash-sale coupons (is_seckill "1"); server times are epoch
   * milliseconds, formatted as "yyyy-MM-dd HH:mm:ss" and parsed back with sdf in the default time
   * zone.
   */
  boolean initmiaosha(CommonProtoBufResult.rs bin) throws ParseException
  {
	  boolean res=false;
	  
	  String is_seckill=bin.getInfoMap().get("is_seckill");
	  if(is_seckill!=null&&is_seckill.equals("1")){
		  
		  
		  daijin_flag=false;
		  
		  aq.id(R.id.miaosha_rel).visible();
		  aq.id(R.id.miaosha_rel_2).visible();
		  
		  String join_info=bin.getInfoMap().get("join_info");
		  is_join=bin.getInfoMap().get("is_join");
		  
		  long gl_begin_time=0;
		  if(bin.getInfoMap().get("sec_begin_time")!=null)
		  {
			  gl_begin_time=Long.parseLong(bin.getInfoMap().get("sec_begin_time"));
		  }
		  long gl_sec_end_time=0;
		  if(bin.getInfoMap().get("sec_end_time")!=null)
		  {
			  gl_sec_end_time=Long.parseLong(bin.getInfoMap().get("sec_end_time"));
		  }
		  
		  long gl_sec_cur_date=0;
		  if(bin.getInfoMap().get("sec_cur_date")!=null)
		  {
			  gl_sec_cur_date=Long.parseLong(bin.getInfoMap().get("sec_cur_date"));
		  }
		  
		  sec_begin_time=String.format("%tF %<tT", gl_begin_time);
		  String sec_end_time=String.format("%tF %<tT", gl_sec_end_time);
		  String sec_cur_date=String.format("%tF %<tT", gl_sec_cur_date);
		  
		  Log.e("fuck-time", sec_begin_time+"\n"+sec_end_time+"\n"+sec_cur_date);
		  
		  sec_begin_timeDate=sdf.parse(sec_begin_time);
		  sec_end_timeDate=sdf.parse(sec_end_time);
		  sec_cur_dateDate=sdf.parse(sec_cur_date);
		  
		  end_timer=sec_end_timeDate.getTime();
		  // Characters from index 11 on, the HH:mm:ss part, are kept as the start time of day.
		  begday=sec_begin_time.substring(11, sec_begin_time.length());

		  current_timer=sec_cur_dateDate.getTime();
		  begin_timer=sec_begin_timeDate.getTime();
		  
		  isbegmiaosha=0;
		  // Before the start, buttons are greyed and a clock counts to begin_timer; left_time is 1
		  // when the start is on a later day.
		  if(begin_timer>current_timer)//秒杀未开始
		  {
			  aq.id(R.id.buy).visible();
		      aq.id(R.id.buy).text("秒杀");
		      aq.id(R.id.buy_2).text("秒杀");
		      aq.id(R.id.common_logo).gone();
		      aq.id(R.id.diandan_rel).visible();
		      buy.setBackgroundResource(R.drawable.button_g);
		      aq.id(R.id.buy_2).getButton().setBackgroundResource(R.drawable.button_g);
		      
		      aq.id(R.id.buy).enabled(false);
		      
		      begin_timer=sec_begin_timeDate.getTime();
		      left_time=sdfday.parse(sec_begin_time).compareTo(sdfday.parse(sec_cur_date));
		      CustomDigitalClock clock=new CustomDigitalClock(mthis,begin_timer,current_timer,left_time);
			  clock.initClock(mthis);
			  isbegmiaosha=1;
			  
		  }
		  else if(end_timer>current_timer)//秒杀进行中
		  {
			  // Running and already joined: both buttons are disabled, and join_info replaces the
			  // countdown text.
			  if(is_join!=null&&is_join.equals("1"))
			  {
				  aq.id(R.id.buy).visible();
			      aq.id(R.id.buy).text("已参与");
			      aq.id(R.id.buy_2).text("已参与");
			      aq.id(R.id.common_logo).gone();
			      aq.id(R.id.diandan_rel).visible();
			      
			      buy.setBackgroundResource(R.drawable.button_g);
			      aq.id(R.id.buy_2).getButton().setBackgroundResource(R.drawable.button_g);
			      
			      aq.id(R.id.buy).enabled(false);
			      aq.id(R.id.buy_2).enabled(false);
			      
			      miaosha_txt2_2.setVisibility(View.GONE);
			      miaosha_txt2.setVisibility(View.GONE);
			      
			      timer_textView.setVisibility(View.GONE);
			      timer_textView_2.setVisibility(View.GONE);
			      
			      miaosha_txt1.setText(join_info);
			      miaosha_txt1_2.setText(join_info);
			      
			      isbegmiaosha=2;
			  }
			  else if(dis_limit_remainder!=null&&dis_limit_remainder.equals("0")){
				  aq.id(R.id.buy).visible();
			      aq.id(R.id.buy).text("抢光了");
			      aq.id(R.id.buy_2).text("抢光了");
			      aq.id(R.id.common_logo).gone();
			      aq.id(R.id.diandan_rel).visible();
			      
			      miaosha_txt2_2.setVisibility(View.VISIBLE);
			      miaosha_txt1_2.setVisibility(View.VISIBLE);
			      
			      miaosha_txt1.setText("秒杀火热进行中");
			      miaosha_txt1_2.setText("秒杀火热进行中");
			      miaosha_txt1.setTextColor(Color.RED);
			      miaosha_txt1_2.setTextColor(Color.RED);
			      
			      buy.setBackgroundResource(R.drawable.button_g);
			      aq.id(R.id.buy_2).getButton().setBackgroundResource(R.drawable.button_g);
			      
			      aq.id(R.id.buy).enabled(false);
			      aq.id(R.id.buy_2).enabled(false);
			      
			      miaosha_txt2.setVisibility(View.GONE);
			      timer_textView.setVisibility(View.VISIBLE);
			      
			      miaosha_txt2_2.setVisibility(View.GONE);
			      timer_textView_2.setVisibility(View.VISIBLE);

			      isbegmiaosha=3;
			      
			      CustomDigitalClock clock=new CustomDigitalClock(mthis,end_timer,current_timer,left_time);
				  clock.initClock(mthis);
			  }
			  else{
		      left_time=sdfday.parse(sec_end_time).compareTo(sdfday.parse(sec_cur_date));
			  
			  aq.id(R.id.buy).visible();
		      aq.id(R.id.buy).text("秒杀");
		      aq.id(R.id.buy_2).text("秒杀");
		      aq.id(R.id.common_logo).gone();
		      aq.id(R.id.diandan_rel).visible();
		      
		      miaosha_txt1.setText("秒杀火热进行中");
		      miaosha_txt1_2.setText("秒杀火热进行中");
		      miaosha_txt1.setTextColor(Color.RED);
		      miaosha_txt1_2.setTextColor(Color.RED);
		      aq.id(R.id.jiage_num_2).visible();

		      
		      buy.setBackgroundResource(R.drawable.button_r);
		      aq.id(R.id.buy_2).getButton().setBackgroundResource(R.drawable.button_r);
		      
		      miaosha_txt2.setVisibility(View.GONE);
		      timer_textView.setVisibility(View.VISIBLE);
		      
		      miaosha_txt2_2.setVisibility(View.GONE);
		      timer_textView_2.setVisibility(View.VISIBLE);
		      
		      isbegmiaosha=3;
		      
		      aq.id(R.id.buy).enabled(true);
		      aq.id(R.id.buy_2).enabled(true);
		      
		      CustomDigitalClock clock=new CustomDigitalClock(mthis,end_timer,current_timer,left_time);
			  clock.initClock(mthis);
			  
				  daijin_flag=true;
				  buy.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							daijin();
						}
					});

					aq.id(R.id.buy_2).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							daijin();
						}
					});

					
			  }
			  
		  }
		  else{
		      aq.id(R.id.buy).visible();
		      aq.id(R.id.buy).text("秒杀");
		      aq.id(R.id.buy_2).text("秒杀");
		      aq.id(R.id.common_logo).gone();
		      aq.id(R.id.diandan_rel).visible();
		      buy.setBackgroundResource(R.drawable.button_g);
		      Button up= aq.id(R.id.buy_2).getButton();
		      up.setBackgroundResource(R.drawable.button_g);
		      
		      miaosha_txt1.setText("秒杀已结束");
		      miaosha_txt1_2.setText("秒杀已结束");
		      end_timer=0;
		      miaosha_txt2.setVisibility(View.GONE);
		      timer_textView.setVisibility(View.GONE);
		      
		      miaosha_txt2_2.setVisibility(View.GONE);
		      timer_textView_2.setVisibility(View.GONE);
		      
            if(is_join!=null&&is_join.equals("1"))
			  {
				  aq.id(R.id.buy).visible();
			      aq.id(R.id.buy).text("已参与");
			      aq.id(R.id.buy_2).text("已参与");
			      aq.id(R.id.common_logo).gone();
			      aq.id(R.id.diandan_rel).visible();
			      
			      buy.setBackgroundResource(R.drawable.button_g);
			      up.setBackgroundResource(R.drawable.button_g);
			      
			      aq.id(R.id.buy).enabled(false);
			      aq.id(R.id.buy_2).enabled(false);
			      
			      miaosha_txt2_2.setVisibility(View.GONE);
			      miaosha_txt2.setVisibility(View.GONE);
			      
			      timer_textView.setVisibility(View.GONE);
			      timer_textView_2.setVisibility(View.GONE);
			      
			      miaosha_txt1.setText(join_info);
			      miaosha_txt1_2.setText(join_info);
			      
			      
			  }
              else if(dis_limit_remainder!=null&&dis_limit_remainder.equals("0")){
				  aq.id(R.id.buy).visible();
			      aq.id(R.id.buy).text("抢光了");
			      aq.id(R.id.buy_2).text("抢光了");
			      aq.id(R.id.common_logo).gone();
			      aq.id(R.id.diandan_rel).visible();
			      
			      miaosha_txt2_2.setVisibility(View.VISIBLE);
			      miaosha_txt1_2.setVisibility(View.VISIBLE);
			     
			      miaosha_txt1.setTextColor(Color.RED);
			      miaosha_txt1_2.setTextColor(Color.RED);
			      
			     
			      buy.setBackgroundResource(R.drawable.button_g);
			      up.setBackgroundResource(R.drawable.button_g);
			      
			      aq.id(R.id.buy).enabled(false);
			      aq.id(R.id.buy_2).enabled(false);
			      
			      miaosha_txt2.setVisibility(View.GONE);
			      timer_textView.setVisibility(View.VISIBLE);
			      
			      miaosha_txt2_2.setVisibility(View.GONE);
			      timer_textView_2.setVisibility(View.VISIBLE);
			      
			  }
		  }
		  
		  miaosha();
		  res=true;

	  }else{
		  aq.id(R.id.miaosha_rel).gone();
		  aq.id(R.id.miaosha_rel_2).gone();
	  }
	  
	  return res;
	  
  }

	/**
	 * The entry with is_parent "0" fills the top row; others go into the hidden list. Tags hold
	 * "link,id,type" and the click handlers split them on commas.
	 */
	void openotheractivie(List<CommonProtoBufResult.Map> bank_act_list) {
		if (bank_act_list != null && bank_act_list.size() > 0) {
			aq.id(R.id.ali_activit).visible();
			aq.id(R.id.other_bank_1).visible();
			aq.id(R.id.other_bank_2).gone();
			if (bank_act_list.size() > 1) {
				aq.id(R.id.icon_arrow_id_other).image(R.drawable.arrow_down);
			} else {
				aq.id(R.id.icon_arrow_id_other).image(R.drawable.icon_arrow);
			}
			final List<CommonProtoBufResult.Map> list = bank_act_list;
			LinearLayout others = (LinearLayout) aq.id(R.id.other_bank_2)
					.getView();
			others.removeAllViews();
			for (int i = 0; i < bank_act_list.size(); i++) {
				View conv = layoutInflater.inflate(R.layout.detail_activi, null);
				String bank_act_title = bank_act_list.get(i).get(
						"bank_act_title");
				String bank_act_icon = bank_act_list.get(i).get("bank_act_icon");
				String bank_act_link = bank_act_list.get(i).get("bank_act_link");
				String is_parent = bank_act_list.get(i).get("is_parent");
				String bank_act_id = bank_act_list.get(i).get("bank_act_id");
				if (is_parent.equals("0")) {
					aq.id(R.id.other_logo).image(bank_act_icon);
					aq.id(R.id.other_tip).text(bank_act_title);
					aq.id(R.id.other_tip)
							.getView()
							.setTag(
									bank_act_link + "," + bank_act_id + ","
											+ bank_act_list.get(i).get("bank_type"));
					aq.id(R.id.other_tip).clicked(
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(final View v) {
									activit_v = v;

									// 只有一个活动时直接打开，否则展开或收起活动列表
									if (list.size() == 1) {
										if (DdUtil
												.userLogin(
														mthis,
														true,
														new ILoginCallBack() {
															@Override
															public void OnLogin() {

																if (DdUtil
																		.getDynamicid(
																				mthis)
																		.equals(
																				"0")) {
																	// The dialog text is a fixed message; confirming
																	// opens registration with request 1012, which
																	// onActivityResult uses to open the page from
																	// activit_v.
																	DdUtil.showDialog(
																			mthis,
																			"\u60a8\u4e3a\u5fae\u535a\u8d26\u6237\uff0c\u9700\u8981\u5b8c\u5584\u4e01\u4e01\u8d26\u6237\u4fe1\u606f\u624d\u80fd\u8fdb\u884c\u8d2d\u4e70,\u786e\u5b9a\u8981\u5b8c\u5584\u4e01\u4e01\u8d26\u6237\u4fe1\u606f\u5417\uff1f",
																			new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																					Intent it = new Intent(
																							mthis,
																							UserRegisterActivity.class);
																					it.putExtra(
																							"come_from",
																							"userCenter");
																					it.putExtra(
																							"coupon_type_t",
																							1);
																					startActivityForResult(
																							it,
																							1012);
																				}
																			});
																} else if (!DdUtil
																		.canBuy(mthis)) {
																	// Accounts without purchase rights get a dialog
																	// whose confirm opens the page, and iLoginCallBack
																	// opens it after relogin.
																	DialogInterface.OnClickListener ol = new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			Intent it = new Intent(
																					mthis,
																					WebViewActivity.class);
																			it.putExtra(
																					"url",
																					v.getTag()
																							.toString()
																							.split(
																									",")[0]
																							+ "?disid="
																							+ cid
																							+ "&mapid="
																							+ cityno
																							+ "&bankactid="
																							+ v.getTag()
																									.toString()
																									.split(
																											",")[1]
																							+ "&userid="
																							+ DdUtil
																									.getUserId(mthis)
																							+ "&dynamic_pwd="
																							+ DdUtil
																									.getDynamicid(mthis)
																							+ "&platform=a"
																							+ "&banktype="
																							+ v.getTag()
																									.toString()
																									.split(
																											",")[2]);
																			it.putExtra(
																					"tit",
																					"活动详情");
																			startActivity(it);
																		}
																	};
																	DdUtil
																			.showDialog(
																					mthis,
																					"您为第三方账号，需要使用丁丁账户登录才能进行购买",
																					"稍后再说",
																					"进行购买",
																					ol);

																	DdUtil.iLoginCallBack = new ILoginCallBack() {

																		@Override
																		public void OnLogin() {
																			Intent it = new Intent(
																					mthis,
																					WebViewActivity.class);
																			it.putExtra(
																					"url",
																					v.getTag()
																							.toString()
																							.split(
																									",")[0]
																							+ "?disid="
																							+ cid
																							+ "&mapid="
																							+ cityno
																							+ "&bankactid="
																							+ v.getTag()
																									.toString()
																									.split(
																											",")[1]
																							+ "&userid="
																							+ DdUtil
																									.getUserId(mthis)
																							+ "&dynamic_pwd="
																							+ DdUtil
																									.getDynamicid(mthis)
																							+ "&platform=a"
																							+ "&banktype="
																							+ v.getTag()
																									.toString()
																									.split(
																											",")[2]);
																			it.putExtra(
																					"tit",
																					"活动详情");
																			startActivity(it);
																		}
																	};
																} else {
																	Intent it = new Intent(
																			mthis,
																			WebViewActivity.class);
																	it.putExtra(
																			"url",
																			v.getTag()
																					.toString()
																					.split(
																							",")[0]
																					+ "?disid="
																					+ cid
																					+ "&mapid="
																					+ cityno
																					+ "&bankactid="
																					+ v.getTag()
																							.toString()
																							.split(
																									",")[1]
																					+ "&userid="
																					+ DdUtil
																							.getUserId(mthis)
																					+ "&dynamic_pwd="
																					+ DdUtil
																							.getDynamicid(mthis)
																					+ "&platform=a"
																					+ "&banktype="
																					+ v.getTag()
																							.toString()
																							.split(
																									",")[2]);
																	it.putExtra(
																			"tit",
																			"活动详情");
																	startActivity(it);
																}

															}
														})) {
										}
									} else {
										if (aq.id(R.id.other_bank_2)
												.isVisible()) {
											aq.id(R.id.other_bank_2).gone();
											aq.id(R.id.icon_arrow_id_other)
													.image(R.drawable.arrow_down);

										} else {
											aq.id(R.id.other_bank_2)
													.visible();
											aq.id(R.id.icon_arrow_id_other)
													.image(R.drawable.arrow_up);

										}
									}

								}
							});
				} else {
					ImageView othericon = (ImageView) conv
							.findViewById(R.id.ali_tip_image_logo_2);
					aq.id(othericon).image(bank_act_icon);
					((TextView) (conv.findViewById(R.id.ali_tip_2)))
							.setText(bank_act_title);
					conv.setTag(bank_act_link
							+ ","
							+ bank_act_id
							+ ","
							+ bank_act_list.get(i).get("bank_type"));
					// Child rows repeat the single-activity checks for their own tag.
					conv.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							activit_v = v;
							if (DdUtil.userLogin(mthis, true,
									new ILoginCallBack() {
										@Override
										public void OnLogin() {
											if (DdUtil.getDynamicid(mthis)
													.equals("0")) {
												DdUtil.showDialog(
														mthis,
														"\u60a8\u4e3a\u5fae\u535a\u8d26\u6237\uff0c\u9700\u8981\u5b8c\u5584\u4e01\u4e01\u8d26\u6237\u4fe1\u606f\u624d\u80fd\u8fdb\u884c\u8d2d\u4e70,\u786e\u5b9a\u8981\u5b8c\u5584\u4e01\u4e01\u8d26\u6237\u4fe1\u606f\u5417\uff1f",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent it = new Intent(
																		mthis,
																		UserRegisterActivity.class);
																it.putExtra(
																		"come_from",
																		"userCenter");
																it.putExtra(
																		"coupon_type_t",
																		1);
																startActivityForResult(
																		it, 1012);
															}
														});
											} else if (!DdUtil.canBuy(mthis)) {
												DialogInterface.OnClickListener ol = new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Intent it = new Intent(
																mthis,
																WebViewActivity.class);
														it.putExtra(
																"url",
																v.getTag()
																		.toString()
																		.split(
																				",")[0]
																		+ "?disid="
																		+ cid
																		+ "&mapid="
																		+ cityno
																		+ "&bankactid="
																		+ v.getTag()
																				.toString()
																				.split(
																						",")[1]
																		+ "&userid="
																		+ DdUtil.getUserId(mthis)
																		+ "&dynamic_pwd="
																		+ DdUtil.getDynamicid(mthis)
																		+ "&platform=a"
																		+ "&banktype="
																		+ v.getTag()
																				.toString()
																				.split(
																						",")[2]);
														it.putExtra(
																"tit",
																"活动详情");
														startActivity(it);
													}
												};
												DdUtil.showDialog(
														mthis,
														"您为第三方账号，需要使用丁丁账户登录才能查看订单",
														"稍后再说",
														"进行购买",
														ol);

												DdUtil.iLoginCallBack = new ILoginCallBack() {

													@Override
													public void OnLogin() {
														Intent it = new Intent(
																mthis,
																WebViewActivity.class);
														it.putExtra(
																"url",
																v.getTag()
																		.toString()
																		.split(
																				",")[0]
																		+ "?disid="
																		+ cid
																		+ "&mapid="
																		+ cityno
																		+ "&bankactid="
																		+ v.getTag()
																				.toString()
																				.split(
																						",")[1]
																		+ "&userid="
																		+ DdUtil.getUserId(mthis)
																		+ "&dynamic_pwd="
																		+ DdUtil.getDynamicid(mthis)
																		+ "&platform=a"
																		+ "&banktype="
																		+ v.getTag()
																				.toString()
																				.split(
																						",")[2]);
														it.putExtra(
																"tit",
																"活动详情");
														startActivity(it);
													}
												};
											} else {
												Intent it = new Intent(mthis,
														WebViewActivity.class);
												it.putExtra("url",
														v.getTag().toString()
																.split(",")[0]
																+ "?disid="
																+ cid
																+ "&mapid="
																+ cityno
																+ "&bankactid="
																+ v.getTag()
																		.toString()
																		.split(
																				",")[1]
																+ "&userid="
																+ DdUtil.getUserId(mthis)
																+ "&dynamic_pwd="
																+ DdUtil.getDynamicid(mthis)
																+ "&platform=a"
																+ "&banktype="
																+ v.getTag()
																		.toString()
																		.split(
																				",")[2]);
												it.putExtra("tit", "活动详情");
												startActivity(it);
											}

										}
									})) {
							}
						}
					});

					others.addView(conv);
				}

			}
		}
	}

	/**
	 * 展示收藏此优惠的菜单（支付宝钱包 / 丁丁口袋）
	 * 
	 * @param anchor
	 */
	public void showPocketGrid(View anchor) {
		if (mPocketGrid == null) {
			mPocketGrid = new QuickActionGrid(this);
			mPocketGrid.setTitle("收藏此优惠");
			if (canPutIntoAlipay()) {
				mPocketGrid.addQuickAction(new MyQuickAction(this,
						R.drawable.ic_alipay_enable, "支付宝钱包"));
			} else {
				mPocketGrid.addQuickAction(new MyQuickAction(this,
						R.drawable.ic_alipay_disable, "支付宝钱包"));
				mPocketGrid.setDismissOnClick(false);
			}
			mPocketGrid.addQuickAction(new MyQuickAction(this,
					R.drawable.ic_pocket, "丁丁口袋"));

			mPocketGrid
					.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() {
						@Override
						public void onQuickActionClicked(
								QuickActionWidget widget, int position) {
							// Position 0 is the wallet, position 1 the local pocket, which
							// rechecks after login so an entry added meanwhile is not stored
							// twice.
							if (position == 0) {
								addtoAlipay();
							} else {
								if (!isAddedToPocket()) {
									DdUtil.userLogin(mthis,
											new ILoginCallBack() {
												@Override
												public void OnLogin() {
													if (isAddedToPocket()) {
														DdUtil.showTip(mthis,
																"该优惠券已放入口袋");
													} else {
														// 未放进口袋，则放进
														putinPocket();

														if (mPocketGrid
																.isShowing()) {
															mPocketGrid
																	.dismiss();
														}
														DdUtil.showTip(mthis,
																"放入成功");
													}
												}
											});
								} else {
									DdUtil.showTip(mthis, "该优惠券已放入口袋");
								}
							}
						}
					});
		}

		if (canPutIntoAlipay()) {
			mPocketGrid.getQuickAction(0).setIcon(
					getResources().getDrawable(R.drawable.ic_alipay_enable));
		} else {
			mPocketGrid.getQuickAction(0).setIcon(
					getResources().getDrawable(R.drawable.ic_alipay_disable));
		}
		mPocketGrid.getQuickAction(0).setTitle(
				isAddedToAlipay() ? "已放入支付宝钱包" : "支付宝钱包");

		mPocketGrid.getQuickAction(1).setTitle(
				isAddedToPocket() ? "已放入口袋" : "丁丁口袋");
		mPocketGrid.show(anchor);
	}

	private boolean isAddedToAlipay() {
		return "1".equals(can_add_to_alipass);
	}

	private boolean isAddedToPocket() {
		return DBService.getinstance(mthis).isAddPocketed(baseUrl, mthis, cid);
	}

	/**
	 * Addable when the value is "0", or when a logged-out user views a non-purchase coupon.
	 */
	private boolean canPutIntoAlipay() {
		return can_add_to_alipass.equals("0")
				|| (!DdUtil.isUserLogin(mthis) && isNotBuy());
	}

	/**
	 * 跳转到积分菜单
	 */
	private void switchToPointMenu() {
		Intent it = new Intent(mthis, PointMenuActivity.class);
		it.putExtra("disid", cid);
		it.putExtra("coupon_name", title);
		it.putExtra("gold_limit", max_used_gold);
		it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
		it.putExtra("gold_rate", gold_rate);
		it.putExtra("is_takeout", is_takeout);
		it.putExtra("shipping_fee", shipping_fee);
		it.putExtra("takeout_least_money", takeout_least_money);
		it.putExtra("delivery_time_scope", delivery_time_scope);
		startActivity(it);

	}

	/**
	 * Thumbnail adapter over iamgePathsmall; every call inflates a new view.
	 */
	class MyAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return iamgePathsmall.length;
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
			View view = layoutInflater.inflate(R.layout.imageadptaer_detal, null);
			ImageView gallyimage = (ImageView) view
					.findViewById(R.id.gally_image);
			aq.id(gallyimage).image(iamgePathsmall[position], true, true);

			return view;
		}

	}

	/**
	 * Facility icon adapter over poi_facilitys; every call inflates a new view.
	 */
	class CanUserAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return poi_facilitys.length;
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
			View view = layoutInflater.inflate(R.layout.imageadpater_canuse, null);
			ImageView gallyimage = (ImageView) view
					.findViewById(R.id.gally_image);
			aq.id(gallyimage).image(poi_facilitys[position], true, true);

			return view;
		}

	}

	/**
	 * Lists the sibling coupons in extThrRsList, recycling rows through ViewHolder and
	 * highlighting the row whose coupon_id equals diId.
	 */
	private class MultiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return extThrRsList.size();
		}

		@Override
		public Object getItem(int position) {
			return extThrRsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			CommonProtoBufResult.Map single_coupon = extThrRsList.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.single_multi_coupon,
						null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.hot = (ImageView) convertView.findViewById(R.id.hot);
				holder.buy = (ImageView) convertView.findViewById(R.id.buy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String title = DdUtil.getStrNotNull(single_coupon.get("title"));
			// Text after the first "]" is shown, so "[Cafe]Half price" lists as "Half price".
			if (title.contains("]"))
				title = title.substring(title.indexOf("]") + 1, title.length());
			holder.title.setText(title);

			String strTip = single_coupon.get("coupon_flag");

			// The buy icon appears for sibling flags "1", "2" and "4" only.
			if ("1".equals(strTip) || "2".equals(strTip) || "4".equals(strTip)) {
				holder.buy.setVisibility(View.VISIBLE);
			} else {
				holder.buy.setVisibility(View.GONE);
			}
			if ("1".equals(single_coupon.get("is_hot"))) {
				holder.hot.setVisibility(View.VISIBLE);
			} else {
				holder.hot.setVisibility(View.GONE);
			}
			if (DdUtil.getStrNotNull(single_coupon.get("coupon_id")).equals(
					DdUtil.getStrNotNull(diId))) {
				convertView.setBackgroundResource(R.drawable.multi_coupon_select);
			} else {
				convertView.setBackgroundResource(R.color.transparent);
			}
			densityUtil.setTextViewWidthDetail(mthis, 2, holder.title, title,
					false);
			return convertView;
		}
	}

	/**
	 * Cached child views of one sibling-coupon row, stored as the row's tag.
	 */
	private class ViewHolder {
		TextView title;
		ImageView hot;
		ImageView buy;
	}

}
