/*
 * Wraps one location provider, named by deviceName, as a LocationListener. Each fix, whether
 * pushed by the LocationManager or read as the last known location, becomes a MyLocation. A fix
 * within two minutes of the last accepted one is dropped. An accepted fix advances the task id,
 * may have its coordinates replaced by the handler's defaults, is passed to handler.updateLocation
 * and is queued for address lookup. Provider callbacks keep isEnable current, and
 * keepUpdateLocation switches between requesting and removing updates.
 */
package com.taldario.android.locationa;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.Date;

public class SystemLocationDevice implements LocationListener , LocationDevice{
    /**
     * 定位处理器
     */
    private LocationHandler handler = null;
    
    /**
     * 设备名
     */
	private String deviceName = null;
	
	/**
	 * 设备的更新坐标
	 */
	private MyLocation deviceLastLocation = null;
	
	/**
	 * 任务标识
	 */
	private Integer taskId = 0;
	
	/**
	 * 持续更新
	 */
	private boolean keepUpdate = false;
	
	/**
	 * 当前是否可用
	 */
	private boolean isEnable = false;

	/**
	 * Only read and written through isLocating and setLocating; nothing in this class changes it
	 * itself.
	 */
	private boolean locating = false;
	
	/**
	 * 构造方法
	 */
    public SystemLocationDevice(String provicerName , LocationHandler locationHandler)
    {
    	this.deviceName = provicerName ;
    	this.handler = locationHandler ;
    }
    
    /**
     * 是否可用,为真不代表一定能获取到位置信息
     */
    @Override
    public boolean isEnable(){
    	return isEnable;
    }
    
    /**
     * 是否可用 不是强制可用
     */
    @Override
    public void setEnable(boolean isEnable){
    	this.isEnable = isEnable;
    }
	
    /**
     * 获取设备名称
     */
    @Override
    public String getDeviceName() {
		return deviceName;
	}
    
    
    /**
     * 设置设备名
     */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
    
    /**
     * 获取任务标识
     */
    public int getTaskId(){
    	return taskId;
    }
    
    /**
     * 设置任务标识
     */
    public void setTaskId(int taskId){
    	this.taskId = taskId;
    }
    
	/**
	 * 当定位到位置变化时
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (null != location)
        {
        	Date locationTime = new Date(location.getTime());
        	MyLocation loc = new MyLocation();
        	// The fix carries the id current when it arrived; the id is advanced further down only
        	// if the fix is accepted.
        	loc.setTaskId(taskId);
        	loc.setLatitude(location.getLatitude());
        	loc.setLongitude(location.getLongitude());
        	loc.setDeviceName(deviceName);
        	loc.setGenerateTime(location.getTime());
        	
        	//当前设备
        	if(deviceLastLocation == null){
        		// The first fix a device sees is always accepted, with no time check.
        		deviceLastLocation = loc;
        	}
        	else{
        		//计算时间差
        		Long tmp = (loc.getGenerateTime() - deviceLastLocation.getGenerateTime())/60000 ;
        		
        		//时间差   绝对值
        		Long timeoutBefore = Math.abs(tmp);
        		
        		
        		//时间差小于2分钟则舍弃
        		if(timeoutBefore < 2){
        			// Integer division gives whole minutes: a fix 90000 ms after the last accepted
        			// one gives 1, below 2, so it is reported and dropped. The last accepted fix
        			// stays in place, so the window keeps counting from it. Math.abs makes an
        			// older fix count the same way.
        			handler.showMessage(loc.getDeviceName()+" 重复定位，与之前的时间在 "+timeoutBefore+" 分钟之内");
        			return;
        		}
        		deviceLastLocation = loc;
        		handler.showMessage(loc.getDeviceName()+" 定位，与之前的时间在 "+timeoutBefore+" 分钟之内");
        	}
        	
        	//任务标识递增1
        	synchronized(taskId){
        		taskId++;
        	}

        	// A value of -1 in either default means no override. The swap happens after the time
        	// check, so both updateLocation and the address lookup see the default coordinates.
        	if(handler.defaultLatitude != -1 && handler.defaultLongitude != -1) {
        		loc.setLatitude(handler.defaultLatitude);
        		loc.setLongitude(handler.defaultLongitude);
        	}
        	
         	//设置定位坐标
			this.handler.updateLocation(loc);
			//如果此定位设备只是定位一次 那么不在继续获取位置信息
			if (!keepUpdate) {
				// A duplicate returns before this point, so a one-shot request keeps running until
				// a fix is accepted.
				handler.getLocationManager().removeUpdates(this);
			}
        	//执行地址解析
        	
			try {
				// Any exception from queueing the address lookup is printed and swallowed, so the
				// fix already passed to the handler stands.
				AddressAnalysticsManager.getInstance().receiveTask(loc);
			}catch(Exception e){
					e.printStackTrace();
			}
        }
	}

	/**
	 * 当定位设备不可用时
	 */
	@Override
	public void onProviderDisabled(String provider) {
		//当前设备不可用
		if(provider.equals(this.getDeviceName())){
			// Disabling another provider is ignored here, while enabling one is forwarded to the
			// handler below.
			isEnable = false ;
		}
	}

	/**
	 * 当定位设备可用时
	 */
	@Override
	public void onProviderEnabled(String provider) {
		//当前设备可用，其他设备则通知处理器
		if(provider.equals(this.getDeviceName())){
			isEnable = true ;
		}else{
			handler.onDeviceStatusChange(provider);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if(provider.equals(this.getDeviceName())){
			// Both OUT_OF_SERVICE and temporary unavailability clear the flag; only AVAILABLE sets
			// it.
			if(status == LocationProvider.AVAILABLE ){
				//可用
				isEnable = true ;
			}else if(status == LocationProvider.OUT_OF_SERVICE){
				//不可用
				isEnable = false ;
			}else{
				//临时不可用
				isEnable = false ;					
			}
		}
		
	}

	/**
	 * 启动定位 一次定位
	 */
	@Override
	public void doLocation() {
		Location location =
	        handler.getLocationManager().getLastKnownLocation(deviceName);
		doLocation(this.getDeviceName() , 1 , 1);
	}

	/**
	 * 是否持续更新位置信息
	 */
	@Override
	public void keepUpdateLocation(boolean keepUpdateLocation) {
		keepUpdate = keepUpdateLocation ;
		// When switched on, updates are requested again through doLocation; when switched off,
		// this listener is removed from the LocationManager.
		if(keepUpdate){
			//最小更新时间  ms 最小更新距离 米
			if(this.getDeviceName().equals("gps")){
				doLocation(this.getDeviceName() , 1000*30 , 10);
			}else{
				doLocation(this.getDeviceName() , 1000*60 , 100);
			}
		}else{
			handler.getLocationManager().removeUpdates(this);
		}
	}

	public void doLocation(String provider , int minTime ,int minDistance)
	{
        // Updates are requested every 10000 ms with no distance threshold. The provider's last
        // known location is then fed straight into onLocationChanged, so a cached fix is handled
        // at once; a null one is skipped by the null check there.
        handler.getLocationManager().requestLocationUpdates(provider, 10000, 0, this);
        Location location =
        handler.getLocationManager().getLastKnownLocation(provider);
        this.onLocationChanged(location);
    }

	/**
	 * 是否持续更新位置信息
	 */
	@Override
	public boolean isKeepUpdateLocation() {
		return keepUpdate;
	}

	@Override
	public boolean isLocating() {
		return locating;
	}

	@Override
	public void setLocating(boolean pLocating) {
		locating = pLocating;
	}

	/** Stops the updates of this device. */
	@Override
	public void destory() {
		handler.getLocationManager().removeUpdates(this);
	}
}
