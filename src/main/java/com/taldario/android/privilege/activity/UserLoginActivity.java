/*
 * Shows an account and password login form, and leaves at once if UserManager already holds a
 * user. When the activity is launched with the isTab extra, leaving means opening
 * PriviliegeUserCenter; otherwise it just finishes. A click on the login button runs
 * UserLoginTask, which reads both fields in the background and returns a result code string.
 * doPost turns that code into an error toast, or on success runs and clears DdUtil.iLoginCallBack
 * and leaves the same way. The register button opens UserRegisterActivity, and onActivityResult
 * checks again for a stored user when that screen returns.
 */
package com.taldario.android.privilege.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;

public class UserLoginActivity extends TaldarioActivity {
	Button loginBut, registerBut, setBut;
	EditText loginuseraccount, loginPassword;
	ProgressDialog progressDialog;
	Animation shake;
	UserManager userManger;

	Animation butanimation, txtanimation;
	boolean isTab = false;

	/**
	 * Every request code is handled the same way (10 from register, 1000 from the user center): if
	 * a user is stored now, this screen closes, and it opens the user center first when isTab is
	 * set.
	 */
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		if (UserManager.getInstance().getUser(mthis) != null) {
			if (isTab) {
				startActivityForResult(new Intent(mthis, PriviliegeUserCenter.class), 1000);
				finish();
			} else {
				finish();
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra defaults to false, so callers that do not set it only get finish() after a
		// login.
		isTab = getIntent().getBooleanExtra("isTab", false);
		// finish() does not return from onCreate, so the layout and listeners below are still set
		// up on a screen that is about to close.
		if (UserManager.getInstance().getUser(mthis) != null) {
			if (isTab) {
				startActivityForResult(new Intent(mthis, PriviliegeUserCenter.class), 1000);
				finish();
			} else {
				finish();
			}
		}
		setContentView(R.layout.user_set);
		butanimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);
		txtanimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_txt);
		loginuseraccount = (EditText) findViewById(R.id.loginuseraccount);
		loginuseraccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.startAnimation(butanimation);
				}
			}
		});
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		loginPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.startAnimation(butanimation);
				}
			}
		});
		loginBut = (Button) findViewById(R.id.login_new);
		registerBut = (Button) findViewById(R.id.register_new);
		registerBut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.startAnimation(butanimation);
				Intent it = new Intent(mthis, UserRegisterActivity.class);
				// Register is always told isTab is true, so after a successful registration it
				// opens the user center itself.
				it.putExtra("isTab", true);
				startActivityForResult(it, 10);
			}
		});
		progressDialog = new ProgressDialog(mthis);
		progressDialog.setMessage("正在登录,请稍候...");
		shake = AnimationUtils.loadAnimation(mthis, R.anim.shake);
		userManger = UserManager.getInstance();
		// This call must come after loginBut, progressDialog and shake are assigned, because the
		// listener it installs uses them.
		regUser();
	}

	public void regUser() {
		loginBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(butanimation);
				if (loginuseraccount.getText().toString() == null && "".equals(loginuseraccount.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_LONG).show();
					loginuseraccount.startAnimation(shake);
					return;
				} else if (loginPassword.getText().toString() == null && "".equals(loginPassword.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG).show();
					loginuseraccount.startAnimation(shake);
				} else {
					// The dialog is cancelled in doPost whatever the result, so every path through
					// UserLoginTask must reach doPost.
					progressDialog.show();
					UserLoginTask ult = new UserLoginTask();
					ult.execute(null, null, null);
				}
			}
		});
	}

	/**
	 * Result codes are "2" for an empty account, "3" for an empty password, or whatever loginUser
	 * returns. doPost treats "5" and "-1" as failures and any other value as a successful login.
	 */
	class UserLoginTask extends AsyncTask<Object, Object, Object> {
		StringBuffer sb = null;

		protected void onPostExecute(Object result) {
			runOnUiThread(new Runnable() {
				public void run() {
					// doPost calls equals on this string, so a null result would fail here.
					doPost(result.toString());
				}
			});
		}

		public void doPost(String result) {
			Log.v("user login post-----------", "post");
			progressDialog.cancel();
			if (result.equals("2")) {
				Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_LONG).show();
				loginuseraccount.startAnimation(shake);
			} else if (result.equals("5")) {
				Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_LONG).show();
			} else if (result.equals("3")) {
				Toast.makeText(getApplicationContext(), "用密码不能为空", Toast.LENGTH_LONG).show();
				loginPassword.startAnimation(shake);
			} else if (result.equals("-1")) {
				Toast.makeText(getApplicationContext(), "用户名密码错误", Toast.LENGTH_LONG).show();
				loginPassword.startAnimation(shake);
			} else {
				// The action that asked for the login (DdUtil.userLogin) goes on, as AddPhoneActivity does.
				if (DdUtil.iLoginCallBack != null) {
					DdUtil.iLoginCallBack.OnLogin();
					// Clearing the callback after one call stops a later login from repeating the
					// same pending action.
					DdUtil.iLoginCallBack = null;
				}
				if (isTab) {
					startActivityForResult(new Intent(mthis, PriviliegeUserCenter.class), 1000);
					finish();
				} else {
					finish();
				}
			}
		}

		@Override
		protected Object doInBackground(Object... param) {
			String isloign;
			String accout = loginuseraccount.getText().toString();
			String loginPassworda = loginPassword.getText().toString();
			// These checks do not trim, so an account or password made only of spaces is passed on
			// to loginUser.
			if (accout != null && !accout.equals("")) {
				if (loginPassworda != null && !loginPassworda.equals("")) {
					isloign = (userManger.loginUser(accout, loginPassworda, mthis));
				} else {
					isloign = "3";
				}
			} else {
				isloign = "2";
			}
			return isloign;
		}
	}

	/**
	 * Any key, not only back, closes the activity. Returning false leaves the event unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		return false;
	}
}
