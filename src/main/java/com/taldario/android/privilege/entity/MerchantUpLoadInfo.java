/*
 * Serializable holder for three package-private strings: a picture id, an image name and a
 * merchant id. Classes in the same package can also read or write these fields directly, without
 * the accessors.
 */
package com.taldario.android.privilege.entity;

import java.io.Serializable;

public class MerchantUpLoadInfo implements Serializable{
	String picid;
	String imagename;
	String merchantid;
	
	public String getPicid() {
		return picid;
	}
	public void setPicid(String picid) {
		this.picid = picid;
	}
	public String getImagename() {
		return imagename;
	}
	public void setImagename(String imagename) {
		this.imagename = imagename;
	}
	public String getMerchantid() {
		return merchantid;
	}
	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

}
