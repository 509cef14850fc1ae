/*
 * Activity that asks a LocationHandler for a position and logs everything it reports as rows in a
 * list. onCreate registers the callbacks and this activity as output monitor, requests one fix,
 * then turns on continuous updates. Every callback ends in showMessage, which appends a row.
 * onDestroy stops the handler before unregistering the callbacks.
 */
package com.taldario.android.locationa;

import android.app.Activity;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainLocation extends Activity implements Monitor
{
	ListView list = null;
	Button btn = null;
	Button btn2 = null;
	Button btn3 = null;
	Button showMapBtn = null;
	SimpleAdapter listItemAdapter = null;
	ArrayList<Map<String, String>> listItem = null;
	LocationManager locationManager = null;
	LocationHandler handler = null;
	TextView currentLocation = null;
	MyLocation ml;
	String addr;
	String latitude;
	String longitude;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_menu);

		// 显示当前地址的文本
		currentLocation = (TextView) findViewById(R.xml.preferences);

		// Each row is a map whose "text" value the SimpleAdapter puts into the R.id.info view, so
		// showMessage must use that same key.
		listItem = new ArrayList<Map<String, String>>();
		list = (ListView) findViewById(R.xml.searchable);
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.abouts_item, new String[] { "text" },
				new int[] { R.id.info });
		list.setAdapter(listItemAdapter);

		// All listeners are attached before doLocation below, so a fix reported during that call
		// already reaches this screen.
		handler = LocationHandler.instance(this);
		// 设置不自动更新
		handler.setKeepUpdateLocation(false);

		// 设置信息输出
		handler.setOutputMonitor(this);

		// 设置获取坐标监听回调方法
		handler.setOnGetLocationListener(new OnGetLocationListener()
		{
			@Override
			public void onGetLocation(MyLocation myLocation)
			{
				// 当获取定位的坐标值后，会立即回调到此处
				MainLocation.this.showMessage(getDecorateDevice(myLocation
						.getDeviceName())
						+ "获取坐标:"
						+ myLocation.getLatitude()
						+ ":" + myLocation.getLongitude());
			}
		});

		//设置获取地址的回调方法
		handler.setOnGetRealAddressListener(new OnGetRealAddressListener()
		{
			@Override
			public void onGetRealAddress(MyLocation myLocation)
			{
				//当获取到地址后会回调这个方法
				MainLocation.this.ml = myLocation;
				// Keeps the latest address-bearing location in ml; a null street number is written
				// as an empty string rather than the word null.
				MainLocation.this.showMessage(getDecorateDevice(myLocation
						.getDeviceName())
						+ "获取地址\ufffd"
						+ ":"
						+ myLocation.getRealAddress()
						+ ":"
						+ (myLocation.getStreetNo() == null ? "" : myLocation
								.getStreetNo()));
				// Unlike the list, which only grows, this label is overwritten with the newest
				// address.
				currentLocation.setText("我在：" + myLocation.getRealAddress());
			}
		});

		handler.setOnMessageReceiveListener(new OnMessageReceiveListener()
		{
			@Override
			public void onMessageReceive(String message)
			{
				MainLocation.this.showMessage(message);
			}
		});
		
		// One fix is requested while keep-update is still off, and only afterwards is continuous
		// updating switched on.
		handler.doLocation();
		handler.setKeepUpdateLocation(true);
	}

	@Override
	protected void onDestroy()
	{
		// Stops the updates and drops this screen's listeners from the shared handler.
		handler.destory();
		handler.setOutputMonitor(null);
		handler.setOnGetLocationListener(null);
		handler.setOnGetRealAddressListener(null);
		handler.setOnMessageReceiveListener(null);
		super.onDestroy();
	}
	
	/**
	 * 格式化定位设备名字
	 */
	public String getDecorateDevice(String deviceName){
		// The literal is the receiver, so a null device name falls through to the unknown label
		// instead of throwing; matching ignores case, so "GPS" and "gps" get the same label.
		if("network".equalsIgnoreCase(deviceName)){
			return "网络定位";
		}else if("passive".equalsIgnoreCase(deviceName)){
			return "被动定位";
		}else if("mobilestation".equalsIgnoreCase(deviceName)){
			return "基站定位";
		}else if("stationWifiMix".equalsIgnoreCase(deviceName)){
			return "基站WIFI混合定位";
		}else if("gps".equalsIgnoreCase(deviceName)){
			return "GPS定位";
		}else
			return "未知定位";
	}

	@Override
	public void showMessage(String messge)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// Uses the locale date string from index 10 on as the prefix; what that part holds depends
		// on the locale format, and a string shorter than 10 characters would throw.
		map.put("text", (new Date().toLocaleString().substring(10))+messge);
		listItem.add(map);
		// The adapter reads listItem directly, so it must be told the data changed before the new
		// row shows.
		listItemAdapter.notifyDataSetChanged();
	}

}
