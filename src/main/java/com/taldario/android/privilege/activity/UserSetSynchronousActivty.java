/*
 * Shows a checkbox for Sina sync and keeps it matched to the two tokens stored in the "taldario"
 * preferences. Checking it opens LoginWeiboActivity with "needback" set to "false", and unchecking
 * it writes null for both token keys. onRestart reads the tokens again, so returning from the
 * login screen updates the box.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taldario.android.privilege.R;

/**
 * Screen for Sina sync. The box is checked only when both the access token and the token secret
 * are stored under "taldario".
 */
public class UserSetSynchronousActivty extends TaldarioActivity {
	TextView tv;
	CheckBox checkBox;
	String userId;
	String password2;
	SharedPreferences preferences;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.synchro);
		preferences = getSharedPreferences("taldario",
				Context.MODE_PRIVATE);
		//获取新浪授权信息
		userId = preferences.getString("sina_accessToken", null);
		password2 = preferences.getString("sina_accessTokenSecret", null);
		checkBox = (CheckBox) findViewById(R.id.radioBtn1);
		if(userId != null && password2 != null){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		// The listener is attached after the first setChecked, so the initial state set in
		// onCreate does not start a login or clear the tokens.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			//监听是否登陆或者注销
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				
				if (isChecked) {
					//跳转登陆新浪页面
					Intent intent = new Intent(UserSetSynchronousActivty.this,
							LoginWeiboActivity.class);
					intent.putExtra("needback", "false");
					UserSetSynchronousActivty.this.startActivity(intent);
				} else {
					// Stores null under both keys and commits, so later getString reads with a
					// null default return null and the box reads as unchecked on restart.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("sina_accessToken", null);
					editor.putString("sina_accessTokenSecret", null);
					editor.putString("sina_accessToken", null);
					editor.putString("sina_accessTokenSecret", null);
					editor.commit();
				}
			}
		});
			
	}
	@Override
	protected void onRestart() {
		preferences = getSharedPreferences("taldario",
				Context.MODE_PRIVATE);
		userId = preferences.getString("sina_accessToken", null);
		password2 = preferences.getString("sina_accessTokenSecret", null);
		// With the listener already attached, setChecked here calls it when the state changes: a
		// box left unchecked while both tokens are stored becomes checked and opens the login
		// screen again, and a checked box with a token missing becomes unchecked and clears both
		// keys.
		checkBox = (CheckBox) findViewById(R.id.radioBtn1);
		if(userId != null && password2 != null){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		Log.d("OAuth", "reStart");
		super.onRestart();
	}
}
