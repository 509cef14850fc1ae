package com.taldario.android.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import payment.PaymentService;

/**
 * Hands a signed order to the secure payment service on a background thread and posts the
 * service's answer (a String) to the handler as message what.
 */
public class MobileSecurePayer {

	public boolean pay(final String orderInfo, final Handler handler, final int what, Activity activity) {
		new Thread("secure-pay") {
			@Override
			public void run() {
				String result = PaymentService.pay(orderInfo);
				Message.obtain(handler, what, result).sendToTarget();
			}
		}.start();
		return true;
	}
}
