package com.taldario.android.privilege.activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.StrUtil;
import java.util.HashMap;
import java.util.List;

public class OrderDetailAct extends CameraActivity{
	
	private String  cid;
	
	private String is_takeout_str;
	
	private String poi_name;
	
	private CommonProtoBufResult.Map infoMap;
	
	private String mComment_gold_num="";
	
	private RelativeLayout r_call_out_dinner;
	
	
	private String takeout_username,takeout_tel,takeout_address,takeout_time,takeout_remark;
	boolean isTakeOutTicket=false;
	
	public static List<CommonProtoBufResult.Map> resultlist ;
	public static List<CommonProtoBufResult.Map> extresultlist;
	private String poi_id="";
	 String img;
	 String name;
	 String pass_id;
	 String poi_content;
	 String use_state;
	 String use_time;
	 
	 private String gold_rate;
	 private String scan_get_gold;
	
	private String can_use_poi_id, can_use_poi_name, can_use_poi_address, can_use_poi_tel,can_use_cd_name,is_limited;
	
	private HashMap<String, String> fromOrderMap;
	private HashMap<String, String> tjmap = new HashMap<>();
	private Button apply_for_refund_btn;
	private LinearLayout apply_for_refund_lin;
	private TextView buy_total_num_tv,buy_total_num_tv_2,can_refund_tv;
	private TextView each_order_price_tv,each_order_price_tv_2;
	private TextView order_total_price_tv,order_total_price_tv_2;
	private TextView total_real_pay_tv,total_real_pay_tv_2;
	private TextView order_activity_tv;
	private RelativeLayout order_activity_rel;
	private LinearLayout show_order_activity_tow;
	private ImageView refund_split_line;
	boolean isFromPush =false;
	private String each_order_price,total_real_pay,buy_total_num,order_total_price;
	private String pay_state,isexpire,refund_status,disclaimer,coupon_use_end_date;
	String is_alipay="0";
	String dis_city="";
	private String diDesc,external_redirect_type,orderType,preferential_total,quondam_total,refound_button_show;
	
	/**
	 * Fills the order detail screen from the server response. Text and visibility are set in a
	 * fixed order, and later steps can override earlier ones, so moving a block changes what is
	 * shown.
	 */
	private class OnGetBinListenerClazz implements OnGetBinListener {
		private String isBuy;
		@Override
		public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
			// Each response replaces these fields. resultlist and extresultlist are static, so
			// every instance of this activity shares the lists from the most recent response.
			infoMap = bin.getInfoMap();
			resultlist = bin.getResultListList();
			extresultlist = bin.getExtTwoRsListList();
			if (null != infoMap) {

				// finish() does not return early, so after MainActivity is started the rest of
				// this method still runs.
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
				
				// An existing gold_rate is kept, so a value set earlier wins over the one in this
				// response.
				if(null==gold_rate){
					gold_rate =  infoMap.get("gold_rate");
				}
				
				Preferences.is_food=DdUtil.getStrNotNull(infoMap.get("is_food"));
				/* 若属于退款订单判断好退款状态 */
				if ("0".equals(infoMap.get("flag"))) {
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
					
					// A non-empty pass_id means the order is already in the Alipay wallet. This
					// decides both the label and what setAlipyMethod does with pass_id.
					if(infoMap.get("pass_id")!=null&&infoMap.get("pass_id").length()>0){
						pass_id=infoMap.get("pass_id");
						aq.id(R.id.txt_alipay).text("去支付宝钱包查看");
						
					}else{
						pass_id=null;
						aq.id(R.id.txt_alipay).text("添加到支付宝钱包");
					}
					
					setAlipyMethod();

					
					is_takeout_str=infoMap.get("is_takeout");
					

					// Only is_takeout "3" counts as a takeout ticket. Any other value, including
					// null, clears the flag.
					if(!TextUtils.isEmpty(is_takeout_str)&&is_takeout_str.equals("3")){
						
						isTakeOutTicket=true;
					}else{
						
						isTakeOutTicket=false;
					}
					if(isTakeOutTicket){
						
						// Appending "" turns a missing key into the text "null". Because of that,
						// the isEmpty check on the remark below only hides it when the server
						// sends an empty string.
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
						
						checkOrderStauts(fromOrderMap.get("refund_status"),fromOrderMap.get("isexpire"));
						
					} 
					poi_id = infoMap.get("poi_id");
					
					
					String orderTime = "";
					// orderType must already be set when this response arrives, because equals()
					// is called on it directly.
					if(orderType.equals("1")){
						
						if(fromOrderMap.get("courseids")!=null){
							// The dish count is the number of comma-separated ids, for example
							// "12,15,20" gives 3. An empty string still counts as 1.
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
						
						// Only non-dish orders take the original and discounted totals from
						// fromOrderMap. For type "1" they keep their earlier values.
						quondam_total=fromOrderMap.get("ariginal_price");
						preferential_total=fromOrderMap.get("discnt_price");
					}
					
					if(infoMap.get("createtime") == null){
						orderTime = "";
					}else{
						orderTime = infoMap.get("createtime");
					}
					
					is_limited=infoMap.get("is_limited");
					// parseLimitedinfo must run before the is_limited "3" checks below, because
					// those read the can_use_* fields.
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
			
					refound_button_show = bin.getInfoMap().get("refound_button_show");
					// "0" shows the refund rule text without a button, and "1" shows the button
					// without the text. A missing value is handled like "0". Any other value
					// leaves the refund views as they were.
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
						// The store count is the number of comma-separated ids in docId, for
						// example "3,8" gives 2.
						int docNum = docId.split(",").length;
						aq.id(R.id.all_can_use_doc_tv).text("可使用门店"+"("+docNum+")");
					}
					
					// For is_limited "3" the page names the single allowed store instead of a
					// count.
					if(!StrUtil.isNullOrEmpty(is_limited)&&"3".equals(is_limited)){
						aq.id(R.id.can_use_doc_name).text(can_use_cd_name+"  "+can_use_poi_address);
						
						aq.id(R.id.can_use_doc_name).visible();
						
						aq.id(R.id.all_can_use_doc_tv).text("可使用门店: "+can_use_poi_name);
					}else{
						aq.id(R.id.can_use_doc_name).gone();
					}
					
					
					is_alipay=infoMap.get("is_alipay");
					
					dis_city=infoMap.get("dis_city");
					
					disFuDaiPlayAct();
					

					// refund_status is only read from this response further down (refound_state),
					// so this check sees the value held before the current response is applied.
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
						
						
						// The gold amount is parsed as a float and truncated, so "2.9" shows 2 and
						// "0.5" becomes 0 and is hidden. A non-numeric value throws
						// NumberFormatException.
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
					// order_comment "1" means the order already has a review. Tapping then opens
					// the review list instead of the publish flow.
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
											(HashMap<String, String>) fromOrderMap));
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
						// Order type "4" takes its reward text from rewardmsg instead of
						// order_rewardmsg.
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
					// These fields are assigned only here, after the code above has read them.
					// Until then they hold values from a previous response.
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
					if (!TextUtils.isEmpty(order_total_price)) {
						
						String total_money = order_total_price;
						
						// The total is recomputed only when both gold_rate and usedgold are
						// present. In that case total_real_pay and usedgold must be numeric,
						// because parseDouble throws otherwise.
						if(null!=gold_rate&&null!=infoMap.get("usedgold")){
							
							total_money=calc(
									Double.valueOf(Double.parseDouble(total_real_pay)),
									Double.valueOf(calc(
											Double.valueOf(Double.parseDouble(gold_rate)),
											Double.valueOf(Double.parseDouble(infoMap.get("usedgold"))),3)),1)+"";
						
						}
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
					
					// The boolean tells canusepoi whether the order is limited to the single store
					// from parseLimitedinfo.
					if(!StrUtil.isNullOrEmpty(is_limited)&&"3".equals(is_limited))
					{
						canusepoi(can_use_poi_id,true);
					}
					else
					{
						canusepoi(can_use_poi_id,false);
					}
						
					
					
					
					poi_name = infoMap.get("poi_name");
					name = DdUtil.getStrNotNull(infoMap.get("diPlace"));
					isBuy = DdUtil.getStrNotNull(infoMap.get("isBuy"));
					// isBuy "1" turns the buy icon into a button that starts cashToPay.
					if(isBuy.equals("1")){
						aq.id(R.id.buy_r).image(R.drawable.zcgm);
						aq.id(R.id.buy_r).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cashToPay();
							}
						});
					}
					img = DdUtil.getStrNotNull(infoMap.get("diShowpic"));
				

					String title="";
					// Only pay_state "1" gets the detailed layout. "2" and "0" only set the title,
					// and any other value leaves the title empty.
					if ("1".equals(infoMap.get("pay_state"))) {
						if ("1".equals(infoMap.get("use_state"))) {
							
							if("5".equals(DdUtil.getStrNotNull(orderType))){
								r_call_out_dinner.setVisibility(View.GONE);
								aq.id(
										R.id.show_order_detail_tow_devide_0)
										.gone();
								aq.id(
										R.id.show_order_activity_tow).gone();
								aq.id(
										R.id.get_internal_activity_tow).gone();
								// Redirect type "1" shows the internal activity only for Alipay
								// orders. Types "2" to "4" show both rows, and "5" shows only the
								// external row. Any other value hides the whole activity block.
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
								// The 11 and 23 are tied to the wording of call_if_any_problem, so
								// changing that string means checking these values.
								aq.id(R.id.call1).getTextView().setText(StrUtil.changeTextStyle(getString(R.string.call_if_any_problem), 11, 23, Color.BLUE));

								aq.id(R.id.call1).clicked(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DdUtil.callAlert(mthis);
									}
								});
								aq.id(R.id.call1).visible();
								aq.id(R.id.so_dianping).visible();
								
								// An expired order that is already used gets no refund section.
								if("1".equals(DdUtil.getStrNotNull(infoMap.get("isexpire")))){
									
									aq.id(R.id.apply_for_refund_lin).gone();
								}
							}
							 // This title may still be replaced with "已失效" by the expiry check
							 // below.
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
							// The call-out-dinner entry is offered only for non-type-"5" orders
							// with is_takeout "1".
							if(!"5".equals(DdUtil.getStrNotNull(orderType))&&send_flag != null){
								if("1".equals(send_flag)){
									r_call_out_dinner.setVisibility(View.VISIBLE);
									aq.id(R.id.show_order_detail_tow_devide_0).visible();
									callOutDinner(cid, send_content);
									
									// A stored record for this cid hides the "new" badge. 8 and 0
									// are View.GONE and View.VISIBLE.
									boolean cids =DBService.getinstance(mthis).getOudinerOrderId("call_out_dinner",cid);
									if(cids){//true代表的是有数据
										aq.id(R.id.new_tv).visibility(8);
									}else{
										aq.id(R.id.new_tv).visibility(0);
									}
								}
							}
							
							coupon_use_end_date = infoMap.get("coupon_use_end_date");
							String coupon_use_start_date = infoMap.get("coupon_use_start_date");
							// The validity range is shown only when both dates are present.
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

							if("4".equals(infoMap.get("coupon_flag"))){
								if (orderType.equals("5")) {
									aq.id(R.id.co_has_menu).gone();
									aq.id(R.id.so_poi_phone_rel).gone();
								}else {
									aq.id(R.id.co_has_menu).visible();
									aq.id(R.id.so_poi_phone_rel).visible();
								}
								// This replaces the unit price taken from the response after it
								// has already been displayed. Only later readers of the field see
								// the fromOrderMap value.
								each_order_price = fromOrderMap.get("each_price");
								
								aq.id(R.id.co_has_menu).clicked(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent it = new Intent(mthis, MenuBuyTicketMealList.class);
										
										it.putExtra("saving_price", infoMap.get("saving_price"));
										
										// The price passed on falls back from member_price to
										// discnt_price, and a non-empty amount overrides both. For
										// example, member "", discount "30" and amount "25" gives
										// "25".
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
							aq.id(R.id.so_poi_phone_rel).clicked(new PhoneListener(can_use_poi_id,can_use_poi_tel,can_use_poi_name));
							
						}
						// This check runs after the use_state branch, so an expired order ends
						// with the title "已失效" whatever its use state.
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
								
								// Among expired orders, only refound_button_show "0" brings back
								// the refund rule text. The button stays hidden.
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


					// Orders with isBuy "1" get a "再次购买" header button, except free coupons (type
					// "6").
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
										// tjmap is a field, so buyagain stays set in it for every
										// later launch from this activity.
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
	}
}
