/*
 * Shows the signed-in user's account page and routes its rows to the nickname, password,
 * phone-binding, register and logout flows. onCreate finds views through initAllControls and wires
 * click listeners once. onResume calls initData on every return to rebuild the display from DdUtil
 * values and DDService fields. The layout depends on the account type: 0 uses the ll1 block with
 * phone binding, while other types use the ll2 block with a provider icon and nickname. Results
 * from child screens and a missing user id are handled in onActivityResult, which may send the
 * user to login.
 */
package com.taldario.android.privilege.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.UserLoginActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserCenterActivity extends BaseActivity {
	public static final int MAIN = 10;
	TextView tvtitle;
	TextView txt_bind;
	TextView tv_bindweico;// 绑定微博
	Button login_out;// 登录出
	View rl_changecallname;// 更改昵称
	View rl_bindphone;// 绑定手机
	View rl_bindweico;// 绑定微博
	View rl_pwd;// 更改密码
	View ll2;// 第三方ui
	TextView tv_bind2, tv_bind;// 手机号码|微博名字
	LinearLayout llright2;// 箭头+Toast
	LinearLayout llright;// 箭头+Toast
	SharedPreferences preferences;
	View ll1;// 顶点ui
	TextView tv_bind_wait, tv_pass, third_txt_bind,tv_my_secondname;// 昵称
	View rl_bind_wait, rl_bind;// 等待绑定
	
	private int from_usercenter_rescode = 12;   //用户中心点击退出按钮返回码
	String uid;
	@ViewInject(id = R.id.tv_bindphone)
	TextView mBindText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.priviliege_user_center);// 加载视图布局
		initAllControls();// 实例化所有控件

		// initData, run from onResume, later replaces this with an "账号: " prefixed name.
		tvtitle.setText(DdUtil.getUserName(mthis));
		DDService.setTitle(mthis, "个人设置");
		// Only an exactly empty stored phone counts as unbound here, and in that case the row is
		// shown. Its click opens registration in bind mode and closes this screen.
		if (!"".equals(DdUtil.getUserPhone(mthis))) {
			rl_bind_wait.setVisibility(View.GONE);
			rl_bind_wait.setOnClickListener(null);
		} else {
			rl_bind_wait.setVisibility(View.VISIBLE);
			rl_bind_wait.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mthis, UserRegisterActivity.class);
					intent.putExtra("bind", true);
					intent.putExtra("come_from", "userCenter");
					// finish() runs before startActivity, so this screen is not left on the back
					// stack.
					finish();
					startActivity(intent);

				}
			});
		}
		rl_bindweico.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		rl_bindphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String phone = DdUtil.getUserPhone(mthis);
				// The number is read at click time. A null or empty number opens the add flow;
				// otherwise ReBindPhoneActivity gets it as the "phone" extra, which it shows as
				// the bound number.
				if (StrUtil.isNullOrEmpty(phone)) {
					// 绑定手机
					intent.setClass(mthis, AddPhoneActivity.class);
				} else {
					// 修改绑定的手机
					intent.setClass(mthis, ReBindPhoneActivity.class);
					intent.putExtra("phone", phone);
				}
				startActivity(intent);
				finish();
			}
		});
		rl_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, UserPasswordActivity.class);
				// Request code 2; the result reaches onActivityResult, where only result codes
				// 1001 and 1002 get special handling.
				startActivityForResult(intent, 2);
			}
		});
		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mthis)
						.setTitle("友情提示")
						.setMessage("确认要退出吗?");
				builder.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface d, int w) {
								// Nothing happens unless userQuit reports success. On success the
								// caller gets result code 12 with "userQuit" true, a pending
								// DdUtil.dtAsyncTask is cancelled if one is set, and the dialog
								// and screen close.
								if (UserManager.getInstance().userQuit(mthis)) {
									Intent intent = new Intent();
									intent.putExtra("userQuit", true);
									mthis.setResult(
											from_usercenter_rescode, intent);
									if(DdUtil.dtAsyncTask != null){
										
										System.out.println("没有取消myspace中的线程");
										DdUtil.dtAsyncTask.cancel(true);
									}
									d.cancel();
									finish();
								}

							}
						})
						.setNegativeButton(
								"取消", null)
						.create();
				builder.show();
			}
		};
		rl_changecallname.setOnClickListener(new OnClickListener() {// 更改昵称

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mthis,
								UserNickNameActivity.class);
						startActivity(intent);
					}
				});
		login_out.setOnClickListener(listener);// 退出

	}

	/**
	 * 重置ui
	 */
	private void initData() {
		// 0 selects the native-account layout; any other value selects the third-party layout.
		int accType = DdUtil.getAccType(mthis);
		ImageView imgico = (ImageView) findViewById(R.id.imgico);
		tvtitle.setText("账号: " + DdUtil.getUserName(mthis));
		if (accType == 0) {// 丁丁
			imgico.setVisibility(View.GONE);
			ll1.setVisibility(View.VISIBLE);// 显示id1
			ll2.setVisibility(View.GONE);// 隐藏id2
			String nickname = DdUtil.getUserNickName(mthis);
			// A null nickname falls back to the user name; an empty one is shown as is.
			if (nickname == null) {
				nickname = DdUtil.getUserName(mthis);
			}
			tv_my_secondname.setText(nickname);// 丁丁用户昵称

			String phone = DdUtil.getUserPhone(mthis);// 绑定手机后id2
			// The hint bubble is shown only when the completion text is non-null and non-empty.
			if (DDService.person_phone_complete != null && !"".equals(DDService.person_phone_complete)) {
				llright2.setVisibility(View.VISIBLE);
			}else{
				llright2.setVisibility(View.GONE);
			}
			// Unbound accounts show the completion text in the bubble. A bound phone always hides
			// the bubble and shows the number in tv_bind2 instead.
			if ("".equals(phone)) {// 没有绑定手机
				llright2.setBackgroundResource(R.drawable.paopao_r);// 显示paopao
				tv_bind.setText(DDService.person_phone_complete);
				mBindText.setText("绑定手机");
			} else {// 已绑定手机
				llright2.setVisibility(View.GONE);
				tv_bind2.setVisibility(View.VISIBLE);
				tv_bind2.setText(DdUtil.getUserPhone(mthis));
				mBindText.setText("修改绑定手机");
			}
		} else {// 第三方
			// Same non-empty test as the native branch, on the third-party completion text.
			// tv_bind_wait shows that text until a phone is stored, then "已完善".
			if (DDService.person_set_complete != null && !DDService.person_set_complete.equals("")) {
				llright.setVisibility(View.VISIBLE);
			} else {
				llright.setVisibility(View.GONE);
			}
			llright.setBackgroundResource(R.drawable.paopao_r);
			if ("".equals(DdUtil.getUserPhone(mthis))) {
				tv_bind_wait.setText(DDService.person_set_complete);// 没绑定丁丁账号显示数字
			} else {
				tv_bind_wait.setText("已完善");// 绑定丁丁账号显示已完善
			}
			imgico.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);// 显示id2
			ll1.setVisibility(View.GONE);// 隐藏id1
			// Types 1 to 4 read that provider's saved nickname from preferences. Type 5 and
			// unknown types use the stored user nickname and only differ in the icon.
			switch (accType) {
			case 1:// sina
				imgico.setBackgroundResource(R.drawable.xinlang_login);
				third_txt_bind.setText("新浪昵称：");
				String t_nickname = DdUtil.readPreferences(mthis, "last_sina_nickname", "");// 第三方昵称
				setNickname(t_nickname);
				break;
			case 2:// tecent
				imgico.setBackgroundResource(R.drawable.tengxun_login);
				third_txt_bind.setText("腾讯昵称：");
				String t_nickname2 = DdUtil.readPreferences(mthis, "last_tencent_nickname", "");
				setNickname(t_nickname2);
				break;
			case 3:// renren
				imgico.setBackgroundResource(R.drawable.renren_icon);
				String t_nickname3 = DdUtil.readPreferences(mthis, "last_renren_nickname", "");
				third_txt_bind.setText("人人昵称：");
				setNickname(t_nickname3);
				break;
			case 4:// kaixin
				imgico.setBackgroundResource(R.drawable.kaixin_login);
				String t_nickname4 = DdUtil.readPreferences(mthis, "last_kaixin_nickname", "");
				third_txt_bind.setText("开心昵称：");
				setNickname(t_nickname4);
				break;
			case 5:// 支付宝
				imgico.setBackgroundResource(R.drawable.alipay_logo);
				setNickname(DdUtil.getUserNickName(mthis));
				break;
			default:
				setNickname(DdUtil.getUserNickName(mthis));
				break;
			}

		}
	}

	private void setNickname(String t_nickname) {
		// A null or empty third-party nickname falls back to the stored one. A non-empty one
		// overwrites the stored nickname.
		if (StrUtil.isNullOrEmpty(t_nickname)) {
			t_nickname = DdUtil.getUserNickName(mthis);
		} else {
			DdUtil.setUserNickName(mthis, t_nickname);
		}
		// comeFrom returns an empty suffix for types outside 0 to 4. A type-5 account, for
		// example, shows the bare nickname.
		txt_bind.setText(t_nickname + comeFrom());
	}

	/**
	 * 根据账号类型判断账号从何而来
	 */
	private String comeFrom() {
		// The account type is read again on each call.
		String source = "";

		switch (DdUtil.getAccType(mthis)) {
		case 0:// 丁丁
			source = "(来自丁丁)";
			break;
		case 1:// sina
			source = "(来自sina)";
			break;
		case 2:// tecent
			source = "(来自腾讯)";
			break;
		case 3:// renren
			source = "(来自人人)";
			break;
		case 4:// kaixin
			source = "(来自开心)";
			break;
		}
		return source;
	}

	/**
	 * 初始化控件
	 */
	private void initAllControls() {
		// third_txt_bind is bound to R.id.txt_bind, which holds the provider label, while txt_bind
		// below is bound to R.id.txt_bind_nick, which holds the nickname.
		third_txt_bind = (TextView) findViewById(R.id.txt_bind);// 昵称
		tv_bind2 = (TextView) findViewById(R.id.tv_bind2);// 绑定手机号码
		llright = (LinearLayout) findViewById(R.id.llright);
		tvtitle = (TextView) findViewById(R.id.tvname);
		tv_my_secondname = (TextView) findViewById(R.id.tv_my_secondname);
		tv_bindweico = (TextView) findViewById(R.id.tv_bindweico);// 绑定微博
		tv_bind = (TextView) findViewById(R.id.tv_bind);// 绑定
		txt_bind = (TextView) findViewById(R.id.txt_bind_nick);
		tv_bind_wait = (TextView) findViewById(R.id.tv_bind_wait);
		tv_pass = (TextView) findViewById(R.id.tv_pass);
		llright2 = (LinearLayout) findViewById(R.id.llright2);
		login_out = (Button) findViewById(R.id.login_out);
		ll1 = (LinearLayout) findViewById(R.id.llone);
		ll2 = (LinearLayout) findViewById(R.id.lltwo);
		rl_changecallname = (RelativeLayout) findViewById(R.id.rl_changecallname);// 更改昵称
		rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);// 更改密码
		rl_bindphone = (RelativeLayout) findViewById(R.id.rl_bindphone);// 绑定手机
		rl_bindweico = (RelativeLayout) findViewById(R.id.rl_bindweico);// 绑定微博
		rl_bind = (RelativeLayout) findViewById(R.id.rl_bind);// 修改绑定信息
		rl_bind_wait = (RelativeLayout) findViewById(R.id.rl_bind_wait);// 等待绑定

	}

	@Override
	protected void onResume() {
		// initData runs before super.onResume, so the page is rebuilt each time the user returns,
		// for example after editing the nickname.
		inti();
		super.onResume();
	}

	private void inti() {

		initData();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 closes this screen and skips the login check below. 1002 refreshes the phone text
		// when a phone is now stored.
		if (resultCode == 1001) {
			finish();
			return;
		} else if (resultCode == 1002) {
			if (!"".equals(DdUtil.getUserPhone(mthis))) {
				llright2.setBackgroundDrawable(null);
				tv_bind.setText(DdUtil.getUserPhone(mthis));
			}
		}
		// A null user id or "-1" is treated as signed out; the login screen is opened with "isTab"
		// and this screen closes.
		if (DdUtil.getUserId(mthis) == null || DdUtil.getUserId(mthis).equals("-1")) {
			Intent intent = new Intent(mthis, UserLoginActivity.class);
			intent.putExtra("isTab", true);
			startActivityForResult(intent, 100);
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A single back press closes the screen, while key repeats are ignored. The method returns
		// false for every key without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					finish();
		}
		return false;
	}

}
