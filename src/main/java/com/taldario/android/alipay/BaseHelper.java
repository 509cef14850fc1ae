package com.taldario.android.alipay;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Small UI helpers of the payment screens.
 */
public class BaseHelper {
	/** Shows a message with a title, an icon and an OK button. */
	public static void showDialog(Context context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
