package com.taldario.framework.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;

public class DDCheckServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reacts only to the action set by DDReootBroadcast.startAlarmListening. "ispush" defaults
		// to true, the same default ActivityService uses; each alarm also (re)starts ActivityService.
		if (intent.getAction().equals("ddcoupon.alarm.action")) {
			DdUtil.log("检测服务开启............"+DdUtil.readPreferencesBoolean(context, "ispush", true));
			if (DdUtil.readPreferencesBoolean(context, "ispush", true)) {
				DDService.StartPushService(context);
				context.startService(new Intent(context, ActivityService.class));
			}
		}
	}

}
