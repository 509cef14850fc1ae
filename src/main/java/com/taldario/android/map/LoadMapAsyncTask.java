/*
 * Turns address or place parameters into coordinates on a background thread through MapUtil,
 * choosing the call by the number of string parameters. It then opens a map view for the result on
 * the UI thread. The progress dialog is shown before the work and dismissed after it.
 * doInBackground reports its outcome as 1 for success, 2 for a ConnectException and 7 for a
 * GeocoderException, and onPostExecute chooses the message or the map from that code.
 */
package com.taldario.android.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.taldario.android.exception.GeocoderException;

import java.net.ConnectException;

public class LoadMapAsyncTask extends AsyncTask< String , Void , Integer> {
	//接口返回的数据
	double[] result = null ;
	
	int paramslen;
	AlertDialog.Builder mBuilder ;
	Activity mActivity;
	boolean isShowLocation = false;
	boolean isShowLineInfo = false;
	String pname = "";
	String addr ;
	ProgressDialog mProgressDialog;
	/**
	 * 构造方法 
	 */
	public LoadMapAsyncTask(Activity activity){
  		mActivity = activity;
		mBuilder = new AlertDialog.Builder(mActivity);
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在进行查找....");
	}
	
	/**
	 * 构造方法 
	 */
	public LoadMapAsyncTask(Activity activity,boolean isShowLocation){
		this(activity);
		this.isShowLocation = isShowLocation ;
	}
	
	/**
	 * 构造方法 
	 */
	public LoadMapAsyncTask(Activity activity,boolean isShowLocation,String pname){
		// Chaining to the one-argument constructor means the dialog builder and the progress
		// dialog exist whichever constructor is used.
		this(activity);
		this.isShowLocation = isShowLocation ;
		this.isShowLineInfo = true ;
		this.pname = pname ;
	}

	
	/**
	 * 在执行任务前显示进度
	 */
	@Override
	protected void onPreExecute(){
		mProgressDialog.show();
	}
	
	/**
	 * 任务完成后运行，打开地图
	 */
	@Override
	protected void onPostExecute(Integer ret){
		mProgressDialog.dismiss();
		// A code of 1 does not guarantee coordinates: with a parameter count other than 2 to 6, no
		// lookup runs and result stays null.
		if(ret == 1 ){
			if (result != null) {
				// The query places result[1] before result[0].
				String url = "http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + result[1] + "," + result[0];
				// addr is set only for 3 or 6 parameters, so only those calls get a label after
				// the coordinates.
				if (addr != null && addr.length() > 0) {
					// Quotes, ASCII and full-width parentheses, braces and brackets are stripped,
					// and & becomes $, so the label cannot break its enclosing parentheses or the
					// query. For example, "A(B)&C" becomes "AB$C" and the URL ends with "(AB$C)".
					String disAdd = addr.replaceAll("[\"(){}（）\\[\\]]", "");
					
					//替换特殊字符
					disAdd = disAdd.replace("&","$");
					url = url + "(" + disAdd + ")";
				}

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.addFlags(0);
				// Tries the Maps app, then three browser activities in turn; if none can be
				// opened, a message is shown.
				try {
					i.setClassName("com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity");
					mActivity.startActivity(i);
				}
				catch (Exception e) {
					//** 先尝试默认浏览器
					try {
						// Each fallback builds a fresh intent for the same URL, and only the last
						// failure shows the message.
						i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						i.addFlags(0);
						i.setClassName("com.android.browser", "com.android.browser.ui.BrowserActivity");
						mActivity.startActivity(i);
					} catch(Exception e1) {
						//尝试调用MiRen浏览器
						try {
							i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							i.addFlags(0);
							i.setClassName("com.android.browser", "com.android.browser.ui.MiRenBrowserActivity");
							mActivity.startActivity(i);
						} catch(Exception e2) {
							//最后尝试传统调用
							i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							i.addFlags(0);
							i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
							try {
								mActivity.startActivity(i);
							} catch(Exception e3) {
								Toast.makeText(mActivity, "无法打开地图", Toast.LENGTH_SHORT).show();
							}
						}
						
					}
				}
			}
			else {
				Toast.makeText(mActivity,"result is null", Toast.LENGTH_SHORT).show();
			}

		} else if (ret == 2) {
			Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
		} else if (ret == 7) {
			Toast.makeText(mActivity, "地址查找失败", Toast.LENGTH_SHORT).show();
		}
   		this.cancel(true);
	}
	
	/**
	 * 在背后执行
	 */
	@Override
	protected Integer doInBackground(String... params){
		// Success is the default; only the two caught exceptions change it, and any other
		// exception propagates.
		int ret = 1;
		paramslen = params.length;
		try {
			//计算结果
			if(params.length == 2){
				result = MapUtil.getLatLng(mActivity,params[0], params[1] , null , null);
			}else if(params.length == 5){
				result = MapUtil.getLatLngByPoi(mActivity,params[0], params[1] , params[2] , params[3] , params[4] );
			}else if(params.length == 4){
				result = MapUtil.getLatLng(mActivity,params[0], params[1] , params[2] , params[3]);
			}else if(params.length == 3){
				result = MapUtil.getLatLng(mActivity,params[0], params[1] , params[2]);
				// The first parameter is kept as the address shown in the map label.
				addr = params[0];
			}else if(params.length == 6){
				result = MapUtil.getLatLng(mActivity,params[0], params[1] , params[2] ,params[3] , params[4] ,params[5]);
				addr = params[0];
			}
		} catch (ConnectException e) {
			ret = 2;
		} catch (GeocoderException e) {
			ret = 7 ;
		}
		return ret ;
	}
}
