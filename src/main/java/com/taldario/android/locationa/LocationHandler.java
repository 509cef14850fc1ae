/*
 * Collects location readings from either the application's LocationClient or the platform
 * LocationManager (GPS plus network), keeps the newest coordinates and address in
 * SharedPreferences and a SQLite table named locationcache, resolves a city id, and posts
 * "UPDATE_LOCATION" messages to itself. instance() creates the one shared object, doLocation()
 * picks a location system by channel key, and readings reach updateLocation either through
 * onLocationChanged or through SampleLocationListener. updateLocation calls saveLocation,
 * getAddrFromDb and setLocalMap, whose city-id path ends in dealCount, which stops all location
 * updates after two results unless isNoStop is set. Static fields such as lastLocation,
 * staticLastKnowLocation, locationcityAddr and locationcityid are shared process-wide. On the
 * platform path the address comes from two chained HTTP requests whose results arrive on
 * background threads and are posted back to this handler.
 */
package com.taldario.android.locationa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.LocationClient;
import com.taldario.android.preferences.DDApplication;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.sql.SqlQueryHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends Handler so updateLocation and updateMessage can post Bundles tagged with an "action"
 * key; the default Handler constructor binds the object to the looper of the thread that first
 * calls instance().
 */
public class LocationHandler extends Handler implements MyLocationListener{
	
	/**
	 * Keys saveLocation writes under: REALX/REALY receive getLongitude/getLatitude, CHINAX/CHINAY
	 * receive getRealLongitude/getRealLatitude, and HASLOCATION is set true once any reading has
	 * been saved.
	 */
	public static final String REALXNAME="realX";
	public static final String REALYNAME="realY";
	public static final String CHINAXNAME="chinax";
	public static final String CHINAYNAME="chinay";
	public static final String LOCALADDRNAME="localaddrname";
	public static final String HASLOCATIONNAME="hasLocation";
	public static final String GPS="gps";
	public static final String NETWORK="network";
	
	public Context activity;
	
	/**
	 * Created once, with the context given to the first instance() call, and used by
	 * SampleLocationListener for its coordinate request.
	 */
	public static AQuery aq = null;
	
	/**
	 * The single instance; the background thread in SampleLocationListener and transResponse reach
	 * it through this field rather than through this.
	 */
	private static LocationHandler handler = null;
	
	/**
	 * Set by updateLocation to each accepted reading; its real address is then replaced with
	 * locationcityAddr.
	 */
	public static MyLocation lastLocation = null;
	
	/**
	 * Written by saveLocation and setLastLocation, and kept alongside the static copy below so
	 * that code without an instance can read it.
	 */
	private MyLocation lastKnownLocation;	//上次定位的地点
	
	public static MyLocation staticLastKnowLocation=null;
	
	private DeviceManager deviceManager;	//设备管理器


	private TelephonyManager telephoneManager = null; 
	/** Wifi管理器 */
	private WifiManager wifiManager = null;
	/**
	 * Assigned only by the public constructor, through getPrimaryKey.
	 */
	public static String primaryKey = "";
	/**
	 * Static, so the two-argument constructor renames the preferences file for the whole process.
	 */
	public static String SHAREDPREFERENCDSNAME = "taldario";
	private SharedPreferences preferences;
	
	/** 百度定位客户端 */
	private LocationClient mLocClient;
	
	private OnGetCityNoListener onGetCityNoListener = null; 
	
	/** GPS定位 */
	private LocationManager locationManager = null;
	private SampleLocationListener mLocationListener;	//GPS定位监听
	private SampleLocationListener mNetListener; 	// 网络定位监听
	public int mNumSatellites = 0;
	private Context mthis = null;
	
	/**
	 * Counts city-id results in dealCount; at 2 it resets to 0 and location stops.
	 */
	int locationCount = 0;//定位次数计数器（百度地图停止定位的计数器）
	private  boolean isNoStop=false;//是否持续定位
	private boolean isKeepupLoationUntilLocated=true;//是否需要不断定位直到获取到位置，默认开启
	private boolean isNotifyAddressChange=true;//现实地址是否随着定位更新
	
	private MyLocation lastOriginalLocation;//最后手机搜索到的地址
	
	/** 是否输出日志 */
	private boolean needLog = false;
	
	private OnGetLocationListener getLocationListener = null;
	private OnFirstGetLocationListener firstGetLocationListener = null;
	private OnGetRealAddressListener getRealAddressListener = null;
	private Monitor outputMonitor;
	private OnMessageReceiveListener messageReceiveListener;
	private Application commonApplication = null;
	/**
	 * -1 until setDefalutLatitude or setDefaultLongitude is called.
	 */
	public double defaultLatitude = -1 ;
	public double defaultLongitude = - 1;
	/**
	 * When false, updateLocation skips the city lookup in setLocalMap; setKeepUpdateLocation also
	 * pushes the value to every device.
	 */
	private boolean keepUpdateLocation =true;	//是否继续定位
	public boolean islocation =false;
	private Map<Integer,String> cityMap = null;
	
	public LocationHandler(Context context) {
		
		mthis = context;
		
		/** 设备管理器 */
		deviceManager = new DeviceManager();

		/** GPS位置管理器 */
		locationManager = (LocationManager) mthis.getSystemService(Context.LOCATION_SERVICE);
		telephoneManager = (TelephonyManager) mthis.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		preferences = mthis.getSharedPreferences(SHAREDPREFERENCDSNAME, Context.MODE_PRIVATE);	
		// Must follow the telephoneManager assignment above, because getPrimaryKey reads that
		// field.
		primaryKey = getPrimaryKey(context);
		
		Cursor cursor = null;
		// Probes the cache table; any exception from the probe leads to a drop and a fresh create
		// of locationcache, so rows exist only after a successful probe.
		try {
			cursor = SqlQueryHelper.getinstance(mthis).executeQuery("select _id from locationcache limit 1");
		} catch (Exception e) {
			DdUtil.log("创建数据库locationcache");
			SqlQueryHelper.getinstance(mthis).execute("DROP TABLE IF EXISTS locationcache");
			SqlQueryHelper.getinstance(mthis).execute("create table locationcache(_id integer primary key autoincrement," +
					"cityid integer," +
					"x nvarchar(30), " +
					"y nvarchar(30)," +
					"addr nvarchar(100)" +
					" )");
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			// Runs on both paths so the database handle opened by the probe or by the create is
			// released before the constructor returns.
			SqlQueryHelper.getinstance(mthis).closeDb();
		}
	}
	
	/**
	 * Unlike the public constructor, this one neither computes primaryKey nor probes the cache
	 * table.
	 */
	private LocationHandler(Context context,String sharedpreferenceName) {
		
		mthis = context;
		
		/** 设备管理器 */
		deviceManager = new DeviceManager();

		/** GPS位置管理器 */
		locationManager = (LocationManager) mthis.getSystemService(Context.LOCATION_SERVICE);
		telephoneManager = (TelephonyManager) mthis.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		SHAREDPREFERENCDSNAME = sharedpreferenceName;
		preferences = mthis.getSharedPreferences(SHAREDPREFERENCDSNAME, Context.MODE_PRIVATE);	
		
	}
	
	/**
	 * 初始化，设置context
	 * @param context
	 * @return
	 */
	public static LocationHandler instance(Context context){
		// The first caller's context wins; later calls return the same object and ignore their
		// context.
		if (handler == null) {			
			handler = new LocationHandler(context);
			aq = new AQuery(context);
		}
		return handler;
	}
	
	public static LocationHandler instance(Context context,String sharedpreferencesName){
		if (handler == null) {			
			handler = new LocationHandler(context,sharedpreferencesName);
			aq = new AQuery(context);
		}
		// Unlike the single-argument overload, each call here replaces the handler's context with
		// the caller's.
		handler.mthis = context;
		return handler;
	}

	
	/**
	 * Example: the first city-id result sets locationCount to 1; the second sets it to 2, resets
	 * it to 0 and calls destory, ending updates. With isNoStop true nothing is counted.
	 */
	private void dealCount(){
		if(!isNoStop){
			locationCount++;
			DdUtil.log("baidu-locationCount:"+locationCount);
			if(locationCount == 2){
				locationCount =0;
				DdUtil.log("baidu-locationCount:"+"停止定位");
				destory();
			}
		}
	}
	
	/**
	 * Acts only when cityInfo has exactly two entries and the first parses to an integer other
	 * than 0 and -1; a non-numeric first entry makes Integer.parseInt throw NumberFormatException.
	 */
	private void setCityId(double x,double y,String addr,String[] cityInfo){
		/**
		 * 根据坐标获取的城市信息设置cityid
		 */
		if(cityInfo!=null && cityInfo.length == 2 && cityInfo[0]!=null && cityInfo[0].length()>0
				&& Integer.parseInt(cityInfo[0])!=0 && Integer.parseInt(cityInfo[0])!=-1){
			// Callers pass latitude as x and longitude as y, so y goes into the longitude
			// parameter and x into latitude.
			setCityIdToDb(Integer.parseInt(cityInfo[0]),addr,y,x);
			//保存系统所有所能定位的地址
			DdUtil.writePreferencesInt(mthis, "localcityid", Integer.parseInt(cityInfo[0]));
			//记录用户定位所获城市id
			locationcityid= Integer.parseInt(cityInfo[0]);
			if(onGetCityNoListener!=null){
				onGetCityNoListener.onGetCityNo(Integer.parseInt(cityInfo[0]));
			}
			dealCount();
			// The log line shows the city number and the second cityInfo entry.
			showMessage("取到了城市号："+cityInfo[0]+":"+cityInfo[1]);
		}
		
	}
	
	/** 转义SQL字符串中的单引号 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal; null stays
		// null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Records a valid city id in the static field and upserts the cache row whose x and y equal
	 * the coordinates exactly; ids 0 and -1 return the current address without touching the table.
	 */
	private String setCityIdToDb(int cityid,String addr,double longitude,double latitude) {
		if(cityid!=0&&cityid!=-1){
			locationcityid=cityid;
		}else{
			return locationcityAddr;
		}
		int count = 0;
		try {
			// If counting fails the count stays 0 and the insert branch runs.
			count = SqlQueryHelper.getinstance(mthis).selectCount("select _id from locationcache where x="+longitude+" and y="+latitude);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(count>0){
			SqlQueryHelper.getinstance(mthis).execute("update locationcache set addr='"+escapeSql(addr)+"',cityid="+cityid+" where x="+longitude+" and y="+latitude);
			
		}else{
			SqlQueryHelper.getinstance(mthis).execute("insert into locationcache (x,y,addr,cityid) values ('"+longitude+"','"+latitude+"','"+escapeSql(locationcityAddr)+"',"+cityid+")");
		}
		return locationcityAddr;
		
	}
	/**
	 * Shared across calls: the latest known address and city id, where 0 means no id yet;
	 * setLocalMap skips the coordinate lookup once the id is neither 0 nor -1.
	 */
	public static String locationcityAddr;
	public static int locationcityid = 0;
	/** 有地址时将其存入数据库，否则根据经纬度从本地数据库查询地址和cityid */
	private String getAddrFromDb(String addr,double longitude,double latitude) {
		if(addr==null||"null".equals(addr)){//addr为空
			// Keys "addr" and "cityid" missing from the result leave the static values as they
			// were.
			HashMap<String, String> map = DBService.getinstance(mthis).getAddr(longitude, latitude);
			String temp = map.get("addr");
			String cityidStr = map.get("cityid");
			if(cityidStr!=null){
				locationcityid=Integer.parseInt(cityidStr);
			}
			if(temp!=null){
				locationcityAddr = temp;
			}
		}else{
			locationcityAddr = addr;
			// Upserts by exact coordinate match, the same way setCityIdToDb does, but without
			// touching cityid.
			int count = SqlQueryHelper.getinstance(mthis).selectCount("select _id from locationcache where x="+longitude+" and y="+latitude);
			
			if(count>0){
				SqlQueryHelper.getinstance(mthis).execute("update locationcache set addr='"+escapeSql(locationcityAddr)+"'  where  x="+longitude+" and  y="+latitude);
			}else{
				SqlQueryHelper.getinstance(mthis).execute("insert into locationcache (x,y,addr) values ('"+longitude+"','"+latitude+"','"+escapeSql(locationcityAddr)+"')");
			}
		}
        return locationcityAddr;
	}

	/**
	 * 选择定位提供者：优先GPS（同时开启网络定位），否则使用网络定位
	 */
	private void getBestProvider() {
		getLocationManager().removeUpdates(mLocationListener);
		if(mNetListener != null){
			getLocationManager().removeUpdates(mNetListener);
		}
        // With GPS enabled, GPS feeds mLocationListener and network, if enabled, feeds a new
        // mNetListener; with GPS off, network feeds mLocationListener. A minimum time and distance
        // of 0 deliver every update.
        if(getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        	getLocationManager().requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        	try {
        		if(getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
        			mNetListener = new SampleLocationListener();
    	        	getLocationManager().requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, mNetListener);
        		}
			} catch (Exception e) {
				Log.e("NETWROK", "isProviderEnabled(NETWORK) exception");
				e.printStackTrace();
			}
        } else if (getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        	getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
        }
	}
	
    /**
     * 设置定位监听
     */
    private void startLocation1() {
        //设置监听,从activity获取application 
		if(mthis instanceof Activity){
			Activity activity1 = (Activity)mthis;
			 ((DDApplication)activity1.getApplication()).handler = this;
	        mLocClient = ((DDApplication)activity1.getApplication()).mLocationClient;
	        mLocClient.start();
		}
    }
    
    /**
     * Also started by updateLocation when a reading carries task id -99.
     */
    private void startLocation2(){
    	System.out.println("使用第二套定位系统");
		mLocationListener = new SampleLocationListener();  
		getBestProvider();
	}
    
    /**
     * Once GPS reports AVAILABLE while a network listener exists, the network listener is removed;
     * after that every status is forwarded, while both run only network statuses go on.
     */
    protected void StatusChanged(String provider, int status, Bundle extras) {
		
		if(mNetListener != null && provider.equals(LocationManager.GPS_PROVIDER) && status == LocationProvider.AVAILABLE ){
			getLocationManager().removeUpdates(mNetListener);
			mNetListener = null;
			Log.e("NETWORK", "Stop NETWORK listener");
		}
		
		if(mNetListener == null){
			onStatusChanged(provider, status, extras);
		} else if( mNetListener != null && provider.equals(LocationManager.NETWORK_PROVIDER)){
			onStatusChanged(provider, status, extras);
		}
		
	}
    
    
    /**
	 * 更新设备清单
	 */
	private void updateDevice() {
		// Clears and disables the devices before a system is chosen; a null channel key counts as
		// non-"INTL" and takes the first system.
		deviceManager.deviceSet.clear();
		deviceManager.disableAllDevice();
		
		if (!"INTL".equals(AndroidUtil.channelkey)) {
			startLocation1();		//第一套定位系统（百度定位）
		} else {
			startLocation2();		//第二套定位系统
		}
		
	}
	
	/**
	 * 加载定位设备
	 */
	public void doLocation() {
		// Each device from getDeviceList is started and announced through showMessage after the
		// location system is chosen.
		islocation = true;
		updateDevice();
		for (LocationDevice device : deviceManager.getDeviceList()) {
			device.doLocation();
			showMessage(device.getDeviceName() + "目前可用");
		}
	}
	
	/**
	 * 停止定位并销毁定位设备
	 */
	public void destory() {
		// Stops the client, every device and both platform listeners; failures from removeUpdates
		// are only logged and the listeners stay assigned.
		islocation = false;
		deviceManager.deviceSet.clear();
		//百度地图销毁
		if(mLocClient!=null){
			mLocClient.stop();
		}
		for (LocationDevice device : deviceManager.getDeviceList()) {
			device.destory();
		}
		try {
			if(mLocationListener!=null){
				getLocationManager().removeUpdates(mLocationListener);
			}
			if(mNetListener!=null){
				getLocationManager().removeUpdates(mNetListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Context getActivity() {
		return activity;
	}
	/**
	 * 获取常用application
	 * @return
	 */
	public Application getCommonApplication(){
		if(commonApplication == null){
			commonApplication =DDApplication.getInstance();
		}
		return commonApplication;
	}
	public String getConfigString(int resId){
		return mthis.getResources().getString(resId);
	}
	public Context getContext() {
		return mthis;
	}

	public MyLocation getLastOriginalLocation() {
		return lastOriginalLocation;
	}

	/**
	 * Reads "localcityid" from this handler's preferences file, giving -1 when nothing is stored.
	 */
	public int getLocalCityNo(){
		return preferences.getInt("localcityid", -1);
	}
	/**
	 * 获取GPS位置管理器
	 * @return
	 */
	public LocationManager getLocationManager() {
		return locationManager;
	}
	/**
	 * Returns the first cityMap id whose name begins cityName, e.g. a name "Harbin City" matches
	 * an entry "Harbin"; with no match or no map it asks CityManager. cityName must be non-null
	 * when the map has entries.
	 */
	public Integer getMapID(String cityName){
		if(cityMap != null){
			Iterator<Integer> mapKey =cityMap.keySet().iterator();
			while (mapKey.hasNext()) {
				int mapCityID = mapKey.next();
				String mapCityName =cityMap.get(mapCityID);
				Log.e("lc_debug", mapCityName+"与"+cityName+" 比较");
				if(cityName.startsWith(mapCityName)){
					return mapCityID;
				}
			}
			return CityManager.getCityNo(cityName, mthis);
		}else{
			return CityManager.getCityNo(cityName, mthis);
		}
	}
	/**
	 * Tries the device id (kept only if longer than 2 characters), then the SIM serial and the
	 * Wi-Fi MAC (each kept if at least 2 characters), and finally the current time in
	 * milliseconds.
	 */
	public String getPrimaryKey(Context context) {
		String primaryKeyString = "";
		try {
			primaryKeyString = telephoneManager.getDeviceId();
			if (primaryKeyString == null || primaryKeyString.length() <= 2) {
				primaryKeyString = telephoneManager.getSimSerialNumber();
			} 
			if 	(primaryKeyString == null || primaryKeyString.length() < 2){
				primaryKeyString = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if  (primaryKeyString == null || primaryKeyString.length() < 2) {
			primaryKeyString = "" + System.currentTimeMillis();
		}
		return primaryKeyString;
	}

	public TelephonyManager getTelephoneManager() {
		return telephoneManager;
	}

	
	public WifiManager getWifiManager() {
		return wifiManager;
	}
	
	
	/**
	 * Returns true only on the first call ever, since it stores false right after reading.
	 */
	public boolean isFirstRun(Context context) {
		boolean firstRun = DdUtil.readPreferencesBoolean(context, "isCreatLocationFirstRun2", true);
		DdUtil.writePreferences(context, "isCreatLocationFirstRun2", false);
		return firstRun;
	}

	
	public boolean isKeepupLoationUntilLocated() {
		return isKeepupLoationUntilLocated;
	}
	
	public boolean isNeedLog() {
		return needLog;
	}

	public boolean isNotifyAddressChange() {
		return isNotifyAddressChange;
	}
	
	public void location2jsonCallback(String url, org.json.JSONObject json, AjaxStatus status) {
	}

    public void logCont(String cont){
    	DdUtil.log(cont);
    }
	@Override
	public void onDeviceStatusChange(String deviceName) {
		// A device change redoes the whole selection in updateDevice.
		updateDevice();
	}

	@Override
	public void onLocationChanged(MyLocation location) {
		updateLocation(location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		/** 不需要写任何实现 */
	}
	
	public void refreshLocation(boolean clearPrevious) {
		// Clearing both locations first lets the next reading replace them instead of updating the
		// old objects in place.
		setLastLocation(null);
		setLastOriginalLocation(null);
		doLocation();
	}

	/**
	 * Only a non-null location changes state: both last-known fields point at it and five values
	 * plus the flag are committed synchronously to preferences. Write failures are only logged.
	 */
	public synchronized void saveLocation(MyLocation location) {
		Bundle data1 = new Bundle();
		data1.putString("action", "UPDATE_REAL_LOCATION");
		if(location != null)
		{
			data1.putDouble("latitude", location.getLatitude());
			data1.putDouble("longitude", location.getLongitude());
			data1.putInt("taskId", location.getTaskId());
			data1.putString("deviceName", location.getDeviceName());
			data1.putString("city", location.getCity());
			data1.putString("province", location.getProvince());
			data1.putString("district", location.getDistrict());
			data1.putString("street", location.getStreet());
			data1.putString("streetNo", location.getStreetNo());
			data1.putString("reallongitude", location.getRealLongitude() + ""); 
			data1.putString("reallatitude", location.getRealLatitude() + "");
			data1.putString("realAddress", location.getRealAddress());
			
			lastKnownLocation = location;
			staticLastKnowLocation = location;
			//记录真实x，y，addr，
			try {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(LOCALADDRNAME, location.getRealAddress());
				editor.putString(REALXNAME, String .valueOf(location.getLongitude()));
				editor.putString(REALYNAME, String.valueOf(location.getLatitude()));
				editor.putString(CHINAXNAME, String.valueOf(location.getRealLongitude()));
				editor.putString(CHINAYNAME, String.valueOf(location.getRealLatitude()));
				editor.putBoolean(HASLOCATIONNAME,true);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setActivity(Context activity) {
		this.activity = activity;
	}
	
	public void setCityMap(Map<Integer,String> cityMap){
		this.cityMap = cityMap;
	}
	public void setCommonApplication(Application application){
		this.commonApplication = application;
	}

	public void setContext(Context context) {
		mthis = context;
	}

	/**
	 * 设置默认经纬度
	 * @param defalutLatitude
	 */
	public void setDefalutLatitude(double defalutLatitude) {
		this.defaultLatitude = defalutLatitude;
	}
	/**
	 * 设置默认经纬度
	 * @param defaultLongitude
	 */
	public void setDefaultLongitude(double defaultLongitude) {
		this.defaultLongitude = defaultLongitude;
	}

	/**
	 * 设置是否继续定位，并同步到各定位设备
	 * @param keepUpdateLocation
	 */
	public void setKeepUpdateLocation(boolean keepUpdateLocation) {
		// Devices are only told when the value actually changes.
		if(this.keepUpdateLocation !=keepUpdateLocation){
			this.keepUpdateLocation = keepUpdateLocation;
			
			for (LocationDevice locationDevice : deviceManager.getDeviceList()) {
				locationDevice.keepUpdateLocation(keepUpdateLocation);
			}
			
		}
	}

	public void setKeepupLoationUntilLocated(boolean isKeepupLoationUntilLocated) {
		this.isKeepupLoationUntilLocated = isKeepupLoationUntilLocated;
	}

	/**
	 * Null clears both fields. Otherwise the first call stores the object itself and later calls
	 * copy only latitude and longitude into the held object, so its other fields and anyone
	 * sharing it see the change.
	 */
	public void setLastLocation(MyLocation location) {
		if(location==null){
			lastKnownLocation = null;
			staticLastKnowLocation = null;
			return ;
		}
		if(lastKnownLocation==null){
			lastKnownLocation = location;
		}else{
			lastKnownLocation.setLatitude(location.getLatitude());
			lastKnownLocation.setLongitude(location.getLongitude());
		}
		if(staticLastKnowLocation==null){
			staticLastKnowLocation = location;
		}else{
			staticLastKnowLocation.setLatitude(location.getLatitude());
			staticLastKnowLocation.setLongitude(location.getLongitude());
		}
	}

	public void setLastOriginalLocation(MyLocation lastOriginalLocation) {
		this.lastOriginalLocation = lastOriginalLocation;
	}

	/** 根据经纬度设置定位城市 */
		public void setLocalMap(final double x,final double y,final String addr) {
			cityInfo = null;
			// The same range check as updateLocation guards reuse of the stored id, and each reuse
			// also counts in dealCount.
			if(locationcityid!=0&&locationcityid!=-1){// 若拿到了有效的cityid，则不重新去拿，不在重新查询数据库
				if(x != 0 && y != 0 && Math.abs(x) < 1000 && Math.abs(y) < 1000){
					DdUtil.writePreferencesInt(mthis, "localcityid", locationcityid);
					if(onGetCityNoListener!=null){
						onGetCityNoListener.onGetCityNo(locationcityid);
					}
					dealCount();
				}
			}else{
				DdUtil.log("---------CityManager.getCityByCoord---------");
				new Thread(){
					@Override
					public void run() {
						final String[] info = CityManager.getCityByCoord(mthis, x, y);
						// The result reaches setCityId on the UI thread only when the activity
						// field holds an Activity; otherwise it is dropped.
						if(activity instanceof Activity){
							((Activity) activity).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									//到这一步，拿到经纬度和地址，系统设置cityid
									setCityId(x, y, addr, info);
								}
							});
						}
					};
				}.start();
			}
			setCityId(x, y, addr, cityInfo);
		}
		
		
	public void setLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}
	
	public void setNeedLog(boolean needLog) {
		this.needLog = needLog;
	}
	
	public  void setNotifyAddressChange(boolean isNotifyAddressChange) {
		this.isNotifyAddressChange = isNotifyAddressChange;
	}
	
	public void setOnGetCityNoListener(OnGetCityNoListener onGetCityNoListener){
		this.onGetCityNoListener = onGetCityNoListener;
	}
	public void setOnGetLocationListener(OnGetLocationListener listener){
		getLocationListener = listener;
	}
	public void setOnGetRealAddressListener(OnGetRealAddressListener listener){
		getRealAddressListener = listener;
	}
	/** The listener is told once, at the next location fix, and then dropped. */
	public void setOnFirstGetLocationListener(OnFirstGetLocationListener listener){
		firstGetLocationListener = listener;
	}
	public void setSharePrefrenceName(String sharedPrefrenceName){
		
	}

	public void setTelephoneManager(TelephonyManager telephoneManager) {
		this.telephoneManager = telephoneManager;
	}
	
	public void setWifiManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}
	/**
	 * Logging depends on needLog, but the message listener, when set, receives every message.
	 */
	public void showMessage(String message) {
		if (needLog) {
			if (outputMonitor != null) outputMonitor.showMessage(message); else DdUtil.log(message);
		}
		if (messageReceiveListener != null) messageReceiveListener.onMessageReceive(message);
	}

	/** Where the log of showMessage goes, when needLog is set, instead of DdUtil.log. */
	public void setOutputMonitor(Monitor monitor) {
		outputMonitor = monitor;
	}

	/** Receives every message that showMessage is given. */
	public void setOnMessageReceiveListener(OnMessageReceiveListener listener) {
		messageReceiveListener = listener;
	}

	/** The last location that a fix or setLastLocation gave this handler, or null. */
	public MyLocation getLastestLocation() {
		return lastKnownLocation;
	}
	
	/**
	 * State shared by SampleLocationListener, its callback and execute(): lat2 and lon2 are
	 * rewritten on the callback thread and read by the background request.
	 */
	private String latitudeString;
	private String longitudeString;;
	/**
	 * While false, each platform reading also starts the two-step address lookup.
	 */
	private boolean isNoAddrInLocation2;
	double lat2;
	double lon2;
	
	/**
	 * 更新定位信息
	 * @param location 经纬度信息
	 */
	public void updateLocation(MyLocation location) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("action", "UPDATE_LOCATION");
		if(location != null)
		{
			// West of Greenwich and south of the equator the coordinates are negative; 0 is no fix.
			if(location.getLatitude() != 0 && location.getLongitude() != 0 && Math.abs(location.getLatitude()) < 1000 && Math.abs(location.getLongitude()) < 1000)
			{
				// A reading with task id -99 switches on the platform listeners instead of being
				// stored.
				if(location.getTaskId() == -99){
					startLocation2();
				}else{
					lastLocation = location;
					double lat = location.getLatitude();
					double lon = location.getLongitude();
					DdUtil.log("baidu:"+lat+","+lon);
					//保存真实地址，真实经纬度
					try {
						saveLocation(location);
						// The listener is cleared before it is called, so a reading that arrives
						// during the call does not notify it a second time.
						if(firstGetLocationListener!=null){
							OnFirstGetLocationListener first = firstGetLocationListener;
							firstGetLocationListener = null;
							first.onGetLocation(location);
						}
						//获取程序地址
						String appAddr = getAddrFromDb(location.getRealAddress(), lon, lat);
						if(appAddr!=null){
							lastLocation.setRealAddress(locationcityAddr);
							data.putString("realAddress", locationcityAddr);
							DdUtil.log("baidu:realAddress:"+locationcityAddr);
							if(getLocationListener!=null ){
								getLocationListener.onGetLocation(location);
							}
						}
						if(keepUpdateLocation){
							// Passes latitude then longitude, matching the x and y order
							// setLocalMap expects.
							setLocalMap(location.getLatitude(),location.getLongitude(),locationcityAddr);
						}else{
							DdUtil.log("keepUpdateLocation为false");
						}
						
						// The message goes out only if every earlier step succeeded, because any
						// exception skips straight to the catch.
						data.putDouble("latitude", lat);
						data.putDouble("longitude", lon);
						data.putInt("taskId", location.getTaskId());
						data.putString("deviceName", location.getDeviceName());
						msg.setData(data);
						sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}

	/**
	 * A null message sends nothing.
	 */
	public void updateMessage(String message) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("action", "GET_MESSAGE");
		if(message != null)
		{
			data.putString("message", message);
			msg.setData(data);
			sendMessage(msg);
		}
		
	}
	
	/**
	 * Forwards each platform reading at once without an address, so updateLocation falls back to
	 * the cached address for those coordinates, then optionally looks up a better address.
	 */
	private  class SampleLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(Location location) {
			
			if (location != null) 
	        {  
				
				lat2 = location.getLatitude(); 
				lon2 = location.getLongitude();
				latitudeString = String.valueOf(lat2);
				longitudeString = String.valueOf(lon2);
				MyLocation myLocation = new MyLocation(location.getLatitude(), location.getLongitude(), null);
				updateLocation(myLocation);
				if(!isNoAddrInLocation2){
					// The query sends latitude as x and longitude as y.
					String url = "http://api.mapservice.example/json/realxy.do?x=" + latitudeString + "&y=" + longitudeString;
					aq.ajax(url ,JSONObject.class, new AjaxCallback<JSONObject>(){
						@Override
						public void callback(String url, JSONObject json, AjaxStatus status) {
							try {
								// Expects a "result" array of two numbers that replace lat2 and
								// lon2 for execute(); a missing or malformed response throws
								// inside the try and is only logged.
								JSONArray result = json.getJSONArray("result");
								lat2 = result.getDouble(0);
								lon2 = result.getDouble(1);
			              		// The HTTP request runs on a new thread because Android does not
			              		// allow network calls on the main thread.
			              		new Thread(){
			              			@Override
			              			public void run() {
			              				try {
			              					transResponse(handler.execute());
			              				} catch (Exception e) {
			              					e.printStackTrace();
			              				}
			              			}
			              		}.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
	        }

		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.e("NETWORK", "onProviderDisabled");
			getBestProvider();
		}
		

		@Override
		public void onProviderEnabled(String provider) {
			Log.e("NETWORK", "onProviderEnabled");
			getBestProvider();
		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
			// Keeps the satellite count from the status extras, 0 when absent, before filtering
			// the status.
			mNumSatellites = extras.getInt("satellites", 0);
			StatusChanged(provider, status, extras);
			
		}
	}
	
	/**
	 * Posts lat2 and lon2 as the query with 20-second connect and read timeouts; the caller must
	 * read or release the returned response.
	 */
	@Override
	public HttpResponse execute() throws Exception
	{
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);
		String url = "http://ditu.google.cn/maps/geo?output=json&key=abcdef&q="+lat2 + "," + lon2;
		HttpResponse response = httpClient.execute(new HttpPost(url));
		return response;
	}
	
	/**
	 * On status 200 reads the whole body, takes the first "Placemark" entry's "address" and posts
	 * updateLocation with it to the handler's looper, so the shared state changes on that thread.
	 */
	private void transResponse(HttpResponse response) {
	  if (response.getStatusLine().getStatusCode() == 200) {
		HttpEntity entity = response.getEntity();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(entity.getContent()));
	    	StringBuffer sb = new StringBuffer();
	    	String line = reader.readLine();
	    	while (line!= null) {
	    		sb.append(line);
	    		line = reader.readLine();
	    	}
	    	JSONObject json = new JSONObject(sb.toString());
	    	JSONArray jsonArray = (JSONArray)json.get("Placemark");
			// An empty Placemark array, or a first entry without "address", posts nothing.
			if(jsonArray.length()>0 && ((JSONObject)jsonArray.get(0)).has("address")){
				final MyLocation myLocation = new MyLocation(lat2, lon2, ((JSONObject)jsonArray.get(0)).get("address").toString());
				handler.post(new Runnable() {
					@Override
					public void run() {
						handler.updateLocation(myLocation);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 } else if (response.getEntity() != null) {
		try {
			response.getEntity().consumeContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
   }
	
	String[] cityInfo;
}
