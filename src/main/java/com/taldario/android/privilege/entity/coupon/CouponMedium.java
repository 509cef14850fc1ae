/*
 * A coupon variant that is serializable with a fixed version id and written to JSON without nulls.
 * It stores its own address and sort type behind overridden Coupon accessors and adds a nullable
 * download count.
 */
package com.taldario.android.privilege.entity.coupon;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class CouponMedium extends Coupon implements Serializable {
	static final long serialVersionUID =123456789l; 
	String disAddr ;
	String sortType ;
	Integer downloadNum;
	
	@Override
	public String getDisAddr() {
		return disAddr;
	}

	@Override
	public void setDisAddr(String disAddr) {
		this.disAddr = disAddr;
	}

	@Override
	public String getSortType() {
		return sortType;
	}

	@Override
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public Integer getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(Integer downloadNum) {
		this.downloadNum = downloadNum;
	}
}
