/*
 * Data holder that wraps one LatLonBox, exposed through a getter and a setter.
 */
package com.taldario.android.vincent.googlegeocoder.bean;

public class ExtendedData {
	LatLonBox latLonBox;

	public LatLonBox getLatLonBox() {
		return latLonBox;
	}

	public void setLatLonBox(LatLonBox latLonBox) {
		this.latLonBox = latLonBox;
	}
	
}
