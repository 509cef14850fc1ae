package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.listener.ILoginCallBack;
import java.util.HashMap;

/**
 * 优惠券订单详情
 * 
 */
public class OrderDetailAct extends CameraActivity {
	private String cid; //优惠券ID
	private HashMap<String, String> fromOrderMap;
	private String gold_rate;
	private String orderType;
	private String pay_type;
	private String orderid;
	private String buy_total_num;
	private String order_total_price;
	private String total_real_pay;
	private LinearLayout show_order_activity_tow;
	private ImageView order_activity_imageview2;
	private TextView order_activity_tv;
	private String external_detail_title;
	private String external_detail_desc;
	private String external_detail_image;
	private String external_logo_image;
	private String external_redirect_type;
	private String external_receive_state;
	private String external_unpay_attention;
	private LinearLayout apply_for_refund_lin;//申请退款
	private RelativeLayout  r_call_out_dinner;
	private String external_wap_url;
	private int current_action = 1;//1.添加到支付宝2打开支付宝
	public static String act_url;//活动领取记录的url
	String my_order_coupon_id;
	String pass_id;
	/**
	 * Starts as "0" so the equals calls in disFuDaiPlayAct don't meet null before it is assigned.
	 */
	String is_alipay = "0";

	/**
	 * Runs only after DdUtil.userLogin reports a login, so every field below and the order request
	 * depend on the user being logged in.
	 */
	void intidata() {
		DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				// 从intent中获取优惠券信息
				fromOrderMap = (HashMap<String, String>) getIntent().getSerializableExtra("itemmap");
				// A missing extra becomes an empty map so the get and put calls below don't throw.
				if (fromOrderMap == null) {
					fromOrderMap = new HashMap<String, String>();
				}
				// This is read before the link branches overwrite "order_coupon_id", so it keeps
				// the value from the "itemmap" extra (or null), never the value from the link.
				my_order_coupon_id = fromOrderMap.get("order_coupon_id");

				Intent it = getIntent();
				gold_rate = fromOrderMap.get("gold_rate");
				// There are three sources, in this order. A link with "couponid" uses long
				// parameter names. A link with "ocid" uses short names. Anything else falls back
				// to intent extras.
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
				} else if (it.getData() != null && it.getData().getQueryParameter("ocid") != null) 
				{
					// Short names map as ocid to order_coupon_id, cid to coupon_id, cf to
					// coupon_flag, pt to pay_type and oid to order_id, so later map lookups find
					// the same keys as the extras path.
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
					cid = getIntent().getStringExtra("id");
					orderid = getIntent().getStringExtra("order_id");
					orderType = getIntent().getStringExtra("order_type");
					Intent intent=it;
					if(intent!=null)
					{
						// The totals and all external_* fields are filled only on this path; after
						// a link they stay null, and disFuDaiPlayAct then takes its no-redirect
						// layout.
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
					// Only the extras path hides these views here; disFuDaiPlayAct hides them
					// again for type "5" whichever source was used.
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
				
				// The order request is sent only after cid, orderid, pay_type and orderType are
				// set above.
				initOrderUrl(false);// 订单详情请求
				// DetailAct.couponId is static, so it is overwritten only when a coupon ID was
				// found.
				if (cid != null)
					DetailAct.couponId = cid;
			}
		});
	}

	/**
	 * May stay null, so it is null-checked before comparison.
	 */
	String use_state;
	// 含有去玩支付宝红包接口
	private void disFuDaiPlayAct() 
	{
		// Order type "5" builds the activity rows here; every other type, including null, goes to
		// getAlipayAct.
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
				 // Example: base URL + "?user_id=42&biz_mark_id=7&biz_type=1". A null
				 // my_order_coupon_id is concatenated as the text "null".
				 act_url = DdUtil.getUrl(mthis,R.string.coupon_activity_receive_record)+"?user_id="
				  +DdUtil.getUserId(mthis)+"&biz_mark_id="+my_order_coupon_id+"&biz_type=1";
				//去支付宝领取积分宝
				if (external_redirect_type.equals("1")) {
					
						// For redirect type "1", is_alipay "1" shows the internal entry. use_state
						// "1" with is_alipay "0" hides both rows. Any other state gets the same
						// fallback layout as having no redirect type.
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
											// current_action records what was attempted: 1 adds to
											// the wallet, 2 opens it.
											current_action = 2;
											// A null result is treated as the wallet app not being
											// installed, so the install prompt replaces opening
											// the pass.
											if (DdUtil.isAppInstalled(mthis,"com.eg.android.AlipayGphone")==null) 
											{
												installAlipayClient();
											}else 
											{
												toPassDetail();
											
											 // The receive record is sent only when the wallet app
											 // is present.
											 activityReceiveRecord();
												
											}
										}
									});
						}else if (use_state!=null&&use_state.equals("1")&&external_redirect_type.equals("1")&&is_alipay.equals("0")) {
									aq.id(R.id.get_internal_activity_tow).gone();
									aq.id(R.id.show_order_activity_tow).gone();
									
						}else {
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
						// Types "2", "3" and "4" differ only in where the internal entry leads: my
						// space, the gold activity, or the external_wap_url page.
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
										// Request code 100 is shared with the web page opened for
										// type "4".
										mthis.startActivityForResult(intent,100);
										activityReceiveRecord();
										// The custom enter transition is applied only on API level
										// 7 and above.
										if (Build.VERSION.SDK_INT >= 7) 
										{
											overridePendingTransition(R.anim.myspace_enter, R.anim.no_anim);
										}
								
									}
								});
						
								// The wallet row icon is always the local drawable for these
								// types; type "5" leaves it as it was.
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
										// external_wap_url comes only from intent extras, so it is
										// null when the screen was opened by a link.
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
				// With no redirect type, both activity rows are hidden and the plain action bar is
				// shown.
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
		getAlipayAct();
	}
	}

}
