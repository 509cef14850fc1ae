/*
 * Holds one user review of a place, written to JSON with null fields left out. The service,
 * environment, taste and quality ratings are plain values. The rank string and the score are
 * recomputed from those ratings on every read, using taste for food places and quality for others,
 * so values passed to their setters are overwritten on the next get. getPcomment strips markup,
 * and getPtime never returns null, which toString relies on.
 */
package com.taldario.android.privilege.entity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class Comment {
	private String pid;//POIid
	private String userid;//用户Id
	private String from;
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	
	/**
	 * Chooses whether taste or quality is the third rating that getRankstr and getScore use.
	 */
	private boolean foodPOI; // 是否是餐饮类POI；
	public boolean isFoodPOI() {
		return foodPOI;
	}
	public void setFoodPOI(boolean foodPOI) {
		this.foodPOI = foodPOI;
	}
	
	private String username;//用户名称
	private String pcomment;//评论内容
	private String ptime;//评论时间
	private int price; //价格
	private int service;//服务
	private int envire;//环境
	private int taste;//口味
	private int quality;//质量
	
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getService() {
		return service;
	}
	public void setService(int service) {
		this.service = service;
	}
	public int getEnvire() {
		return envire;
	}
	public void setEnvire(int envire) {
		this.envire = envire;
	}

	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public int getTaste() {
		return taste;
	}
	public void setTaste(int taste) {
		this.taste = taste;
	}
	private String rankstr; //评论中排名显示；
	private int score; //评论中前面的得分；
	
	/**
	 * Each rating becomes a label through getRank. For example, service 5, environment 3 and taste
	 * 0 on a food place read as the very good, average and dash labels.
	 */
	public String getRankstr() {
		if (foodPOI) {
			rankstr = String.format("服务: %s 环境:%s 口味: %s", getRank(service), getRank(envire), getRank(taste));
		} else {
			rankstr = String.format("服务: %s 环境:%s 质量: %s", getRank(service), getRank(envire), getRank(quality));
		}
		return rankstr;
	}
	public void setRankstr(String rankstr) {
		this.rankstr = rankstr;
	}
	/**
	 * Integer division truncates: ratings 5, 5 and 4 sum to 14 and give 4.
	 */
	public int getScore() {
		if (foodPOI) {
			score = (taste + envire + service) / 3;
		} else {
			score = (quality + envire + service ) / 3;
		}
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPcomment() {
		// The lazy pattern removes each tag separately, so "<b>ok</b>" comes back as "ok".
		if(pcomment!=null&&!"".equals(pcomment)){
			return pcomment.replaceAll("<.*?>", "");
		}	
		return pcomment;
	}
	public  void setPcomment(String pcomment) {
		
		this.pcomment = pcomment;
	}
	public String getPtime() {
		if(ptime!=null&&!"".equals(ptime)){
			return  ptime;
		}	
		else return "";
	}
	public void setPtime(String ptime) {
		this.ptime = ptime;
	}
	
	//重写toString方法方便显示
	public String toString(){
		// Keeps at most the first ten characters of the time, with dashes turned into slashes; an
		// unset time gives empty brackets.
		return username+":"+pcomment +"("+getPtime().substring(0, Math.min(10, getPtime().length())).replaceAll("-", "/")+")";
	}

	/**
	 * Only 1 to 5 have labels; any other value, including an unset 0, shows as a dash.
	 */
	private String getRank(int rank) {
		return rank == 1 ? "很差" : rank == 2 ? "较差" : rank == 3 ? "一般" : rank == 4 ? "较好" : rank == 5 ? "很好" : "-";
	}
}
