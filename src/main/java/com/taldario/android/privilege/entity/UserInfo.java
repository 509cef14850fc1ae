/*
 * Holds a user's account profile, home location and a list of saved addresses. Identifier fields
 * that may be unset fall back to sentinel strings: the third-party and dynamic ids start at "-1",
 * the platform type at "0", and getUserId turns a null id into "-1" the first time it is read. The
 * address list belongs to the instance and only grows, because addAddrList and setAddrList both
 * append to it.
 */
package com.taldario.android.privilege.entity;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {

	private String userId;// (用户ID)
	private String nickname;//用户昵称
	private String userhead_url;//用户头像
	private String username;// (登录名)
	private String password;// (登录密码)
	private String phone;// 	(手机号码)
	private String mail;// (邮箱)
	private String bbshead;// (论坛用户头像)
	private String hAddr;// (家庭居住地址)
	private String hx;// (家庭经度)
	private String hy;// (家庭纬度)
	private String mapId;
	private int usersex;// (性别0表示没有设置 1表示男 2表示女)
	
	// 第三方平台类型
	private String platform_type = "0";
	// 第三方分配给用户的ID
	private String thirduserid = "-1";
	/**
	 * Starts at "-1", the same sentinel used for thirduserid and for a null userId.
	 */
	private String dynamicid = "-1";
	// 表示相互关注
	private boolean focusEach ;
	/**
	 * Created eagerly and never reassigned, so addAddrList, setAddrList and getAddrList never meet
	 * a null list.
	 */
	private List<UserAddress> addrList = new ArrayList<UserAddress>();

	public UserInfo() {

	}
	
	/**
	 * Leaves userId null and usersex 0; the next constructor differs only by also setting usersex.
	 */
	public UserInfo(String username, String password, String phone, String mail) {
		super();
		this.username = username;
		this.password = password;
		this.phone = phone;
		this.mail = mail;
	}
	
	public UserInfo(String username, String password, String phone, String mail,
			int usersex) {
		super();
		this.username = username;
		this.password = password;
		this.phone = phone;
		this.mail = mail;
		this.usersex = usersex;
	}

	public void addAddrList(UserAddress addr) {
		addrList.add(addr);
	}
	/**
	 * Returns the live list, so a caller that adds or removes entries changes this user's
	 * addresses directly.
	 */
	public List<UserAddress> getAddrList() {
		return addrList;
	}
	public String getBbshead() {
		return bbshead;
	}
	public String getDynamicid() {
		return dynamicid;
	}
	public String getHAddr() {
		return hAddr;
	}
	public String getHx() {
		return hx;
	}
	public String getHy() {
		return hy;
	}
	public String getMail() {
		return mail;
	}
	public String getMapId() {
		return mapId;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPassword() {
		return password;
	}
	public String getPhone() {
		return phone;
	}
	public String getPlatform_type() {
		return platform_type;
	}
	public String getThirduserid() {
		return thirduserid;
	}
	public String getUserId() {
		// Lazy default with a side effect: the first read of a null id stores "-1" in the field,
		// so later reads return that stored value; setUserId(null) clears it again until the next
		// read.
		if (userId==null) {
			userId = "-1";
		}
		return userId;
	}
	public String getUserhead_url() {
		return userhead_url;
	}
	public String getUsername() {
		return username;
	}
	public int getUsersex() {
		return usersex;
	}
	public boolean isFocusEach() {
		return focusEach;
	}
	public void setAddrList(List<UserAddress> addrList) {
		// Appends rather than replaces: with two addresses already held, passing a list of three
		// leaves five, duplicates included; a null argument is ignored.
		if (addrList!=null) {
			this.addrList.addAll(addrList);
		}
	}
	public void setBbshead(String bbshead) {
		this.bbshead = bbshead;
	}
	public void setDynamicid(String dynamicid) {
		this.dynamicid = dynamicid;
	}
	public void setFocusEach(boolean focusEach) {
		this.focusEach = focusEach;
	}
	public void setHAddr(String hAddr) {
		this.hAddr = hAddr;
	}
	public void setHx(String hx) {
		this.hx = hx;
	}
	public void setHy(String hy) {
		this.hy = hy;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public void setMapId(String mapId) {
		this.mapId = mapId;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPlatform_type(String platform_type) {
		this.platform_type = platform_type;
	}
	public void setThirduserid(String thirduserid) {
		this.thirduserid = thirduserid;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserhead_url(String userhead_url) {
		this.userhead_url = userhead_url;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setUsersex(int usersex) {
		this.usersex = usersex;
	}
}
