/*
 * Extends p_2 with one string, set in the constructor and returned by a().
 */
package com.amap.api.services.route;

class w_2 extends p_2 {
	private String c;

	public w_2(RouteSearch.FromAndTo fromandto, int i, String s) {
		super(fromandto, i);
		c = s;
	}

	public String a() {
		return c;
	}
}
