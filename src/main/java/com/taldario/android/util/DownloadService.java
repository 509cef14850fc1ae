/*
 * Downloads a file in the background while showing progress in a status-bar notification, then
 * launches an install intent for the saved file. onCreate registers the service as complete,
 * update and error listener of a DownloadManagerAsync and starts a worker thread that waits on a
 * ConditionVariable. onStart stores the URL and target path from the intent extras and opens the
 * condition, letting the worker post the notification and start the download. Progress updates
 * rewrite that notification. Completion or error cancels it and stops the service.
 */
package com.taldario.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.PriviliegeClassifyMain_new;

/**
 * 下载服务
 */
public class DownloadService extends Service implements 
DownloadManagerAsync.OnDownloadCompleteListener,DownloadManagerAsync.OnDownloadUpdateListener,DownloadManagerAsync.OnDownloadErrorListener 
{
	
		private DownloadManagerAsync mDManager;
		private String downUrl;
		private String setupPath;
		private ConditionVariable mCondition;
		private Notification notification ;
		private NotificationManager mNM;
		
		@Override
		public void onStart(Intent intent, int startId) 
		{
			// Without extras the condition stays closed and the worker keeps waiting.
			if (intent == null || intent.getExtras() == null)
			{
				return;
			}
			Bundle bundle = intent.getExtras(); 
			downUrl = bundle.getString("url");
			setupPath = bundle.getString("path");
			// The condition is never closed again and the worker runs once, so only the first
			// start after onCreate triggers a download.
			mCondition.open();
		}

		@Override
		public void onCreate() 
		{
			mDManager = new DownloadManagerAsync();
			mDManager.setOnDownloadCompleteListener(this); //设置下载完成的监听器
			mDManager.setOnDownloadUpdateListener(this);//设置下载变化的监听器
			mDManager.setOnDownloadErrorListener(this);
			
			mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			Thread notifyingThread = new Thread(null, mTask, "DownloadService");
			// Assigned before start() because run() calls block() on this field at once.
			mCondition = new ConditionVariable(false);
			notifyingThread.start();
			
		}

		@Override
		public void onDestroy() {
			mCondition.open();
		}

		@Override
		public IBinder onBind(Intent intent) 
		{
			return mBinder;
		}

		
		/**
		 * Adds no transactions of its own and defers every call to the default Binder handling.
		 */
		private final IBinder mBinder = new Binder() 
		{
			
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException 
			{
				return super.onTransact(code, data, reply, flags);
			}
		};
	
	
		
		private Runnable mTask = new Runnable() 
		{
			public void run() 
			{
				mCondition.block();
				if (downUrl == null || setupPath == null) // onDestroy opens it without a start
					return;
				showNotification();
				
				mDManager.download(downUrl, setupPath);
			}
		};
		
		private void showNotification()
		{
			CharSequence text = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...";
			//构造PendingIntent
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, PriviliegeClassifyMain_new.class), 0);
			
			notification = new Notification( 
					android.R.drawable.stat_sys_download, //图标
					text,  //状态栏显示
					System.currentTimeMillis()
					);
			
			notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_down);
			notification.contentIntent = contentIntent;
			// Every update uses notification id 0, so each notify replaces the same entry, and
			// cancel(0) removes it.
			mNM.notify(0, notification);
		}
		
		@Override
		public void onDownloadComplete(DownloadManagerAsync manager, Object result) 
		{
			notification.icon = android.R.drawable.stat_sys_download_done; //图标
			notification.tickerText = "\ufffd\ufffd\u02bc\ufffd\ufffd\u05f0...";
			mNM.notify(0, notification);
			//安装应用
			Intent setupIntent = Tools.setupApp(setupPath);
			startActivity(setupIntent);
			
			//清除通知
			mNM.cancel(0);
			//停止Service
			stopSelf();
			
		}

		@Override
		public void onDownloadUpdate(DownloadManagerAsync manager, int percent) 
		{
			// The bar's maximum is 100, so the percent is shown directly, e.g. 42 fills 42 of 100
			// and the text reads "42%".
			notification.contentView.setProgressBar(R.id.Pb_notification, 100, percent, false);
			notification.contentView.setTextViewText(R.id.TxtDownUpdate, percent + "%");
			mNM.notify(0, notification);
			
		}

		@Override
		public void onDownloadError(DownloadManagerAsync manager,Exception e) 
		{
			// Removes the progress notification and ends the service without trying again.
			mNM.cancel(0);
			stopSelf();
		}

}
