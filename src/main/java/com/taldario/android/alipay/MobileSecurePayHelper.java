package com.taldario.android.alipay;

import android.content.Context;

import com.taldario.android.privilege.R;
import com.taldario.framework.listener.ILoginCallBack;

import payment.PaymentService;

/**
 * Tells whether the secure payment service can be used on this device. When it is missing the
 * user is told so; the callback (may be null) is for when it becomes usable.
 */
public class MobileSecurePayHelper {
	private final Context context;
	final ILoginCallBack callBack;

	public MobileSecurePayHelper(Context context, ILoginCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	public boolean detectMobile_sp() {
		boolean available = PaymentService.isAvailable();
		if (!available)
			BaseHelper.showDialog(context, "提示", "支付服务不可用", R.drawable.infoicon);
		return available;
	}
}
