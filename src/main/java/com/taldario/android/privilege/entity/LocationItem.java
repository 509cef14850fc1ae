package com.taldario.android.privilege.entity;

import java.io.Serializable;

/**
 * A place the user picked for a published coupon: its name, address and position (x latitude,
 * y longitude). It travels back to the publish screen as a Serializable extra.
 */
public class LocationItem implements Serializable {
	private String title;
	private String addr;
	private double x;
	private double y;

	public LocationItem(String title, String addr, double x, double y) {
		this.title = title;
		this.addr = addr;
		this.x = x;
		this.y = y;
	}

	public String getTitle() {
		return title;
	}

	public String getAddr() {
		return addr;
	}

	/**
	 * The place as sent to the server and shown after the title: "address,x,y".
	 */
	@Override
	public String toString() {
		return (addr == null ? "" : addr) + "," + x + "," + y;
	}
}
