/*
 * Handles the outcome of a Sina Weibo authorization dialog. On success it ticks the Sina sync
 * checkbox if the current activity shows one, stores the token, uid and expiry in the private
 * "taldario" preferences, then calls the login callback. Errors, exceptions and cancellation only
 * show a long toast built from the activity's application context.
 */
package com.taldario.framework.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Toast;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.framework.listener.IshareLogin;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

/**
 * Saves the Sina auth result to the "taldario" preferences and notifies the login callback at most
 * once.
 */
public class SinaOauthDialogListener implements WeiboAuthListener {
	/**
	 * Supplies the view lookup, the preferences and the toast context for every callback.
	 */
	Activity mthis;
	boolean needClearToken;
	IshareLogin ishareLogin;
	/**
	 * Set once loginend has been called, so later successful completions on the same instance
	 * store the token again but do not notify the callback again.
	 */
	boolean has_to_next_act = false;

	public SinaOauthDialogListener(Activity context, IshareLogin shareloginasyn, boolean needClearToken) {

		mthis = context;
		ishareLogin = shareloginasyn;
		this.needClearToken = needClearToken;
		has_to_next_act = false;

	}

	@Override
	public void onComplete(Bundle values) {
		// 获取AccessToken
		String access_token = values.getString("access_token");

		// 获取AccessToken的有效时间
		String expires_in = values.getString("expires_in");

		// 获取用户帐号（UID）
		String uid = values.getString("uid");
		CheckBox cb_sinaSyncBox = null;
		// The box may be absent from this layout; when it is found, it ends up checked.
		if (mthis.findViewById(R.id.cb_sina_sync) != null) {
			cb_sinaSyncBox = (CheckBox) mthis.findViewById(R.id.cb_sina_sync);
			cb_sinaSyncBox.setChecked(false);
		}
		if (cb_sinaSyncBox != null) {
			cb_sinaSyncBox.setChecked(true);
		}
		SharedPreferences mPrefs = mthis.getSharedPreferences("taldario",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("sina_accessToken", access_token);
		// The posting screens (PostWeiboActivity, ShareSinaPost, OAuth) read a token pair; an OAuth2
		// token has no secret, so theirs is empty.
		editor.putString("sina_accessTokenSecret", "");
		editor.putString(Preferences.SINA_USERID, uid);
		editor.putString("expires_in", expires_in);

		// commit writes synchronously, so the values are saved before loginend runs.
		editor.commit();

		if (ishareLogin != null && !has_to_next_act) {
			has_to_next_act = true;
			ishareLogin.loginend();
		}

	}

	@Override
	public void onError(WeiboDialogError e) {

		Toast.makeText(mthis.getApplicationContext(),
				"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(mthis.getApplicationContext(),
				"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(mthis.getApplicationContext(), "Auth cancel",
				Toast.LENGTH_LONG).show();
	}
}
