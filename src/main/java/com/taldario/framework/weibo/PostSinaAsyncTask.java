/*
 * Posts text, with a file path, to Sina Weibo on a background thread while a progress dialog
 * shows. doInBackground returns the Long from OAuth.UpdataWeiboStatus, or -1 if that call throws.
 * If need_share_again is set, onPostExecute reports the outcome: success shows a dialog and calls
 * DdUtil.shareGold with "2", and failure offers a retry that starts a fresh task with the same
 * arguments.
 */
package com.taldario.framework.weibo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.OAuth;

import java.io.File;

public class PostSinaAsyncTask extends AsyncTask<Void, Void, Long> {
	ProgressDialog mProgressDialog;
	BaseActivity mthis;
	boolean isneedfalie;
	String mContent;
	private String filePath;
	/**
	 * When false, onPostExecute only dismisses the dialog and the outcome is never shown.
	 */
	boolean need_share_again = false;

	public PostSinaAsyncTask(String content, BaseActivity mActivity,
			String filePath) {
		mthis = mActivity;
		mContent = content;
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在发布....");
		this.filePath = filePath;
	}

	/**
	 * need_share_again为true时，发布后提示分享结果
	 * */
	public PostSinaAsyncTask(String content, BaseActivity mActivity,
			boolean need_share_again, String filePath) {
		mthis = mActivity;
		mContent = content;
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在发布....");
		this.need_share_again = need_share_again;
		this.filePath = filePath;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	@Override
	protected void onPostExecute(Long result) {
		try {
			mProgressDialog.dismiss();
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			};
			if (need_share_again) {
				// Only a result above zero counts as success; zero, negative values and the -1
				// default after an exception all take the failure branch.
				if (result > 0) {
					DdUtil.showReasonDialog2(mthis, "分享成功", "恭喜您，您已经成功将信息分享到新浪微博！", null);
					/**分享微博成功后赠送金币*/
					DdUtil.shareGold(mthis, "2");
				} else {
					
					String error_msg="";
					if(!Constant.error_msg .equals("")){
						error_msg="对不起，由于新浪微博分享规则的限制，您本次的分享没有成功。";
					}else{
						 error_msg="对不起，由于新浪微博分享规则的限制，您本次的分享没有成功。";
					}
					
					DdUtil.showReasonDialog3(mthis, "分享失败", error_msg, "下次再说吧", "再试一次", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears the shared static message before the retry, since the retry's
							// failure branch reads it again.
							Constant.error_msg="";
							// A new task is built because an AsyncTask instance can be executed
							// only once; passing true keeps the retry's outcome visible.
							new PostSinaAsyncTask(mContent, mthis, true, filePath).execute();
						}
					});
					
				}
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Long doInBackground(Void... params) {
		Long result = -1l;
		File file = null;
		try {
			result = OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.SINA,
					mContent, file, false, filePath);
			System.out.println("新浪微博分享result=="+result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
