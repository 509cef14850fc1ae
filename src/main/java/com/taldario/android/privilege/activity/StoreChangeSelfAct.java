/*
 * Exchanges a gift for coins with pickup in person instead of delivery, so no contact details are
 * collected. onCreate reads the cost, gift id and optional pickup address and service time from
 * the intent and shows them. The submit button calls store, which sends the exchange request with
 * receivetype=1. On success the user is offered the award message, the result 99 is set and the
 * screen closes. On failure the server's message is shown.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.more.MyMessageAwardNotActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

public class StoreChangeSelfAct extends BaseActivity{
	String need_cashStr;
	TextView need_cash;
	Button btn_sub;
	String giftid;
	TextView address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "兑换礼品");
		setContentView(R.layout.store_change_self);
		// Unlike StoreChangeChooseAct, this reads its extras directly in onCreate rather than in
		// getIntentData.
		need_cashStr = getIntent().getStringExtra("need_cash");
		need_cash = (TextView) findViewById(R.id.need_cash);
		address= (TextView) findViewById(R.id.self_address);
		servicetime = (TextView) findViewById(R.id.service_timer);
		// The address and service time are applied only when present, so the layout's own text
		// stays when an extra is missing.
		if(getIntent().getStringExtra("address")!=null){
			address.setText(getIntent().getStringExtra("address"));
		}
		if(getIntent().getStringExtra("servicetime")!=null){
			servicetime.setText(getIntent().getStringExtra("servicetime"));
		}
		need_cash.setText("需花费" + need_cashStr + "丁币");
		giftid = getIntent().getStringExtra("giftid");
		btn_sub = (Button) findViewById(R.id.btn_sub);
		btn_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				store();

			}
		});
	}
	/**
	 * Declared after onCreate but assigned inside it.
	 */
	TextView servicetime;


	void store() {
		// The URL carries only the gift, the user, receivetype=1 and the cost; need_cashStr is
		// appended unencoded.
		String url = new StringBuilder(String.valueOf(DdUtil.getUrl(mthis,
				R.string.exchange_gift))).append("?giftid=").append(giftid)
				.append("&userid=").append(DdUtil.getUserId(mthis))
				.append("&receivetype=1&costgold=").append(need_cashStr)
				.toString();
		DdUtil.getBin(mthis,url,
				DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {
					@Override
					public void onGet(int percent) {

					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						String flag = bin.getInfoMap().get("flag");
						// Success is a flag of exactly "1"; anything else goes to the else branch.
						if ("1".equals(flag)) {
							// These flags are static on DDService, so other screens can see that
							// wallet and profile data changed.
							DDService.refreshWallet = true;
							DDService.refreshMySpace = true;
							DDService.getMessageNumber(mthis, null);
							AlertDialog.Builder b = new AlertDialog.Builder(
									mthis).setTitle("提示：")
									.setMessage(
											bin.getInfoMap().get("exchangemsg"));
							b.setPositiveButton("去看看",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent it = new Intent(mthis,
													MyMessageAwardNotActivity.class);
											it.putExtra("mid", bin.getInfoMap()
													.get("msgid"));
											// Passes receivetype "1", where StoreChangeChooseAct
											// passes "2", so the message screen is told this was a
											// pickup exchange.
											it.putExtra("receivetype", "1");
											startActivity(it);
											dialog.cancel();
											Intent it1 = new Intent();
											it1.putExtra("action", "finish");
											// Result 99 is the code SpendMoneyAct checks to reload
											// its gift list.
											setResult(99, it1);
											ClassIndex.getIndex(DdUtil.getClassName(mthis));
											finish();
										}
									}).create().show();
						} else {
							// The failure tip always uses exchangemsg, without the reason fallback
							// of the delivery screen.
							DdUtil.showTip(mthis, bin.getInfoMap().get(
									"exchangemsg"));
						}
					}

					@Override
					public void onGetBinError(String msg) {

					}
				});
	}

	

}
