/*
 * Shares a message, optionally with an image, with friends through WeChat, SMS or a send intent.
 * WeChat messages are built as WXMediaMessage objects with JPEG thumbnails from bmpToByteArray and
 * sent through the IWXAPI set up in the first constructor. SMS goes through DdUtil, and sendMMS
 * first writes the bitmap to external storage. A broadcast receiver, registered by WatchDog and
 * removed by unRegisrerBroadCast, records in sendOk whether a send result was RESULT_OK.
 */
package com.taldario.framework.weibo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.telephony.SmsManager;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.util.DdUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;

public class GivingQrcodeToFriend implements Serializable{
	/**
	 * Type codes chosen in sendInfoToFriend.
	 */
	private final int GIVE_TO_WEIXIN=0;
	private final int GIVE_TO_SMS=1;
	private final int GIVE_TO_MMS=2;
	private final int type;
	private String sendString;
	
	private IWXAPI api;
	private SmsManager smsManager;
	private Context mContext;
	private Bitmap bitmap;
	private String title="";
	private String url="";
	
	/**
	 * Creates and registers the WeChat API under Preferences.DDPRIVILEGE_APP_ID; only objects
	 * built here can use the WeChat send methods.
	 */
	public GivingQrcodeToFriend(Context context,int type,String sendInfo,Bitmap bitMap,String title,String url){
		mContext=context;
		this.type=type;
		this.sendString=sendInfo;
		api = WXAPIFactory.createWXAPI(context, Preferences.DDPRIVILEGE_APP_ID, true);
		api.registerApp(Preferences.DDPRIVILEGE_APP_ID);
		smsManager = SmsManager.getDefault(); //定义一个SmsManager 
		
		this.bitmap=bitMap;
		this.title=title;
		this.url=url;
	}
	
	/**
	 * Sets no API or bitmap, so objects built this way suit the SMS path and sendMMS with its own
	 * bitmap argument.
	 */
	public GivingQrcodeToFriend(Context context,int type,String sendInfo,String title,String url){
		mContext=context;
		this.type=type;
		this.sendString=sendInfo;
		smsManager = SmsManager.getDefault(); //定义一个SmsManager 
		this.title=title;
		this.url=url;
	}
	
	/**
	 * Registers sendMessage on mContext for SEND and SENDTO actions; unRegisrerBroadCast must
	 * later remove it on the same context.
	 */
	private void WatchDog(){
	    IntentFilter filter = new IntentFilter();     
	    filter.addAction("android.intent.action.SENDTO");    
	    filter.addAction("android.intent.action.SEND");    
	    mContext.registerReceiver(sendMessage, filter);
	}
	/**
	 * A type other than 0, 1 or 2 sends nothing.
	 */
	private void sendInfoToFriend(int type,String sendSMS){
		switch (type) {
		case GIVE_TO_WEIXIN:
			sendWeiXin(sendSMS,bitmap,title,url);
			break;
		case GIVE_TO_SMS:
			sendSMS(sendSMS);
			break;
		case GIVE_TO_MMS:
			sendMMS(sendSMS,bitmap);
			break;
		}
	}
	
	/**
	 * Any exception is printed and reported as false; title is not passed on, since
	 * sendWebPageToWeiXin sets its own fixed title.
	 */
	public boolean sendWeiXin(String sendInfo,Bitmap b,String title,String url){
		boolean flag=false;
		try{
			flag=sendWebPageToWeiXin(sendInfo, b, url);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * A true result means DdUtil.sendSMS returned without throwing, not that the message was
	 * delivered.
	 */
	public boolean sendSMS(String sendInfo){
		boolean flag1=false;
		try{
			DdUtil.sendSMS(mContext, sendInfo);
			flag1=true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return flag1;
	}
	/**
	 * Saves the QR code image to the SD card and shares it together with the text via a send intent.
	 */
	public void sendMMS(String info,Bitmap bitmap) {
		if(isHasSdCard()){
			// The same folder and file name are used on every call, so each save replaces the
			// previous image.
			String folderName = Environment.getExternalStorageDirectory().getPath() + "/taldario/cache/coupon/qrcode/";  
		    String fileName = "qrcode.jpg"; 
			saveBitmap2file(bitmap, folderName, fileName);
			// The stream URI repeats folderName plus fileName as used for the save.
			String path = "file://" + Environment.getExternalStorageDirectory().getPath() + "/taldario/cache/coupon/qrcode/qrcode.jpg";
			Intent shareIntent = new Intent(Intent.ACTION_SEND);  
	        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
	        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "赠送你一张优惠券");  
	        shareIntent.putExtra(Intent.EXTRA_TEXT, info);  
	        shareIntent.setType("image/jpeg");  
	        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(""+path));  
	        mContext.startActivity(shareIntent); 
		}else{
			DdUtil.showTip(mContext, "无SD卡，无法保持二维码，请插入SD卡");
		}
	}
	private boolean isHasSdCard()  
    {  
        // Only a fully mounted state counts; read-only or removed storage gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
    }  
	
	
	/**
	 * Writes bmp as a JPEG at quality 100, creating the folder first and replacing any existing
	 * file of that name. Returns false when the stream cannot be opened, otherwise whatever
	 * compress reports.
	 */
	static boolean saveBitmap2file(Bitmap bmp, String folderName, String filename) {  
	       Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
	       int quality = 100;   
	       OutputStream stream = null;    

	        try {  
	            File folderFile = new File(folderName);
	            if (!folderFile.exists())
	                folderFile.mkdirs();  
	            File myCaptureFile = new File(folderFile, filename);
	            if(myCaptureFile.exists()) {
	            	myCaptureFile.delete();
	            	myCaptureFile = new File(folderName, filename); 
	            }
	            stream = new FileOutputStream(myCaptureFile);
	        } catch (FileNotFoundException e1) {   
	            e1.printStackTrace();   
	        }     
	        if (stream == null)
	            return false;
	        boolean saved = bmp.compress(format, quality, stream);
	        try {
	            stream.close();
	        } catch (IOException e2) {
	            e2.printStackTrace();
	        }
	        return saved;   
	    }
	
	/**
	 * Thumbnails are squeezed to a square, e.g. a 300x200 image becomes 100x100 with
	 * THUMB_SMALL_SIZE; THUMB_SIZE is used for URL images.
	 */
	private static final int THUMB_SIZE = 150;
	private static final int THUMB_SMALL_SIZE=100;
	public boolean sendWebPageToWeiXin(String desc,Bitmap bitmap,String url){
		WXWebpageObject webpage = new WXWebpageObject(url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = desc;
        msg.title="赠送你一张优惠券";
       
        if(bitmap!=null){
        	try{
        		// createScaledBitmap may return the source itself when it is already 100x100;
        		// passing thumbBmp != bitmap keeps the caller's bitmap from being recycled in that
        		// case.
        		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SMALL_SIZE, THUMB_SMALL_SIZE, true);
                msg.setThumbImage(thumbBmp);
                msg.thumbData = bmpToByteArray(thumbBmp, thumbBmp != bitmap);
        	}catch (Exception e) {
        		if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
				}
                e.printStackTrace();
                DdUtil.showTip(mContext, "发送的图片不能大于32K");
			}
        }
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives the request a tag such as "page" followed by the current time in milliseconds.
		req.transaction = buildTransaction("page"); // transaction字段用同一个标识唯一确定一个请求，即用户同意或拒绝之后微信回调返回时的传入参数。
        req.message = msg;
        // Returns what the WeChat SDK reports for sendReq.
        boolean isSuccess=api.sendReq(req);
        return isSuccess;
	}
	/**
	 * Sends text as a WeChat text message, with the same thumbnail handling as the web page path,
	 * and returns the sendReq result.
	 */
	public  boolean senTextToWeixin(String text,Bitmap bitmap){
		// 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // 发送文本类型的消息时，title字段不起作用
        msg.description = text;
        if(bitmap!=null){
        	try{
        		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SMALL_SIZE, THUMB_SMALL_SIZE, true);
                msg.setThumbImage(thumbBmp);
                msg.thumbData = bmpToByteArray(thumbBmp, thumbBmp != bitmap);
        	}catch (Exception e) {
        		if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
				}
                e.printStackTrace();
                DdUtil.showTip(mContext, "发送的图片不能大于32K");
			}
            
        }
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // 调用api接口发送数据到微信
        boolean isSuccess=api.sendReq(req);
        return isSuccess;
	}
	
	/**
	 * Recycles bmp after scaling it, so the caller must not use that bitmap afterwards.
	 */
	public void sendBitmMapToWeiXin(Bitmap bmp,String desc ,String title){
		WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description = desc;
        msg.title = title;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SMALL_SIZE, THUMB_SMALL_SIZE, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        api.sendReq(req);
	}
	
	
	public void sendImgToWeiXin(String url){
		try{
			WXImageObject imgObj = new WXImageObject();
	        imgObj.imageUrl=url;
	        
	        WXMediaMessage msg = new WXMediaMessage();
	        msg.mediaObject = imgObj;
	        
	        
	        // The image is downloaded and decoded on the calling thread; any failure, including a
	        // null decode, is only printed and nothing is sent.
	        Bitmap bmp = BitmapFactory.decodeStream(new URL( url ).openStream()); 
	        Bitmap thumbBmp = null;
	        thumbBmp=Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
	        bmp.recycle();
	        msg.thumbData = bmpToByteArray(thumbBmp, true);
	        
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = buildTransaction("img");
	        req.message = msg;
	        api.sendReq(req);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compresses to JPEG at quality 100 in memory; recycling happens only after compression, and
	 * the byte array is taken from the stream, not the bitmap.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
	    if (needRecycle) {
	        bmp.recycle();
	    }
	    byte[] result = output.toByteArray();
	    try {
	        output.close();
	    } catch (Exception e) {
	        e.printStackTrace();
        	bmp.recycle();
	    }
	    return result;
	}
	
	private String buildTransaction(final String type) {
	    // With null the tag is only the timestamp; otherwise the type is prefixed.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	public BroadcastReceiver sendMessage=new BroadcastReceiver() {  
	    public void onReceive(Context context, Intent intent) {    
	        // Any result code other than RESULT_OK leaves sendOk false.
	        switch (getResultCode()) {     
	        case Activity.RESULT_OK:
	            sendOk=true;
	            break; 
	        default:          
	        	sendOk=false;
	        	break;     
        	}
	    }    
	};
 
	public void unRegisrerBroadCast(){
		// Must follow a WatchDog call on the same context; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		mContext.unregisterReceiver(sendMessage);
	}
	
	boolean sendOk =false;
	//监测app是否安装
	public  boolean checkApkExist(Context context, String packageName) {
		boolean flag=false;
		// Null or empty names return false without asking PackageManager.
		if(packageName == null || "".equals(packageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also matches apps that were removed but whose data was
			// kept.
			context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
			flag=true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return flag;
	}
	
	public boolean appIsInstalled(String pkg){
		// Starts true and turns false only on NameNotFoundException; pkg is not checked for null.
		boolean flag=true;
		try{
			mContext.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
		}catch (PackageManager.NameNotFoundException e) {
			flag=false;
		}
		return flag;
	}
}
