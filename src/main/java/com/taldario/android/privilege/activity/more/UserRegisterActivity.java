/*
 * Registers a new account, or, when launched with come_from "userCenter", completes an existing
 * account by binding a mobile number. onCreate wires the views and picks titles, hints and button
 * labels by mode, and regUser installs the submit handler that validates the fields in a fixed
 * order before calling UserManager.userReg. GetNumAsy requests a verification code and, on
 * success, starts second_thread, a 120-second countdown. The countdown shares numflag and second
 * with resetcodeBtn, the registration callback and onDestroy, any of which can stop it.
 * coupon_type_t, read from the intent, decides the result code or navigation once the success
 * dialog is confirmed.
 */
package com.taldario.android.privilege.activity.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.MySpaceActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.IUserLoginCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户注册Activiyt
 * 
 */
public class UserRegisterActivity extends BaseActivity {

	/**
	 * ll2 and ll3 hold the verification-code rows; resetcodeBtn toggles them during registration,
	 * while userCenter mode shows them once in onCreate.
	 */
	RelativeLayout ll2;
	LinearLayout ll3, ll4;
	EditText loginuseraccount, yanzhengma, loginPassword, nickname;
	EditText edt_phone;
	Button btnMa, registerBut, loginBut, setBut, btnGetCode;
	CheckBox cbpass;
	TextView tvtip;// 获取验证码提示说明文字
	Animation shake, butanimation;
	boolean isTab;
	UserManager userManger;
	// 账号是否为手机号
	boolean isMobile = true;
	ProgressDialog progressDialog;
	/**
	 * Loop condition of second_thread; clearing it ends the countdown after the current one-second
	 * sleep.
	 */
	boolean numflag = true;
	/**
	 * Seconds elapsed in the countdown, incremented on the background thread and read on the UI
	 * thread; reset to 0 whenever the code button is re-enabled.
	 */
	int second = 0; // 获取验证码时间
	/**
	 * Starts from the "bind" extra and is forced to true in userCenter mode just before userReg.
	 */
	boolean bind = false;// 是否绑定
	/**
	 * Captured at submit so the success callback stores the account that was actually sent as
	 * LAST_USERNAME.
	 */
	private String cur_account_name;// 当前注册账号名称
	String come_from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取当前活动来源
		come_from = getIntent().getStringExtra("come_from");
		//  来源抵用券
		coupon_type_t = getIntent().getIntExtra("coupon_type_t",-1);
		
		setContentView(R.layout.user_register);

		if (isComefromCenter()) {// 等于userCenter
			DDService.setTitle(mthis, "完善信息", null,
					null);
		}else {
			DDService.setTitle(mthis, "注册", null,
					null);
		}
		((TextView) findViewById(R.id.zcxy))
				.setText(Html.fromHtml("<u>用户协议</u>"));
		findViewById(R.id.zcxy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, WebViewActivity.class);
				it.putExtra("url",
						"http://mobile.example/coupongold/agreement.jsp");
				startActivity(it);
			}

		});

		tvtip = (TextView) findViewById(R.id.tvtip);
		cbpass = (CheckBox) findViewById(R.id.cbpass);
		btnMa = (Button) findViewById(R.id.btnMa);
		ll2 = (RelativeLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		loginuseraccount = (EditText) findViewById(R.id.loginuseraccount);
		delete_all_iv = (ImageView) findViewById(R.id.delete_all_iv);
		delete_all_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginuseraccount.setText(null);
			}
		});
		
		// Outside userCenter mode each edit reclassifies the account through resetcodeBtn.
		loginuseraccount.addTextChangedListener(watcher);
		
		loginuseraccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon is visible only while the account field has focus.
				if(hasFocus){
					delete_all_iv.setVisibility(View.VISIBLE);
				}else {
					delete_all_iv.setVisibility(View.GONE);
				}
			}
		});
		
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		loginPassword = (EditText) findViewById(R.id.loginPassword);

		cbpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbpass.setText("显示密码");
					loginPassword
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					cbpass.setText("隐藏密码");
					loginPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					loginPassword.postInvalidate();

				}
			}
		});
		btnMa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String lo_name = loginuseraccount.getText()
						.toString();

				// The request is refused for an empty account (message depends on mode) or, in
				// userCenter mode, a non-mobile number; only then is btnMa disabled and GetNumAsy
				// started.
				if ((lo_name == null || (lo_name != null && lo_name.trim()
						.equals(""))) && isComefromCenter()) {// 用户中心完登录验证
					DdUtil.showTip(mthis, "手机号不能为空！");
					loginuseraccount.startAnimation(shake);
				} else if ((lo_name == null || (lo_name != null && lo_name
						.trim().equals("")))
						&& !isComefromCenter()) {

					DdUtil.showTip(mthis, "用户名不能为空！");
					loginuseraccount.startAnimation(shake);
				} else if (isComefromCenter()
						&& !checkPhoneNumber(lo_name)) {
					DdUtil.showTip(mthis, "必须使用手机号码完善信息！");
					loginuseraccount.startAnimation(shake);
				} else {
					// Disabling before execute stops a second tap from launching another request;
					// onPostExecute failures, dialog cancel or countdown expiry re-enable it.
					btnMa.setClickable(false);
					// 获取验证码
					GetNumAsy gna = new GetNumAsy();
					gna.execute();
				}

			}
		});
		nickname = (EditText) findViewById(R.id.register_nick);
		loginBut = (Button) findViewById(R.id.login_new);
		progressDialog = new ProgressDialog(mthis);
		shake = AnimationUtils.loadAnimation(mthis, R.anim.shake);
		butanimation = AnimationUtils.loadAnimation(mthis,
				R.anim.changealpha_but);
		userManger = UserManager.getInstance();
		bind = getIntent().getBooleanExtra("bind", false);
		// Must run after loginBut is looked up above, since it only attaches the click listener to
		// it.
		regUser();

		ll4 = (LinearLayout) findViewById(R.id.ll4);
		// In userCenter mode the watcher never toggles the code rows, so they are shown here and
		// the account accepts digits only.
		if (isComefromCenter()) {
			nickname.setHint(DdUtil.getUserNickName(mthis));
			whereComeForm = true;
			loginuseraccount.setHint("手机号");
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
			btnMa.setText("获取验证码");
			progressDialog.setMessage("正在完善信息,请稍候...");
			loginBut.setText("完善");
			loginuseraccount.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {

			// regtip is static state on DDService; when non-blank it is inserted into the account
			// hint.
			if (DDService.regtip != null && !"".equals(DDService.regtip.trim())) {
				loginuseraccount.setHint("手机号(" + DDService.regtip
						+ ")/Email");
			} else {
				loginuseraccount.setHint("手机号/Email");
			}
			progressDialog.setMessage("正在注册,请稍候...");
			loginBut.setText("注册");
		}
		boolean from_code = getIntent().getBooleanExtra("from_code", false);
		if (from_code) {
			DdUtil.showTip(mthis, "您为微博账户，需要完善示例账户信息才能继续");
		}

	}

	/**
	 * 判断是否来自个人中心
	 */
	private boolean isComefromCenter() {
		// True only for the exact value "userCenter"; null gives false.
		boolean result = false;
		if (come_from != null && "userCenter".equals(come_from)) {
			result = true;
		}
		return result;
	}

	/**
	 * True only when DdUtil.isMobileNO returns 1; an exception yields false.
	 */
	public boolean isMobilePhone(String phone) {
		boolean result = false;
		try {
			if (DdUtil.isMobileNO(phone) == 1)
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	protected void resetcodeBtn(String phoneNumber) {
		// Return code 1 means mobile; 2 and 3 hide the code rows, stop a running countdown through
		// numflag and reset the button, so switching to an email mid-countdown frees the button at
		// once. Any other code leaves state as it is.
		switch (DdUtil.isMobileNO(phoneNumber)) {
		case 1:
			// 输入手机号时
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
			isMobile = true;
			break;
		case 2:
		case 3:
			// 输入非手机号时
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
			isMobile = false;
			numflag = false;
			btnMa.setClickable(true);
			btnMa.setText("获取验证码");
			second = 0;
			break;
		}
	}

	/**
	 * 验证昵称字节长度
	 * 
	 * @param text
	 * @return 长度不合法时为true
	 */
	private boolean checkLength(String text) {
		// Compares byte length in the default charset with character length to detect non-ASCII
		// text. Under UTF-8, "张三" is 6 bytes against 2 characters and takes the 27-byte limit
		// (about 9 such characters); ASCII "ab" passes, while "a" or 19 ASCII characters fail.
		// Null or empty returns false; regUser rejects empty nicknames before this.
		boolean result = false;
		if (text != null && !"".equals(text)) {
			// 字节长度
			int len = text.getBytes().length;
			// 字符长度
			int tmp_len = text.length();
			if (len > tmp_len && len > 27) {
				result = true;
			} else if (len == tmp_len && (len < 2 || len > 18)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 是否包含标点符号
	 * 
	 * @param text
	 * @return 包含时为true
	 */
	private boolean checkValidate(String text) {
		// Only the nine listed characters count; other punctuation passes. An exception, such as
		// null text, yields false.
		boolean result = false;
		try {
			if (text.contains("!") || text.contains("！") || text.contains("@")
					|| text.contains("#") || text.contains("￥")
					|| text.contains("%") || text.contains("。")
					|| text.contains(".")|| text.contains("&")) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 注册用户
	 */
	public void regUser() {

		loginBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The email match is consulted only inside the empty-account branch below.
				Pattern pmail = Pattern
						.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$"); // 创建匹配模式
				Matcher mm = pmail.matcher(loginuseraccount.getText()
						.toString());
				DdUtil.CheckNetwork(mthis, true);
				final String nickname_tmp = nickname.getText().toString();
				v.startAnimation(butanimation);
				final String pwd_tmp = loginPassword.getText().toString();
				// The first failing check shows a toast, shakes its field and stops. Order:
				// account, userCenter mobile rule, empty password, non-ASCII password, length
				// 6–12, code (only when isMobile), then three nickname checks skipped in
				// userCenter mode.
				if (loginuseraccount.getText().toString() == null
						|| "".equals(loginuseraccount.getText().toString()
								.trim())) {
					if (!checkPhoneNumber(loginuseraccount.getText().toString()) && mm.matches()) {
						// 提示用户
						DdUtil.showTip(mthis, "必须使用手机号码注册！");
					}
					if (isComefromCenter()) {
						Toast.makeText(getApplicationContext(), "手机号输入不能为空！",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), "用户名不能为空！",
								Toast.LENGTH_LONG).show();
					}
					loginuseraccount.startAnimation(shake);
				} else if (isComefromCenter()&&!checkPhoneNumber(loginuseraccount.getText().toString())) {
					// 必须填写手机号号码
					Toast.makeText(getApplicationContext(),
							"必须使用手机号码完善信息！",
							Toast.LENGTH_LONG).show();
					loginuseraccount.startAnimation(shake);
				} else if (loginPassword.getText().toString() == null
						|| "".equals(loginPassword.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "密码不能为空！",
							Toast.LENGTH_LONG).show();
					loginPassword.startAnimation(shake);
				} else if (pwd_tmp.getBytes().length != pwd_tmp.length()) {
					Toast.makeText(getApplicationContext(), "密码中不能包含中文！",
							Toast.LENGTH_LONG).show();
					loginPassword.startAnimation(shake);
				} else if (loginPassword.getText().length() < 6
						|| loginPassword.getText().length() > 12) {
					Toast.makeText(getApplicationContext(), "密码必须是6-12位字符！",
							Toast.LENGTH_LONG).show();
					loginPassword.startAnimation(shake);
				} else if ((yanzhengma.getText().toString() == null || "".equals(yanzhengma
						.getText().toString().trim()))
						&& isMobile) {
					Toast.makeText(getApplicationContext(), "验证码不能为空！",
							Toast.LENGTH_LONG).show();
					yanzhengma.startAnimation(shake);
				} else if (!isComefromCenter()&&(nickname_tmp == null || "".equals(nickname_tmp.trim()))) {
					// 在用户中心完善中不用输入昵称
					Toast.makeText(getApplicationContext(), "昵称不能为空！",
							Toast.LENGTH_LONG).show();
					nickname.startAnimation(shake);
				} else if (!isComefromCenter()&&checkLength(nickname_tmp)) {
					Toast.makeText(getApplicationContext(), "昵称必须是2-18位字符！",
							Toast.LENGTH_LONG).show();
					nickname.startAnimation(shake);
				} else if (!isComefromCenter()&&checkValidate(nickname_tmp)) {
					Toast.makeText(
							getApplicationContext(),
							"昵称仅限中文，字母，数字，下划线！ ", Toast.LENGTH_LONG).show();
					nickname.startAnimation(shake);
				} else {
					String thirdusername = "";
					String nickname_t, user_id;
					// In userCenter mode a blank nickname falls back to the stored one, and the
					// user id and third-party name come from stored user data.
					if (isComefromCenter()) {
						// 在用户中心完善信息中点击完善时
						String tempNickname = nickname.getText().toString();
						if (tempNickname == null
								|| "".equals(tempNickname)) {
							nickname_t = DdUtil.getUserNickName(mthis);// 完善信息用户名
																		// 昵称不能为空
						} else {
							nickname_t = tempNickname;
						}
						user_id = DdUtil.getUserId(mthis);
						thirdusername = DdUtil.getUserName(mthis);
						bind = true;
					} else {
						nickname_t = nickname.getText().toString();
						user_id = "";
					}
					// The watcher never updates isMobile in userCenter mode, so it is forced here.
					if(come_from!=null&&"userCenter".equals(come_from)){
						isMobile = true;//完善信息时使用
					}
					 String account_name = loginuseraccount.getText().toString();
					 cur_account_name = account_name;
					// The result arrives in OnLogin; uid -1 means failure and msg carries the
					// reason.
					UserManager.getInstance().userReg(mthis, isMobile, bind,
							account_name,
							thirdusername, loginPassword.getText().toString(),
							yanzhengma.getText().toString(), nickname_t,

							user_id, 
							new IUserLoginCallBack() {
								@Override
								public void OnLogin(int uid, String msg) {
									
									// Nickname failures get a dialog instead of the toast used for
									// other failures.
									if (uid == -1 && msg!=null&&msg.contains("昵称")) {
										DdUtil.showSingleTipDialog(mthis, "提示", msg, null);
									}else if (uid == -1) {
										// For this device message the countdown is stopped and the
										// inputs re-enabled so a new code can be requested; the
										// catch absorbs the case where second_thread was never
										// started.
										if (msg!=null&&msg.contains("你的设备已经绑定多个账号")) {
											try {
												second_thread.interrupt();
											} catch (Exception e) {
												e.printStackTrace();
											}
											numflag = false;
											btnMa.setClickable(true);
											loginuseraccount.setEnabled(true);
											loginPassword.setEnabled(true);
											btnMa.setText("获取验证码");
											tvtip.setTextColor(Color.BLACK);
											tvtip.setText("验证码：会通过短信发送到您的手机");
											second = 0;
										
											
										}
										Toast.makeText(getApplicationContext(),
												msg, Toast.LENGTH_LONG).show();
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												mthis);
										// Only plain registration clears the login activity and
										// remembers the account name.
										if (isComefromCenter()) {
											builder.setMessage("完善信息成功");
										}else {
											builder.setMessage("注册成功");
											DdUtil.cleanAct("UserLoginActivity");
											DdUtil.writePreferences(mthis,
													Preferences.LAST_USERNAME,
													cur_account_name);
										}
										DialogInterface.OnClickListener llistener = new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												
												// Records "improve", then maps coupon_type_t: 1, 2
												// and 3 set results 10111, 10112 and 10113; -1 calls
												// the shared login callback or, without one, brings
												// MySpaceActivity forward with action "finish".
												// finish() runs in every case.
												DdUtil.writePreferencesBoolean(mthis, "improve", true);
												
												if (coupon_type_t == 1) {
													setResult(10111);
												} else if (coupon_type_t == 2) {
													setResult(10112);
												} else if (coupon_type_t == -1) {
													if (DdUtil.iLoginCallBack != null) {
														DdUtil.iLoginCallBack
																.OnLogin();
													} else {
														Intent it = new Intent(
																mthis,
																MySpaceActivity.class);
														it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
														it.putExtra("action",
																"finish");
														startActivity(it);
														if ((Build.VERSION.SDK_INT) >= 7) {
															overridePendingTransition(
																	R.anim.myspace_enter,
																	R.anim.no_anim);
														}
														// Static flag on DDService set alongside the
														// MySpaceActivity launch.
														DDService.refreshMySpace = true;
													}

												}else if (coupon_type_t == 3) {
															setResult(10113);
														}
												
												finish();
											}
										};
										builder.setTitle("提示:").setNegativeButton("确定",llistener).create().show();
									}
								}
							});
				}
			}
		});
	}

	/**
	 * 来自个人中心时检查是否为手机号码
	 * 
	 * @param phone
	 * @return 来自个人中心且为手机号码时为true
	 */
	private boolean checkPhoneNumber(String phone) {
		// 是否为手机号
		boolean result = false;
		// Outside userCenter mode this always returns false, whatever the input; inside it, an
		// exception from isMobileNO counts as a mobile number.
		if (come_from!=null&&"userCenter".equals(come_from)){ 
			try {
				if (DdUtil.isMobileNO(phone) == 1) {
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = true;
			}
		}else {
			result = false;
		}
		return result;
	}

	/**
	 * 获取验证码
	 */
	class GetNumAsy extends AsyncTask<Void, Void, String> {
		/**
		 * flag and reason are filled from the response; reason keeps its default text when no
		 * response is parsed.
		 */
		AlertDialog.Builder mBuilder;
		ProgressDialog mProgressDialog;
		String flag = "";
		String reason = "获取验证码出错";

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mthis);
			mProgressDialog.setMessage("正在获取验证码...");
			tvtip.setTextColor(Color.BLACK);
			tvtip.setText("验证码：会通过短信发送到您的手机");

			mBuilder = new AlertDialog.Builder(mthis).setPositiveButton(
					"确定", null);
			// Dismissing the progress dialog cancels the task; cancelling it via back also
			// restores the code button.
			mProgressDialog.show();
			mProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							GetNumAsy.this.cancel(true);
						}
					});
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					GetNumAsy.this.cancel(true);
					btnMa.setClickable(true);
					btnMa.setText("获取验证码");
					second = 0;
				}
			});
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// 3是手机没网络
			if (result.equals("3")) {
				btnMa.setClickable(true);
				btnMa.setText("获取验证码");
				second = 0;
				DdUtil.showDialog(mthis, "请先检查你的网络设备，然后重试!", null);
			} else if (result.equals("0")) {
				btnMa.setClickable(true);
				btnMa.setText("获取验证码");
				second = 0;
				AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
				builder.setMessage(reason);
				builder.setTitle("友情提示:").setNegativeButton("确定",new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						}).create().show();
			} else if (result.equals("1")) {
				tvtip.setTextColor(Color.RED);
				tvtip.setText("验证码已通过短信发送到您的手机");
				btnMa.setClickable(false);
				loginuseraccount.setEnabled(false);
				second = 0;
				// Each tick posts to the UI thread. At second 0 it shows 120, at 119 it shows 1,
				// and at 120 it stops and re-enables the inputs.
				second_thread = new Thread() {
					public void run() {
						try {
							numflag = true;
							while (numflag) {
								mthis.runOnUiThread(new Runnable() {
									public void run() {
										if (second > 119) {
											numflag = false;
											btnMa.setClickable(true);
											loginuseraccount.setEnabled(true);
											loginPassword.setEnabled(true);
											btnMa.setText("获取验证码");
											btnMa.setText("验证码已失效，请重新获取！");
											second = 0;
										} else {
											btnMa.setText("获取验证码("
													+ (120 - second) + ")");
										}
									}
								});
								// An interrupt from onDestroy or the callback lands in the catch
								// and ends the thread.
								Thread.sleep(1000);
								second++;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				second_thread.start();
				DdUtil.showDialog(mthis, "验证码将会在两分钟内发送到您手机上，请注意查收", null);
			} else {
				btnMa.setClickable(true);
				btnMa.setText("获取验证码");
				second = 0;
				DdUtil.showDialog(mthis, reason, null);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String flag = "";
			String url_str = DdUtil.getUrl(mthis, R.string.get_code);
			// The raw account text is appended as the mobileNum query parameter.
			String url = url_str + "?mobileNum="
					+ loginuseraccount.getText();

			boolean network = DdUtil.CheckNetwork(mthis);
			if (network) {
				try {

					CommonProtoBufResult.rs protobufMessage = NetUtil.getCommonJsonResult(mthis, url,false,null);

					CommonProtoBufResult.Map infoMap = protobufMessage.getInfoMap();
					// Stored on the task and copied to the local flag, which is what is returned.
					this.flag = infoMap.get("flag");
					reason = infoMap.get("reason");
					flag = this.flag;

				} catch (Exception e) {
					e.printStackTrace();
					// "4" marks a request or parse failure and reaches the final else of
					// onPostExecute.
					flag = "4";
				}

			} else {
				flag = "3";
			}
			return flag;
		}
	}
	
	private TextWatcher watcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			//非完善用户信息时执行
			if (come_from==null||(come_from != null && !"userCenter".equals(come_from))){
				resetcodeBtn(s.toString());
			}
			
		}
		
	};
	@Override
	protected void onDestroy() {
		// Stops the loop and wakes the sleeping thread so the countdown ends with the activity.
		numflag = false;
		if (second_thread != null) {
			second_thread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Starts at -1; onCreate replaces it with the coupon_type_t extra, which also defaults to -1.
	 */
	int coupon_type_t = -1;
	private Thread second_thread;
	private ImageView delete_all_iv;
	boolean whereComeForm = false;//控制信息完善的提示
	
}
