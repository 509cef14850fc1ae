/*
 * Shows the signed-in user's name and a value fetched from the getuser service, and offers a
 * logout button and a link to the follow list. onCreate sends a user with no stored session to the
 * login screen and closes itself. Otherwise it starts GetUserInfoTask, which shows a progress
 * dialog, requests the service with the user id in the background, and puts the info map's result
 * value into tv_userCF. The logout button cancels that task before quitting the user and
 * finishing.
 */
package com.taldario.android.privilege.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.privilege.entity.UserInfo;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.android.util.UserManager;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class MyDdActivity extends TaldarioActivity {
	TextView tv_userName = null;
	TextView tv_userCF = null;
	View myattion;
	String result = "";
	String results = "";
	GetUserInfoTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodedingding);
		DDService.setTitle(mthis, "我的丁丁", "退出",new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// task is null when no user was found. Cancelling with AsyncTask.cancel keeps
				// onPostExecute from running after logout.
				if(task!=null){
					task.cancel(true);
				}
				UserManager.getInstance().userQuit(MyDdActivity.this);
				finish();
			}
		});
		tv_userName = (TextView) findViewById(R.id.tv_userID);
		tv_userCF = (TextView) findViewById(R.id.tv_userCF);
		myattion = this.findViewById(R.id.myattion);
		UserInfo uid = null;

		myattion.setOnClickListener(new View.OnClickListener() {  //我的关注
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, MyAttionActivity.class);
				mthis.startActivityForResult(intent, 2);
			}
		});
		
		// Any exception from getUser is swallowed and leaves uid null, which leads to the login
		// screen.
		try {
			uid = UserManager.getInstance().getUser(mthis);
		} catch (Exception e) {
		}

		if (uid == null) {
			Intent loginIntent = new Intent(this, UserLoginActivity.class);
			this.startActivity(loginIntent);
			this.finish();
		} else {
			tv_userName.setText((UserManager.getInstance().getUser(this))
					.getUsername());
			task = new GetUserInfoTask();
			// The user id reaches doInBackground as ids[0].
			task.execute(new String[]{uid.getUserId()});
		}
		
	}

	class GetUserInfoTask extends AsyncTask<String, Void, String> {
		// 进度条
		ProgressDialog mProgressDialog = new ProgressDialog(MyDdActivity.this);

		public GetUserInfoTask() {
			mProgressDialog.setMessage("正在加载用户积分....");
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... ids) {
			String score;
			try {
				 String url = getResources().getString(R.string.getuser);
				 String  mapid=String.valueOf(getSharedPreferences("taldario", MODE_PRIVATE).
							getInt("localcityid", 21));
					HashMap<String, String> getParams = new HashMap<String, String>();
					getParams.put("userid", ids[0]);
					getParams.put("mapid", mapid);
				 // The request carries only userid, so for user 42 the URL is the getuser string
				 // followed by ?userid=42.
				 url+="?";
				 url +="userid="+ids[0];
				String json=NetUtil.getSourceByGET(url);
				
				CommonBeanResult<HashMap> response = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
               
				// The result field is overwritten only when the key is present; otherwise the
				// earlier value, initially empty, is returned. Any failure, including a null
				// response, returns "".
				if(response.getInfoMap().get("result")!=null) {
					result=response.getInfoMap().get("result").toString();
				}
				score = result;
			} catch (Exception e) {
				e.printStackTrace();
				score = "";
			}
			return score;
		}

		@Override
		protected void onPostExecute(String result) {
			// The value is kept in results so that the Runnable below can read it.
			results = result;
			// 进度条去除
			mProgressDialog.dismiss();
			MyDdActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_userCF.setText(results);
				}
			});
		}

	}

}
