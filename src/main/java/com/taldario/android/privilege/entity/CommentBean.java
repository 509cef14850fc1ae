/*
 * Carries one comment record as a mutable value: text identifiers and timestamps kept as strings,
 * the foodPOI flag, and six int fields including score. Every field has a plain getter and setter,
 * and nothing checks ranges or links the fields to each other.
 */
package com.taldario.android.privilege.entity;

public class CommentBean {
	/**
	 * String fields start as null, and setters store whatever they are given, including null;
	 * ptime stays text and is never parsed here.
	 */
	private String pcomment;
	private String pid;
	private String ptime;
	private String rankstr;
	private String userid;
	private String username;
	/**
	 * Defaults to false until setFoodPOI is called; the getter uses the boolean is-prefix form.
	 */
	private boolean foodPOI;
	/**
	 * The int fields start at 0, so a value that was never set cannot be told apart from an
	 * explicit 0.
	 */
	private int envire;
	private int price;
	private int quality;
	private int score;
	private int service;
	private int taste;

	public int getEnvire() {
		return envire;
	}

	public String getPcomment() {
		return pcomment;
	}

	public String getPid() {
		return pid;
	}

	public int getPrice() {
		return price;
	}

	public String getPtime() {
		return ptime;
	}

	public int getQuality() {
		return quality;
	}

	public String getRankstr() {
		return rankstr;
	}

	public int getScore() {
		return score;
	}

	public int getService() {
		return service;
	}

	public int getTaste() {
		return taste;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public boolean isFoodPOI() {
		return foodPOI;
	}

	public void setEnvire(int envire) {
		this.envire = envire;
	}

	public void setFoodPOI(boolean foodPOI) {
		this.foodPOI = foodPOI;
	}

	public void setPcomment(String pcomment) {
		this.pcomment = pcomment;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setRankstr(String rankstr) {
		this.rankstr = rankstr;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setService(int service) {
		this.service = service;
	}

	public void setTaste(int taste) {
		this.taste = taste;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
