/*
 * Shows the user's personal space: avatar, nickname, account line, a coin count and red dots that
 * flag new items in each section, and routes each entry's tap to its screen. onCreate binds the
 * views and calls init, which either shows signed-out defaults or loads the avatar and asks the
 * server for counts. dealFun copies those counts into static DDService tip fields, and intiNewTip
 * turns the fields into red-dot visibility. BaseListener stores a deferred HandleClickEvent and
 * starts a fade, and the action runs when the fade ends. Avatar changes go through a bottom dialog
 * and the upload flow of CameraActivity, whose submitFinishCallback reloads the picture.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.more.UserCenterActivity;
import com.taldario.android.privilege.activity.UserLoginActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的空间界面
 */
public class MySpaceActivity extends CameraActivity {

	/** 我的头像*/
	ImageView myspace_head_pig;
	@ViewInject(id = R.id.myspace_nickname)
	TextView myspace_nickname;
	@ViewInject(id = R.id.account)
	TextView accountText;
	@ViewInject(id = R.id.myspace_pmsg)
	TextView myspace_pmsg;
	@ViewInject(click = "loginOrSettings", id = R.id.myspace_settings)
	View loginOrSettings;
	ImageView loading_pbview;
	/**
	 * Coin count as sent by the server; shown in gold_num_tv and passed to the coin screen while
	 * signed in.
	 */
	private String gold_num;
	/**
	 * Last pay_status from the server, forwarded unchanged to the order screen.
	 */
	private String pay_status;
	View myspace_order, myspace_jihuaka, myspace_huiyuanka, myspace_mypost, myspace_draw;
	TextView myspace_gold_tv;
	public static final String GOLD_NEW_FLAG_STRING = "gold_new_flag_string";// 第一次我的空间界面出现"new”标识
	public static final String COUPON_NEW_FLAG_STRING = "coupon_new_flag_string";// 第一次我的空间界面出现"new”标识
	/**
	 * How many times showMyTip has set up its receiver, persisted under "my_space_come_count" so
	 * the limit of three holds across launches.
	 */
	private int create_count = 0;
	private boolean first = true;
	private BaseListener baseListener = new BaseListener();
	/**
	 * Card counts from the last dealFun; onResume skips reloading while both are above zero.
	 */
	private int flowercard_num = 0;
	private int membercard_num = 0;
	/**
	 * Message-tab flags from the server, passed as extras when the message screen opens.
	 */
	private boolean hasSystemMsg;
	private boolean hasNotifyMsg;
	/**
	 * Set after a successful head upload so setRealHeadPic decodes the local cropped file once
	 * instead of using cache or network.
	 */
	private boolean comeform_cutimage = false;
	private TextView gold_num_tv;
	/**
	 * Lets the first onResume after onCreate skip init, since onCreate has just run it.
	 */
	boolean bCreated = true;
	private Animation clickAnimation;
	private HandleClickEvent mHandleClickEvent;
	/**
	 * Request and result codes that onActivityResult matches to detect a sign-out in the user
	 * center.
	 */
	private int to_usercenter_reqcode = 11;
	private int from_usercenter_rescode = 12;
	/**
	 * False from the start of the tap fade until one second after it ends; BaseListener ignores
	 * taps meanwhile.
	 */
	boolean canClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views exist when the parent's onCreate
		// runs.
		setContentView(R.layout.my_space);
		changebut(5);
		super.onCreate(savedInstanceState);
		clickAnimation = AnimationUtils
				.loadAnimation(this, R.anim.changealpha_but);
		// A tap only records an action; this listener runs it when the fade ends and re-enables
		// taps one second later.
		clickAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				canClick = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mHandleClickEvent != null) {
					mHandleClickEvent.handleClick();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							canClick = true;
						}
					},1000);
				}

			}
		});
		initMyView();
		needAnim = false;
		// Stored count of earlier tip setups; showMyTip compares it to 3.
		create_count = DdUtil.readPreferencesInt(mthis, "my_space_come_count",
				0);
		// Cleared because init below loads fresh data; onResume would otherwise load it again.
		DDService.refreshMySpace = false;
		init();
		// The tip runs only for a signed-in user (user id not "-1"), only while
		// DDService.comeformspace is set, and only once per instance.
		if(!"-1".equals(DdUtil.getUserId(mthis))&&DDService.comeformspace&&first){
			first = false;
			showMyTip();
		}
		gold_num_tv = (TextView) findViewById(R.id.gold_num_tv);
		gold_num_tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
	}

	/**
	 * Bound through the ViewInject click attribute. A user id of "-1" means signed out, which
	 * leads to login; otherwise the user center opens for a result checked in onActivityResult.
	 */
	public void loginOrSettings(View v){
		boolean isLogined = "-1".equals(DdUtil.getUserId(mthis)) ? false:true;
		aq.id(v).animate(R.anim.changealpha_but);
		if (!isLogined) {
			DdUtil.userLogin(mthis, null);
		}else {
			Intent to_usercenter = new Intent(mthis, UserCenterActivity.class);
			startActivityForResult(to_usercenter, to_usercenter_reqcode);
		}
	}

	/**修改头像*/
	private void updatePhoto(Bitmap bitmap) {
		// Half the width is passed as the corner value, so a 120 px wide bitmap gets 60.
		if (bitmap != null) {
				aq.id(myspace_head_pig).image(DdUtil.toRoundCorner(bitmap, bitmap.getWidth()/2));
		} else {
			aq.id(myspace_head_pig).image(R.drawable.no_img);
		}
	}

	/**初始化视图并设置点击监听*/
	private void initMyView() {
		myspace_head_pig = (ImageView) findViewById(R.id.myspace_head_pig);
 		myspace_order = findViewById(R.id.myspace_order);
		myspace_jihuaka = findViewById(R.id.myspace_jihuaka);
		myspace_huiyuanka = findViewById(R.id.myspace_huiyuanka);
		myspace_mypost = findViewById(R.id.myspace_mypost);
		myspace_draw = findViewById(R.id.myspace_draw);

		// All entries share one BaseListener, which tells them apart by view id.
		myspace_head_pig.setOnClickListener(baseListener);
		aq.id(R.id.myspace_info).clicked(baseListener);
		aq.id(R.id.myspace_gold).clicked(baseListener);
		aq.id(R.id.myspace_packet_rl).clicked(baseListener);
		aq.id(R.id.myspace_activities).clicked(baseListener);
		aq.id(myspace_gold_tv).clicked(baseListener);
		myspace_order.setOnClickListener(baseListener);
		myspace_jihuaka.setOnClickListener(baseListener);
		myspace_huiyuanka.setOnClickListener(baseListener);
		myspace_mypost.setOnClickListener(baseListener);
		myspace_draw.setOnClickListener(baseListener);
	}

	private void init() {
		// The publish text is set whether or not the user is signed in; only the signed-in path
		// fetches counts and shows the coin line.
		myspace_pmsg.setText(DDService.getPublishMsg(mthis));
		if (!DdUtil.isUserLogin(mthis)) {
			setDefalutInfo(false);
			findViewById(R.id.gold_num_tv).setVisibility(View.GONE);
		} else {
			getLastestMsgs();
			findViewById(R.id.gold_num_tv).setVisibility(View.VISIBLE);
		}
	}

	private void getLastestMsgs() {
		// Header fields come from stored preferences at once; the counts and red dots follow when
		// the request below answers.
		setUserHead();
		System.out.println(DdUtil.getUserNickName(mthis) + " "
				+ DdUtil.getUserName(mthis));
		myspace_nickname.setText(DdUtil.getUserNickName(mthis));
		accountText.setVisibility(View.VISIBLE);
		accountText.setText("账号：" + DdUtil.getUserName(mthis));
		// Without a stored phone, a blue dot is drawn at the right of the account line.
		boolean hasPhone = !StrUtil.isNullOrEmpty(DdUtil.getUserPhone(mthis)) ? true
				: false;
		accountText
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						hasPhone ? null : getResources().getDrawable(
								R.drawable.icon_dot_blue), null);

		String url = DdUtil.getUrl(mthis, R.string.get_message_num);
		String userID = DdUtil.getUserId(mthis);
		// For user 123 in city 5 the query becomes "?userid=123&g_mapid=5".
		url += "?userid=" + userID + "&g_mapid="+DdUtil.getCurrentCityId(mthis);
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, 0,
				new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						// The result is kept in the static DDService.msgrs before dealFun parses
						// it.
						DDService.msgrs = bin;
						dealFun(DDService.msgrs);
					}

					@Override
					public void onGet(int percent) {

					}

					@Override
					public void onGetBinError(String msg) {
						// On failure the stored nickname and account stay visible and the red dots
						// are hidden, on the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setDefalutInfo(true);
							}
						});
					}
				});
	}

	private String userheadurl;//用户头像路径
	/**设置用户头像*/
	void setUserHead(){
		userheadurl = DdUtil.readPreferences(mthis, "userhead", "");
		// A stored path containing "defaultuserhead" means no custom avatar, so the placeholder is
		// shown.
		if (userheadurl!=null&&userheadurl.contains("defaultuserhead")) {
			updatePhoto(null);
		}else {
			setRealHeadPic();
		}
	}

	/**若有用户头像 则设置用户头像*/
	void setRealHeadPic() {
		try {
			// After an upload the cropped file at real_upload_path is shown; if it can't be
			// decoded, the current image stays. The flag is cleared either way.
			if (comeform_cutimage) {
				Bitmap bitmap_cut = BitmapFactory
						.decodeFile(real_upload_path);
				if (bitmap_cut != null) {
					updatePhoto(bitmap_cut);
				}
				comeform_cutimage = false;
			} else {
				// 先从缓存中设置 若缓存中没有再从网络获取
				if (!setHeadFromCache()) setHeadFromNet();
			}
		} catch (Exception e) {
			e.printStackTrace();
			updatePhoto(null);
		}
	}

	/**从缓存中设置用户头像*/
	private boolean setHeadFromCache(){
		boolean loaded = false;
		// Only an address containing "http" is looked up in the cache; true means a cached bitmap
		// was found and shown.
		if (userheadurl != null
				&& !userheadurl.equals("")
				&& userheadurl.contains("http")) {
			
			//从缓存中获取
			Bitmap bm=aq.id(myspace_head_pig).getCachedImage(userheadurl);
			if (bm!=null) {
				updatePhoto(bm);
				loaded = true;
			}
		}
		return loaded;
	}
	
	/**从网络中设置用户头像*/
	private boolean setHeadFromNet(){
		// 若网络获取失败则加载缓存
		aq.id(myspace_head_pig).image(
				userheadurl, true, true, 0, R.drawable.no_img,
				new BitmapAjaxCallback() {

					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						// The cached copy is read before deciding, so it can stand in when the
						// download gives no bitmap.
						Bitmap bm2 = aq.id(myspace_head_pig)
								.getCachedImage(userheadurl);
						if (bm != null && iv != null) {
							updatePhoto(bm);
						} else if (bm == null && bm2 != null && iv != null) {
							updatePhoto(bm2);
							headCachedFallback = true;
						} else {
							// With neither bitmap, the load is retried. flag is never reset, so
							// values 0, 1 and 2 allow three retries for the life of the activity.
							if (flag < 3) {
								
								aq.id(myspace_head_pig).image(
										userheadurl, true, true, 0,
										R.drawable.no_img, bm, 0);
								flag++;
							}
						}
					}
				});
		return headCachedFallback;
	}

	boolean headCachedFallback = false;
	int flag = 0;
	int FLING_MIN_DISTANCE = 5;
	int FLING_MIN_VELOCITY = 0;

	/**设置默认信息*/
	private void setDefalutInfo(boolean needSetUserinfo) {
		// true keeps a signed-in look built from stored user data and leaves the order and card
		// dots as they are; false shows the signed-out look and hides those three dots as well.
		if(needSetUserinfo){
			myspace_nickname.setText(DdUtil.getUserNickName(mthis));
			accountText.setText("账号：" + DdUtil.getUserName(mthis));
			boolean hasPhone = !StrUtil.isNullOrEmpty(DdUtil.getUserPhone(mthis)) ? true
					: false;
			accountText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					hasPhone ? null : getResources().getDrawable(
							R.drawable.icon_dot_blue), null);
		}else{
			updatePhoto(null);
			myspace_nickname.setText("登录/注册");
			accountText.setVisibility(View.GONE);
			aq.id(R.id.myspace_order_reddot).invisible();
			aq.id(R.id.myspace_jihuaka_reddot).invisible();
			aq.id(R.id.myspace_hyk_reddot).invisible();
		}
		// These five dots are hidden on both paths and come back only through intiNewTip.
		aq.id(R.id.myspace_info_reddot).invisible();
		aq.id(R.id.myspace_gold_reddot).invisible();
		aq.id(R.id.myspace_packet_reddot).invisible();
		aq.id(R.id.myspace_draw_reddot).invisible();
		aq.id(R.id.myspace_mypost_reddot).invisible();
	}

	@Override
	protected void onResume() {

		// 第一次我的空间界面出现"new”标识
		String publishCoupouGuideAct = DdUtil.getPreferStr(mthis, "publishCoupouGuideAct");
		if (!TextUtils.isEmpty(publishCoupouGuideAct)) {
			aq.id(R.id.home_new_tag_image).gone();
		} else {
			aq.id(R.id.home_new_tag_image).gone();
		}
		// 第一次我的空间界面出现"new”标识
		String new_flag = DdUtil.getPreferStr(mthis, GOLD_NEW_FLAG_STRING);
		if ("1".equals(new_flag)) {
			aq.id(R.id.gold_new_flag_image).gone();
		} else {
			aq.id(R.id.gold_new_flag_image).gone();
		}
		new_flag = DdUtil.getPreferStr(mthis, COUPON_NEW_FLAG_STRING);
		if ("1".equals(new_flag)) {
			aq.id(R.id.coupon_new_flag_image).gone();
		} else {
			aq.id(R.id.coupon_new_flag_image).gone();
		}
		intiMenu(5);
		// Reload order: a refresh requested by a screen opened from here; then skip on the first
		// resume after onCreate; then skip while both card counts are positive; otherwise reload.
		if (DDService.refreshMySpace) {
			DDService.refreshMySpace = false;
			init();
		} else if (bCreated) {
			bCreated = false;
		} else  if (flowercard_num > 0 && membercard_num > 0) {
		} else {
			init();
		}
		// The publish text is refreshed on every resume and focus change, even when init is
		// skipped.
		myspace_pmsg.setText(DDService.getPublishMsg(mthis));
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		myspace_pmsg.setText(DDService.getPublishMsg(mthis));
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		// The handler's case 1 may already have unregistered this receiver without clearing the
		// field, so a second unregister is caught here.
		if (mySpaceReceiver != null) {
			try {
				unregisterReceiver(mySpaceReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mySpaceReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Falls back to the current value on any parse failure, for example "abc" or a missing key
	 * with current 4 returns 4.
	 */
	private int parseCount(String value, int current) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
			return current;
		}
	}
	
	private void dealFun(CommonProtoBufResult.rs result) {
		if (result != null && result.getInfoMap()!=null) {
			CommonProtoBufResult.Map mInfoMap = result.getInfoMap();
			// Only flag "1" counts as success; any other value shows the server's reason.
			if ("1".equals(mInfoMap.get("flag"))) {

				// ----新消息
				String has_messages = String.valueOf(mInfoMap.get(
						"is_new_message"));
				if(has_messages!=null&&has_messages.equals("true")){
					// Tip fields are only ever raised to 1 here; the click handlers clear them.
					DDService.tip_msg=1;
				}
				String hasNewActivity = mInfoMap.get(
						"is_new_act");
				if(hasNewActivity!=null&&hasNewActivity.equals("1")){
					DDService.tip_activities=1;
				}
				String has_tab_messages = mInfoMap.get(
						"is_new_message_have");
				// toBoolean treats a missing value as false.
				hasSystemMsg = toBoolean(has_tab_messages);
				String has_tab_notify = mInfoMap.get(
						"is_new_notice_have");
				hasNotifyMsg = toBoolean(has_tab_notify);
				gold_num = mInfoMap.get("gold");
				aq.id(R.id.gold_num_tv).text("我有" + gold_num + "个丁币");
				String is_new_gold = mInfoMap.get("is_new_gold");
				if (is_new_gold != null) {
					if (is_new_gold.equals("true")) {
						DDService.tip_wallet = 1;
					}
				}
				String is_new_order = mInfoMap.get("is_new_order");
				if (is_new_order != null && is_new_order.equals("true")) {
					DDService.tip_order = 1;
				}
				// Each count is parsed on its own. If one value is missing or not a number, only
				// that count keeps its old value; the other counts, the savings text and
				// pay_status are still updated.
				try {
					flowercard_num = parseCount(mInfoMap
							.get("collect_flower_card_num"), flowercard_num);
					membercard_num = parseCount(mInfoMap
							.get("member_card_num"), membercard_num);
					DDService.tip_flowercard_num = parseCount(mInfoMap
							.get("flower_new"), DDService.tip_flowercard_num);
					DDService.tip_membercard_num = parseCount(mInfoMap
							.get("card_new"), DDService.tip_membercard_num);
					DDService.tip_save_monery = mInfoMap.get("save_monery");
					pay_status = mInfoMap.get("pay_status");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String is_new_draw = mInfoMap
						.get("is_new_lottery");// 我的抽奖
				if("1".equals(is_new_draw)){
					DDService.tip_is_new_lottery = 1;
				}
				String is_new_coupon = mInfoMap
						.get("is_new_coupon");// 我的发布
				if("1".equals(is_new_coupon)){
					DDService.tip_is_new_coupon = 1;
				}
				// Red dots are redrawn from the static tip fields, including values set on earlier
				// loads.
				intiNewTip();
			} else {
				// The failure path still shows stored user info but hides the five dots that
				// setDefalutInfo always clears.
				DdUtil.showTip(mthis, mInfoMap.get("reason"));
				setDefalutInfo(true);
			}
		} else {
			// A null result or a null info map hides the coin line.
			findViewById(R.id.gold_num_tv).setVisibility(View.GONE);
			setDefalutInfo(true);
		}
	}

	private boolean toBoolean(String b){
		boolean ret = false;
		try {
			// Boolean.valueOf gives true only for "true" in any letter case; null gives false
			// without throwing.
			ret = Boolean.valueOf(b);
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	private void intiNewTip() {
		// Each dot is visible exactly when its tip value is above zero.
		if (DDService.tip_wallet > 0) {
			aq.id(R.id.myspace_gold_reddot).visible();
		} else {
			aq.id(R.id.myspace_gold_reddot).invisible();
		}
		if (DDService.tip_msg > 0) {
			aq.id(R.id.myspace_info_reddot).visible();
		} else {
			aq.id(R.id.myspace_info_reddot).invisible();
		}
		if (DDService.tip_activities > 0) {
			aq.id(R.id.myspace_activities_reddot).visible();
		} else {
			aq.id(R.id.myspace_activities_reddot).invisible();
		}
		// The pocket count comes from the "picknum" preference on each call, not from the server.
		DDService.tip_pocket = DdUtil.readPreferencesInt(mthis, "picknum", 0);
		if (DDService.tip_pocket > 0) {
			aq.id(R.id.myspace_packet_reddot).visible();
		} else {
			aq.id(R.id.myspace_packet_reddot).invisible();
		}

		if (DDService.tip_order > 0) {
			aq.id(R.id.myspace_order_reddot).visible();
		} else {
			aq.id(R.id.myspace_order_reddot).invisible();
		}
		if (DDService.tip_flowercard_num > 0) {
			aq.id(R.id.myspace_jihuaka_reddot).visible();
		} else {
			aq.id(R.id.myspace_jihuaka_reddot).invisible();
		}
		if (DDService.tip_membercard_num > 0) {
			aq.id(R.id.myspace_hyk_reddot).visible();
		} else {
			aq.id(R.id.myspace_hyk_reddot).invisible();
		}
		if (DDService.tip_is_new_coupon > 0) {//我的发布
			aq.id(R.id.myspace_mypost_reddot).visible();
		} else {
			aq.id(R.id.myspace_mypost_reddot).invisible();
		}
		
		if (DDService.tip_is_new_lottery > 0) {//我的抽奖
			aq.id(R.id.myspace_draw_reddot).visible();
		} else {
			aq.id(R.id.myspace_draw_reddot).invisible();
		}
	}

	private void showMyTip() {
		int flag = isTipInfoExist();
		// Only whether a tip exists matters here, not its type. Counts 0, 1 and 2 register and
		// write 1, 2 and 3; at 3 nothing runs.
		if (create_count < 3 && flag != -1) {
			mySpaceReceiver = new MySpaceReceiver();
			IntentFilter myFilter = new IntentFilter();
			myFilter.addAction("com.taldario.coupon.activity.space.spaceRelativelayout");
			registerReceiver(mySpaceReceiver, myFilter);
			create_count++;
			DdUtil.writePreferencesInt(mthis, "my_space_come_count", create_count);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The Timer fires on its own thread, so the timeout goes through myHandler.
					sendMessageToUI(2);
				}
			};
			Timer timer = new Timer();
			// After 5000 ms message 2 ends the tip window even if no broadcast came.
			timer.schedule(task, 5000);
		}
	}

	private class MySpaceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// create_count is at most 3 here, so every broadcast sends message 1.
			if (create_count <= 3) {
				sendMessageToUI(1);
			}
		}
	}

	/**
	 * 向界面线程发送消息
	 * */
	private void sendMessageToUI(int flag) {
		// myHandler is created with the activity on the main thread, so its messages are handled
		// there.
		Message message = new Message();
		message.what = flag;
		myHandler.sendMessage(message);
	}

	private MySpaceReceiver mySpaceReceiver;

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both cases end the tip window by clearing DDService.comeformspace; only a received
			// broadcast also unregisters the receiver.
			switch (msg.what) {
			case 1:
				if (mySpaceReceiver != null) {
					try {
						unregisterReceiver(mySpaceReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				DDService.comeformspace = false;
				break;
			case 2:// 5秒时间到
				DDService.comeformspace = false;
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 判断需要显示哪种提示
	 * 
	 * @return -1不显示,1完善资料,2验证手机
	 */
	private int isTipInfoExist() {
		// Signed out always gives -1. A dynamic id of "0" with complete_user_info text gives 1;
		// any other dynamic id with no phone and add_phone_info text gives 2.
		int tipType = -1;
		if (!"-1".equals(DdUtil.getUserId(mthis))) {
			if ("0".equals(DdUtil.getDynamicid(mthis))
					&& DDService.complete_user_info != null
					&& !"".equals(DDService.complete_user_info)) {
				tipType = 1;
			} else if (!"0".equals(DdUtil.getDynamicid(mthis))
					&& "".equals(DdUtil.getUserPhone(mthis))
					&& DDService.add_phone_info != null
							&& !"".equals(DDService.add_phone_info)) {
				tipType = 2;
			}

		}
		return tipType;
	}

	Button album_get, camera_get,btn_cc;
	/**change the user's head pic*/
	private void generateDialog() {
		// 创建一个Dialog并赋值
		final LinearLayout linearlayout = (LinearLayout) LayoutInflater.from(
				mthis).inflate(R.layout.upload_head_pic, null);
		Dialog dialog = new Dialog(mthis, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window windowLocation = dialog.getWindow();
		WindowManager.LayoutParams localLayoutParams = windowLocation
				.getAttributes();
		// The sheet is anchored to the bottom of the window.
		localLayoutParams.x = 0;
		localLayoutParams.y = -1000;
		localLayoutParams.gravity = Gravity.BOTTOM;
		localLayoutParams.horizontalMargin=0;
		// A minimum width larger than any screen makes the sheet as wide as the dialog allows.
		linearlayout.setMinimumWidth(10000);
		dialog.setContentView(linearlayout);// 设置dialog指向
		album_get = (Button) linearlayout.findViewById(R.id.albumget_btn);
		camera_get = (Button) linearlayout.findViewById(R.id.cameraget_btn);
		btn_cc = (Button) linearlayout.findViewById(R.id.btn_cc);
		btn_cc.setVisibility(View.VISIBLE);
		
		MyHeadPic headPic = new MyHeadPic(dialog);
		album_get.setOnClickListener(headPic);
		camera_get.setOnClickListener(headPic);
		btn_cc.setOnClickListener(headPic);
		dialog.show();
	}

	private class MyHeadPic implements View.OnClickListener {
		
		Dialog dialog;
		
		public MyHeadPic(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// For user 123 with third-party id 456 the query becomes
			// "?userid=123&thirdpartyid=456"; a third-party id of "-1" is left out.
			String upload_url = DdUtil.getUrl(mthis, R.string.upload_user_head);
			upload_url += "?userid=" + DdUtil.getUserId(mthis);
			String third_user_id = DdUtil.getThirdUserId(mthis);
			if(!"-1".equals(third_user_id)) {
				upload_url += "&thirdpartyid=" + third_user_id;
			}
			setUploadUrl(upload_url);
			// These fields are set before the camera or album opens so the picked picture is
			// cropped and uploaded into myspace_head_pig; the cancel button sets them too but only
			// dismisses.
			isNeedCut = true;
			is_upload_headpic = true;
			setHead_icon(myspace_head_pig);
			switch (v.getId()) {
			case R.id.cameraget_btn:
				cameraGet();
				break;
			case R.id.albumget_btn:
				albumGet();
				break;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**set user's head pic*/
	@Override
	public void submitFinishCallback(CommonProtoBufResult.rs pbrs) {

		try {
			// On success the new head address is stored and comeform_cutimage makes setUserHead
			// show the local cropped file.
			if (pbrs != null && "1".equals(pbrs.getInfoMap().get("flag"))) {
				String reason = pbrs.getInfoMap().get("reason");
				DdUtil.writePreferences(mthis, "userhead", pbrs.getInfoMap()
						.get("userhead"));
				DdUtil.showTip(mthis, reason);
				comeform_cutimage = true;
				setUserHead();
			} else {
				// Failure and exceptions reload whatever head was stored before.
				setUserHead();
				DdUtil.systemDialog(mthis, "头像上传失败!");
			}
		} catch (Exception e) {
			setUserHead();
			e.printStackTrace();
		}
	}

	@Override
	public void selPicCallback() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no key repeat leaves the whole app. Only back is consumed; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			mthis.finish();
			DdUtil.exitApp(mthis);
		}
		// Repeated back events are consumed too, but do nothing.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	void initAnimText(Animation animation) {
		Interpolator interpolator = AnimationUtils
				.loadInterpolator(
						this,
						android.R.anim.anticipate_overshoot_interpolator);
		animation.setInterpolator(interpolator);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A sign-out in the user center comes back as result 12 with "userQuit" true and switches
		// this screen to the signed-out look.
		if(requestCode == to_usercenter_reqcode && resultCode == from_usercenter_rescode
				&& data!=null&&data.getBooleanExtra("userQuit", false)){
			setDefalutInfo(false);
		}
	}
	
	private class BaseListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Taps during the fade or the second after it are dropped, so one action can't be
			// queued twice.
			if(!canClick){
				return ;
			}
			// Each case only replaces the stored action; nothing opens until the fade started
			// below ends.
			switch (v.getId()) {
			case R.id.myspace_head_pig://头像
				mHandleClickEvent = new HandleClickEvent() {
					
					@Override
					public void handleClick() {
						if (!"-1".equals(DdUtil.getUserId(mthis))) {
								generateDialog();
						} else {
							DdUtil.userLogin(mthis, null);
						}
					}
				};
				break;
			case R.id.myspace_order://我的订单
				mHandleClickEvent = new HandleClickEvent() {
					
					@Override
					public void handleClick() {
						DdUtil.userLogin(mthis, true, new ILoginCallBack() {
							
							@Override
							public void OnLogin() {
								// An account for which canBuy is false gets a prompt; choosing
								// login signs out, and the action stored in DdUtil.iLoginCallBack
								// opens the order list.
								if(!DdUtil.canBuy(mthis)){//第三方账号
									DialogInterface.OnClickListener ol = new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											toLogin();
										}
									};
									DdUtil.showDialog(mthis, "您为第三方账号，需要使用丁丁账户登录才能查看订单", "稍后再说","立即登录", ol);
									DdUtil.iLoginCallBack = new ILoginCallBack() {
										
										@Override
										public void OnLogin() {
											toMyOrder();
										}
									};
								}else{
									toMyOrder();
								}
							}
						}, true, true);
					}
				};
				break;
			case R.id.myspace_draw://我的抽奖
				mHandleClickEvent = new HandleClickEvent() {
					
					@Override
					public void handleClick() {
						DdUtil.userLogin(mthis,new ILoginCallBack() {
							
							@Override
							public void OnLogin() {
								aq.id(R.id.myspace_draw_reddot).invisible();
								startActivity(new Intent(mthis, MyYardsAct.class));
								DDService.tip_is_new_lottery=0;
							}
						});
					}
				};
				break;
			case R.id.myspace_packet_rl://敲红包
				mHandleClickEvent = new HandleClickEvent() {
					
					@Override
					public void handleClick() {
						// Signed in opens the pocket screen at once; signed out goes through login
						// first.
						if (DdUtil.getUserId(mthis).equals("-1")) {
							DdUtil.userLogin(mthis,new ILoginCallBack() {
								
								@Override
								public void OnLogin() {
									Intent it1 = new Intent(mthis, PocketPutInAct.class);
									startActivity(it1);
								}
							});
						} else {
							Intent it1 = new Intent(mthis, PocketPutInAct.class);
							startActivity(it1);
						}
					}
				};
				break;
			case R.id.myspace_info://我的消息
				mHandleClickEvent = new HandleClickEvent() {
					
					@Override
					public void handleClick() {
						// Set before leaving so onResume reloads the counts on return.
						DDService.refreshMySpace = true;
						DdUtil.userLogin(mthis, new ILoginCallBack() {
							
							@Override
							public void OnLogin() {
								Intent it = new Intent(mthis,
										MessageAct.class);
								it.putExtra("hasSystemMsg", hasSystemMsg);
								it.putExtra("hasNotifyMsg", hasNotifyMsg);
								startActivity(it);
								// Opening messages clears the message tip so its dot stays hidden
								// on the next redraw.
								DDService.MESSAGE_NUM = 0;
								DDService.tip_msg = DDService.MESSAGE_NUM;
								
							}
						});
					}
				};
				break;
			case R.id.myspace_gold://我的丁币
				mHandleClickEvent = new HandleClickEvent() {
					
					@Override
					public void handleClick() {
						// No login is needed here; the coin count is passed only for a signed-in
						// user.
						DDService.refreshMySpace = true;
						Intent it = new Intent(mthis, DdGoldActivity_NewAct.class);
						if(!"-1".equals(DdUtil.getUserId(mthis))){
							it.putExtra("gold_num", gold_num);
						}
						startActivity(it);
					}
				};
				break;
			case R.id.myspace_mypost://我的发布
				mHandleClickEvent = new HandleClickEvent() {
					
					@Override
					public void handleClick() {
						DdUtil.userLogin(mthis,new ILoginCallBack() {
							
							@Override
							public void OnLogin() {
								aq.id(R.id.myspace_mypost_reddot).invisible();
								startActivity(new Intent(mthis, MyPostAct.class));
								DDService.tip_is_new_coupon = 0;
							}
						});
					}
				};
				break;
			case R.id.myspace_activities://我的活动
				mHandleClickEvent = new HandleClickEvent() {
					
					@Override
					public void handleClick() {
						DdUtil.userLogin(mthis,false,new ILoginCallBack() {
							
							@Override
							public void OnLogin() {
								aq.id(R.id.myspace_activities_reddot).invisible();
								startActivity(new Intent(mthis,
										MyActivities.class));
								DDService.tip_activities = 0;
							}
						},false,false);
					}
				};
				break;
			case R.id.myspace_jihuaka://集花卡
				mHandleClickEvent = new HandleClickEvent() {
					
					@Override
					public void handleClick() {
						DdUtil.userLogin(mthis,false,new ILoginCallBack() {
							
							@Override
							public void OnLogin() {
								DDService.tip_flowercard_num = 0;
								aq.id(R.id.myspace_jihuaka_reddot).invisible();
								Intent printing_intent = new Intent(mthis,
										PrintingActivity.class);
								startActivity(printing_intent);
							}
						},false,false);
					}
				};
				break;
			case R.id.myspace_huiyuanka://会员卡
				mHandleClickEvent = new HandleClickEvent() {
					
					@Override
					public void handleClick() {
						DdUtil.userLogin(mthis,false,new ILoginCallBack() {
							
							@Override
							public void OnLogin() {
								DDService.tip_membercard_num = 0;
								aq.id(R.id.myspace_hyk_reddot).invisible();
								Intent clubcard_intent = new Intent(mthis,
										ClubCardActivity.class);
								startActivity(clubcard_intent);
							}
						},false,false);
					}
				};
				break;
			}
			// This fade's listener runs the stored action when it ends.
			v.startAnimation(clickAnimation);
		}
		
		private void toMyOrder(){
			Intent it = new Intent(mthis,
					MyOrderActivity.class);
			// pay_status is whatever the last dealFun stored and may be null if no load succeeded.
			it.putExtra("pay_status", pay_status);
			startActivity(it);
			DDService.tip_order = 0;
		}
		
		private void toLogin(){
			Intent it = new Intent(
					mthis,
					UserLoginActivity.class);
			// The login screen opens with third-party login hidden and the stored phone prefilled;
			// the current user is then signed out and this screen closes.
			it.putExtra("hideThirdLoginExtra", true);
			String phone = DdUtil.readPreferences(mthis, "userphone");
			it.putExtra("current_phone",phone);
			mthis.startActivity(it);
			UserManager.getInstance().userQuit(mthis);
			if(mthis instanceof Activity){
				mthis.finish();
			}
		}
	}
	
	/**
	 * An action deferred until the tap fade ends, set by BaseListener and run by the animation
	 * listener.
	 */
	private interface HandleClickEvent{
		public void handleClick();
	}
}
