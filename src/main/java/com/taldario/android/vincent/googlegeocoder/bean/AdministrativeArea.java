/*
 * Data holder that pairs an administrative area's name with its nested Locality, one level of a
 * parsed geocoder address tree, through plain accessors.
 */
package com.taldario.android.vincent.googlegeocoder.bean;

public class AdministrativeArea {
	private String AdministrativeAreaName;
	private Locality Locality;
	public String getAdministrativeAreaName() {
		return AdministrativeAreaName;
	}
	public void setAdministrativeAreaName(String administrativeAreaName) {
		AdministrativeAreaName = administrativeAreaName;
	}
	public Locality getLocality() {
		return Locality;
	}
	public void setLocality(Locality locality) {
		Locality = locality;
	}
	
}
