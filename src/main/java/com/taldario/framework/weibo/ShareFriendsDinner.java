/*
 * Sends text to WeChat in two ways: synchronously with an optional thumbnail, or through an inner
 * AsyncTask that shows a progress dialog while it sends. Both constructors create the WeChat API
 * and register it with the app ID. sendTextToWeiXinUseAsyncTask first checks that WeChat is
 * installed, and if it is not, shows a tip instead of sending.
 */
package com.taldario.framework.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.util.DdUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.ByteArrayOutputStream;

public class ShareFriendsDinner {

	private final int THUMB_SMALL_SIZE = 100;
	private Context mContext;
	private IWXAPI api;

	private Bitmap mBitmap;
	private String shareDesc;
	private String title;
	private String ShareUrl;
	private ProgressDialog progressDialog;

	public ShareFriendsDinner(Context context, String content) {
		this.mContext = context;
		this.shareDesc = content;
		api = WXAPIFactory.createWXAPI(mContext, Preferences.DDPRIVILEGE_APP_ID, true);
		api.registerApp(Preferences.DDPRIVILEGE_APP_ID);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("载入中....");

	}

	public ShareFriendsDinner(Context context, String title, String desc, String url,
			Bitmap bitmap) {
		this.mContext = context;
		this.title = title;
		this.shareDesc = desc;
		this.ShareUrl = url;
		api = WXAPIFactory.createWXAPI(mContext, Preferences.DDPRIVILEGE_APP_ID, true);
		api.registerApp(Preferences.DDPRIVILEGE_APP_ID);
		// This constructor gives the dialog no message, unlike the other one.
		progressDialog = new ProgressDialog(mContext);
	}

	public boolean senTextToWeixin(String text, Bitmap bitmap) {
		
		// Runs on the caller's thread and returns the SDK's send result directly.
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// 从第三方向微信终端发送一个文本消息。
		msg.description = text;
		if (bitmap != null) {
			try {
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap,
						THUMB_SMALL_SIZE, THUMB_SMALL_SIZE, true);
				msg.setThumbImage(thumbBmp);
				// createScaledBitmap may return the source itself when it already has the target
				// size, e.g. a 100x100 input; recycling only a distinct copy keeps the caller's
				// bitmap usable.
				msg.thumbData = bmpToByteArray(thumbBmp, thumbBmp != bitmap);
			} catch (Exception e) {
				if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
				}
				e.printStackTrace();
				// Any failure while scaling or encoding shows this size tip, and the message is
				// still sent without a thumbnail.
				DdUtil.showTip(mContext, "发送的图片不能大于32K");
			}
		}
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// 调用api接口发送数据到微信
		return api.sendReq(req);
	}

	public void senTextToWeixin(final String text) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				// onPreExecute and onPostExecute run on the UI thread, so the dialog is shown and
				// dismissed there while the send itself runs in the background.
				progressDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				WXTextObject textObj = new WXTextObject();
				textObj.text = text;
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				// 从第三方向微信终端发送一个文本消息。
				msg.description = text;
				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
				req.message = msg;
				return api.sendReq(req);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {

					// mContext must be an Activity for this cast; the isFinishing check avoids
					// dismissing a dialog on an activity that is closing.
					if (!((Activity) mContext).isFinishing()
							&& progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

				} else {
					DdUtil.showTip(mContext, "分享失败");
					if (!((Activity) mContext).isFinishing()
							&& progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			};
		}.execute();
	}

	public void sendTextToWeiXinUseAsyncTask(String text) {
		if (api.isWXAppInstalled()) {
			senTextToWeixin(text);
		} else {
			DdUtil.showTip(mContext, "请先安装微信，再分享");
		}

	}

	/**
	 * Appends the current milliseconds to the type, giving ids such as "text12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * bitmap转换为byte数组
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Encodes as JPEG at full quality. The bitmap is recycled when needRecycle is set, or if
		// closing the in-memory stream throws.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		// The array is taken before close, so a failing close still returns the encoded bytes.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
			bmp.recycle();
		}
		return result;
	}
}
