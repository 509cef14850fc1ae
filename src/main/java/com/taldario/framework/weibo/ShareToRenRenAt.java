/*
 * Shares content to Renren as a link post through the RMConnectCenter SDK. sharelinkAystask checks
 * login state and either calls shareLink directly or logs in first, keeping the content in the
 * static getString so the login callback can share it. shareLink splits the '#'-separated content
 * into a PublishLinkShareRequest, sends it and reports success or the error message on the UI
 * thread. getUserInfo and getmCenter lazily build static instances shared by all callers.
 */
package com.taldario.framework.weibo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.listener.IshareLogin;
import com.renren.mobile.rmsdk.core.RMConnectCenter;
import com.renren.mobile.rmsdk.core.async.ResponseListener;
import com.renren.mobile.rmsdk.core.base.UserInfo;
import com.renren.mobile.rmsdk.core.exception.RRException;
import com.renren.mobile.rmsdk.share.PublishLinkShareRequest;
import com.renren.mobile.rmsdk.share.PublishLinkShareResponse;

import java.io.File;

/* 以链接的方式分享到人人网 */
public class ShareToRenRenAt {

	/**
	 * These three values go to setClientInfo when mCenter is first created.
	 */
	public static final String RENREN_APP_ID = "YOUR_RENREN_APP_ID";

	public static final String RENREN_API_KEY = "YOUR_RENREN_API_KEY";

	public static final String RENREN_SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
	/**
	 * Builds the UserInfo once from stored preferences and caches it statically; later calls
	 * return the cached object, even if preferences change, until setUserInfo replaces it.
	 */
	public static UserInfo getUserInfo(Context context) {
		if (	userInfo == null) {
			userInfo = new UserInfo();
			userInfo.setAccessToken(DdUtil.readPreferences(context,("user_accessToken")));
			userInfo.setUserId(DdUtil.readPreferencesLong(context,"userid"));
			userInfo.setUserName(DdUtil.readPreferences(context, ("username")));
			userInfo.setSessionKey(DdUtil.readPreferences(context, ("sessoin_key")));
			}
		return userInfo;
	}
	public static void setUserInfo(UserInfo userInfo) {
		ShareToRenRenAt.userInfo = userInfo;
	}
	/**
	 * Creates and configures the center only once but calls initFromLauncher on every call, so
	 * context must be an Activity or the cast throws.
	 */
	public static RMConnectCenter getmCenter(Context context) {
		if (mCenter == null) {
			mCenter =RMConnectCenter.getInstance(context);
			mCenter.setClientInfo(RENREN_API_KEY, RENREN_SECRET_KEY, RENREN_APP_ID);
					}
		mCenter.initFromLauncher((Activity) context);
		return mCenter;
	}

	public static void setmCenter(RMConnectCenter mCenter) {
		ShareToRenRenAt.mCenter = mCenter;
	}
	public View view1;
	public static   RMConnectCenter mCenter;
	public static UserInfo userInfo;
	/**
	 * Reassigned by each shareLink call just before it is sent.
	 */
	static PublishLinkShareRequest request;
	static  String path="";
	public String mContent;
	/**
	 * Holds the content across a login so loginend can share it; a later call overwrites it.
	 */
	public static String getString;
	

	public void shareLink(final String mContent, File filepath,
			final Activity context) {
		// Null content, or content without '#', is ignored and nothing is sent.
		if (mContent != null && mContent.contains("#")) {//首先判断下
			try {
			     // Content must have at least three '#'-separated fields. For example, `A"b#c#d`
			     // passes "d" first, and "A" (text before the first quote) as the second argument
			     // and the comment. Fewer fields throw, and nothing is sent.
			     request = new PublishLinkShareRequest(
			   		  mContent.split("#")[2].trim(), mContent.split("#")[0]
			   		  	.split("\"")[0]);// 分割下名称 需要进行分割
			   request.setComment(mContent.split("#")[0]
					.split("\"")[0]);
			   request.setThumbUrl(DetailAct.smallImagePath);
			} catch (Exception e) {
				return;
			}
			
			// The request goes out only when the center already reports a login; otherwise nothing
			// is sent and no message is shown.
			if (ShareToWeiboUtil.getRMCforRenren(context).hasLogin()) {
				ShareToWeiboUtil.getRMCforRenren(context).
				request(request,new ResponseListener<PublishLinkShareResponse>(){
					@Override
					public void onComplete(PublishLinkShareResponse response) {
						if(response!=null){
						 // Success only logs and awards the share bonus, posted through
						 // runOnUiThread.
						 context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								 DdUtil.log("已成功分享到人人网！");
								 DdUtil.shareGold(context, "4");
							}
						});					
						}
					}

					@Override
					public void onRRException(RRException e) {
						
						  // An exception with an empty message produces no toast.
						  if (!TextUtils.isEmpty(e.getMessage())) {
							  context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText( context,
											"分享失败，原因是：" + e.getMessage(), 1)
											.show();
								}
							});
						}
					}
					
				});
				}
		}
	}
	
	public void sharelinkAystask(final String mContent, File filepath,
			final Activity context) throws RRException {
		try {
			// Already logged in: share at once.
			if (ShareToWeiboUtil.renrenIsLoginv2(context)) {
						shareLink(mContent,filepath, context);
			} else  if (ShareToWeiboUtil.renrenIsLoginv2(context)) {// 退出后重新登录
				ShareToWeiboUtil.rerenLogoutv2(context);
				getString=mContent;
				 ShareToWeiboUtil.renrenLoginv2(
						context, new IshareLogin() {
							@Override
							public void loginend() {// 登录完成后进行分享
								if (ShareToWeiboUtil
										.renrenIsLoginv2(context)) {
									shareLink(getString,null,
											context);
								}
							}
						}, null);
			} else {
				// Not logged in: the content waits in getString and is shared from the login
				// callback only if the login succeeded.
				getString=mContent;
				ShareToWeiboUtil.renrenLoginv2(
						context, new IshareLogin() {
							@Override
							public void loginend() {
								if (ShareToWeiboUtil
										.renrenIsLoginv2(context)) {
									shareLink(getString,null,context );
								}
							}
						}, null);
			}
		} catch (Exception e) {
			// Any exception from login or sharing is shown as a tip with its message.
			DdUtil.showTip(context, e.getMessage());
		}
	}

}
