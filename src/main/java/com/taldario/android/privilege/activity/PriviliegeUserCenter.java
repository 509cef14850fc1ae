/*
 * Personal-center tab screen showing the logged-in user's name, coin balance, wealth and
 * new-message count, with links to the user's pages and wallet. The figures come from static
 * fields shared with other code: DDService.NEW_GOLD, TOTAL_GOLD and WEALTH, and
 * Preferences.MESSAGE_NUM. onCreate asks DDService.getMessageNumber for data, and its IgetMessage
 * callback runs init to fill the coin, wealth and message views. hashgold and hashMessge redraw
 * the coin and message views whenever a started activity returns. If a returning activity leaves
 * no user logged in, the screen opens login and closes itself.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.util.UserManager;

public class PriviliegeUserCenter extends TaldarioActivity{

	int m_cityNo;
	CheckBox cb;
	TextView currentCity_tv;
	String uid;
	SharedPreferences preferences;
	/**
	 * Request code used when opening MyDdActivity; every request code arrives at the same
	 * onActivityResult.
	 */
	public final static int MAIN=10;
	TextView msg_tv;
	TextView tv_purse_show;

	/**
	 * Runs for any returning activity whatever its codes. After redrawing coins and messages, a
	 * null user sends the screen to login (isTab set, code 100) and finishes this activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 验证是否已登陆，如没登陆，就跳转到登陆界面

		hashgold();
		hashMessge();
		if (UserManager.getInstance().getUser(mthis) == null) {
			Intent intent = new Intent(mthis, UserLoginActivity.class);
			intent.putExtra("isTab", true);
			startActivityForResult(intent, 100);
			finish();
		}
	}

	/**
	 * Newly gained coins take priority, e.g. NEW_GOLD 5 shows "获得5金币". Otherwise the total is
	 * shown, e.g. "120金币", unless TOTAL_GOLD is -1, in which case the view is left as it was.
	 */
	public void hashgold(){
		tv_purse_show = (TextView) findViewById(R.id.tv_purse_show);
		if(DDService.NEW_GOLD > 0 && tv_purse_show != null){
			tv_purse_show.setText("获得" + DDService.NEW_GOLD+"金币");
			tv_purse_show.setTextSize(18);
			tv_purse_show.setVisibility(View.VISIBLE);
		}else if(DDService.TOTAL_GOLD!=-1){
			tv_purse_show.setText(DDService.TOTAL_GOLD + "金币");
			tv_purse_show.setTextSize(18);
			tv_purse_show.setVisibility(View.VISIBLE);
		}
	}
	public void hashMessge(){
		msg_tv = (TextView) findViewById(R.id.tv_msgnew);
		// Both -1 and 0 hide the label; any other count is shown, e.g. 4 gives "4条新消息".
		if(Preferences.MESSAGE_NUM != -1&&Preferences.MESSAGE_NUM!=0){
			msg_tv.setText(Preferences.MESSAGE_NUM + "条新消息");
			msg_tv.setTextSize(18);
			msg_tv.setVisibility(View.VISIBLE);
		}else{
			msg_tv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.priviliege_user_center);
		msg_tv = (TextView) findViewById(R.id.tv_msgnew);
		tv_purse_show = (TextView) findViewById(R.id.tv_purse_show);
		this.changebut(4);

		DDService.setTitle(mthis, "个人中心","退出登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(DDService.butAnimation(mthis));
				// The title-bar button logs the user out through UserManager and then closes this
				// screen.
				UserManager.getInstance().userQuit(mthis);
				finish();
			}
		});

		/**
		 * 我的丁丁
		 */
		View myDd_Rl = findViewById(R.id.rl_mydd);
		myDd_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(PriviliegeUserCenter.this,MyDdActivity.class);
				startActivityForResult(it, MAIN);
			}
		});

		/**
		 * 我的钱包
		 */
		View gold = findViewById(R.id.rl_purse);
		gold.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, MyWalletActivity.class);
				// NEW_GOLD is zeroed before the wallet opens, so hashgold shows the total instead
				// of the gained amount when the wallet returns.
				DDService.NEW_GOLD=0;
				if(DDService.TOTAL_GOLD!=-1){
					tv_purse_show.setText(DDService.TOTAL_GOLD + "金币");
					tv_purse_show.setTextSize(18);
					tv_purse_show.setVisibility(View.VISIBLE);
				}

				startActivityForResult(intent, 2);
			}
		});

		View myattion = findViewById(R.id.rl_attention);
		myattion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, MyAttionActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		// init is only reached through this callback, so the coin and wealth views stay unfilled
		// until DDService calls IgetMessage.
		DDService.getMessageNumber(mthis, new DDService.IgetUser() {
			@Override
			public void IgetMessage() {
				init();
			}

		});


		/**
		 * 我的消息
		 */
		View msg_Rl = findViewById(R.id.rl_msg);
		msg_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent =	new Intent(PriviliegeUserCenter.this,MyMessageActivity.class);
				Preferences.MESSAGE_NUM_UPDATE = true;
				mthis.startActivityForResult(intent, 1000);
			}
		});


	}
	private void init(){
		//取得cityNo 根据这个参数判断城市
		m_cityNo = getSharedPreferences("taldario", Context.MODE_PRIVATE).getInt("currentcityid", 21);
		tv_purse_show = (TextView) findViewById(R.id.tv_purse_show);
		// Here the total is written whenever NEW_GOLD is not positive, without the -1 test that
		// hashgold applies.
		if(DDService.NEW_GOLD > 0){
			tv_purse_show.setText("您新增了" + DDService.NEW_GOLD + "金币");
			tv_purse_show.setTextSize(18);
			tv_purse_show.setVisibility(View.VISIBLE);
		}else{
			tv_purse_show.setText(DDService.TOTAL_GOLD + "金币");
			tv_purse_show.setTextSize(18);
			tv_purse_show.setVisibility(View.VISIBLE);
		}
		
		TextView tv_wealth_show = (TextView) findViewById(R.id.tv_wealth_show);
			// Concatenating with "" turns WEALTH into the text shown.
			tv_wealth_show.setText("" + DDService.WEALTH);
			
		hashMessge();
		
		
	}

	@Override
	public void onStart() {
		TextView tv_UserName = (TextView) findViewById(R.id.tv_my_username);
		String userName = "";
		// If getUser returns null, the NullPointerException from getUsername is caught and the
		// name stays empty.
		try{
			userName = UserManager.getInstance().getUser(this).getUsername();
		}catch (Exception e) {
		}
		tv_UserName.setText(userName);
		super.onStart();
	}

	@Override
	public void onRestart(){
		TextView tv_UserName = (TextView) findViewById(R.id.tv_my_username);
		String userName = "";
		try{
			userName = UserManager.getInstance().getUser(this).getUsername();
		}catch (Exception e) {
		}
		
		tv_UserName.setText(userName);
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press (repeat count 0) finishes only this activity; false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
