package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.taldario.android.alipay.AlipayVoucher;
import com.taldario.android.anim.Animation3d;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DensityUtil;
import com.taldario.android.widget.MyScrollView;
import com.taldario.android.widget.QuickActionGrid;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.inte.IInti;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.sql.SqlQueryHelper;
import com.taldario.framework.util.CustomDigitalClock;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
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
 */
public class DetailAct extends BaseActivity implements IInti {
	MyScrollView scrlContent;
	private ImageView showPic;
	private LayoutInflater factory;
	private ProgressBar progressBar;
	private TextView title_tv;
	/** 放置点评内容 */
	private ListView listview;
	String distance; // 距离
	TextView pinfen;
	CustomDigitalClock clock;

	private TextView help_txt;

	String is_join;

	View other_poi_view;

	ImageView arrow_id;
	String refrush;

	String cid;

	View rel_rl_but1;

	String order_coupon_id;

	private QuickActionGrid mGrid, mPocketGrid;
	/** 放置点评内容最外层视图 */
	private View list_layout;
	Button buy;
	View jiayi, yuding_xiadan;

	String is_can_buy;

	TextView left_time_txt;

	public static TextView timer_textView, timer_textView_2;
	public static TextView miaosha_txt1, miaosha_txt1_2;
	public static TextView miaosha_txt2, miaosha_txt2_2;
	private View rel_a;

	TextView near_distant;

	ImageView attion_image;
	TextView yuanjia;
	LayoutInflater layoutInflater;

	private static String smallpic;
	public static String smallImagePath = "http://timg.coupons.example/city/images/small/" + DetailAct.smallpic;

	Button chang_menu;

	TextView near_phone_id;

	View phone_rel;
	LayoutInflater mInflater;

	String level_id;

	private Integer like_count;

	View cover_layout;

	Animation picshow;

	private String checkcode;

	private String orderType;

	String pay_type, contents;

	private String is_show_poi;

	View dianping_new;

	ImageView bag_pocket;

	String has_act;

	String has_card;
	String flower_num;

	boolean fileCache;

	View nearest_poi;
	TextView other_poi;

	PopupWindow popupWindow;

	TextView near_poi_name, near_address;

	long end_timer, begin_timer, current_timer;

	Bitmap relBit;

	ImageView ewm;

	View activit_v;

	String golden_flower_num;
	String gold_num;

	private HashMap<String, String> nearinfo;

	ImageView img_map;

	public static String couponId;

	static String focusOperateType;

	LinearLayout can_user;
	LinearLayout use_need, default_menu;

	// 个数
	int count;

	CommonProtoBufResult.Map info;

	private TextView shenjiaT;

	private int current_ads_num = 0;

	private boolean isClicked;

	private String avg_money;

	private boolean frompocket;
	TextView avg_money_textview;

	TextView ewm_code_text;

	private float preferential_total;

	private float quondam_total;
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

	/**
	 * These statics are shared by every DetailAct and are reset in onCreate so that values from an
	 * earlier detail screen do not carry over.
	 */
	public static String begt = "";
	public static String begday = "";
	public static String sec_begin_time = "";

	public static Date sec_begin_timeDate;
	public static Date sec_end_timeDate;
	public static Date sec_cur_dateDate;

	String smsinfo;

	private LinearLayout typeicons;

	private String delivery_time_scope;

	private String is_takeout;

	private String dis_takeout_notes;

	private String takeout_least_money;

	private String shipping_fee;
	public static int left_time = 0;

	// 广告
	String[] poi_facilitys, imagePath, iamgePathsmall;
	public ViewPager mViewPager;
	private LinearLayout indicator;
	List<CommonProtoBufResult.Map> l;

	Animation3d animation3d;

	View image_g;
	public StringBuilder sinaContent;
	private ImageView zhankai;

	private TextView cold_content;
	private TextView like_num;
	TextView mzsm;
	Animation likebut;
	TextView allpoints;

	private String gold_rate;

	View chang_menu_rel;

	View poi_introduce_view;

	TextView show_coin_txt;
	PowerManager.WakeLock mWakeLock;

	ArrayList<ImageView> imageViews;
	private Gallery g;

	TextView rel_det_txt1, rel_det_txt2;
	boolean isScroll = true;

	private Animation down_anim;

	private ArrayList<View> views;

	boolean uporDown = true;

	boolean isFirstPocket = true;

	public static ArrayList<HashMap<String, String>> defaultMenu = null;
	boolean zhankaiFlag = false;

	Animation mzsm_up, mzsm_down, disclaimer_down;

	static int num = 0;

	boolean yanzheng = true;

	private String course_ids = "";
	private String can_add_to_alipass = "", buy_limit_money,
			buy_limit_count, buy_use_desc, use_state;

	private boolean need_show_multi_title = true;

	private String merchant_id;

	public static String coupon_flag;
	public static int isbegmiaosha = 0;

	private String activity_title;
	private MultiAdapter adapter;
	private String buy_use_desc_new;
	private String card_level;
	private String cityno;
	private DensityUtil densityUtil;
	private String diAddr;
	private String diCity;
	private String diDesc;
	private String diDianpingNum;
	private String diExpdate;
	String diExpdatestr;
	private String diId;
	private String diShowpic;
	private String diSm;
	private String diStartdate;
	private String diTitle;
	private String diTitle_o;
	private View dianping_list;
	String dilike;
	private String dis_anytime_refound;
	private String dis_changenotes;
	String dis_imgdetail_url;
	private String dis_isexpire_refound;
	private String dis_isgold;
	private String dis_isimgdetail;
	private String dis_islimit;
	private String dis_limit_remainder;
	private String dis_limit_type;
	private String dis_showpage;
	private String dis_usenotes;
	private String disclaimer;
	private String displayType;
	private String docId;
	String flower_ico;
	private HashMap<String, String> itemmap;
	private String like_flag;
	ScrollView m_scroll;
	private String main_title;
	private String max_used_gold;
	private String pid;
	View pocket_help_rel;
	private String poi_limit_notes;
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
	 * After the show animation only the cover is hidden; the disclaimer stays visible.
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
	boolean daijin_flag = true;
	boolean isMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared first so that onResume only reacts to an Alipay success reported after this
		// screen opened.
		DDService.isalipaySuccess = false;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfday = new SimpleDateFormat("yyyy-MM-dd");
		begt = "";
		begday = "";
		sec_begin_time = "";

		// A first coordinate of "0" means no position is known yet, so location setup is started
		// before the layout loads.
		if ("0".equals(DdUtil.getXy(mthis)[0])) {
			needLoactioninit();
		}
		setContentView(R.layout.coupon_detail_new);
		coupon_flag = "";
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Defaults to true when the caller does not pass this extra.
		need_show_multi_title = getIntent().getBooleanExtra(
				"need_show_multi_title", true);
		initView();

		DdUtil.displayWidth(mthis);
		tjmap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"tjmap");
		refrush = getIntent().getStringExtra("refrush");
		itemmap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"itemmap");

		// Later code reads from tjmap and passes it on when opening other screens, so a missing
		// extra becomes an empty map.
		if (tjmap == null) {
			tjmap = new HashMap<>();
		}

		use_state = getIntent().getStringExtra("use_state");
		pay_type = getIntent().getStringExtra("pay_type");
		fromT = getIntent().getStringExtra("fromT");
		frompocket = getIntent().getBooleanExtra("frompocket", false);
		disclaimer_down = AnimationUtils.loadAnimation(mthis,
				R.anim.sing_down);
		// show_coin_layout is removed only once the sing_down animation has finished, so the slide
		// stays visible.
		disclaimer_down.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				((MyQuery) aq.id(R.id.show_coin_layout)).gone();
			}
		});

		// Every aq call in this method comes after this line. The fields and views above are set
		// up before it.
		super.onCreate(savedInstanceState);

		((MyQuery) aq.id(R.id.ali_activit)).gone();
		((MyQuery) aq.id(R.id.ali_activit_2)).gone();
		getDataByNet();
		init();

		// Only loads the coupon data while isCouponType is true; the field starts as true.
		if (isCouponType) {
			dealfun();
		}

		r_complaint = (RelativeLayout) findViewById(R.id.r_complaint);
		r_complaint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "";
				// The server_url resource selects the production complaint page; any other
				// resource id uses the test host.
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
				// Uses request code 100, the same code used to open PrivilegeDesc.
				startActivityForResult(intent, 100);
			}
		});

	}

	/**
	 * Both containers are emptied first, so calling this again for a new response does not
	 * duplicate entries. Entries from the result list are added before entries from the ext-two
	 * list, each in list order.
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
	 * drainage_location "1" puts the view in ll_yinliu1 and "2" puts it in ll_yinliu2. Any other
	 * value inflates the view but never attaches it. The logo is shown only when logo_image is
	 * non-empty.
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
		aq.id(yinliu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared map is rewritten on every click. redirect_type "4" keeps its own id;
				// any other type replaces id with wap_url before dispatch.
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

	@Override
	protected void onDestroy() {
		// Releases the wake lock taken in init. WakeLock.release throws a RuntimeException if the
		// lock is not held, so any exception is caught so that super.onDestroy still runs.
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
	 * Waits 10000 ms once on a Timer thread, then switches back to the UI thread to read the
	 * "detail_but" preference.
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

	public void init() {
		mInflater = LayoutInflater.from(this);
		initAnim();
		// num is static and shared by every DetailAct, so it is reset for each new screen.
		num = 0;
		// Held for the life of the screen and released in onDestroy.
		mWakeLock = DdUtil.keepweak(mthis);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		factory = LayoutInflater.from(mthis);
	}

	void showdiandan() {
	}

	public void dealfun() {
		// When opened from the pocket, a cached response is used whatever its age. A missing cache
		// entry or one that fails to parse falls back to the network.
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

		other_poi_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, PrivilegeDesc.class);
				intent.putExtra("id", cid);
				intent.putExtra("json", bin);
				intent.putExtra("cityno", cityno);
				// dis_islimit "3" opens PrivilegeDesc with type "4"; every other value uses type
				// "2".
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

	private void getFromUrl() {
		// Cache time passed to getBin. It is DBService.hour1 by default and stays 0 when the
		// screen is opened with fromuserwatch "1".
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
				// A cached response whose coupon_flag is "4" also forces the cache time to 0. A
				// cache entry that fails to parse leaves ct unchanged.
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
						// A flag of "0" ends the screen after showing the server's reason. A
						// missing flag is treated as success.
						if (bin.getInfoMap().get("flag") != null
								&& "0".equals(bin.getInfoMap().get("flag"))) {
							DdUtil.showTip(mthis, bin.getInfoMap()
									.get("reason"));
							finish();
						} else {
							dealGetJsonAfter(bin);

							String url = DBService.filterKey(baseUrl);

							// Single quotes are doubled for the SQL literal; for example a key a'b
							// becomes 'a''b'.
							String sql = "select _id from " + DDService.TNameCache_bin + " where key='"
									+ url.replace("'", "''") + "' and type='ddputinpock'";
							// This local num hides the static num field.
							int num = SqlQueryHelper.getinstance(mthis).selectCount(sql);
							// The fresh bytes are saved only when this key is already stored with
							// type ddputinpock. The expiry is computed from diExpdate with sdf
							// (yyyy-MM-dd HH:mm:ss).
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

	@Override
	protected void onResume() {
		if (DDService.isalipaySuccess) {
			setAlipyPutIn();
		}
		setScrl();
		// Data is refreshed on resume only for a logged-in user with coupon_flag "2", "4" or "5".
		if (DdUtil.isUserLogin(mthis) && coupon_flag != null
				&& (coupon_flag.equals("2") || coupon_flag.equals("5") || coupon_flag.equals("4")
						)) {
			nearUrl();
		}

		String isInstall = DdUtil.readPreferences(mthis, "isInstall", "0");

		// Runs once per "isInstall" flag: the flag is cleared before the refresh, and only when
		// the Alipay app is found installed.
		if ("1".equals(isInstall) && !(DdUtil.isAppInstalled(mthis,"com.eg.android.AlipayGphone")==null)) {

			DdUtil.writePreferences(mthis, "isInstall", "0");
			isaddAlipay = true;
			nearUrl();
		}
		super.onResume();
	}

	/**
	 * Consumes the success flag so the same payment is applied only once, and marks the coupon as
	 * already added.
	 */
	private void setAlipyPutIn() {
		DDService.isalipaySuccess = false;
		can_add_to_alipass = "1";
	}

	/**
	 * can_add_to_alipass "0" means the coupon can still be added, so putin is called and its
	 * callback sets it to "1". When isaddAlipay is set, it is consumed here, so that path runs
	 * once per request.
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
				// When adding is not possible and isNotBuy holds, the user is asked to log in. The
				// callback re-arms isaddAlipay for the next call.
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

}
