package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.taldario.android.alipay.AlipayVoucher;
import com.taldario.android.alipay.MobileSecurePayHelper;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.QuickActionGrid;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.weibo.ShareToWeiboUtil;
import java.util.HashMap;
import java.util.List;

public class OrderDetailAct extends CameraActivity {
	/*** 点评返回 ***/
	public static List<CommonProtoBufResult.Map> resultlist;
	public static List<CommonProtoBufResult.Map> extresultlist;

	private HashMap<String, String> fromOrderMap;
	private TextView each_order_price_tv;
	private TextView buy_total_num_tv;
	private TextView each_order_price_tv_2;
	private TextView buy_total_num_tv_2;
	private String quondam_total;
	private String preferential_total;
	String user_price;
	private String gold_rate;
	private String refund_status;
	private String coupon_use_end_date;
	private String cid;
	private String poi_id = "";
	private String poi_name;
	String poi_content;
	private String diDesc;
	String pass_id;
	private String diTitle;
	private Bitmap qRBitmap;
	private ImageView twoCodeImageView;
	private CommonProtoBufResult.Map infoMap;
	private String orderType;
	protected QuickActionGrid mGrid;
	/**
	 * Lets onResume skip CheckAccessToken on the first resume after isdianping is set.
	 */
	boolean isFirst = true;
	private HashMap<String, String> tjmap = new HashMap<String, String>();
	/**
	 * 1 means add to Alipay, 2 means open the Alipay pass. onResume reads it to repeat the action
	 * after an install.
	 */
	private int current_action = 1;
	private String order_coupon_id = "";

	boolean isFromPush = false;
	String url;

	String use_state;

	// 是否去点评
	boolean isdianping = false;

	void init() {
		((MyQuery) this.aq.id(R.id.g_head_top_tv)).gone();
		((MyQuery) this.aq.id(R.id.g_head_top_tv_2)).visible();

		diTitle = fromOrderMap.get("coupon_title");
		order_coupon_id = fromOrderMap.get("order_coupon_id");

		// Order type "4" hides the per-item price and quantity fields.
		if (orderType.equals("4")) {
			((MyQuery) this.aq.id(R.id.each_order_price_tv)).gone();
			((MyQuery) this.aq.id(R.id.each_order_price_tv_2)).gone();
			((MyQuery) this.aq.id(R.id.buy_total_num_tv)).gone();
			((MyQuery) this.aq.id(R.id.buy_total_num_tv_2)).gone();
		}
		((MyQuery) this.aq.id(R.id.co_poi_name)).text(fromOrderMap
				.get("brand_name"));
		use_state = fromOrderMap.get("use_state");
		createTowCode(orderType, fromOrderMap.get("order_coupon_id"));
		twoCodeImageView = (ImageView) this.findViewById(R.id.tow_code);
		aq.id(R.id.ibtn_zoom_in).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zoom works only once the QR bitmap exists. The popup is requested 50px larger in
				// each dimension, so a 200x200 view asks for 250x250.
				if (qRBitmap != null) {
					twoCodeImageView.setImageBitmap(qRBitmap);
					twoCodeImageView.getLayoutParams();
					((MyQuery) aq.id(R.id.tow_code)).visible();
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
							((MyQuery) aq.id(R.id.tow_code)).visible();
							popTwoCode(twoCodeImageView.getWidth() + 50,
									twoCodeImageView.getHeight() + 50);
						}

					}
				});

		((MyQuery) this.aq.id(R.id.order_no)).text("订单编号:"
				+ fromOrderMap.get("ordersn"));
		((MyQuery) this.aq.id(R.id.order_no_2)).text("订单编号:"
				+ fromOrderMap.get("ordersn"));
		poi_content = fromOrderMap.get("coupon_title");
		// Drops everything up to the first ']', so "[Shop]Lunch" becomes "Lunch". Without a ']'
		// the view text is left unchanged.
		if (!TextUtils.isEmpty(poi_content) && poi_content.contains("]")) {
			poi_content = poi_content.substring(poi_content.indexOf(']') + 1);
			((MyQuery) this.aq.id(R.id.poi_content)).text(poi_content);
		}

		this.coupon_use_end_date = fromOrderMap.get("coupon_use_end_date");
		// A literal "null" string is treated like a missing end date, and the hint is hidden.
		if (fromOrderMap.get("coupon_use_end_date") == null
				|| "null".equals(fromOrderMap.get("coupon_use_end_date"))) {
			((MyQuery) this.aq.id(R.id.plase_use_time)).gone();
		} else {
			((MyQuery) this.aq.id(R.id.plase_use_time)).text("请于"
					+ fromOrderMap.get("coupon_use_end_date") + "之前使用");
		}
		((MyQuery) this.aq.id(R.id.user_price)).text("支付金额:￥"
				+ fromOrderMap.get("amount"));
		((MyQuery) this.aq.id(R.id.user_price_2)).text("支付金额:￥"
				+ fromOrderMap.get("amount"));
		((MyQuery) this.aq.id(R.id.user_price)).gone();
		((MyQuery) this.aq.id(R.id.user_price_2)).gone();

		((MyQuery) this.aq.id(R.id.num)).text(DdUtil
				.displayFormatStr(fromOrderMap.get("randomcode"), 4));
		refund_status = fromOrderMap.get("refund_status");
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

			View view = this.findViewById(R.id.co_has_menu_timeout);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null infoMap is treated as details still loading. The click then only
					// shows a tip, because the extras below read infoMap.
					if (infoMap == null) {
						DdUtil.showTip(mthis, "订单数据还在加载中,请稍候...");
					} else {
						Intent it = new Intent(mthis,
								MenuBuyTicketMealList.class);
						it.putExtra("saving_price",
								infoMap.get("saving_price"));
						// Price precedence is amount, then member_price, then discnt_price, and an
						// empty string counts as absent. Example: member "", discnt "20", amount
						// "18" gives "18".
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
				StringBuilder sinaContent = new StringBuilder();
				// Null title and description become "" so the replace calls and the concatenation
				// below do not fail.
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

				// The share grid is built on the first click and reused. Later changes to diTitle
				// or cid do not reach it.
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
						String url = "";
						// The complaint URL is set only for the two known server resources. Any
						// other server opens the page with an empty URL.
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

	public void canusepoi(final String poid, final boolean isNeed) {

		this.aq.id("other_poi").clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only when isNeed is set is the network checked and poid passed. Otherwise the
				// screen opens without either.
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
		// Without a pass_id the button adds the voucher to Alipay (action 1). With one, it opens
		// that pass (action 2), installing the client first if needed. current_action lets
		// onResume repeat the same action after an install.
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

	@Override
	protected void onResume() {

		// 本地是否转让过
		if (DBService.getinstance(mthis).getOrderId(
				"given_to_friend", order_coupon_id)) {
			((MyQuery) aq.id(R.id.already_given)).visibility(View.VISIBLE);
		} else {
			((MyQuery) aq.id(R.id.already_given)).visibility(View.INVISIBLE);
		}

		// Order type "5" with no network keeps only the offline part visible: giving, details,
		// review and share are hidden.
		if (orderType != null && orderType.equals("5")
				&& !DdUtil.CheckNetwork(mthis)) {
			((MyQuery) aq.id(R.id.hidden_lin)).visible();

			findViewById(R.id.give_to_friend_lin).setVisibility(View.GONE);

			findViewById(R.id.so_order_detail_2).setVisibility(View.GONE);

			findViewById(R.id.give_r).setVisibility(View.GONE);

			findViewById(R.id.so_dianping).setVisibility(View.GONE);
			findViewById(R.id.so_share).setVisibility(View.GONE);

			((MyQuery) aq.id(R.id.fuck_img)).gone();
		}
		// The first resume while isdianping is set is skipped. CheckAccessToken runs only on later
		// resumes, such as after returning from another screen.
		if (isdianping) {
			if (isFirst) {
				isFirst = false;
			} else {
				CheckAccessToken();
			}

		}
		// Every resume reloads the order and calls init() again, which rebinds every listener from
		// fromOrderMap. A logged-out user closes the screen instead.
		if (DdUtil.isUserLogin(mthis)) {
			initOrderUrl(true);
		} else {
			finish();
		}
		
		// The "isInstall" flag is reset to "0" before the pending Alipay action runs, so that
		// action runs only once. current_action picks the action: 1 adds the voucher, any other
		// value opens the pass.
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
		// Login is required first. After the voucher is put into Alipay, intidata reloads the
		// data.
		DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				AlipayVoucher.putin(mthis, (String) fromOrderMap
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
		MobileSecurePayHelper helper = new MobileSecurePayHelper(mthis,
				new ILoginCallBack() {
					@Override
					public void OnLogin() {
						toPassDetail();
					}
				});
		// If the secure pay component is already present, the pass opens at once. The helper's
		// callback also leads to toPassDetail.
		boolean isMobile_spExist = helper.detectMobile_sp();
		if (isMobile_spExist) {
			toPassDetail();
		}
	}

	/**
	 * Reads infoMap directly, so it needs the order details to be loaded first.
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

		// Orders opened from a push show a page loading indicator. Otherwise the reload is silent.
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
		DdUtil.userLogin(mthis, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				Intent it = new Intent(mthis, DianpingPrivilegeActivity.class);
				// Marks the shared fromOrderMap itself, so the flag stays in it for later uses on
				// this screen.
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
				it.putExtra("ordersn", (String) fromOrderMap.get("ordersn"));
				it.putExtra("todianping",
						(String) fromOrderMap.get("ordersn"));
				it.putExtra("order_coupon_id",
						(String) fromOrderMap.get("order_coupon_id"));
				it.putExtra("cityno", DdUtil.getLocationCityId(mthis));
				it.putExtra("url", "http://coupon.deals-app.example/"
						+ cid + "_.htm");
				it.putExtra("pid", poi_id);
				it.putExtra("name", poi_name);
				it.putExtra("coupon_flag",
						(String) fromOrderMap.get("coupon_flag"));
				mthis.startActivityForResult(it, 100);
			}
		});
	}

}
