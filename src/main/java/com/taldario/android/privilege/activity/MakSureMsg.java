/*
 * Shows a confirmation screen for claiming a discount coupon, where the user picks a count and,
 * when required, a store, then submits the claim. The intent extras decide the path: when
 * dis_islimit is not "3", counting is enabled at once and get_num_max asks the server for the cap.
 * Otherwise the user must first pick a store in another screen, and onActivityResult stores that
 * choice and the cap. curr_coupon_count, MAX_COUPON_COUNT and isSelectCoupon are shared by the
 * click listeners, the network callbacks and mhandler. The network callbacks post message codes to
 * mhandler, which updates the icons and, on a successful order, moves on to the success screen.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;

public class MakSureMsg extends BaseActivity{
	private String cid="";
	private String dis_islimit = "";
	private String dis_poi_limit_notes = "";
	private String coupon_name = "";
	private String diTitle = "";
	private String selected_poiname = "";
	private String selected_poi_address = "";
	private String selected_poiid = "";
	private String user_can_buynum = "";
	
	private String flag = "";
	private String reason = "";
	private String ordernumber = "";
	/**
	 * Kept between 1 and MAX_COUPON_COUNT by the add and reduce listeners, and reset to 1 whenever
	 * a new store is picked.
	 */
	private int curr_coupon_count = 1;
	/**
	 * The cap stays 10 unless the server's user_buy or the store screen's user_can_buynum gives a
	 * non-empty value.
	 */
	private int MAX_COUPON_COUNT = 10;
	private String again_login_state = "";
	/**
	 * Gates the count buttons and submit; it becomes true right away on the unlimited path, or
	 * after a store with a non-empty name and address comes back.
	 */
	private Boolean isSelectCoupon = false;
	
	private String limit_msg = "";
	private String user_buy_num = "";
	private String user_limit_num = "";
	private String cdname = "";
	private int coupon_type;
	
	private String user_can_claim_poinum = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makesure_msg);
		DdUtil.setTitle(mthis, "确认信息");
		DdUtil.keyboardOff(mthis);
		Intent intent = this.getIntent();
		dis_islimit = this.getIntent().getStringExtra("dis_islimit");
		cid = intent.getStringExtra("cid");		
		dis_poi_limit_notes = intent.getStringExtra("dis_poi_limit_notes");
		coupon_name = intent.getStringExtra("coupon_name");
		diTitle = intent.getStringExtra("diTitle");
		coupon_type = intent.getIntExtra("coupon_type", 0);
		
		user_can_claim_poinum = intent.getStringExtra("user_can_claim_poinum");
		// Callers may pass the coupon id as "disid" instead of "cid".
		if(cid == null){
			cid = intent.getStringExtra("disid");
		}
		// Any value other than "3" hides the store picker and its divider, so the count can be
		// changed straight away.
		if(!"3".equals(dis_islimit.trim())){
			aq.id(R.id.limit_select).gone();
			aq.id(R.id.so_checkorder).gone();
			aq.id(R.id.line_spilit1).gone();
			aq.id(R.id.show_some).visible();
			aq.id(R.id.coupon_count_text).text(curr_coupon_count+"张");
		    isSelectCoupon = true;
		    get_num_max();
		}else{
			aq.id(R.id.limit_select).text(dis_poi_limit_notes);
		}
		if(!StrUtil.isNullOrEmpty(coupon_name)){
			aq.id(R.id.shop_name).text(coupon_name);
		}
		if(!StrUtil.isNullOrEmpty(diTitle)){
			aq.id(R.id.sec_title).text(diTitle);
		}
		
		aq.id(R.id.coupon_count_add).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With MAX_COUPON_COUNT 3, two taps take the count from 1 to 2, which restores the
				// reduce icon, and then to 3, which greys the add icon. A further tap does nothing
				// and shows no tip, because a store is already selected.
				if(isSelectCoupon && curr_coupon_count < MAX_COUPON_COUNT ){
				curr_coupon_count ++;
				aq.id(R.id.coupon_count_text).text(curr_coupon_count+"张");
				if(curr_coupon_count >1){
					aq.id(R.id.coupon_count_reduce).image(R.drawable.coupon_count_reduce);
				}
				if(curr_coupon_count == MAX_COUPON_COUNT){
					aq.id(R.id.coupon_count_add).image(R.drawable.coupon_count_add_gray);
				}			
				}else{
					if(!isSelectCoupon){
					DdUtil.showTip(mthis,"请选择使用门店");
					}
				}
			}
		});
		aq.id(R.id.coupon_count_reduce).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the add listener, stopping at 1; reaching 1 greys the reduce icon.
				if(isSelectCoupon && curr_coupon_count > 1){
				curr_coupon_count --;
				aq.id(R.id.coupon_count_text).text(curr_coupon_count+"张");
				if(curr_coupon_count < MAX_COUPON_COUNT){
					aq.id(R.id.coupon_count_add).image(R.drawable.coupon_count_add);
				}
				if(curr_coupon_count == 1){
					aq.id(R.id.coupon_count_reduce).image(R.drawable.coupon_count_reduce_gray);
				}
				}else{
					if(!isSelectCoupon){
					DdUtil.showTip(mthis,"请选择使用门店");
					}
				}
			}
		});
		
		aq.id(R.id.submit_pay).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No order is sent until a store is selected or the unlimited path has set
				// isSelectCoupon.
				if(isSelectCoupon){
				submit_msg();
				}else{
					DdUtil.showTip(mthis,"请选择使用门店");
				}
			}
		});
		
		aq.id(R.id.so_checkorder).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 2015 is the one that onActivityResult matches to read the chosen
				// store.
				DdUtil.switchToChooseStoreAct(mthis,cid,coupon_type+"",user_can_claim_poinum,2015);
			}
		});	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
		Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any other request code, or a cancelled result, are ignored.
		if(requestCode == 2015 && resultCode == RESULT_OK){
			if(data!=null){
				selected_poiname = data.getStringExtra("pname");
				selected_poi_address = data.getStringExtra("address");
				selected_poiid = data.getStringExtra("pid");
				user_can_buynum = data.getStringExtra("user_can_buynum");
				cdname = data.getStringExtra("cdname");
				user_buy_num = data.getStringExtra("user_buy_num");
				user_limit_num = data.getStringExtra("user_limit_num");
				if(!StrUtil.isNullOrEmpty(selected_poiname)){
					aq.id(R.id.poi_text).text(selected_poiname);
					// Picking a store resets the count to 1, because the cap may differ per store.
					curr_coupon_count = 1;
					aq.id(R.id.coupon_count_text).text(curr_coupon_count+"张");
					aq.id(R.id.coupon_count_reduce).image(R.drawable.coupon_count_reduce_gray);
					if(!StrUtil.isNullOrEmpty(user_limit_num)){
					aq.id(R.id.show_some).visible();
					// With user_limit_num "2" and user_buy_num "1", the text becomes
					// 每人单店限领2张,已经领取1张; when user_buy_num is 0, the second part is left off.
					String msg_show="每人单店限领"+user_limit_num+"张";
					if(Integer.parseInt(user_buy_num)>0){
						msg_show+=",已经领取"+Integer.parseInt(user_buy_num)+"张";
					}
					aq.id(R.id.show_some).text(msg_show);
					}else{
						aq.id(R.id.show_some).gone();
					}
					if(!StrUtil.isNullOrEmpty(selected_poi_address)){
						aq.id(R.id.singe_poi_address).visible();
								// Selection counts as done only when both the name and the address
								// are non-empty.
								isSelectCoupon = true;
								if(!StrUtil.isNullOrEmpty(cdname)){
									aq.id(R.id.singe_poi_address).text(cdname+"  "+selected_poi_address);
								}else{
									aq.id(R.id.singe_poi_address).text(selected_poi_address);
								}
					}
				}
				// With user_can_buynum "1", message 3 greys the add icon; with any value above 1,
				// message 2 shows it as active.
				if(!StrUtil.isNullOrEmpty(user_can_buynum)){
					MAX_COUPON_COUNT = Integer.parseInt(user_can_buynum);
					if(MAX_COUPON_COUNT>1){
						mhandler.sendEmptyMessage(2);
					}else{
						mhandler.sendEmptyMessage(3);
					}
				}
			}
		}
	};	

	/**
	 * Requests the per-user limit for this coupon; only a response whose flag is "1" changes the
	 * hint text and the cap. Errors are ignored, and MAX_COUPON_COUNT then keeps its default of
	 * 10.
	 */
	public void get_num_max(){
		String url = DdUtil.getUrl(mthis, R.string.get_user_gold);
		url += "?userid="+DdUtil.getUserId(mthis);
		url += "&dynamic_pwd="+DdUtil.getDynamicid(mthis);
		url += "&disid="+cid;
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING,new OnGetBinListener() {		
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bytes) {
				CommonProtoBufResult.Map mapBin = bin.getInfoMap();
				if("1".equals(mapBin.get("flag"))){					
					mapBin.get("gold");
					aq.id(R.id.show_some).text(mapBin.get("limit_msg"));
					if(!StrUtil.isNullOrEmpty(mapBin.get("user_buy"))){
						MAX_COUPON_COUNT = Integer.parseInt(mapBin.get("user_buy"));
					}
					// The add icon is updated through mhandler, just as after a store is picked.
					if(MAX_COUPON_COUNT>1){
						mhandler.sendEmptyMessage(2);
					}else{
						mhandler.sendEmptyMessage(3);
					}
				}					
			}			
			@Override
			public void onGet(int percent) {
			}
			
			@Override
			public void onGetBinError(String errmsg) {
			}
		});
	}
	
	/**
	 * Builds the claim order with fixed zero amounts, the chosen count as ticket_number and the
	 * current city id. On the unlimited path, selected_poiid is still "", so poi_id is sent empty.
	 */
	public void submit_msg(){
		String url = DdUtil.getUrl(mthis, R.string.create_claim_order);
		url+="?disid="+cid+"&user_id="+DdUtil.getUserId(mthis)+"&total_amount="+"0"+"&actually_amount="+"0"+"&ticket_number="+curr_coupon_count;
		url+="&g_mapid="+DdUtil.getCurrentCityId(mthis)+"&shipping_amount="+"0"+"&deliver_gold="+"0";		
		url += "&dynamic_pwd="+DdUtil.getDynamicid(mthis);
		url += "&poi_id="+selected_poiid;
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin,byte[] bytes) {
						flag = bin.getInfoMap().get("flag");
						reason = bin.getInfoMap().get("reason");
						ordernumber = bin.getInfoMap().get("ordernumber");
						again_login_state = bin.getInfoMap().get("again_login_state");
						// The response fields are saved first, so that mhandler can read them when
						// it handles message 1.
						mhandler.sendEmptyMessage(1);
			}
			@Override
			public void onGet(int percent) {
			}
			
			@Override
			public void onGetBinError(String errmsg) {
			}
		});
	}
		
	/**
	 * Message 1 handles the order result, while messages 2 and 3 switch the add icon between its
	 * active and grey images.
	 */
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if("0".equals(again_login_state)){
					
				}else{
					// On success, the count, title and order number are passed to SuccesOrderAct,
					// and this screen is closed so that Back does not return to it.
					if("1".equals(flag)){
						Intent intent = new Intent(mthis, SuccesOrderAct.class);
						intent.putExtra("cid", cid);
						intent.putExtra("coupon_count", curr_coupon_count+"");
						intent.putExtra("body", diTitle);
						intent.putExtra("orderid", ordernumber);
						intent.putExtra("from", true);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_left_in,R.anim.zoomin);
					}else{
						if(!StrUtil.isNullOrEmpty(reason) && !"0".equals(again_login_state)){
							DdUtil.showTip(mthis, reason);
						}
					}
				}
				break;
			case 2:
				aq.id(R.id.coupon_count_add).image(R.drawable.coupon_count_add);
				break;
			case 3:
				aq.id(R.id.coupon_count_add).image(R.drawable.coupon_count_add_gray);
				break;
			default:
				
			break;
			}
		}
	};
}
