/*
 * A nearby coupon that keeps its own merchant address and sort type behind overridden Coupon
 * accessors and adds a distance, which stays 0 when never set.
 */
package com.taldario.android.privilege.entity.coupon;

/**
 * 附近的优惠券活动
 */
public class CouponNearly extends Coupon {
	String disAddr ; //商家地址
	String sortType ;//排序类型
	double distance;//距离
	
	@Override
	public String getSortType() {
		return sortType;
	}

	@Override
	public String getDisAddr() {
		return disAddr;
	}

	@Override
	public void setDisAddr(String disAddr) {
		this.disAddr = disAddr;
	}

	@Override
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
	
}
