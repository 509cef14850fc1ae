/*
 * Password recovery in two steps: request an SMS code for a phone number, then verify that code
 * and open UserPasswordActivity in reset mode. GetNumAsy calls the get_code endpoint; on flag "1"
 * it hides the request button, shows the code row, locks the phone field and starts a one-second
 * countdown thread. That thread shares second and numflag with the UI thread. When the countdown
 * ends, tvtip becomes a red, underlined prompt that re-requests the code. VerificationCodeTask
 * sends the phone and code, keeps the returned random_code and forwards it with the phone. Both
 * tasks return "3" when offline, "4" when the request throws, and otherwise the server's flag.
 */
package com.taldario.android.privilege.activity.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.framework.entity.CommonProtoBufResult;

/**
 * 找回密码
 */
public class ForgetPWDActivity extends BaseActivity {
	EditText phone_num;
	ImageView delete_all_iv;
	Button get_code_btn;
	EditText code_et;
	Button btn_submit;
	TextView tvtip;
	LinearLayout ll2;
	Animation sanke_zcx;
	/**
	 * Set on VerificationCodeTask's background thread, then read in onPostExecute and passed to
	 * the next screen.
	 */
	String random_code;
	ImageView phone_call_botton;

	private class VerificationCodeTask extends AsyncTask<Void, Void, String> {
		String flag = "";
		String reason = "未知错误";
		ProgressDialog mProgressDialog;

		@Override
		protected String doInBackground(Void... params) {
			// The phone and the entered code go to the server as query parameters.
			String getCodeUrl = DdUtil.getUrl(mthis, R.string.verify_verification_code) + "?phone="
					+ phone_num.getText() + "&code=" + code_et.getText().toString();

			System.out.println("getCodeUrl==" + getCodeUrl);

			if (DdUtil.checkNetWork(mthis)) {
				try {
					CommonProtoBufResult.Map map = NetUtil.getCommonJsonResult(mthis, getCodeUrl, false, null)
							.getInfoMap();
					flag = map.get("flag");
					reason = map.get("reason");
					random_code = map.get("random_code");
					return flag;
				} catch (Exception e) {
					e.printStackTrace();
					return "4";
				}
			} else {
				return "3";
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mthis);
			mProgressDialog.setMessage("正在校验验证码...");
			// Dismissing the dialog cancels the task. onPostExecute also dismisses it, but by then
			// the task has finished, so that cancel has no effect.
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// Result "1" opens the password screen with resetPws, phone and random_code, and
			// finishes this one. Every other result except "3", including "4", shows reason, which
			// keeps its default text when the request failed before reading the map.
			if (result.equals("3")) {
				DdUtil.showDialog(mthis, "请先检查你的网络设备，然后重试!", null);
			} else if (result.equals("1")) {
				Intent intent = new Intent(mthis, UserPasswordActivity.class);
				intent.putExtra("resetPws", true);
				intent.putExtra("phone", phone_num.getText().toString());
				intent.putExtra("random_code", random_code);
				startActivity(intent);
				mthis.finish();
			} else {
				DdUtil.showSingleTipDialog(mthis, "友情提示：", reason, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
			}
		}

	}

	private final void initView() {
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		sanke_zcx = AnimationUtils.loadAnimation(mthis, R.anim.shake);
		phone_num = (EditText) findViewById(R.id.phone_num);
		delete_all_iv = (ImageView) findViewById(R.id.delete_all_iv);
		delete_all_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone_num.setText(null);
			}
		});
		get_code_btn = (Button) findViewById(R.id.get_code_btn);
		get_code_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// isMobileNO returning 1 counts as a valid number; anything else shakes the phone
				// field instead of sending a request.
				if (phone_num.getText() != null && DdUtil.isMobileNO(phone_num.getText().toString()) == 1) {
					new GetNumAsy().execute();
				} else {
					phone_num.startAnimation(sanke_zcx);
				}
			}
		});

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Editable editable = code_et.getText();
				if (editable != null && DdUtil.isCodeRight(editable.toString())) {
					new VerificationCodeTask().execute();
				} else {
					DdUtil.showTip(mthis, "请输入正确的验证码！");
				}

			}
		});

		/**
		 * 验证码已发送
		 */
		tvtip = (TextView) findViewById(R.id.tvtip);
		tvtip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks act only while tvtip shows the re-request prompt set when the countdown
				// ends; during the countdown its text differs, so clicks are ignored.
				if ("点此重新获取验证码>".equals(tvtip.getText().toString())) {
					if (phone_num.getText() != null && DdUtil.isMobileNO(phone_num.getText().toString()) == 1) {
						new GetNumAsy().execute();
					} else {
						phone_num.startAnimation(sanke_zcx);
					}
				}
			}
		});

		code_et = (EditText) findViewById(R.id.code_et);
		phone_call_botton = (ImageView) findViewById(R.id.phone_call_botton);
		phone_call_botton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DdUtil.callAlert(mthis);
			}
		});
	}

	/**
	 * Initializing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		DdUtil.setTitle(mthis, "找回密码");
		initView();
	}

	/**
	 * second counts countdown ticks and is reset to 0 on failure, on cancel and when the countdown
	 * ends. numflag is volatile because the countdown thread reads it while the UI thread clears
	 * it.
	 */
	int second = 0;
	volatile boolean numflag = true;

	/**
	 * 获取验证码
	 * 
	 */
	class GetNumAsy extends AsyncTask<Void, Void, String> {
		AlertDialog.Builder mBuilder;
		ProgressDialog mProgressDialog;
		String flag = "";
		String reason = "未知错误";

		@Override
		protected String doInBackground(Void... params) {

			final String phonenum;

			Editable editable = phone_num.getText();
			// An empty field sends an empty mobileNum, leaving the server to reject it.
			if (editable != null && editable.length() >= 1) {
				phonenum = phone_num.getText().toString().trim();
			} else {
				phonenum = "";
			}
			String getCodeUrl = DdUtil.getUrl(mthis, R.string.get_code) + "?mobileNum=" + phonenum + "&type=1";// 1为忘记密码

			if (DdUtil.checkNetWork(mthis)) {// 检查是否联网
				try {
					CommonProtoBufResult.Map map = NetUtil.getCommonJsonResult(mthis, getCodeUrl, false, null)
							.getInfoMap();
					flag = map.get("flag");
					reason = map.get("reason");
					return flag;
				} catch (Exception e) {
					e.printStackTrace();
					return "4";
				}
			} else {

				return "3";
			}

		}

		@Override
		protected void onPostExecute(String result) {
			// mProgressDialog is created in onPreExecute, so it exists here.
			mProgressDialog.dismiss();

			if (result.equals("3")) {
				second = 0;
				DdUtil.showDialog(mthis, "请先检查你的网络设备，然后重试!", null);
			} else if (result.equals("0")) {
				second = 0;

				AlertDialog.Builder mBuilder = new AlertDialog.Builder(mthis);
				mBuilder.setMessage(reason);
				mBuilder.setTitle("友情提示:").setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
			} else if (result.equals("1")) {

				get_code_btn.setVisibility(View.GONE);
				ll2.setVisibility(View.VISIBLE);

				tvtip.setVisibility(View.VISIBLE);
				phone_num.setEnabled(false);
				delete_all_iv.setEnabled(false);
				tvtip.setText("验证码已通过短信发送到您的手机");
				phone_num.setEnabled(false);

				// Each loop posts one tick to the UI thread and sleeps one second. Ticks with
				// second 0 to 119 show 120 down to 1 seconds left. The tick with second 120 clears
				// numflag, unlocks the phone field and turns tvtip into the re-request link.
				new Thread() {

					@Override
					public void run() {
						try {
							numflag = true;
							while (numflag) {
								mthis.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (second > 119) {
											numflag = false;
											phone_num.setEnabled(true);
											tvtip.setTextColor(Color.RED);
											delete_all_iv.setEnabled(true);
											tvtip.setText("点此重新获取验证码>");
											tvtip.getPaint().setFlags(8);// 设置下划线
											second = 0;
										} else {
											tvtip.setText("验证码已发送到手机，" + (120 - second) + "秒后可重新获取");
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
				// Shown after the countdown starts, so the timer runs while the dialog is open.
				DdUtil.showDialog(mthis, "验证码将会在两分钟内发送到您手机上，请注意查收", null);

			} else {
				second = 0;
				DdUtil.showDialog(mthis, reason, null);
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mthis);
			mProgressDialog.setMessage("正在获取验证码...");
			// Restores tvtip to black, non-underlined text, undoing the link style left by a
			// finished countdown before a new request.
			tvtip.setTextColor(Color.BLACK);
			tvtip.setText("验证码：会通过短信发送到您的手机");
			tvtip.getPaint().setUnderlineText(false);
			mBuilder = new AlertDialog.Builder(mthis).setPositiveButton("确定", null);
			mProgressDialog.show();
			// Cancelling the dialog cancels the task, so onPostExecute does not run, and resets
			// second so a later countdown starts from 120.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					second = 0;
				}
			});

		}

	}

}
