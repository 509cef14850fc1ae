/*
 * Registers a repeating wakeup alarm that broadcasts "ddcoupon.alarm.action" to
 * DDCheckServiceReceiver every 600000 ms (ten minutes). It does this after device boot and
 * whenever ActivityService calls startAlarmListening; each alarm restarts ActivityService.
 */
package com.taldario.framework.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.taldario.android.util.DdUtil;

public class DDReootBroadcast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))      
        {
			DdUtil.log("重启以后....................");
			startAlarmListening(context);
        }
	}
	public static void startAlarmListening(Context context) {
		int interval=600000;
		DdUtil.log("interval:"+interval);
		Intent intent = new Intent(context, DDCheckServiceReceiver.class);
		intent.setAction("ddcoupon.alarm.action");
		// Request code 0 and a fixed action make every call match the same PendingIntent, so
		// setRepeating replaces the earlier alarm instead of stacking a new one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		// The first trigger is the current elapsed time, so the alarm fires right away and then
		// every interval.
		long firstime = SystemClock.elapsedRealtime();		   
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,interval, sender);  
	}    

}
