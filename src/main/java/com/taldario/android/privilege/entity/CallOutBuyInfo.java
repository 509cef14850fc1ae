/*
 * Serializable holder for four strings: a call number, a coupon name, a distance and a simple
 * telephone string, each with a plain getter and setter and no validation.
 */
package com.taldario.android.privilege.entity;

import java.io.Serializable;

public class CallOutBuyInfo  implements Serializable{
	private String callNumber;  
	private String coupouName;
	/**
	 * Distance is plain text, so any unit or rounding must already be applied by whoever sets it.
	 */
	private String distance;
	private String simpleTel;
	
	public String getSimpleTel() {
		return simpleTel;
	}

	public void setSimpleTel(String simpleTel) {
		this.simpleTel = simpleTel;
	}

	public String getCoupouName() {
		return coupouName;
	}

	public void setCoupouName(String coupouName) {
		this.coupouName = coupouName;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
