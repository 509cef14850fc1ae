/*
 * Posts a text status to Sina Weibo on a background thread using OAuth tokens stored in the
 * "taldario" preferences, then reports the outcome in a dialog. LoginSinaAsyncTask takes the
 * status text, a message to show, a flag choosing between the service's error text and that
 * message on failure, and a URL appended to the text. The CameraActivity callbacks are implemented
 * empty.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.taldario.android.util.GetSinaErrorMsg;
import com.taldario.framework.entity.CommonProtoBufResult;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class ShareSinaPost extends CameraActivity {

	// 调用系统语音识别的请求码
	static final int VOICE_RECOGNITION_REQUEST_CODE = 1000;
    LoginSinaAsyncTask loginsinatask;
    /**
     * Held on the outer activity and overwritten by each LoginSinaAsyncTask constructor, so a
     * dialog shows the message of the most recently constructed task.
     */
    public String message;
    SharedPreferences preferences;
	@Override
	public void selPicCallback() {}
	@Override
	public void submitFinishCallback(CommonProtoBufResult.rs prs) {}
	
	public class LoginSinaAsyncTask extends AsyncTask<Void, Void, Object> {
		String mContent;
		String url;
		ProgressDialog mProgressDialogsina;
		AlertDialog.Builder builder;
		boolean isneedfalie;
		/**
		 * Hook run only after a successful post, once the success dialog is shown; empty here, so
		 * subclasses can override it.
		 */
		protected void shareafter(){
			
		}
		
		public LoginSinaAsyncTask(String content,String message,boolean isneedfalie,String url) {
			ShareSinaPost.this.message = message;
			mContent = content;
			this.isneedfalie=isneedfalie;
			this.url=url;
			// The progress dialog and alert builder belong to the outer activity and are created
			// when the task is constructed, not when it runs.
			mProgressDialogsina = new ProgressDialog(ShareSinaPost.this);
			mProgressDialogsina.setMessage("正在发布....");
			builder = new AlertDialog.Builder(ShareSinaPost.this);
		}


		@Override
		protected void onPreExecute() {
			mProgressDialogsina.show();
		}

		// 通常，是UI线程中更新的
		@Override
		protected void onPostExecute(Object result) {
			mProgressDialogsina.dismiss();
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}

			};

			// A non-null result is always the WeiboException from doInBackground. With isneedfalie
			// set, the service message is turned into display text by GetSinaErrorMsg; otherwise
			// the same message as on success is shown.
			if (result != null) {
				if (isneedfalie) {
					WeiboException weiboException = (WeiboException) result;
					String errorMsgString = GetSinaErrorMsg.GetMsg(weiboException.getMessage());
					builder.setMessage(errorMsgString).setPositiveButton("确定", listener).create().show();
				} else {
					builder.setMessage(message).setPositiveButton("确定", listener).create().show();
				}
			} else {
				builder.setMessage(message).setPositiveButton("确定", listener).create().show();
				shareafter();
			}
		}

		@Override
		protected Object doInBackground(Void... p) {
			WeiboException error = null;
			try {
				// The consumer key and secret go into system properties before the Weibo object is
				// created. Token and token secret come from preferences and are null when not
				// stored.
				System.setProperty("weibo4j.oauth.consumerKey",Weibo.CONSUMER_KEY);
				System.setProperty("weibo4j.oauth.consumerSecret",Weibo.CONSUMER_SECRET);
				Weibo weibo = new Weibo();
				weibo.setToken(getSharedPreferences("taldario", Context.MODE_PRIVATE).getString("sina_accessToken", null), getSharedPreferences("taldario", Context.MODE_PRIVATE).getString("sina_accessTokenSecret",null));

				// The URL is appended directly to the content with no separator between them.
				weibo.updateStatus(mContent+url);

			} catch (WeiboException e) {
				e.printStackTrace();
				error = e;
			}
			// Returns null on success and the caught exception otherwise; only WeiboException is
			// caught here.
			return error;
		}
	}
}
