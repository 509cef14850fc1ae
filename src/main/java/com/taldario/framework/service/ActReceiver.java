/*
 * Turns a scheduled push broadcast from ActivityService into a notification. It reads the pushed
 * item map and its id from the intent, then builds an intent for ActivityTran carrying the item's
 * "ddmapddcoupon" value as "url" and flagged as coming from a push.
 */
package com.taldario.framework.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldario.android.privilege.ActivityTran;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.util.NotificationUtil;

import java.util.Date;
import java.util.HashMap;

public class ActReceiver extends BroadcastReceiver {

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		DdUtil.log("活动推送时间到了:"+(new Date()).toLocaleString());
		HashMap<String, String> item =(HashMap<String,String>)intent.getSerializableExtra("item");
		// Falls back to -1 when the extra is absent; ActivityService always sets "aid" before
		// scheduling.
		int aid=intent.getIntExtra("aid", -1);
		String url = item.get("ddmapddcoupon").toString();
		Intent it = new Intent(context, ActivityTran.class);
		it.putExtra("url", url);
		it.putExtra("midid", aid);
		it.putExtra("isfrompush", true);
		// The same aid is passed as the final notification argument.
		NotificationUtil.newNotification(context, it, 
				"特价速递", item.get("displaytext").toString(),aid);
		DdUtil.log(aid+" "+new Date().toLocaleString());
	}


}
