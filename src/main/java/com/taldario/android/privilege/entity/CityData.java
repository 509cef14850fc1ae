/*
 * Holds a city's name and number as a plain mutable value with paired getters and setters and no
 * validation of either field.
 */
package com.taldario.android.privilege.entity;

public class CityData {
	private String cityname;
	private int cityno;

	public String getCityname() {
		return cityname;
	}

	public int getCityno() {
		return cityno;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public void setCityno(int cityno) {
		this.cityno = cityno;
	}

	public String insertDbValue(){
		return "";
	}
}
