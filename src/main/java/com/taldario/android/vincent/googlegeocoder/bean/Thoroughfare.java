/*
 * Data holder for one street name, exposed through a plain getter and setter.
 */
package com.taldario.android.vincent.googlegeocoder.bean;

public class Thoroughfare {
	private String ThoroughfareName;

	public String getThoroughfareName() {
		return ThoroughfareName;
	}

	public void setThoroughfareName(String thoroughfareName) {
		ThoroughfareName = thoroughfareName;
	}
}
