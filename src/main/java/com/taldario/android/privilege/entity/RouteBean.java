/*
 * Route query result: a list of RouteResultList items and a separate count. The count starts at 0
 * and is not derived from the list's size.
 */
package com.taldario.android.privilege.entity;

import java.util.List;

public class RouteBean {
	private int resultcount = 0;
	private List<RouteResultList> result;
	
	public int getResultcount() {
		return resultcount;
	}

	public void setResultcount(int resultcount) {
		this.resultcount = resultcount;
	}

	public List<RouteResultList> getResult() {
		return result;
	}

	public void setResult(List<RouteResultList> result) {
		this.result = result;
	}

}
