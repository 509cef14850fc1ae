/*
 * Builds the settings-and-shortcuts tab screen. onCreate wires each row of the privilege_more
 * layout either to open another activity or to run a DDService or DdUtil action, and fills the
 * message label from the shared static Preferences.MESSAGE_NUM counter. showUserCenter writes the
 * new-message count, the logged-in name or a not-logged-in label into the header, and is rerun in
 * onStart, onRestart and whenever a started activity returns. This keeps the header in step with
 * login and message changes made on other screens. The list-picture checkbox and its label both
 * read and write the show-picture flag kept by DdUtil.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.SettingManager;
import com.taldario.android.util.Tools;
import com.taldario.android.util.UserManager;

public class PriviliegeMoreActivity extends TaldarioActivity{

	/**
	 * City id read once in onCreate from the "taldario" preferences key currentcityid, falling
	 * back to 21 when nothing is stored under that key.
	 */
	int m_cityNo;
	CheckBox cb;
	TextView currentCity_tv;
	String uid;
	SharedPreferences preferences;
	/**
	 * Request code passed when opening the city chooser; onActivityResultDD does not look at
	 * request codes, so it refreshes the same way for every returning activity.
	 */
	public final static int MAIN=10;
	String userName ;

	/**
	 * Redraws the header and reloads the city name from SettingManager whatever the request or
	 * result code. Returning from login (1000), the attention list (2) or the city chooser (MAIN)
	 * therefore all end up here.
	 */
	@Override
	protected void onActivityResultDD(int requestCode, int resultCode, Intent data) {
		showUserCenter();
		currentCity_tv.setText(SettingManager.getCityName(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press acts (repeat count 0), and it quits the whole app through
		// Tools.exitApp rather than leaving just this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Tools.exitApp(mthis);
		}
		// Returns false for every key and never calls super, so the Activity's default key
		// handling does not run in this method.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privilege_more);
		DDService.setTitle(mthis, "更多", null, null);
		// Selects tab button index 4 through the inherited changebut; showUserCenter repeats this
		// call each time it runs.
		this.changebut(4);

		//取得cityNo 根据这个参数判断城市
		m_cityNo = getSharedPreferences("taldario", Context.MODE_PRIVATE).getInt("currentcityid", 21);

		/**
		 * 我的丁丁
		 */
		View myDd_Rl = findViewById(R.id.rl_mydd);
		// Opens the login screen with isTab set and request code 1000; when it returns,
		// onActivityResultDD updates the header with the new login state.
		myDd_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(PriviliegeMoreActivity.this,UserLoginActivity.class);
				it.putExtra("isTab", true);
				startActivityForResult(it, 1000);
			}
		});

		/**
		 * 清理缓存
		 */
		ImageView imgBuffClear = (ImageView) findViewById(R.id.iv_clear_picbuff);
		imgBuffClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the cached data through DDService, then blanks the stored now_date
				// preference so that value is reset along with the cache.
				DDService.ClearBuff(mthis);
				DdUtil.writePreferences(mthis,"now_date","");
			}
		});

		/**
		 * 版本更新
		 */
		RelativeLayout upapp = (RelativeLayout) findViewById(R.id.rl_upapp);
		upapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 检测应用是否更新
				 DDService.checkAppUpdate(mthis);
			}
		});


		/**
		 * 我要提意见
		 */
		RelativeLayout mysay =  (RelativeLayout) findViewById(R.id.rl_mysay);
		mysay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent it = new Intent(PriviliegeMoreActivity.this, MyOpinionActivity.class);
				startActivity(it);
			}
		});
		
		View myattion = findViewById(R.id.rl_attention);
		// Opened for a result (code 2) so that coming back also triggers the header refresh.
		myattion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, MyAttionActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		
		/**
		 * 我的回顾
		 */
		View report_Rl = findViewById(R.id.rl_report);
		report_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent it = new Intent(mthis, CouponReport.class);
				startActivity(it);
			}
		});
		/**
		 * 分享到
		 */
		View sync_Rl = findViewById(R.id.rl_sync);
		sync_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent =	new Intent(PriviliegeMoreActivity.this,LoginWeiboActivity.class);
				startActivity(intent);
			}
		});

		/**
		 * 我的消息
		 */
		
		TextView msg_tv = (TextView) findViewById(R.id.tv_msg);
		// The count is read only here in onCreate, so this label keeps its first text after
		// restarts. Any non-zero count takes the highlighted branch, e.g. 3 gives "您有3条新消息" in red
		// at 18sp.
		if(Preferences.MESSAGE_NUM != 0){
			msg_tv.setText("您有"+Preferences.MESSAGE_NUM+"条新消息");
			msg_tv.setTextColor(0xffc7000b);
			msg_tv.setTextSize(18);
		}else{
			msg_tv.setText("我的消息");
		}
		
		View msg_Rl = findViewById(R.id.rl_msg);
		msg_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){

				Intent intent =	new Intent(PriviliegeMoreActivity.this,MyMessageActivity.class);
				// The static MESSAGE_NUM_UPDATE flag is raised before the message screen starts,
				// so code reading Preferences sees it set from then on.
				Preferences.MESSAGE_NUM_UPDATE = true;
				mthis.startActivity(intent);
			}
		});

		currentCity_tv = (TextView) findViewById(R.id.tv_currentcity);
		currentCity_tv.setText(SettingManager.getCityName(this));
		View city_Rl = findViewById(R.id.rl_city);
		city_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PriviliegeMoreActivity.this,ChangeCityActivty.class);
				intent.putExtra("frommain","true");
				// Passes frommain as the string "true" rather than a boolean extra.
				startActivityForResult(intent, MAIN);
			}
		});

		/**
		 * 关于我们
		 */
		View about_Rl = findViewById(R.id.rl_about);
		about_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(PriviliegeMoreActivity.this, AboutUsActivity.class);
				startActivity(it);
			}
		});
		
		// Runs here once at creation; onStart will run it again before the screen is shown.
		showUserCenter();
		cb = (CheckBox) findViewById(R.id.iv_check);
		final TextView tv_about = (TextView) findViewById(R.id.tv_about);

		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click listener runs after the box has toggled, so isChecked is already the
				// new state; the label and the stored flag are updated together.
				if(cb.isChecked()){
					tv_about.setText(Html.fromHtml("列表图片"+"<font color='#a10b04'> 显示</font>"));
					DdUtil.setShowPic(mthis, true);
				}else{
					tv_about.setText(Html.fromHtml("列表图片"+"<font color='#a10b04'> 隐藏</font>"));
					DdUtil.setShowPic(mthis, false);
				}
			}
		});
		
		// setChecked does not fire an OnClickListener, so syncing the box to the stored flag here
		// does not write the flag back.
		if(DdUtil.showPic(mthis)){
			cb.setChecked(true);
		}else{
			cb.setChecked(false);
		}
		
		// The label is set from the same stored flag so that it matches the checkbox on first
		// display.
		if(DdUtil.showPic(mthis)){
			tv_about.setText(Html.fromHtml("列表图片"+"<font color='#a10b04'> 显示</font>"));
		}else{
			tv_about.setText(Html.fromHtml("列表图片"+"<font color='#a10b04'> 隐藏</font>"));
		}

	}


	/**
	 * 个人中心显示
	 */
	public void showUserCenter(){
		TextView tv_UserName = (TextView) findViewById(R.id.tv_my_username);
		
		// A user counts as logged in only if getUser returns non-null and the username is not
		// blank after trimming. A positive message count then takes priority over the name, e.g.
		// MESSAGE_NUM 2 shows "2条新消息" instead of the username.
		if(UserManager.getInstance().getUser(this) != null && !UserManager.getInstance().getUser(this).getUsername().trim().equals("")){
			if(Preferences.MESSAGE_NUM > 0){
				int message = Preferences.MESSAGE_NUM;
				userName = ""+message+"条新消息";
			}else{
				userName = UserManager.getInstance().getUser(this).getUsername();
			}
		}else{
			userName = "未登录";
		}
		tv_UserName.setText(userName);

		this.changebut(4);
	}

	@Override
	public void onStart() {
		// The header is refreshed before super.onStart so it already shows current data as the
		// screen becomes visible.
		showUserCenter();
		super.onStart();
	}

	@Override
	public void onRestart(){
		showUserCenter();
		super.onRestart();
	}

}
