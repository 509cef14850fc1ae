/*
 * Keeps the usable location devices in a list plus a set of their names, so a name check needs no
 * list scan. The three synchronized methods change both together; getDeviceList and isDeviceExist
 * read without the lock.
 */
package com.taldario.android.locationa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 定位设备的管理类。对devices（List）与deviceNames（Set）的修改全部加锁，
 * 以保证修改前后两者都处于相一致的状态。
 */
public class DeviceManager {

	  //可用定位设备集合
    public List<LocationDevice> deviceList = new ArrayList<LocationDevice>();
  //为提高效率，额外维护的设备名字集合
    public Set<String> deviceSet = new HashSet<String>();//仅用于判断当前设备是否在设备有效使用列表中
	
    //获得可用设备
	public List<LocationDevice> getDeviceList() {
		return deviceList;
	}
	
	public synchronized void setDeviceList(List<LocationDevice> deviceList) {
		// The list is kept as given, not copied, so later clear and add calls here also change the
		// caller's list.
		this.deviceList = deviceList;
		deviceSet.clear();
		for (LocationDevice device : deviceList) {
			deviceSet.add(device.getDeviceName());
		}
	}

	//取消所有设备的使能，并在可用设备集合中清除
	public synchronized void disableAllDevice() {
		for (int i = 0; i < deviceList.size(); i++) {
			LocationDevice tmpDevice = deviceList.get(i);
			tmpDevice.setEnable(false);
		}
		deviceList.clear();
		deviceSet.clear();
	}
	
	public synchronized void updateDevice(LocationDevice tmpDevice) {
		// A new name is appended to both collections; a known name only has its enable flag copied
		// onto every listed device with that name.
		if (!isDeviceExist(tmpDevice.getDeviceName())) {
			deviceList.add(tmpDevice);
			deviceSet.add(tmpDevice.getDeviceName());
		}else{
			for(LocationDevice device : deviceList){
				if(device.getDeviceName().equals(tmpDevice.getDeviceName())){
					device.setEnable(tmpDevice.isEnable());
				}
			}
			
		}
	}
	
	//判断此设备是否在设备集合中
	public boolean isDeviceExist(String tmpDeviceName) {
		return deviceSet.contains(tmpDeviceName);
	}
}
