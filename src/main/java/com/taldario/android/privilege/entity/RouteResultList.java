/*
 * Holds one route result as strings: an identifier, area and type codes, time and price kept as
 * text, and two nested string lists of line data. All values pass through plain getters and
 * setters with no conversion or checks.
 */
package com.taldario.android.privilege.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object works only if the List instances stored through setLines and
 * setLines2 are themselves serializable.
 */
public class RouteResultList implements Serializable {

	private String pid;// 路径的唯一标识
	/**
	 * setLines stores the caller's list reference and getLines hands back that same reference, so
	 * changes made by either side show up in this object.
	 */
	private List<List<String>> lines; // (结果数组，和点数一致）当查询类型为公交（busunion）的时候，有此字段
	private List<List<String>> lines2; // 	(结果数组，和点数一致）当查询类型为公交（busunion）的时候，有此字段
	private String time; // (总共花费时间，秒为单位，须自己转换成分钟或者小时） 当查询类型为公交或驾车的时候，有此字段
	private String bid; // 	（区域ID）
	private String type;

	/**
	 * Stored and returned unchanged; nothing in this class derives it from time.
	 */
	private String timeSpit;
	private String price; // 总共花费费用，以元为单位
	
	
	public String getBid() {
		return bid;
	}

	public List<List<String>> getLines() {
		return lines;
	}

	public List<List<String>> getLines2() {
		return lines2;
	}

	public String getPid() {
		return pid;
	}

	public String getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}

	public String getTimeSpit() {
		return timeSpit;
	}

	public String getType() {
		return type;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setLines(List<List<String>> lines) {
		this.lines = lines;
	}

	public void setLines2(List<List<String>> lines2) {
		this.lines2 = lines2;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTimeSpit(String timeSpit) {
		this.timeSpit = timeSpit;
	}

	public void setType(String type) {
		this.type = type;
	}

}
