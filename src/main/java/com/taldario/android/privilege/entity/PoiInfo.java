/*
 * Holds one store's data as a serializable object, with every field kept as a string, including an
 * opening time split into separate hour and minute parts. It does no parsing or checking, so each
 * value keeps whatever format its setter was given.
 */
package com.taldario.android.privilege.entity;

import java.io.Serializable;

/**
 * One store (point of interest) of a merchant: name, address, phone, opening hours and position,
 * as the merchant self-service screens read and edit it.
 */
public class PoiInfo implements Serializable {
	private String poiid;
	private String poiname;
	private String poiaddress;
	private String poitel;
	/**
	 * Opening hours are four separate strings (start hour, start minute, end hour, end minute)
	 * rather than one time value. Any formatting or range check is left to the code that fills or
	 * shows them.
	 */
	private String starthour;
	private String startmin;
	private String endhour;
	private String endmin;
	private String trafficdesc;
	private String px;
	private String py;
	/**
	 * Latitude and longitude are plain strings too; nothing here converts them to numbers or
	 * checks their range.
	 */
	private String gpslatitude;
	private String gpslongitude;
	/**
	 * This flag is stored as a string, and its accepted values are not checked here.
	 */
	private String isvalid;
	private String createtime;
	private String cityno;

	public String getPoiid() {
		return poiid;
	}

	public void setPoiid(String poiid) {
		this.poiid = poiid;
	}

	public String getPoiname() {
		return poiname;
	}

	public void setPoiname(String poiname) {
		this.poiname = poiname;
	}

	public String getPoiaddress() {
		return poiaddress;
	}

	public void setPoiaddress(String poiaddress) {
		this.poiaddress = poiaddress;
	}

	public String getPoitel() {
		return poitel;
	}

	public void setPoitel(String poitel) {
		this.poitel = poitel;
	}

	public String getStarthour() {
		return starthour;
	}

	public void setStarthour(String starthour) {
		this.starthour = starthour;
	}

	public String getStartmin() {
		return startmin;
	}

	public void setStartmin(String startmin) {
		this.startmin = startmin;
	}

	public String getEndhour() {
		return endhour;
	}

	public void setEndhour(String endhour) {
		this.endhour = endhour;
	}

	public String getEndmin() {
		return endmin;
	}

	public void setEndmin(String endmin) {
		this.endmin = endmin;
	}

	public String getTrafficdesc() {
		return trafficdesc;
	}

	public void setTrafficdesc(String trafficdesc) {
		this.trafficdesc = trafficdesc;
	}

	public void setPx(String px) {
		this.px = px;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public void setGpslatitude(String gpslatitude) {
		this.gpslatitude = gpslatitude;
	}

	public void setGpslongitude(String gpslongitude) {
		this.gpslongitude = gpslongitude;
	}

	public void setIsvalid(String isvalid) {
		this.isvalid = isvalid;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setCityno(String cityno) {
		this.cityno = cityno;
	}
}
