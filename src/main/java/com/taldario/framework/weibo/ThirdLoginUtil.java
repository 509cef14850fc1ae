package com.taldario.framework.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.kaixin.connect.Kaixin;
import com.kaixin.connect.Util;
import com.kaixin.connect.exception.KaixinError;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.OAuth;

import org.json.JSONObject;

/**
 * Calls to third-party sign-in services made with a saved token.
 */
public class ThirdLoginUtil {

	/**
	 * Sends a Kaixin request (type 0: post a record; else read the friends) with the token in the
	 * bundle. An answer whose error names the token is reported as "token过期了！", so the caller
	 * clears the saved tokens; a failed call is reported as an error.
	 */
	public static class RefreshTokenAsync2 extends AsyncTask<Void, Void, String> {
		private final Activity activity;
		private final OnKaixinSendRecord listener;
		private final int type;
		private final Kaixin kaixin;
		private final Bundle bundle;
		private final ProgressDialog progressDialog;
		private KaixinError error;

		public RefreshTokenAsync2(Activity activity, OnKaixinSendRecord listener, int type, Kaixin kaixin,
				Bundle bundle, boolean needShowTip) {
			this.activity = activity;
			this.listener = listener;
			this.type = type;
			this.kaixin = kaixin;
			this.bundle = bundle;
			if (needShowTip) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage("正在分享到开心网....");
			} else {
				progressDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				kaixin.setAccessToken(bundle.getString("access_token"));
				String response = Util.openUrl(activity, OAuth.KAIXIN_CONTENT_URL
						+ (type == 0 ? OAuth.KAIXIN_SEND_RECORD : OAuth.KAIXIN_FRIENDS_INFO),
						type == 0 ? "POST" : "GET", bundle, null);
				if (new JSONObject(response).optString("error").contains("token")) {
					return "token过期了！";
				}
				return response;
			} catch (Exception e) {
				error = new KaixinError(String.valueOf(e.getMessage()));
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
				progressDialog.dismiss();
			}
			if (listener == null) {
				DdUtil.log(String.valueOf(result));
			} else if (result != null) {
				listener.onSendRecordSuc(result);
			} else {
				listener.onSendRecordFail(error);
			}
		}
	}
}
