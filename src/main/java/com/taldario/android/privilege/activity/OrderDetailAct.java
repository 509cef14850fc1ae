package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.QuickActionGrid;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.widget.CustomRatingBar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.NameValuePair;

public class OrderDetailAct extends CameraActivity {
	private static final int PUT_INT = 1;
	private static final int TO_CHECK = 2;
	private static final String SHARE_SINA = "dpa_share_sina";
	private static final String SHARE_TENCENT = "dpa_share_tencent";
	private static final String SHARE_KAIXIN = "dpa_share_kaixin";
	private static final String SHARE_RENREN = "dpa_share_renren";
	public static List<CommonProtoBufResult.Map> resultlist;
	public static List<CommonProtoBufResult.Map> extresultlist;
	public static String act_url;
	private static Activity mstatic;
	private HashMap<String, String> fromOrderMap;
	private LinearLayout show_order_activity_tow;
	private RelativeLayout order_activity_rel;
	private ImageView order_activity_imageview2;
	private TextView order_activity_tv;
	private TextView order_total_price_tv, each_order_price_tv,
			total_real_pay_tv, buy_total_num_tv;    
	private TextView order_total_price_tv_2, each_order_price_tv_2,
			total_real_pay_tv_2, buy_total_num_tv_2;
	// 退款按钮Linear布局
	private LinearLayout apply_for_refund_lin;
	// 退款一键申请按钮
	private Button apply_for_refund_btn;
	private ImageView can_refund_img;
	private TextView can_refund_tv;
	private ImageView refund_split_line; // 退款按钮下面的分割线
	protected QuickActionGrid mGrid;
	@ViewInject(id = R.id.call2, click = "click")
	TextView mCallText2;

	@ViewInject(id = R.id.call3, click = "click")
	TextView mCallText3;

	private RelativeLayout r_call_out_dinner; // 外卖
	String user_price;
	private String poi_id = "";

	private String cid;
	private boolean isGave = false;
	private String order_coupon_id = "";
	String my_order_coupon_id;
	String use_state;
	String use_time;
	private ArrayList<HashMap<String, String>> defaultMenu;

	String codetype;

	String pid;
	private String scan_get_gold;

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
	private Gallery g;
	private String gold_rate;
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
	private CommonProtoBufResult.Map infoMap;
	boolean isShake;
	private String is_limited;
	private String is_takeout_str;
	private String isexpire;
	ImageView kaixin_share;
	RelativeLayout lastrl;
	LinearLayout ll_orderlist;
	private String logo_image;
	String name;
	private String orderType;
	private String order_total_price;
	private String orderid;
	List<NameValuePair> params;
	String pass_id;
	private String pay_state;
	private String pay_type;
	Animation picshow;
	String poi_content;
	private String poi_name;
	private Bitmap qRBitmap;
	private String quondam_total;
	private String redirect_type;
	private String refound_button_show;
	private String refund_status;
	ImageView renren_share;
	RelativeLayout rl1;
	RelativeLayout rl2;
	RelativeLayout rl3;
	RelativeLayout rl_sel;
	Animation sanke;
	Animation sanke2;
	SeekBar seekbar_round;
	SeekBar seekbar_service;
	String shareContent;
	ImageView sina_share;
	List<CustomRatingBar> starbarList;
	StringBuffer starsBuffer;
	private String takeout_address;
	private String takeout_remark;
	private String takeout_tel;
	private String takeout_time;
	private String takeout_username;
	ImageView tengxun_share;
	private String total_real_pay;
	private ImageView twoCodeImageView;
	private LinearLayout typeicons;
	String url;
	private String wap_url;
	private TextView wordcount;
	String[] fiveStar = { "超棒", "很好吃", "超赞", "值得推荐" };
	String[] fourStar = { "还不错", "赞一个" };
	Random rnd = new Random();
	boolean isFirst = true;
	boolean isTakeOutTicket = false;
	private boolean isComentTextEdited = false;
	String txt = "";
	private HashMap<String, String> tjmap = new HashMap<String, String>();
	private int current_action = 1;
	private String mComment_gold_num = "";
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
				edit_txt.setBackgroundDrawable(null);
				edit_txt.setPadding(10, 10, 10, 10);
			} else {
				edit_txt.setBackgroundResource(R.drawable.pencil);
			}
			wordcount.setText("你还可以写"
					+ DdUtil.checkWordNum(mthis, edit_txt, s, 140) + "字");
		}
	};
	boolean isUp = true;
	boolean isFromPush = false;
	String is_alipay = "0";
	String phone_all = "";
	String ap_all = "";
	boolean isdianping = false;
	String dis_city = "";
	final StringBuffer sb = new StringBuffer();
	boolean isLoad = false;
	OnClickListener delp = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String[] menu = { "从相册选择", "拍照上传" };
			new AlertDialog.Builder(mthis).setTitle("请选择上传方式")
					.setItems(menu, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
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
			dialog.dismiss();
			Button b = (Button) v;
			String tel = b.getText().toString();
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + tel.split(" ")[1]));
			startActivity(intent);
		}
	};

	public static void finishSelf() {
		if (mstatic != null) {
			mstatic.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isNeedCut = true;
		Uri uri = getIntent().getData();
		if (uri != null && uri.getQueryParameter("isfrompush") != null) {
			isFromPush = true;
		}
		setContentView(R.layout.check_order);
		initViews();
		super.onCreate(savedInstanceState);
		tjmap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"tjmap");
		if (tjmap == null) {
			tjmap = new HashMap<String, String>();
		}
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
		act_url = null;
		super.onDestroy();
		if (qRBitmap != null) {
			// 清空二维码的时候重新恢复imageview内存占位
			ViewGroup.LayoutParams params = twoCodeImageView.getLayoutParams();
			params.height = 220;
			params.width = 220;
			twoCodeImageView.setLayoutParams(params);
			((MyQuery) aq.id(R.id.tow_code)).visible();
		}

	}

	/**
	 * 我的活动链接页的信息接口
	 * 
	 */
	private void getAlipayAct() {
		((MyQuery) aq.id(R.id.show_order_activity_tow)).gone();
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
								if ("1".equals(map.get("flag"))) {
									redirect_type = map.get("redirect_type");
									wap_url = map.get("wap_url");
									logo_image = map.get("logo_image");
									detail_title = map.get("detail_title");
									if (redirect_type != null) {
										((MyQuery) aq
												.id(R.id.get_internal_activity_tv))
												.text(detail_title);
										aq
												.id(R.id.get_internal_activity_imageview2)
												.image(logo_image,
														R.drawable.title_r_1);

										if (redirect_type.equals("1")
												&& is_alipay.equals("1")) {

											if ("1".equals(DdUtil
													.getStrNotNull(infoMap
															.get("isexpire"))))
												((MyQuery) aq
														.id(R.id.get_internal_activity_tow))
														.gone();
											else {
												((MyQuery) aq
														.id(R.id.get_internal_activity_tow))
														.visible();
												aq
														.id(R.id.get_internal_activity_tow)
														.clicked(
																new OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																		current_action = 2;
																		if (DdUtil
																				.isAppInstalled(
																						mthis,
																						"com.eg.android.AlipayGphone") == null) {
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
												((MyQuery) aq
														.id(R.id.get_internal_activity_tow))
														.gone();
											else {
												((MyQuery) aq
														.id(R.id.get_internal_activity_tow))
														.visible();
												aq
														.id(R.id.get_internal_activity_tow)
														.clicked(
																new OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {

																		Intent intent = new Intent(
																				mthis,
																				MySpaceActivity.class);
																		needAnim = true;
																		activityReceiveRecord();
																		mthis.startActivityForResult(
																				intent,
																				100);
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
												((MyQuery) aq
														.id(R.id.get_internal_activity_tow))
														.gone();
											else {
												((MyQuery) aq
														.id(R.id.get_internal_activity_tow))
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
												((MyQuery) aq
														.id(R.id.get_internal_activity_tow))
														.gone();
											else {
												((MyQuery) aq
														.id(R.id.get_internal_activity_tow))
														.visible();
												aq
														.id(R.id.get_internal_activity_tow)
														.clicked(
																new OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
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

										((MyQuery) aq
												.id(R.id.get_internal_activity_tow))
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
						show_order_activity_tow.setVisibility(View.GONE);
						((MyQuery) aq
								.id(R.id.get_internal_activity_tow)).gone();
					}
				});
	}

	/**
	 * 记录活动领取
	 */
	private void activityReceiveRecord() {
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

	void initViews() {
		mstatic = mthis;
		// 我的活动
		show_order_activity_tow = (LinearLayout) findViewById(R.id.show_order_activity_tow);
		order_activity_rel = (RelativeLayout) findViewById(R.id.order_activity_rel);
		order_activity_imageview2 = (ImageView) findViewById(R.id.order_activity_imageview2);
		order_activity_tv = (TextView) findViewById(R.id.order_activity_tv);
		show_order_activity_tow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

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

				Intent intent = new Intent(mthis, WebViewActivity.class);
				intent.putExtra("isneedpg", true);
				intent.putExtra("hidetit", false);
				intent.putExtra("tit", "申请退款");
				intent.putExtra("url", url);
				startActivityForResult(intent, 100);
			}
		});

	}

	private String preferential_total;
	private float shipping_fee_f; // 配送费
	private float takeout_least_money_f; // 起送价

}
