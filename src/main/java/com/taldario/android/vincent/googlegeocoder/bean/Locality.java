/*
 * Data holder for a locality: its name plus a nested DependentLocality, the level below
 * AdministrativeArea in these address beans.
 */
package com.taldario.android.vincent.googlegeocoder.bean;

public class Locality {
	private DependentLocality DependentLocality;
	private String LocalityName;
	public DependentLocality getDependentLocality() {
		return DependentLocality;
	}
	public void setDependentLocality(DependentLocality dependentLocality) {
		DependentLocality = dependentLocality;
	}
	public String getLocalityName() {
		return LocalityName;
	}
	public void setLocalityName(String localityName) {
		LocalityName = localityName;
	}
	
}
