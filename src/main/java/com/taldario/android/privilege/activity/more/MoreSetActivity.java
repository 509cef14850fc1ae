/*
 * Builds the system settings screen. It repeats the picture, push, cache, sync, app recommendation
 * and package-sync rows of the more tab, adds a check for updates, and adds an option to clear
 * expired coupons. onCreate reads each stored boolean to set the initial checkbox state, and the
 * click handlers write changes back to preferences. Each time the screen resumes it asks DDService
 * for the message count.
 */
package com.taldario.android.privilege.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.LoginWeiboActivity;
import com.taldario.android.privilege.activity.RecommendAct;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;

/**
 * 系统设置
 * 
 */
public class MoreSetActivity extends BaseActivity{
	CheckBox cb;
	private CheckBox cbx_push;
	RelativeLayout rl_app;

	@Override
	protected void onResume() {
		// Requests the message count with a null callback on every resume.
		DDService.getMessageNumber(mthis, null);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_set);
		DDService.setTitle(mthis, "系统设置", null, null);
		rl_app = (RelativeLayout) findViewById(R.id.rl_app);
		// Unlike the more tab, only the app recommendation row is hidden for these channels.
		if("ANZH".equals(AndroidUtil.getChannel(mthis))||"SUNG".equals(AndroidUtil.getChannel(mthis)) || "OTHH".equals(AndroidUtil.getChannel(mthis))){
			rl_app.setVisibility(View.GONE);
		}
		View rl_picbuff = findViewById(R.id.rl_picbuff);
		rl_picbuff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				 DDService.ClearBuff(mthis);
			}	
		});
		RelativeLayout upapp = (RelativeLayout) findViewById(R.id.rl_upapp);
		upapp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 // Uses the one-argument checkAppUpdate.
				 DDService.checkAppUpdate(mthis);
			}
		});
		View sync_Rl = findViewById(R.id.rl_sync);
		sync_Rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreSetActivity.this,
						LoginWeiboActivity.class);
				startActivity(intent);
			}
		});
		cb = (CheckBox) findViewById(R.id.iv_check);
		final TextView tv_showpic = (TextView) findViewById(R.id.tv_showpic);
		cb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DDService.refreshNear = true;
				if (cb.isChecked()) {
					tv_showpic.setText(Html.fromHtml("2G/3G网络下显示图片"));
					DdUtil.setShowPic(mthis, true);
				} else {
					tv_showpic.setText(Html.fromHtml("2G/3G网络下显示图片"));
					DdUtil.setShowPic(mthis, false);
				}
			}
		});
		if (DdUtil.getPreferences(mthis).getBoolean("showpic", true)){
			cb.setChecked(true);
		}else{
			cb.setChecked(false);
		}
		if (DdUtil.getPreferences(mthis).getBoolean("showpic", true)){
			tv_showpic.setText(Html.fromHtml("2G/3G网络下显示图片"));
		}else{
			tv_showpic.setText(Html.fromHtml("2G/3G网络下显示图片"));
		}
		cbx_push=(CheckBox) findViewById(R.id.cbx_push);
		// A missing ispush key counts as true, so the box starts checked on a fresh install.
		boolean ispush=DdUtil.readPreferencesBoolean(mthis, "ispush", true);
		if(ispush){
			cbx_push.setChecked(true);
		}else{
			cbx_push.setChecked(false);
		}
			cbx_push.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Here the push service is started whatever the write returns, and unchecking
					// only reports to the server and saves false; it does not call
					// stopPushService.
					if(cbx_push.isChecked()){
						DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.update_push_status)+"?needpush=1"+"&deviceid="+Preferences.PRIMARYKEY, DdUtil.LoadingType.NOLOADING, null);
						DdUtil.writePreferences(mthis, "ispush", true);
						DDService.StartPushService(mthis);
					}else{
						DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.update_push_status)+"?needpush=0"+"&deviceid="+Preferences.PRIMARYKEY, DdUtil.LoadingType.NOLOADING, null);
						DdUtil.writePreferences(mthis, "ispush", false);
					}
				}
				
			});
		
		// Sets up the expired-coupon checkbox from its stored value and attaches its listener.
		clearPriv();
		rl_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					 Intent it = new Intent(mthis,RecommendAct.class);
				     startActivity(it);
			}
		});
		
		final CheckBox cbx_zhifubao_package=(CheckBox)findViewById(R.id.cbx_zhifubao_package);
		// A missing isSynchroTozhifubao key defaults to true.
		boolean isSynchroTozhifubao=DdUtil.readPreferencesBoolean(mthis, "isSynchroTozhifubao", true);
		if(isSynchroTozhifubao)
			cbx_zhifubao_package.setChecked(true);
		else
			cbx_zhifubao_package.setChecked(false);
		cbx_zhifubao_package.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(cbx_zhifubao_package.isChecked()){
					DdUtil.writePreferences(mthis, "isSynchroTozhifubao", true);
				}else{
					DdUtil.writePreferences(mthis, "isSynchroTozhifubao", false);
				}
			}
		});
	}
	public void clearPriv(){
		// A missing clear_coupon key counts as true. The checked state is set before the listener
		// is attached, so setting it here does not write the preference or delete anything.
		CheckBox cb=(CheckBox) findViewById(R.id.expired_clear);
		if (DdUtil.readPreferencesBoolean(mthis, "clear_coupon", true)){
			cb.setChecked(true);
		}else{
			cb.setChecked(false);
		}
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning the option on saves it and immediately calls DBService.delOverdue.
				// Turning it off only saves false.
				if (isChecked) {
					DdUtil.writePreferences(mthis, "clear_coupon", true);
					DBService.delOverdue();
				} else {
					DdUtil.writePreferences(mthis, "clear_coupon", false);
				}
			}
		});
	}
}
