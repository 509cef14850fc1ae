/*
 * Plain holder for an index entry: an int id, an image string, a second image-data string and an
 * int order. The ints read as 0 until they are set.
 */
package com.taldario.android.privilege.entity;

public class CouponIndexBean {

	private int csid;
	
	private String img;
	
	private String imgdata;
	
	private int csorder;
	
	public int getCsid() {
		return csid;
	}

	public void setCsid(int csid) {
		this.csid = csid;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImgdata() {
		return imgdata;
	}

	public void setImgdata(String imgdata) {
		this.imgdata = imgdata;
	}

	public int getCsorder() {
		return csorder;
	}

	public void setCsorder(int csorder) {
		this.csorder = csorder;
	}
	
}
