/*
 * Shows a registration form with account, password and confirmation fields. The submit click
 * checks that each field is non-blank after trimming and that both passwords match exactly. It
 * then runs UserSetAsycnTask, which calls UserManager.rigisterUser off the main thread. A null
 * UserInfo makes the task return "-1", and the error messages joined into sb are shown as a toast.
 * Any other result shows a dialog, and its button either opens PriviliegeUserCenter (when isTab)
 * or finishes the activity.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.UserInfo;
import com.taldario.android.util.UserManager;

public class UserRegisterActivity extends TaldarioActivity {
	Button loginBut, registerBut, setBut;
	EditText loginuseraccount, loginPassword, loginPassword_sure;
	ProgressDialog progressDialog;
	Animation shake;

	UserManager userManger;
	boolean isTab;
	Animation butanimation;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		DDService.setTitle(mthis, "注册", null, null);
		loginuseraccount = (EditText) findViewById(R.id.loginuseraccount);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		loginPassword_sure = (EditText) findViewById(R.id.loginPassword_sure);
		loginBut = (Button) findViewById(R.id.login_new);
		registerBut = (Button) findViewById(R.id.register_new);
		progressDialog = new ProgressDialog(mthis);
		// The flag defaults to false; UserLoginActivity always sends true.
		isTab = getIntent().getBooleanExtra("isTab", false);
		progressDialog.setMessage("正在注册,请稍候...");
		shake = AnimationUtils.loadAnimation(mthis, R.anim.shake);
		butanimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);
		userManger = UserManager.getInstance();
		regUser();
	}

	public void regUser() {
		loginBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(butanimation);
				// The checks are nested in order (account, password, confirmation), so only the
				// first failing field shows a toast and shakes.
				if (loginuseraccount.getText().toString() != null && !"".equals(loginuseraccount.getText().toString().trim())) {
					if (loginPassword.getText().toString() != null && !"".equals(loginPassword.getText().toString().trim())) {
						if (loginPassword_sure.getText().toString() != null && !"".equals(loginPassword_sure.getText().toString().trim())) {
							// The comparison uses untrimmed text, so "abc" and "abc " fail here
							// even though both passed the trimmed emptiness checks.
							if (!loginPassword.getText().toString().equals(loginPassword_sure.getText().toString())) {
								Toast.makeText(getApplicationContext(), "两次密码输入不一样", Toast.LENGTH_LONG).show();
								loginPassword_sure.startAnimation(shake);
								return;
							} else {

								progressDialog.show();
								UserSetAsycnTask ult = new UserSetAsycnTask();
								ult.execute(null, null, null);
							}
						} else {
							Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_LONG).show();
							loginPassword_sure.startAnimation(shake);
						}
					} else {
						Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG).show();
						loginPassword.startAnimation(shake);
					}
				} else {
					Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_LONG).show();
					loginuseraccount.startAnimation(shake);
				}
			}
		});
	}

	class UserSetAsycnTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Set only on the failure branch of doInBackground, the same branch that returns "-1",
		 * which is the only case where onPostExecute reads it.
		 */
		StringBuffer sb = null;

		protected void onPostExecute(Object result) {
			Log.v("user login post-----------", "post");
			progressDialog.cancel();
			if (result.toString().equals("-1")) {
				Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_LONG).show();
			} else {

				// On success the navigation waits until the user dismisses this dialog.
				AlertDialog.Builder b = new AlertDialog.Builder(mthis).setTitle("提示").setMessage("注册成功!").setNegativeButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (isTab) {
							// Started without a request code, then this screen finishes so that it
							// leaves the back stack.
							startActivity(new Intent(mthis, PriviliegeUserCenter.class));
							finish();
						} else {
							mthis.finish();
						}

					}
				});
				b.create().show();
			}
		}

		@Override
		protected Object doInBackground(Object... param) {
			// The confirmation text is passed as the fourth argument; a null return is treated as
			// failure below.
			UserInfo userDD = userManger.rigisterUser(mthis, loginuseraccount.getText().toString(),
					loginPassword.getText().toString(), "", loginPassword_sure.getText().toString());

			// "1" only marks success; onPostExecute compares the result against "-1" alone.
			String s = "1";
			if (null == userDD) {
				String[] error = userManger.rigistgetError();
				sb = new StringBuffer();
				// A null error array is reported with a fixed message rather than an empty toast.
				if (null == error) {
					sb.append("网络异常");
				} else {
					// Messages are joined with commas, so {"a","b"} gives "a,b", and an empty
					// array leaves sb empty.
					int length = error.length;
					for (int i = 0; i < length; i++) {
						sb.append(error[i]);
						if (i != length - 1) {
							sb.append(",");
						}
					}
				}
				s = "-1";
			}
			return s;
		}
	}
}
