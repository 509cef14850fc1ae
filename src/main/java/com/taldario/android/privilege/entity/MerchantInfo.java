/*
 * Plain Serializable holder of a merchant's string fields, its store list (PoiInfo) and its upload
 * list (MerchantUpLoadInfo). Every field is null until its setter runs. Writing the object out
 * needs the stored lists and all their elements to be serializable too.
 */
package com.taldario.android.privilege.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A merchant as the self-service screens hand it on between each other (in a Bundle): its details,
 * its stores and its uploaded pictures.
 */
public class MerchantInfo implements Serializable {
	/**
	 * Key of the merchant; like the other fields it is only assigned through its setter.
	 */
	private String merchantid;
	private String merchantname;
	private String cityno;
	private String contactname;
	private String contactphone;
	private String contactsex;
	private String logopicdir;
	/**
	 * This field and those below it, up to isreceiveagreement, have setters only. Nothing in this
	 * class reads them back.
	 */
	private String address;
	private String userid;
	private String mobilenumber;
	private String bunesslicensepicbasedir;
	private String brandname;
	private String typecode;
	private String typename;
	private String contacttel;
	private String description;
	private String bunesslicensenum;
	/**
	 * Flags are kept as strings exactly as given, with no check of their values.
	 */
	private String isfirstrelease;
	private String isreceiveagreement;
	/**
	 * Stored as the list passed to setPoiList, not a copy, so later changes to that list show
	 * through getPoiList.
	 */
	private List<PoiInfo> poiList;
	/**
	 * Held by reference in the same way as poiList.
	 */
	private List<MerchantUpLoadInfo> merchantUpLoadList;

	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getMerchantname() {
		return merchantname;
	}

	public void setMerchantname(String merchantname) {
		this.merchantname = merchantname;
	}

	public String getCityno() {
		return cityno;
	}

	public void setCityno(String cityno) {
		this.cityno = cityno;
	}

	public String getContactname() {
		return contactname;
	}

	public void setContactname(String contactname) {
		this.contactname = contactname;
	}

	public String getContactphone() {
		return contactphone;
	}

	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}

	public String getContactsex() {
		return contactsex;
	}

	public void setContactsex(String contactsex) {
		this.contactsex = contactsex;
	}

	public String getLogopicdir() {
		return logopicdir;
	}

	public void setLogopicdir(String logopicdir) {
		this.logopicdir = logopicdir;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}

	public void setBunesslicensepicbasedir(String bunesslicensepicbasedir) {
		this.bunesslicensepicbasedir = bunesslicensepicbasedir;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public void setTypecode(String typecode) {
		this.typecode = typecode;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public void setContacttel(String contacttel) {
		this.contacttel = contacttel;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setBunesslicensenum(String bunesslicensenum) {
		this.bunesslicensenum = bunesslicensenum;
	}

	public void setIsfirstrelease(String isfirstrelease) {
		this.isfirstrelease = isfirstrelease;
	}

	public void setIsreceiveagreement(String isreceiveagreement) {
		this.isreceiveagreement = isreceiveagreement;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}

	public void setPoiList(List<PoiInfo> poiList) {
		this.poiList = poiList;
	}

	public List<MerchantUpLoadInfo> getMerchantUpLoadList() {
		return merchantUpLoadList;
	}

	public void setMerchantUpLoadList(List<MerchantUpLoadInfo> merchantUpLoadList) {
		this.merchantUpLoadList = merchantUpLoadList;
	}
}
