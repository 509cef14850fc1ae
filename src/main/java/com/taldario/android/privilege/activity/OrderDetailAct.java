/*
 * Shows the signed-in user one coupon order and handles the actions offered on it. onCreate and
 * onResume both reach initOrderUrl. That method first fills the screen from the order map passed
 * in the intent (init, checkOrderStauts, the QR request) and then requests the order detail.
 * OnGetBinListenerClazz applies the response to shared fields such as infoMap, pass_id, is_alipay
 * and the takeout data, and then to the layout. Visibility is set by several passes in turn, so a
 * later pass can undo an earlier one. The class also covers the Alipay wallet pass, gifting by
 * WeChat, SMS or MMS, a review form with photos and optional social sharing, and merchant phone
 * lookup.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.renren.mobile.rmsdk.core.async.ResponseListener;
import com.renren.mobile.rmsdk.core.exception.RRException;
import com.renren.mobile.rmsdk.share.PublishLinkShareRequest;
import com.renren.mobile.rmsdk.share.PublishLinkShareResponse;
import com.taldario.android.alipay.AlipayVoucher;
import com.taldario.android.alipay.MobileSecurePayHelper;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.OAuth;
import com.taldario.android.widget.QuickActionGrid;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.IshareLogin;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.Tools;
import com.taldario.framework.weibo.GivingQrcodeToFriend;
import com.taldario.framework.weibo.KaixinGetToken;
import com.taldario.framework.weibo.ShareToKaixin;
import com.taldario.framework.weibo.ShareToWeiboUtil;
import com.taldario.framework.widget.CustomRatingBar;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.NameValuePair;

/**
 * 优惠券订单详情
 *
 * 选单订单详情页
 *
 * 订单的详情
 */
public class OrderDetailAct extends CameraActivity {
	private static final int PUT_INT = 1;
	private static final int TO_CHECK = 2;
	/**
	 * Preference keys that record whether review sharing is switched on for each platform.
	 * CheckAccessToken and the share icon listeners read and write the same keys, but as string
	 * literals.
	 */
	private static final String SHARE_SINA = "dpa_share_sina";
	private static final String SHARE_TENCENT = "dpa_share_tencent";
	private static final String SHARE_KAIXIN = "dpa_share_kaixin";
	private static final String SHARE_RENREN = "dpa_share_renren";
	/*** 点评返回 ***/
	public static List<CommonProtoBufResult.Map> resultlist;
	/**
	 * Extra result list from the same order-detail response as resultlist. The review screens
	 * receive it wrapped in a map under the key "value".
	 */
	public static List<CommonProtoBufResult.Map> extresultlist;
	/**
	 * Set in disFuDaiPlayAct only when the order has an external activity, and cleared in
	 * onDestroy. Because it is static, it outlives the instance and is readable from other
	 * classes.
	 */
	public static String act_url;//活动领取记录的url
	/**
	 * Static handle to the instance that last ran initViews, so finishSelf can close this page
	 * from elsewhere. Only one instance is held at a time; a newer page replaces the older
	 * reference.
	 */
	private static Activity mstatic;
	/**
	 * Order fields received as the "itemmap" extra, possibly overwritten with ids from a launch
	 * URI in intidata. init reads display fields from it and initOrderUrl builds the request from
	 * its ids, so it must be set before either runs. intidata replaces a null map with an empty
	 * one.
	 */
	private HashMap<String, String> fromOrderMap;
	private LinearLayout show_order_activity_tow;//外链
	private RelativeLayout order_activity_rel;
	private ImageView order_activity_imageview2;
	private TextView order_activity_tv;//外链的标题
	private TextView order_total_price_tv, each_order_price_tv,
			total_real_pay_tv, buy_total_num_tv;    
	private TextView order_total_price_tv_2, each_order_price_tv_2,
			total_real_pay_tv_2, buy_total_num_tv_2;
	// 退款按钮Linear布局
	private LinearLayout apply_for_refund_lin;//申请退款
	// 退款一键申请按钮
	private Button apply_for_refund_btn;
	private ImageView can_refund_img;
	private TextView can_refund_tv;
	private ImageView refund_split_line; // 退款按钮下面的分割线
	/**
	 * Share menu built on the first share tap and reused after that, so its text reflects diTitle
	 * as it was at that first tap.
	 */
	protected QuickActionGrid mGrid;
	/**
	 * The ViewInject annotations bind these text views by id and name the click method as their
	 * handler.
	 */
	@ViewInject(id = R.id.call2, click = "click")
	TextView mCallText2;

	@ViewInject(id = R.id.call3, click = "click")
	TextView mCallText3;

	/**
	 * Takeout call entry. checkOrderStauts hides it, and the response handler shows it only for
	 * unused orders whose is_takeout is "1" and whose type is not "5".
	 */
	private RelativeLayout r_call_out_dinner; // 外卖
	String user_price;
	/**
	 * Store id from the order-detail response, forwarded to the review screens as "pid".
	 */
	private String poi_id = "";

	/**
	 * 券的id
	 */
	private String cid; //优惠券ID
	/**
	 * Result of the most recent WeChat or SMS gifting attempt.
	 */
	private boolean isGave = false;
	/**
	 * Copied from fromOrderMap in init and used as the key for the local "given_to_friend" record.
	 * It stays empty until init has run.
	 */
	private String order_coupon_id = "";
	/**
	 * Read from the intent map before any launch-URI override. It becomes the biz_mark_id in
	 * activity-receive-record requests.
	 */
	String my_order_coupon_id;
	/**
	 * Taken from fromOrderMap in init. A value of "1" selects the used branch in checkOrderStauts.
	 */
	String use_state;
	String use_time;
	private ArrayList<HashMap<String, String>> defaultMenu;

	/**
	 * Code type sent with gift links. pop_give_to_friend computes it from orderType and maps only
	 * "6" to "10".
	 */
	String codetype;

	/**
	 * 商铺id
	 */
	String pid;
	/**
	 * Raw scan_gold_num from the response. It is shown as a whole number, or hidden when empty or
	 * when it truncates to zero.
	 */
	private String scan_get_gold;

	/**
	 * Each flag being true means a successful review will also be posted to that platform.
	 * CheckAccessToken, CheckAccessTokenFirst and the icon taps set the flags; askDianping and
	 * synchronousDianPing read them.
	 */
	boolean kaixin_share_flag;
	boolean tengxun_share_flag;
	boolean renren_share_flag;
	boolean sina_share_flag;

	private String brand_name;
	private String buy_total_num;
	private String can_use_cd_name;
	private String can_use_poi_address;
	private String can_use_poi_id;
	private String can_use_poi_name;
	private String can_use_poi_tel;
	private String coupon_use_end_date;
	private String detail_title;
	private String diDesc;
	private String diTitle;
	/**
	 * Phone-number picker dialog built by showdialog. The shared listener ol dismisses it before
	 * dialing.
	 */
	Dialog dialog;
	private String disclaimer;
	Animation disclaimer_down;
	private String each_order_price;
	EditText edit_txt;
	private String external_detail_desc;
	private String external_detail_image;
	private String external_detail_title;
	private String external_logo_image;
	private String external_receive_state;
	private String external_redirect_type;
	private String external_unpay_attention;
	private String external_wap_url;
	/**
	 * Gallery in the full-size photo viewer. It is rebuilt each time a thumbnail is tapped.
	 */
	private Gallery g;
	private String gold_rate;
	/**
	 * Small and full-size review photo URLs, paired by index after splitting the comma-separated
	 * server values.
	 */
	String[] iamgePathsmall;
	String[] imagePath;
	String img;
	ImageView img_1;
	ImageView img_2;
	ImageView img_3;
	private ImageView img_addimg;
	ImageView img_x1;
	ImageView img_x2;
	ImageView img_x3;
	ImageView img_x_sel;
	/**
	 * Info map of the last order-detail response. It is null until the first response arrives,
	 * which is why the expired re-buy button checks it before use.
	 */
	private CommonProtoBufResult.Map infoMap;
	/**
	 * True while a photo slot is shaking after a long press; set back to false when a delete icon
	 * is tapped.
	 */
	boolean isShake;
	private String is_limited;
	private String is_takeout_str;
	private String isexpire;
	ImageView kaixin_share;
	/**
	 * Photo slot that received the most recent picture. submitFinishCallback tags it with the
	 * uploaded path, or hides it on failure.
	 */
	RelativeLayout lastrl;
	LinearLayout ll_orderlist;
	private String logo_image;
	String name;
	private String orderType;
	private String order_total_price;
	/**
	 * Order id from the launch URI or the "order_id" extra. It is sent to the activity-info and
	 * refund screens.
	 */
	private String orderid;
	List<NameValuePair> params;
	/**
	 * Non-empty when the order already has a pass in the Alipay wallet. It decides whether taps
	 * add the voucher (current_action 1) or open the existing pass (current_action 2).
	 */
	String pass_id;
	private String pay_state;
	private String pay_type;
	Animation picshow;
	String poi_content;
	private String poi_name;
	/**
	 * 订单的二维码
	 */
	private Bitmap qRBitmap;
	/**
	 * Original and discounted totals copied from fromOrderMap in the response handler for order
	 * types other than "1". Only cashToPay reads them.
	 */
	private String quondam_total;
	private String redirect_type;
	/**
	 * Response flag controlling the refund area: "1" shows the refund button, while "0" or empty
	 * shows the explanatory text instead.
	 */
	private String refound_button_show;
	/**
	 * Starts as the intent map's refund_status. The response handler later overwrites it with the
	 * server's "refound_state".
	 */
	private String refund_status;
	ImageView renren_share;
	RelativeLayout rl1;
	RelativeLayout rl2;
	RelativeLayout rl3;
	/**
	 * Slot layout chosen by the last long press. The two shake animations restart each other on
	 * it.
	 */
	RelativeLayout rl_sel;
	Animation sanke;
	Animation sanke2;
	/**
	 * Service and environment score bars. Submitting requires both to be above zero.
	 */
	SeekBar seekbar_round;
	SeekBar seekbar_service;
	String shareContent;
	ImageView sina_share;
	/**
	 * Rating bars the user has touched, in order of first touch. mOnDataChange sorts the list in
	 * place, and submission reads it for per-course stars.
	 */
	List<CustomRatingBar> starbarList;
	/**
	 * Submitted course ratings as "courseId_stars" pairs joined by commas.
	 */
	StringBuffer starsBuffer;
	private String takeout_address;
	private String takeout_remark;
	private String takeout_tel;
	private String takeout_time;
	private String takeout_username;
	ImageView tengxun_share;
	private String total_real_pay;
	private ImageView twoCodeImageView;
	private LinearLayout typeicons; // 优惠券的各位大图标。
	String url;
	private String wap_url;
	private TextView wordcount;
	/**
	 * Phrases for the auto-written review. One is picked at random for each top-rated course with
	 * five or four stars.
	 */
	String[] fiveStar = { "超棒", "很好吃", "超赞", "值得推荐" };
	String[] fourStar = { "还不错", "赞一个" };
	Random rnd = new Random();
	/**
	 * Lets the first onResume after the review form appears skip the share-token recheck. The form
	 * has just run CheckAccessTokenFirst at that point.
	 */
	boolean isFirst = true;
	/**
	 * True when the response's is_takeout is "3". It is one of the conditions in isTakeoutCoupon.
	 */
	boolean isTakeOutTicket = false;
	/**
	 * Set on the first touch of the review text. From then on the rating callback stops
	 * overwriting the text with suggestions.
	 */
	private boolean isComentTextEdited = false;
	/**
	 * Last review text seen by the watcher. selPicCallback restores it after the photo picker
	 * returns.
	 */
	String txt = "";
	/**
	 * Tracking map from the "tjmap" extra, or an empty map. It is forwarded to payment and re-buy
	 * screens.
	 */
	private HashMap<String, String> tjmap = new HashMap<String, String>();
	/**
	 * onResume reads this after the Alipay client has been installed, to resume the action the
	 * user started.
	 */
	private int current_action = 1;//1.添加到支付宝2打开支付宝
	/**
	 * Reward text for an already written review. It is shown in order_rewardmsg_tv and passed to
	 * the review list.
	 */
	private String mComment_gold_num = "";
	/**
	 * Keeps txt in step with the review box, swaps the pencil hint background, and shows the
	 * remaining characters out of 140.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				txt = s.toString();
			}
			// 有内容时去掉铅笔背景
			if (s != null && s.toString().length() > 0) {
				// Removing the pencil drawable also drops its padding, so fixed padding is set to
				// keep the text off the edges.
				edit_txt.setBackgroundDrawable(null);
				edit_txt.setPadding(10, 10, 10, 10);
			} else {
				edit_txt.setBackgroundResource(R.drawable.pencil);
			}
			// DdUtil.checkWordNum works out the remaining count against a 140-character limit; its
			// exact rule is not shown here.
			wordcount.setText("你还可以写"
					+ DdUtil.checkWordNum(mthis, edit_txt, s, 140) + "字");
		}
	};
	boolean isUp = true;
	boolean isFromPush = false;
	/**
	 * Starts at "0" and is replaced by the response's is_alipay before disFuDaiPlayAct reads it.
	 */
	String is_alipay = "0";
	/**
	 * Parallel "@"-joined strings built in PhoneListener. Index i of phone_all is the number for
	 * entry i of ap_all.
	 */
	String phone_all = "";
	String ap_all = "";
	// 是否去点评
	boolean isdianping = false;
	/**
	 * City id from the response, sent as city_id in getAlipayAct.
	 */
	String dis_city = "";
	/**
	 * 上传后取得的图片路径
	 */
	final StringBuffer sb = new StringBuffer();
	/**
	 * Stops setdianpingView from building the review form twice. askDianping resets it before
	 * reloading the order after a successful submit.
	 */
	boolean isLoad = false;
	/**
	 * Asks whether to pick a review photo from the album or take one. Both paths come back through
	 * selPicCallback.
	 */
	OnClickListener delp = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String[] menu = { "从相册选择", "拍照上传" };
			new AlertDialog.Builder(mthis).setTitle("请选择上传方式")
					.setItems(menu, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 is the album item and index 1 the camera item, matching the
							// order of the menu array.
							if (which == 0) {
								albumGet();
							} else if (which == 1) {
								cameraGet();
							}
						}
					}).create().show();
		}
	};
	private boolean yanzheng = true;
	// 点评同步到人人网的结果
	private Handler mHandler = new Handler() {

		// Shows the outcome of syncing a review to Renren. Background Renren callbacks send what 1
		// for success and 0 for failure. Because the handler is built during field initialisation
		// on the thread that creates the activity, the tips appear on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DdUtil.showTip(mthis, "出错了，点评同步到人人网失败！");
				break;
			case 1:
				DdUtil.log("点评同步到人人成功！");
				DdUtil.showTip(mthis, "您的点评已经成功同步到人人网！");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	// 按钮文字中空格后的部分为电话号码
	OnClickListener ol = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each dial button's text has the form "拨打电话 <number>". For example "拨打电话 12345"
			// splits at the first space into two parts, and the second part, "12345", is dialed.
			dialog.dismiss();
			Button b = (Button) v;
			String tel = b.getText().toString();
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + tel.split(" ", 2)[1]));
			startActivity(intent);
		}
	};

	/**
	 * Finishes whichever instance last ran initViews; does nothing if none has.
	 */
	public static void finishSelf() {
		if (mstatic != null) {
			mstatic.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inherited flag, set before the superclass onCreate is called.
		isNeedCut = true;
		Uri uri = getIntent().getData();
		// The isfrompush query parameter makes the detail request show page loading. It also sends
		// the user to the main screen when the server returns flag "0".
		if (uri != null && uri.getQueryParameter("isfrompush") != null) {
			isFromPush = true;
		}
		// The layout is inflated and views are looked up before super.onCreate is called, so the
		// fields are already bound when the superclass runs.
		setContentView(R.layout.check_order);
		initViews();
		super.onCreate(savedInstanceState);
		// Tracking data is optional. A missing extra becomes an empty map so later put and forward
		// calls never see null.
		tjmap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"tjmap");
		if (tjmap == null) {
			tjmap = new HashMap<String, String>();
		}
		// Login and order loading start only after the layout and view fields exist, because
		// intidata ends in initOrderUrl, which touches them.
		intidata();
		mCallText2.setText(StrUtil.changeTextStyle(
				getString(R.string.call_if_drawback), 11, 23, Color.BLUE));
		mCallText3.setText(StrUtil
				.changeTextStyle(
						"如需人工帮助,可致电客服:400-555-0100", 13,
						25, Color.BLUE));
	}

	@Override
	protected void onDestroy() {
		// Clears the static activity URL so a later page does not reuse this order's record
		// address.
		act_url = null;
		super.onDestroy();
		// Restores the QR image view to 220 by 220 and makes it visible whenever a QR bitmap was
		// loaded.
		if (qRBitmap != null) {
			// 清空二维码的时候重新恢复imageview内存占位
			ViewGroup.LayoutParams params = twoCodeImageView.getLayoutParams();
			params.height = 220;
			params.width = 220;
			twoCodeImageView.setLayoutParams(params);
			aq.id(R.id.tow_code).visible();
		}

	}

	/**
	 * 我的活动链接页的信息接口
	 * 
	 */
	private void getAlipayAct() {
		// The row is hidden before the request, so it stays hidden on error or when the server
		// flag is not "1".
		aq.id(R.id.show_order_activity_tow).gone();
		// Sends city, coupon type, coupon id and order id. getStrNotNull keeps a missing city from
		// showing up in the query as the word "null".
		String url = DdUtil.getUrl(mthis, R.string.get_activity_coupon_info)
				+ "?city_id=" + DdUtil.getStrNotNull(dis_city)
				+ "&business_type=3&coupon_type=" + orderType + "&dis_id=" + cid
				+ "&order_id=" + orderid;
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, false, false,
				new OnGetBinListener() {
					@Override
					public void onGet(int percent) {
					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						if (bin != null) {
							CommonProtoBufResult.Map map;
							try {
								map = bin.getInfoMap();
								// Only flag "1" fills the activity entry. Any other flag leaves
								// both rows as they were.
								if ("1".equals(map.get("flag"))) {
									redirect_type = map.get("redirect_type");
									wap_url = map.get("wap_url");
									logo_image = map.get("logo_image");
									detail_title = map.get("detail_title");
									// A missing redirect_type hides the entry, since it gives no
									// target to link to.
									if (redirect_type != null) {
										aq
												.id(R.id.get_internal_activity_tv)
												.text(detail_title);
										aq
												.id(R.id.get_internal_activity_imageview2)
												.image(logo_image,
														R.drawable.title_r_1);

										// Type "1" opens the wallet pass and needs is_alipay "1".
										// Types "2" to "4" open my space, the gold page or a web
										// page. In each type, an expired order (isexpire "1")
										// hides the entry instead of binding a tap. infoMap is
										// already set because this runs from the order-detail
										// response.
										if (redirect_type.equals("1")
												&& is_alipay.equals("1")) {

											if ("1".equals(DdUtil
													.getStrNotNull(infoMap
															.get("isexpire"))))
												aq
														.id(R.id.get_internal_activity_tow)
														.gone();
											else {
												aq
														.id(R.id.get_internal_activity_tow)
														.visible();
												aq
														.id(R.id.get_internal_activity_tow)
														.clicked(
																new OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																		// Recorded before the install check so onResume can
																		// open the pass once the client is installed.
																		current_action = 2;
																		if (DdUtil
																				.isAppInstalled(
																						mthis,
																						"com.eg.android.AlipayGphone") == null) {
																			// With no Alipay client installed, the install
																			// helper runs first; otherwise the pass opens at
																			// once.
																			installAlipayClient();
																		} else
																			toPassDetail();
																	}
																});
											}

										}
										// 判断type为2 跳转到我的空间
										else if (redirect_type.equals("2")) {

											if ("1".equals(DdUtil
													.getStrNotNull(infoMap
															.get("isexpire"))))
												aq
														.id(R.id.get_internal_activity_tow)
														.gone();
											else {
												aq
														.id(R.id.get_internal_activity_tow)
														.visible();
												aq
														.id(R.id.get_internal_activity_tow)
														.clicked(
																new OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {

																		// Opens my space with request code 100, so a
																		// RESULT_OK coming back is passed on to this page's
																		// caller in onActivityResult.
																		Intent intent = new Intent(
																				mthis,
																				MySpaceActivity.class);
																		needAnim = true;
																		// Records the activity receipt on the server before
																		// my space is started. It sends a request only when
																		// pass_id is set.
																		activityReceiveRecord();
																		mthis.startActivityForResult(
																				intent,
																				100);
																		// The custom enter animation is applied only on SDK
																		// 7 and above.
																		if (Build.VERSION.SDK_INT >= 7) {
																			overridePendingTransition(
																					R.anim.myspace_enter,
																					R.anim.no_anim);
																		}
																	}
																});
											}

										}
										// 判断type为3 跳转到金币页面
										else if (redirect_type.equals("3")) {
											if ("1".equals(DdUtil
													.getStrNotNull(infoMap
															.get("isexpire"))))
												aq
														.id(R.id.get_internal_activity_tow)
														.gone();
											else {
												aq
														.id(R.id.get_internal_activity_tow)
														.visible();
												aq
														.id(R.id.get_internal_activity_tow)
														.clicked(
																new OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																		Intent it = new Intent(
																				mthis,
																				DdGoldActivity_NewAct.class);
																		startActivity(it);
																	}
																});
											}

										} else if (redirect_type.equals("4")) {
											if ("1".equals(DdUtil
													.getStrNotNull(infoMap
															.get("isexpire"))))
												aq
														.id(R.id.get_internal_activity_tow)
														.gone();
											else {
												aq
														.id(R.id.get_internal_activity_tow)
														.visible();
												aq
														.id(R.id.get_internal_activity_tow)
														.clicked(
																new OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																		// Opens the activity page in the app's web view,
																		// with progress shown, the title bar kept and the
																		// title "活动".
																		Intent intent = new Intent(
																				mthis,
																				WebViewActivity.class);
																		intent.putExtra(
																				"isneedpg",
																				true);
																		intent.putExtra(
																				"hidetit",
																				false);
																		intent.putExtra(
																				"tit",
																				"活动");
																		intent.putExtra(
																				"url",
																				wap_url);
																		startActivityForResult(
																				intent,
																				100);
																	}
																});
											}

										}

									} else {

										// No redirect type: the internal activity row is hidden.
										aq
												.id(R.id.get_internal_activity_tow)
												.gone();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onGetBinError(String msg) {
						// On a request error, both activity rows are hidden.
						show_order_activity_tow.setVisibility(View.GONE);
						aq
								.id(R.id.get_internal_activity_tow).gone();
					}
				});
	}

	/**
	 * 记录活动领取
	 */
	private void activityReceiveRecord() {
		// Sends a receipt record only when the order already has a wallet pass. No response is
		// read: every callback is empty.
		if (pass_id != null && pass_id.length() > 0) {
			DdUtil.log("passid不为空,放入福袋 by lw");
			String record_url = DdUtil
					.getUrl(mthis, R.string.coupon_activity_receive_record)
					+ "?user_id="
					+ DdUtil.getUserId(mthis)
					+ "&biz_mark_id=" + my_order_coupon_id + "&biz_type=1";
			DdUtil.getBin(mthis, record_url, DdUtil.LoadingType.NOLOADING,
					false, false, new OnGetBinListener() {

						@Override
						public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						}

						@Override
						public void onGetBinError(String msg) {

						}

						@Override
						public void onGet(int percent) {
						}
					});
		}
	}

	private void switchToUsualAct() {

	}

	private void switchToFuDaiAct() {

	}

	/**
	 * Binds the fixed view fields and the refund button. It also stores this instance in mstatic
	 * for finishSelf.
	 */
	void initViews() {
		mstatic = mthis;
		// 我的活动
		show_order_activity_tow = (LinearLayout) findViewById(R.id.show_order_activity_tow);
		order_activity_rel = (RelativeLayout) findViewById(R.id.order_activity_rel);
		order_activity_imageview2 = (ImageView) findViewById(R.id.order_activity_imageview2);
		order_activity_tv = (TextView) findViewById(R.id.order_activity_tv);
		// Gives the row a do-nothing click listener. disFuDaiPlayAct later replaces it through aq
		// when it binds a real action.
		show_order_activity_tow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Each price label has a "_2" twin in a second layout block; the response handler writes
		// the same text to both.
		order_total_price_tv = (TextView) findViewById(R.id.order_total_price_tv);
		each_order_price_tv = (TextView) findViewById(R.id.each_order_price_tv);
		total_real_pay_tv = (TextView) findViewById(R.id.total_real_pay_tv);
		buy_total_num_tv = (TextView) findViewById(R.id.buy_total_num_tv);
		order_total_price_tv_2 = (TextView) findViewById(R.id.order_total_price_tv_2);
		each_order_price_tv_2 = (TextView) findViewById(R.id.each_order_price_tv_2);
		total_real_pay_tv_2 = (TextView) findViewById(R.id.total_real_pay_tv_2);
		buy_total_num_tv_2 = (TextView) findViewById(R.id.buy_total_num_tv_2);

		// 申请退款按钮
		apply_for_refund_lin = (LinearLayout) findViewById(R.id.apply_for_refund_lin);
		apply_for_refund_btn = (Button) findViewById(R.id.apply_for_refund_btn); // 一键申请退款
		can_refund_img = (ImageView) findViewById(R.id.can_refund_img);
		can_refund_tv = (TextView) findViewById(R.id.can_refund_tv);
		refund_split_line = (ImageView) findViewById(R.id.refund_split_line);

		// 外卖布局
		r_call_out_dinner = (RelativeLayout) findViewById(R.id.i_calloutdinner);

		// 申请退款
		apply_for_refund_btn.setOnClickListener(new OnClickListener() {

			// Opens the refund form with the order, the coupon title and the total value. The
			// total value is the real payment plus the gold used.
			@Override
			public void onClick(View v) {
				String url = "";
				if (DdUtil.urlresid == R.string.server_url_test) {
					url = "http://waptest.coupons.example/coupon-wap/other/applicationservice/draw_back.jsp?g_mapid="
							+ DdUtil.getCurrentCityId(mthis)
							+ "&rec_id="
							+ order_coupon_id
							+ "&userid="
							+ DdUtil.getUserId(mthis)
							+ "&phone="
							+ DdUtil.getUserPhone(mthis);
				} else if (DdUtil.urlresid == R.string.server_url) {
					url = "http://wap.coupons.example/other/applicationservice/draw_back.jsp?g_mapid="
							+ DdUtil.getCurrentCityId(mthis)
							+ "&rec_id="
							+ order_coupon_id
							+ "&userid="
							+ DdUtil.getUserId(mthis)
							+ "&phone="
							+ DdUtil.getUserPhone(mthis);
				}

				Intent intent = new Intent(mthis, ApplyForRefundAct.class);
				// A missing usedgold counts as "0".
				float gold = Float.parseFloat(DdUtil.getStrNotNull(infoMap.get("usedgold"), "0"));
				intent.putExtra("order_id", orderid);
				intent.putExtra("poi_content", DDService.getCouponTit(diTitle));
				// Adds the gold count to the paid amount as floats. For example, total_real_pay
				// "18.5" and usedgold "150" give poi_total_value "168.5" and gold_deduction 150.
				intent.putExtra("poi_total_value", String.valueOf(Float.parseFloat(total_real_pay) + gold));
				intent.putExtra("gold_deduction", (int) gold);
				startActivityForResult(intent, 100);
			}
		});

	}

	private String preferential_total;
	private float shipping_fee_f; // 配送费
	private float takeout_least_money_f; // 起送价

	/**
	 * Asks for login first. Once logged in, it reads the order ids from one of three sources and
	 * then loads the order.
	 */
	void intidata() {
		// Everything below runs only after DdUtil.userLogin reports success, so order fields stay
		// unset until then.
		DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				// 从intent中获取优惠券信息
				fromOrderMap = (HashMap<String, String>) getIntent().getSerializableExtra("itemmap");
				// A missing "itemmap" extra becomes an empty map, so the ids can still come from a
				// launch URI.
				if (fromOrderMap == null) {
					fromOrderMap = new HashMap<String, String>();
				}
				// Read before any URI override, so it keeps the intent map's value even when the
				// URI supplies another order_coupon_id.
				my_order_coupon_id = fromOrderMap.get("order_coupon_id");

				Intent it = getIntent();
				gold_rate = fromOrderMap.get("gold_rate");
				// A launch URI with "couponid" uses the long parameter names. Its values are
				// copied into fromOrderMap, because initOrderUrl builds the request from that map.
				if (it.getData() != null
						&& it.getData().getQueryParameter("couponid") != null) {
					// 从链接参数中读取
					fromOrderMap.put("order_coupon_id", it.getData()
							.getQueryParameter("order_coupon_id"));
					cid = it.getData().getQueryParameter("couponid");
					fromOrderMap.put("coupon_flag", it.getData()
							.getQueryParameter("coupon_flag"));
					pay_type = it.getData().getQueryParameter("pay_type");
					orderid = it.getData().getQueryParameter("orderid");
					orderType = it.getData().getQueryParameter("coupon_flag");
					fromOrderMap.put("coupon_id", cid);
					fromOrderMap.put("pay_type", pay_type);
					fromOrderMap.put("order_id", orderid);
				} else if (it.getData() != null && it.getData().getQueryParameter("ocid") != null) 
				{
					// A launch URI with "ocid" uses short names: ocid, cid, cf, pt and oid. They
					// are mapped onto the same fromOrderMap keys as the long form.
					fromOrderMap.put("order_coupon_id",it.getData().getQueryParameter("ocid"));
					cid = it.getData().getQueryParameter("cid");
					fromOrderMap.put("coupon_id", cid);
					fromOrderMap.put("coupon_flag",it.getData().getQueryParameter("cf"));
					pay_type = it.getData().getQueryParameter("pt");
					fromOrderMap.put("pay_type", pay_type);
					orderid = it.getData().getQueryParameter("oid");
					fromOrderMap.put("order_id", orderid);
					orderType = it.getData().getQueryParameter("cf");
					fromOrderMap.put("coupon_flag", orderType);
				}  
				else {
					// 从intent附加参数中读取
					pay_type = getIntent().getStringExtra("pay_type");
					// Plain launches take the ids from extras. Here fromOrderMap is not updated,
					// so the detail request uses the ids that came inside "itemmap".
					cid = getIntent().getStringExtra("id");
					orderid = getIntent().getStringExtra("order_id");
					orderType = getIntent().getStringExtra("order_type");
					Intent intent=it;
					if(intent!=null)
					{
						// Prices and external activity fields for type "5" orders arrive as
						// extras. disFuDaiPlayAct and initFuDai read them.
						order_total_price=intent.getStringExtra("quondam_total");
						total_real_pay=intent.getStringExtra("preferential_total");
						buy_total_num=intent.getStringExtra("ordernum");
						external_detail_title = intent.getStringExtra("external_detail_title");
						external_detail_desc = intent.getStringExtra("external_detail_desc");
						external_detail_image = intent.getStringExtra("external_detail_image");
						external_logo_image = intent.getStringExtra("external_logo_image");
						external_redirect_type = intent.getStringExtra("external_redirect_type");
						external_receive_state = intent.getStringExtra("external_receive_state");
						external_unpay_attention = intent.getStringExtra("external_unpay_attention");
						external_wap_url = intent.getStringExtra("external_wap_url");
					}
					// Type "5" orders hide the store phone, check-order, detail rows and the
					// internal activity entry, and show the refund area, before the response
					// arrives.
					if("5".equals(orderType))
					{
						aq.id(R.id.so_poi_phone_rel).gone();
						aq.id(R.id.so_checkorder).gone();
						aq.id(R.id.show_order_detail_tow_devide_1).gone();
						aq.id(R.id.show_order_detail_tow_devide_3).gone();
						aq.id(R.id.show_order_detail_tow_devide_4).gone();
						aq.id(R.id.so_order_detail).gone();
						aq.id(R.id.apply_for_refund_lin).visible();
						aq.id(R.id.apply_for_refund_rel).gone();
						aq.id(R.id.so_poi_phone_rel).gone();
						aq.id(R.id.hidden_lin).gone();
						aq.id(R.id.get_internal_activity_tow).gone();
					}
					
				}
				
				// Builds the screen from fromOrderMap and fetches the detail. onResume may have
				// done the same already if the login callback came back late.
				initOrderUrl(false);// 订单详情请求
				// Stores the coupon id in a static field of DetailAct.
				if (cid != null)
					DetailAct.couponId = cid;
			}
		});
	}
	// 含有去玩支付宝红包接口
	private void disFuDaiPlayAct() 
	{
		// Type "5" orders use the external activity fields from the intent to set up the activity
		// and wallet rows. Every other type asks the server through getAlipayAct.
		if (DdUtil.getStrNotNull(orderType).equals("5")) 
		{
			r_call_out_dinner.setVisibility(View.GONE);
			aq.id(R.id.show_order_detail_tow_devide_0).gone();
			aq.id(R.id.so_poi_phone_rel).gone();
			aq.id(R.id.so_checkorder).gone();
			aq.id(R.id.show_order_detail_tow_devide_1).gone();
			aq.id(R.id.show_order_detail_tow_devide_3).gone();
			aq.id(R.id.show_order_detail_tow_devide_4).gone();
			aq.id(R.id.so_order_detail).gone();
			aq.id(R.id.apply_for_refund_lin).visible();
			aq.id(R.id.so_poi_phone_rel).gone();
			aq.id(R.id.hidden_lin).gone();
			aq.id(R.id.get_internal_activity_tow).gone();
			
			aq.id(R.id.apply_for_refund_lin).visible();
			aq.id(R.id.apply_for_refund_rel).gone();
       //有外部活动时才设置活动领取记录的地址
			if (external_redirect_type!=null) {
				 // The record address is built only when an external activity exists, and it is
				 // kept in the static act_url.
				 act_url = DdUtil.getUrl(mthis,R.string.coupon_activity_receive_record)+"?user_id="
				  +DdUtil.getUserId(mthis)+"&biz_mark_id="+my_order_coupon_id+"&biz_type=1";
				//去支付宝领取积分宝
				if (external_redirect_type.equals("1")) {
					
						// Redirect "1" shows the activity entry only when the response's is_alipay
						// is "1". A used order with is_alipay "0" hides both rows. Anything else
						// falls back to the plain wallet button layout.
						if (external_redirect_type.equals("1")&&is_alipay.equals("1")) {
							aq.id(R.id.show_order_activity_tow).gone();
							aq.id(R.id.get_internal_activity_tow).visible();
							aq.id(R.id.get_internal_activity_imageview2).image(external_logo_image,R.drawable.title_r_1);
							if (!TextUtils.isEmpty(external_detail_title)) {
								aq.id(R.id.get_internal_activity_tv).text(external_detail_title);
							} else {
								if (!TextUtils.isEmpty(external_receive_state)) {
									if (external_receive_state.equals("0")) {
										aq.id(R.id.get_internal_activity_tv).text("去支付宝领取积分宝");
									} else if (external_receive_state.equals("1")) {
										aq.id(R.id.get_internal_activity_tv).text("已领取,去支付宝查看");
									}
								}
							}
							//跳入支付宝的界面
							aq.id(R.id.get_internal_activity_tow).clicked(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											current_action = 2;
											if (DdUtil.isAppInstalled(mthis,"com.eg.android.AlipayGphone")==null) 
											{
												installAlipayClient();
											}else 
											{
												toPassDetail();
											
											 // The receipt is recorded only when the client is
											 // already installed and the pass opens directly.
											 activityReceiveRecord();
												
											}
										}
									});
						}else if (use_state!=null&&use_state.equals("1")&&external_redirect_type.equals("1")&&is_alipay.equals("0")) {
									// Used order that cannot go to Alipay: both activity rows are
									// hidden.
									aq.id(R.id.get_internal_activity_tow).gone();
									aq.id(R.id.show_order_activity_tow).gone();
									
						}else {
							// Fallback layout: the activity rows are hidden and the bottom bar
							// shows the wallet button and the give area.
							aq.id(R.id.get_internal_activity_tow).gone();
							aq.id(R.id.show_order_activity_tow).gone();
							aq.id(R.id.hidden_lin).visible();
							aq.id(R.id.so_zfb).visible();
							aq.id(R.id.give_to_friend_lin).gone();
							aq.id(R.id.so_order_detail_2).gone();
							aq.id(R.id.so_dianping).gone();
							aq.id(R.id.so_share).gone();
							aq.id(R.id.hidden_lin).visible();
							aq.id(R.id.give_r).visible();
							
							aq.id(R.id.fuck_img).gone();
							
						}
				}
				
					else if (external_redirect_type.equals("2")) 
					{
						//点击后进入我的空间
						aq.id(R.id.show_order_activity_tow).visible();
						// Redirect "2": the first row opens my space and records the receipt. The
						// second row handles the wallet pass.
						aq.id(R.id.get_internal_activity_tow).visible();
						aq.id(R.id.get_internal_activity_imageview2).image(external_logo_image,R.drawable.title_r_1);
						if (!TextUtils.isEmpty(external_detail_title)) 
						{
							aq.id(R.id.get_internal_activity_tv).text(external_detail_title);
						} 
						aq.id(R.id.get_internal_activity_tow).clicked(new View.OnClickListener() 
						{
									@Override
									public void onClick(View v)
									{
										Intent intent = new Intent(mthis,MySpaceActivity.class);
										needAnim = true;
										mthis.startActivityForResult(intent,100);
										activityReceiveRecord();
										if (Build.VERSION.SDK_INT >= 7) 
										{
											overridePendingTransition(R.anim.myspace_enter, R.anim.no_anim);
										}
								
									}
								});
						
								// Of the two conditions below, only a non-null, non-empty pass_id
								// leads to the "view in wallet" action. Otherwise the row offers
								// to add the voucher.
								aq.id(R.id.order_activity_imageview2).image(R.drawable.alipay_logo);
					//已添加时去支付宝钱包查看
					if (pass_id != null && (pass_id == null || !pass_id.equals(""))) {
						aq.id(R.id.order_activity_tv).text("去支付宝钱包查看");
						aq.id(R.id.show_order_activity_tow).clicked(new View.OnClickListener() 
						{
									@Override
									public void onClick(View v) 
									{
										current_action = 2;
										// 判断用户手机是否安装支付宝
										if (DdUtil.isAppInstalled(mthis,"com.eg.android.AlipayGphone") == null)
										{
											installAlipayClient();
										}
										else
										{
											toPassDetail();
										}
									}
								});
					} else { //跳入在线添加到支付宝钱包的界面
						// No pass yet: the row adds the voucher, with current_action set to 1 for
						// the post-install resume in onResume.
						aq.id(R.id.order_activity_tv).text("添加到支付宝钱包");
						aq.id(R.id.show_order_activity_tow).clicked(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										current_action = 1;
										addToAlipay();
									}
								});
					}
				}
				
				else if (external_redirect_type.equals("3")) 
				{
					//点击后进入金币活动界面
					aq.id(R.id.show_order_activity_tow).visible();
					// Redirect "3": the first row opens the gold page and records the receipt. The
					// wallet row follows the same pass_id rule as type "2".
					aq.id(R.id.get_internal_activity_tow).visible();
					aq.id(R.id.get_internal_activity_imageview2).image(external_logo_image,R.drawable.title_r_1);
					if (!TextUtils.isEmpty(external_detail_title)) {
						aq.id(R.id.get_internal_activity_tv).text(external_detail_title);
					} 
					aq.id(R.id.get_internal_activity_tow).clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent it=new Intent(mthis,DdGoldActivity_NewAct.class);
									
									startActivity(it);
									
									activityReceiveRecord();
									
								}
							});
				
					aq.id(R.id.order_activity_imageview2).image(R.drawable.alipay_logo);
						//已添加时去支付宝钱包查看
						if (pass_id != null && (pass_id == null || !pass_id.equals(""))) 
						{
							aq.id(R.id.order_activity_tv).text("去支付宝钱包查看");

							aq.id(R.id.show_order_activity_tow).clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									current_action = 2;
									// 判断用户手机是否安装支付宝
									if (DdUtil.isAppInstalled(mthis,
											"com.eg.android.AlipayGphone") == null) {
										installAlipayClient();
									} else {
										toPassDetail();
									}
								}
							});
						} else { //跳入在线添加到支付宝钱包的界面
							aq.id(R.id.order_activity_tv).text("添加到支付宝钱包");
							aq.id(R.id.show_order_activity_tow).clicked(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											current_action = 1;
											addToAlipay();
										}
									});
						}
				}
				else if (external_redirect_type.equals("4")) 
				{
					//点击后打开活动网页
				
					aq.id(R.id.show_order_activity_tow).visible();
					// Redirect "4": the first row opens external_wap_url in the web view and
					// records the receipt. The wallet row follows the same pass_id rule.
					aq.id(R.id.get_internal_activity_tow).visible();
					aq.id(R.id.get_internal_activity_imageview2).image(external_logo_image,R.drawable.title_r_1);
					if (!TextUtils.isEmpty(external_detail_title)) {
						aq.id(R.id.get_internal_activity_tv).text(external_detail_title);
					}
					aq.id(R.id.get_internal_activity_tow).clicked(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mthis,WebViewActivity.class);
										intent.putExtra("isneedpg", true);
										intent.putExtra("hidetit", false);
										intent.putExtra("tit", "活动");
										intent.putExtra("url", external_wap_url);
										startActivityForResult(intent,100);
										activityReceiveRecord();
									}
								});
					
							aq.id(R.id.order_activity_imageview2).image(R.drawable.alipay_logo);
				//已添加时去支付宝钱包查看
				if (pass_id != null && (pass_id == null || !pass_id.equals(""))) {
					aq.id(R.id.order_activity_tv).text("去支付宝钱包查看");
					aq.id(R.id.show_order_activity_tow).clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									current_action = 2;
									// 判断用户手机是否安装支付宝
									if (DdUtil.isAppInstalled(mthis,"com.eg.android.AlipayGphone") == null) {
										installAlipayClient();
									} else {
										toPassDetail();
									}
								}
							});
				} else { //跳入在线添加到支付宝钱包的界面
					aq.id(R.id.order_activity_tv).text("添加到支付宝钱包");
					aq.id(R.id.show_order_activity_tow).clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									current_action = 1;
									addToAlipay();
								}
							});
				}
			}

			else if (external_redirect_type.equals("5")) {
				// Redirect "5" shows only the wallet row, with no activity entry.
				aq.id(R.id.show_order_activity_tow).visible();
				aq.id(R.id.get_internal_activity_tow).gone();
				//已添加时去支付宝钱包查看
				if (pass_id != null && (pass_id == null || !pass_id.equals(""))) {
					aq.id(R.id.order_activity_tv).text("去支付宝钱包查看");
					aq.id(R.id.show_order_activity_tow).clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									current_action = 2;
									// 判断用户手机是否安装支付宝
									if (DdUtil.isAppInstalled(mthis,"com.eg.android.AlipayGphone") == null) {
										installAlipayClient();
									} else {
										toPassDetail();
									}
								}
							});
				} else { //跳入在线添加到支付宝钱包的界面
					aq.id(R.id.order_activity_tv).text("添加到支付宝钱包");
					aq.id(R.id.show_order_activity_tow).clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									current_action = 1;
									addToAlipay();
								}
							});
				}
			}
			} else {
				// No external activity: both rows are hidden and the bottom bar shows the wallet
				// and give buttons.
				aq.id(R.id.get_internal_activity_tow).gone();
				aq.id(R.id.show_order_activity_tow).gone();
				aq.id(R.id.hidden_lin).visible();
				aq.id(R.id.so_zfb).visible();
				aq.id(R.id.give_to_friend_lin).gone();
				aq.id(R.id.so_order_detail_2).gone();
				aq.id(R.id.so_dianping).gone();
				aq.id(R.id.so_share).gone();
				aq.id(R.id.fuck_img).gone();
				aq.id(R.id.hidden_lin).visible();
				aq.id(R.id.give_r).visible();

				
			}
			}
	 else {
		// Every type other than "5" fetches its activity entry from the server.
		getAlipayAct();
	}
	}

	/**
	 * Fills the screen from fromOrderMap before the network response. initOrderUrl calls this on
	 * every load, so the listeners are bound again and the QR code is requested again each time.
	 * orderType must be non-null here, because equals is called on it directly.
	 */
	void init() {
		this.aq.id(R.id.g_head_top_tv).gone();
		this.aq.id(R.id.g_head_top_tv_2).visible();

		diTitle = fromOrderMap.get("coupon_title");
		order_coupon_id = fromOrderMap.get("order_coupon_id");

		// Type "4" orders hide the unit price and quantity labels in both blocks.
		if (orderType.equals("4")) {
			this.aq.id(R.id.each_order_price_tv).gone();
			this.aq.id(R.id.each_order_price_tv_2).gone();
			this.aq.id(R.id.buy_total_num_tv).gone();
			this.aq.id(R.id.buy_total_num_tv_2).gone();
		}
		this.aq.id(R.id.co_poi_name).text(fromOrderMap
				.get("brand_name"));
		use_state = fromOrderMap.get("use_state");
		// The QR request goes out before twoCodeImageView is assigned. Its callback fills
		// qRBitmap, which the zoom taps below need.
		createTowCode(orderType, fromOrderMap.get("order_coupon_id"));
		twoCodeImageView = (ImageView) this.findViewById(R.id.tow_code);
		aq.id(R.id.ibtn_zoom_in).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping does nothing until the QR bitmap has loaded. The enlarged view is the
				// current view size plus 50 pixels; popTwoCode then adds 30 more.
				if (qRBitmap != null) {
					twoCodeImageView.setImageBitmap(qRBitmap);
					twoCodeImageView.getLayoutParams();
					aq.id(R.id.tow_code).visible();
					popTwoCode(twoCodeImageView.getWidth() + 50,
							twoCodeImageView.getHeight() + 50);
				}

			}
		});
		aq.id(R.id.tow_code_rel).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (qRBitmap != null) {
							twoCodeImageView.setImageBitmap(qRBitmap);
							twoCodeImageView.getLayoutParams();
							aq.id(R.id.tow_code).visible();
							popTwoCode(twoCodeImageView.getWidth() + 50,
									twoCodeImageView.getHeight() + 50);
						}

					}
				});

		this.aq.id(R.id.order_no).text("订单编号:"
				+ fromOrderMap.get("ordersn"));
		this.aq.id(R.id.order_no_2).text("订单编号:"
				+ fromOrderMap.get("ordersn"));
		poi_content = fromOrderMap.get("coupon_title");
		// Drops everything up to the first ']' from the title. For example "[品牌]双人套餐" becomes
		// "双人套餐". A title without ']' leaves the label unchanged.
		if (!TextUtils.isEmpty(poi_content) && poi_content.contains("]")) {
			poi_content = poi_content.substring(poi_content.indexOf(']') + 1);
			this.aq.id(R.id.poi_content).text(poi_content);
		}

		this.coupon_use_end_date = fromOrderMap.get("coupon_use_end_date");
		// The string "null" counts as missing, so no use-by line is shown for it.
		if (fromOrderMap.get("coupon_use_end_date") == null
				|| "null".equals(fromOrderMap.get("coupon_use_end_date"))) {
			this.aq.id(R.id.plase_use_time).gone();
		} else {
			this.aq.id(R.id.plase_use_time).text("请于"
					+ fromOrderMap.get("coupon_use_end_date") + "之前使用");
		}
		this.aq.id(R.id.user_price).text("支付金额:￥"
				+ fromOrderMap.get("amount"));
		this.aq.id(R.id.user_price_2).text("支付金额:￥"
				+ fromOrderMap.get("amount"));
		// The amount labels are filled and then hidden at once.
		this.aq.id(R.id.user_price).gone();
		this.aq.id(R.id.user_price_2).gone();

		this.aq.id(R.id.num).text(DdUtil
				.displayFormatStr(fromOrderMap.get("randomcode"), 4));
		refund_status = fromOrderMap.get("refund_status");
		// Sets titles and visibility from the intent map's refund and expiry state. The response
		// handler may run it again for takeout orders.
		checkOrderStauts(fromOrderMap.get("refund_status"),
				fromOrderMap.get("isexpire"));

		// 过期或退款中的点单券可再次购买
		if (("1".equals(DdUtil.getStrNotNull(fromOrderMap.get("isexpire")))
				|| "1".equals(DdUtil.getStrNotNull(fromOrderMap
						.get("refund_status")))
				|| "2".equals(DdUtil.getStrNotNull(fromOrderMap
						.get("refund_status"))))
				&& "4".equals(DdUtil.getStrNotNull(fromOrderMap
						.get("coupon_flag")))) {

			// The re-buy menu button is shown only for coupon_flag "4" orders that are expired,
			// refunded ("1") or refunding ("2"). For example, isexpire "0" with refund_status "2"
			// and coupon_flag "4" shows it.
			View view = this.findViewById(R.id.co_has_menu_timeout);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// infoMap is null until the detail response arrives, so a tap before then only
					// shows a wait tip.
					if (infoMap == null) {
						DdUtil.showTip(mthis, "订单数据还在加载中,请稍候...");
					} else {
						Intent it = new Intent(mthis,
								MenuBuyTicketMealList.class);
						it.putExtra("saving_price",
								infoMap.get("saving_price"));
						// Price chosen for re-buying: member_price, or discnt_price when that is
						// empty, with a non-empty amount overriding both. For example member "",
						// discount "30", amount "25" gives "25".
						String newprice = DdUtil
								.getStrNotNull(infoMap
										.get("member_price"));
						if ("".equals(newprice)) {
							newprice = DdUtil.getStrNotNull(infoMap
									.get("discnt_price"));
						}

						if (!"".equals(DdUtil.getStrNotNull(infoMap
								.get("amount")))) {
							newprice = DdUtil.getStrNotNull(infoMap
									.get("amount"));
						}
						it.putExtra("discnt_price", newprice);
						it.putExtra("cid", cid);
						startActivityForResult(it, 199);
					}
				}
			});
		} else {

			findViewById(R.id.co_has_menu_timeout).setVisibility(View.GONE);
		}

		this.aq.id(R.id.so_order_detail).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// diDesc comes from the response, so before it arrives, or when offline,
						// the tap does nothing.
						if (diDesc != null && !diDesc.equals("")
								&& DdUtil.CheckNetwork(mthis)) {

							Intent intent = new Intent(mthis,
									OrderDetailDescAct.class);
							intent.putExtra("diDesc", diDesc);

							startActivityForResult(intent, 100);
						}
					}
				});

		this.aq.id(R.id.so_order_detail_2).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (diDesc != null && !diDesc.equals("")
								&& DdUtil.CheckNetwork(mthis)) {

							Intent intent = new Intent(mthis,
									OrderDetailDescAct.class);
							intent.putExtra("diDesc", diDesc);
							startActivityForResult(intent, 100);
						}
					}
				});


		/**
		 * zfb本地钱包支付
		 */
		setAlipyMethod();

		this.aq.id(R.id.so_share).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Titles are shared with full-width brackets. For example "[A]B" becomes "【A】B",
				// followed by the topic tag and the coupon link built from cid.
				StringBuilder sinaContent = new StringBuilder();
				if (diTitle == null) {
					diTitle = "";
				}
				if (diDesc == null) {
					diDesc = "";
				}

				sinaContent.append("我买了乐享优惠的"
						+ diTitle.replace("[", "【").replace("]", "】")
						+ "\"优惠券，好划算啊,分享一下,亲们去看看呗~");
				sinaContent.append(" #乐享优惠# ");

				String link = "http://wap.deals-app.example/detail/?couponId=" + cid;

				sinaContent.append(link);

				String smsinfo = "我购买了" + diTitle
						+ "优惠券  手机点单,即买即用，还在团购你就out啦 " + link;

				// The grid is built once. Later taps reuse the text captured at the first tap.
				if (mGrid == null) {
					mGrid = ShareToWeiboUtil.share(mthis,
							sinaContent.toString(), cid, "1", smsinfo, false,
							null, 1, diTitle.replace("[", "【").replace("]", "】"));
				}

				mGrid.show(findViewById(R.id.so_share));
			}
		});

		this.give_to_friend(mthis);

		this.aq.id(R.id.l_complaint).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The complaint address depends on which server resource is active. If it
						// matches neither, the web view receives an empty URL.
						String url = "";
						if (DdUtil.urlresid == R.string.server_url_test) {
							url = "http://waptest.deals-app.example/coupon-wap/other/complaintsproposals/complaint.jsp?couponId="
									+ cid
									+ "&phone="
									+ DdUtil.getUserPhone(mthis)
									+ "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
						} else if (DdUtil.urlresid == R.string.server_url) {
							url = "http://wap.deals-app.example/other/complaintsproposals/complaint.jsp?couponId="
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
	 * Binds the "other_poi" row to the store list for this coupon. When isNeed is true, the tap
	 * needs network access and passes poid; otherwise it opens without either.
	 */
	public void canusepoi(final String poid, final boolean isNeed) {

		this.aq.id("other_poi").clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNeed) {
					if (DdUtil.CheckNetwork(mthis)) {
						Intent intent = new Intent(mthis, PrivilegeDesc.class);
						if (isNeed) {
							intent.putExtra("poid", poid);
						}
						intent.putExtra("id", cid);
						intent.putExtra("cityno",
								DdUtil.getLocationCityId(mthis));
						intent.putExtra("type", "2");
						startActivityForResult(intent, 100);
					}
				} else {
					Intent intent = new Intent(mthis, PrivilegeDesc.class);
					intent.putExtra("id", cid);
					intent.putExtra("cityno", DdUtil.getLocationCityId(mthis));
					intent.putExtra("type", "2");
					startActivityForResult(intent, 100);
				}
			}
		});
	}

	/**
	 * 设置支付方式
	 */
	private void setAlipyMethod() {
		// A null or empty pass_id binds the wallet button to adding the voucher; otherwise it
		// opens the existing pass. init calls this with the old pass_id, and the response handler
		// calls it again after updating it.
		if (pass_id == null || (pass_id != null && pass_id.equals(""))) {
			this.aq.id(R.id.so_zfb).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					current_action = 1;
					addToAlipay();
				}
			});
			return;
		}
		this.aq.id(R.id.so_zfb).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_action = 2;
				if (DdUtil.isAppInstalled(mthis, "com.eg.android.AlipayGphone") == null) {
					installAlipayClient();
				} else {
					toPassDetail();
				}
			}
		});

	}

	/**
	 * Refreshes the given marker, the offline layout and the share state, and reloads the order,
	 * or closes the page when no user is logged in.
	 */
	@Override
	protected void onResume() {

		// 本地是否转让过
		if (DBService.getinstance(mthis).getOrderId(
				"given_to_friend", order_coupon_id)) {
			// Marks the order as given when the local table has a "given_to_friend" record for
			// order_coupon_id; pop_give_to_friend writes those records.
			aq.id(R.id.already_given).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.already_given).visibility(View.INVISIBLE);
		}

		// Offline type "5" orders keep only a bare bottom bar; the give, detail, review and share
		// entries are hidden.
		if (orderType != null && orderType.equals("5")
				&& !DdUtil.CheckNetwork(mthis)) {
			aq.id(R.id.hidden_lin).visible();

			findViewById(R.id.give_to_friend_lin).setVisibility(View.GONE);

			findViewById(R.id.so_order_detail_2).setVisibility(View.GONE);

			findViewById(R.id.give_r).setVisibility(View.GONE);

			findViewById(R.id.so_dianping).setVisibility(View.GONE);
			findViewById(R.id.so_share).setVisibility(View.GONE);

			aq.id(R.id.fuck_img).gone();
		}
		// Share icons exist only once the review form is built (isdianping). The first resume
		// after that is skipped because CheckAccessTokenFirst has just run.
		if (isdianping) {
			if (isFirst) {
				isFirst = false;
			} else {
				CheckAccessToken();
			}

		}
		// Each resume reloads the order, which runs init again.
		if (DdUtil.isUserLogin(mthis)) {
			initOrderUrl(true);
		} else {
			finish();
		}
		
		// An "isInstall" preference of "1", together with an installed client, means an
		// interrupted wallet action is waiting. The flag is reset to "0" first, so the action is
		// resumed only once.
		String isInstall = DdUtil.readPreferences(mthis, "isInstall", "0");
		if ("1".equals(isInstall)
				&& DdUtil.isAppInstalled(mthis, "com.eg.android.AlipayGphone") != null) {
			DdUtil.writePreferences(mthis, "isInstall", "0");
			if (current_action == 1) {
				addToAlipay();
			} else {
				toPassDetail();
			}
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * @Title 跳转到相关票夹
	 */
	private void toPassDetail() {
		// Opens the wallet pass for pass_id through the alipays scheme. Callers check that the
		// client is installed before calling this.
		Intent aliIntent = new Intent();
		String schemaStr = "alipays://platformapi/startapp?saId=20000021&p="
				+ pass_id + "&b=c";
		aliIntent.setData(Uri.parse(schemaStr));
		mthis.startActivity(aliIntent);
	}

	/**
	 * @Title 添加至支付包
	 */
	private void addToAlipay() {
		// Adds the voucher for this order_coupon_id to the wallet after login. The completion
		// callback reruns intidata, so the reloaded response can supply the new pass_id.
		DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				AlipayVoucher.putin(mthis, fromOrderMap
						.get("order_coupon_id"), 1, new ILoginCallBack() {

					@Override
					public void OnLogin() {
						intidata();

					}
				});
			}
		});
	}

	/**
	 * @Title 安装alipay服务
	 */
	private void installAlipayClient() {
		// Builds the install helper with a callback that opens the pass. When detectMobile_sp
		// reports the service present, the pass opens straight away.
		MobileSecurePayHelper helper = new MobileSecurePayHelper(mthis,
				new ILoginCallBack() {
					@Override
					public void OnLogin() {
						toPassDetail();
					}
				});
		boolean isMobile_spExist = helper.detectMobile_sp();
		if (isMobile_spExist) {
			toPassDetail();
		}
	}

	/**
	 * Starts payment for buying again. The totals come from the last response handled for a
	 * non-"1" order type, and infoMap must already be loaded.
	 */
	private void cashToPay() {
		Intent it = new Intent(mthis, PayOffActivity.class);
		it.putExtra("coupon_name", diTitle);
		it.putExtra("coupon_info", diDesc);
		it.putExtra("quondam_total", quondam_total);
		it.putExtra("max_used_gold", user_price);
		it.putExtra("preferential_total", preferential_total);
		it.putExtra("coupon_type", 2);
		it.putExtra("gold_rate", gold_rate);
		it.putExtra("cid", cid);
		it.putExtra("dis_city", infoMap.get("dis_city"));
		it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
		startActivity(it);
	}

	/**
	 * Runs init and then requests the order detail with the user, session and ids from
	 * fromOrderMap. OnGetBinListenerClazz handles the response.
	 */
	void initOrderUrl(final boolean resume) {
		init();

		// 获取订单详细信息
		String url = DdUtil.getUrl(mthis, R.string.my_order_detail) + "?userid="
				+ DdUtil.getUserId(mthis) + "&dynamicid="
				+ DdUtil.getDynamicid(mthis) + "&orderid="
				+ fromOrderMap.get("order_id") + "&order_coupon_id="
				+ fromOrderMap.get("order_coupon_id") + "&pay_type="
				+ fromOrderMap.get("pay_type")
				+ "&couponid=" + fromOrderMap.get("coupon_id")
				+ "&coupon_flag=" + fromOrderMap.get("coupon_flag");

		// Pushed launches show page loading; other launches load quietly in the background.
		if (isFromPush) {
			DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING, true, false,
					new OnGetBinListenerClazz());
		} else {
			DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, true, false,
					new OnGetBinListenerClazz());
		}

	}

	/**
	 * @Title 发表点评
	 */
	private void publishDp() {
		// After login, opens the review screen with the order map, marked with todianping "true".
		// It also receives the static result lists wrapped as bundles, and the store id and name
		// from the last response.
		DdUtil.userLogin(mthis, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				Intent it = new Intent(mthis, DianpingPrivilegeActivity.class);
				fromOrderMap.put("todianping", "true");
				it.putExtras(TaldaRio.getBundle("itemmap", fromOrderMap));

				HashMap<String, List<CommonProtoBufResult.Map>> resultlistMap = new HashMap<String, List<CommonProtoBufResult.Map>>();
				// The static result lists are wrapped under the key "value" so that TaldaRio can put
				// them in a Bundle.
				resultlistMap.put("value", resultlist);
				it.putExtras(TaldaRio.getBundle("resultlistMap",
						resultlistMap));

				HashMap<String, List<CommonProtoBufResult.Map>> extwolistMap = new HashMap<String, List<CommonProtoBufResult.Map>>();
				extwolistMap.put("value", extresultlist);
				it.putExtras(TaldaRio.getBundle("exttwolist",
						extwolistMap));

				it.putExtra("diTitle", diTitle);
				it.putExtra("cid", cid);
				it.putExtra("ordersn", fromOrderMap.get("ordersn"));
				it.putExtra("todianping",
						fromOrderMap.get("ordersn"));
				it.putExtra("order_coupon_id",
						fromOrderMap.get("order_coupon_id"));
				it.putExtra("cityno", DdUtil.getLocationCityId(mthis));
				it.putExtra("url", "http://coupon.deals-app.example/"
						+ cid + "_.htm");
				it.putExtra("pid", poi_id);
				it.putExtra("name", poi_name);
				it.putExtra("coupon_flag",
						fromOrderMap.get("coupon_flag"));
				mthis.startActivityForResult(it, 100);
			}
		});
	}
	
	/**
	 * Binds the takeout call row. The first tap for a coupon saves a "call_out_dinner" record, and
	 * later taps hide the new_tv badge because the record exists.
	 */
	public void callOutDinner(final String cid, final String send_content) {
		r_call_out_dinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DBService.getinstance(mthis).getOudinerOrderId("call_out_dinner", cid)) {
					aq.id(R.id.new_tv).visibility(View.GONE);
				} else {
					aq.id(R.id.new_tv).visibility(View.VISIBLE);
					DBService.getinstance(mthis).saveCallOutDinnerInfo("call_out_dinner", cid, "1");
				} 
				Intent intent = new Intent(OrderDetailAct.this, CallOutDinnerActivity.class);
				intent.putExtra("cid", cid);
				intent.putExtra("send_content", send_content);
				// Passes the displayed verification code, read back from the num view.
				intent.putExtra("verycode", aq.id(R.id.num).getText().toString());
				mthis.startActivityForResult(intent, 100);
			}
		});
	}
	
	/**
	 * 根据订单的状态列表显示
	 * @param refound_state 退款状态
	 * @param isexpire 是否过期
	 */
	boolean checkOrderStauts(String refound_state,String isexpire) {
		// Picks one layout by precedence: refunded ("1"), refunding ("2"), expired, used, pay_type
		// "2", and otherwise unused. For example refund "2" with isexpire "1" takes the refunding
		// branch and sets the title "已失效". Only the unused branch returns true.
		boolean has_use = true;
		// Every state-dependent row is hidden first, so each branch only needs to show its own
		// rows.
		aq.id(R.id.apply_for_refund_rel).gone();
		aq.id(R.id.so_checkorder).gone();
		aq.id(R.id.show_order_deatil).gone();
		
		aq.id(R.id.show_order_detail_tow).gone();
		aq.id(R.id.tow_code_rel).gone();
		aq.id(R.id.so_zfb).gone();
		aq.id(R.id.buy).gone();
		aq.id(R.id.so_dianping).gone();
		aq.id(R.id.use_time).gone();
		r_call_out_dinner.setVisibility(View.GONE);
		aq.id(R.id.show_order_detail_tow_devide_0).gone();
		aq.id(R.id.l_complaint).gone();

		if(refound_state!=null&&refound_state.equals("1")) {
			if(!"4".endsWith(orderType)){
				aq.id(R.id.order_split).gone();
			}
			aq.id(R.id.use_time).visible();
			aq.id(R.id.give_to_friend_lin).gone();
			// The refund date comes from the intent map's "refund_date".
			aq.id(R.id.use_time).text("此券已于"+fromOrderMap.get("refund_date")+"退款");
			aq.id(R.id.show_order_deatil).visible();
			aq.id(R.id.show_order_detail_tow).gone();
			aq.id(R.id.hidden_lin).gone();
			aq.id(R.id.show_order_deatil_ygq).gone();
			aq.id(R.id.plase_use_time).gone();
			aq.id(R.id.apply_for_refund_lin).visible();
			aq.id(R.id.apply_for_refund_rel).gone();
			aq .id(R.id.call3)
					.getTextView()
					.setText(
							StrUtil.changeTextStyle(getString(R.string.call_if_any_problem), 11, 23, Color.BLUE));
			aq.id(R.id.call3).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DdUtil.callAlert(mthis);
				}
			});
			aq.id(R.id.call3).visible();
			if(isexpire!=null&&isexpire.equals("1")) {
				DdUtil.setTitle(mthis, "已失效");
			}else {
				DdUtil.setTitle(mthis, "已退款");
			}
			aq.id(R.id.buy_r).image(R.drawable.yituikuan);
			aq.id(R.id.hidden_lin).gone();
			
			// Type "5" orders also hide the activity and wallet rows and the takeout entry.
			if("5".equals(orderType)){
				aq.id(R.id.order_activity_tv).gone();
				aq.id(R.id.show_order_activity_tow).gone();
				aq.id(R.id.order_activity_rel).gone();
				aq.id(R.id.get_internal_activity_tow).gone();
				aq.id(R.id.hidden_lin).gone();
				r_call_out_dinner.setVisibility(View.GONE);
				aq.id(R.id.show_order_detail_tow_devide_0).gone();
			}
			// Takeout details stay visible in every state that passes isTakeoutCoupon.
			if(isTakeoutCoupon()){
				aq.id(R.id.first_takeout_layout).visible();
			}
			unDisplayFreeCoupouOrderInfo();
			has_use = false;
		}else if(refound_state!=null&&refound_state.equals("2")) {//退款中
			if(!"4".endsWith(orderType)){
				aq.id(R.id.order_split).gone();
			}
			aq.id(R.id.use_time).visible();
			aq.id(R.id.give_to_friend_lin).gone();
			aq.id(R.id.use_time).text("退款中");
			aq.id(R.id.show_order_deatil).visible();
			aq.id(R.id.show_order_detail_tow).gone();
			aq.id(R.id.hidden_lin).gone();
			aq.id(R.id.show_order_deatil_ygq).gone();
			aq.id(R.id.plase_use_time).gone();
			aq.id(R.id.apply_for_refund_lin).visible();
			aq.id(R.id.apply_for_refund_rel).gone();
			aq .id(R.id.call3)
					.getTextView()
					.setText(
							StrUtil.changeTextStyle(getString(R.string.call_if_any_problem), 11, 23, Color.BLUE));
			aq.id(R.id.call3).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DdUtil.callAlert(mthis);
				}
			});
			aq.id(R.id.call3).visible();
			if(isexpire!=null&&isexpire.equals("1")) {
				DdUtil.setTitle(mthis, "已失效");
				aq.id(R.id.can_refund_tv).gone();
			}else {
				DdUtil.setTitle(mthis, "退款中");
			}
			aq.id(R.id.buy_r).image(R.drawable.yituikuan);
			
			if("5".equals(orderType)){
				aq.id(R.id.apply_for_refund_lin).gone();
				aq.id(R.id.order_activity_tv).gone();
				aq.id(R.id.show_order_activity_tow).gone();
				aq.id(R.id.order_activity_rel).gone();
				aq.id(R.id.hidden_lin).gone();
				aq.id(R.id.get_internal_activity_tow).gone();
				r_call_out_dinner.setVisibility(View.GONE);
				aq.id(R.id.show_order_detail_tow_devide_0).gone();
			}
			aq.id(R.id.show_order_activity_tow).gone();
			aq.id(R.id.get_internal_activity_tow).gone();
			unDisplayFreeCoupouOrderInfo();
			if(isTakeoutCoupon()){
				aq.id(R.id.first_takeout_layout).visible();
			}
			has_use = false;
		}
		else if(isexpire!=null&&isexpire.equals("1")) {

			if(!"4".endsWith(orderType)){
				aq.id(R.id.order_split).gone();
			}
			
			aq.id(R.id.get_internal_activity_tow).gone();//拿内券订单
			
			aq.id(R.id.apply_for_refund_rel).gone();
			aq.id(R.id.use_time).visible();
			aq.id(R.id.give_to_friend_lin).gone();
			// The expiry text uses the intent map's "timedesc".
			aq.id(R.id.use_time).text("此券已于"+fromOrderMap.get("timedesc")+"过期");
			aq.id(R.id.show_order_deatil).visible();
			aq.id(R.id.show_order_detail_tow).gone();
			aq.id(R.id.hidden_lin).gone();
			aq.id(R.id.show_order_deatil_ygq).gone();
			aq.id(R.id.plase_use_time).gone();
			// The inner check below repeats this branch's condition, so the title stays "已失效".
			DdUtil.setTitle(mthis, "已失效");

			if(isexpire!=null&&isexpire.equals("1")) {
				DdUtil.setTitle(mthis, "已失效");
				aq.id(R.id.can_refund_tv).gone();
			}else {

				DdUtil.setTitle(mthis, "已过期");
			}
			if("5".equals(orderType)){
				aq.id(R.id.order_activity_tv).gone();
				aq.id(R.id.show_order_activity_tow).gone();
				aq.id(R.id.order_activity_rel).gone();
				aq.id(R.id.hidden_lin).gone();
				aq.id(R.id.get_internal_activity_tow).gone();
				aq.id(R.id.get_internal_activity_rel).gone();
				r_call_out_dinner.setVisibility(View.GONE);
				aq.id(R.id.show_order_detail_tow_devide_0).gone();
			}
			unDisplayFreeCoupouOrderInfo();
			aq.id(R.id.buy_r).image(R.drawable.ygq);
			if(isTakeoutCoupon()){
				aq.id(R.id.first_takeout_layout).visible();
			}
			has_use = false;
		}else if(use_state!=null&&use_state.equals("1")) {
			//显示的是没有退款,没有过期,并且已经使用充的状态
			aq.id(R.id.so_order_detail_2).visible();
			aq.id(R.id.plase_use_time).gone();
			aq.id(R.id.use_time).visible();
			aq.id(R.id.give_to_friend_lin).gone();
			aq.id(R.id.apply_for_refund_lin).gone();
			aq.id(R.id.refund_split_line).gone();
			aq.id(R.id.apply_for_refund_btn).gone();//退款按钮
			aq.id(R.id.can_refund_tv).gone();//提示语
			aq.id(R.id.l_complaint).visible();
			DdUtil.setTitle(mthis, "已使用");
			unDisplayFreeCoupouOrderInfo();


			// Type "6" orders hide both detail links.
			if(orderType.equals("6")){
				aq.id(R.id.so_order_detail).gone();
				aq.id(R.id.so_order_detail_2).gone();
			}
			// The server time text is reformatted for display. For example "已于10点05分使用" becomes
			// "使用时间：10:05". An empty value hides the row.
			String use_time = DdUtil.getStrNotNull(fromOrderMap.get("use_time"));
			if("".equals(use_time))
				aq.id(R.id.use_time).gone();
			else{
				use_time = use_time.replace("点", ":");
				use_time = use_time.replace("分", "");
				aq.id(R.id.use_time).text("使用时间："+use_time.replace("已于", "").replace("使用", ""));
			}
			aq.id(R.id.show_order_deatil).visible();
			aq.id(R.id.buy_r).image(R.drawable.ysy);
			//没有对应的订单的背景图
			aq.id("other_poi").gone();
			// Used type "5" orders show the external activity panel in place of the QR area.
			if(orderType.equals("5")){
				aq.id(R.id.fudai_activity_rel).visible();
				aq.id(R.id.tow_code_rel).gone();
				initFuDai();
				aq.id(R.id.so_checkorder).gone();
				aq.id(R.id.show_order_detail_tow).visible();
				
				aq.id(R.id.show_order_deatil).gone();
				aq.id(R.id.hidden_lin).gone();
				aq.id(R.id.show_order_activity_tow).gone();
				aq.id(R.id.get_internal_activity_tow).gone();

				aq.id(R.id.show_order_detail_tow).visible();
				r_call_out_dinner.setVisibility(View.GONE);
				aq.id(R.id.show_order_detail_tow_devide_0).gone();
				//拿内券订单
				if ("0".equals(is_alipay)) {
					aq.id(R.id.get_internal_activity_tow).gone();
				} else {
					aq.id(R.id.get_internal_activity_tow).visible();
				}
				// The activity entry is hidden whenever DdUtil.CheckNetwork(mthis, false) returns
				// true.
				if (DdUtil.CheckNetwork(mthis,false)) {
					aq.id(R.id.get_internal_activity_tow).gone();
				}
				aq.id(R.id.so_zfb).gone();
			}
			if(isTakeoutCoupon()){
				aq.id(R.id.first_takeout_layout).visible();
				aq.id(R.id.first_takeout_bottom_divider).visible();
			}
			has_use = false;
		}else if(pay_type!=null&&pay_type.equals("2")) {
			// pay_type "2" only changes the status image and leaves the other rows hidden.
			aq.id(R.id.buy_r).image(R.drawable.hdz);
			has_use = false;
		}else {
			// Unused state: store phone and refund rows for non-"5" types, the re-buy menu, give,
			// complaint, the QR area and the wallet button.
			unDisplayFreeCoupouOrderInfo();
			if(!orderType.equals("5")){
				aq.id(R.id.apply_for_refund_rel).visible();
				aq.id(R.id.so_poi_phone_rel).visible();
			}else{
				aq.id(R.id.apply_for_refund_rel).gone();
				aq.id(R.id.so_poi_phone_rel).gone();
			}
			aq.id(R.id.co_has_menu).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The re-buy price is picked the same way as in init: member price, then
					// discount price, with a non-empty amount overriding both.
					Intent it = new Intent(mthis,MenuBuyTicketMealList.class);
					it.putExtra("saving_price", infoMap.get("saving_price"));
					
					String newprice=DdUtil.getStrNotNull(infoMap.get("member_price"));
					if("".equals(newprice)){
						newprice=DdUtil.getStrNotNull(infoMap.get("discnt_price"));
					}
					if(!"".equals(DdUtil.getStrNotNull(infoMap.get("amount"))))
						newprice = DdUtil.getStrNotNull(infoMap.get("amount"));
					
					it.putExtra("discnt_price",newprice);
					it.putExtra("cid", cid);
					startActivityForResult(it, 199);
				}
			});
			DdUtil.setTitle(mthis, "未使用");
			aq.id(R.id.give_to_friend_lin).visible();
			aq.id(R.id.show_order_detail_tow).visible();//底部
			aq.id(R.id.l_complaint).visible();//投诉
			aq.id(R.id.apply_for_refund_lin).visible();
			aq.id(R.id.apply_for_refund_rel).gone();
			aq .id(R.id.call3).getTextView()
					.setText(StrUtil.changeTextStyle(getString(R.string.call_if_any_problem), 11, 23, Color.BLUE));
			//采用点电话时数字时特殊颜色显示
			aq.id(R.id.call3).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DdUtil.callAlert(mthis);
				}
			});
			aq.id(R.id.call3).visible();
			//没有退款和没有过期并且没有使用的状态
			
			if(orderType.equals("5")){
				aq.id(R.id.fudai_activity_rel).visible();
				aq.id(R.id.show_order_detail_tow).visible();
				aq.id(R.id.tow_code_rel).gone();
				r_call_out_dinner.setVisibility(View.GONE);
				aq.id(R.id.show_order_detail_tow_devide_0).gone();
				initFuDai();
				aq.id(R.id.so_checkorder).gone();
				
				if ("0".equals(is_alipay)) {
					aq.id(R.id.get_internal_activity_tow).gone();
				} else {
					aq.id(R.id.get_internal_activity_tow).visible();
				}
				if (DdUtil.CheckNetwork(mthis,false)) {
					aq.id(R.id.get_internal_activity_tow).gone();
				}
				aq.id(R.id.apply_for_refund_lin).visible();
				aq.id(R.id.apply_for_refund_rel).gone();
			}else{
				aq.id(R.id.fudai_activity_rel).gone();	
				aq.id(R.id.tow_code_rel).visible();
				aq.id(R.id.so_checkorder).visible();
			}

			aq.id(R.id.so_zfb).visible();//支付宝点评
			aq.id(R.id.so_dianping).gone();

			
			// Unused takeout orders show the second takeout layout and its divider.
			if(isTakeoutCoupon()){
				aq.id(R.id.second_takeout_layout).visible();
				aq.id(R.id.takeout_conpon_divider_image).visible();
			}
		}
		return has_use;
	} 
	
	/**
	 * 订单类型为6时，将总价格、购买份数等不显示，并把时间文字改为领取时间
	 */
	public void unDisplayFreeCoupouOrderInfo(){
		if("6".equals(orderType)){
			aq.id(R.id.create_order_time).text("领取时间:");
			aq.id(R.id.create_order_time_2).text("领取时间:");
			aq.id(R.id.order_total_price_tv).gone();
			aq.id(R.id.order_total_price_tv_2).gone();
			aq.id(R.id.each_order_price_tv).gone();
			aq.id(R.id.each_order_price_tv_2).gone();
			aq.id(R.id.total_real_pay_tv).gone();
			aq.id(R.id.total_real_pay_tv_2).gone();
			aq.id(R.id.buy_total_num_tv).gone();
			aq.id(R.id.buy_total_num_tv_2).gone();
		}
	}
	
	/**
	 * Fills the external activity panel from the intent extras, hiding the image or text when its
	 * extra is empty.
	 */
	private void initFuDai(){
		aq.id(R.id.plase_use_time).gone();
		aq.id(R.id.use_shop).gone();
		if(!TextUtils.isEmpty(external_detail_image)){
			aq.id(R.id.fudai_activity_image).image(external_detail_image, R.drawable.pbl_big_log);
		}else{
			aq.id(R.id.fudai_activity_image).gone();
		}
		if(!TextUtils.isEmpty(external_detail_desc)){
			aq.id(R.id.fudai_activity_detail_tv).text(external_detail_desc);
		}else{
			aq.id(R.id.fudai_activity_detail_tv).gone();
		}
	}
/**
 * 点评
 */
	private void setdianpingView() {
		// Runs at most once until isLoad is reset. course_comment "0" builds the empty review
		// form; any other value loads and shows the existing review.
		if(!isLoad){
			isLoad = true;
		aq.id(R.id.hidden_lin).gone();
		// The form needs resultlist and infoMap from a response, because it reads course items and
		// reward text from them.
		if ("0".equals(infoMap.get("course_comment"))) {

			isdianping = true;
			starbarList = new LinkedList<CustomRatingBar>();
		aq.id(R.id.dianping_add).visible();
		aq.id(R.id.dianping_title).visible();
		
			// 点评是否有悬赏
			TextView dianping_money = (TextView) findViewById(R.id.dianping_money);
			final String dianpingMoney = DdUtil.getStrNotNull(infoMap.get("rewardmsg"));
			if ("".equals(dianpingMoney)) {
				dianping_money.setVisibility(View.GONE);
			} else {
				dianping_money.setVisibility(View.VISIBLE);
				dianping_money.setText(dianpingMoney);
			}
			// The photo upload address is stored in the inherited uploadUrl, which the superclass
			// upload presumably uses.
			uploadUrl = DdUtil.getUrl(mthis, R.string.upload_comment_imgs);
			// 添加图片按钮
			img_addimg = (ImageView) findViewById(R.id.img_addimg);
			img_addimg.setOnClickListener(delp);
			sanke = AnimationUtils.loadAnimation(mthis, R.anim.shake_re);
			sanke2 = AnimationUtils.loadAnimation(mthis, R.anim.shake_re2);
			// the two shake animations restart each other in turn
			sanke.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					rl_sel.startAnimation(sanke2);
				}
			});
			sanke2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					
					
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
						
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					rl_sel.startAnimation(sanke);
				}
			});
			img_x1 = (ImageView) findViewById(R.id.img_x1);
			img_x2 = (ImageView) findViewById(R.id.img_x2);
			img_x3 = (ImageView) findViewById(R.id.img_x3);
			View.OnClickListener ol =new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Resetting both animations and clearing the view ends the shake loop before
					// the slot is hidden.
					sanke.reset();
					sanke2.reset();
					rl_sel.clearAnimation();
		        	
					if(v == img_x1){
						img_1.setVisibility(View.GONE);
					}else if(v == rl2){
						img_2.setVisibility(View.GONE);
					}else if(v == rl3){
						img_3.setVisibility(View.GONE);
					}
					rl_sel.setVisibility(View.GONE);
					img_x_sel.setVisibility(View.GONE);
					isShake = false;
					// Hiding a slot may free room, so the add button is shown again when fewer
					// than three slots remain visible.
					setImgAdd();
				}};
			img_x1.setOnClickListener(ol);
			img_x2.setOnClickListener(ol);;
			img_x3.setOnClickListener(ol);

			rl1 = (RelativeLayout) findViewById(R.id.rl1);
			rl2 = (RelativeLayout) findViewById(R.id.rl2);
			rl3 = (RelativeLayout) findViewById(R.id.rl3);
			img_1 = (ImageView) findViewById(R.id.img_1);
			img_2 = (ImageView) findViewById(R.id.img_2);
			img_3 = (ImageView) findViewById(R.id.img_3);
			// Each long press stores its slot and delete icon in rl_sel and img_x_sel before
			// shaking them. It returns false, so a normal click can still follow.
			img_1.setOnLongClickListener( new View.OnLongClickListener(){
	            @Override
	            public boolean onLongClick(View v) {
	            	rl_sel = rl1;
	            	img_x_sel = img_x1;
	            	shakeImg();
			        return false;
			}});
			img_2.setOnLongClickListener( new View.OnLongClickListener(){
	            @Override
	            public boolean onLongClick(View v) {
	            	rl_sel = rl2;
	            	img_x_sel = img_x2;
	            	shakeImg();
			        return false;
			}});
			img_3.setOnLongClickListener( new View.OnLongClickListener(){
	            @Override
	            public boolean onLongClick(View v) {
	            	rl_sel = rl3;
	            	img_x_sel = img_x3;
	            	shakeImg();
			        return false;
			}});
			seekbar_service = (SeekBar) findViewById(R.id.seekbar_service);
			seekbar_round = (SeekBar) findViewById(R.id.seekbar_round);

			final Animation sanke_zcx = AnimationUtils.loadAnimation(mthis, R.anim.shake);

			edit_txt = (EditText) findViewById(R.id.edit_txt);
			edit_txt.addTextChangedListener(watcher);
			// The touch listener does not consume the event; it only records that the user started
			// editing.
			edit_txt.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					isComentTextEdited = true;
					return false;
				}
			});
			wordcount = (TextView) findViewById(R.id.wordcount);
			sina_share = (ImageView) findViewById(R.id.sina_share);
			tengxun_share = (ImageView) findViewById(R.id.tengxun_share);
			renren_share = (ImageView) findViewById(R.id.renren_share);
			kaixin_share = (ImageView) findViewById(R.id.kaixin_share);
			initShareListerner();
			// The first check turns sharing on for each platform that is already logged in,
			// ignoring the saved switches.
			CheckAccessTokenFirst();
			ll_orderlist = (LinearLayout) findViewById(R.id.ll_orderlist);
			// sorts rating bars by star count, highest first
			Comparator<CustomRatingBar> mComparator = new Comparator<CustomRatingBar> (){

				@Override
				public int compare(CustomRatingBar lhs, CustomRatingBar rhs) {
					int ret =0;
					if(lhs.getstarNum() !=rhs.getstarNum()){
						if (lhs.getstarNum() > rhs.getstarNum()) { 
			                ret = -1; 
			            } else if (lhs.getstarNum() < rhs.getstarNum()) { 
			                ret = 1; 
			            } 
					}
					return ret;
				}};
			// fills in a suggested comment from the best rated courses until the user edits the text
			CustomRatingBar.OnDataChange mOnDataChange=new CustomRatingBar.OnDataChange(){

				@Override
				public void setDate(CustomRatingBar starBar) {
					int forlength = 3;
					if(!starbarList.contains(starBar)){
						starbarList.add(starBar);
					}
					int starbarListsize = starbarList.size();
					if(!isComentTextEdited &&((resultlist.size()<=3 && resultlist.size() == starbarListsize)||starbarListsize >=3)){
						Collections.sort(starbarList,mComparator);
						CustomRatingBar star = starbarList.get(0);
						int maxStar = star.getstarNum();
						if(maxStar <=3){
							return;
						}
						StringBuffer textString = new StringBuffer();
						forlength = starbarListsize>3?3:starbarListsize;
						for (int a = 0; a < forlength; a++) {
							star = starbarList.get(a);
							CommonProtoBufResult.Map map = (CommonProtoBufResult.Map) star.getTag();
							if(star.getstarNum() == maxStar){
								if(maxStar ==5){
									textString.append(map.get("course_name")+fiveStar[rnd.nextInt(fiveStar.length)]+";");
								}else if(maxStar ==4){
									textString.append(map.get("course_name")+fourStar[rnd.nextInt(fourStar.length)]+";");
								}
							}else{
								break;
							}
						}
						edit_txt.setText(textString);
					}
				}};
			if (resultlist != null && resultlist.size() > 0) {
				View convertView;
				CommonProtoBufResult.Map map;
				for (int a = 0; a < resultlist.size(); a++) {
					map = resultlist.get(a);
					convertView = getLayoutInflater().inflate(R.layout.used_order_comments_item, null);
					((TextView) convertView.findViewById(R.id.meal_name)).setText(map.get("course_name"));
					final ImageView leftPIC = (ImageView) convertView.findViewById(R.id.meal_img);
					Object imgpath = map.get("image_small");
					// Empty paths and the text "null" are skipped, so the item keeps its default
					// image.
					if (imgpath != null && ((String)imgpath).length() > 0 && !"null".equals(((String)imgpath)  )) {
						
						if(leftPIC.getBackground()!= null){
								String smallimg;
			
								// A path that contains "http:" or "https:" is used as given. Any other
								// path is appended to the fixed small-image prefix.
								if(((String)imgpath).indexOf("http:")>=0||((String)imgpath).indexOf("https:")>=0){
									smallimg = (String)imgpath;
								}else{
									smallimg = new StringBuilder("http://timg.example/city/images/small/").append( (String)imgpath).toString();
								}
							aq.id(leftPIC).imageCompress(smallimg, 2);
						}
					}
					CustomRatingBar star = (CustomRatingBar) convertView.findViewById(R.id.star);
					// The course map is stored as the bar's tag, so the callback and the submit
					// handler can read course_name and course_id from it.
					star.setOnDataChange(mOnDataChange);
					star.setTag(map);
					ll_orderlist.addView(convertView);
				}
			}
			/**
			 * 提交点评
			 */
			View submit = findViewById(R.id.submit);
			submit.setOnClickListener((new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The photo list is rebuilt on every submit from the visible slots' tags. For
					// example slots 1 and 3 tagged "a.jpg" and "b.jpg" give ",a.jpg,b.jpg", with
					// the leading comma.
					sb.delete(0, sb.length());
					if (rl1.getVisibility() == View.VISIBLE) {
						if(rl1.getTag() != null)
							sb.append( ","+ rl1.getTag());
					}
					if (rl2.getVisibility() == View.VISIBLE) {
						if(rl2.getTag() != null)
							sb.append(","+rl2.getTag());
					}
					if (rl3.getVisibility() == View.VISIBLE) {
						if(rl3.getTag() != null)
							sb.append(","+rl3.getTag());
					}
					// Checks run in order: service score, environment score, then rating coverage.
					// Up to three courses all need a rating; more than three need at least three.
					if (seekbar_service.getProgress() <= 0) {
						seekbar_service.startAnimation(sanke_zcx);
						Toast.makeText(OrderDetailAct.this, "请先给服务评分", Toast.LENGTH_SHORT).show();
					} else if (seekbar_round.getProgress() <= 0) {
						seekbar_round.startAnimation(sanke_zcx);
						Toast.makeText(OrderDetailAct.this, "请先给环境评分", Toast.LENGTH_SHORT).show();
					} else if(resultlist.size() <=3 && starbarList.size()< resultlist.size()){
						String errorText="评分后才能提交";
						DdUtil.systemDialog(mthis, errorText);
						return;
					}else if(resultlist.size() >3 && starbarList.size()< 3){
						String errorText="至少为3项评分才能提交";
						DdUtil.systemDialog(mthis, errorText);
						return;
					}else {
						starsBuffer =new StringBuffer();
						for(int i =0;i<starbarList.size();i++){
							CustomRatingBar star = starbarList.get(i);
							int starNum = star.getstarNum(); 
							if(starNum>=0){
								CommonProtoBufResult.Map map = (CommonProtoBufResult.Map) star.getTag();
								// Each rated course adds "id_stars,". The trailing comma is then
								// removed, giving for example "11_5,12_4".
								starsBuffer.append(map.get("course_id")+"_"+starNum+",");
							}
						}
						if(starsBuffer.length()>0){
							starsBuffer.deleteCharAt(starsBuffer.length()-1);
						}
						
						shareContent = new StringBuilder(diTitle != null && !"null".equals(diTitle)? diTitle :"" ).append(" ")
								.append(DdUtil.getStrNotNull(fromOrderMap.get("activity_url"))).append("\n ").append(edit_txt.getText().toString()).append(" \n #示例应用# ").toString();
						// Without a store id in the response, the user picks a store through
						// getpointID before the review is sent.
						pid = DdUtil.getStrNotNull(infoMap.get("poi_id"));
						if(pid.equals("")){
							getpointID();
						}else{
							askDianping();
						}
						
						
					}
				}
				
			}));
		} else {
			// Existing review: the empty form is hidden and the saved review is fetched by
			// order_coupon_id.
			picshow = AnimationUtils.loadAnimation(this, R.anim.zoomout);
			View dianping_notify = findViewById(R.id.dianping_title);
			if(dianping_notify !=null &&  dianping_notify.getVisibility() == View.VISIBLE){
				dianping_notify.setVisibility(View.GONE);
				findViewById(R.id.dianping_add_id).setVisibility(View.GONE);
			}
			String url =new StringBuilder(String.valueOf(DdUtil.getUrl(mthis, R.string.view_course_commentlist))) 
				.append("?order_coupon_id=").append(fromOrderMap.get("order_coupon_id")).toString();
		
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
			
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
				aq.id(R.id.dianpinged_add).visible();
				aq.id(R.id.dianpinged_head).visible();
				View dianpinged_add_id =findViewById(R.id.dianpinged_add_id);
				ll_orderlist = (LinearLayout)dianpinged_add_id.findViewById(R.id.ll_orderlist);
				CommonProtoBufResult.Map map = bin.getInfoMap();
				List<CommonProtoBufResult.Map> list = bin.getResultListList();
				TextView dianpinged_score = (TextView)findViewById(R.id.dianpinged_score);
				dianpinged_score.setVisibility(View.VISIBLE);
				// The two scores are parsed with Integer.parseInt, so an empty value throws and
				// ends this callback before the rest is filled in.
				dianpinged_score.setText("服务:"+Tools.dealStar(Integer.parseInt(DdUtil.getStrNotNull(map.get("servicescore"))))+"星 | "
								+"环境:"+Tools.dealStar(Integer.parseInt(DdUtil.getStrNotNull(map.get("environmentscore"))))+"星"
								);
				
				String content =DdUtil.getStrNotNull(map.get("content"));
				if(!"".equals(content)){
					TextView contentView = (TextView)dianpinged_add_id.findViewById(R.id.dianping_text);
					contentView.setVisibility(View.VISIBLE);
					contentView.setText(content);
				}
				for(int a=0;a<list.size();a++){
					CommonProtoBufResult.Map mapitem =  list.get(a);
							View convertView = getLayoutInflater().inflate(R.layout.used_order_commentsed_item, null);
					((TextView) convertView.findViewById(R.id.meal_name)).setText(mapitem.get("course_name"));
					CustomRatingBar star = (CustomRatingBar) convertView.findViewById(R.id.star);
					// Each saved course rating is shown read-only through setstarNum.
					star.setstarNum(Integer.parseInt(mapitem.get("course_star_num")));
					ll_orderlist.addView(convertView);
				}
			String imgsrcsmall = map.get("imgsrcsmall");
			String imgsrc = map.get("imgsrc");
			if(imgsrcsmall !=null&&!imgsrcsmall.equals("")){
				// Full-size and small image lists are split on commas and paired by index for the
				// viewer.
				imagePath = imgsrc.split(",");
				iamgePathsmall = imgsrcsmall.split(",");
				dianpinged_add_id.findViewById(R.id.image_g).setVisibility(View.VISIBLE);
	
				for(int i=0;i< iamgePathsmall.length;i++){
					addTypeIcon(mthis,i);
					}
			}else{
				findViewById(R.id.image_g).setVisibility(View.GONE);
			}
			}
			
			@Override
			public void onGetBinError(String erroMsg) {
				
			}

			@Override
			public void onGet(int totalByte) {
				
			}});
		}
	}
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * 生成二维码图片
     */
    void createTowCode(String type, String order_coupon_id) {
        // Requests the order QR image. A null coupon order id is sent as an empty value.
        if (order_coupon_id == null) {
            order_coupon_id = "";
        }

        // Maps the order type to the QR code type: 1 to 4, 2 to 5, 4 to 9 and 6 to 10, and leaves
        // any other value as it is (so "5" stays 5). A null or non-numeric type makes parseInt
        // throw.
        int ty = Integer.parseInt(type);
        if (ty == 1) {
            ty = 4;
        } else if (ty == 2) {
            ty = 5;
        } else if (ty == 4) {
            ty = 9;
        } else if (ty == 6) {
            ty = 10;
        }

        String urlcode = DdUtil.getUrl(mthis, R.string.use_2dcode_coupon_bin)
                + "?couponid=" + cid // 券ID
                + "&codetype=" + ty // 二维码类型
                + "&order_coupon_id=" + order_coupon_id
                + "&deviceid=" + AndroidUtil.getPrimaryKey(mthis);
        // The user id is added only when a user is logged in.
        if (DdUtil.isUserLogin(mthis)) {
            urlcode += "&userid=" + DdUtil.getUserId(mthis);
        }

        aq.id(R.id.tow_code).imageaq(urlcode, R.drawable.none, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

                // On a network error, the placeholder is shown and the QR area and its hints are
                // hidden.
                if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
                    aq.id(R.id.no_tow_code_image).visible();
                    aq.id(R.id.tow_code).gone();
                    aq.id(R.id.use_tow).gone();
                    aq.id(R.id.use_tow).gone();
                    aq.id(R.id.reviews_line_up).gone();
                }

                // The bitmap is stored even when it is null. Gifting and zooming read qRBitmap and
                // skip or send whatever it holds.
                qRBitmap = bm;
                super.callback(url, iv, bm, status);
            }
        });
        yanzheng = false;
    }

    /**
     * Sends the review with the store, coupon, user, order coupon, encoded text, both scores, the
     * course ratings and the uploaded photo paths. Success marks this page's result OK and starts
     * sharing; failure offers to retry or leave.
     */
    private void askDianping() {
        StringBuffer imgsrc = sb;// 上传后取得的图片路径
        String url = DdUtil.getUrl(mthis, R.string.course_comment_create) + "?pid=" + pid + "&cid="
                + fromOrderMap.get("coupon_id") + "&userid=" + DdUtil.getUserId(mthis) + "&order_coupon_id="
                + infoMap.get("order_coupon_id") + "&content=" + Uri.encode(edit_txt.getText().toString()) + "&servicescore="
                + seekbar_service.getProgress() + "&environmentscore=" + seekbar_round.getProgress()
                + "&course_list=" + starsBuffer.toString() + "&imgsrc=" + imgsrc.toString();
        DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, -1.0, new OnGetBinListener() {
            @Override
            public void onGetFinish(CommonProtoBufResult.rs resultMessage, byte[] content) {
                resultMessage.getResultListList();
                CommonProtoBufResult.Map info = resultMessage.getInfoMap();
                if ("1".equals(info.get("flag"))) {
                    setResult(Activity.RESULT_OK);
                    String msg = "";
                    // The message mentions third-party sharing only when at least one share flag
                    // is on.
                    if (!renren_share_flag && !sina_share_flag && !tengxun_share_flag && !kaixin_share_flag) {
                        msg = "你的评论是我们前进的动力！";
                    } else {
                        msg = "你的评论是我们前进的动力！\r\n" + "请稍等，你的分享正在去第三方平台的路上，稍后我们会通知您结果~";
                    }

                    AlertDialog.Builder b = new AlertDialog.Builder(mthis).setTitle("评论成功").setMessage(msg);
                    b.setPositiveButton("我知道啦", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // isLoad is reset before the reload so the page can rebuild the review
                            // area to show the saved review.
                            isLoad = false;
                            initOrderUrl(false);
                        }
                    }).create();
                    b.show();

                    // 点评
                    synchronousDianPing();

                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(mthis).setTitle("评论失败").setMessage("非常抱歉，你的评论评论没有成功！");
                    b.setPositiveButton("下次再说吧", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setNegativeButton("再试一次", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A retry sends the same request again with the current form values.
                            askDianping();
                        }
                    }).create();
                    b.show();
                }
            }

            @Override
            public void onGetBinError(String error) {

            }

            @Override
            public void onGet(int progress) {

            }

        });
    }

    /**
     * Called after a photo is picked. The text is restored from txt, and the picture goes into the
     * first hidden slot out of rl1, rl2 and rl3, which becomes lastrl. With all three slots
     * visible, the picture is not placed.
     */
    @Override
    public void selPicCallback() {
        edit_txt = (EditText) findViewById(R.id.edit_txt);
        edit_txt.setText(txt);
        if (rl1.getVisibility() == View.GONE) {
            rl1.setVisibility(View.VISIBLE);
            img_1.setVisibility(View.VISIBLE);
            img_1.setImageBitmap(bmp);
            lastrl = rl1;
        } else if (rl2.getVisibility() == View.GONE) {
            rl2.setVisibility(View.VISIBLE);
            img_2.setVisibility(View.VISIBLE);
            img_2.setImageBitmap(bmp);
            lastrl = rl2;
        } else if (rl3.getVisibility() == View.GONE) {
            rl3.setVisibility(View.VISIBLE);
            img_3.setVisibility(View.VISIBLE);
            img_3.setImageBitmap(bmp);
            lastrl = rl3;
        }
        // The delete hint is visible while any slot is visible.
        if (rl1.getVisibility() == View.VISIBLE || rl2.getVisibility() == View.VISIBLE
                || rl3.getVisibility() == View.VISIBLE) {
            findViewById(R.id.txt_del).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txt_del).setVisibility(View.GONE);
        }
        setImgAdd();

    }

    /**
     * After an upload, a success flag "1" tags lastrl with the returned path so submit can include
     * it. Any other result hides the slot again.
     */
    @Override
    public void submitFinishCallback(CommonProtoBufResult.rs pbrs) {
        try {
            if (pbrs != null && "1".equals(pbrs.getInfoMap().get("flag"))) {
                lastrl.setTag(pbrs.getInfoMap().get("imgsrc"));
                DdUtil.showTip(mthis, pbrs.getInfoMap().get("reason"));
            } else {
                DdUtil.systemDialog(mthis, "上传失败!");
                lastrl.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The add button is made invisible, not gone, once all three slots are filled, so the layout
     * keeps its space.
     */
    private void setImgAdd() {
        if (rl1.getVisibility() == View.VISIBLE && rl2.getVisibility() == View.VISIBLE
                && rl3.getVisibility() == View.VISIBLE) {
            img_addimg.setVisibility(View.INVISIBLE);
        } else {
            img_addimg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request 1 with response code 0 is the return from Renren login; it refreshes the Renren icon
     * and forwards the result to the Renren client. Request 100 with RESULT_OK is passed on to
     * this page's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == 1 && responseCode == 0) {
            if (ShareToWeiboUtil.renrenIsLoginv2(mthis)
                    && DdUtil.readPreferencesBoolean(mthis, "dpa_share_renren", false)) {
                renren_share_flag = true;
                if (renren_share != null) {
                    renren_share.setImageResource(R.drawable.renren_login);
                }
            } else {
                renren_share_flag = false;
                if (renren_share != null) {
                    renren_share.setImageResource(R.drawable.renren_nologin);
                }
            }
            ShareToWeiboUtil.getRMCforRenren(mthis).onActivityResult(requestCode, responseCode, data);
        } else if (requestCode == 100 && responseCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Turns each share flag on only when the platform is logged in and its saved dpa_share_*
     * switch is true. Tencent sharing also needs SDK 8 or above; below that it stays off.
     */
    void CheckAccessToken() {
        getSharedPreferences("taldario", Context.MODE_PRIVATE);
        if (ShareToWeiboUtil.isSinaLogin(mthis)
                && DdUtil.readPreferencesBoolean(mthis, "dpa_share_sina", false)) {
            sina_share_flag = true;
            sina_share.setImageResource(R.drawable.xinlang_login);
        } else {
            sina_share_flag = false;
            sina_share.setImageResource(R.drawable.xinlang_nologin);
        }
        if (DdUtil.getAndroidSDKVersion() >= 8) {
            if (ShareToWeiboUtil.isTencentLogin(mthis)
                    && DdUtil.readPreferencesBoolean(mthis, "dpa_share_tencent", false)) {
                tengxun_share_flag = true;
                tengxun_share.setImageResource(R.drawable.tengxun_login);
            } else {
                tengxun_share_flag = false;
                tengxun_share.setImageResource(R.drawable.tengxun_nologin);
            }
        } else {
            tengxun_share_flag = false;
            tengxun_share.setImageResource(R.drawable.tengxun_nologin);
        }

        if (ShareToWeiboUtil.renrenIsLoginv2(mthis)
                && DdUtil.readPreferencesBoolean(mthis, "dpa_share_renren", false)) {
            renren_share_flag = true;
            renren_share.setImageResource(R.drawable.renren_login);
        } else {
            renren_share_flag = false;
            renren_share.setImageResource(R.drawable.renren_nologin);
        }

        // Kaixin counts as logged in when a stored access token is not empty.
        if (!"".equals(DdUtil.readPreferences(mthis, "kaixin_access_token", ""))
                && DdUtil.readPreferencesBoolean(mthis, "dpa_share_kaixin", false)) {
            kaixin_share_flag = true;
            kaixin_share.setImageResource(R.drawable.kaixin_login);
        } else {
            kaixin_share_flag = false;
            kaixin_share.setImageResource(R.drawable.kaixin_nologin);
        }

    }

    /**
     * Same as CheckAccessToken but ignores the saved switches, so every logged-in platform starts
     * switched on.
     */
    void CheckAccessTokenFirst() {
        if (ShareToWeiboUtil.isSinaLogin(mthis)) {
            sina_share_flag = true;
            sina_share.setImageResource(R.drawable.xinlang_login);
        } else {
            sina_share_flag = false;
            sina_share.setImageResource(R.drawable.xinlang_nologin);
        }
        if (DdUtil.getAndroidSDKVersion() >= 8) {
            if (ShareToWeiboUtil.isTencentLogin(mthis)) {
                tengxun_share_flag = true;
                tengxun_share.setImageResource(R.drawable.tengxun_login);
            } else {
                tengxun_share_flag = false;
                tengxun_share.setImageResource(R.drawable.tengxun_nologin);
            }
        } else {
            tengxun_share_flag = false;
            tengxun_share.setImageResource(R.drawable.tengxun_nologin);
        }
        if (ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
            renren_share_flag = true;
            renren_share.setImageResource(R.drawable.renren_login);
        } else {
            renren_share_flag = false;
            renren_share.setImageResource(R.drawable.renren_nologin);
        }

        if (!"".equals(DdUtil.readPreferences(mthis, "kaixin_access_token", ""))) {
            kaixin_share_flag = true;
            kaixin_share.setImageResource(R.drawable.kaixin_login);
        } else {
            kaixin_share_flag = false;
            kaixin_share.setImageResource(R.drawable.kaixin_nologin);
        }
    }

    /**
     * Share icon taps. A platform that is not logged in starts a login, and a successful login
     * saves the switch as on. A logged-in platform toggles its flag and saved switch and updates
     * the icon.
     */
    void initShareListerner() {
        sina_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ShareToWeiboUtil.isSinaLogin(mthis)) {
                    ShareToWeiboUtil.sinaLogin(mthis, new IshareLogin() {
                        @Override
                        public void loginend() {
                            DdUtil.writePreferences(mthis, "dpa_share_sina", true);
                            CheckAccessToken();
                        }

                    });
                } else {
                    if (sina_share_flag == true) {
                        sina_share_flag = false;
                        DdUtil.writePreferences(mthis, "dpa_share_sina", false);
                        sina_share.setImageResource(R.drawable.xinlang_nologin);
                    } else {
                        sina_share_flag = true;
                        DdUtil.writePreferences(mthis, "dpa_share_sina", true);
                        sina_share.setImageResource(R.drawable.xinlang_login);
                    }
                }
            }

        });

        tengxun_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tencent sharing below SDK 8 only shows a tip.
                if (DdUtil.getAndroidSDKVersion() >= 8) {
                    if (!ShareToWeiboUtil.isTencentLogin(mthis)) {
                        ShareToWeiboUtil.tencentLogin(mthis, new IshareLogin() {

                            @Override
                            public void loginend() {
                                DdUtil.writePreferences(mthis, "dpa_share_tencent", true);
                                CheckAccessToken();
                            }

                        });
                    } else {
                        if (tengxun_share_flag == true) {
                            tengxun_share_flag = false;
                            DdUtil.writePreferences(mthis, "dpa_share_tencent", false);
                            tengxun_share.setImageResource(R.drawable.tengxun_nologin);
                        } else {
                            tengxun_share_flag = true;
                            DdUtil.writePreferences(mthis, "dpa_share_tencent", true);
                            tengxun_share.setImageResource(R.drawable.tengxun_login);
                        }
                    }
                } else {
                    DdUtil.showTip(mthis, "抱歉，您的手机系统版本过低，腾讯微博分享功能开启失败。");
                }

            }

        });

        renren_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
                    ShareToWeiboUtil.renrenLoginv2(mthis, new IshareLogin() {
                        @Override
                        public void loginend() {
                            DdUtil.writePreferences(mthis, "dpa_share_renren", true);
                            CheckAccessToken();
                        }

                    }, null);
                } else {
                    if (ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
                        if (renren_share_flag == true) {
                            renren_share_flag = false;
                            DdUtil.writePreferences(mthis, "dpa_share_renren", false);
                            renren_share.setImageResource(R.drawable.renren_nologin);

                        } else {
                            renren_share_flag = true;
                            DdUtil.writePreferences(mthis, "dpa_share_renren", true);
                            renren_share.setImageResource(R.drawable.renren_login);

                        }
                    } else {
                        if (ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
                            ShareToWeiboUtil.rerenLogoutv2(mthis);
                            ShareToWeiboUtil.renrenLoginv2(mthis, new IshareLogin() {
                                @Override
                                public void loginend() {
                                    CheckAccessToken();
                                }
                            }, null);
                        }

                    }
                }
            }

        });
        kaixin_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!"".equals(DdUtil.readPreferences(mthis, "kaixin_access_token", ""))) {

                    if (kaixin_share_flag == true) {
                        kaixin_share_flag = false;
                        DdUtil.writePreferences(mthis, "dpa_share_kaixin", false);
                        kaixin_share.setImageResource(R.drawable.kaixin_nologin);
                    } else {
                        kaixin_share_flag = true;
                        DdUtil.writePreferences(mthis, "dpa_share_kaixin", true);
                        kaixin_share.setImageResource(R.drawable.kaixin_login);
                    }
                } else {
                    // Without a token, Kaixin authorisation runs. On success both tokens are
                    // stored and sharing is turned on; on failure it is turned off.
                    ShareToKaixin mKaixin = new ShareToKaixin(mthis, "", false, new KaixinGetToken() {
                        @Override
                        public void getTokenSucc(String access_token, String refresh_token) {
                            DdUtil.writePreferences(mthis, "kaixin_access_token", access_token);
                            DdUtil.writePreferences(mthis, "kaixin_refresh_token", refresh_token);
                            kaixin_share_flag = true;
                            DdUtil.writePreferences(mthis, "dpa_share_kaixin", true);
                            kaixin_share.setImageResource(R.drawable.kaixin_login);
                        }

                        @Override
                        public void getTokenFail() {
                            DdUtil.showTip(mthis, "授权失败");
                            kaixin_share_flag = false;
                            DdUtil.writePreferences(mthis, "dpa_share_kaixin", false);
                            kaixin_share.setImageResource(R.drawable.kaixin_nologin);
                        }
                    }, false);
                    mKaixin.shareToKaixin();
                }
            }

        });
    }

    /**
     * 添加优惠券的缩略图，点击后弹出大图浏览
     * 
     * @param mthis
     * @param position
     */
    private void addTypeIcon(final Activity mthis, final int position) {
        // Adds thumbnail number position to the heads row. Tapping it opens a dialog gallery over
        // all full-size images, starting at that index.
        typeicons = (LinearLayout) findViewById(R.id.heads);
        final RelativeLayout il = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.imageadptaer_detal, null);
        final ImageView img = (ImageView) il.findViewById(R.id.gally_image);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final View detail_gallery = getLayoutInflater().inflate(
                        R.layout.detail_grelly, null);
                final Dialog dlg = new Dialog(mthis, R.style.dialog_detail);
                
                dlg.setCanceledOnTouchOutside(true);

                g = (Gallery) detail_gallery.findViewById(R.id.gallery);
                g.setVerticalFadingEdgeEnabled(false);
                g.setHorizontalFadingEdgeEnabled(false);
                g.setAdapter(new BaseAdapter() {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View detail_gallery = getLayoutInflater().inflate(
                                R.layout.detail_grelly_item, null);

                        ImageView view = (ImageView) detail_gallery
                                .findViewById(R.id.gallery_image);
                        // The cached thumbnail is the placeholder while the full-size image at the
                        // same index loads.
                        String thumbnail = iamgePathsmall[position];
                        Bitmap preset = aq.getCachedImage(thumbnail);
                        String imageUrl = imagePath[position];
                        aq.id(view).image(imageUrl, false, true, 0, 0,
                                preset, -1);
                        return detail_gallery;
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
                        // The gallery size follows imagePath, so it relies on imagePath and
                        // iamgePathsmall having the same length.
                        return imagePath.length;
                    }
                });
                g.setSelection(position);
                dlg.setContentView(detail_gallery);
                dlg.show();
                detail_gallery.setVisibility(View.VISIBLE);
                // The anticipate-overshoot interpolator is set before the zoom animation starts.
                initAnimText(picshow);
                detail_gallery.startAnimation(picshow);
            }
        });
        aq.id(img).image(iamgePathsmall[position], true, true);
        typeicons.addView(il);
    }

    void initAnimText(Animation a) {
        a.setInterpolator(AnimationUtils.loadInterpolator(OrderDetailAct.this,
                android.R.anim.anticipate_overshoot_interpolator));
    }

    /**
     * Posts the review text to each switched-on platform. Sina, Tencent and Renren each run on
     * their own thread, and Kaixin runs on the calling thread. Any exception is caught and
     * printed.
     */
    private void synchronousDianPing() {
        try {

            // The attached file is a compressed copy of the coupon picture from diShowpic.
            final File file = DdUtil.ImgCompress(img, 2);

            if (sina_share_flag) {
                new Thread() {
                    @Override
                    public void run() {
                        OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.SINA, shareContent,
                                file, true, null);
                        super.run();
                    }

                }.start();
            }

            if (tengxun_share_flag) {
                new Thread() {
                    @Override
                    public void run() {
                        if (DdUtil.getAndroidSDKVersion() >= 8) {
                            DDService.showShareSuccess = true;
                            ShareToWeiboUtil.publishweiboinfo(shareContent, file,
                                    OrderDetailAct.this.mthis);
                        }
                        super.run();
                    }

                }.start();

            }
            if (renren_share_flag) {

				new Thread() {
					@Override
					public void run() {
						// The Renren link share uses name, the place name from the response or the
						// store picked in getpointID, as title and comment, and the review text as
						// description.
						PublishLinkShareRequest request = new PublishLinkShareRequest(
								"http://url.cn/BGlBNT", "#省钱宝#"
										+ name);
						request.setComment(name);
						request.setDesc(shareContent);

						ShareToWeiboUtil.getRMCforRenren(mthis).request(request,
								new ResponseListener<PublishLinkShareResponse>() {

									@Override
									public void onComplete(PublishLinkShareResponse arg0) {
										// Results go through mHandler, because this callback is
										// not on the UI thread.
										Message msg = new Message();
										msg.what = 1;
										mHandler.sendMessage(msg);
									}

									@Override
									public void onRRException(RRException arg0) {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = arg0.getMessage();
										mHandler.sendMessage(msg);
										DdUtil.log(arg0.getMessage());
									}
								});

						super.run();
					}
				}.start();
            }
            if (kaixin_share_flag) {
                try {
                    ShareToKaixin kaixin = new ShareToKaixin(mthis, shareContent, true, null, false);
                    kaixin.shareToKaixin();
                } catch (Exception e) {
                    e.printStackTrace();
                    DdUtil.log("同步到开心网失败");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the chosen slot and its delete icon and starts the shake loop.
     */
    private void shakeImg() {
        isShake = true;

        rl_sel.setVisibility(View.VISIBLE);
        img_x_sel.setVisibility(View.VISIBLE);
        rl_sel.startAnimation(sanke);
    }

    /**
     * Fetches stores for this coupon near the user's position. One store is used directly, several
     * open a chooser, and none shows a tip. The picked store's id and name go into pid and name,
     * and then the review is sent.
     */
    private void getpointID() {
        String url1 = DdUtil.getUrl(mthis, R.string.get_point_poilist);
        url1 += "?cid=" + cid;
        url1 += "&g_mapid=" + DdUtil.getLocationCityId(mthis);
        url1 += "&x=" + DdUtil.getXy(mthis)[0];
        url1 += "&y=" + DdUtil.getXy(mthis)[1];

        DdUtil.getBin(OrderDetailAct.this.mthis, url1, DdUtil.LoadingType.SYSTEMLOADING,
                DBService.day7, new OnGetBinListener() {
                    @Override
                    public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                        final List<CommonProtoBufResult.Map> poiList = bin.getResultListList();
                        if (poiList != null && poiList.size() > 0) {
                            final CharSequence[] items = new CharSequence[poiList.size()];
                            for (int i = 0; i < poiList.size(); i++) {
                                items[i] = poiList.get(i).get("pname")
                                        .toString();
                            }
                            AlertDialog dlg;

                            if (items.length == 1) {
                                name = poiList.get(0).get("pname")
                                        .toString();
                                pid = poiList.get(0).get("pid").toString();
                                askDianping();
                            } else {
                                dlg = new AlertDialog.Builder(mthis)
                                        .setTitle("选择网点")
                                        .setItems(items,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface d, int item) {
                                                        name = poiList.get(item).get("pname")
                                                                .toString();

                                                        pid = poiList.get(item).get("pid")
                                                                .toString();
                                                        askDianping();
                                                    }
                                                }).create();
                                dlg.show();
                            }
                        } else {
                            DdUtil.showTip(mthis, "对不起。当前商户没有网点，无法评论。");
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
     * 赠送给朋友
     * 
     * @param mContext
     *            上下文
     */
    public void give_to_friend(final Context mContext) {
    	// Opens the gift sheet when the give area is tapped.
    	aq.id(R.id.give_to_friend_lin).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_give_to_friend(mContext);				
			}
		});

    }

    /**
     * Bottom sheet offering WeChat, SMS or MMS gifting. A send counted as successful writes a
     * local "given_to_friend" record, which onResume turns into the given marker.
     */
    @SuppressWarnings("deprecation")
    private void pop_give_to_friend(final Context mthis) {
        View popView = LayoutInflater.from(mthis).inflate(R.layout.givetofriend, null);

        final Dialog dialog = new Dialog(mthis, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;
        localLayoutParams.y = -1000;
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.horizontalMargin = 0;
        // A minimum width far beyond any screen makes the sheet take the full width available.
        popView.setMinimumWidth(10000);
        String coupon_use_end_date;
		// 年 and 月 become hyphens and 日 becomes a space for the message; a missing date becomes an
		// empty string.
		if(null==fromOrderMap.get("coupon_use_end_date")){
			coupon_use_end_date=("");
		}else{
			coupon_use_end_date = fromOrderMap.get("coupon_use_end_date").replace("日", " ").replace("月", "-")
        		.replace("年", "-");
		}
		final String sendInfo = "hi,送你1张我在省钱宝购买的优惠券："+diTitle+"。"+((TextView)findViewById(R.id.num)).getText().toString()+"有效期"+coupon_use_end_date+",优惠详情";
        final String url = "http://coupon.example/" + cid + ".htm";
        
        
        final String userId = DdUtil.getUserId(mthis);
        final String g_mapId = DdUtil.getCurrentCityId(mthis);
        final String coupon_id = fromOrderMap.get("coupon_id");
        // The user code is the sum of three ids parsed as longs, with null counted as 0. For
        // example 100, 20 and 3 give "123". A non-numeric id throws here, before the sheet is
        // shown.
        final String useCode = (Long.parseLong(order_coupon_id==null?"0":order_coupon_id)+Long.parseLong(userId==null?"0":userId)+Long.parseLong(coupon_id==null?"0":coupon_id))+"";
        codetype = orderType == null ? "" : orderType;
        if (!StrUtil.isNullOrEmpty(codetype) && "6".equals(codetype)) {
            codetype = "10";
        }
        
    	//发送微信
    	popView.findViewById(R.id.weixtofriend).setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
    			try {
    				String platformType = "15";
    				String pass_to_weixin_url;
    				// The test address is used only in a debug build that also points at the test
    				// server.
    				if(AndroidUtil.isDebug()&&DdUtil.urlresid==R.string.server_url_test){
    					pass_to_weixin_url="http://wap-test.example/coupon-wap/detail_orderqrcode/?g_mapid="+g_mapId+"&couponId="+coupon_id+"&orderCouponId="+order_coupon_id+"&userCode="
    							+useCode+"&codetype="+codetype+"&platformType="+platformType;
    				}else{
    					pass_to_weixin_url="http://wap.example/detail_orderqrcode/?g_mapid="+g_mapId+"&couponId="+coupon_id+"&orderCouponId="+order_coupon_id+"&userCode="
    							+useCode+"&codetype="+codetype+"&platformType="+platformType;
    				}
					GivingQrcodeToFriend givingQrcodeToFriend = new GivingQrcodeToFriend(mthis,
							0, sendInfo + pass_to_weixin_url,
							qRBitmap, diTitle, url);
					final String pass_to_weixin = pass_to_weixin_url;
					// WeChat is used only when its package is installed. The order is marked as
					// given only when sendWeiXin returns true.
					if (givingQrcodeToFriend.checkApkExist(mthis, "com.tencent.mm")) {
						isGave = givingQrcodeToFriend.sendWeiXin(sendInfo
								+ pass_to_weixin_url+".", qRBitmap,diTitle,pass_to_weixin);
						if (isGave) {
							DBService.getinstance(mthis).saveOrderInfo(
									"given_to_friend", order_coupon_id, "1");
							if(dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}else{
						dialog.dismiss();
						DdUtil.showTip(mthis, "你还没有安装微信客户端，安装后才能转赠");
					}
				} catch (Exception e) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
					DdUtil.showTip(mthis, "转赠失败");
					e.printStackTrace();
				}
			}
		});
    			
    	//发送短信
    	popView.findViewById(R.id.smstofriend).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			try {
    				final String platformType = "7";
    				String to_sms_url;
    				if(AndroidUtil.isDebug()&&DdUtil.urlresid==R.string.server_url_test){
    					to_sms_url="http://wap-test.example/coupon-wap/detail_orderqrcode/?g_mapid="+g_mapId+"&couponId="+coupon_id+"&orderCouponId="+order_coupon_id+"&userCode="
    							+useCode+"&codetype="+codetype+"&platformType="+platformType;
    				}else{
    					to_sms_url="http://wap.example/detail_orderqrcode/?g_mapid="+g_mapId+"&couponId="+coupon_id+"&orderCouponId="+order_coupon_id+"&userCode="
    							+useCode+"&codetype="+codetype+"&platformType="+platformType;
    				}
    				GivingQrcodeToFriend givingQrcodeToFriend = new GivingQrcodeToFriend(mthis,
							1, sendInfo, sendInfo+to_sms_url, to_sms_url);
    				final String to_sms = to_sms_url;
    				// SMS marks the order as given when sendSMS returns true and shows a failure
    				// tip otherwise.
    				isGave = givingQrcodeToFriend.sendSMS(sendInfo+to_sms+ ".");
    				if (isGave) {				
							DBService.getinstance(mthis).saveOrderInfo("given_to_friend", order_coupon_id, "1");
							if(dialog.isShowing()) {
								dialog.dismiss();								
							}
						   } else {
								DdUtil.showTip(mthis, "转赠失败");
							}

				} catch (Exception e) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
					DdUtil.showTip(mthis, "转赠失败");
					e.printStackTrace();
				}
			}
		});
    	//发送彩信
    	popView.findViewById(R.id.mmstofriend).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			try {
    				GivingQrcodeToFriend givingQrcodeToFriend = new GivingQrcodeToFriend(mthis,
							2, sendInfo, qRBitmap, diTitle, url);
					// MMS marks the order as given whenever sendMMS returns without throwing.
					givingQrcodeToFriend.sendMMS(sendInfo,qRBitmap);
					DBService.getinstance(mthis).saveOrderInfo(
							"given_to_friend", order_coupon_id, "1");
					if(dialog.isShowing()) {
						dialog.dismiss();
					}

				} catch (Exception e) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
					DdUtil.showTip(mthis, "转赠失败");
					
					e.printStackTrace();
				}
			}
		});
    	//取消
    	popView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			dialog.dismiss();
			}
		});
        dialog.onWindowAttributesChanged(localLayoutParams);
        dialog.setContentView(popView);
        // The sheet is not shown on a finishing activity.
        if(!((Activity)mthis).isFinishing()) {
        	dialog.show();
        }
    }    

    /**
     * Click target named by the ViewInject annotations; both call texts open the support call
     * prompt.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.call2:
            case R.id.call3: {
            	
                DdUtil.callAlert(mthis);
                break;
            }
            default:
                break;
        }

    }

    /**
     * @param num1
     * @param num2
     * @param type
     *            1:加 2 减 3 乘 4 除
     */
    public static double calc(Double num1, Double num2, int type) {
        // Applies the operation to exact decimal forms of the doubles, narrows the result to
        // float, and rounds it half-up to two places. For example 10 divided by 3 gives
        // 3.3333333333, then 3.33. An unknown type, a null argument or division by zero returns 0
        // after printing the error.
        double result = 0d;
        BigDecimal b1;
        BigDecimal b2;
        try {
            b1 = new BigDecimal(num1);
            b2 = new BigDecimal(num2);
            switch (type) {
                case 1:
                    result = b1.add(b2).floatValue();
                    break;
                case 2:
                    result = b1.subtract(b2).floatValue();
                    break;
                case 3:
                    result = b1.multiply(b2).floatValue();
                    break;
                case 4:
                    // 除不尽时按精度舍入，避免抛出异常
                    result = b1.divide(b2, 10, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                default:
                    break;
            }
            BigDecimal b = new BigDecimal(result);
            result = Double.valueOf(String.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * Shows qRBitmap enlarged in a dialog centred vertically. Tapping the image or pressing back
     * dismisses it while the page is not finishing.
     */
    public void popTwoCode(int width, int height) {
        final Dialog twoCodedialog = new Dialog(mthis, R.style.dialog);
        twoCodedialog.setCanceledOnTouchOutside(true);
        twoCodedialog.setCancelable(true);
        View itemView = LayoutInflater.from(mthis)
                .inflate(R.layout.popimage, null);

        WindowManager.LayoutParams localLayoutParams = twoCodedialog.getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        twoCodedialog.onWindowAttributesChanged(localLayoutParams);
        twoCodedialog.setContentView(itemView);
        final Bitmap bitmap = qRBitmap;
        ImageView image = (ImageView) itemView.findViewById(R.id.twocode_img);

        image.setFocusable(true);

        image.setImageBitmap(bitmap);

        ViewGroup.LayoutParams mp = image.getLayoutParams();
        // The callers already add 50 pixels, so a 220-pixel view is shown at 300.
        mp.height = height + 30;
        mp.width = width + 30;
        image.invalidate();
        image.setLayoutParams(mp);

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mthis.isFinishing()) {
                    if (twoCodedialog.isShowing()) {
                        twoCodedialog.dismiss();
                    }
                }

            }
        });

        if (!mthis.isFinishing()) {
            twoCodedialog.show();

        }

        twoCodedialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!mthis.isFinishing()) {
                        if (twoCodedialog.isShowing()) {
                            twoCodedialog.dismiss();

                        }
                    }
                }
                // Returning false after dismissing still lets the dialog's default back handling
                // run.
                return false;
            }
        });
    }
    /**
     * Bottom dialog with one dial button per number, up to three. For example {"111","222"} shows
     * two buttons, and any numbers after the third are ignored.
     */
    private void showdialog(String[] msg) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mthis).inflate(
                R.layout.iphone_dialog2, null);
        dialog = new Dialog(mthis, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();

        // 窗口的坐标
        localLayoutParams.x = 0;
        localLayoutParams.y = -1000;
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.horizontalMargin = 0;

        layout.setMinimumWidth(10000);

        Button dialbtn1 = (Button) layout.findViewById(R.id.btn1);
        dialbtn1.setText("拨打电话 " + msg[0]);
        if (msg.length >= 2) {
            Button dialbtn2 = (Button) layout.findViewById(R.id.btn2);
            dialbtn2.setVisibility(View.VISIBLE);
            dialbtn2.setOnClickListener(ol);
            dialbtn2.setText("拨打电话 " + msg[1]);
        }
        if (msg.length > 2) {
            Button dialbtn3 = (Button) layout.findViewById(R.id.btn3);
            dialbtn3.setVisibility(View.VISIBLE);
            dialbtn3.setOnClickListener(ol);
            dialbtn3.setText("拨打电话 " + msg[2]);
        }

        dialbtn1.setOnClickListener(ol);
        View canceldialbtn = layout.findViewById(R.id.cancel);
        canceldialbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        dialog.onWindowAttributesChanged(localLayoutParams);

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * A takeout coupon needs type "4", is_takeout "3", and four filled takeout fields. The fields
     * are built with +"" from the response, so a missing key arrives as the text "null" and is
     * rejected by these checks.
     */
    private boolean isTakeoutCoupon() {
        return (orderType.equals("4") &&
                isTakeOutTicket &&
                !TextUtils.isEmpty(takeout_username) &&
                !"null".equals(takeout_username) &&
                !TextUtils.isEmpty(takeout_time) &&
                !"null".equals(takeout_time) &&
                !TextUtils.isEmpty(takeout_address) &&
                !"null".equals(takeout_address) &&
                !TextUtils.isEmpty(takeout_tel) &&
                !"null".equals(takeout_tel));
    }
	
	/**
	 * Applies one order-detail response. It stores the info map and static result lists, and with
	 * flag "0" only sets the title. Otherwise it updates the wallet, takeout, price, refund,
	 * activity, review and re-buy parts in that order.
	 */
	private class OnGetBinListenerClazz implements OnGetBinListener {
		/**
		 * isBuy from the response; "1" turns on the re-buy image and header button.
		 */
		private String isBuy;
		@Override
		public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
			infoMap = bin.getInfoMap();
			resultlist = bin.getResultListList();
			extresultlist = bin.getExtTwoRsListList();
			if (null != infoMap) {

				// A pushed order the server reports as flag "0" sends the user to the main screen
				// and closes this page.
				if (isFromPush) {
					String flag = infoMap.get("flag");

					if ("0".equals(flag)) {
						Intent intent = new Intent(mthis, MainActivity.class);
						startActivity(intent);
						mthis.finish();
					}
				}

				aq.id(R.id.co_poi_name).text(infoMap.get("brand_name") + "");// 商家分店名
				aq.id(R.id.poi_content).text(
						DDService.getCouponTit(infoMap.get("diTitle") + ""));// 美廩名称

				aq.id(R.id.num).text(
						DdUtil.displayFormatStr(infoMap.get("randomcode"), 4)); // 验证码
				String orderNo = "订单编号:" + infoMap.get("orderno");
				aq.id(R.id.order_no).text(orderNo);
				aq.id(R.id.order_no_2).text(orderNo);
				
				// The gold rate from the intent map takes priority; the response fills it only
				// when missing.
				if(null==gold_rate){
					gold_rate =  infoMap.get("gold_rate");
				}
				
				// Stores is_food in a static preference field for use outside this page.
				Preferences.is_food=DdUtil.getStrNotNull(infoMap.get("is_food"));
				/* 若属于退款订单判断好退款状态 */
				if ("0".equals(infoMap.get("flag"))) {
					// With flag "0" only the title is set, using the intent map's refund and
					// expiry values and the current use_state.
					String  refound_state = fromOrderMap.get("refund_status");
					String isexpire = fromOrderMap.get("isexpire");
					if (refound_state != null && refound_state.equals("1")) {
						if (isexpire != null&&isexpire.equals("1")) {
							DdUtil.setTitle(mthis, "已失效");// 页面title
						}else{
							DdUtil.setTitle(mthis, "已退款");// 页面title
						}
					} else if (refound_state != null&&refound_state.equals("2")) {
						if (isexpire != null&&isexpire.equals("1")) {
							DdUtil.setTitle(mthis, "已失效");// 页面title
						}else{
							DdUtil.setTitle(mthis, "退款中");// 页面title
						}
						
					} else if (isexpire != null&&isexpire.equals("1")) {
						DdUtil.setTitle(mthis, "已过期");// 页面title
					}  else if (use_state != null&&use_state.equals("1")) {
						DdUtil.setTitle(mthis, "已使用");// 页面title
					} else if (use_state != null&&use_state.equals("0")) {
						DdUtil.setTitle(mthis, "未使用");// 页面title
					} 
					
				}else {
					
					// A non-empty pass_id switches the wallet label to "view"; otherwise pass_id
					// is cleared. setAlipyMethod then binds the button again.
					if(infoMap.get("pass_id")!=null&&infoMap.get("pass_id").length()>0){
						pass_id=infoMap.get("pass_id");
						aq.id(R.id.txt_alipay).text("去支付宝钱包查看");
						
					}else{
						pass_id=null;
						aq.id(R.id.txt_alipay).text("添加到支付宝钱包");
					}
					
					setAlipyMethod();

					
					is_takeout_str=infoMap.get("is_takeout");
					

					if(!TextUtils.isEmpty(is_takeout_str)&&is_takeout_str.equals("3")){
						
						isTakeOutTicket=true;
					}else{
						
						isTakeOutTicket=false;
					}
					if(isTakeOutTicket){
						
						// Missing takeout values become the text "null" through +"", which
						// isTakeoutCoupon rejects.
						takeout_username=infoMap.get("takeout_username")+"";
						takeout_tel=infoMap.get("takeout_tel")+"";
						takeout_address=infoMap.get("takeout_address")+"";
						takeout_time=infoMap.get("takeout_time")+"";
						
						takeout_remark = infoMap.get("takeout_remark")+"";
						
						aq.id(R.id.name_tv).text(takeout_username);
						aq.id(R.id.phone_tv).text(takeout_tel);
						aq.id(R.id.address_tv).text(takeout_address);
						aq.id(R.id.time_et).text(takeout_time);
						aq.id(R.id.sec_name_tv).text(takeout_username);
						aq.id(R.id.sec_phone_tv).text(takeout_tel);
						aq.id(R.id.sec_address_tv).text(takeout_address);
						aq.id(R.id.sec_time_et).text(takeout_time);
						if (!TextUtils.isEmpty(takeout_remark)) {
							aq.id(R.id.remark_et).text(takeout_remark);
							aq.id(R.id.remark_li).visible();
							
							aq.id(R.id.sec_remark_et).text(takeout_remark);
							aq.id(R.id.sec_remark_li).visible();
						} else {
							aq.id(R.id.remark_li).gone();
							aq.id(R.id.sec_remark_li).gone();
						}
						
						// checkOrderStauts runs again now that the takeout fields exist, so the
						// takeout layouts can appear.
						checkOrderStauts(fromOrderMap.get("refund_status"),fromOrderMap.get("isexpire"));
						
					} 
					poi_id = infoMap.get("poi_id");
					
					
					String orderTime = "";
					// Type "1" counts bought dishes from the comma-separated courseids. For
					// example "11,12" shows "已购买菜品(2)".
					if(orderType.equals("1")){
						
						if(fromOrderMap.get("courseids")!=null){
							int lengthC=fromOrderMap.get("courseids").split(",").length;
							
							aq.id(R.id.co_has_menu_txt).text("已购买菜品"+"("+lengthC+")");
							aq.id(R.id.co_has_menu).visible();
							
							aq.id(R.id.co_has_menu).clicked(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									Intent it = new Intent(mthis, MealDetailList.class);
									
									
									it.putExtra("course_ids", fromOrderMap.get("courseids"));
									it.putExtra("cid", cid);
									startActivityForResult(it, 199);
								}
							});
						}
						
					}else{
						
						quondam_total=fromOrderMap.get("ariginal_price");
						preferential_total=fromOrderMap.get("discnt_price");
					}
					
					if(infoMap.get("createtime") == null){
						orderTime = "";
					}else{
						orderTime = infoMap.get("createtime");
					}
					
					// A non-empty is_limited copies the single-store fields before they are used
					// below.
					is_limited=infoMap.get("is_limited");
					if(!StrUtil.isNullOrEmpty(is_limited)){
						parseLimitedinfo();
					}
					
					if("6".equals(orderType)){
						aq.id(R.id.create_order_time).text("领取时间" +":"+orderTime);//下单时间
						aq.id(R.id.create_order_time_2).text("领取时间" +":"+orderTime);//下单时间
					}else{
						aq.id(R.id.create_order_time).text("下单时间" +":"+orderTime);//下单时间
						aq.id(R.id.create_order_time_2).text("下单时间" +":"+orderTime);//下单时间
					}
			
					// "0" shows the refund text without the button, and "1" shows the button
					// without the text. Empty behaves like "0", and other values leave the rows as
					// they are.
					refound_button_show = bin.getInfoMap().get("refound_button_show");
					if (!TextUtils.isEmpty(refound_button_show)) {
						if (refound_button_show.equals("0")) {
							aq.id(R.id.apply_for_refund_rel).visible();
							aq.id(R.id.refund_split_line).gone();
							aq.id(R.id.apply_for_refund_btn).gone();
							aq.id(R.id.can_refund_tv).visible();
						} else if(refound_button_show.equals("1")){
							aq.id(R.id.apply_for_refund_rel).visible();
							aq.id(R.id.refund_split_line).visible();
							aq.id(R.id.apply_for_refund_btn).visible();
							aq.id(R.id.can_refund_tv).gone();
						}
					}else{
						aq.id(R.id.apply_for_refund_rel).visible();
						aq.id(R.id.refund_split_line).gone();
						aq.id(R.id.apply_for_refund_btn).gone();
						aq.id(R.id.can_refund_tv).visible();
					}
					
					String docId = infoMap.get("docId");
					if(docId != null){
						// The store count is the number of comma-separated ids. For example
						// "1,2,3" gives "可使用门店(3)".
						int docNum = docId.split(",").length;
						aq.id(R.id.all_can_use_doc_tv).text("可使用门店"+"("+docNum+")");
					}
					
					// is_limited "3" names the single usable store and its business area.
					if(!StrUtil.isNullOrEmpty(is_limited)&&"3".equals(is_limited)){
						aq.id(R.id.can_use_doc_name).text(can_use_cd_name+"  "+can_use_poi_address);
						
						aq.id(R.id.can_use_doc_name).visible();
						
						aq.id(R.id.all_can_use_doc_tv).text("可使用门店: "+can_use_poi_name);
					}else{
						aq.id(R.id.can_use_doc_name).gone();
					}
					
					
					// is_alipay and dis_city must be set before disFuDaiPlayAct runs, since the
					// activity rows and request depend on them.
					is_alipay=infoMap.get("is_alipay");
					
					dis_city=infoMap.get("dis_city");
					
					disFuDaiPlayAct();
					

					// refund_status still holds the intent or earlier response value here; it is
					// replaced from "refound_state" further down.
					if("2".equals(DdUtil.getStrNotNull(refund_status))){//退款中
						DdUtil.setTitle(mthis,"退款中");// 页面title
						aq.id(R.id.plase_use_time).gone();//使用期
						aq.id(R.id.can_refund_tv).gone();//退款规则
						
						if("5".equals(DdUtil.getStrNotNull(orderType))&&"2".equals(DdUtil.getStrNotNull(refund_status))){
							aq.id(R.id.order_activity_tv).gone();
							aq.id(R.id.show_order_activity_tow).gone();
							aq.id(R.id.order_activity_rel).gone();
							aq.id(R.id.hidden_lin).gone();
						}
					}
					
					Log.e("infomap is -->",infoMap.toString());
					
					
					scan_get_gold=infoMap.get("scan_gold_num");
					infoMap.get("gold_cate");
					
					if(TextUtils.isEmpty(scan_get_gold)){
						aq.id(R.id.scan_get_gold).gone();
					}else{
						aq.id(R.id.scan_get_gold).visible();
						
						
						// The gold amount is truncated to an integer. For example "12.8" shows 12,
						// and "0.5" becomes 0 and hides the row.
						int gold_num=(int) Float.valueOf(scan_get_gold).floatValue();
						
						if(gold_num==0){
							aq.id(R.id.scan_get_gold).gone();
						}else{
							
							String show_scan_gold="扫码后可得"+gold_num+"丁币";
							
							aq.id(R.id.scan_get_gold).text(show_scan_gold);
						}
					}
					
					String order_comment = infoMap.get("order_comment");
					mComment_gold_num = infoMap.get("comment_gold_num");
					// order_comment "1" means a review exists: the review entry opens the review
					// list with this order's data. Otherwise it starts publishDp.
					if(!StrUtil.isNullOrEmpty(order_comment)&&"1".equals(order_comment)){
						aq.id(R.id.public_commont).visible().text("已点评");
						if(mComment_gold_num!=null&&!"".equals(mComment_gold_num)&&mComment_gold_num.length() >0){
							aq.id(R.id.order_rewardmsg_tv).visible().text(mComment_gold_num);
						}else{
							aq.id(R.id.order_rewardmsg_tv).gone();
						}
						aq.id(R.id.so_dianping).clicked(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
									Intent it = new Intent(mthis,
											DianpingListAct.class);
									it.putExtras(TaldaRio.getBundle("itemmap",
											fromOrderMap));
									it.putExtra("diTitle", "我的点评");
									it.putExtra("cid", cid);
									it.putExtra("ordersn", fromOrderMap.get("ordersn"));
									it.putExtra("todianping", fromOrderMap.get("ordersn"));
									it.putExtra("order_coupon_id", fromOrderMap.get("order_coupon_id"));
									it.putExtra("cityno", DdUtil.getLocationCityId(mthis));
									HashMap<String,List<CommonProtoBufResult.Map>> resultlistMap = new HashMap<String,List<CommonProtoBufResult.Map>>();
									resultlistMap.put("value", resultlist);
									it.putExtras(TaldaRio.getBundle("resultlistMap",resultlistMap));
									it.putExtra("url", "http://coupon.service.example/"+cid+"_.htm");
									it.putExtra("pid",poi_id);
									it.putExtra("name", poi_name);
									it.putExtra("isfromorder", "1");
									it.putExtra("coupon_type", orderType);
									it.putExtra("checkcode",
											infoMap.get("checkcode"));
									it.putExtra("comment_gold_num", mComment_gold_num);
									HashMap<String,List<CommonProtoBufResult.Map>> extwolistMap = new HashMap<String,List<CommonProtoBufResult.Map>>();
									extwolistMap.put("value", extresultlist);
									it.putExtras(TaldaRio.getBundle("exttwolist",extwolistMap));
									mthis.startActivityForResult(it, 100);
							}       
						});
					}else{
						String order_rewardmsg = infoMap.get("order_rewardmsg");
						// Type "4" takes its reward text from "rewardmsg" instead of
						// "order_rewardmsg".
						if("4".equals(orderType)){
							order_rewardmsg = infoMap.get("rewardmsg");
						}
						if(!TextUtils.isEmpty(order_rewardmsg)){
							aq.id(R.id.order_rewardmsg_tv).text(order_rewardmsg);
						}else{
							aq.id(R.id.order_rewardmsg_tv).gone();
						}
						aq.id(R.id.so_dianping).clicked(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								publishDp();
							}
						});
					}
					pay_state = bin.getInfoMap().get("pay_state");
					isexpire = bin.getInfoMap().get("isexpire");
				
					refund_status = bin.getInfoMap().get("refound_state");
					diDesc = bin.getInfoMap().get("diDesc");
					use_time = bin.getInfoMap().get("use_date");
					aq.id(R.id.co_orgin_price).text("原价￥:" + quondam_total);
					
					disclaimer = bin.getInfoMap().get("disclaimer");
					bin.getInfoMap().get("member_price");
					/** 订单总额 */
					order_total_price = bin.getInfoMap().get("discnt_price") == null ? "" : bin.getInfoMap().get("discnt_price");
					/** 实际支付 */
					total_real_pay = bin.getInfoMap().get("amount") == null ? "" : bin.getInfoMap().get("amount");
					// The shown total is the real payment plus gold_rate × usedgold when both are
					// present. For example amount "20", rate "0.01" and gold "150" give 0.01×150 =
					// 1.5 and 20 + 1.5 = 21.5. Otherwise discnt_price is shown as it is.
					if (!TextUtils.isEmpty(order_total_price)) {
						
						String total_money = order_total_price;
						
						if(null!=gold_rate&&null!=infoMap.get("usedgold")){
							
							total_money=calc(
									Double.valueOf(Double.parseDouble(total_real_pay)),
									Double.valueOf(calc(
											Double.valueOf(Double.parseDouble(gold_rate)),
											Double.valueOf(Double.parseDouble(infoMap.get("usedgold"))),3)),1)+"";
						
						}
						// Free coupons hide every price and quantity label here as well as in
						// unDisplayFreeCoupouOrderInfo.
						if("6".equals(orderType)){//免费券隐藏下单金额
							aq.id(R.id.order_total_price_tv).gone();
							aq.id(R.id.order_total_price_tv_2).gone();
						}else{
							aq.id(R.id.order_total_price_tv).text("订单总额:  ￥" + total_money);
							aq.id(R.id.order_total_price_tv_2).text("订单总额:  ￥" + total_money);
						}
					}
					
					each_order_price = bin.getInfoMap().get("each_price");
					
					if (!TextUtils.isEmpty(each_order_price)) {
						if("6".equals(orderType)){//免费券隐藏每张单价
							aq.id(R.id.each_order_price_tv).gone();
							aq.id(R.id.each_order_price_tv_2).gone();
						}else{
							aq.id(R.id.each_order_price_tv).text("每张单价:  ￥" + each_order_price);
							aq.id(R.id.each_order_price_tv_2).text("每张单价:  ￥" + each_order_price);
						}
						
					}
					if (!TextUtils.isEmpty(total_real_pay)) {
						
						if("6".equals(orderType)){//免费券隐藏实际支付
							aq.id(R.id.total_real_pay_tv).gone();
							aq.id(R.id.total_real_pay_tv_2).gone();
						}else{
							aq.id(R.id.total_real_pay_tv).text("实际支付:  ￥" + total_real_pay);
							aq.id(R.id.total_real_pay_tv_2).text("实际支付:  ￥" + total_real_pay);
						}
						
						
					}
					buy_total_num = bin.getInfoMap().get("order_num");
					
					if (!TextUtils.isEmpty(buy_total_num)) {
						
						if("6".equals(orderType)){//免费券隐藏购买数量
							aq.id(R.id.buy_total_num_tv).gone();
							aq.id(R.id.buy_total_num_tv_2).gone();
						}else{
							aq.id(R.id.buy_total_num_tv).text("购买数量:   " + buy_total_num+"张");
							aq.id(R.id.buy_total_num_tv_2).text("购买数量:   " + buy_total_num+"张");
						}
						
						
					}
					
					// Only is_limited "3" makes the store row pass the single store id.
					if(!StrUtil.isNullOrEmpty(is_limited)&&"3".equals(is_limited))
					{
						canusepoi(can_use_poi_id,true);
					}
					else
					{
						canusepoi(can_use_poi_id,false);
					}
						
					
					
					
					poi_name = infoMap.get("poi_name");
					// Place name, used as the title and comment of the Renren share.
					name = DdUtil.getStrNotNull(infoMap.get("diPlace"));
					isBuy = DdUtil.getStrNotNull(infoMap.get("isBuy"));
					if(isBuy.equals("1")){
						aq.id(R.id.buy_r).image(R.drawable.zcgm);
						aq.id(R.id.buy_r).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cashToPay();
							}
						});
					}
					// Coupon picture path, compressed and attached when the review is shared.
					img = DdUtil.getStrNotNull(infoMap.get("diShowpic"));
				

					String title="";
					// The title is chosen from pay_state and use_state: paid and used "已使用", paid
					// and unused "未使用", paid and expired "已失效", "2" "支付中", and "0" "未支付".
					if ("1".equals(infoMap.get("pay_state"))) {
						if ("1".equals(infoMap.get("use_state"))) {
							
							// Used type "5" orders show the activity rows that match the external
							// redirect type, as in disFuDaiPlayAct. Other types show the call link
							// and the review entry.
							if("5".equals(DdUtil.getStrNotNull(orderType))){
								r_call_out_dinner.setVisibility(View.GONE);
								aq.id(
										R.id.show_order_detail_tow_devide_0)
										.gone();
								aq.id(
										R.id.show_order_activity_tow).gone();
								aq.id(
										R.id.get_internal_activity_tow).gone();
								if (DdUtil.getStrNotNull(external_redirect_type).equals("1")&&DdUtil.getStrNotNull(is_alipay).equals("1")) {
									aq.id(
											R.id.get_internal_activity_tow).visible();
								} else if(DdUtil.getStrNotNull(external_redirect_type).equals("2")){
									aq.id(
											R.id.get_internal_activity_tow).visible();
									aq.id(
											R.id.show_order_activity_tow).visible();
								}else if(DdUtil.getStrNotNull(external_redirect_type).equals("3")){
									aq.id(
											R.id.get_internal_activity_tow).visible();
									aq.id(
											R.id.show_order_activity_tow).visible();
								}else if(DdUtil.getStrNotNull(external_redirect_type).equals("4")){
									aq.id(
											R.id.get_internal_activity_tow).visible();
									aq.id(
											R.id.show_order_activity_tow).visible();
								}else if(DdUtil.getStrNotNull(external_redirect_type).equals("5")){
									aq.id(
											R.id.show_order_activity_tow).visible();
									aq.id(
											R.id.get_internal_activity_tow).gone();
								}else{
									aq.id(
											R.id.get_internal_activity_tow).gone();
									aq.id(
											R.id.order_activity_rel).gone();
								}
								aq.id(R.id.hidden_lin).gone();
							}else{
								r_call_out_dinner.setVisibility(View.GONE);
								aq.id(
										R.id.show_order_detail_tow_devide_0)
										.gone();
								
								aq.id(
										R.id.get_internal_activity_tow).gone();
								aq.id(R.id.call1).getTextView().setText(StrUtil.changeTextStyle(getString(R.string.call_if_any_problem), 11, 23, Color.BLUE));

								aq.id(R.id.call1).clicked(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DdUtil.callAlert(mthis);
									}
								});
								aq.id(R.id.call1).visible();
								aq.id(R.id.so_dianping).visible();
								
								if("1".equals(DdUtil.getStrNotNull(infoMap.get("isexpire")))){
									
									// Expired used orders also hide the refund area.
									aq.id(R.id.apply_for_refund_lin).gone();
								}
							}
							 title = "已使用";
							 
							 String  coupon_flag = infoMap.get("coupon_flag");
							 if("4".equals(coupon_flag)){
							 }
							 if(TextUtils.isEmpty(poi_name)){
								 aq.id(R.id.use_shop).gone();
							 }else{								
								 aq.id(R.id.use_shop).visible().text("使用门店 : " + poi_name);
							 }
							 
							 aq.id(R.id.can_refund_tv).gone();
							 
							 if(!StrUtil.isNullOrEmpty(is_limited)&&"3".equals(is_limited)){
								 aq.id(R.id.so_order_detail).gone();
								 aq.id(R.id.so_order_detail_2).gone();
							 }
						} else if ("0".equals(infoMap.get("use_state"))) {
							
							aq.id(R.id.so_dianping).gone();
							
							if("5".equals(DdUtil.getStrNotNull(orderType))){
								aq.id(
										R.id.show_order_activity_tow).gone();
								aq.id(
										R.id.get_internal_activity_tow).gone();
								r_call_out_dinner.setVisibility(View.GONE);
								aq.id(
										R.id.show_order_detail_tow_devide_0)
										.gone();
								
								if (DdUtil.getStrNotNull(external_redirect_type).equals("1")&&DdUtil.getStrNotNull(is_alipay).equals("1")) {
									aq.id(
											R.id.get_internal_activity_tow).visible();
								}else if(DdUtil.getStrNotNull(external_redirect_type).equals("2")){
									aq.id(
											R.id.get_internal_activity_tow).visible();
									aq.id(
											R.id.show_order_activity_tow).visible();
								}else if(DdUtil.getStrNotNull(external_redirect_type).equals("3")){
									aq.id(
											R.id.get_internal_activity_tow).visible();
									aq.id(
											R.id.show_order_activity_tow).visible();
								}else if(DdUtil.getStrNotNull(external_redirect_type).equals("4")){
									aq.id(
											R.id.get_internal_activity_tow).visible();
									aq.id(
											R.id.show_order_activity_tow).visible();
								}else if(DdUtil.getStrNotNull(external_redirect_type).equals("5")){
									aq.id(
											R.id.show_order_activity_tow).visible();
									aq.id(
											R.id.get_internal_activity_tow).gone();
								}else{
									aq.id(
											R.id.get_internal_activity_tow).gone();
									aq.id(
											R.id.order_activity_rel).gone();
								}
								aq.id(R.id.hidden_lin).gone();
							}
							
							
							
							title = "未使用";
							String send_flag = bin.getInfoMap().get("is_takeout");
							String send_content = bin.getInfoMap().get("dis_takeout_notes");
							// Only non-"5" orders with is_takeout "1" show the takeout call row.
							// The new badge shows while no local "call_out_dinner" record exists
							// for cid.
							if(!"5".equals(DdUtil.getStrNotNull(orderType))&&send_flag != null){
								if("1".equals(send_flag)){
									r_call_out_dinner.setVisibility(View.VISIBLE);
									aq.id(R.id.show_order_detail_tow_devide_0).visible();
									callOutDinner(cid, send_content);
									
									boolean cids =DBService.getinstance(mthis).getOudinerOrderId("call_out_dinner",cid);
									if(cids){//true代表的是有数据
										aq.id(R.id.new_tv).visibility(View.GONE);
									}else{
										aq.id(R.id.new_tv).visibility(View.VISIBLE);
									}
								}
							}
							
							coupon_use_end_date = infoMap.get("coupon_use_end_date");
							String coupon_use_start_date = infoMap.get("coupon_use_start_date");
							// The validity range is shown only when both start and end are
							// present.
							if(!TextUtils.isEmpty(coupon_use_end_date)&&!TextUtils.isEmpty(coupon_use_start_date)){
								aq.id(R.id.plase_use_time).visible().text("使用有效期: " + coupon_use_start_date+"至"+coupon_use_end_date);//使用期
							}else{
								aq.id(R.id.plase_use_time).gone();//使用期
							}
							if(TextUtils.isEmpty(poi_name)){
								aq.id(R.id.use_shop).gone();
							}else{								
								aq.id(R.id.use_shop).visible().text("使用门店 : " + poi_name);
							}

							// coupon_flag "4" shows the re-buy menu and store phone for every type
							// except "5".
							if("4".equals(infoMap.get("coupon_flag"))){
								if (orderType.equals("5")) {
									aq.id(R.id.co_has_menu).gone();
									aq.id(R.id.so_poi_phone_rel).gone();
								}else {
									aq.id(R.id.co_has_menu).visible();
									aq.id(R.id.so_poi_phone_rel).visible();
								}
								each_order_price = fromOrderMap.get("each_price");
								
								aq.id(R.id.co_has_menu).clicked(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent it = new Intent(mthis, MenuBuyTicketMealList.class);
										
										it.putExtra("saving_price", infoMap.get("saving_price"));
										
										String newprice=DdUtil.getStrNotNull(infoMap.get("member_price"));
										
										if("".equals(newprice)){
											newprice=DdUtil.getStrNotNull(infoMap.get("discnt_price"));
										}
										
										if(!"".equals(DdUtil.getStrNotNull(infoMap.get("amount")))){
											newprice=DdUtil.getStrNotNull(infoMap.get("amount"));
										}
										
										it.putExtra("discnt_price", newprice);
										
										it.putExtra("cid", cid);
										startActivityForResult(it, 199);
									}
								});
							}
							// The store phone row uses the single-store fields, which are null
							// unless is_limited was set.
							aq.id(R.id.so_poi_phone_rel).clicked(new PhoneListener(can_use_poi_id,can_use_poi_tel,can_use_poi_name));
							
						}
						// Expired orders hide the activity, takeout and wallet rows. Non-"5" types
						// show the refund text again when refound_button_show is "0".
						if("1".equals(DdUtil.getStrNotNull(infoMap.get("isexpire")))){
							aq.id(R.id.can_refund_tv).gone();
							aq.id(R.id.plase_use_time).gone();//使用期
							if("5".equals(DdUtil.getStrNotNull(orderType))){
								aq.id(
										R.id.order_activity_tv).gone();
								aq.id(
										R.id.show_order_activity_tow).gone();
								aq.id(
										R.id.get_internal_activity_tow).gone();
								aq.id(
										R.id.order_activity_rel).gone();
								aq.id(R.id.hidden_lin).gone();
								r_call_out_dinner.setVisibility(View.GONE);
								aq.id(
										R.id.show_order_detail_tow_devide_0)
										.gone();
							}else{
								aq.id(R.id.hidden_lin).gone();
								aq.id(
										R.id.show_order_activity_tow).gone();
								aq.id(
										R.id.get_internal_activity_tow).gone();
								r_call_out_dinner.setVisibility(View.GONE);
								aq.id(
										R.id.show_order_detail_tow_devide_2)
										.gone();
								
								if("0".equals(refound_button_show)){
									aq.id(R.id.apply_for_refund_rel).visible();
									aq.id(R.id.refund_split_line).gone();
									aq.id(R.id.apply_for_refund_btn).gone();
									aq.id(R.id.can_refund_tv).visible();
								}
							}
							 title = "已失效";
							 if(TextUtils.isEmpty(poi_name)){
								 aq.id(R.id.use_shop).gone();
							 }else{								
								 aq.id(R.id.use_shop).visible().text("使用门店:  " + poi_name);
							 }
						}
					} else if ("2".equals(infoMap.get("pay_state"))) {
						title = "支付中";
					} else if ("0".equals(infoMap.get("pay_state"))) {
						title = "未支付";
					}


					// When re-buying is allowed, the header gets a "再次购买" button, except on free
					// coupons. It opens the coupon's detail page with tjmap marked buyagain "1".
					if (DdUtil.getStrNotNull(infoMap.get("isBuy")).equals("1")) {
						DDService.setTitle(mthis,title);// 页面title
						Button g_head_top_tv2 = (Button) findViewById(R.id.g_head_top_tv2);
						ImageView img_leftline2 = (ImageView) findViewById(R.id.img_leftline2);
						img_leftline2.setVisibility(View.VISIBLE);
						g_head_top_tv2.setVisibility(View.VISIBLE);
						g_head_top_tv2.setText("再次购买");
						
						if("6".equals(orderType)){
							img_leftline2.setVisibility(View.GONE);
							g_head_top_tv2.setVisibility(View.GONE);
						}
						
						// 再次购买
						g_head_top_tv2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent it = new Intent(mthis, DetailAct.class);
										it.putExtra("id", infoMap.get("coupon_id"));// 根据id
										tjmap.put("buyagain", "1");
										it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
										mthis.startActivity(it);

									}
								});
					}
					else {
						DDService.setTitle(mthis,title);// 页面title
					}
				}
			}
		}

        /**
         * A failed detail request hides the internal activity row and leaves the rest of the page
         * as init set it.
         */
        public void onGetBinError(String error) {
            aq.id(R.id.get_internal_activity_tow).gone();
        }

        /**
         * Shows load progress as a percentage in txt1 when the layout has that view.
         */
        public void onGet(int p) {
            if (findViewById(R.id.txt1) != null) {
                ((TextView) findViewById(R.id.txt1)).setText(p + "%");
            }
        }

        /**
         * Copies the single-store name, id, address, area and phone from infoMap into the page
         * fields.
         */
        public void parseLimitedinfo() {
            can_use_poi_name = infoMap.get("can_use_poi_name");//适用商户
            can_use_poi_id = infoMap.get("can_use_poi_id");//商户id
            can_use_poi_address = infoMap.get("can_use_poi_address");//商户地址
            can_use_cd_name = infoMap.get("can_use_cd_name");//所属商圈
            can_use_poi_tel = infoMap.get("can_use_poi_tel");//商户电话
        }
	}
    
    /**
     * 拨打电话
     */
    private class PhoneListener implements View.OnClickListener {

        /**
         * Store id, phone text and name captured when the listener is built; the phone text can
         * hold several numbers separated by spaces.
         */
        private String pid;
        private String mCan_use_poi_tel;//有可能有多个号码
        private String mCan_poi_name;

        public PhoneListener(String id, String tel, String poi_name) {
            pid = id;
            mCan_use_poi_tel = tel;
            mCan_poi_name = poi_name;
        }

        /**
         * Dials the merchant. A single-store coupon (is_limited "3") offers its numbers directly.
         * Otherwise nearby stores are fetched and the user picks one.
         */
        public void onClick(View v) {
            String[] xy = DdUtil.getXy(mthis);
            String url = DdUtil.getUrl(mthis, R.string.get_point_poilist);
            url += "?cid=" + cid;
            url += "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
            url += "&x=" + xy[0] + "&y=" + xy[1];

            
            if(!StrUtil.isNullOrEmpty(is_limited) && "3".equals(is_limited)){//直接拨打
                // A missing phone or the text "无" shows a no-number tip.
                if(StrUtil.isNullOrEmpty(mCan_use_poi_tel) || "无".equals(mCan_use_poi_tel)){
                    DdUtil.showTip(mthis, "该商户无电话号码");
                }else{
                    // The numbers are split on spaces and shown as dial buttons by showdialog.
                    String[]msg = can_use_poi_tel.split(" ");
                    showdialog(msg);
                }
            }
            else{
            DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, DBService.day7, new OnGetBinListener() {

                public void onGet(int p) {
                }

                public void onGetFinish(CommonProtoBufResult.rs rs1, byte[] b) {
                    phone_all = "";
                    ap_all = "";
                    if (rs1 != null && rs1.getResultListList() != null && rs1.getResultListList().size() > 0) {
                        List<CommonProtoBufResult.Map> poiList = rs1.getResultListList();
                        if (poiList.size() > 0) {
                            for (int i = 0; i < poiList.size(); i++) {
                                HashMap map = DdUtil.getMapFromBin(poiList.get(i));
                                try {
                                    // Only the first space-separated number of each store is kept.
                                    // For example stores A "123 456" and B "789" give phone_all
                                    // "123@789@" and ap_all "A  123@B  789@". Splitting on "@"
                                    // drops the trailing empty part, so each choice index matches
                                    // its number.
                                    phone_all += map.get("tel").toString().split(" ")[0] + "@";
                                    ap_all += map.get("pname").toString() + "  " + map.get("tel").toString().split(" ")[0]
                                            + "@";
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (ap_all.length() > 0) {
                            final String[] ps = ap_all.split("@");
                            AlertDialog ad = new AlertDialog.Builder(mthis).setSingleChoiceItems(ps, -1, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The chosen row index selects the number at the same position
                                    // in phone_all.
                                    DdUtil.phone(mthis, phone_all.split("@")[which]);
                                }
                            }).create();
                            ad.show();
                        } else {
                            DdUtil.showTip(mthis, "该商户无电话号码");
                        }

                    }
                }

                public void onGetBinError(String error) {
                }
            });
        }
    }
    }

}
