/*
 * Runs one payment per screen. onCreate builds the quoted key=value order string, appends the
 * signature and sign type, and starts the payer thread. The answer comes back on the main thread
 * through mHandler, which checks the signature and the status. On success, paid() tells the server
 * and opens the success screen with the extras it carried.
 */
package com.taldario.android.alipay;

import java.net.URLEncoder;
import java.util.HashMap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.SuccesOrderAct;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

/**
 * Pays an order through the secure payment service: builds and signs the order from the extras
 * (orderid, subject, body, price, notifyurl), hands it to MobileSecurePayer, and on status 9000
 * marks the order paid on the server and opens SuccesOrderAct; any other answer closes the screen.
 */
public class DdpayAct extends BaseActivity {
	/**
	 * Sent as both partner and seller in the order string.
	 */
	static final String PARTNER = "YOUR_PARTNER_ID";
	static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	private static final int RQF_PAY = AlixId.RQF_PAY;

	String body;
	String orderid;
	private HashMap<String, String> extras = new HashMap<String, String>();

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != RQF_PAY)
				return;
			String strRet = (String) msg.obj;
			DdUtil.log(strRet);
			int at = strRet.indexOf("resultStatus={");
			// Status is the text between "resultStatus={" (14 characters) and the next "}". For
			// example, "resultStatus={9000};memo={}" gives "9000". Without the marker it stays
			// empty, so the screen closes unless the signature check fails.
			String status = at < 0 ? "" : strRet.substring(at + 14, strRet.indexOf('}', at));
			// A failed check shows a dialog and leaves the screen open. RESULT_INVALID_PARAM (no
			// signature found) falls through to the status test.
			if (new ResultChecker(strRet).checkSign() == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
				BaseHelper.showDialog(mthis, "提示", getResources().getString(R.string.check_sign_failed),
						android.R.drawable.ic_dialog_alert);
			} else if ("9000".equals(status)) {
				paid();
			} else {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		body = it.getStringExtra("body");
		orderid = it.getStringExtra("orderid");
		// These three extras are kept only to be passed on to SuccesOrderAct.
		for (String key : new String[] { "coupon_count", "cid", "coupon_type" })
			extras.put(key, it.getStringExtra(key));
		String info = "partner=\"" + PARTNER + "\"&seller=\"" + PARTNER + "\"&out_trade_no=\"" + orderid
				+ "\"&subject=\"" + it.getStringExtra("subject") + "\"&body=\"" + body + "\"&total_fee=\""
				+ it.getStringExtra("price") + "\"&notify_url=\"" + it.getStringExtra("notifyurl") + "\"";
		String sign = Rsa.sign(info, RSA_PRIVATE);
		// If signing returns null, the order goes out without a sign field but still with
		// sign_type.
		if (sign != null)
			info += "&sign=\"" + URLEncoder.encode(sign) + "\"";
		info += "&sign_type=\"RSA\"";
		new MobileSecurePayer().pay(info, mHandler, RQF_PAY, this);
	}

	private void paid() {
		String url = DdUtil.getUrl(mthis, R.string.update_order_paystatus) + "?orderSn=" + orderid
				+ "&dynamic_pwd=" + DdUtil.getDynamicid(mthis) + "&user_id=" + DdUtil.getUserId(mthis);
		// The status update is fired without waiting. Its listener ignores both result and error,
		// and the success screen opens at once.
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, true, false, new OnGetBinListener() {
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
			}

			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGet(int percent) {
			}
		});
		Intent it = new Intent(mthis, SuccesOrderAct.class);
		it.putExtra("body", body);
		it.putExtra("orderid", orderid);
		for (String key : extras.keySet())
			it.putExtra(key, extras.get(key));
		startActivity(it);
		finish();
	}
}
