package com.taldario.android.util;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Small helpers of the older screens: images, leaving the app, phone, browser and installs.
 */
public class Tools {

	/** A copy of the bitmap with rounded corners. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return DdUtil.toRoundCorner(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8);
	}

	/** Asks whether to leave the app and, if so, finishes the screen. */
	public static void exitApp(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** The app's version name, or "" when unknown. */
	public static String getLocalVerName(Context context) {
		return DdUtil.getVersionName(context);
	}

	/** Opens the dialler with the number. */
	public static void call(Context context, String number) {
		DdUtil.call(context, number);
	}

	/** Opens the url in the browser. */
	public static void openWeb(Activity activity, String url) {
		DdUtil.openWeb(activity, url);
	}

	/** Loads the url in the web view, keeping links inside it. */
	public static void setWebView(Context context, WebView webView, String url) {
		webView.setWebViewClient(new WebViewClient());
		DdUtil.setWebView(context, webView, url);
	}

	/** Hides the soft keyboard of the screen. */
	public static void keyboardOff(Activity activity) {
		DdUtil.keyboardOff(activity);
	}

	/** The intent that installs the package file at path. */
	public static Intent setupApp(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
