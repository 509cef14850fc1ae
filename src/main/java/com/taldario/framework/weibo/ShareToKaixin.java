/*
 * Posts the stored content text to Kaixin as a record, handling authorization, token storage in
 * preferences and a captcha retry loop. shareToKaixin either reuses a saved access token through
 * send_record, which hands the post to ThirdLoginUtil.RefreshTokenAsync2, or clears the SDK's
 * stored session and calls authorize. MyKaiXinListener then saves the returned tokens to
 * preferences and either posts or opens the friend-selection screen. KaixinAsynctask posts
 * directly with the token read from preferences. When the reply carries an rcode instead of a rid,
 * generateDialog shows the captcha image and MyClick starts a new task with the typed code or a
 * refresh request.
 */
package com.taldario.framework.weibo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.OAuth;
import com.taldario.framework.image.ImageDownloader;
import com.kaixin.connect.Kaixin;
import com.kaixin.connect.Util;
import com.kaixin.connect.exception.KaixinAuthError;
import com.kaixin.connect.exception.KaixinError;
import com.kaixin.connect.listener.KaixinAuthListener;

import org.json.JSONObject;

/**
 * 分享到开心网
 */
public class ShareToKaixin {
	/**
	 * Default activity for preferences, authorization and tips; the two-argument shareToKaixin
	 * takes its own activity parameter, which hides this field inside that method.
	 */
	private Activity mActivity;
	private String[] permissions;
	private Kaixin kaixin;
	private String content;
	/**
	 * Filled by isOauchKaixin from the kaixin_access_token preference; stays empty until that
	 * check finds a stored token.
	 */
	private String cur_access_token = "";
	private String cur_refresh_token = "";
	private boolean needSendRecord = false;// 是否需要分享到开心网
	/**
	 * Counts re-authorizations in oauthAgain, which stops once this reaches 2; nothing resets it.
	 */
	private int count = 0;
	/**
	 * Passed through unchanged to RefreshTokenAsync2 by send_record.
	 */
	private boolean needShowTip = false;
	/**
	 * Holds the current captcha dialog so MyClick can dismiss it; each generateDialog call
	 * replaces it.
	 */
	private Dialog mDialog = null;
	/**
	 * Optional callback told of authorization success or failure; null is allowed and is checked
	 * before each use.
	 */
	private KaixinGetToken mGetToken;

	/**
	 * shareKaixin构造函数
	 */
	public ShareToKaixin(Activity mActivity, String mContent,
			boolean needSendRecord, KaixinGetToken getToken,
			boolean needShowTip) {
		this.mActivity = mActivity;
		this.content = mContent;
		this.needSendRecord = needSendRecord;
		this.mGetToken = getToken;
		this.needShowTip = needShowTip;
	}

	/**
	 * 方法说明: content为null时使用之前的授权直接发布，否则重新授权后跳转到选择好友的页面
	 */
	public void shareToKaixin(Activity mActivity, String content) {
		// The Kaixin instance is fetched lazily here and in the other entry points, so kaixin may
		// be null until one of them runs.
		if (kaixin == null) {
			kaixin = Kaixin.getInstance();
		}
		if (content == null) {
			// isOauchKaixin runs first and copies any stored token into cur_access_token, which is
			// what send_record receives; if posting was not requested, it falls through to a fresh
			// authorization.
			if (isOauchKaixin() && needSendRecord) {// 获得用户之前的token，并发布
				send_record(this.cur_access_token);
			} else {
				permissions = new String[] { "basic",
						"create_records" };
				// Clearing storage and the token makes authorize start a new login instead of
				// reusing the SDK's cached session.
				kaixin.clearStorage(mActivity);
				kaixin.setAccessToken(null);
				kaixin.authorize(mActivity, permissions, new MyKaiXinListener());
			}
		} else {// 用于有at功能，方便好友的邀请
			permissions = new String[] { "basic", "create_records" };
			kaixin.clearStorage(mActivity);
			kaixin.setAccessToken(null);
			// only_to_nextact is true, so on success the listener opens the friend-selection page
			// instead of posting.
			kaixin.authorize(mActivity, permissions, new MyKaiXinListener(
					mActivity, content, true));
		}
	}

	public void shareToKaixin() {
		shareToKaixin(mActivity, null);
	}

	public void shareToKaixinWithAt() {
		// First attempt with no captcha values, using whatever token is in preferences rather than
		// authorizing again.
		new KaixinAsynctask(content, mActivity, null, null).execute();
	}

	/**
	 * Posts content to the Kaixin send-record URL off the UI thread behind a progress dialog;
	 * rcode and image_rcode are null on a first attempt and set when answering or refreshing a
	 * captcha.
	 */
	public class KaixinAsynctask extends AsyncTask<Void, Void, String> {
		Activity mthis;
		String mContent;
		ProgressDialog mProgressDialog;
		String rcode;
		String image_rcode;
		boolean isneedfalie;

		public KaixinAsynctask(String content, Activity mActivity,
				String rcode, String image_rcode) {
			this.mthis = mActivity;
			this.mContent = content;
			this.rcode = rcode;
			this.image_rcode = image_rcode;
			mProgressDialog = new ProgressDialog(mActivity);
			// MyClick passes the literal refresh_rcode as image_rcode when the captcha image is
			// tapped; only the dialog text differs here, and the value is still sent as the code
			// parameter.
			if (image_rcode != null && image_rcode.equals("refresh_rcode")) {
				mProgressDialog.setMessage("刷新验证码图片中。。。");
			} else {
				mProgressDialog.setMessage("正在发布....");
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				mProgressDialog.dismiss();
				long rid = 0;
				String error = "";
				String captcha_url = "";
				String rcode = "";
				// doInBackground returns an empty string on any exception, which leaves rid at 0
				// and rcode empty and so leads to the generic failure dialog.
				if (result != null && !result.equals("")) {
					JSONObject record_info = new JSONObject(result);
					rid = record_info.optInt("rid");
					error = record_info.optString("error", "");
					rcode = record_info.optString("rcode", "");
					captcha_url = record_info.optString("captcha_url", "");
				}

				// Success needs a positive rid and no error field: {"rid":123} succeeds, while
				// {"rid":0,"rcode":"x","captcha_url":"..."} leads to the captcha dialog.
				if (rid > 0 && "".equals(error)) {
					DdUtil.showReasonDialog2(mthis, "分享成功", "恭喜您，您已经成功将信息分享到开心网！",null);
					DdUtil.shareGold(mActivity, "5");
				} else {
					if (rid == 0 && !"".equals(rcode)) {
						// 需要输入验证码
						BaseActivity mthis = (BaseActivity) this.mthis;
						generateDialog(this.mthis, mContent, rcode,
								captcha_url);
					} else {
						// The server's error text chooses between the rate-limit message and a
						// generic one; the retry button starts a fresh task without captcha
						// values.
						if (error != null && error.contains("用户调用次数")) {
							error = "抱歉，用户调用次数超过限制，一个小时后再来分享吧！";
						} else {
							error = "对不起，由于开心网分享规则的限制，您本次的分享没有成功。";
						}
						DdUtil.showReasonDialog3(mthis, "分享失败", error, "下次再说吧", "再试一次", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										new KaixinAsynctask(mContent,mthis,null,null).execute();
									}
								});
					}
				}
			} catch (Exception e) {
				DdUtil.showTip(mthis, "分享失败");
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = "";
			try {
				if (kaixin == null) {
					kaixin = Kaixin.getInstance();
				}
				Bundle bundle = new Bundle();
				// Sends the outer instance's content field; mContent is only carried forward into
				// later dialogs and retries.
				bundle.putString("content", content);
				// Captcha values are added only when rcode is non-blank; otherwise just content
				// and token are sent.
				if (!(rcode == null || rcode.trim().equals(""))) {
					bundle.putString("rcode", rcode);
					bundle.putString("code", image_rcode);
				}
				// The token is read at send time, so one saved by MyKaiXinListener.onAuthComplete
				// is picked up here.
				String cur_access_token = DdUtil.readPreferences(mthis,
						"kaixin_access_token", "");
				bundle.putString("access_token", cur_access_token);
				response = Util.openUrl(mthis, OAuth.KAIXIN_CONTENT_URL
						+ OAuth.KAIXIN_SEND_RECORD, "POST", bundle, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
	}

	/**
	 * Downloads captcha_url into the image view and wires the image, submit and cancel views to
	 * one MyClick that carries info and rcode into the next KaixinAsynctask.
	 */
	private View generateDialog(Activity context, String info, String rcode,
			String captcha_url) {
		mDialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.kaixin_rcode, null);
		ImageDownloader mDownloader = new ImageDownloader(context, "code");
		mDownloader
				.downloadAsync(captcha_url,
						(ImageView) layout.findViewById(R.id.rcode_image));
		MyClick clickListener = new MyClick(context, info, rcode, layout);
		((ImageView) layout.findViewById(R.id.rcode_image))
				.setOnClickListener(clickListener);
		Button submitBtn = (Button) layout.findViewById(R.id.rcode_submit);
		Button cancleBtn = (Button) layout.findViewById(R.id.rcode_cancle);
		submitBtn.setOnClickListener(clickListener);
		cancleBtn.setOnClickListener(clickListener);
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		return layout;
	}

	/**
	 * Every branch that continues the post dismisses mDialog first, because the next task shows
	 * its own progress dialog and may open a new captcha dialog.
	 */
	private class MyClick implements View.OnClickListener {
		Activity context;
		String info;
		String rcode;
		View dialogView;;

		public MyClick(Activity c, String info, String rcode, View v) {
			context = c;
			this.info = info;
			this.rcode = rcode;
			this.dialogView = v;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rcode_image:
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				new KaixinAsynctask(info, context, rcode, "refresh_rcode")
						.execute();
				break;
			case R.id.rcode_submit:
				EditText data = (EditText) dialogView
						.findViewById(R.id.kaixin_rcode);
				String image_rcode = data.getText().toString();
				// A blank entry keeps the dialog open with a tip, and nothing is sent.
				if (image_rcode == null || "".equals(image_rcode.trim())) {
					DdUtil.showTip(context, "请输入图中的验证码");
				} else {
					if (mDialog != null)
						mDialog.dismiss();
					new KaixinAsynctask(info, context, rcode, image_rcode)
							.execute();
				}
				break;
			case R.id.rcode_cancle:
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			}
		}

	}

	/**
	 * Builds the access_token and content bundle and leaves the network call to
	 * RefreshTokenAsync2; the callback below only interprets the reply.
	 */
	public void send_record(final String access_token) {
		if (kaixin == null) {
			kaixin = Kaixin.getInstance();
		}
		Bundle bundle = new Bundle();
		bundle.putString("access_token", access_token);
		bundle.putString("content", content);
		OnKaixinSendRecord mKaixinSendRecord = new OnKaixinSendRecord() {
			@Override
			public void onSendRecordSuc(String response) {
				try {
					// On the expired-token reply both stored tokens are blanked, so the next
					// isOauchKaixin returns false and shareToKaixin authorizes again.
					if ("token过期了！".equals(response)) {// 如果token不能用，需要清空
						DdUtil.writePreferences(mActivity,
								"kaixin_access_token", "");
						DdUtil.writePreferences(mActivity,
								"kaixin_refresh_token", "");
						DdUtil.showTip(mActivity, "分享到开心网出错了！token已经过期，请重新授权！");
					} else {
						// An empty or non-JSON reply makes this constructor throw; the catch only
						// prints the stack trace, so no tip appears.
						JSONObject record_info = new JSONObject(response);
						long rid = 0;
						String error = "";
						if (response != null && !response.equals("")) {
							rid = record_info.optInt("rid");
							error = record_info.optString("error", "");
						}
						if (rid > 0 && "".equals(error)) {
							DdUtil.showTip(mActivity, "您的点评已经成功同步到开心网！");
							DdUtil.shareGold(mActivity, "5");
						} else {
							DdUtil.showTip(mActivity, "出错了，点评同步到开心网失败！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Failures reported by the async task produce no message here.
			@Override
			public void onSendRecordFail(KaixinError e) {
			}
		};
		ThirdLoginUtil.RefreshTokenAsync2 mAsync2 = new ThirdLoginUtil.RefreshTokenAsync2(mActivity,
				mKaixinSendRecord, 0, kaixin, bundle, needShowTip);
		mAsync2.execute();
	}

	/**
	 * Re-authorizes without clearing the stored session, at most twice per ShareToKaixin instance.
	 */
	private void oauthAgain() {
		if (count < 2) {
			 if (kaixin == null) {
	         kaixin = Kaixin.getInstance();
			 }
			 permissions = new String[] { "basic", "create_records" };
			 kaixin.authorize(mActivity, permissions, new MyKaiXinListener());
			 count++;
			}
	}

	/**
	 * 方法说明:判断用户是否已经授权过开心网，是则记录原来的token
	 * 
	 * @return boolean
	 */
	public boolean isOauchKaixin() {
		// Side effect: a non-empty stored token is copied, with its refresh token, into
		// cur_access_token and cur_refresh_token; an empty one leaves them unchanged.
		boolean result = false;
		String access_token = DdUtil.readPreferences(mActivity,
				"kaixin_access_token", "");
		String refresh_token = DdUtil.readPreferences(mActivity,
				"kaixin_refresh_token", "");
		if ("".equals(access_token)) {// 表明，此用户没有授权过
			result = false;
		} else {
			if (!"".equals(access_token)) {
				cur_access_token = access_token;
				cur_refresh_token = refresh_token;
				result = true;
			}
		}
		return result;
	}

	/**
	 * 内部类，权限认证
	 */
	private class MyKaiXinListener implements KaixinAuthListener {
		/**
		 * False with the no-argument constructor, so a completed authorization posts; true only on
		 * the friend-selection path.
		 */
		boolean only_to_nextact = false;
		Activity mActivity;
		String content;

		public MyKaiXinListener() {
			this.mActivity = ShareToKaixin.this.mActivity;
		}

		public MyKaiXinListener(Activity activity, String content,
				boolean only_to_nextact) {
			this.only_to_nextact = only_to_nextact;
			this.mActivity = activity;
			this.content = content;
		}

		@Override
		public void onAuthComplete(Bundle values) {
			String access_token = "";
			/* 首先获取返回的数据，如果存在，则写入本地，用于以后免登录直接发布信息 */
			if (values != null && values.size() > 0) {
				// Tokens go under the same preference keys that isOauchKaixin and KaixinAsynctask
				// read, which lets later shares skip authorization.
				String refresh_token = values.getString("refresh_token");
				String expires_in = values.getString("expires_in");
				access_token = values.getString("access_token");
				// 保存Preference
				DdUtil.writePreferences(mActivity, "kaixin_access_token",
						access_token);
				DdUtil.writePreferences(mActivity, "kaixin_refresh_token",
						refresh_token);
				DdUtil.writePreferences(mActivity, "kaixin_expires_in",
						expires_in);
				if (mGetToken != null) {
					mGetToken.getTokenSucc(access_token, refresh_token);
				}
			}
			if (only_to_nextact) {// 直接跳转到选择好友的页面，不用用户再重新分享一遍
				ShareToWeiboUtil.toAtFriendAct(mActivity,
						"4", content);
			} else {// 此处特指分享的操作
				// Posting happens only when a non-empty token arrived and needSendRecord is set;
				// an empty Bundle from the SDK does nothing on this path.
				if (!"".equals(access_token)) {
					if (needSendRecord) {
						send_record(access_token);
					}
				}
			}
		}

		@Override
		public void onAuthError(KaixinAuthError kaixinAuthError) {
			if (mGetToken != null) {
				mGetToken.getTokenFail();
			}
		}

		@Override
		public void onAuthCancelLogin() {
			Toast.makeText(mActivity, "您已经取消登录", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onAuthCancel(Bundle values) {
			Toast.makeText(mActivity, "您已经取消授权", Toast.LENGTH_SHORT).show();
		}

	}
}
