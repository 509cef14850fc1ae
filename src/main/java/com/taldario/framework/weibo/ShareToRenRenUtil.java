/*
 * Posts link shares to RenRen through the RenRen mobile SDK. shareLink takes the link and comment
 * out of "#"-separated text. shareToRenren always shares one fixed link, with the content minus
 * that link as the comment, behind a progress dialog followed by a success or retry dialog.
 * verifytask sends a logged-in user to the friend-picking screen. The SDK center and the user info
 * are cached lazily in statics, and the static request is shared by both share methods. Login
 * checks and sending go through ShareToWeiboUtil.getRMCforRenren, not getmCenter.
 */
package com.taldario.framework.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.util.DdUtil;
import com.renren.mobile.rmsdk.core.RMConnectCenter;
import com.renren.mobile.rmsdk.core.async.ResponseListener;
import com.renren.mobile.rmsdk.core.base.UserInfo;
import com.renren.mobile.rmsdk.core.exception.RRException;
import com.renren.mobile.rmsdk.share.PublishLinkShareRequest;
import com.renren.mobile.rmsdk.share.PublishLinkShareResponse;

import java.io.File;


public class ShareToRenRenUtil {

	public static final String RENREN_APP_ID = "YOUR_RENREN_APP_ID";
	public static final String RENREN_API_KEY = "YOUR_RENREN_API_KEY";
	public static final String RENREN_SECRET_KEY = "YOUR_RENREN_SECRET_KEY";

	public static String getString;
	public static RMConnectCenter mCenter;
	static PublishLinkShareRequest request;

	public static UserInfo userInfo;
	static String path = "";

	public String mContent;
	public View view1;

	/**
	 * Creates and configures the center only on the first call, but initFromLauncher runs on every
	 * call. The context must be an Activity, or the cast throws ClassCastException.
	 */
	public static RMConnectCenter getmCenter(Context context) {
		if (mCenter == null) {
			mCenter = RMConnectCenter.getInstance(context);
			mCenter.setClientInfo(RENREN_API_KEY, RENREN_SECRET_KEY, RENREN_APP_ID);
		}
		mCenter.initFromLauncher((Activity) context);
		return mCenter;
	}

	public static void setmCenter(RMConnectCenter mCenter) {
		ShareToRenRenUtil.mCenter = mCenter;
	}

	/**
	 * Builds the UserInfo from stored preferences once. Later calls return the cached object even
	 * if the preferences change, until setUserInfo replaces it.
	 */
	public static UserInfo getUserInfo(Context context) {
		if (userInfo == null) {
			userInfo = new UserInfo();
			userInfo.setAccessToken(DdUtil.readPreferences(context, "user_accessToken"));
			userInfo.setUserId(DdUtil.readPreferencesLong(context, "userid"));
			userInfo.setUserName(DdUtil.readPreferences(context, "username"));
			userInfo.setSessionKey(DdUtil.readPreferences(context, "sessoin_key"));
		}
		return userInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		ShareToRenRenUtil.userInfo = userInfo;
	}

	/**
	 * Sends only when the text contains "#" and parsing succeeds. On success it logs and calls
	 * shareGold with "4"; on an SDK error with a non-empty message it shows a long toast. The
	 * callbacks post their UI work through runOnUiThread.
	 */
	public void shareLink(final String mContent, File captureFile, final Activity context) {
		if (mContent != null && mContent.contains("#")) {
			try {
				// The text is split on "#": the third piece is the link, and the first piece up to
				// any double quote is the comment. For example, "Hi\"x#y#link" gives link "link"
				// and comment "Hi". With fewer than two "#" nothing is sent.
				request = new PublishLinkShareRequest(mContent.split("#")[2].trim(), mContent.split("#")[0].split("\"")[0]);
				request.setComment(mContent.split("#")[0].split("\"")[0]);
				request.setThumbUrl(DetailAct.smallImagePath);
			} catch (Exception e) {
				return;
			}

			if (!ShareToWeiboUtil.getRMCforRenren(context).hasLogin()) {

			} else {
				ShareToWeiboUtil.getRMCforRenren(context).request(request, new ResponseListener<PublishLinkShareResponse>() {
					@Override
					public void onComplete(PublishLinkShareResponse t) {
						if (t != null) {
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
					public void onRRException(final RRException e) {
						if (!TextUtils.isEmpty(e.getMessage())) {
							context.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(context, "分享失败，原因是：" + e.getMessage(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}

				});
			}
		}
	}
	
	/**
	 * When renrenIsLoginv2 reports a login, opens the friend-picking screen with platform "3" and
	 * the content. Any exception is shown as a tip instead of being propagated.
	 */
	public void verifytask(String mContent,File captureFile,final Activity context) throws RRException {
		try {
			
			if (ShareToWeiboUtil.renrenIsLoginv2(context)) {

				ShareToWeiboUtil.toAtFriendAct(context, String.valueOf("3"), mContent);

			}
		} catch (Exception e) {
			DdUtil.showTip(context, e.getMessage());
		}

	}

	/**
	 * Set true when a publish starts. It is cleared on dialog cancel, when not logged in, or once
	 * a result dialog has been shown, so a cancelled publish produces no result dialog.
	 */
	public static boolean needShowDialog = false;

	/**
	 * The progress dialog is shown before the request is built, and it is dismissed on every path:
	 * not logged in, completion with a non-null response, or error.
	 */
	public static void shareToRenren(final String mContent, final File captureFile, final Activity context) {
		final ProgressDialog mProgressDialog = new ProgressDialog(context);
		needShowDialog = true;
		mProgressDialog.setMessage("正在发布....");
		mProgressDialog.show();
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				needShowDialog = false;

			}
		});
		String comment = "";
		try {
			String url = "http://t.cn/zYhJ6An";
			// Removes every occurrence of the fixed link so the comment does not repeat it. For
			// example, content "A" + link + "B" gives the comment "AB". Null content gives a null
			// comment.
			if (mContent != null && mContent.contains(url)) {
				comment = mContent.replace(url, "");
			} else {
				comment = mContent;
			}
			request = new PublishLinkShareRequest(url, comment);

		} catch (Exception e) {
			e.printStackTrace();
		}
		request.setComment(comment);
		request.setThumbUrl(DetailAct.smallImagePath);
		if (!ShareToWeiboUtil.getRMCforRenren(context).hasLogin()) {
			mProgressDialog.dismiss();
			needShowDialog = false;
		} else {
			ShareToWeiboUtil.getRMCforRenren(context).request(request, new ResponseListener<PublishLinkShareResponse>() {
				@Override
				public void onComplete(PublishLinkShareResponse t) {
					if (t != null) {

						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								// Skipped when the user cancelled the progress dialog, so no
								// success dialog or reward follows a cancel.
								if (needShowDialog) {
									DdUtil.showReasonDialog2(context, "分享成功", "恭喜您，您已经成功将信息分享到人人网！", null);
									DdUtil.shareGold(context, "4");
									needShowDialog = false;
								}
								
							}
						});

					}
				}

				@Override
				public void onRRException(final RRException e) {
					if (e != null) {
						context.runOnUiThread(new Runnable() {
							public void run() {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								
								if (needShowDialog) {
									String error_msg = "对不起，由于人人网分享规则的限制，您本次的分享没有成功。";
									// The retry button calls shareToRenren again with the same
									// arguments. That shows a new progress dialog and sets
									// needShowDialog back to true.
									DdUtil.showReasonDialog3(context, "分享失败", error_msg, "下次再说吧", "再试一次", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											shareToRenren(mContent, captureFile, context);

										}
									});
									needShowDialog = false;
								}
								
							}
						});

					}
				}
			});
		}
	}
}
