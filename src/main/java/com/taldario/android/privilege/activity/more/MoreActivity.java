/*
 * Builds the "more" tab screen, where each row either opens another activity, runs a service
 * action, or toggles a boolean preference. onCreate does all the wiring: it reads each stored
 * preference to set a checkbox's initial state, and the checkbox's click handler writes the new
 * state back. The push toggle also reports the choice to the server and starts or stops the push
 * service. Rows bound through @ViewInject name click as their handler, so those taps go through
 * click(View). showUserCenter refreshes the nickname in onCreate, onStart and onRestart. Debug
 * builds add a data-source switch that clears cached data versions, logs the user out and restarts
 * the app.
 */
package com.taldario.android.privilege.activity.more;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.UserLoginActivity;
import com.taldario.android.privilege.activity.LoginWeiboActivity;
import com.taldario.android.privilege.activity.RecommendAct;
import com.taldario.android.privilege.activity.UserWatchAct;
import com.taldario.android.privilege.activity.publish.PublishActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.util.MyQuery;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class MoreActivity extends BaseActivity{
	SharedPreferences preferences;
	CheckBox cb,cb_2g3g;
	private CheckBox cbx_push;
	RelativeLayout rl_app;
	public static final int MAIN=10;

	String userName,uid;
	@ViewInject(id = R.id.img_new)
	ImageView img_new;
	@ViewInject(click = "click", id = R.id.faq)
	View faqView;
	@ViewInject(click = "click", id = R.id.kf_phone_botton)
	View mCallllView;
	@ViewInject(id = R.id.txt_version)
	TextView txt_version;
	@ViewInject(click = "click", id = R.id.rl_mysay)
	View mSuggestView;
	/**
	 * Only the first back key event exits the whole app, because a held key produces repeats with
	 * a count above zero. Every key, including back, then returns false, so none is reported as
	 * consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			DdUtil.exitApp(mthis);
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Runs changebut(4) again each time the screen comes back to the front, not only once in
		// onCreate.
		changebut(4);
		super.onResume();
	}

	@ViewInject(click = "click", id = R.id.rl_qr)
	View rl_qr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privilege_more);
		DDService.setTitle(mthis, "更多", null, null);
		changebut(4);
		View myDd_Rl = findViewById(R.id.rl_mydd);
		myDd_Rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MoreActivity.this,
						UserLoginActivity.class);
				// The login screen is opened with the isTab flag and request code 1000.
				it.putExtra("isTab", true);
				startActivityForResult(it, 1000);
			}
		});
		
		aq.id(R.id.near_watch).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis,UserWatchAct.class);
				startActivity(it);	
			}
		});
		
		rl_app = (RelativeLayout) findViewById(R.id.rl_app);
		// For these three channel codes, the app recommendation row, the FAQ divider and the shop
		// row are hidden. The rl_app listener is still attached later, but it has no effect while
		// the row is gone.
		if("ANZH".equals(AndroidUtil.getChannel(mthis))||"SUNG".equals(AndroidUtil.getChannel(mthis)) || "OTHH".equals(AndroidUtil.getChannel(mthis))){
			rl_app.setVisibility(View.GONE);
			findViewById(R.id.line_faq).setVisibility(View.GONE);
			findViewById(R.id.rl_shop).setVisibility(View.GONE);
		}
		View rl_picbuff = findViewById(R.id.rl_picbuff);
		rl_picbuff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				 DDService.ClearBuff(mthis);
			}
		});

		View sync_Rl = findViewById(R.id.rl_sync);
		sync_Rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,
						LoginWeiboActivity.class);
				startActivity(intent);
			}
		});
		cb = (CheckBox) findViewById(R.id.iv_check);
		final TextView tv_showpic = (TextView) findViewById(R.id.tv_showpic);
		cb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sets the shared static refreshNear flag so that code elsewhere reading it knows
				// the picture setting changed.
				DDService.refreshNear = true;
				if (cb.isChecked()) {
					tv_showpic.setText(Html
							.fromHtml("2G/3G网络下显示图片"));
					DdUtil.setShowPic(mthis, true);
				} else {
					tv_showpic.setText(Html
							.fromHtml("2G/3G网络下显示图片"));
					DdUtil.setShowPic(mthis, false);
				}
			}
		});
		// A missing showpic key counts as true, so a fresh install starts with the box checked.
		if (DdUtil.getPreferences(mthis).getBoolean("showpic", true)) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		if (DdUtil.getPreferences(mthis).getBoolean("showpic", true)) {
			tv_showpic.setText(Html
					.fromHtml("2G/3G网络下显示图片"));
		} else {
			tv_showpic.setText(Html
					.fromHtml("2G/3G网络下显示图片"));
		}
		cbx_push = (CheckBox) findViewById(R.id.cbx_push);
		// A missing ispush key counts as true, so push is treated as enabled until the user turns
		// it off.
		final boolean ispush = DdUtil.readPreferencesBoolean(mthis, "ispush",
				true);
		if (ispush) {
			cbx_push.setChecked(true);
		} else {
			cbx_push.setChecked(false);
		}
		cbx_push.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports needpush=1 or 0 plus the device key to the server, with no loading
				// indicator and a null callback. The push service is started or stopped only when
				// the preference write reports success.
				if (cbx_push.isChecked()) {
					DdUtil
							.getBin(
									mthis,
									DdUtil.getUrl(mthis,
											R.string.update_push_status)
											+ "?needpush=1" + "&deviceid="
											+ Preferences.PRIMARYKEY,
									DdUtil.LoadingType.NOLOADING, null);
					boolean isWritten = DdUtil.writePreferences(mthis,
							"ispush", true);
					if (isWritten) {
						DDService.StartPushService(mthis);
					}
				} else {
					DdUtil
							.getBin(
									mthis,
									DdUtil.getUrl(mthis,
											R.string.update_push_status)
											+ "?needpush=0" + "&deviceid="
											+ Preferences.PRIMARYKEY,
									DdUtil.LoadingType.NOLOADING, null);
					boolean isWritten = DdUtil.writePreferences(mthis,
							"ispush", false);
					if (isWritten) {
						DDService.stopPushService(mthis);
					}
				}
			}

		});
		aq.id(R.id.service_tp).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DdUtil.callAlert(mthis);
			}
		});

		rl_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, RecommendAct.class);
				startActivity(it);
			}
		});

		final CheckBox cbx_zhifubao_package = (CheckBox) findViewById(R.id.cbx_zhifubao_package);
		// A missing key defaults to true, the same default as the other toggles on this screen.
		boolean isSynchroTozhifubao = DdUtil.readPreferencesBoolean(mthis,
				"isSynchroTozhifubao", true);
		if (isSynchroTozhifubao) {
			cbx_zhifubao_package.setChecked(true);
		} else {
			cbx_zhifubao_package.setChecked(false);
		}
		cbx_zhifubao_package.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cbx_zhifubao_package.isChecked()) {
					DdUtil.writePreferences(mthis, "isSynchroTozhifubao", true);
				} else {
					DdUtil.writePreferences(mthis,
							"isSynchroTozhifubao", false);
				}
			}
		});
		
		txt_version.setText("v" + DdUtil.appversionStr);
		// The static isnewversion flag on DDService decides between showing the new-version badge
		// and labelling the update row as already up to date.
		if (DDService.isnewversion) {
			aq.id(img_new).visible();
		} else {
			aq
					.id(R.id.tv_update)
					.text("版本更新(已是最新版)");
		}
		RelativeLayout rl_upapp = (RelativeLayout) findViewById(R.id.rl_upapp);
		// The SUNG channel hides the update row entirely, so it gets no click handler.
		if ("SUNG".equals(AndroidUtil.getChannel(mthis))) {
			rl_upapp.setVisibility(View.GONE);
		} else {
			rl_upapp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Resets newSettingFlag to an empty string before requesting the update check.
					DdUtil.setPreferStr(mthis, "newSettingFlag", "");
					if(AndroidUtil.isDebug()){
						DDService.checkAppUpdate(mthis, true,true);
					}else{
						DDService.checkAppUpdate(mthis, true,true);
					}
				}
			});
		}
		// onStart runs after onCreate, so the nickname is filled here and then filled again at
		// start.
		showUserCenter();

		TextView submit = (TextView) this
				.findViewById(R.id.privilege_more_but);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, PublishActivity.class);
				startActivity(intent);
			}
		});
		// 调试版可切换正式和测试数据源
		if(AndroidUtil.isDebug()){
			aq.id(R.id.rl_data).visible();
			// The stored value is a string resource id, with the current DdUtil.urlresid as the
			// default. For example, a stored R.string.server_url_test shows the first staging
			// label, and any id other than the two test ids shows production.
			if(DdUtil.readPreferencesInt(mthis, Preferences.dataSoureUrl, DdUtil.urlresid)==R.string.server_url_test){
				aq.id(R.id.txt_data).text("当前:staging-a.example");
			}else if(DdUtil.readPreferencesInt(mthis, Preferences.dataSoureUrl, DdUtil.urlresid)==R.string.server_url_test_c){
				aq.id(R.id.txt_data).text("当前:staging-b.example");
			}else{
				aq.id(R.id.txt_data).text("当前:正式数据");
			}
			aq.id(R.id.txt_data).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
						String[] listStr={"正式数据","staging-a.example","staging-b.example"};
						DdUtil.showListDlg(mthis, listStr, "请选择数据", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// arg1 is the index into listStr: 0 selects production, 1 the
								// first staging source and 2 the second.
								switch (arg1) {
									case 0:
										DdUtil.urlresid=R.string.server_url;
										aq.id(R.id.txt_data).text("当前:正式数据");
										break;
									case 1:
										DdUtil.urlresid=R.string.server_url_test;
										aq.id(R.id.txt_data).text("当前:staging-a.example");
										break;
									case 2:
										DdUtil.urlresid=R.string.server_url_test_c;
										aq.id(R.id.txt_data).text("当前:staging-b.example");
										break;
									default:
										break;
								}
								SharedPreferences preferences = DdUtil
										.getPreferences(mthis);
								// Removes the keys dataversion_new0 through dataversion_new999, so
								// cached data versions from the old source are not reused. Each
								// removal gets its own editor and commit.
								for (int i = 0; i < 1000; i++) {
									SharedPreferences.Editor editor = preferences
											.edit();
									editor.remove("dataversion_new" + i);
									editor.commit();
								}
								SharedPreferences.Editor editor = preferences
										.edit();
								editor.remove("city_dataversion_new");
								editor.commit();
								// The user is logged out and the chosen resource id is saved
								// before the restart, so the restarted app starts logged out and
								// reads the new source from preferences.
								UserManager.getInstance().userQuit(mthis);
								DdUtil.writePreferencesInt(mthis, Preferences.dataSoureUrl, DdUtil.urlresid);
								DDService.restartApp(mthis);
							}
						});
					}
				});
		}

	}

	/**
	 * Shows the stored nickname when a user is logged in, and an empty label otherwise.
	 */
	public void showUserCenter(){
		TextView tv_UserName = (TextView) findViewById(R.id.tv_my_username);
		if (DdUtil.isUserLogin(mthis)) {
				 userName = DdUtil.getUserNickName(mthis);
				 tv_UserName.setText(userName);
		} else {
			tv_UserName.setText("");
		}
		changebut(4);
	}
	@Override
	public void onStart() {
		showUserCenter();
		   super.onStart();
		}
	@Override
	public void onRestart() {
		showUserCenter();
		super.onRestart();
	}
	/**
	 * Scans every installed package, skips any whose FLAG_SYSTEM bit is set, and returns true if a
	 * non-system package has the given name. A null package list gives false, and the loop keeps
	 * going after a match.
	 */
	public boolean isThisPackageName(Context context, String packagename) {
		boolean isSuccess = false;
		List<PackageInfo> paklist = context.getPackageManager()
				.getInstalledPackages(0);
		if (paklist != null) {
			for (int i = 0; i < paklist.size(); i++) {
				PackageInfo pak = paklist.get(i);
				if (pak != null) {
					if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {
						if (pak.applicationInfo.packageName.equals(packagename)) {
							isSuccess = true;
						}
					}
				}
			}
			return isSuccess;
		}
		return isSuccess;
	}

	/**
	 * 按钮触发事件
	 * 
	 * @param view
	 */
	public void click(View view) {
		Intent it;
		// Dispatches the rows whose @ViewInject annotation names click, choosing the action by the
		// tapped view's id. Other ids do nothing.
		switch (view.getId()) {

		// 2维码扫描
		case R.id.rl_qr:
			DDService.search2dCode(mthis);
			break;
		case R.id.rl_mysay:
			it = new Intent(mthis, ProposalActivity.class);
			startActivity(it);
			break;
		case R.id.faq:
			toFaqWeb();
			break;
		case R.id.kf_phone_botton:
			DdUtil.callAlert(mthis);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the FAQ page in WebViewActivity with a progress bar, a visible title bar and the given
	 * title, using request code 100.
	 */
	private void toFaqWeb() {
		String url = "http://mobile.example/activity/coupon2013showwap/20131114Ngaozhi.jsp";
		Intent intent = new Intent(mthis,
				WebViewActivity.class);
		intent.putExtra("isneedpg", true);//有进度条
		intent.putExtra("hidetit", false);
		intent.putExtra("tit", "常见问题");
		intent.putExtra("url", url);
		startActivityForResult(intent, 100);
	}
}
