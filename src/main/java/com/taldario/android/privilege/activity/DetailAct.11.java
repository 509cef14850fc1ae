package com.taldario.android.privilege.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.more.UserRegisterActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DensityUtil;
import com.taldario.android.widget.MyQuickAction;
import com.taldario.android.widget.QuickActionGrid;
import com.taldario.android.widget.QuickActionWidget;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.inte.IInti;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailAct extends BaseActivity implements IInti {
	String title;

	String[] iamgePathsmall;
	LayoutInflater layoutInflater;

	String[] poi_facilitys;
	private String can_add_to_alipass = "";
	private String gold_rate;

	Button buy;
	private QuickActionGrid mPocketGrid;

	private String is_takeout;// 是否支持外卖
	private String shipping_fee;// 配送费
	private String takeout_least_money;// 外卖最低消费
	private String delivery_time_scope;// 送餐时间
	View activit_v;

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

	LayoutInflater mInflater;
	private List<CommonProtoBufResult.Map> extThrRsList = new ArrayList<CommonProtoBufResult.Map>();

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
			if (title.contains("]"))
				title = title.substring(title.indexOf("]") + 1, title.length());
			holder.title.setText(title);

			String strTip = single_coupon.get("coupon_flag");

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

	private class VHolder {
		TextView address;
		View cell_child_one;
		View cell_child_two;
		ImageView cell_right_tag_image;
		View cell_right_tag_ll;
		TextView cell_right_tag_tv;
		TextView coupon_subtile;
		ImageView img_ad;
		ImageView img_tj;
		ImageView leftimg;
		TextView main_title_tv;
		ImageView new_coupon_tag_image;
		TextView poiintroduce_3;
		TextView poiname;
		View rl_main;
		View rootview;
		TextView src_price_tag_tv;
		TextView sub_title_tv;
	}

	private class ViewHolder {
		TextView title;
		ImageView hot;
		ImageView buy;
	}

	String cid;

	private String diId;

	private String max_used_gold;

	private String cityno;

	HashMap<String, String> tjmap;

	private DensityUtil densityUtil;

}
