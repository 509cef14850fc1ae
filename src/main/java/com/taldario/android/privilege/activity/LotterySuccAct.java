/*
 * Result screen shown after a lottery entry. It reuses the order-success layout with its sections
 * hidden and requests the user's lottery number for the dis_id intent extra. Depending on flags in
 * the response, it sends the user to phone binding, shows an error tip, or reveals the lottery
 * number and a button that opens the lottery list web page. closeDetail finishes the first open
 * activity whose class name contains "DetailAct".
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.more.AddPhoneActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;

public class LotterySuccAct extends BaseActivity{
	String dis_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sucess_order);
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "提示");
		// These sections stay hidden until a lottery number arrives in the response.
		aq.id(R.id.ll1).gone();
		aq.id(R.id.sure).gone();
		aq.id(R.id.ll2).gone();
		dis_id = getIntent().getStringExtra("dis_id");
		
		aq.id(R.id.pay_success).text("已获取抽奖号");
		aq.id(R.id.text_1).text("1.可进入“我的->抽奖单”中查看此订单");
		aq.id(R.id.text_2).text("2.如果中奖,在抽奖单中会明确告知奖品领取办法");
		aq.id(R.id.sure).text("查看抽奖单");
		
					// The user id, dynamic password and dis_id are appended to the query string as
					// raw strings.
					StringBuilder lottery_urll = new StringBuilder(DdUtil.getUrl(mthis, R.string.get_lottery_yards));
					lottery_urll.append("?user_id=").append(DdUtil.getUserId(mthis));
					lottery_urll.append("&dynamic_pwd=").append(DdUtil.getDynamicid(mthis));
					lottery_urll.append("&dis_id=").append(dis_id);
					DdUtil.getBin(mthis, lottery_urll.toString(), DdUtil.LoadingType.PAGELOADING, new OnGetBinListener() {

						@Override
						public void onGetFinish(final CommonProtoBufResult.rs bin, byte[] bt) {
							// Checks run in order. With no flag, nothing happens. phone_bind "0"
							// shows a tip and opens phone binding. again_login_state "0" shows a
							// tip only. A present lottery_yards is displayed. In every other case
							// a tip is shown and the screen closes.
							if (bin.getInfoMap() .get("flag")!=null ) {
								if("0".equals(bin.getInfoMap().get("phone_bind"))){//账号未绑定手机
									showErr(bin);
									//跳转手机绑定流程
									Intent it = new Intent(mthis, AddPhoneActivity.class);
									it.putExtra("from_center", false);
									startActivity(it);
									finish();
								}else{
									if("0".equals(bin.getInfoMap().get("again_login_state"))){
										showErr(bin);
									}else{
										
										if (bin.getInfoMap().get("lottery_yards") != null) {
											closeDetail();
											String coupon_title = bin.getInfoMap().get("coupon_title");
											
											aq.id(R.id.ll1).visible();
											aq.id(R.id.sure).visible();
											aq.id(R.id.sure)
											.clicked(new View.OnClickListener() {
												public void onClick(View v) {
													Intent it = new Intent();
													it.setClass(mthis, WebViewActivity.class);
													// The production or test page is chosen by comparing
													// DdUtil.urlresid with the production server
													// resource id.
													if (DdUtil.urlresid == R.string.server_url) {
														it.putExtra("url","http://wap.couponapp.example/couponlottery.jsp?couponId="+dis_id+"&lotteryNum="+bin.getInfoMap().get("lottery_yards")+"&userid="+DdUtil.getUserId(mthis));
													} else {
														it.putExtra("url","http://waptest.couponapp.example/coupon-wap/couponlottery.jsp?couponId="+dis_id+"&lotteryNum="+bin.getInfoMap().get("lottery_yards")+"&userid="+DdUtil.getUserId(mthis));
													}
													it.putExtra("tit", "抽奖单");
													mthis.startActivity(it);
												}
											});
											aq.id(R.id.ll2).visible();
											// Every "[" is removed and every "]" becomes a line
											// break, so "[A]B" displays as "A" and "B" on two
											// lines.
											aq.id(R.id.buy_succes).text(coupon_title.replace("[", "").replace("]", "\n"));
											aq.id(R.id.txt_no).visible();
											aq.id(R.id.txt_no).text("抽奖号:"+bin.getInfoMap().get("lottery_yards"));
											
											
										}else{
											showErr(bin);										
											finish();
										}
									}
								}
								
							}
							
						}

						private void showErr(CommonProtoBufResult.rs bin) {
							// The server's reason is shown when present; otherwise a generic
							// failure tip is shown.
							if (bin.getInfoMap().get("reason") != null) {
								DdUtil.showTip(mthis, bin.getInfoMap().get("reason"));
							} else {
								DdUtil.showTip(mthis, "领取失败!");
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
	private void closeDetail(){
		// Only the first matching activity in DdUtil.actset is finished, because the loop breaks
		// after it.
		for (Activity act : DdUtil.actset) {
			if (act.getClass().getName().contains("DetailAct")) {
				act.finish();
				break;
			}
		}
	}
	
	
}
