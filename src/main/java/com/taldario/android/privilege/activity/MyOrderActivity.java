/*
 * Shows the logged-in user's orders as a paged list, filtered by a paid/unpaid header and, under
 * paid, by three sub-tabs: not used, used and expired. Every filter change follows the same path.
 * It rebuilds url from pay_type_local plus hasPay_sun or notPay_sun, calls reload() to reset
 * paging and the footer, and then calls getBin. getBin either replays a cached response or calls
 * getFromUrl. Each response goes through OnGetBin, which appends rows, advances paging and shows
 * or removes the "load more" footer; ListAdapter then renders each row. The fromCache flags record
 * which filters have loaded from the network, so that switching back to one can be served from
 * cache. The refund receiver is registered in onCreate and must be unregistered in onDestroy.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.AbsOnGetBinListener;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderActivity extends PageListActivity {
	
	/**
	 * pay_type query values are "0" for unpaid and "1" for paid. The next four are order_type
	 * sub-filter values. wait_Pay and not_used are both "0", so a check against either matches the
	 * same string.
	 */
	public static final String pay_type_noPay = "0";
	public static final String pay_type_hasPay = "1";
	public static final String wait_Pay = "0";
	public static final String not_used = "0";
	public static final String has_used = "1";
	public static final String out_time = "2";
	
	Button btnuse,btnnouse,btnover;
	RelativeLayout llone,lltwo;
	HashMap<String, String> map;
	LinearLayout llmain;
	TextView tv1,tv2;
	View refresh;
	String dynamicid;
	String userid;
	/**
	 * One flag per filter: 0 is paid/not used, 1 is paid/used, 2 is paid/expired and 3 is
	 * unpaid/waiting. updateSuccess sets a flag after a successful network load with caching on,
	 * isneedupdate reads it to decide whether getBin may use the cache, and the refresh button
	 * clears all four.
	 */
	boolean[] fromCache = new boolean[4];
	boolean theFirstPage = false;
	/**
	 * Set only by the footer's load-more click. OnGetBinError then just shows a toast instead of
	 * falling back to the cached first page, and reload resets it.
	 */
	boolean ismoreButton = false;//点击显示更多  True
	/**
	 * Taken from the info map of the latest processed response. When non-empty, the unpaid header
	 * click shows the tip panel.
	 */
	private String unpay_attention;
	/**
	 * Comes from the launching intent, or is a new map when absent. Clicking an unpaid order adds
	 * "unpaid"=1 before passing it to the payment screen.
	 */
	HashMap<String, String> tjmap;// 统计map
	public static final String ORDER_REFUND_FILTER = "ddcoupon_order_refund_filter";
	public RefundBroadCastReceiver refundBroadCastReceiver;
	private String refund_status;
	
	/**
	 * Chooses which sub-filter field goes into order_type. hasPay_sun is used when this is "1" and
	 * notPay_sun when it is "0".
	 */
	String pay_type_local = pay_type_hasPay; // 支付类型：未支付 0，已支付 1，默认已支付

	String hasPay_sun = not_used;//已支付的时候，分已使用，未使用，已过期
	
	String notPay_sun = wait_Pay;
	
	boolean isDel = false;//删除标记

	boolean isUnPayEmpty = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created first because the login callback, the list listeners and buildLoading all use
		// aq.
		aq = new MyQuery(this); 
		tjmap = (HashMap<String, String>) getIntent().getSerializableExtra("tjmap");
		if (tjmap == null) {
			tjmap = new HashMap<String, String>();
		}
		// Cached list responses never expire. needupdate lets OnGetBin also save the responses it
		// processes.
		setCacheTime(DBService.forever);
		needupdate = true;
		this.setContentView(R.layout.order_list);
		if (findViewById(R.id.loading_pb) != null) {
			loading_pbview = ((ImageView) this.findViewById(R.id.loading_pb));
			animLoading = AnimationUtils.loadAnimation(mthis,R.anim.loading_anim);
			animLoading.setRepeatCount(Animation.INFINITE);
		}
		// All setup that needs the user id and dynamicid runs inside the login callback.
		DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				initAllControls();
				userid = DdUtil.getUserId(mthis);
				dynamicid = DdUtil.getDynamicid(mthis);
				refresh = findViewById(R.id.g_head_top_but);
				refresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						aq.id(refresh).animate(R.anim.changealpha_but);
						// Refresh clears every filter's cache flag, so each filter next loads from
						// the network. It then fetches the current filter with the cache bypassed.
						// needcache is set after reload() because reload() sets it to false.
						Arrays.fill(fromCache, false);
						reload();
						needcache = true;
						getBin(url, true, false, null);
					}
				}); 
				nodataMsg = "对不起，没有符合条件的订单";
				// The default filter is paid / not used, 20 rows per page. For example, userid U
				// and dynamicid D give
				// "...?userid=U&pay_type=1&order_type=0&dynamicid=D&pagesize=20".
				url = DdUtil.getUrl(mthis, R.string.order_list)
						+ "?userid="
						+ userid + "&pay_type=" + pay_type_local
						+ "&order_type=" + hasPay_sun + "&dynamicid=" + dynamicid
						+"&pagesize=20";
				
				// The paid header starts selected, so it is not clickable until the unpaid header
				// is chosen.
				llone.setClickable(false);
				
				// The optional pay_status extra picks the start filter. "0" opens the unpaid tab
				// with its own URL. "13" switches to the expired sub-tab and can show the refund
				// review tip.
				String pay_status = getIntent().getStringExtra("pay_status");
				if (pay_status != null) {
					DDService.refreshMySpace = true;
					if ("0".equals(pay_status)) {
						nodataMsg = "对不起，没有符合条件的订单";
						llone.setBackgroundResource(R.drawable.title_l);
						lltwo.setBackgroundResource(R.drawable.title_r_ch);
						llmain.setVisibility(View.GONE);
						pay_type_local = pay_type_noPay;
						notPay_sun = "0";
						llone.setClickable(true);
						lltwo.setClickable(false);
						// 设置可以点击效果
						tv1.setTextColor(Color.WHITE);
						tv2.setTextColor(getResources().getColor(R.color.red));
						url = DdUtil.getUrl(mthis, R.string.order_list)
								+ "?userid=" + userid
								+ "&pay_type=" + pay_type_local
								+ "&order_type=" + notPay_sun
								+ "&dynamicid=" + DdUtil.getDynamicid(mthis)
								+"&pagesize=20";
					} else if ("13".equals(pay_status)) {
						btnoverOnclick();
						if (getIntent().getBooleanExtra("needshowtip", false)) {
							DdUtil.showTip(mthis,"你的申请已进入审核流程，审核通过后退款约在7个工作日内打入你支付时的账户。请耐心等待");
	                     } 
					}
				} 
				
				// Opened from the coupon capture screen, the list starts on the paid / used
				// sub-tab. Only the URL and styling change here; the fetch happens at the end of
				// this callback.
				if (getIntent().getBooleanExtra(
						"CaptureCouponActivity", false)) {
				
					nodataMsg = "对不起，没有符合条件的订单";
					isDel = true;
					btnuse.setTextColor(Color.RED);
					btnnouse.setTextColor(Color.GRAY);
					btnover.setTextColor(Color.GRAY);
					btnuse.setClickable(false);
					btnnouse.setClickable(true);
					btnover.setClickable(true);
					btnuse
							.setBackgroundResource(R.drawable.tab_t_ch);
					btnnouse.setBackgroundResource(R.drawable.ta_t);
					btnover.setBackgroundResource(R.drawable.ta_t);
					pay_type_local = pay_type_hasPay;
					hasPay_sun = has_used;
					url = DdUtil.getUrl(mthis, R.string.order_list)
							+ "?userid=" + userid
							+ "&pay_type=" + pay_type_local
							+ "&order_type=" + hasPay_sun
							+ "&dynamicid=" + DdUtil.getDynamicid(mthis)
							+"&pagesize=20";
				}
				
				// SimpleAdapter binds brand_name to tvtitle and coupon_title to tvprice.
				// ListAdapter.getView then rewrites tvprice and fills in the other views itself.
				adapter = new ListAdapter(mthis, list,
						R.layout.order_list_item,// items的样式(XML定义) 
						new String[] { "brand_name", "coupon_title" }, // 显示的列名
						new int[] { R.id.tvtitle, R.id.tvprice }); // 指定存储在相应的控件
				// Each click checks login again and then routes the row by the current filter.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
						if (position > list.size()) {
							return;
						}
						DdUtil.userLogin(mthis, true, new ILoginCallBack() {
							@Override
							public void OnLogin() {
								final HashMap<String, String> hashMap = (HashMap) list.get(position);
								String coupon_flag = hashMap.get("coupon_flag");
								// Shared through a static field, so the next screen can show the
								// row's image.
								DetailAct.smallImagePath = hashMap.get("img");
								try { 
									//未支付
									if (pay_type_noPay.equals(pay_type_local)) {
										String pay_type = DdUtil.getStrNotNull(hashMap.get("pay_type"));
										//待支付且未超时，可去支付
										if (wait_Pay.equals(pay_type) && !"1".equals(hashMap.get("is_limited")) && !"3".equals(hashMap.get("is_limited"))) {
											Intent it = new Intent(mthis,
													PayOffActivity.class);
											it.putExtra("coupon_name",
													hashMap.get("brand_name"));
											it.putExtra("coupon_info",
													hashMap.get("coupon_title"));
											it.putExtra("dis_city",
													hashMap.get("city_no"));
											// Prices and counts are parsed from row strings. A
											// non-numeric value throws NumberFormatException,
											// which the catch below turns into a toast.
											it.putExtra(
													"quondam_total",
													Float
															.parseFloat(hashMap
																	.get("ariginal_price")));
											it
													.putExtra(
															"preferential_total",
															Float
																	.parseFloat(hashMap
																			.get("amount")));
											it.putExtra("cid", hashMap
													.get("coupon_id"));
											it.putExtra("coupon_type",
													Integer
															.parseInt(coupon_flag));
											it.putExtra("ordersn", hashMap
													.get("ordersn"));// 订单编号
											// The callback and notify URLs come from the info map
											// of the most recent list response, not from the row.
											it.putExtra("callbackurl", resultMessage.getInfoMap()
													.get("callbackurl"));
											it.putExtra("notifyurl", resultMessage.getInfoMap()
													.get("notifyurl"));
											it.putExtra("simplepay_notifyurl", resultMessage
															.getInfoMap()
															.get("simplepay_notifyurl"));
											
											it
													.putExtra(
															"curr_coupon_count",
															Integer
																	.parseInt(hashMap
																			.get("ordernum")));
											
											// usegold may be a decimal string: "12.7" gives 12
											// through intValue. A missing or empty value stays 0.
											int usegold = 0;
											if (hashMap
													.get("usegold") != null
													&& !"".equals(hashMap
															.get("usegold"))) {
												usegold = Double
														.valueOf(hashMap
																.get("usegold")).intValue();
											}
											it.putExtras(TaldaRio.getBundle(
													"itemmap", hashMap));// 订单详情需要的参数
											it.putExtra("curr_gold_count",
													usegold);
											it.putExtra("courseids", hashMap
													.get("courseids"));
											// 订单详情需要的参数
											String use_state = "0";
											// The detail query sends order_coupon_id=0 and always
											// pay_type=0, whatever the row's own pay_type is.
											String order_detail = "?order_coupon_id=0&userid=" + DdUtil.getUserId(mthis) + "&dynamicid=" + DdUtil.getDynamicid(mthis)
													+ "&couponid=" + hashMap.get("coupon_id") + "&orderid=" + hashMap.get("order_id") + "&pay_type=" + use_state + "&coupon_flag=" + coupon_flag ;
											it.putExtra("order_detail", order_detail);
											
											//统计
											tjmap.put("unpaid", "1");
											it.putExtras(TaldaRio.getBundle(
													"tjmap", tjmap));
											
											it.putExtra("gold_rate", hashMap.get("gold_rate"));
											//未支付标记
											it.putExtra("notPayFlag", 1);
											startActivity(it);
										}
									} else if (pay_type_hasPay.equals(pay_type_local)) {
									//已支付
										//未使用
										if (not_used.equals(hasPay_sun)) {
											if (!"3".equals(coupon_flag) && !"5".equals(coupon_flag))
											{
												if (!"2".equals(hashMap.get("pay_type"))) {
													Intent i = new Intent(MyOrderActivity.this, OrderDetailAct.class);
													i.putExtras(TaldaRio.getBundle("itemmap",hashMap));
													i.putExtra("order_type", hashMap.get("coupon_flag"));
													i.putExtra("order_id", hashMap.get("order_id"));
													i.putExtra("id", hashMap.get("coupon_id"));
													i.putExtra("pay_type", hashMap.get("pay_type"));
													i.putExtra("use_state", hashMap.get("use_state"));
													i.putExtra("timedesc", hashMap.get("timedesc"));
													i.putExtra("quondam_total", hashMap.get("ariginal_price"));
													i.putExtra("preferential_total", hashMap.get("amount"));
													i.putExtra("curr_coupon_count", hashMap.get("ordernum"));
													i.putExtra("brand_name", hashMap.get("brand_name"));
													startActivity(i);
												}
											} else if ("5".equals(coupon_flag)) {//外部卡券
												if (!"2".equals(hashMap.get("pay_type"))) {
													Intent i = new Intent(MyOrderActivity.this, OrderDetailAct.class);
													i.putExtras(TaldaRio.getBundle("itemmap",hashMap));
													i.putExtra("order_type", hashMap.get("coupon_flag"));
													i.putExtra("order_id", hashMap.get("order_id"));
													i.putExtra("id", hashMap.get("coupon_id"));
													i.putExtra("pay_type", hashMap.get("pay_type"));
													i.putExtra("use_state", hashMap.get("use_state"));
													i.putExtra("timedesc", hashMap.get("timedesc"));
													i.putExtra("quondam_total", hashMap.get("ariginal_price"));
													i.putExtra("preferential_total", hashMap.get("amount"));
													i.putExtra("curr_coupon_count", hashMap.get("ordernum"));
													i.putExtra("brand_name", hashMap.get("brand_name"));
													i.putExtra("external_detail_title", hashMap.get("detail_title"));
													i.putExtra("external_detail_desc", hashMap.get("detail_desc"));
													i.putExtra("external_detail_image", hashMap.get("detail_image"));
													i.putExtra("external_logo_image", hashMap.get("logo_image"));
													i.putExtra("external_redirect_type", hashMap.get("redirect_type"));
													i.putExtra("external_receive_state", hashMap.get("receive_state"));
													i.putExtra("external_unpay_attention", hashMap.get("unpay_attention"));
													i.putExtra("external_wap_url", hashMap.get("wap_url"));
													startActivity(i);
												}
											}
										} else if (has_used.equals(hasPay_sun)) {
											if (!"3".equals(coupon_flag)&& !"5".equals(coupon_flag)) {
												map = hashMap;
												Intent i = new Intent(mthis, OrderDetailAct.class);
												hashMap.put("todianping", "1");
												i.putExtras(TaldaRio.getBundle("itemmap", hashMap));
												i.putExtra("order_type", hashMap.get("coupon_flag"));
												i.putExtra("order_id", hashMap.get("order_id"));
												i.putExtra("id", hashMap.get("coupon_id"));
												i.putExtra("use_state", hashMap.get("use_state"));
												i.putExtra("pay_type", hashMap.get("pay_type"));
												i.putExtra("timedesc", hashMap.get("timedesc"));
												i.putExtra("brand_name", hashMap.get("brand_name"));
												i.putExtra("quondam_total", hashMap.get("ariginal_price"));
												i.putExtra("preferential_total", hashMap.get("amount"));
												i.putExtra("curr_coupon_count", hashMap.get("ordernum"));
												// Request code 15214 is matched in onActivityResult.
												startActivityForResult(i, 15214);
											} else if ("5".equals(coupon_flag)) {
												map = hashMap;
												Intent i = new Intent(mthis, OrderDetailAct.class);
												hashMap.put("todianping", "1");
												i.putExtras(TaldaRio.getBundle("itemmap", hashMap));
												i.putExtra("order_type", hashMap.get("coupon_flag"));
												i.putExtra("order_id", hashMap.get("order_id"));
												i.putExtra("id", hashMap.get("coupon_id"));
												i.putExtra("use_state", hashMap.get("use_state"));
												i.putExtra("pay_type", hashMap.get("pay_type"));
												i.putExtra("timedesc", hashMap.get("timedesc"));
												i.putExtra("brand_name", hashMap.get("brand_name"));
												i.putExtra("quondam_total", hashMap.get("ariginal_price"));
												i.putExtra("preferential_total", hashMap.get("amount"));
												i.putExtra("curr_coupon_count", hashMap.get("ordernum"));
												i.putExtra("external_detail_title", hashMap.get("detail_title"));
												i.putExtra("external_detail_desc", hashMap.get("detail_desc"));
												i.putExtra("external_detail_image", hashMap.get("detail_image"));
												i.putExtra("external_logo_image", hashMap.get("logo_image"));
												i.putExtra("external_redirect_type", hashMap.get("redirect_type"));
												i.putExtra("external_receive_state", hashMap.get("receive_state"));
												i.putExtra("external_unpay_attention", hashMap.get("unpay_attention"));
												i.putExtra("external_wap_url", hashMap.get("wap_url"));
												startActivityForResult(i, 15214);
											}
										} else if (out_time.equals(hasPay_sun)) {
											Intent i = new Intent(mthis, OrderDetailAct.class);
											i.putExtras(TaldaRio.getBundle("itemmap",hashMap));
											i.putExtra("out_time", 2);
											i.putExtra("order_type", hashMap.get("coupon_flag"));
											i.putExtra("order_id", hashMap.get("order_id"));
											i.putExtra("id", hashMap.get("coupon_id"));
											i.putExtra("pay_type", hashMap.get("pay_type"));
											startActivity(i);
										}
									}
								} catch (NumberFormatException e) {
									Toast.makeText(MyOrderActivity.this, "订单信息有误，请找客服确认",Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
				
				// Deleting is offered only for unpaid waiting rows, paid used rows, and expired
				// rows whose refund_status is not "2". Paid not-used rows never match, because the
				// guard rejects hasPay_sun "0". Returning true consumes the long press, so no
				// click follows it.
				listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							final View view,final int position, long id) {
						final HashMap<String, String> hashMap = (HashMap) list.get(position);
						// Kept in a field and tested by the branches below.
						refund_status = hashMap.get("refund_status");
						if (pay_type_noPay.equals(pay_type_local)) {
							if (wait_Pay.equals(notPay_sun)) {
								delOrder(position);
							} else if (out_time.equals(notPay_sun) && !"2".equals(refund_status)) {
								delOrder(position);
							}
						} else if (pay_type_hasPay.equals(pay_type_local) && !wait_Pay.equals(hasPay_sun)) {
							if (has_used.equals(hasPay_sun) ) {
								delOrder(position);
							} else if (out_time.equals(hasPay_sun) && !"2".equals(refund_status)) {
								delOrder(position);
							}
						}
						return true;
					}
				});
				
				listView.setDivider(null);
				// First load. All cache flags are false at this point, so isneedupdate() sends it
				// to the network.
				reload();
				needcache = true;
				getBin(url, true, isneedupdate(), null);
			}
		});
		needInit = false;
		super.onCreate(savedInstanceState);
		// Paired with unRegisterBroadCast in onDestroy.
		registerBroadCast();//注册广播
	}
	
	
	/**
	 * Asks for confirmation, then sends a delete request keyed by the row's order_id,
	 * order_coupon_id and coupon_flag.
	 */
	private void delOrder(final int position) {
		final HashMap<String, Object> map = (HashMap) list.get(position);
		AlertDialog.Builder b = new AlertDialog.Builder(mthis).setTitle("友情提示：").setMessage("确定要删除吗？");
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String ordersn = map.get("order_id").toString();
						final String delurl = DdUtil.getUrl(
								mthis, R.string.delete_my_order)
								+ "?userid="
								+ MyOrderActivity.this.userid
								+ "&orderid="
								+ ordersn
								+ "&dynamicid="
								+ MyOrderActivity.this.dynamicid
								+ "&order_coupon_id=" + map.get("order_coupon_id")
								+ "&coupon_flag=" + map.get("coupon_flag");
						DdUtil.getBin(
								mthis,
								delurl,
								DdUtil.LoadingType.SYSTEMLOADING_NO_CANCEL,
								-1.0, new AbsOnGetBinListener() {
									@Override
									public void onGet(int percent) {

									}

									@Override
									public void onGetFinish(
											CommonProtoBufResult.rs bin, byte[] bt) {
										if (bin != null && bin.getInfoMap() != null) {
											com.taldario.framework.entity.CommonProtoBufResult.Map my = bin
													.getInfoMap();
											String flag = my.get("flag");
											// A flag of "1" means the delete succeeded. The row is
											// removed right away, then the whole current filter is
											// reloaded from the network so that paging and totals
											// match the server. Any other flag shows the server's
											// reason.
											if ("1".equals(flag)) {
												list.remove(position);
												adapter.notifyDataSetChanged();
												reload();
												needcache = true;
												getBin(url, true, false, null);
												DdUtil.showTip(mthis, "删除成功!");
												DDService.refreshMySpace = true ;
											}
											else {
												DdUtil.showTip(mthis,
														my.get("reason"));
											}
										}
									}

									@Override
									public void onGetBinError(String msg) {
										DdUtil.showTip(mthis, msg);
										// The error overlay is hidden when rows are already
										// loaded, so the existing list stays visible after a
										// failed delete.
										if (findViewById(R.id.error_net) != null
												&& list.size() != 0) {
											findViewById(R.id.error_net)
													.setVisibility(View.GONE);
										}
									}
								}, true);

					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		b.show();
	}
	
	
	public void registerBroadCast() {
		refundBroadCastReceiver = new RefundBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ORDER_REFUND_FILTER);
		registerReceiver(refundBroadCastReceiver, filter);
	}

	public void unRegisterBroadCast() {
		unregisterReceiver(refundBroadCastReceiver);
	}
	
	 /**
	  * On the refund broadcast, switches to the expired sub-tab and reloads it. Unlike
	  * btnoverOnclick, there is no login check, and the selected tab text turns black instead of
	  * red. pay_type_local is left unchanged.
	  */
	 public class RefundBroadCastReceiver extends BroadcastReceiver {
		 @Override
			public void onReceive(Context context, Intent intent) {
				nodataMsg = "对不起，没有符合条件的订单";
				btnuse.setTextColor(Color.GRAY);
				btnnouse.setTextColor(Color.GRAY);
				btnover.setTextColor(Color.BLACK);
				isDel = true;
				btnuse.setClickable(true);
				btnnouse.setClickable(true);
				btnover.setClickable(false);
				btnuse.setBackgroundResource(R.drawable.ta_t);
				btnnouse.setBackgroundResource(R.drawable.ta_t);
				btnover.setBackgroundResource(R.drawable.tab_t_ch);
				hasPay_sun = out_time;
				url = DdUtil.getUrl(mthis, R.string.order_list)
						+ "?userid=" + userid
						+ "&pay_type=" + pay_type_local
						+ "&order_type=" + hasPay_sun
						+ "&dynamicid=" + DdUtil.getDynamicid(mthis)
						+"&pagesize=20";
				reload();
				needcache = true;
				getBin(url, true, isneedupdate(), null);
		 }
	   }

	 @Override
		protected void onResume() {
			super.onResume();
		}
	 
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, matching registration in onCreate.
		unRegisterBroadCast();
		super.onDestroy();
	}
	
	
	
	/**
	 * 切换到已过期列表
	 */
	private void btnoverOnclick() {
		// Selects the expired tab, makes the other two clickable and rebuilds the URL with the
		// current pay_type_local. The fetch reads the cache if the expired filter already loaded
		// in this session.
		DdUtil.userLogin(mthis, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				nodataMsg = "对不起，没有符合条件的订单";
				btnuse.setTextColor(Color.GRAY);
				btnnouse.setTextColor(Color.GRAY);
				btnover.setTextColor(Color.RED);
				isDel = true;
				btnuse.setClickable(true);
				btnnouse.setClickable(true);
				btnover.setClickable(false);
				btnuse.setBackgroundResource(R.drawable.ta_t);
				btnnouse.setBackgroundResource(R.drawable.ta_t);
				btnover
						.setBackgroundResource(R.drawable.tab_t_ch);
				hasPay_sun = out_time;
				url = DdUtil.getUrl(mthis, R.string.order_list)
						+ "?userid=" + userid
						+ "&pay_type=" + pay_type_local
						+ "&order_type=" + hasPay_sun
						+ "&dynamicid=" + DdUtil.getDynamicid(mthis)
						+"&pagesize=20";
				reload();
				needcache = true;
				getBin(url, true, isneedupdate(), null);
			}
		});
	}
	/**
	 * 初始化控件
	 */
	private void initAllControls() {
		llmain = (LinearLayout) findViewById(R.id.llmain);
		llone = (RelativeLayout) findViewById(R.id.llone);
		lltwo = (RelativeLayout) findViewById(R.id.lltwo);
		listView = (ListView) findViewById(R.id.list1);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);

		btnnouse = (Button) findViewById(R.id.btnnouse);
		btnnouse.setClickable(false);
		btnuse = (Button) findViewById(R.id.btnuse);
		btnover = (Button) findViewById(R.id.btnover);
		btnnouse.setTextColor(Color.RED);
		// 已使用按钮
		btnuse.setOnClickListener(new Button.OnClickListener() {// 添加按钮监听
					@Override
					public void onClick(View v) // 按钮监听触发时调用
					{
						DdUtil.userLogin(mthis, new ILoginCallBack() {
							@Override
							public void OnLogin() {
								nodataMsg = "对不起，没有符合条件的订单";
								isDel = true;
								btnuse.setTextColor(Color.RED);
								btnnouse.setTextColor(Color.GRAY);
								btnover.setTextColor(Color.GRAY);
								btnuse.setClickable(false);
								btnnouse.setClickable(true);
								btnover.setClickable(true);
								btnuse
										.setBackgroundResource(R.drawable.tab_t_ch);
								btnnouse.setBackgroundResource(R.drawable.ta_t);
								btnover.setBackgroundResource(R.drawable.ta_t);
								hasPay_sun = has_used;
								url = DdUtil.getUrl(mthis,
										R.string.order_list)
										+ "?userid="
										+ userid
										+ "&pay_type="
										+ pay_type_local
										+ "&order_type="
										+ hasPay_sun
										+ "&dynamicid="
										+ DdUtil.getDynamicid(mthis)
										+"&pagesize=20";
								reload();
								needcache = true;
								getBin(url, true, isneedupdate(), null);
							}
						});
					}
				});

		// 过期按钮
		btnover.setOnClickListener(new Button.OnClickListener() {// 添加按钮监听
					@Override
					public void onClick(View v) // 按钮监听触发时调用
					{
						btnoverOnclick();
					}
				});

		// 未使用按钮
		btnnouse.setOnClickListener(new Button.OnClickListener() {// 添加按钮监听
					@Override
					public void onClick(View v) // 按钮监听触发时调用
					{
						DdUtil.userLogin(mthis, new ILoginCallBack() {
							@Override
							public void OnLogin() {
								nodataMsg = "您还没有购买过任何优惠券";
								btnuse.setTextColor(Color.GRAY);
								btnnouse.setTextColor(Color.RED);
								btnover.setTextColor(Color.GRAY);
								isDel = false;
								btnuse.setClickable(true);
								btnnouse.setClickable(false);
								btnover.setClickable(true);
								btnnouse
										.setBackgroundResource(R.drawable.tab_t_ch);
								btnuse.setBackgroundResource(R.drawable.ta_t);
								btnover.setBackgroundResource(R.drawable.ta_t);
								// wait_Pay has the same value "0" as not_used, so this selects the
								// not-used filter.
								hasPay_sun = wait_Pay;
								url = DdUtil.getUrl(mthis,
										R.string.order_list)
										+ "?userid="
										+ userid
										+ "&pay_type="
										+ pay_type_local
										+ "&order_type="
										+ hasPay_sun
										+ "&dynamicid="
										+ DdUtil.getDynamicid(mthis)
										+"&pagesize=20";
								reload();
								needcache = true;
								getBin(url, true, isneedupdate(), null);

							}
						});
					}
				});

		// 已支付按钮
		llone.setOnClickListener(new RelativeLayout.OnClickListener() {// 添加按钮监听
					@Override
					public void onClick(View v) // 按钮监听触发时调用
					{
						DdUtil.userLogin(mthis, new ILoginCallBack() {
							@Override
							public void OnLogin() {
								// Returning to the paid header hides the unpaid tip panel and
								// shows the sub-tab bar again. hasPay_sun is kept, so the last
								// paid sub-tab comes back.
								aq.id(R.id.order_tips_rel).gone();
								llone.setBackgroundResource(R.drawable.title_l_ch);
								lltwo.setBackgroundResource(R.drawable.title_r);
								llmain.setVisibility(View.VISIBLE);
								pay_type_local = pay_type_hasPay;
								url = DdUtil.getUrl(mthis, R.string.order_list)
										+ "?userid="
										+ userid
										+ "&pay_type="
										+ pay_type_local
										+ "&order_type="
										+ hasPay_sun
										+ "&dynamicid="
										+ DdUtil.getDynamicid(mthis)
										+ "&pagesize=20";
								llone.setClickable(false);
								lltwo.setClickable(true);
								// 设置可以点击效果
								tv1.setTextColor(getResources().getColor(R.color.red));
								tv2.setTextColor(Color.WHITE);

								reload();
								needcache = true;
								getBin(url, true, isneedupdate(), null);

							}

						});

					}
				});

		// 未支付按钮
		lltwo.setOnClickListener(new RelativeLayout.OnClickListener() {// 添加按钮监听
					@Override
					public void onClick(View v) // 按钮监听触发时调用
					{
						DdUtil.userLogin(mthis, new ILoginCallBack() {
							@Override
							public void OnLogin() {
								isDel = true;
								nodataMsg = "对不起，没有符合条件的订单";
								llone.setBackgroundResource(R.drawable.title_l);
								lltwo.setBackgroundResource(R.drawable.title_r_ch);
								llmain.setVisibility(View.GONE);
								pay_type_local = pay_type_noPay;
								// The unpaid header always resets to the waiting sub-filter and
								// hides the paid sub-tab bar.
								notPay_sun = wait_Pay;
								url = DdUtil.getUrl(mthis, R.string.order_list)
										+ "?userid="
										+ userid
										+ "&pay_type="
										+ pay_type_local
										+ "&order_type="
										+ notPay_sun
										+ "&dynamicid="
										+ DdUtil.getDynamicid(mthis)
										+ "&pagesize=20";
								
								llone.setClickable(true);
								lltwo.setClickable(false);
								// 设置可以点击效果
								tv1.setTextColor(Color.WHITE);
								tv2.setTextColor(getResources().getColor(R.color.red));

								reload();
								needcache = true;
								getBin(url, true, isneedupdate(), null);
								// When the response came from cache, OnGetBin has already run by
								// now. Otherwise unpay_attention still holds the value from an
								// earlier response.
								if (!TextUtils.isEmpty(unpay_attention)) {
									aq.id(R.id.order_tips_rel).visible();
								}
							}
						});
					}
				});

	}

	@Override
	public void OnGetBin() {
		if (resultMessage != null && resultMessage.getResultListList() != null) {
			list.addAll(DdUtil.getResultListFromBin(resultMessage));
			unpay_attention = resultMessage.getInfoMap().get("unpay_attention");
			// With no rows at all, the no-data tip is shown and the tip panel is hidden.
			if (list.size() == 0) {
				if (findViewById(R.id.txt_nodata) != null) {
					((TextView) findViewById(R.id.txt_nodata)).setText("抱歉，没有符合条件的订单。");
					findViewById(R.id.tip_nodata)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.error_net).setVisibility(View.GONE);
				}
				aq.id(R.id.order_tips_rel).gone();
				if (pay_type_local.equals("0")) {
					isUnPayEmpty = true;
				}
			} else {
				if (findViewById(R.id.txt_nodata) != null) {
					findViewById(R.id.tip_nodata)
							.setVisibility(View.GONE);
				}
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.error_net).setVisibility(View.GONE);
				// With rows, the tip panel is shown on the unpaid tab and hidden on the paid tab.
				// Its text is updated only when the server sent one.
				if (pay_type_local.equals("0")){
					aq.id(R.id.order_tips_rel).visible();
				} else if (pay_type_local.equals("1")) {
					aq.id(R.id.order_tips_rel).gone();
				}
				if (!TextUtils.isEmpty(unpay_attention)) {
					aq.id(R.id.order_tips_tv).text(unpay_attention);
				}
			}
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
			aq.id(loadingLayout).id(R.id.txt1).text("点击加载更多");
			aq.id(loadingLayout).id(R.id.pb1).gone();
		}

		// Caches under saveUrl, the key getBin last set, and only when the response has rows.
		if (needupdate && this.needcache
				&& resultMessage != null
				&& resultMessage.getResultListCount() > 0) {
			try {
				DBService.getinstance(mthis).saveBinCache(cachetype,
						saveUrl, bt, cacheTime * 1000.0f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (resultMessage != null && resultMessage.getInfoMap() != null) {
			CommonProtoBufResult.Map map = resultMessage.getInfoMap();
			String _nextPage = map.get("nextPage");
			String _totalRecords = map.get("totalRecords");
			String _pageSize = map.get("pageSize");
			if (_totalRecords != null) {
				totalRecords = Integer.parseInt(_totalRecords);
			}
			
			if (!isSetAdapter) {
				this.listView.setAdapter(this.adapter);
				isSetAdapter = true;
			}
			// A nextPage of "-1" means there are no more pages. For example, pageSize "20" with
			// totalRecords 15 also ends paging, because 20 > 15. Otherwise topage advances only
			// when this response carried rows in one of its four lists.
			if (!"-1".equals(_nextPage)) {
				if (_nextPage != null) {
					nextPage = Integer.parseInt(_nextPage);
				}
				if (_pageSize != null && Integer.parseInt(_pageSize) > totalRecords) {
					nextPage = -1;
				}
				if (nextPage != -1
						&& (resultMessage.getResultListCount() > 0 
								|| resultMessage.getExtThrRsListCount() > 0
								|| resultMessage.getExtTwoRsListCount() > 0 
								|| resultMessage.getOptResultListCount() > 0)) {
					topage++;
				} else {
					nextPage = -1;
				}

				try {
					// nextPage is -1 here when there is no further page or this page had no rows.
					// In that case the footer is removed for good and isEnd is set.
					if (nextPage == -1) {
						aq.id(loadingLayout).id(R.id.txt1).gone();
						listView.removeFooterView(loadingLayout);
						isEnd = true;
					} else {
						// 生成Loading页脚
						try {
							listView.removeFooterView(loadingLayout);
						} catch (Exception e) {
						}
						buildLoading();
						listView.addFooterView(loadingLayout);
						loadingLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
			} else {
				
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}
				try {
					listView.removeFooterView(loadingLayout);
				} catch (Exception e) {
				}
				isEnd = true;
			}

			// Zero total records replaces the no-data text with the current filter's nodataMsg.
			if (_totalRecords != null && totalRecords == 0
					&& needshownodata) {
				if (findViewById(R.id.txt_nodata) != null) {
					findViewById(R.id.tip_nodata)
							.setVisibility(View.VISIBLE);
					TextView txt_nodata = (TextView) findViewById(R.id.txt_nodata);
					txt_nodata.setText(nodataMsg);
				}
			} else {
				findViewById(R.id.txt_nodata);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initList() {
		if (listView != null) {
			if (list == null) {
				list = new ArrayList<>();
			}
			buildLoading();
			if (listView != null) {
				listView.addFooterView(loadingLayout);
				listView.setAdapter(adapter);
			}
			getBin(url, true, false, null);
		}
	}

	@Override
	protected void OnGetBinError() {
		// The cache is keyed by the base url, which has no topage parameter, so it only holds
		// first-page data. A failed load-more therefore just shows a toast.
		if (ismoreButton) {
			ismoreButton = false;
			Toast.makeText(this, "网络异常",Toast.LENGTH_SHORT).show();
		} else {
			bt = DBService.getinstance(mthis).getBinCache(mthis, url, true);
			if (bt != null && bt.length > 0) {
				try {
					resultMessage = CommonProtoBufResult.rs.parseFrom(bt);
					// Cached data is shown only when its result code is 0. A parse failure is only
					// printed.
					if (resultMessage.getResultCode() == 0) {
						OnGetBin();
						Toast.makeText(this, "网络异常，显示缓存数据", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "网络异常，且没有缓存数据", Toast.LENGTH_SHORT).show();
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "网络异常，且没有缓存数据", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void getBin(String url, boolean showLoading,
			boolean isneedfromcache, ILoginCallBack icallback) {
		// Clears the no-data and network-error overlays before any new load.
		if (findViewById(R.id.txt_nodata) != null) {
			findViewById(R.id.tip_nodata).setVisibility(
					View.GONE);
		}
		if (findViewById(R.id.error_net) != null) {
			findViewById(R.id.error_net).setVisibility(
					View.GONE);
		}
		// saveUrl becomes the cache key OnGetBin uses when it saves this response.
		saveUrl = url;
		this.showLoading = showLoading;
		// With isneedfromcache set and a cached result whose code is 0, the response is handled
		// synchronously and no request is made. A missing cache or a non-zero code falls through
		// to the network.
		if (isneedfromcache) {
			bt = DBService.getinstance(mthis).getBinCache(mthis, url,
					true);
			if (bt != null && bt.length > 0) {
				try {
					resultMessage = CommonProtoBufResult.rs.parseFrom(bt);
					if (resultMessage.getResultCode() == 0) {
						OnGetBin();
						if (findViewById(R.id.loading_net) != null) {
							findViewById(R.id.loading_net).setVisibility(
									View.GONE);
						}
					} else {
						getFromUrl(url, icallback);
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			} else {
				getFromUrl(url, icallback);
			}
		} else {
			getFromUrl(url, icallback);
		}
	}
	
	@Override
	protected void getFromUrl(final String url, final ILoginCallBack iCallBack) {
		DdUtil.LoadingType lt;
		// No loading indicator is shown when showLoading is false, or for later pages under
		// PAGELOADING. For example, topage 2 with PAGELOADING gives NOLOADING.
		if ((topage > 1 && loadingType == DdUtil.LoadingType.PAGELOADING) || !showLoading) {
			lt = DdUtil.LoadingType.NOLOADING;
		} else {
			lt = loadingType;
		}
		// Cancels any pending request first, so a response for an older filter cannot land after a
		// switch.
		DdUtil.CancelAsyc();
		DdUtil.getBin(mthis, url, lt,   new AbsOnGetBinListener() {

					@Override
					public void onGet(int percent) {
						if (loadingtxt != null) {
							loadingtxt.setText(percent
									+ "%");
						}
					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin,
							byte[] bt) {
						mthis.bt = bt;
						resultMessage = bin;
						// On the first page the list is cleared before OnGetBin, so a first page
						// replaces the rows and later pages append to them.
						if (topage == 1 && list != null) {
							list.clear();
						}
						OnGetBin();
						if (needcache
								&& resultMessage.getResultCode() == 0) {
							// Marks the current filter as loaded, so the next switch back to it
							// reads the cache. This response is stored under the exact request
							// url, including any topage suffix.
							updateSuccess();
							try {
								DBService.getinstance(mthis)
										.saveBinCache(
												MyOrderActivity.this.cachetype,
												url,
												bt,
												MyOrderActivity.this.cacheTime * 1000.0f);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (iCallBack != null) {
							iCallBack.OnLogin();
						}
						// If showListView is false, the list is not made visible this time and the
						// flag is set back to true.
						if (DDService.showListView) {
							listView.setVisibility(View.VISIBLE);
						} else {
							DDService.showListView = true;
						}
						
					}
					@Override
					public void onGetBinError(String msg) {
						if (iCallBack != null) {
							iCallBack.OnLogin();
						}
						// A failed first page hides the list and wires the retry button to
						// reloadandInti. OnGetBinError then tries the cached copy.
						if (topage == 1 && needurl
								&& mthis != null) {
							mthis.runOnUiThread(new Runnable(){
								public void run() {
									listView.setVisibility(View.GONE);
									if (findViewById(R.id.error_net_but) != null) {
										Button error_net_but = (Button) findViewById(R.id.error_net_but);
										error_net_but
												.setOnClickListener(new View.OnClickListener() {
													public void onClick(
															View v) {
														findViewById(
																R.id.error_net)
																.setVisibility(
																		View.GONE);
														listView
																.setVisibility(View.VISIBLE);
														reloadandInti();
													}
												});
									}
								}
							});
						}
						MyOrderActivity.this.OnGetBinError();
					}
				});
	}
	/**
	 * 请求数据成功后
	 */
	private void updateSuccess() {
		if (pay_type_noPay.equals(pay_type_local)) {
			if (wait_Pay.equals(notPay_sun)) {
				fromCache[3] = true;
			}
		} else if (pay_type_hasPay.equals(pay_type_local)) {
			if (not_used.equals(hasPay_sun)) {
				fromCache[0] = true;
			} else if (has_used.equals(hasPay_sun)) {
				fromCache[1] = true;
			} else if (out_time.equals(hasPay_sun)) {
				fromCache[2] = true;
			}
		}
	}
	
	/**
	 * 判断是否刷新
	 * 
	 * @return
	 */
	private boolean isneedupdate() {
		boolean a = false;
		if (pay_type_noPay.equals(pay_type_local)) {
			if (wait_Pay.equals(notPay_sun)) {
				a = fromCache[3];
			}
		} else if (pay_type_hasPay.equals(pay_type_local)) {
			if (not_used.equals(hasPay_sun)) {
				a = fromCache[0];
			} else if (has_used.equals(hasPay_sun)) {
				a = fromCache[1];
			} else if (out_time.equals(hasPay_sun)) {
				a = fromCache[2];
			}
		}
		return a;
	}
	

	@Override
	protected void buildLoading() {
		loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter, null);
		aq.id(loadingLayout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingtxt = aq.id(loadingLayout).id(R.id.txt1).getTextView();
				if (topage == -1) {
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.GONE);
						aq.id(loadingLayout).id(R.id.pb1).gone();
					}
				} else if ("点击加载更多".equals(aq.id(loadingLayout).id(R.id.txt1).getText().toString())) {
					aq.id(loadingLayout).id(R.id.txt1).text("加载中...");
					aq.id(loadingLayout).id(R.id.pb1).visible();
					ismoreButton = true;
					// Requests the next page without the cache. For example, after the first page
					// topage is 2, so "&topage=2" is appended.
					getBin(url + "&topage=" + topage, true, false, null);
				}
			}
		});
	}

	@Override
	protected void reload() {
		// Cancels pending work and resets paging to page 1 with no next page. It also clears rows
		// and the last response, and sets needcache to false, so callers must set needcache again
		// after calling this.
		DdUtil.CancelAsyc();
		isReload = true;
		ismoreButton = false;
		isEnd = false;
		topage = 1;
		nextPage = -1;
		list.clear();
		resultMessage = null;
		listView.removeAllViewsInLayout();
		try {
			listView.removeFooterView(loadingLayout);
		} catch (Exception e) {
		}
		needcache = false;
		buildLoading();
		// The footer is added before setAdapter, which older ListView releases require for
		// footers. It stays hidden until OnGetBin finds a next page.
		listView.addFooterView(loadingLayout);
		loadingLayout.setVisibility(View.GONE);
		listView.setAdapter(adapter);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK from the used-order detail, the row kept in map is marked reviewed. map is
		// the same object held in list, so refreshing the adapter shows "已点评".
		if (requestCode == 15214) {
			if (resultCode == Activity.RESULT_OK) {
				if (map.containsKey("order_comment")) {
					map.remove("order_comment");
				} 
				map.put("order_comment", "1") ;
				adapter.notifyDataSetChanged();
			}
		}
	}


	@SuppressWarnings("deprecation")
	public class ListAdapter extends SimpleAdapter {
		private String smallimg;
		Context context;
		public ListAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from,int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, Object> hashMap = (HashMap) list.get(position);
			TextView tvprice = (TextView) view.findViewById(R.id.tvprice);
			TextView is_need_comment = (TextView) view.findViewById(R.id.is_need_comment);
			is_need_comment.setVisibility(View.GONE);
			String coupon_title = (String) hashMap.get("coupon_title");
			if (coupon_title != null) {
				// Keeps the text after the closing bracket that appears later in the title,
				// full-width or ASCII. For example, "【A】 Buy one" gives a=2 and b=-1, so it splits
				// on "】" and shows "Buy one". A title without either bracket is shown whole.
				int a = coupon_title.indexOf('】');
				int b = coupon_title.indexOf(']');
				String[] sunString;
				if (a > b) {
					sunString = coupon_title.split("】");
				} else {
					sunString = coupon_title.split("]");
				}
				tvprice.setText(sunString[sunString.length - 1].trim());
			}
			
			TextView tvdate = (TextView) view.findViewById(R.id.tvdate);
			String pay_type = DdUtil.getStrNotNull(hashMap.get("pay_type"));
			// 0为未支付
			if (pay_type_noPay.equals(pay_type_local)) {
				if ("1".equals(hashMap.get("is_limited")) || "3".equals(hashMap.get("is_limited"))) {
					tvdate.setText("支付超时");
				} else {
					if (wait_Pay.equals(pay_type)) {
						tvdate.setText("等待付款" + hashMap.get("amount") + "元");
					} else if ("2".equals(pay_type)) {
						tvdate.setText("支付中");
					}
				}
			} else if (pay_type_hasPay.equals(pay_type_local)) {
				// 0 为未使用
				if (not_used.equals(hasPay_sun)) {
					if ("2".equals(pay_type)) {
						tvdate.setText("订单确认中");
					} else {
						tvdate.setText("请于" + hashMap.get("timedesc") + "前使用");
					}
					// 1 为已使用
				} else if (has_used.equals(hasPay_sun)) {
					String usetime = (String) hashMap.get("use_time");
					if (usetime != null && !"".equals(usetime)) {
						// Turns a time such as "14点30分" into "14:30". Without use_time, the
						// purchase date is shown instead.
						usetime = usetime.replace("点", ":").replace("分", "");
						tvdate.setText(usetime);
					} else {
						tvdate.setText("已在" + hashMap.get("createDate") + "购买");
					}
					// order_comment "0" shows the needs-review label and "1" shows reviewed; other
					// values leave the label hidden.
					String comment = DdUtil.getStrNotNull(hashMap.get("order_comment"));
					if ("0".equals(comment)) {
						is_need_comment.setVisibility(View.VISIBLE);
						is_need_comment.setText("待点评");
					} else if ("1".equals(comment)) {
						is_need_comment.setVisibility(View.VISIBLE);
						is_need_comment.setText("已点评");
					}
					// 2 为已过期
				} else if (out_time.equals(hasPay_sun)) {
					tvdate.setText("已过期");
					// Expired rows read "已过期" unless refund_status is "1" (refunded) or "2"
					// (refunding).
					if (hashMap.get("refund_status") != null) {
						if ("1".equals(hashMap.get("refund_status"))) {
							tvdate.setText("已退款");
						} else if ("2".equals(hashMap.get("refund_status"))) {
							tvdate.setText("退款中");
						}
					} 
				}
			}

			String strTip = (String) hashMap.get("coupon_flag");
			strTip.equals("5");
			ImageView floar = (ImageView) view.findViewById(R.id.flower);
			ImageView card_list = (ImageView) view.findViewById(R.id.card_list);
			ImageView buy_card = (ImageView) view.findViewById(R.id.buy_card);
			ImageView view1 = (ImageView) view.findViewById(R.id.hot_card);
			// has_activities takes precedence over has_flocart when choosing the flower badge.
			if ("1".equals(hashMap.get("has_activities"))) {
				floar.setVisibility(View.VISIBLE);
				floar.setBackgroundResource(R.drawable.flower_g_detail);
			} else if ("1".equals(hashMap.get("has_flocart"))) {
				floar.setVisibility(View.VISIBLE);
				floar.setBackgroundResource(R.drawable.flower_red_detail);
			} else {
				floar.setVisibility(View.GONE);
			}

			if ("1".equals(hashMap.get("has_card"))) {
				card_list.setVisibility(View.VISIBLE);
				card_list.setBackgroundResource(R.drawable.card_list);
			} else {
				card_list.setVisibility(View.GONE);
			}

			buy_card.setVisibility(View.GONE);

			// When the image setting is off, the image view is hidden. Otherwise a usable img
			// value is loaded: one that is non-empty and not "null" or "-1". An http or https
			// value is used as is, and anything else is prefixed with the image base path.
			if (!DdUtil.showPic(mthis)) {
				view.findViewById(R.id.leftimg).setVisibility(
						View.GONE);
			} else {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.leftimg);
				imageView
						.setBackgroundColor(Color.TRANSPARENT);
				Object imgpath = ((Map) list.get(position)).get("img");
				smallimg = "";

				if (imgpath != null && ((String) imgpath).length() > 0
						&& !"null".equals((String) imgpath)
						&& !"-1".equals((String) imgpath)
						&& imageView.getBackground() != null) {
					if (((String) imgpath).indexOf("http:") >= 0 || ((String) imgpath).indexOf("https:") >= 0) {
						smallimg = (String) imgpath;
					} else {
						smallimg = "http://images.example/city/images/small/"
								+ imgpath;
					}
					aq.id(imageView).image(smallimg);
				} else {
					// Without a usable image, coupon_flag "3" rows get the pay icon and all others
					// get the placeholder.
					if ("3".equals(strTip)) {
						imageView
								.setImageResource(R.drawable.icon_pay);
					} else {
						imageView
								.setImageResource(R.drawable.none);
					}
				}
			}

			TextView tvtitle = (TextView) view.findViewById(R.id.tvtitle);
			String title = tvtitle.getText().toString().trim();

			if (title != null) {
				title = !"".equals(title) ? "" + title : "";
			}

			String price = tvprice.getText().toString().trim();

			// When no title text is left for tvprice, the payment amount is shown instead.
			if (price == null || "".equals(price)) {
				tvprice.setText("支付金额:" + hashMap.get("amount"));
			}
			return view;
		}
	}
}
