/*
 * Splash screen that prepares app-wide state before routing the user onward. onCreate first
 * handles login extras in the launching intent and then reconciles the stored login state in
 * DdUtil preferences. It then fills static DdUtil version fields and sets the image cache
 * directory, and creates the local SQLite tables if a probing query fails. When a city is stored,
 * a background thread prefetches that city's configuration data through DateConfigure. A 200 ms
 * Timer then calls finishThis on the UI thread, which starts either city selection or the main
 * screen and finishes this activity.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.androidquery.util.AQUtility;
import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.sql.SqlQueryHelper;
import com.taldario.framework.util.StrUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 闪屏页面
 */
public class LogoActivity extends BaseActivity {
	boolean isReadIndex = false;
    boolean isNeedShowGuide = false;
    private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.defaultlogo);
		super.onCreate(savedInstanceState);
		if (AndroidUtil.isDebug()) {
			// In debug builds, the server URL resource id comes from preferences and falls back to
			// the test server string, so every later DdUtil.getUrl call in the app targets that
			// server.
			DdUtil.urlresid = DdUtil.readPreferencesInt(mthis, Preferences.dataSoureUrl, R.string.server_url_test);
		}
		
		//支付宝快捷登录处理
		if(getIntent().getStringExtra("encryptedToken")!=null){
			// The static NetUtil.sp is set before any request is sent, so checkAndLogin's request
			// and later requests run with this value.
			NetUtil.sp = "alipay";
			String token = getIntent().getStringExtra("encryptedToken");
			String sign = getIntent().getStringExtra("sign");
			// checkAndLogin sends nothing unless no user is logged in and both token and sign are
			// non-empty.
			checkAndLogin(token,sign);
		}
		
		//支付宝支付，回调处理 auth_code alipay_user_id app_id version alipay_client_version 
		if(getIntent().getStringExtra("auth_code")!=null){
			NetUtil.sp = "alipay";
			String auth_code = getIntent().getStringExtra("auth_code");
			String alipay_user_id = getIntent().getStringExtra("alipay_user_id");
			String app_id = getIntent().getStringExtra("app_id");
			String version = getIntent().getStringExtra("version");
			String alipay_client_version = getIntent().getStringExtra("alipay_client_version");
			DdUtil.log("alipay_user_id:"+alipay_user_id);
			DdUtil.log("app_id:"+app_id);
			DdUtil.log("version:"+version);
			DdUtil.log("alipay_client_version:"+alipay_client_version);
			// Authorization-callback extras go to DDService unchecked; only auth_code must be
			// non-null to reach here.
			DDService.checkAndLoginAlipay(this,auth_code, alipay_user_id, app_id,  version,  alipay_client_version);
		}
		
		
		SharedPreferences preferences=DdUtil.getPreferences(mthis);
		//判断上次是否第三方这次没有（退出）
		if(preferences.getString("platform_type", null)==null){
			if(DdUtil.isUserLogin(mthis)){
				UserManager.getInstance().userQuit(mthis);
			}
		}
		//第三方登录，头像为空，稍后重新登录刷新
		if(DdUtil.isUserLogin(mthis)&&DdUtil.readPreferences(mthis, "userhead", null)==null){
			String pwd=DdUtil.readPreferences(mthis, "password", null);
			String username=DdUtil.readPreferences(mthis, "username", null);
			if(username!=null&&pwd!=null){
				UserManager.getInstance().userLogin(mthis,username, pwd, (result, message) -> { });
			}
		}
		if(!DdUtil.isUserLogin(mthis)){
			DDService.clearAllTip(mthis);
		}
		DdUtil.initApp(mthis);
		// The default cache path is DdUtil.IMGPFILEPATH, and it is replaced by couponapp/cache
		// under external storage whenever an SD card is present.
		File cacheDir = new File(DdUtil.IMGPFILEPATH);		
		if (DdUtil.hasSdCard()) {
			File ext = Environment.getExternalStorageDirectory();
			cacheDir = new File(ext, "couponapp/cache");
		}
		AQUtility.setCacheDir(cacheDir);
		// 获取版本名称
		DdUtil.appversionStr = DdUtil.getVersionName(mthis);
		DdUtil.appversion = DdUtil.getVersionNameInt(mthis);
		DdUtil.versionCode = DdUtil.getLocalVerCode(mthis);
		// Any exception from this probe is taken to mean the table is missing. The user-coupon
		// table is also created only inside this branch, so it depends on the cache table probe
		// failing; IF NOT EXISTS makes a repeated create harmless.
		try{
			SqlQueryHelper.getinstance(mthis).executeQuery("select _id from " + DDService.TNameCache_bin+" limit 1");
		}catch(Exception e){
			DdUtil.log("创建数据库locationcache");
			// key is NOT NULL UNIQUE, so each cache key maps to one row holding a BLOB value with
			// its validity duration and saved time.
			String sql = "create table IF NOT EXISTS " + DDService.TNameCache_bin
			+ " (_id integer primary key autoincrement,"
			+ "type nvarchar(10),"
			+ "key nvarchar(300) NOT NULL UNIQUE,"
			+ "value BLOB,validity_duration DOUBLE,saved_time DOUBLE,"
			+ "readed_count INTEGER DEFAULT 0,status int DEFAULT 0,"
			+ "remark nvarchar(100))";
			String sql_u_c = "create table IF NOT EXISTS " + DDService.USER_COUPON
			+ " (_id integer primary key autoincrement,"
			+ "type nvarchar(10),"
			+ "user_id integer,"
			+ "cache_id nvarchar(300),"
			+ "cid integer"+
			")";
			try {
				SqlQueryHelper.getinstance(mthis).execute(sql);
				SqlQueryHelper.getinstance(mthis).execute(sql_u_c);
				SqlQueryHelper.getinstance(mthis).closeDb();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// The same probe-then-create pattern is used for the watch table, independently of the
		// tables above.
		try{
			SqlQueryHelper.getinstance(mthis).executeQuery("select _id from " + DDService.USER_WATCH+" limit 1");
		}catch (Exception e) {
		String sql_u_watchc = "create table IF NOT EXISTS " + DDService.USER_WATCH
			+ " (_id integer primary key autoincrement,"
			+ "title nvarchar(300),"
			+ "content nvarchar(300),"
			+ "image nvarchar(300),"
			+ "avg_money nvarchar(300),"
			+ "adress nvarchar(300),"
			+ "address_num nvarchar(300),"
			+ "ccname_or_cdname nvarchar(300),"
			+ "coupon_flag nvarchar(300),"
			+ "is_flow nvarchar(300),"+
			"cid integer"+ 
			")";
			try {
				SqlQueryHelper.getinstance(mthis).execute(sql_u_watchc);				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		DDService.comeformspace = true;
			// Prefetching runs only when a city id is stored, and on a separate thread, so the
			// splash timer is not held up by these calls.
			if(DdUtil.getCurrentCityId(mthis)!=null){
				DateConfigure.init(mthis);
				new Thread() {
					public void run() {
						DateConfigure.getDistrict(DdUtil.getCurrentCityId(mthis), mthis);
						DateConfigure.getAllDistrict(DdUtil.getCurrentCityId(mthis), mthis);
						DateConfigure.get_hot_area(mthis, DdUtil.getCurrentCityId(mthis));
						// getDistrict is called again to obtain the list, and getArea runs once
						// per district; a null or empty list skips the loop.
						ArrayList<String> district = 
							DateConfigure.getDistrict(DdUtil.getCurrentCityId(mthis), mthis);
						if (null != district && 0<district.size()) {
							for (int i=0; i<district.size(); i++) {
								DateConfigure.getArea(DdUtil.getCurrentCityId(mthis),
										district.get(i), mthis);
							}
						}
						DateConfigure.get_catrge_img(mthis, DdUtil.getCurrentCityId(mthis));
						DateConfigure.get_hot_area(mthis, DdUtil.getCurrentCityId(mthis));
						DateConfigure.get_hot_word(mthis,DdUtil.getCurrentCityId(mthis));
						DateConfigure.get_main_word(mthis,DdUtil.getCurrentCityId(mthis));
					}
				}.start();
			}
			DdUtil.displayWidth(mthis);
			AndroidUtil.getPrimaryKey( mthis);		
		// TimerTask.run executes on the Timer's own thread, so finishThis is posted with
		// runOnUiThread. Calling timer.cancel then ends the Timer thread after this single run.
		// The timer field is assigned before schedule, so it is set by the time run executes.
		TimerTask t=new TimerTask(){    
	        @Override    
	        public void run() { 
	        	runOnUiThread(new Runnable(){
	        		public void run() {
	        			finishThis(R.anim.my_load_anim);
	        		}
	        	});
	        	timer.cancel();
	        }    
	    };    
	    // * Timer类实际上并不负责Task的执行，它只是负责去调度这些Task的执行，Task的执行实际上是在调用TimerTask的run方法。    
	    timer=new Timer();    
	    timer.schedule(t,200 );//实现定制事件，参数为事件和延时   
	}
	/*
	 * 首次启动进入城市选择，否则进入主页
	 */
	private void finishThis(int anim_id){
                        // A city id of "-1" marks a first start. For example, "-1" opens
                        // ChangeCityActivty with isfromlogo=true. Any other id stores the screen
                        // size and clears localaddrname, then opens MainActivity.
                        String isFistLogin = DdUtil.getCurrentCityId(mthis);
                        if (isFistLogin.equals("-1")) {    
                            AndroidUtil.getAppId(mthis);             
                            Intent intent = new Intent(mthis, ChangeCityActivty.class);
                            intent.putExtra("isfromlogo", true);
                            mthis.startActivity(intent);
                            finish();    
                        }else{  
                                // Screen metrics are saved as widthpixels and heightpixels in
                                // preferences.
                                DisplayMetrics dm = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(dm);
                                SharedPreferences.Editor editor = DdUtil.getPreferences(mthis)
                                                .edit();
                                editor.putInt("widthpixels", dm.widthPixels);
                                editor.putInt("heightpixels", dm.heightPixels);
                                editor.putString("localaddrname", "");
                                editor.commit();
                        }
         
                        // This repeats the first-start test, so exactly one of ChangeCityActivty
                        // or MainActivity is started.
                        if(!isFistLogin.equals("-1")){   
                                Intent it = new Intent(mthis, MainActivity.class);
                                it.putExtra("aaa", 1);
                                mthis.startActivity(it);    
                                finish();
                       } 
                        // The guide screen is started in addition to whichever activity was opened
                        // above.
                        if(isNeedShowGuide){
                        	Intent intent = new Intent(mthis, ViewPagerActivity.class);
                        	intent.putExtra("isfromlogo", true);
                        	mthis.startActivity(intent);
                        }
		
	}
	@Deprecated
	private void checkAndLogin(String token, String sign) {
		// Both token and sign must be non-null and non-empty, and no user may be logged in;
		// otherwise no request is made.
		if (!DdUtil.isUserLogin(mthis)&&token!=null&&!"".equals(token)&&sign!=null&&!"".equals(sign)) {
			StringBuffer dianpingUrl = new StringBuffer();
			dianpingUrl.append(DdUtil.getUrl(mthis, R.string.verify_alipay_login));			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("sign",sign));
			DdUtil.getBin(mthis, dianpingUrl.toString(), 
					DdUtil.LoadingType.NOLOADING,
					params,true,
					new OnGetBinListener() {
						@Override
						public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
							try {
								DdUtil.log("alipay_"+bin);
								// The response is re-parsed from the raw bytes rather than taken
								// from bin. Only flag "1" writes preferences, and any exception is
								// printed and swallowed.
								if (null!=bt) {
									CommonProtoBufResult.rs rs1 = CommonProtoBufResult.rs
									.parseFrom(bt);
									String flag = rs1.getInfoMap().get("flag");
									
									//登录成功
							    	if(flag!=null&&"1".equals(flag)){
							    		CommonProtoBufResult.Map data = rs1.getInfoMap();

							    		SharedPreferences preferences = DdUtil.getPreferences(mthis);
							    		SharedPreferences.Editor editor = preferences.edit();
							    		// 顶点用户id
							    		editor.putString("dduserid", data.get("dduserid"));
										// 第三方id
							    		editor.putString("thirdpartyuserid", data.get("thirduserid"));
							    		// 最后成功登陆的用户id
							    		editor.putString("last_userid", data.get("dduserid"));
							    		// 登陆名
							    		editor.putString("username", data.get("loginname"));
							    		// 用户邮箱
							    		String email = data.get("email");
							    		// 用户电话
							    		String phone = data.get("ddphone");
							    		// 昵称先取电话，再取邮箱，都没有则取第三方的
							    		String nickname = data.get("nickname");
							    		
										// The nickname prefers the phone, then the email, and then
										// the server's nickname. For example, with an empty phone
										// and a non-empty email, the email becomes the nickname.
										if (!StrUtil.isNullOrEmpty(phone)) {
											nickname = phone;
										} else if (!StrUtil.isNullOrEmpty(email)) {
											nickname = email;
										}
							    		editor.putString("userphone", phone);
							    		editor.putString("nickname", nickname);
							    		// The password is stored as an empty string, and
							    		// platform_type is stored so the platform_type check in
							    		// onCreate keeps this session on the next launch.
							    		editor.putString("password", "");
							    		editor.putString("bbshead", "");
							    		editor.putString("platform_type", data.get("thirdpartytype"));
							    		// A missing dynamicid is stored as "0".
							    		editor.putString("dynamicid", 
							    				data.get("dynamicid")==null?"0":data.get("dynamicid"));
							    		editor.putString("userhead", data.get("userhead"));
							    		editor.commit();
							    	}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}						
									
						}

			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGet(int percent) {
			}							
					});				
		}
	}
}
