package com.taldario.android.vincent.googlegeocoder.bean;

/**
 * A district inside a Locality: its name and its Thoroughfare. Both stay null until set.
 */
public class DependentLocality {
	private String DependentLocalityName;
	private Thoroughfare Thoroughfare;
	public String getDependentLocalityName() {
		return DependentLocalityName;
	}
	public void setDependentLocalityName(String dependentLocalityName) {
		DependentLocalityName = dependentLocalityName;
	}
	public Thoroughfare getThoroughfare() {
		return Thoroughfare;
	}
	public void setThoroughfare(Thoroughfare thoroughfare) {
		Thoroughfare = thoroughfare;
	}
}
