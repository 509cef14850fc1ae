package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.StrUtil;
import java.util.HashMap;

/**
 * 选单订单详情页
 */
public class OrderDetailAct extends CameraActivity {
	
	/**
	 * Binds the call-out-dinner row to this cid. The click handler checks the DB on every tap, so
	 * the marker state is read at click time, not at bind time.
	 */
	public void callOutDinner(final String cid, final String send_content) {
		r_call_out_dinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap for a cid shows new_tv and records the cid under
				// "call_out_dinner". Every later tap finds the record and hides new_tv.
				if (DBService.getinstance(mthis).getOudinerOrderId("call_out_dinner", cid)) {
					aq.id(R.id.new_tv).visibility(View.GONE);
				} else {
					aq.id(R.id.new_tv).visibility(View.VISIBLE);
					DBService.getinstance(mthis).saveCallOutDinnerInfo("call_out_dinner", cid, "1");
				} 
				Intent intent = new Intent(OrderDetailAct.this, CallOutDinnerActivity.class);
				intent.putExtra("cid", cid);
				intent.putExtra("send_content", send_content);
				intent.putExtra("verycode", aq.id(R.id.num).getText().toString());
				// Request code 100 tells this result apart from the menu list's 199.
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
		// Returns true only from the final branch, where the order is not refunded, refunding,
		// expired, used or pay_type "2". Every other branch sets has_use to false.
		boolean has_use = true;
		// Every state-dependent view is hidden first, so each branch only turns on what it needs.
		// The pay_type "2" branch relies on this and only changes the badge image.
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

		// The checks run in order of precedence: refunded ("1"), refunding ("2"), expired, used,
		// pay_type "2", then unused. An order that is both refunded and expired takes the refund
		// branch, with the title "已失效".
		if(refound_state!=null&&refound_state.equals("1")) {
			// order_split stays visible only when "4" ends with orderType.
			if(!"4".endsWith(orderType)){
				aq.id(R.id.order_split).gone();
			}
			aq.id(R.id.use_time).visible();
			aq.id(R.id.give_to_friend_lin).gone();
			aq.id(R.id.use_time).text("此券已于"+fromOrderMap.get("refund_date")+"退款");
			aq.id(R.id.show_order_deatil).visible();
			aq.id(R.id.show_order_detail_tow).gone();
			aq.id(R.id.hidden_lin).gone();
			aq.id(R.id.show_order_deatil_ygq).gone();
			aq.id(R.id.plase_use_time).gone();
			aq.id(R.id.apply_for_refund_lin).visible();
			aq.id(R.id.apply_for_refund_rel).gone();
			// The styled range 11 to 23 indexes into the call_if_any_problem string. If that text
			// changes, the range must move with it.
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
			
			if("5".equals(orderType)){
				aq.id(R.id.order_activity_tv).gone();
				aq.id(R.id.show_order_activity_tow).gone();
				aq.id(R.id.order_activity_rel).gone();
				aq.id(R.id.get_internal_activity_tow).gone();
				aq.id(R.id.hidden_lin).gone();
				r_call_out_dinner.setVisibility(View.GONE);
				aq.id(R.id.show_order_detail_tow_devide_0).gone();
			}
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
			aq.id(R.id.use_time).text("此券已于"+fromOrderMap.get("timedesc")+"过期");
			aq.id(R.id.show_order_deatil).visible();
			aq.id(R.id.show_order_detail_tow).gone();
			aq.id(R.id.hidden_lin).gone();
			aq.id(R.id.show_order_deatil_ygq).gone();
			aq.id(R.id.plase_use_time).gone();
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


			// Type 6 hides both order-detail blocks and uses the "领取时间" labels set by
			// unDisplayFreeCoupouOrderInfo.
			if(orderType.equals("6")){
				aq.id(R.id.so_order_detail).gone();
				aq.id(R.id.so_order_detail_2).gone();
			}
			// Turns the server phrase into a clock time, for example "已于12点30分使用" becomes "12:30".
			// An empty value hides the row.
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
				// Whatever is_alipay decided, this row is hidden whenever CheckNetwork returns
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
			aq.id(R.id.buy_r).image(R.drawable.hdz);
			has_use = false;
		}else {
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
					Intent it = new Intent(mthis,MenuBuyTicketMealList.class);
					// The price passed on is amount if it is non-empty, otherwise member_price,
					// otherwise discnt_price. For example, member_price "", discnt_price "20" and
					// amount "18" pass "18".
					it.putExtra("saving_price", infoMap.get("saving_price"));
					
					String newprice=DdUtil.getStrNotNull(infoMap.get("member_price"));
					if("".equals(newprice)){
						newprice=DdUtil.getStrNotNull(infoMap.get("discnt_price"));
					}
					if(!"".equals(DdUtil.getStrNotNull(infoMap.get("amount"))))
						newprice = DdUtil.getStrNotNull(infoMap.get("amount"));
					
					it.putExtra("discnt_price",newprice);
					it.putExtra("cid", cid);
					// Request code 199 identifies the menu list result.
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

			
			// The unused state uses the second takeout layout. Every other state uses the first
			// one.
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
		// Each field exists in both the normal and the "_2" layout, so both copies are changed
		// together.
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
	 * Shared by the used and unused type 5 states. The image and the description are each hidden
	 * when their source text is empty, rather than left blank.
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
	
	private String cid;
	private String pay_type;
	String is_alipay = "0";

	private TextView order_activity_tv;//外链的标题
	private LinearLayout show_order_activity_tow;//外链
	private RelativeLayout order_activity_rel;
	private LinearLayout apply_for_refund_lin;
	private ImageView refund_split_line;
	private TextView can_refund_tv;
	private Button apply_for_refund_btn;
	private HashMap<String, String> fromOrderMap;
	private CommonProtoBufResult.Map infoMap;
	private String orderType;
	String use_state;
	private RelativeLayout r_call_out_dinner;
	String use_time;
	
	
	private String external_detail_image;
	private String external_detail_desc;
}
