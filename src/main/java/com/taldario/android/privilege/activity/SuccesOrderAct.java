/*
 * Confirms a successful coupon claim or purchase and offers links to orders and to sharing.
 * onCreate builds the message from the intent extras and from static state on DDService, then
 * closes any open activity whose class name contains PointMenuActivity. DDService.couponType is
 * read and reset across the lifecycle: type 4 adds dish count and payment to the text, and type 2
 * makes onStop finish every open DetailAct. onDestroy resets the type to -1 so the value does not
 * carry over to the next order.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.weibo.ShareToWeiboUtil;

public class SuccesOrderAct extends BaseActivity {
	String coupon_count;//多张优惠券
	String content;// 内容
	/**
	 * Taken from the from extra, which defaults to false, so a missing extra is treated as a
	 * purchase.
	 */
	boolean from;//true:领取 false:支付
	String orderid;
	String cid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sucess_order);
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "提示");
		content = getIntent().getStringExtra("body");
		coupon_count = getIntent().getStringExtra("coupon_count");
		from = getIntent().getBooleanExtra("from", false);
		
		String from_content;
		if(from){
			from_content = "你已领取:";
			aq.id(R.id.pay_success).text("领取成功");
		}else{
			from_content = "你已购买:";
		}
		// A count of "3" with body "X" on a claim gives "你已领取:X(3张)"; without a count the result
		// is "你已领取:X".
		if (coupon_count != null) {
			coupon_count = coupon_count + "张";
			content = from_content + content + "(" + coupon_count + ")";
		} else {
			content = from_content + content;
		}
		cid = getIntent().getStringExtra("cid");
		orderid = getIntent().getStringExtra("orderid");
		if(4 == DDService.couponType){
			//购买优惠券成功后：优惠券成功支付后内容需要显示商品个数和价钱）
			content += "\n\n菜品:"+DDService.courseNumber+"个 \n\n付款:"+DDService.needPay+"元";
			// Reset straight after use so the extra lines are added only once for this order.
			DDService.couponType = -1;
		}
		aq.id(R.id.buy_succes).text(content);
		aq.id(R.id.so_checkorder).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Each button first goes through DdUtil.userLogin with a callback, and its action is
			// written in OnLogin.
			DdUtil.userLogin(mthis, true, new ILoginCallBack() {
				
				@Override
				public void OnLogin() {
					Intent it = new Intent(mthis, MyOrderActivity.class);
					startActivity(it);
					
				}
			});
			
			}
		});
		aq.id(R.id.so_share).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DdUtil.userLogin(mthis, true, new ILoginCallBack() {
					
					@Override
					public void OnLogin() {
						// The text shared is the message built in onCreate, including any dish and
						// payment lines.
						String content2=content;
						ShareToWeiboUtil.share(mthis,
								content2+" #丁丁优惠# ", "",
								"", "");
					}
				});
			}
		});
		aq.id(R.id.sure).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DdUtil.userLogin(mthis, true, new ILoginCallBack() {
					
					@Override
					public void OnLogin() {
						Intent it = new Intent(mthis, MyOrderActivity.class);
						// A coupon_type extra of "10" adds a flag for MyOrderActivity; other
						// values open it without one.
						if ("10".equals(getIntent().getStringExtra("coupon_type")))
							it.putExtra("CaptureCouponActivity", true);
						startActivity(it);
						finish();
					}
				});
			}
		});

		// Only the first matching activity is finished, because of the break.
		for (Activity act : DdUtil.actset) {
			if (act.getClass().getName().contains("PointMenuActivity")) {
				act.finish();
				break;
			}
		}
	}
	
	@Override
	protected void onStop() {
		if(DDService.couponType==2){
			try{
				// Goes through the whole activity set and finishes every DetailAct; exceptions are
				// caught and printed so super.onStop still runs.
				for(int i=0;i<DdUtil.actset.size();i++){
					if(DdUtil.actset.get(i) instanceof DetailAct){
						DdUtil.actset.get(i).finish();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Resetting here covers the path where couponType was not 4 and so was not cleared in
		// onCreate.
		DDService.couponType = -1;
		super.onDestroy();
	}

}
