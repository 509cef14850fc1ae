/*
 * Adds a phone number to the user's account in two steps. GetNumAsy asks the server to send a
 * verification code and, on success, starts a 120-second countdown on the code button; AddPhoneAsy
 * then submits the number, the code and the user id. Both tasks do their network work off the UI
 * thread and report back through short status strings. from_center decides where the screen goes
 * on back and on success, and numflag is shared between the countdown thread and onDestroy so the
 * thread can be stopped.
 */
package com.taldario.android.privilege.activity.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.framework.entity.CommonProtoBufResult;

public class AddPhoneActivity extends BaseActivity {
	Button btnok, btnMa;
	int second = 0;
	/**
	 * Volatile because it is written on the UI thread and read by the countdown thread's loop.
	 */
	volatile boolean numflag = true;
	EditText loginuseraccount, yanzhengma;
	Animation butanimation, shake;
	/**
	 * Defaults to true when the extra is absent.
	 */
	private boolean from_center = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		from_center = getIntent().getBooleanExtra("from_center", true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addphone);
		DDService.setTitle(mthis, "添加手机");
		shake = AnimationUtils.loadAnimation(mthis, R.anim.shake);
		butanimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);
		initAllControls();
	}

	private void initAllControls() {
		loginuseraccount = (EditText) findViewById(R.id.loginuseraccount);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		btnMa = (Button) findViewById(R.id.btnMa);
		btnok = (Button) findViewById(R.id.btnok);
		btnMa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled before the request so repeated taps cannot start several
				// code requests; each failure path in GetNumAsy enables it again.
				btnMa.setClickable(false);
				GetNumAsy gna = new GetNumAsy();
				gna.execute();
			}
		});
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(butanimation);
				if (loginuseraccount.getText().toString() == null || "".equals(loginuseraccount.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_LONG).show();
					loginuseraccount.startAnimation(shake);
				} else if (yanzhengma.getText().toString() == null || "".equals(yanzhengma.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_LONG).show();
					yanzhengma.startAnimation(shake);
				} else {
					AddPhoneAsy apa = new AddPhoneAsy();
					apa.execute();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When the screen was opened from the user center, back opens UserCenterActivity and
			// finishes before the default key handling runs.
			if (from_center) {
				startToCenter();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Ends the countdown loop, so its thread stops after its current sleep.
		numflag = false;
		super.onDestroy();
	}

	private void startToCenter() {
		Intent mIntent = new Intent(mthis, UserCenterActivity.class);
		startActivity(mIntent);
		this.finish();
	}

	/**
	 * 给用户添加手机号码
	 */
	class AddPhoneAsy extends AsyncTask<Void, Void, String> {
		ProgressDialog mProgressDialog;
		AlertDialog.Builder mBuilder;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mthis);
			mProgressDialog.setMessage("加载中...");
			mBuilder = new AlertDialog.Builder(mthis).setPositiveButton("确定", null);
			mProgressDialog.show();
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing the progress dialog, for example with back, cancels the task.
					AddPhoneAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			String flag = "";
			String reason = "添加失败";
			try {
				if (result != null) {
					// The result has the form "flag,reason"; e.g. "1,ok" gives flag "1". The -1
					// limit keeps an empty reason, so "0," yields "". Status codes "2" and "3"
					// contain no comma, which leaves flag empty and keeps the default failure
					// reason.
					if (result.contains(",")) {
						flag = result.split(",")[0];
						reason = result.split(",", -1)[1];
					}
				}
			} catch (Exception e) {
				flag = "0";
			}
			if ("1".equals(flag)) {
				/* 加了手机号 写入用户的SharedPrefereces中 */
				DdUtil.writePreferences(mthis, "userphone", loginuseraccount.getText().toString());
				// From the user center, success returns there; otherwise the pending login
				// callback is run and cleared before finishing.
				if (from_center) {
					startToCenter();
				} else {
					DdUtil.iLoginCallBack.OnLogin();
					DdUtil.iLoginCallBack = null;
					mthis.finish();
				}
			} else {
				DdUtil.showDialog(mthis, reason, null);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String addphoneUrl = DdUtil.getUrl(mthis, R.string.add_phone);
			addphoneUrl += "?phone=" + Uri.encode(loginuseraccount.getText().toString()) + "&userid=" + DdUtil.getUserId(mthis) + "&code=" + Uri.encode(yanzhengma.getText().toString());
			boolean network = DdUtil.CheckNetwork(mthis);
			// "3" means no network and "2" a failed request, and both lead to the default failure
			// dialog. A null flag or reason becomes the text "null" in the joined string.
			String msg = "2";
			if (network) {
				try {
					CommonProtoBufResult.rs resultMessage = NetUtil.getCommonJsonResult(mthis, addphoneUrl, true, null);
					CommonProtoBufResult.Map map = resultMessage.getInfoMap();
					String flag = map.get("flag");
					String reason = map.get("reason");
					msg = flag + "," + reason;
				} catch (Exception e) {
					e.printStackTrace();
					msg = "2";
				}
			} else {
				msg = "3";
			}
			return msg;
		}
	}

	class GetNumAsy extends AsyncTask<Void, Void, String> {
		ProgressDialog mProgressDialog;
		AlertDialog.Builder mBuilder;
		String flag = "", reason = "";

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mthis);
			mProgressDialog.setMessage("正在获取验证码...");
			mBuilder = new AlertDialog.Builder(mthis).setPositiveButton("确定", null);
			mProgressDialog.show();
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GetNumAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// Result codes are "3" for no network, "0" for a server refusal with its reason, "1"
			// for code sent, and anything else (including "4" from an exception) for a generic
			// error. Every result except "1" enables the button again and resets the counter.
			if (result.equals("3")) {
				btnMa.setClickable(true);
				btnMa.setText("获取验证码");
				second = 0;
				DdUtil.showDialog(mthis, "请先检查你的网络设备，然后重试!", null);
			} else if (result.equals("0")) {
				btnMa.setClickable(true);
				btnMa.setText("获取验证码");
				second = 0;
				DdUtil.showDialog(mthis, reason, null);
			} else if (result.equals("1")) {
				btnMa.setClickable(false);
				// The phone field is locked during the countdown, so the number cannot change
				// after the code was sent for it.
				loginuseraccount.setEnabled(false);
				new Thread() {
					public void run() {
						try {
							// Set on start so that a new countdown runs even if an earlier one had
							// cleared the flag.
							numflag = true;
							while (numflag) {
								// Views and the counter are touched only on the UI thread.
								mthis.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Starting from 0, the label shows 120 down to 1 over 120
										// ticks. At second 120 the counter resets, the controls
										// unlock and the loop flag is cleared, so the thread exits
										// after its next sleep.
										if (second > 119) {
											numflag = false;
											btnMa.setClickable(true);
											loginuseraccount.setEnabled(true);
											btnMa.setText("获取验证码");
											second = 0;
										} else {
											btnMa.setText("获取验证码(" + (120 - second) + ")");
											second++;
										}
									}
								});
								Thread.sleep(1000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				DdUtil.showDialog(mthis, "验证码将会在两分钟内发送到您手机上，请注意查收", null);
			} else {
				btnMa.setClickable(true);
				btnMa.setText("获取验证码");
				second = 0;
				DdUtil.showDialog(mthis, "数据出错，请稍候在试!", null);
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String getCodeUrl = DdUtil.getUrl(mthis, R.string.get_code);
			getCodeUrl += "?mobileNum=" + Uri.encode(loginuseraccount.getText().toString());
			boolean network = DdUtil.CheckNetwork(mthis);
			String flag;
			if (network) {
				try {
					CommonProtoBufResult.rs resultMessage = NetUtil.getCommonJsonResult(mthis, getCodeUrl, false, null);
					CommonProtoBufResult.Map map = resultMessage.getInfoMap();
					// The server flag and reason are also kept in fields so that onPostExecute can
					// show the reason for a "0" result.
					this.flag = map.get("flag");
					reason = map.get("reason");
					flag = this.flag;
				} catch (Exception e) {
					e.printStackTrace();
					flag = "4";
				}
			} else {
				flag = "3";
			}
			return flag;
		}
	}
}
