/*
 * Routes an incoming launch to the right screen, then finishes. If a "url" extra is present, it
 * clears the matching notification and marks any push message as opened. It then starts
 * MainActivity or opens the URL with ACTION_VIEW, and on any exception falls back to LogoActivity.
 * Otherwise a code is taken from the intent data or from a "pid" extra, and dealQr asks the server
 * to decode it. The pid and isType2 fields carry that code from onCreate into the asynchronous
 * callback, so both must be set before dealQr runs.
 */
package com.taldario.android.privilege;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taldario.android.preferences.DDApplication;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.CaptureCouponActivity;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.MainActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.NotificationUtil;
import com.taldario.framework.util.StrUtil;
import com.taldario.push.PushService;

import java.util.HashMap;

public class ActivityTran  extends BaseActivity {
	 
	/**
	 * Tracking map forwarded to the decode handler; onCreate replaces it with the "tjmap" extra,
	 * or with a new map when that is absent.
	 */
	private HashMap<String, String> tjmap=new HashMap<String, String>();
	/**
	 * Set when the code starts with "2"; read later inside the dealQr callback.
	 */
	private boolean isType2;
	private String pid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tjmap=(HashMap<String, String>)getIntent().getSerializableExtra("tjmap");
		if(tjmap==null){
			tjmap=new HashMap<String, String>();
		}
		if(getIntent().getStringExtra("url")!=null){
			String url=getIntent().getStringExtra("url");
			DdUtil.log("url:"+url);
			int mid=getIntent().getIntExtra("midid", 0);	
			String messageId=getIntent().getStringExtra("messageId");
			try {
				DdUtil.log("mid:"+mid);
				NotificationUtil.deleteNotification(mthis, mid);
				if(!StrUtil.isNullOrEmpty(messageId)){
					PushService.openMessage(this, messageId);
				}
				
				// Push launches get an extra flag appended with "&", which assumes the URL already
				// has a query string.
				boolean isfrompush=getIntent().getBooleanExtra("isfrompush", false);
				if(isfrompush){
				  url+="&isfrompush=1";
				}
				DdUtil.log("url:"+url);
				// An order link carrying pt=0, such as "...od?id=5&pt=0&x=1", opens the main
				// screen instead of the URL.
				if(url.contains("od?")&&url.contains("&pt=0&")){
					Intent i=new Intent(mthis,MainActivity.class);
					startActivity(i);
				}else if(url.contains("od?")&&"-1".equals(DdUtil.getUserId(mthis))){
					if(!DDApplication.isActivityVisible()){
						Intent i=new Intent(mthis,MainActivity.class);
						startActivity(i);
					}
				}else{
					Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		          	startActivity(i);
				}
				finish();
			} catch (Exception e) {
			    DdUtil.log("mid:"+mid);
				NotificationUtil.deleteNotification(mthis, mid);
				e.printStackTrace();
			    Intent i=new Intent(mthis,LogoActivity.class);
			    startActivity(i);
				finish();
			}
		}else if(getIntent().getData()!=null){
			getIntent().getData().toString();
			// A "p" query parameter holds the code; without one, the whole data string is searched
			// for it.
			if(getIntent().getData().getQueryParameter("p")!=null){
				pid=getIntent().getData().getQueryParameter("p");
			}else{
				pid=getIntent().getData().toString();
			}
			
			 // Full-width colon and brackets become ASCII and "pid" becomes "PID", so "【pid：2ab】"
			 // turns into "[PID:2ab]". The substring keyed on "[PID:" then yields "2ab" and sets
			 // isType2. Without a bracketed code, no request is made and the activity stays open.
			 pid=pid.replaceAll("：",":");
			 pid=pid.replaceAll("【","[");
			 pid=pid.replaceAll("】","]");
			 pid=pid.replaceAll("pid","PID");
			 if((pid.indexOf("[PID:")>=0||pid.indexOf("[pid:")>=0)&&pid.indexOf("]")>0){
				 pid=pid.substring(pid.indexOf("[PID:")+5, pid.indexOf("]"));
			     if(pid.startsWith("2")){
			    	isType2=true;
			    } 
			    dealQr(tjmap);
			 }
		}else if(getIntent().getStringExtra("pid")!=null){
			pid=getIntent().getStringExtra("pid").trim();
			if(pid.startsWith("2")){
				isType2=true;
			}
			dealQr(tjmap);
		}
	}
	/**
	 * Builds the decode URL from pid, the current city id and the device key, then passes the
	 * result, pid, isType2 and the tracking map to CaptureCouponActivity.dealCode. Errors and
	 * progress are ignored.
	 */
	public void dealQr(final HashMap<String, String> tjmap) {			
		DdUtil.getBin(mthis, DdUtil.getUrl(mthis,R.string.decodecoupon_recommend)+
				"?pid="+pid+"&g_mapid="+DdUtil.getCurrentCityId(this)+"&deviceid="+Preferences.PRIMARYKEY, DdUtil.LoadingType.SYSTEMLOADING,new OnGetBinListener() {					
			@Override
			public void onGetFinish(CommonProtoBufResult.rs returnBin, byte[] rsBystr) {
				CaptureCouponActivity.dealCode(mthis, returnBin, pid, isType2,tjmap);						
			}	
			@Override
			public void onGetBinError(String errInfo) {

			}	
			@Override
			public void onGet(int percent) {
			}				
		});
	}
	
	
	
}
