/*
 * Holds one saved address for a user: its name, description, type and two coordinate strings.
 * getLabel combines the coordinates into a tagged text label.
 */
package com.taldario.android.privilege.entity;

/**
 * 功能描述：用户地址
 */
public class UserAddress {
	private String userId;
	private String addr;// (地址名称)
	private String x;// (经度)
	private String y;// (纬度)
	private String desc;// (地址描述)
	private String type;// (地址类型0表示工作地址，其他表示家庭地址)

	public UserAddress() {

	}

	/**
	 * The coordinate array must hold at least two elements: index 0 becomes x and index 1 becomes
	 * y. A null or shorter array throws before the object is complete.
	 */
	public UserAddress(String userId, String addr, String[] coordinate, String desc,
			String type) {
		super();
		this.userId = userId;
		this.addr = addr;
		this.type = type;
		this.desc = desc;
		this.x = coordinate[0];
		this.y = coordinate[1];
	}
	
	public String getAddr() {
		return addr;
	}
	/**
	 * Returns the same stored x as getX; no transformation happens here, and getCryptY mirrors
	 * this for y.
	 */
	public String getCryptX() {
		return x;
	}
	public String getCryptY() {
		return y;
	}
	public String getDesc() {
		return desc;
	}
	public String getLabel() {
		return "@" + getCryptX() + "," + getCryptY() + ":P";
	}
	public String getType() {
		return type;
	}
	public String getUserId() {
		return userId;
	}
	public String getX() {
		return x;
	}
	public String getY() {
		return y;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setX(String x) {
		this.x = x;
	}
	public void setY(String y) {
		this.y = y;
	}
}
