/*
 * Publishes text to Tencent Weibo through ShareToWeiboUtil.publishweiboinfo on a background thread
 * while a progress dialog shows. doInBackground returns that call's string, or "" if it throws.
 * With need_share_again set, onPostExecute parses the string as JSON and treats a "msg" value of
 * "ok" as success, showing a dialog and calling DdUtil.shareGold with "3". Any other message, or
 * an empty reply, shows a failure dialog whose retry button runs a new task with the same content.
 */
package com.taldario.framework.weibo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DdUtil;

import java.io.File;

import org.json.JSONObject;

public class PostTencentAsyncTask extends AsyncTask<Void, Void, String>{
		ProgressDialog mProgressDialog;
		BaseActivity mthis;
		String mContent;
		boolean isneedfalie;
		boolean need_share_again = false;/**是否要判断分享结果标识*/
		public PostTencentAsyncTask(String content,BaseActivity mActivity) {
			mthis = mActivity;
			mContent = content;
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在发布....");

		}
		
		public PostTencentAsyncTask(String content,BaseActivity mActivity, boolean need_share_again) {
			mthis = mActivity;
			mContent = content;
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在发布....");
			this.need_share_again = need_share_again;

		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				mProgressDialog.dismiss();
				DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				};
				/**
				 *      分享成功或者失败之后的提示消息 ***/
				if(need_share_again){
					// An empty string means no reply was obtained, which includes the case where
					// publishing threw in doInBackground.
					if(!"".equals(result)) {
						JSONObject json=new JSONObject(result);
						// If the reply is not JSON, lacks "msg" or holds a non-string there, the
						// exception is caught below and no dialog appears at all.
						String info=(String) json.get("msg");
						if("ok".equals(info)){
							DdUtil.showReasonDialog2(mthis, "分享成功", "恭喜您，您已经成功将信息分享到腾讯微博！", null);
							/**分享微博成功后赠送金币*/
							DdUtil.shareGold(mthis, "3");
						} else {
							String error_msg="对不起，由于腾讯微博分享规则的限制，您本次的分享没有成功。";
							DdUtil.showReasonDialog3(mthis, "分享失败", error_msg, "下次再说吧", "再试一次", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The retry keeps need_share_again set, so its outcome is
									// shown as well.
									new PostTencentAsyncTask(mContent, mthis, true).execute();
								}
							});
						}
					} else {
						
						DdUtil.showReasonDialog3(mthis, "分享失败", "由于没有成功获取到腾讯服务器的返回信息，分享失败！", "下次再说吧", "再试一次", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new PostTencentAsyncTask(mContent, mthis, true).execute();
							}
						});
						
					}
					
				}
				
				
				
			} catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			// The file passed on is always null here, so only the text is published.
			File file = null;
			try {
				result = ShareToWeiboUtil.publishweiboinfo(mContent, file, mthis);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	}
