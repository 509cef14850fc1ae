/*
 * Shows which share accounts are linked and lets the user link or unlink each one with a checkbox.
 * Each box's checked state is derived from stored credentials: tokens in the "taldario"
 * preferences, or login checks in ShareToWeiboUtil. Checking a box immediately unchecks it and
 * starts a login flow, so it only turns checked once a callback, a result code or a later refresh
 * finds credentials. Unchecking a box deletes that account's stored credentials.
 * LoginSinaAsyncTask fetches an OAuth request token off the main thread and opens the
 * authorization page in WebViewActivity.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.Token;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.OAuth;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.listener.IshareLogin;
import com.taldario.framework.weibo.KaixinGetToken;
import com.taldario.framework.weibo.ShareToKaixin;
import com.taldario.framework.weibo.ShareToWeiboUtil;

import java.net.URLEncoder;

/**
 * 开通微博账号
 * 
 */
public class LoginWeiboActivity extends BaseActivity {

	TextView tv_sina_name;
	TextView tv_tencent_name;
	TextView tv_renren_name;
	TextView tv_kaixin_name;
	String needback;
	CheckBox cb_sinaSyncBox;
	CheckBox cb_tencent_SyncBox;
	CheckBox cb_renren_SyncBox;
	CheckBox cb_kaixin_SyncBox;
	String content;
	public static boolean flag = false;
	private LoginSinaAsyncTask task;

	String url;
	private Activity mActivity;

	public static String TAG = "LoginWeiboActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginweibo);
		mActivity = this;

		DdUtil.setTitle(mthis, "分享设置");

		cb_tencent_SyncBox = (CheckBox) findViewById(R.id.cb_tenect_sync);
		cb_sinaSyncBox = (CheckBox) findViewById(R.id.cb_sina_sync);
		cb_renren_SyncBox = (CheckBox) findViewById(R.id.cb_renren_sync);
		cb_kaixin_SyncBox = (CheckBox) findViewById(R.id.cb_kaixin_sync);

		tv_sina_name = (TextView) findViewById(R.id.tv_kaixin_name);
		tv_tencent_name = (TextView) findViewById(R.id.tv_tencent_name);
		tv_renren_name = (TextView) findViewById(R.id.tv_renren_name);
		tv_kaixin_name = (TextView) findViewById(R.id.tv_kaixin_name);

		// 新浪同步显示
		SharedPreferences pref = getSharedPreferences("taldario",
				Context.MODE_PRIVATE);
		// A missing key yields the empty default, so the box is unchecked when no token was ever
		// saved.
		String access_token = pref.getString("sina_accessToken", "");
		if (!access_token.equals(""))
			cb_sinaSyncBox.setChecked(true);
		else {
			cb_sinaSyncBox.setChecked(false);
		}
		// 打开登陆界面显示腾讯微博状态
		if (DdUtil.getAndroidSDKVersion() >= 8) {
			if (ShareToWeiboUtil.isTencentLogin(mthis)) {
				cb_tencent_SyncBox.setChecked(true);
			} else {
				cb_tencent_SyncBox.setChecked(false);
			}
		}
		// 人人网开关
		if (ShareToWeiboUtil.renrenIsLoginv2(mActivity)) {
			cb_renren_SyncBox.setChecked(true);
		} else {
			cb_renren_SyncBox.setChecked(false);
		}
		// 开心网开关
		if (!"".equals(DdUtil.readPreferences(mthis,
				"kaixin_access_token", ""))) {
			cb_kaixin_SyncBox.setChecked(true);
		} else {
			cb_kaixin_SyncBox.setChecked(false);
		}

		cb_sinaSyncBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (cb_sinaSyncBox.isChecked()) {
					// The CheckBox has already toggled itself before onClick runs, so isChecked()
					// true means the user just checked it. Resetting it to false means it turns
					// checked only through loginend after a successful login. If the network check
					// fails it stays unchecked.
					cb_sinaSyncBox.setChecked(false);
					if (DdUtil.CheckNetwork(mthis, true)) {
						// 先删除本地验证信息
						SharedPreferences pref = getSharedPreferences("taldario",
								Context.MODE_PRIVATE);
						// The old token is removed before logging in, so a failed or abandoned
						// login cannot leave the box looking linked on the next refresh.
						SharedPreferences.Editor adminEditor = pref.edit();
						adminEditor.remove("sina_accessToken");
						adminEditor.commit();

						ShareToWeiboUtil.sinaLogin(mthis,
								new IshareLogin() {
									@Override
									public void loginend() {
										cb_sinaSyncBox.setChecked(true);
									}
								}, true);
					}
				} else {
					// Unchecking clears the saved password, access token and expiry together.
					DdUtil.writePreferences(mthis,
							"sina_password", "");
					SharedPreferences pref = getSharedPreferences("taldario",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor adminEditor = pref.edit();
					adminEditor.remove("sina_accessToken");
					adminEditor.remove("expires_in");
					adminEditor.commit();
				}
			}
		});
		cb_tencent_SyncBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (DdUtil.getAndroidSDKVersion() >= 8) {
					if (cb_tencent_SyncBox.isChecked()) {
						cb_tencent_SyncBox.setChecked(false);
						if (DdUtil.CheckNetwork(mthis, true)) {
							// No callback is passed, so this handler never re-checks the box. It
							// is re-checked by refreshStatus when the activity restarts, or by
							// onActivityResultDD for request codes 1111 and 1112.
							ShareToWeiboUtil.tencentLogin(
									mthis, null);
						}
					} else {
						// Unlinking removes both the stored token and the open id, then clears the
						// in-memory auth object.
						DdUtil.delPrefer(
								DdUtil.getPreferences(mthis),
								"qq_access_token");
						DdUtil.delPrefer(
								DdUtil.getPreferences(mthis),
								"qq_open_id");
						ShareToWeiboUtil.setTentenAuthV2(null);
					}
				} else {
					cb_tencent_SyncBox.setChecked(false);
					DdUtil.showTip(mthis, "抱歉，您的手机系统版本过低，腾讯微博分享功能开启失败。");
				}
			}
		});

		// 人人登陆
		cb_renren_SyncBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (cb_renren_SyncBox.isChecked()) {
					cb_renren_SyncBox.setChecked(false);
					if (DdUtil.CheckNetwork(mthis, true)) {
						// If a session already exists, the box is restored without a new login.
						// Otherwise the code logs out before starting a fresh login.
						if (ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
							cb_renren_SyncBox.setChecked(true);
						} else if (ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
							cb_renren_SyncBox.setChecked(false);
							ShareToWeiboUtil.rerenLogoutv2(mthis);
							ShareToWeiboUtil.renrenLoginv2(
									mthis, null, null);
						} else {
							cb_renren_SyncBox.setChecked(false);
							ShareToWeiboUtil.rerenLogoutv2(mthis);
							ShareToWeiboUtil.renrenLoginv2(
									mthis, null, null);
						}
					}
				} else {
					ShareToWeiboUtil.rerenLogoutv2(mthis);
				}
			}
		});
		cb_kaixin_SyncBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (cb_kaixin_SyncBox.isChecked()) {
					cb_kaixin_SyncBox.setChecked(false);
					if (DdUtil.CheckNetwork(mthis, true)) {
						// The KaixinGetToken callback is the only place in this class that writes
						// the two kaixin tokens. onCreate reads kaixin_access_token back to decide
						// the initial state.
						ShareToKaixin shareToKaixin = new ShareToKaixin(
								mthis, "", false,
								new KaixinGetToken() {

									@Override
									public void getTokenSucc(
											String kaixin_token,
											String kaixin_refresh_token) {
										DdUtil.writePreferences(
												mthis,
												"kaixin_access_token",
												kaixin_token);
										DdUtil.writePreferences(
												mthis,
												"kaixin_refresh_token",
												kaixin_refresh_token);
										cb_kaixin_SyncBox.setChecked(true);
									}

									@Override
									public void getTokenFail() {
										DdUtil.showTip(mthis,
												"授权失败");
										cb_kaixin_SyncBox.setChecked(false);
									}
								}, false);
						shareToKaixin.shareToKaixin();
					}
				} else {
					// Unchecking deletes the access and refresh tokens, so a later onCreate shows
					// the box unchecked.
					DdUtil.delPrefer(
							DdUtil.getPreferences(mthis),
							"kaixin_access_token");
					DdUtil.delPrefer(
							DdUtil.getPreferences(mthis),
							"kaixin_refresh_token");
					cb_kaixin_SyncBox.setChecked(false);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling a stored task means onPostExecute will not run, so it won't touch the views
		// of a destroyed activity.
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * 当Activity从后台重新回到前台的时候会执行
	 */
	@Override
	public void onRestart() {

		// This re-reads stored state when the user returns from a login screen. It covers the
		// sina, tencent and renren boxes.
		refreshStatus();
		super.onRestart();

	}

	/**
	 * Runs a request-token fetch for one provider in doInBackground, then in onPostExecute opens
	 * the matching authorization page or, on failure, re-syncs the boxes.
	 */
	public class LoginSinaAsyncTask extends
			AsyncTask<OAuth.WeiboProvider, Void, Token> {

		Token requestToken;
		ProgressDialog mProgressDialog;

		OAuth.WeiboProvider provider;

		public LoginSinaAsyncTask() {
			this.mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在登录....");
		}

		public LoginSinaAsyncTask(Activity activity) {
			// This constructor also replaces the outer activity's mActivity, which later uses of
			// mActivity then see.
			LoginWeiboActivity.this.mActivity = activity;
			this.mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在登录....");
		}

		protected void onPreExecute() {
			mProgressDialog.show();
		}

		protected void onPostExecute(Token result) {
			mProgressDialog.dismiss();
			if (result != null) {
				mProgressDialog.dismiss();
				Intent intent = null;
				// For SINA, the authorization URL carries the request token and a URL-encoded
				// callback, and it is opened without waiting for a result. For TENCENT, the page
				// is opened with startActivityForResult using request code 100. Both pass the
				// token and secret as extras.
				if (OAuth.WeiboProvider.SINA == provider) {
					String login_url = "https://api.t.sina.com.cn/oauth/authorize?oauth_token="
							+ result.token
							+ "&"
							+ "oauth_callback="
							+ URLEncoder.encode("http://sinasuccess");
					intent = new Intent(mActivity, WebViewActivity.class);
					intent.putExtra("url", login_url);
					intent.putExtra("Token", result.token);
					intent.putExtra("TokenSecret", result.tokenSecret);
					startActivity(intent);
				} else if (OAuth.WeiboProvider.TENCENT == provider) {
					String login_url = "https://open.t.qq.com/cgi-bin/authorize?oauth_token="
							+ result.token;
					intent = new Intent(mActivity, WebViewActivity.class);
					intent.putExtra("url", login_url);
					intent.putExtra("Token", result.token);
					intent.putExtra("TokenSecret", result.tokenSecret);
					mActivity.startActivityForResult(intent, 100);
				}
			} else {
				// A null result means doInBackground failed, so the boxes are re-derived from
				// stored credentials. If that throws, the tencent box is unchecked and a
				// network-error dialog is shown.
				try {
					SharedPreferences pref = getSharedPreferences("taldario",
							Context.MODE_PRIVATE);
					String access_token = pref.getString("sina_accessToken", "");
					if (!access_token.equals("")) {
						cb_sinaSyncBox.setChecked(true);
					} else {
						cb_sinaSyncBox.setChecked(false);
					}
					if (ShareToWeiboUtil.isTencentLogin(mthis)) {
						cb_tencent_SyncBox.setChecked(true);
					} else {
						cb_tencent_SyncBox.setChecked(false);
					}

				} catch (Exception e) {
					if (mActivity.findViewById(R.id.cb_tenect_sync) != null)
						((CheckBox) mActivity
								.findViewById(R.id.cb_tenect_sync))
								.setChecked(false);
					new AlertDialog.Builder(mActivity).setMessage("网络错误")
							.setPositiveButton("确定", null).create().show();
					e.printStackTrace();
				}
			}

		}

		@Override
		protected Token doInBackground(OAuth.WeiboProvider... params) {
			try {
				// The provider is kept for onPostExecute to choose the URL. Only params[0] is
				// used. An empty array throws inside the try and ends with a null result.
				provider = params[0];
				requestToken = OAuth.getRequestToken(params[0]);
				return requestToken;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Mirrors the checks in onCreate for three boxes. Unlike onCreate, below SDK 8 it explicitly
	 * unchecks the tencent box.
	 */
	private void refreshStatus() {
		SharedPreferences pref = getSharedPreferences("taldario",
				Context.MODE_PRIVATE);
		String access_token = pref.getString("sina_accessToken", "");
		if (!access_token.equals("")) {
			cb_sinaSyncBox.setChecked(true);
		} else {
			cb_sinaSyncBox.setChecked(false);
		}
		if (DdUtil.getAndroidSDKVersion() >= 8) {
			if (ShareToWeiboUtil.isTencentLogin(mthis)) {
				cb_tencent_SyncBox.setChecked(true);
			} else {
				cb_tencent_SyncBox.setChecked(false);
			}
		} else {
			cb_tencent_SyncBox.setChecked(false);
		}
		if (ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
			cb_renren_SyncBox.setChecked(true);
		} else {
			cb_renren_SyncBox.setChecked(false);
		}
	}

	@Override
	protected void onActivityResultDD(int requestCode, int resultCode, Intent data) {
		// Either request code marks the tencent box checked without looking at resultCode.
		if (requestCode == 1111
				|| requestCode == 1112) {
			System.out.println("分享设置成功");
			cb_tencent_SyncBox.setChecked(true);
		}
		super.onActivityResultDD(requestCode, resultCode, data);
	}
}
