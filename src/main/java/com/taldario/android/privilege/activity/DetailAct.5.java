package com.taldario.android.privilege.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.taldario.android.map.MapUtil;
import com.taldario.android.privilege.R;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.inte.IInti;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优惠券详情界面
 */
public class DetailAct extends BaseActivity implements IInti {

	/** POI的ID数组 */
	private String docId;
	/** 券类型 */
	public static String coupon_flag;
	/** 限制类型（3表示急速领券）*/
	private String dis_islimit;
	/** POI的城市编号 */
	private String cityno;
	/** POI的信息 */
	private HashMap<String, String> nearinfo;
	/** 用户是否设置收藏标识 0表示未收藏 1表示收藏 */
	private String like_flag;
	/** 点评列表入口 */
	private View dianping_list;
	/** 购买按钮 */
	Button buy;
	/** 多个POI视图 */
	View other_poi_view;
	/** 服务设施 */
	LinearLayout can_user;
	TextView avg_money_textview;
	/** 距离 */
	String distance;
	/** 附近POI视图 */
	View nearest_poi;
	/** 点评的评论数量 */
	private String diDianpingNum;
	/** POI的标题 */
	private String diTitle;
	/** 二维码图标 **/
	ImageView ewm;
	TextView ewm_code_text;

	/** 云账户打开关闭window **/
	View pocket_help_rel;
	/** 可用点点币标签 **/
	TextView show_coin_txt;
	/** 可用点点币说明 **/
	TextView mzsm;
	private TextView cold_content;
	/** 可用点点币rl **/
	LinearLayout use_need;
	/** 云账户图标 **/
	ImageView bag_pocket;
	/** 云账户打开关闭图标 **/
	ImageView arrow_id;

	View chang_menu_rel;
	Button chang_menu;
	/** 多个POI查看所有 **/
	TextView other_poi;

	/** 左上角幻灯显示图片展示 **/
	private ImageView showPic;

	/** 获取是否有具体的门店能使用 */
	private String is_show_poi;
	public ViewPager mViewPager;

	ArrayList<ImageView> imageViews;
	/** 左上角幻灯布局 **/

	private LinearLayout indicator;
	ImageView attion_image;

	/** 电子券失效时间点击查看商家电话 **/
	TextView left_time_txt;
	View rel_rl_but1;
	TextView rel_det_txt1;
	TextView rel_det_txt2;
	private TextView rel_det_txt3;
	String[] poi_facilitys;
	/**
	 * 支付宝
	 */
	private String can_add_to_alipass = "";
	ScrollView m_scroll;

	/** poi 详情信息 */
	TextView near_poi_name;
	ImageView img_map;
	TextView near_address;
	TextView near_phone_id;
	TextView near_distant;

	View poi_introduce_view;

	View phone_rel;

	View dianping_new;

	TextView yuanjia;
	/** 展开文字 **/
	private ImageView zhankai;
	/** 【预订下单】 **/
	View yuding_xiadan;
	/** 使用说明 **/
	private TextView help_txt;
	private String pid;
	String title;
	String cid;
	View cover_layout;
	LinearLayout default_menu;
	/** 鲜花的level_id **/
	String level_id;
	/** 会员卡的level_id **/
	private String card_level;
	/** 是否有鲜花 **/
	String has_act;
	/** 是否有会员卡 **/
	String has_card;
	/** 鲜花的icon **/
	String flower_ico;
	/** 商户ID **/
	private String merchant_id;
	/** 是否可购买 **/
	String is_can_buy;
	View image_g;
	/** 活动标题 **/
	private String activity_title;

	/** 限时礼券 */
	public static TextView miaosha_txt1;
	public static TextView miaosha_txt1_2;
	public static TextView miaosha_txt2;
	public static TextView miaosha_txt2_2;
	public static TextView timer_textView;
	public static TextView timer_textView_2;

	boolean flag = true;
	Dialog dialog = null;

	/** 处理获取到的POI数据 */
	void getNearPoi(final CommonProtoBufResult.rs bin) {
		if (bin != null && bin.getResultListList() != null
				&& bin.getResultListList().size() > 0) {
			nearLimit();
			if (nearinfo.get("is_can_buy") != null) {
				is_can_buy = nearinfo.get("is_can_buy");
			}
			// This local flag hides the field of the same name, so the field is not touched here.
			boolean flag = false;
			try {
				flag = initmiaosha(bin);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// The buy buttons are greyed and their clicks only show limit_msg in two cases:
			// is_can_buy is "0" and initmiaosha did not report a flash sale, or dis_islimit is "3"
			// with claim_tip "0". If initmiaosha throws ParseException, flag stays false and the
			// sale is treated as absent.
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

				// The nearest POI row shows only when the device's location city matches the POI
				// city (0 is VISIBLE, 8 is GONE). Otherwise, unless is_show_poi is "1", a link to
				// the store list is shown instead.
				if (now_city.equals(cityno)) {
					findViewById(R.id.nearest_poi).setVisibility(0);
				} else {
					findViewById(R.id.nearest_poi).setVisibility(8);
					if (!"1".equals(is_show_poi)) {
						LinearLayout ll_poi = (LinearLayout) findViewById(R.id.ll_poi);
						ll_poi.setVisibility(View.VISIBLE);
						TextView txt_poi = (TextView) findViewById(R.id.txt_poi);
						if (txt_poi != null) {
							// Store count is the number of comma-separated ids in docId, e.g.
							// "11,12,13" gives "可使用门店(3家)". An empty docId still counts as 1,
							// because split returns one empty element.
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
								// PrivilegeDesc receives type "3" for fast-claim coupons and "2"
								// for everything else.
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
			// Address, coordinates, pid, pname and tel all come from the first result row only.
			CommonProtoBufResult.Map map = bin.getResultList(0);
			final String address = DdUtil.getStrNotNull(map.get("address"));
			final String x = DdUtil.getStrNotNull(map.get("x"));
			final String y = DdUtil.getStrNotNull(map.get("y"));

			// The server value is read only when the coupon is not already added to Alipay.
			// Otherwise the previous value is kept; the field starts as "".
			if (!isAddedToAlipay()) {
				can_add_to_alipass = DdUtil.getStrNotNull(bin.getInfoMap().get(
						"can_add_to_alipass"));
			}
			getAlipayDetail();
				// "0" means it can be added, "1" means already added. Any other value changes the
				// icon only for a logged-out user who passes isNotBuy.
				if (can_add_to_alipass.equals("0")) {
					((MyQuery) aq.id(R.id.attion_image))
							.image(R.drawable.alipay);
					((MyQuery) aq.id(R.id.attion_text))
							.textColor(Color.WHITE);
				} else if (can_add_to_alipass.equals("1")) {
					((MyQuery) aq.id(R.id.attion_image))
							.image(R.drawable.alipay_g);
					((MyQuery) aq.id(R.id.attion_text)).text("已添加");
				} else if (!DdUtil.isUserLogin(mthis)) {
					if (isNotBuy()) {
						((MyQuery) aq.id(R.id.attion_image))
								.image(R.drawable.alipay);
						((MyQuery) aq.id(R.id.attion_text))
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
			
			activity_title = DdUtil.getStrNotNull(bin.getInfoMap().get("activity_title"));
			// The activity entry appears only for a non-empty title.
			if(activity_title !=null && !"".equals(activity_title)){
				((MyQuery) aq.id(R.id.so_order_detail_txt))
				.text(activity_title);
				((MyQuery) aq.id(R.id.so_order_detail))
				.visible();
				((MyQuery) aq.id(R.id.img_ll))
				.visible();
				aq.id(R.id.so_order_detail).clicked(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Login is required before the activity page opens. activity_url is read
						// at click time, from the same bin.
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

			// The card entry needs has_card "1" and a coupon type other than "5".
			if ((has_card != null) && (has_card.equals("1"))
					&& (!coupon_flag.equals("5"))) {
				((MyQuery) aq.id(R.id.vip_rel)).visible();
				((MyQuery) aq.id(R.id.hidden_user_vip_card)).visible();
				aq.id(R.id.hidden_user_vip_card).clicked(
						new View.OnClickListener() {

							public void onClick(View v) {
								String u = "http://wap.example/other/vip/list_member_info.jsp";
								// The test-server page is used only in a debug build whose
								// urlresid points at the test server string.
								if (AndroidUtil.isDebug()) {
									if (DdUtil.urlresid == R.string.server_url_test) {
										u = "http://waptest.example/mobile-activity/vip/list_member_info.jsp";
									}
								}

								u += "?levelId=" + card_level + "&merchantId="
										+ merchant_id;
								// userid is appended only for a logged-in user. levelId and
								// merchantId are always present, even if empty.
								if (DdUtil.isUserLogin(mthis)) {
									u += "&userid=" + DdUtil.getUserId(mthis);
								}
								upurl(u);
							}
						});
			}
			if (has_act != null && (!has_act.equals("0"))
					&& (!coupon_flag.equals("5"))) {
				((MyQuery) aq.id(R.id.vip_rel)).visible();
				((MyQuery) aq.id(R.id.up_flower_id)).visible();
				((MyQuery) aq.id(R.id.flow_image_text_x)).visible();
				((MyQuery) aq.id(R.id.hidden_user_flower)).visible();

				String flower_ico = "";
				// has_act "1" picks flower_ico and "2" picks golden_flower_ico. Any other non-"0"
				// value leaves the icon URL empty.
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
						// A level_id that is non-numeric or not above zero is replaced by "". The
						// field itself changes, so later clicks send an empty levelId.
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

			// The divider image appears only when both the card entry and the flower entry are
			// visible.
			if ((aq.id(R.id.hidden_user_vip_card).isVisible())
					&& (aq.id(R.id.hidden_user_flower).isVisible())
					&& (!coupon_flag.equals("5"))) {
				((MyQuery) aq.id(R.id.img_ch)).visible();
			}

			final String tel = DdUtil.getStrNotNull(map.get("tel"));

			String poi_facility = DdUtil.getStrNotNull(nearinfo.get("poi_facility"));

			poi_facilitys = poi_facility.split(",");

			like_flag = nearinfo.get("like_flag");

			// The empty-string check is what reaches the else branch. Splitting "" still yields
			// one element, so the length test alone would not.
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

				// One icon per facility, looked up by its index in poi_facilitys.
				for (int i = 0; i < poi_facilitys.length; i++) {
					addTypeIconByCanuser(can_user, mthis, i);
				}
			} else {

				can_user.setVisibility(View.GONE);
				findViewById(R.id.poi_introduce_view)
						.setVisibility(View.VISIBLE);
			}
			// distance is set only for a non-blank value. Otherwise the field keeps whatever it
			// held before.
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
			String pointsNum = "点评(num封)";
			// num is static, so the click listener reads whatever value the most recent load
			// stored.
			num = Integer.parseInt(diDianpingNum);
			pointsNum.replace("num", diDianpingNum);

			dianping_list = (View) findViewById(R.id.dianping_list);

			dianping_list.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With zero reviews, a tip is shown instead of opening the list.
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
			// The phone row and its divider are hidden when tel is empty.
			if (near_phone_id.getText().toString().equals("")) {
				phone_rel.setVisibility(8);
				findViewById(R.id.phone_rel_line).setVisibility(8);
			} else {
				phone_rel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final String phone = near_phone_id.getText()
								.toString();

						// Several numbers separated by spaces open a chooser; e.g. "021-1 021-2"
						// offers two items. A single number is dialed only if tel is longer than
						// one character and the text is not "暂无".
						if (phone.split(" ").length > 1) {
							String[] ps = phone.split(" ");
							new AlertDialog.Builder(mthis).setSingleChoiceItems(
									ps, -1, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// The text is split again the same way, so which
											// indexes the same entries as ps.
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
		// Dots are rebuilt on every call, and the first dot starts selected. changeIndicator
		// relies on dot i matching page i.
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
			// The LinearLayout params passed here take the place of the 5x5 params set on the view
			// earlier.
			indicator.addView(imageView, layoutParams);
			imageViews.add(imageView);
		}
	}
	
	/** 更改下面点的位置 */
	private void changeIndicator(int curr_page) {
		// A curr_page outside the dot range leaves every dot unselected.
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

		// The map only needs the coordinates and a "name-address" label.
		MapUtil.goToMap (
				mthis,
				nearX,
				nearY,
				nearPname+"-"+nearaddress
				);
	}

	/**
	 * This must run before getNearPoi, which writes into the views looked up here.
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
		// Draws the original price struck through.
		yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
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
	 * Review count shared by all instances. It is set in getNearPoi and read by the review-list
	 * click.
	 */
	static int num = 0;

}
