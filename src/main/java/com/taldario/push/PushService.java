/*
 * Runs an Android service that keeps a push connection open and turns incoming push messages into
 * stored rows and notifications. The start, stop and open intents become messages on a handler
 * bound to a private "push" thread, and HandleCallBack sends them on to start, stop and open.
 * PushListener checks each pushed id against the push_message table, then notifies about and saves
 * new ones, and deletes ids reported as finished. Disconnect callbacks and connectivity broadcasts
 * both reconnect by queueing START messages, some of them delayed.
 */
package com.taldario.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.taldario.android.privilege.ActivityTran;
import com.taldario.android.privilege.R;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.sql.SqlQueryHelper;
import com.taldario.framework.util.NotificationUtil;
import com.taldario.push.listener.IConnectionListener;
import com.taldario.push.listener.IPushListener;
import com.taldario.push.pojo.OpenRequest;
import com.taldario.push.pojo.PushFinish;
import com.taldario.push.pojo.PushRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PushService extends Service {
	
	private KeyoClient pushClient;
	private BroadcastReceiver netBroadcast;
	
	private PushListener listener;
	
	private ConnectionListener connectionListener;
	
	private Looper looper;
	private Handler handler;
	
	private final static int START=1;
	private final static int STOP=2;
	private final static int OPEN=3;
	
	public final static String ACTION_START = "start push";
	public final static String ACTION_STOP = "stop push";
	public final static String ACTION_OPEN = "open message";
	public final static String MESSAGE_ID = "messageId";
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread handlerThread=new HandlerThread("push");
		handlerThread.start();
		looper=handlerThread.getLooper();
		// Every message sent to this handler is handled by HandleCallBack on the push thread, not
		// on the main thread.
		handler=new Handler(looper,new HandleCallBack());
		// The client is built on the push thread because InetAddress.getByName may do a blocking
		// network lookup, and Android does not allow that on the main thread.
		handler.post(this::initPushClient);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent means the system restarted this sticky service, and that case is treated
		// as a start request.
		if(intent!=null){
			if(intent.getAction().equals(ACTION_STOP)){
				handler.sendEmptyMessage(STOP);
			}else if(intent.getAction().equals(ACTION_START)){
				handler.sendEmptyMessage(START);
			}else if(intent.getAction().equals(ACTION_OPEN)){
				final String messageId=intent.getStringExtra(MESSAGE_ID);
				// The id travels in msg.obj, and HandleCallBack ignores the message if the id is
				// null.
				Message.obtain(handler,OPEN, messageId).sendToTarget();
			}
		}else{
			handler.sendEmptyMessage(START);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static void start(Context context){
		Intent intent=new Intent(context,PushService.class);
		intent.setAction(ACTION_START);
	    context.startService(intent);
	}
	
	public static void openMessage(Context context,String messagesId){
		final Intent intent=new Intent(context,PushService.class);
		intent.putExtra(MESSAGE_ID,messagesId);
		intent.setAction(ACTION_OPEN);
		context.startService(intent);
	}
	
	public static void stop(Context context){
		Intent intent=new Intent(context,PushService.class);
		intent.setAction(ACTION_STOP);
		context.startService(intent);
	}
	
	private void initPushClient(){
		try {
			// The host is resolved on the push thread when the service is created, and again at a
			// start while no client was built; the client keeps that address for its lifetime.
			final String host = getString(R.string.push_host);
			final int port = Integer.parseInt(getString(R.string.push_port));
			byte[] hostIp = InetAddress.getByName(host).getAddress();
			// Only the first successful call registers the receiver and builds the client, so a
			// repeated call does not register the receiver twice.
			if(pushClient==null){
				netBroadcast=new NetBroadcast();
				registerReceiver(netBroadcast,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				pushClient=new KeyoClient(hostIp,port); 
				listener=new PushListener();
				pushClient.addPushListener(listener); 
				connectionListener = new ConnectionListener();
				pushClient.addConnectionListener(connectionListener);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void start(){
		// With no network this does nothing, and NetBroadcast queues a new START once connectivity
		// returns.
		if(DdUtil.CheckNetwork(this)){
			boolean ispush=DdUtil.readPreferencesBoolean(this,"ispush", true);
			// The preference defaults to true, and false shuts the whole service down instead of
			// connecting.
			if(!ispush){
				this.stop();
				return;
			}
			try {
				// This retries setup when the attempt from onCreate failed, for example because
				// the host lookup threw.
				if(pushClient==null)
					initPushClient();
				if(pushClient!=null)
				    pushClient.connect(AndroidUtil.getPrimaryKey(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void stop(){
		if(netBroadcast!=null)
			unregisterReceiver(netBroadcast);
		// The listeners are removed before disconnecting so that this disconnect cannot reach
		// ConnectionListener and schedule another START.
		if(pushClient!=null){
			pushClient.removeConnectionListener(connectionListener);
			pushClient.removePushListener(listener);
			pushClient.disconnect();
		}
		// Quitting the looper ends the push thread, so any messages still queued, including
		// delayed STARTs, are never handled.
		if(looper!=null) {
			looper.quit();
		}
		this.stopSelf();
	}
	
	private void open(String messageIds){
		if(pushClient!=null){
			try {
				DdUtil.log("消息id："+messageIds);
				HashSet<String> messageIdSet = new HashSet<String>();
				// The open request takes a set, so the single id is wrapped in one.
				messageIdSet.add(messageIds);
				OpenRequest openRequest = new OpenRequest(AndroidUtil.getPrimaryKey(this),messageIdSet);
				pushClient.send(openRequest);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class PushListener implements IPushListener{

		@Override
		public void receivePushRequest(PushRequest req) {
			HashMap<String,String> map = req.getMap();
			Iterator<String> iterator = map.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				String value = map.get(key);
				
				// Already stored ids are skipped. A new id is saved even when notifications are
				// turned off, so it is not treated as new again later.
				if(isNewMessage(key)){
					boolean ispush=DdUtil.readPreferencesBoolean(PushService.this,"ispush", true);
					if(ispush){
						showNotification(value, key);
					}
					saveMessage(key,value);
				}
			}
			
		}

		@Override
		public void receivePushFinish(PushFinish finish) {
			deleteMessage(finish.getMessageIds());
		}
		
	}
	
	private class ConnectionListener implements IConnectionListener{
		/**
		 * This starts at 0, so the first disconnect measures a very large gap and waits 10000 ms.
		 */
		private long reconnectTime = 0;
		@Override
		public void connected() {
			
		}

		@Override
		public void disconnected() {
			long sendTime = System.currentTimeMillis();
			// Each disconnect schedules one START after a delay based on the gap since the
			// previous disconnect, then records the current time for the next gap.
			handler.sendEmptyMessageDelayed(START, getTime(sendTime - reconnectTime));
			reconnectTime = sendTime;
		}
		
		// reconnect delay chosen from the time since the previous disconnect
		private int getTime(long l){
			if(l<5000)return 5000;
			else if(l<15000)return 15000;
			else if(l<150000) return 30000;
			else return 10000;
		}
		
	}
	
	private class HandleCallBack implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case START:
				start();
				break;
			case STOP:
				stop();
				break;
			case OPEN:
				if(msg.obj!=null){
					open(msg.obj.toString());
				}
				break;	
			}
			// Returning false lets the Handler's own handleMessage run after this one.
			return false;
		}
		
	}
	
	private class NetBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// This reads the NetworkInfo extra of the connectivity broadcast. Being connected
			// queues a START after 2000 ms, and losing the network drops the current connection.
			NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
			boolean isConnect = networkInfo!=null&&networkInfo.isConnected();
			if(isConnect){
				handler.sendEmptyMessageDelayed(START, 2000);
			}else{
				if(pushClient!=null) pushClient.disconnect();
			}
		}
		
	}
	
	
	public boolean isNewMessage(String messageId){
		// Single quotes are doubled so that the id stays one SQL string literal. A null id becomes
		// the text "null".
		String quotedId = "'" + String.valueOf(messageId).replace("'", "''") + "'";
		// The id counts as new only when no row carries it.
		return 0>=SqlQueryHelper.getinstance(this).selectCount("select _id from push_message where message_id="+quotedId);
	}
	
	public void saveMessage(String messageId,String messageContent){
		ContentValues values=new ContentValues();
		values.put("message_id", messageId);
		values.put("message_content",messageContent);
		values.put("date", new Date().getTime());
		SqlQueryHelper.getinstance(this).insert("push_message",values);
	}

	public void deleteMessage(Set<String> messageIds){
		for(String messageId:messageIds){
			// Each id is deleted with its own parameterized statement, so an empty set deletes
			// nothing.
			SqlQueryHelper.getinstance(this).deleteTableDate("push_message","message_id=?", new String[]{messageId});
		}
	}
	
	private void showNotification(String content,String messageId){
		try {
			DdUtil.log(content);
			// The content is expected as "text|url": args[0] becomes the notification text and
			// args[1] the target url. Content with fewer than two parts gets no notification.
			String args[] = content.split("\\|");
			if (args != null && args.length >= 2) {
				if(args[1].indexOf("ddmapddcoupon://")<0)args[1]="ddmapddcoupon://"+args[1];
				int mid = DdUtil.readPreferencesInt(this, "mid", 0);
				// A counter kept in preferences gives each notification its own id, so later
				// notifications do not replace earlier ones.
				mid++;
				DdUtil.writePreferencesInt(this, "mid", mid);
					Intent it = new Intent(this,ActivityTran.class);
					DdUtil.log("receive url : " + args[1]);
					it.putExtra("url", args[1]);
					it.putExtra("midid", mid);
					it.putExtra("isfrompush", true);
					it.putExtra(MESSAGE_ID, messageId);
					NotificationUtil.newNotification(this, it, "丁丁优惠",args[0], mid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
