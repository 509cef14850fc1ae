/*
 * Holds a list of CityData entries and a separate Long count. The count is boxed, so it can be
 * null, and unboxing it without a check would throw.
 */
package com.taldario.android.privilege.entity;

import java.util.List;

public class CityDataBean {
	private List<CityData> cd;
	private Long count;
	public List<CityData> getCd() {
		return cd;
	}
	public void setCd(List<CityData> cd) {
		this.cd = cd;
	}
	public Long getCount() {
		return count;
	}
	public void setCount(Long count) {
		this.count = count;
	}
	

}
