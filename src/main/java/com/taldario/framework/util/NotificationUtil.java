/*
 * Posts and removes status-bar notifications built from a custom RemoteViews layout that shows an
 * icon, a title, a message and the posting time. All calls share one NotificationManager held in a
 * static field. The caller's id serves as both the notification id and the PendingIntent request
 * code, so deleteNotification with the same id removes what newNotification posted.
 */
package com.taldario.framework.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.taldario.android.privilege.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: 通知栏显示新消息 
 */
public class NotificationUtil {
	static NotificationManager mNM;
	/**
	 * Fetched from the first context passed in, then reused for every later call.
	 */
	public static NotificationManager getmNM(Context context){
		if(mNM==null)
			mNM =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return mNM;
	}
	public NotificationUtil(Context context) {
		
	}	

	/**
	 * 显示新消息通知
	 * @param context 上下文
	 * @param intent 点击后执行的Intent
	 * @param titleStr  标题 
	 * @param contextStr 提示 
	 * @param mid  通知Id
	 * @param defaults 通知的默认效果
	 */
	public static void newNotification(Context context,Intent intent,String titleStr,String contextStr,int mid,int defaults) {
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		String sysTimeStr = sdf.format(new Date());
	    // FLAG_UPDATE_CURRENT makes a repeat call with the same mid replace the extras of the
	    // earlier intent instead of keeping the old ones; FLAG_IMMUTABLE stops the receiving app
	    // from changing the intent.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, mid, intent,
	            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);	
		
		   RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.view_notification);
		   contentView.setImageViewResource(R.id.image, R.drawable.icon_small);
		   contentView.setTextViewText(R.id.text_title, titleStr);
		   contentView.setTextViewText(R.id.text_content, contextStr);
		   contentView.setTextViewText(R.id.text_time, sysTimeStr);

		    
		   Notification  notification = new Notification(R.drawable.icon_small,titleStr,System.currentTimeMillis());
		   notification.contentView = contentView;
		   notification.contentIntent = contentIntent;
		    notification.defaults = defaults;
		    // Posting under an id that is already on screen replaces that notification.
		    getmNM(context).notify(mid, notification);
		    
	}

	
	/**
	 * 显示新消息通知
	 * @param context 上下文
	 * @param intent 点击后执行的Intent
	 * @param titleStr  标题 
	 * @param contextStr 提示 
	 * @param mid  通知Id
	 */
	public static void newNotification(Context context,Intent intent,String titleStr,String contextStr,int mid) {				
		// -1 equals Notification.DEFAULT_ALL, which turns on default sound, vibration and lights.
		newNotification(context, intent, titleStr, contextStr, mid, -1);
	}
	public static void deleteNotification(Context context,int mid) {
		 getmNM(context).cancel(mid);
	}
}
