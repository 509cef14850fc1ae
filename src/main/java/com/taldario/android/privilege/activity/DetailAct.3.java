package com.taldario.android.privilege.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.MyScrollView;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.inte.IInti;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailAct extends BaseActivity implements IInti{

	ScrollView m_scroll;
	Button chang_menu,buy;
	private ImageView showPic;
	View cover_layout, pocket_help_rel;
	private View rel_a;
	private String is_show_poi;
	private String is_takeout;
	private String shipping_fee;
	private String takeout_least_money;
	private String delivery_time_scope;
	private String diTitle,diDesc, diAddr, diStartdate, diExpdate,checkcode,diTitle_o;
	String cid;
	private String diId;
	String diExpdatestr;
	private String diShowpic;
	private float quondam_total;//原价
	private float preferential_total;//现价
	private String remainingdays;
	private String dis_limit_remainder;
	private String refund_desc, buy_use_desc, buy_use_desc_new,diCity;
	private String dis_usenotes;
	private String dis_changenotes;
	private String dis_isgold;
	private String dis_islimit;
	private String dis_limit_type;
	private String dis_showpage;
	private String docId;
	private String pid;


	private ImageView zhankai;
	/**
	 * True while the disclaimer is collapsed.
	 */
	boolean uporDown = true;
	boolean zhankaiFlag = false;
	ImageView arrow_id;
	TextView mzsm;

	private String cityno;
	private TextView cold_content;
	/**
	 * Comma-terminated list of the menu's course ids, built while summing prices.
	 */
	private String course_ids = "";
	private boolean need_show_multi_title = true;//是否需要显示title
	/** 合作单位名称 */
	String ccname_or_cdname = "";
	private String displayType;
	private String diSm;
	private String diDianpingNum;
	private View dianping_list;
    private String buy_limit_count;
	private String buy_limit_money;
	private String dis_isexpire_refound;
	private String dis_anytime_refound;
	private String user_can_claim_poinum;

	private TextView shenjiaT;

	View dianping_new;
	TextView yuanjia;

	private int current_ads_num= 0;
	private static String smallpic;
	private String orderType;
	private String fromT;

	String gold_num;
	String has_act;
	public static String couponId;
    public static String coupon_flag;//优惠券类型
    private String dis_isimgdetail;
    
    private String avg_money;
    private String max_used_gold;
    private String gold_rate;
    
    String dilike;
    String title;
    String contents;
    
    private String poi_limit_notes;
	boolean fileCache;
	LinearLayout use_need;
	View poi_introduce_view;

	String order_coupon_id;
	LayoutInflater layoutInflater;
	List<CommonProtoBufResult.Map> l;
	CommonProtoBufResult.Map info;

	TextView other_poi, rel_det_txt1,rel_det_txt2;
	private TextView rel_det_txt3;
	private TextView title_tv;
	View other_poi_view;
	Bitmap relBit;
	public StringBuilder sinaContent;
	
	private String disclaimer;
	private String main_title;
	/**
	 * Static value shared by all instances, rebuilt on every load.
	 */
	public static String smallImagePath = "http://timg.dealhub.example/city/images/small/" + smallpic;
	
	public static ArrayList<HashMap<String, String>> defaultMenu = null;
	/**
	 * Static review count, kept across instances once non-zero.
	 */
	static int num = 0;
	String smsinfo;
	private List<CommonProtoBufResult.Map> extThrRsList = new ArrayList<CommonProtoBufResult.Map>();
	
	LinearLayout viewWatch=null;
	private SimpleDateFormat sdf;
	TextView avg_money_textview;

	/**
	 * Fills the detail fields from the response info map and sets visibility, labels and click
	 * actions for the coupon type. The tail that sets up store, image and review views runs even
	 * without info.
	 */
	void dealGetJsonAfter(CommonProtoBufResult.rs bin)
	{
		if (null != bin && null!=bin.getInfoMap()) {
			info = bin.getInfoMap();
			is_show_poi = DdUtil.getStrNotNull(info.get("is_show_poi"));
			// A missing is_show_poi counts as "0". A value of "1" hides the store and review
			// sections, and the review entry and impressions below are skipped too.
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
			if (info.get("gold_num") != null ) {
				// dis_isgold becomes "1" only when gold_num parses above zero. A non-numeric
				// gold_num throws NumberFormatException, which is not caught here.
				if (Double.parseDouble(info.get("gold_num")) > 0) {
					dis_isgold = "1";
				}
			}
			diSm = "1";
			diDianpingNum = DdUtil.getStrNotNull(info.get("diDianpingNum"));
			diId = DdUtil.getStrNotNull(info.get("diId"));
			// A cid that is already set takes precedence over diId from the response.
			if (cid == null)
				cid = diId;

			DdUtil.pushsavedetailId(mthis, cid);
			isGuoqi();
			// couponId is static, so the last detail page loaded sets it for every reader.
			couponId = cid;

			diTitle = DdUtil.getStrNotNull(info.get("diTitle"));
			if (diTitle!=null) {
				diTitle_o = diTitle.replace("[", "【").replace("]", "】");
			}
			diAddr = DdUtil.getStrNotNull(info.get("diAddr"));
			diStartdate = DdUtil.getStrNotNull(info.get("diStartdate"));
			diShowpic = DdUtil.getStrNotNull(info.get("diShowpic"));
			remainingdays = DdUtil.getStrNotNull(info.get("remainingdays"));
			dis_limit_remainder = info.get("dis_limit_remainder");

			refund_desc = DdUtil.dealDetaiWord(refund_desc, layoutInflater,
					"rd", mthis, (LinearLayout) aq.id(R.id.tksm)
							.getView());
			if (!refund_desc.equals(""))
				aq.id(R.id.near_all).visible();
			else
				aq.id(R.id.tksm).gone();

			buy_use_desc = DdUtil.getStrNotNull(info.get("buy_use_desc"));

			docId = DdUtil.getStrNotNull(info.get("docId"));
			// This writes a global preference field shared outside this screen.
			Preferences.is_food = DdUtil.getStrNotNull(info.get("is_food"));
			coupon_flag = DdUtil.getStrNotNull(info.get("coupon_flag"));

			buy_limit_count = DdUtil.getStrNotNull(info.get("buy_limit_count"));
			buy_limit_money = DdUtil.getStrNotNull(info.get("buy_limit_money"));
			dis_usenotes = DdUtil.getStrNotNull(info
					.get("dis_usenotes"));
			// The file cache is used unless the response flags is_show_different_code as "1".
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
			if (isShowRel2()) {
				aq.id(R.id.rel_a).visible();
				// This callback goes into a static field on MyScrollView and is installed only
				// when the second header is enabled.
				MyScrollView.m = new MyScrollView.Method() {
					@Override
					public void method() {
						int[] location = new int[2];
						rel_a.getLocationInWindow(location);
						// Once rel_a's top scrolls to within 120 px of the window top, the copy
						// rel_a_2 is shown in its place. rel_a is made INVISIBLE rather than GONE
						// so that it keeps its layout space and the scroll content does not jump.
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
			// title is the text after the first character up to the first "]", and contents is the
			// rest. For example, "[Cafe]Two coffees" gives title "Cafe" and contents "Two
			// coffees". diTitle is cut down to the title as well.
			if (diTitle.indexOf("[") >= 0 && diTitle.indexOf("]") >= 0) {
				title = diTitle.substring(1, diTitle.indexOf("]"));
				contents = diTitle.substring(diTitle.indexOf("]") + 1,
						diTitle.length());
				diTitle = diTitle.substring(1, diTitle.indexOf("]"));
			}else{
				title = diTitle ;
				contents = diTitle ;
			}

			main_title = diTitle;

			// If the indexes are out of order, the exception is caught and main_title keeps the
			// value of diTitle.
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
			// An expired deal shows only the expiry notice and returns early. The buy buttons,
			// bottom click handlers, user watch, review entry, store list and images below are
			// never set up for it.
			if (isExpire.equals("1")) {
				String expire_explain = DdUtil.getStrNotNull(info.get("expire_explain"));
				aq.id(R.id.watch_none).visible();
				aq.id(R.id.expire_explain).text(expire_explain);
				aq.id(R.id.m_scroll).gone();
				aq.id(R.id.butid).gone();
				other_poi(true, true);
				return;
			}
			if (orderType == null && fromT == null) {
				// The scroll setup runs only for a plain detail view. When an order type or source
				// is given, the help row is hidden instead.
				setScrl();
			} else {
				pocket_help_rel.setVisibility(View.GONE);
			}
			// For type 3 this label is set only when usage dates exist. In that case the usage
			// window overwrites the sale window, because dis_usestartdate is longer than 3
			// characters.
			if ( !coupon_flag.equals("3") ) {
				aq.id(R.id.rel_det_txt_jiezhi).text("使用有效期:"+diStartdate+"到"+diExpdate);
			}
			if( dis_usestartdate.length() > 3 ){
				aq.id(R.id.rel_det_txt_jiezhi).text("使用有效期:"+dis_usestartdate+"到"+dis_useenddate);
			}


			dis_limit_type = DdUtil.getStrNotNull(info.get("dis_limit_type"));

			// "detail_but" defaults to true and is set to false the first time a non-buy deal is
			// shown. After that this check is skipped for good.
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
			// Once the null and empty checks pass, size() >= 1 always holds, so this reduces to a
			// non-empty list plus need_show_multi_title.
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
			// Each status flag follows the same rule. "0" hides the badge, "1" shows it, "2" shows
			// it with the cross icon, and "3" (limit only) shows it with the check icon. Refund
			// badges show only when coupon_flag is not "0". show records whether any badge is
			// visible, which decides line_detail.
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

			// The takeout badge is hidden first, so any value other than "1" or "2" leaves it
			// hidden. The store-page and limit badges have no such reset and keep their layout
			// state for unknown values.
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

			sinaContent = new StringBuilder();
			// Both share texts link to the page named by cid and checkcode, e.g. ".../123_ab.htm"
			// for cid 123.
			sinaContent.append("@" + title + " " + contents + "，有人一起么？");
			sinaContent.append("来自#惠券通#的手机优惠券。");
			sinaContent.append("http://coupon.dealhub.example/" + cid+"_"+checkcode+".htm");
			smsinfo ="我有"+title+"优惠券，"+contents+"，要组队吗？http://coupon.dealhub.example/"+cid+"_"+checkcode+".htm";

			setCustom_text();

			// Buttons are configured only when orderType is absent. Each coupon_flag value wires
			// both buy and buy_2 to the same action: "1" set-menu purchase, "6" free claim, "7"
			// lottery, "8" server-provided label, "2"/"5" voucher purchase, "3" verification, "4"
			// ordering. Any other value shows the tip bar.
			if (null == orderType) {
				if ( coupon_flag.equals("1")) {
					aq.id(R.id.buy).visible();
					aq.id(R.id.buy).text("购买");
					aq.id(R.id.buy_2).text("购买");
					aq.id(R.id.common_logo).gone();
					aq.id(R.id.diandan_rel).visible();
					DetailAct.this.rel_det_txt1.setVisibility(View.GONE);
					DetailAct.this.rel_det_txt2.setVisibility(View.GONE);
					findViewById(R.id.cold_content_rel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// zhankaiFlag flips on each click, and the menu is rebuilt after each
							// flip.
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
					// Every menu entry must carry quondam_price, preferential_price and course_id,
					// because toString() on a missing key throws a NullPointerException.
					for (HashMap<String, String> dm : defaultMenu) {
						String quondam_price =dm.get("quondam_price").toString();
						// The totals go through BigDecimal built from Float.toString so that each
						// step adds decimal strings, not binary floats. For example, 12.5 plus
						// "8.8" gives exactly 21.3 before it turns back into a float. Sums
						// accumulate onto the current field values.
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
					yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
					xianjia.setText("现价 ￥"+java.lang.Float.toString(preferential_total));

					BigDecimal b1 = new BigDecimal(java.lang.Float.toString(quondam_total));
					BigDecimal b2 = new BigDecimal(java.lang.Float.toString(preferential_total));
					// Saving equals original minus current, again computed in BigDecimal. For
					// example, 21.3 - 15.0 shows "省 ￥6.3".
					float shen =b1.subtract(b2).floatValue();//省
					shenjiaT.setText("省 ￥"+java.lang.Float.toString(shen));

					chang_menu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent it = new Intent(mthis,MealListActivity.class);
							String sc = "";
							// course_ids always ends with a comma, e.g. "12,15,". This strips the
							// last character to send "12,15". When the list is empty it sends "".
							if (course_ids.length()>1)
								sc = course_ids.substring(0, course_ids.length()-1);
							it.putExtra("course_ids",sc);
							it.putExtra("buy_limit_count",buy_limit_count);
							it.putExtra("buy_limit_money",buy_limit_money);
							it.putExtra("cid",cid);
							// The meal list result comes back with request code 199.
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
				// Remaining days of "1" reads as "today", and any other value is shown as a count,
				// e.g. "5天内可使用". Types 3 and 6 overwrite this with verify or claim wording, and
				// "0" below overrides everything with "expired".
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
				if (remainingdays !=null&&remainingdays.equals("0")) {
					aq.id(R.id.left_buy_txt).text("已过期");
					aq.id(R.id.detail_colock).visible();
				}
				if (dis_limit_type != null && dis_limit_type.equals("2")) {
					// dis_limit_remainder must be a numeric string here, or parseInt throws. That
					// exception is not caught in this method.
					Integer d = Integer.parseInt(dis_limit_remainder);
					if(d<=0){
						// Selling out greys both buttons and swaps in empty listeners. The buttons
						// stay visible but do nothing.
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
					if (!"".equals(buy_use_desc))
						buy_use_desc_new = buy_use_desc+"|"+"今日剩余张数"+dis_limit_remainder;
					else
						buy_use_desc_new = "今日剩余张数"+dis_limit_remainder;
				}
				if (dis_limit_type != null && dis_limit_type.equals("1")) {
					// A total limit counts as sold out only when the remainder is exactly "0". A
					// daily limit counts any value of 0 or less. Here dis_limit_remainder is read
					// raw, not through getStrNotNull, so it must be non-null.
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
				// Any non-empty limit type reveals the status row, even one other than "1" or "2".
				if (!dis_limit_type.equals("")) {
					aq.id(R.id.status_rel).visible();
				}

				if(buy_use_desc_new!=null && !"".equals(buy_use_desc_new))
					showBuyNum();

				watch_pic(bin);
			}
			// The flash-sale check sits outside the orderType block, so it always runs for
			// non-expired deals. It overrides any text and listener set above and leaves both
			// buttons grey and inert.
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
		// Everything from here runs even when bin or its info map is null, with the fields left as
		// they were.
		initbuttomClick();
		if (DdUtil.CheckNetwork(mthis)) {
			userwatch();
		}

		int coupon_flag_int = 1;
		try {
			// A null or non-numeric coupon_flag falls back to 1 here, so the review entry is not
			// hidden as it would be for type 4.
			coupon_flag_int = Integer.valueOf(coupon_flag);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Type 4 hides the review entry. Other types show it unless the store sections are hidden.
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

		if (null != diShowpic && displayType.equals("2")) {
			findViewById(R.id.progressView).setVisibility(
					View.VISIBLE);

			String imgpath = "";
			// Only a path starting with "http:" is taken as a full URL. Any other value is
			// appended to the image host.
			if (diShowpic.indexOf("http:") == 0)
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
								// Screens under 1200 px tall and 1080 px wide keep the bitmap that
								// super.callback already set. Larger screens show the result of
								// DdUtil.changeBmp with factors 2f instead. relBit always holds
								// the bitmap that ends up displayed.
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
		// strings that begin with "http:" are used as they stand; anything else gets the thumbnail
		// host prefix.
		if (smallpic.indexOf("http:") == 0)
			smallImagePath = smallpic;
		else
			smallImagePath = "http://timg.dealhub.example/city/images/small/" + smallpic;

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
		// docId is a comma-separated store id list, so "101,102,103" shows 3 stores. An empty
		// docId still splits into one element, so it shows 1 and takes the single-store address
		// branch.
		other_poi.setText("可使用门店(" + docId.split(",").length + "家)");
		aq.id(R.id.txt_poi).text("可使用门店(" + docId.split(",").length + "家)");
		if (docId.split(",").length == 1) {
			ccname_or_cdname = DdUtil.getStrNotNull(info.get("ccname_or_cdname"));
			aq.id(R.id.txt_poi_adress)
					.text(DdUtil.getStrNotNull(info.get("ccname_or_cdname")) + " " + diAddr);
			aq.id(R.id.txt_poi_adress).visible();
		}
		mzsm.setText(disclaimer);
		findViewById(R.id.checkarrow).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// uporDown is true while the disclaimer is collapsed, and each click flips
						// it.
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

		try {
			// A blank review count counts as 0. The review list opens only for a non-zero count,
			// and parse errors are caught.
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
						// The review list result comes back with request code 100.
						startActivityForResult(it, 100);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// num is static and is only written while it is still 0. The first non-zero review
			// count loaded in the process therefore stays for later detail pages.
			if (num == 0)
				num = Integer
						.parseInt(diDianpingNum.length() == 0 ? "0"
								: diDianpingNum);
		} catch (Exception e) {
			num = 0;
			e.printStackTrace();
		}
		nearUrl();
	}
}
