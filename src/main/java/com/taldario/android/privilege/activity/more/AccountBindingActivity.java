/*
 * Binds a third-party account to an app account. onCreate collects the platform type, the
 * third-party id and any prefilled credentials, and bindUser attaches the submit handler that
 * checks the two fields and calls UserManager.accountBinding. The result dialog and the back key
 * both close the screen, each with its own result code for the caller.
 */
package com.taldario.android.privilege.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.listener.IAccountBindingCallBack;

/**
 * 账号绑定界面
 */
public class AccountBindingActivity extends BaseActivity {

	UserManager userManger;
	EditText loginuseraccount, loginPassword;
	View account_binding;
	Animation butanimation, shake;
	private String platformtype;
	private String cur_username, cur_password;
	private String thirduserid;
	private boolean bind;
	@SuppressWarnings("unused")
	private boolean neediLoginCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored as the text of DdUtil.getAccType's value and sent as-is with the binding request.
		platformtype = String.valueOf(DdUtil.getAccType(mthis));
		bind = getIntent().getBooleanExtra("bind", false);
		cur_username = getIntent().getStringExtra("curr_username");
		cur_password = getIntent().getStringExtra("curr_pwd");
		// When bind is set, the third-party id comes from the intent; otherwise the current user
		// id is used.
		if (bind) {
			thirduserid = getIntent().getStringExtra("thirdid");
		} else {
			thirduserid = DdUtil.getUserId(mthis);
		}

		setContentView(R.layout.account_binding);

		butanimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);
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
		account_binding = findViewById(R.id.account_binding);
		shake = AnimationUtils.loadAnimation(mthis, R.anim.shake);
		loginuseraccount.setText(cur_username);
		loginPassword.setText(cur_password);
		userManger = UserManager.getInstance();
		// Must run after account_binding is found above, because it sets that view's click
		// listener.
		bindUser();

		DDService.setTitle(mthis, "绑定丁丁账号");
	}

	/**
	 * 绑定用户
	 */
	public void bindUser() {
		account_binding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(butanimation);
				// An empty or whitespace-only field shows a toast and shakes instead of sending
				// the request; the username is checked before the password.
				if (loginuseraccount.getText().toString() == null || "".equals(loginuseraccount.getText().toString().trim())) {
					Toast.makeText(mthis, "用户名不能为空", Toast.LENGTH_LONG).show();
					loginuseraccount.startAnimation(shake);
				} else if (loginPassword.getText().toString() == null || "".equals(loginPassword.getText().toString().trim())) {
					Toast.makeText(mthis, "密码不能为空", Toast.LENGTH_LONG).show();
					loginPassword.startAnimation(shake);
				} else {
					String accout = loginuseraccount.getText().toString();
					String loginPassworda = loginPassword.getText().toString();
					userManger.accountBinding(mthis, accout, platformtype, thirduserid, loginPassworda, new IAccountBindingCallBack() {
						@Override
						public void onBinded(final int uid, String msg) {
							final AlertDialog.Builder b = new AlertDialog.Builder(mthis).setTitle("友情提示：").setMessage(msg);
							b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// A uid of -1 keeps the screen open so the user can retry, and
									// any other uid returns result 1001 and finishes.
									// refreshMySpace is set in both cases.
									if (uid != -1) {
										mthis.setResult(1001);
										finish();
									}
									DDService.refreshMySpace = true;
								}
							}).create();
							b.show();
						}
					});
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) reports result 55 with action "finish" before
		// finishing; super still handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent it = new Intent();
			it.putExtra("action", "finish");
			setResult(55, it);
			ClassIndex.getIndex(DdUtil.getClassName(mthis));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
