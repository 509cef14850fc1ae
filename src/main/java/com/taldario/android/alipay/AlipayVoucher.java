package com.taldario.android.alipay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taldario.android.preferences.DDApplication;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.OrderDetailAct;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;

import java.io.File;

public class AlipayVoucher {

	public static String downloadFile = "https://download.alipay.com/mgw/and/1/alipay_5018.apk";

	public static String downloadPath = "/taldario/cache/";
	/**
	 * Stays null until putin first takes the download path, and is then kept for the life of the
	 * process.
	 */
	public static String AlipassFilePath = null;

	/** 放入到钱包的逻辑(会检测用户是否登录和安装支付宝) */
	public static void putin(final Context context, final String id,
			final int platform, final ILoginCallBack cb) {

		// Only a non-empty stored value takes the server path; an empty one falls through to the
		// file download.
		if (DdUtil.readPreferences(context, "aliuserid").length() > 0) {
			// 已登录支付宝
			final String[] xy = DdUtil.getXy(context);
			// 放入到钱包的URL
			final String url = DdUtil.getUrl(context,
					R.string.addPassToAliServer)
					+ "?id="
					+ id
					+ "&platform="
					+ platform
					+ "&x="
					+ xy[0]
					+ "&y="
					+ xy[1]
					+ "&g_mapid="
					+ DdUtil.getLocationCityId(context)
					+ "&userid="
					+ DdUtil.getUserId(context)
					+ "&aliuserid="
					+ DdUtil.readPreferences(context, "aliuserid");

			DdUtil.getBin(context, url, DdUtil.LoadingType.SYSTEMLOADING,
					new OnGetBinListener() {

						@Override
						public void onGetBinError(String e) {

						}

						@Override
						public void onGetFinish(CommonProtoBufResult.rs result,
								byte[] bytes) {
							System.out.println(result);

							String reason = result.getInfoMap().get("reason");

							// A flag of "1" counts as success. In both branches the server's
							// reason, when present, replaces the default tip.
							if ("1".equals(result.getInfoMap().get("flag"))) {

								// A pending act_url is fetched once with no loading UI, then
								// cleared so that a later success does not send it again.
								if (OrderDetailAct.act_url != null) {
									DdUtil.getBin(context,
											OrderDetailAct.act_url,
											DdUtil.LoadingType.NOLOADING,
											false,
											false, null);
									OrderDetailAct.act_url = null;
								}

								if (reason != null)
									DdUtil.showTip(context, reason);
								else
									DdUtil.showTip(context, "添加到支付宝钱包成功!");

								// cb is called only on success.
								if (cb != null) {
									cb.OnLogin();
								}

							} else {
								if (reason != null) {
									DdUtil.showTip(context, reason);
								} else
									DdUtil.showTip(context, "添加到支付宝钱包失败!");
							}

						}

						@Override
						public void onGet(int size) {

						}
					});

		} else {

			// 未登录支付宝
			// 先检测是否有安装sdcard
			if (AlipassFilePath == null) {
				// With an SD card, passes go to a folder on external storage, created if missing;
				// without one, DdUtil.IMGPFILEPATH is used.
				boolean hasSdCard = DdUtil.hasSdCard();
				if (hasSdCard) {
					AlipassFilePath = Environment.getExternalStorageDirectory()
							+ "/taldario/alipass/";
					File mDirectory = new File(AlipassFilePath);
					if (!mDirectory.exists()) {
						mDirectory.mkdirs();
					}
				} else {
					AlipassFilePath = DdUtil.IMGPFILEPATH;
				}
			}

			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context,
					new ILoginCallBack() {

						@Override
						public void OnLogin() {

							doAddToAli(context, id, platform);
						}
					});

			// If the check returns true, the pass is added right away; the same doAddToAli is also
			// given to the helper as its OnLogin callback.
			if (mspHelper.detectMobile_sp()) {
				doAddToAli(context, id, platform);
			}
		}

	}

	private static void doAddToAli(final Context context, final String id,
			final int platform) {
		MyQuery query = DDApplication.aq;

		// An activity's own query is used when there is one, so the progress dialog belongs to it;
		// otherwise the app-wide query is the fallback.
		if (context instanceof BaseActivity) {
			BaseActivity act = (BaseActivity) context;
			query = act.aq;
		}
		String xy[] = DdUtil.getXy(context);

		ProgressDialog mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setInverseBackgroundForced(false);
		mProgressDialog.setCanceledOnTouchOutside(true);
		mProgressDialog.setTitle("放入中...");

		// 下载id所对应的alipass文件
		String url = DdUtil.getUrl(context, R.string.getalipassbyid) + "?id="
				+ id + "&g_mapid=" + DdUtil.getLocationCityId(context)
				+ "&userid=" + DdUtil.getUserId(context) + "&x=" + xy[0]
				+ "&y=" + xy[1] + "&platform=" + platform;

		DdUtil.log(url);
		// 开始放入
		query.progress(mProgressDialog).ajax(url, File.class,
				new AjaxCallback<File>() {

					@Override
					public void callback(String url, File object,
							AjaxStatus status) {

						// For platform 2 and id "abc" this gives "2_abc", so the file becomes
						// AlipassFilePath + "2_abc.alipass" and the content path ends in
						// "2_abc.alipass".
						String fname = platform + "_" + id;

						if (object != null) {

							object.renameTo(new File(AlipassFilePath + fname
									+ ".alipass"));
							Intent aliIntent = new Intent();

							// Each parameter is encoded so that the nested content URI, with its
							// colon and slashes, stays one query value.
							String schemaStr = "alipays://platformapi/addalipass"
									+ "?appId=" + Uri.encode("YOUR_ALIPAY_APP_ID")
									+ "&sourceId="
									+ Uri.encode("ddmapddcoupon://alipay")
									+ "&path="
									+ Uri.encode("content://com.taldario.android.privilege/"
											+ fname + ".alipass");
							aliIntent.setData(Uri.parse(schemaStr));
							context.startActivity(aliIntent);
						} else {
							// A null file means the download failed, so a failure dialog is shown.
							DdUtil.systemDialog(context, "添加到支付宝钱包失败，请重试。");
						}

						// The base callback runs after the pass is handled.
						super.callback(url, object, status);
					}
				});
	}
}
