/*
 * Shows one gift from the gift-info endpoint and lets the user redeem it by self pickup or by
 * delivery. dealFun fetches the gift by giftid and fills the fields the click handlers read later:
 * couldgot, costgold, deliverycost, address and servicetime. receivetype decides which of the two
 * option views is shown. Both options ask a guest to log in first, then check isCouldgot and open
 * the matching redemption screen for result; a result code 99 from it is passed back and closes
 * this screen.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;

public class SpendAct extends BaseActivity{
	String giftcate;
	TextView giftmemo,giftbrief,giftname;
	ImageView giftimage,img_icon1;
	String costgold,deliverycost;
	String address;
	String myCoins;
	/**
	 * Default text for isCouldgot, replaced by the server's couldgotmsg when the gift is not
	 * redeemable.
	 */
	String couldgotmsg ="对不起,不能兑换此礼品";
	String couldgot,servicetime;
	View cash_self , choose_rel;
	String receivetype;
	TextView self_get,self_send;
	private String giftid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.spend);
		super.onCreate(savedInstanceState);
     	DdUtil.setTitle(mthis, "花丁币");
     	Intent it = getIntent();
    	giftid = it.getStringExtra("giftid");
 		// A giftid query parameter on the launch URI takes precedence over the extra.
 		if(it.getData()!=null&&it.getData().getQueryParameter("giftid")!=null)
     		giftid = it.getData().getQueryParameter("giftid");
		dealFun();
		initView();
 	}
	
	TextView txt_costgold,txt_my;
	
	private void initView(){
    	giftimage = (ImageView) mthis.findViewById(R.id.giftimage);
    	img_icon1 = (ImageView) mthis.findViewById(R.id.img_icon1);
		giftname = (TextView) mthis.findViewById(R.id.giftname);
		giftmemo = (TextView) mthis.findViewById(R.id.giftmemo);
		giftbrief = (TextView) mthis.findViewById(R.id.giftbrief);
		txt_costgold = (TextView) mthis.findViewById(R.id.costgold);
		txt_my = (TextView) mthis.findViewById(R.id.txt_my);
		cash_self = findViewById(R.id.cash_self);
		choose_rel= findViewById(R.id.choose_rel);
		
		self_get = (TextView)findViewById(R.id.self_get);
		self_send = (TextView)findViewById(R.id.self_send);
		
		// Self pickup passes the gift id, the cost without unit words, the address and the service
		// time to StoreChangeSelfAct.
		cash_self.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!DdUtil.isUserLogin(mthis)){
		   	    	// After login the refresh flags are set and the gift is fetched again, so
		   	    	// couldgot and the balance reflect the logged-in user.
		   	    	DdUtil.userLogin(mthis, new ILoginCallBack() {
						@Override
						public void OnLogin() {
				     	    //刷新我的空间和生活
							DDService.refreshWallet = true;
							DDService.refreshMySpace =true;
							DDService.refreshDdHead = true;
							DDService.refreshDdGold = true;
							dealFun();
							initView();
						}
					});
				}else{
					if(isCouldgot()){
	     	    	    //刷新我的花丁币
						DDService.refreshDdGold = true;
						Intent it = new Intent(mthis,StoreChangeSelfAct.class);
				     	it.putExtra("giftid",giftid);
				     	it.putExtra("need_cash",costgold);
				     	it.putExtra("address",address);
				     	it.putExtra("servicetime",servicetime);
						startActivityForResult(it, 99);
					}
				}
			}
		});
		
		choose_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!DdUtil.isUserLogin(mthis)){
		   	    	DdUtil.userLogin(mthis, new ILoginCallBack() {
						@Override
						public void OnLogin() {
				     	    //刷新我的空间和生活
							DDService.refreshWallet = true;
							DDService.refreshMySpace = true;
							DDService.refreshDdHead = true;
							DDService.refreshDdGold = true;
							dealFun();
							initView();
						}
					});
				}else{
					if(isCouldgot()){
	     	    	    //刷新我的花丁币
						DDService.refreshDdGold = true;
						Intent it = new Intent(mthis,StoreChangeChooseAct.class);
						// Delivery total in whole coins: ".0" is stripped before parsing, so
						// deliverycost "5.0" and costgold "20" give 25; costgold already had its
						// unit words removed in dealFun.
						int i = Integer.parseInt(deliverycost.replace(".0", ""))+ Integer.parseInt(costgold.replace(".0", ""));
				     	it.putExtra("need_cash",i+"");
				     	it.putExtra("giftid",giftid);
						startActivityForResult(it, 99);
					}
				}
			}
		});
 	}
 	
 	/**
 	 * Hides the balance row for guests, then requests the gift with the current user id.
 	 */
 	void dealFun(){
 		if(!DdUtil.isUserLogin(mthis))
 			findViewById(R.id.mymoney).setVisibility(View.GONE);
 		DdUtil.getBin(mthis, DdUtil.getUrl(mthis,R.string.get_gift_info)
				+"?giftid="+giftid
				+"&userid="+DdUtil.getUserId(mthis),
				DdUtil.LoadingType.PAGELOADING,
				new OnGetBinListener() {
					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin,byte[] bt) {
						// A flag of "0" only shows the server reason or a default tip and fills no
						// fields; any other flag, including none, is handled as success.
						if(bin.getInfoMap().get("flag")!=null&&"0".equals(bin.getInfoMap().get("flag"))){
							if(bin.getInfoMap().get("reason")!=null)
							DdUtil.showTip(mthis, bin.getInfoMap().get("reason"));
							else 
							DdUtil.showTip(mthis, "没有此礼品信息");
						}else{
						if(DdUtil.isUserLogin(mthis))
							findViewById(R.id.mymoney).setVisibility(View.VISIBLE);
						
						/* couldgot 可否兑换，y可兑换
                       couldgotmsg  不可兑换提示消息
			   receivetype 领取方式 1商家现场领取 2快递 3都支持*/
						couldgot = bin.getInfoMap().get("couldgot");
						costgold = bin.getInfoMap().get("cost_gold");
						giftcate = bin.getInfoMap().get("giftcate");
						// The server message is kept only when the gift is not redeemable and a
						// message is sent.
						if(!"y".equals(couldgot))
							if(bin.getInfoMap().get("couldgotmsg")!=null)
							couldgotmsg = bin.getInfoMap().get("couldgotmsg");
						receivetype = bin.getInfoMap().get("receivetype");
						// 1 shows self pickup, 2 delivery, 3 both; any other value shows neither.
						int ireceivetype = Integer.parseInt(receivetype);
						switch (ireceivetype) {
							case 1:
								cash_self.setVisibility(View.VISIBLE);
								break;
							case 2:
								choose_rel.setVisibility(View.VISIBLE);
								break;
							case 3:
								cash_self.setVisibility(View.VISIBLE);
								choose_rel.setVisibility(View.VISIBLE);
								break;
						}
						
						aq.id(giftimage).image(bin.getInfoMap().get("giftimage"));
						giftname.setText( bin.getInfoMap().get("giftname"));
						giftmemo.setText( bin.getInfoMap().get("giftmemo"));
						giftbrief.setText( bin.getInfoMap().get("giftbrief"));
						// Falls back to "0" through getStrNotNull when no delivery cost is sent.
						deliverycost = DdUtil.getStrNotNull(bin.getInfoMap().get("deliverycost"), "0");
						// The cost is shown as sent, unit words included, before they are stripped
						// below.
						txt_costgold.setText("需花费:"+costgold);
						if(!DdUtil.isUserLogin(mthis)){
							txt_my.setVisibility(View.GONE);
						}else{
							myCoins = bin.getInfoMap().get("gold");
							txt_my.setText("我有:"+myCoins+"丁币");
							txt_my.setVisibility(View.VISIBLE);
						}
						// Leaves costgold as a bare number for the labels and for the parseInt in
						// the delivery handler.
						costgold = costgold.replace("丁币","").replace("银币","").replace("铜币","");
						self_get.setText("需要"+costgold+"个丁币");
						self_send.setText("需要"+costgold+"丁币+"+deliverycost.replace(".0","")+"丁币快递");
						address = bin.getInfoMap().get("address");
						servicetime = bin.getInfoMap().get("servicetime");
					}
					}
					
 					@Override
					public void onGetBinError(String msg) {
					}
					@Override
					public void onGet(int percent) {
					
					}
				});
 	}
 	
 	/***
 	 * 是否可兑换
 	 */
 	private boolean isCouldgot(){
 		// Only "y" counts as redeemable; anything else, null included, shows the stored
 		// couldgotmsg in a system dialog.
 		if(!"y".equals(couldgot))
 		{
 			DdUtil.systemDialog(mthis, couldgotmsg);
 			return false;
 		}
 		else return true;
 	}
 	
 		@Override
 		protected void onActivityResult(int requestCode, int responseCode,Intent data) {
 			// A result of 99 from either redemption screen makes this screen return 99 with action
 			// "finish" and close.
 			if(responseCode == 99){
 				Intent it = new Intent();
 				it.putExtra("action","finish");
 				setResult(99, it);
 				ClassIndex.getIndex(DdUtil.getClassName(mthis));
 				finish();
 			}
 			super.onActivityResult(requestCode, responseCode, data);
 		}

}
