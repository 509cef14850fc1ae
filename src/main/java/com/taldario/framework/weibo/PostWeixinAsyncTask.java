/*
 * Shares content to WeChat from a background thread while a progress dialog shows. Non-activity
 * shares go out as a webpage message, and activity shares as a text message. Each constructor
 * creates the WeChat API and registers it with the app ID; they differ in which link a news share
 * or activity share uses. doInBackground calls postweixin, which picks the link, sets the title
 * and description, downloads and attaches a 100-pixel thumbnail for non-activity shares, and sends
 * the request. If the send returns false or throws, the result is non-null, and onPostExecute
 * shows a tip saying WeChat may be missing.
 */
package com.taldario.framework.weibo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.util.DdUtil;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class PostWeixinAsyncTask extends AsyncTask<Void, Void, Object> {
	private ProgressDialog mProgressDialog;
	private BaseActivity mthis;
	private boolean isneedfalie;
	private String mContent;
	private String title;
	private boolean isActivity;
	private Toast tip;
	private IWXAPI api;
	private String imageUrl;
	private String newsShareUrl;
	String actUrl;

	private static final int THUMB_SIZE = 100;
	private String thumbBmpurl = "";
	private boolean isNews = false;

	public PostWeixinAsyncTask(String content, String title,
			BaseActivity mActivity, boolean isactivity, String actUrl) {
		
		mContent = content;
		mthis = mActivity;
		isActivity = isactivity;
		this.actUrl = actUrl;
		this.title = title;
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("载入中....");
		api = WXAPIFactory.createWXAPI(mActivity, Preferences.DDPRIVILEGE_APP_ID, true);
		api.registerApp(Preferences.DDPRIVILEGE_APP_ID);
		DdUtil.log("register result:"+api.registerApp(Preferences.DDPRIVILEGE_APP_ID));
	}

	public PostWeixinAsyncTask(String content, String title,
			BaseActivity mActivity, boolean isactivity, String actUrl, boolean isnews, String imageUrl) {
		
		mContent = content;
		mthis = mActivity;
		isActivity = isactivity;
		this.title = title;
		this.isNews = isnews;
		this.imageUrl = imageUrl;
		this.actUrl = actUrl;
		// A news share from this form links to actUrl.
		this.newsShareUrl = actUrl;
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("载入中....");
		api = WXAPIFactory.createWXAPI(mActivity, Preferences.DDPRIVILEGE_APP_ID, true);
		api.registerApp(Preferences.DDPRIVILEGE_APP_ID);
		DdUtil.log("register result:"+api.registerApp(Preferences.DDPRIVILEGE_APP_ID));
	}
	
	public PostWeixinAsyncTask(String content, String title,
			BaseActivity mActivity, boolean isactivity, boolean isnews, String imageUrl, String shareUrl) {
		// This form never sets actUrl, so an activity share built with it falls back to the fixed
		// short link in postweixin.
		this.newsShareUrl = shareUrl;
		mContent = content;
		mthis = mActivity;
		isActivity = isactivity;
		this.title = title;
		this.isNews = isnews;
		this.imageUrl = imageUrl;
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("载入中....");
		api = WXAPIFactory.createWXAPI(mActivity, Preferences.DDPRIVILEGE_APP_ID, true);
		api.registerApp(Preferences.DDPRIVILEGE_APP_ID);
		DdUtil.log("register result:"+api.registerApp(Preferences.DDPRIVILEGE_APP_ID));
	}

	/**
	 * 微信发送信息主方法
	 */
	boolean postweixin() {
		DdUtil.log("++begin++");
		DdUtil.log("mContent is:"+mContent);
		String webpageurl = mContent;
		if (mContent.contains("#")) {
			try {
				webpageurl = mContent.split("#")[2];
				webpageurl = mContent.split("#")[2].substring(mContent.split("#")[2].indexOf("http:"), 
						mContent.split("#")[2].length());
			} catch (Exception e) {
				webpageurl = mContent;
				e.printStackTrace();
			}
			
		}

		String reflecturl = "";
		try {
			if (isActivity == false) {
				if (!isNews) {
					String cid = "";
					if (webpageurl.contains("couponId=")) {
						// The offset 9 is the length of "couponId=", so everything after it
						// becomes cid, e.g. "...?couponId=123" gives "123"; without the key cid
						// stays empty.
						cid = webpageurl.substring(webpageurl.indexOf("couponId=") + 9,
								webpageurl.length());
					}
					reflecturl = "http://r.mapshare.example/weixin.jsp?cid=" + cid;
				} else {
					reflecturl = this.newsShareUrl;
				}
			} else {
				// Only activity shares read actUrl; a null value selects the fixed short link.
				if (actUrl == null) {
					reflecturl = "http://t.cn/zYhJ6An";
				} else {
					reflecturl = actUrl;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DdUtil.log("url is:"+reflecturl);
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject(reflecturl);
		// 使用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// 如有‘来自#’字符串，则取前段作为标题
		if (isActivity == false) {
			if (!TextUtils.isEmpty(mContent) && mContent.contains("来自#")) {
				// Keeps the text before "来自#" and cuts it at the first double quote, so 'Nice
				// "shop" 来自#x' yields the title 'Nice '.
				String comment = mContent.split("来自#")[0];
				String[] comments = comment.split("\"");
				comment = comments[0];
				msg.title = comment;
			} else {
				msg.title = title;
			}
		} else {
			msg.title = title;
			// Replacing mediaObject with a text object means activity shares send mContent as
			// text, and the link chosen above is not used.
			WXTextObject textObj = new WXTextObject();
			textObj.text = mContent;
			msg.mediaObject = textObj;
		}

		msg.description = mContent;
		Bitmap bmp = null;
		try {
			if (isActivity == false) {
				if (!isNews){
					// A null static image path is written back as empty, so the shared DetailAct
					// field is changed here.
					if(DetailAct.smallImagePath==null)
						DetailAct.smallImagePath="";
					this.thumbBmpurl =DetailAct.smallImagePath;
					// A bare file name gets the image host path as a prefix; an empty path leaves
					// just that base URL.
					if (!this.thumbBmpurl.startsWith("http:") && !this.thumbBmpurl.startsWith("https:")) {
						this.thumbBmpurl = "http://timg.mapshare.example/city/images/small/"	+ this.thumbBmpurl;
					}
					DdUtil.log("thumbimage-url:"+thumbBmpurl);
					// This blocking download runs in doInBackground; if it fails the catch below
					// logs it and the message is sent without a thumbnail.
					InputStream inputStream = new URL(this.thumbBmpurl).openStream();
					bmp = BitmapFactory.decodeStream(inputStream);
					// decodeStream returns null for undecodable data, and then no thumbnail is
					// set.
					if(bmp != null){
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
									THUMB_SIZE, THUMB_SIZE, true);
						DdUtil.log("thumb begin");
						msg.setThumbImage(thumbBmp);
						// bmpToByteArray recycles thumbBmp, so setThumbImage has to run before it.
						msg.thumbData = bmpToByteArray(thumbBmp, true);
						DdUtil.log("thumb end");
					}
					
				}else{
					InputStream inputStream = new URL(this.imageUrl).openStream();
					bmp = BitmapFactory.decodeStream(inputStream);
					if(bmp != null){
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
									THUMB_SIZE, THUMB_SIZE, true);
						DdUtil.log("thumb begin");
						msg.setThumbImage(thumbBmp);
						msg.thumbData = bmpToByteArray(thumbBmp, true);
						DdUtil.log("thumb end");
					}
				}
			}
		} catch (Exception e) {
			if (bmp != null && bmp.isRecycled()) {
				bmp.recycle();
			}
			e.printStackTrace();
		}
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
		req.message = msg;
		DdUtil.log("send beigin");
		// doInBackground turns this boolean send result into success or a failure message.
		return api.sendReq(req);
		
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			mProgressDialog.dismiss();

			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};
			// Any non-null result, whether the failure string or a caught exception, shows the
			// same fixed tip; null means the send was accepted.
			if (result != null) {
				String reason = "分享失败,请确认你是否已安装微信客户端!";
				DdUtil.showTip(mthis, reason);
				DdUtil.log("result:"+result.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		// This initial object never survives: postweixin either returns, setting a string or null,
		// or throws, storing the exception.
		Object result = new Object();
		try {

			if (!postweixin()) {
				result = "发送失败,请检查您是否安装了微信客户端！";
			}else{
				result = null;
			}
		} catch (Exception e) {
			result = e;
			e.printStackTrace();
			DdUtil.log("error:"+e.toString());
		}
		return result;
	}

	/**
	 * 微信服务回应微信客户端
	 */
	public void respweixxin() {
		WXWebpageObject webpageObject = new WXWebpageObject();
		// Unlike postweixin, this uses the whole third '#' piece without checks; content with
		// fewer than three pieces throws to the caller.
		webpageObject.webpageUrl = mContent.split("#")[2];
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.description = mContent;
		
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = buildTransaction("webpage");
		resp.message = msg;
		api.sendResp(resp);
	}

	private String buildTransaction(final String type) {
		// Appends the current milliseconds to the type, e.g. "webpage" plus 12345 gives
		// "webpage12345"; a null type yields the digits alone.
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
		// The bytes are copied out before close, so a failing close still returns the encoded
		// image.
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
