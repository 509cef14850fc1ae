/*
 * Holds one location result: display coordinates, a second "real" coordinate pair with an address,
 * area fields such as province and city, and the name of the device that produced it. The
 * no-argument constructor stamps the creation time, while the three-argument one rounds the
 * coordinates and fills both pairs from them.
 */
package com.taldario.android.locationa;

import java.math.BigDecimal;

public class MyLocation implements Runnable {
    /**
     * 在创建时记录
     */
    private long generateTime=0;

	private int taskId;

	/**
	 * Display coordinates are rounded by the three-argument constructor but stored as given by
	 * setLatitude and setLongitude.
	 */
	private double latitude;
	private double longitude;
	
	private String realAddress;
	
	private double realLatitude;
	private double realLongitude;

	/**
	 * 提供此结果的定位设备名字
	 */
	private String deviceName;

	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNo;

	private boolean isAnalysis;

	public MyLocation() {
		generateTime = System.currentTimeMillis();
	}

	/**
	 * Only the no-argument constructor records the time, so an object built here has generateTime
	 * 0 until setGenerateTime is called.
	 */
	public MyLocation(double latitude, double longitude, String realAddress) {
		// Coordinates are rounded to four decimal places, half up, before being stored; for
		// example 30.12346 becomes 30.1235 and 120.00004 becomes 120.0.
		BigDecimal bg = new BigDecimal(latitude);
		latitude = bg.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
		bg = new BigDecimal(longitude);
		longitude = bg.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();

		this.latitude = latitude;
		this.longitude = longitude;
		this.deviceName = this.getDeviceName();
		this.realAddress = realAddress; 
		// The real coordinates start equal to the rounded display pair, and the setters can later
		// change either pair on its own.
		this.realLatitude = latitude;
		this.realLongitude = longitude;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNo() {
		return streetNo;
	}

	public void setStreetNo(String streetNo) {
		this.streetNo = streetNo;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	@Override
	public void run() {
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	

	public long getGenerateTime() {
		return generateTime;
	}

	public void setGenerateTime(long generateTime) {
		this.generateTime = generateTime;
	}
	
	public String getRealAddress() {
		return realAddress;
	}

	public void setRealAddress(String realAddress) {
		this.realAddress = realAddress;
	}

	
	
	public double getRealLatitude() {
		return realLatitude;
	}

	public void setRealLatitude(double realLatitude) {
		this.realLatitude = realLatitude;
	}

	public double getRealLongitude() {
		return realLongitude;
	}

	public void setRealLongitude(double realLongitude) {
		this.realLongitude = realLongitude;
	}

}
