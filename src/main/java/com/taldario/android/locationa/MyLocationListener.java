/*
 * Callbacks for a location consumer: an HTTP request step, new location results and device status
 * changes by name.
 */
package com.taldario.android.locationa;

import org.apache.http.HttpResponse;

public interface MyLocationListener {
	
	public HttpResponse execute() throws Exception ;
 
	public void onLocationChanged(MyLocation myLocation);
	public void onDeviceStatusChange(String deviceName);

}
