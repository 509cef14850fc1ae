package com.taldario.android.privilege.entity.coupon;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A coupon row of the JSON coupon lists: id, title, days left, picture, and its address and sort
 * type (1 coupon, else discount), which CouponMedium and CouponNearly keep in their own fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon implements Serializable {
	private Integer id;
	private String title;
	private Integer remainingdays;
	private String showPic;
	private String disAddr;
	private String sortType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getRemainingdays() {
		return remainingdays;
	}

	public void setRemainingdays(Integer remainingdays) {
		this.remainingdays = remainingdays;
	}

	public String getShowPic() {
		return showPic;
	}

	public void setShowPic(String showPic) {
		this.showPic = showPic;
	}

	public String getDisAddr() {
		return disAddr;
	}

	public void setDisAddr(String disAddr) {
		this.disAddr = disAddr;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
}
