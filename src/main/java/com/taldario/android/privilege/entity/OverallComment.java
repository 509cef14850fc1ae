/*
 * Aggregated review data read from a protobuf map: four float averages, a content text, and two
 * arrays of URLs. parse converts the averages with StrUtil.parseToFloat and splits the
 * comma-separated thumbnail and image URL strings into arrays. isHasComment compares the content
 * with a fixed placeholder text to decide whether a real review exists.
 */
package com.taldario.android.privilege.entity;

import android.text.TextUtils;

import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.StrUtil;

public class OverallComment {
	
	private float averageRating;
	
	private float serviceRating;
	
	private float enviromentRating;
	
	private float tasteRating;
	
	private String content;
	
	/**
	 * Both URL arrays stay null until a non-empty string is set, so callers must null-check them
	 * before reading length.
	 */
	private String[] thumbUrls;
	
	private String[] imageUrls;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(float averageRating) {
		this.averageRating = averageRating;
	}

	public float getServiceRating() {
		return serviceRating;
	}

	public void setServiceRating(float serviceRating) {
		this.serviceRating = serviceRating;
	}

	public float getEnviromentRating() {
		return enviromentRating;
	}

	public void setEnviromentRating(float enviromentRating) {
		this.enviromentRating = enviromentRating;
	}

	public float getTasteRating() {
		return tasteRating;
	}

	public void setTasteRating(float tasteRating) {
		this.tasteRating = tasteRating;
	}
	
	/**
	 * Splits on commas, so "a.jpg,b.jpg" gives two elements. A null or empty input leaves the
	 * previous array in place instead of clearing it.
	 */
	public void setThumbUrls(String urls) {
		if(!TextUtils.isEmpty(urls)) {
			thumbUrls = urls.split(",");
		}
	}
	
	public void setImageUrls(String urls) {
		if(!TextUtils.isEmpty(urls)) {
			imageUrls = urls.split(",");
		}
	}

	public String[] getThumbUrls() {
		return thumbUrls;
	}

	public String[] getImageUrls() {
		return imageUrls;
	}
	
	/**
	 * Returns null only for a null map; otherwise it fills every field from the listed keys.
	 */
	public static OverallComment parse(CommonProtoBufResult.Map map) {
		OverallComment commentBean = null;
		if(map != null) {
			commentBean = new OverallComment();
			commentBean.averageRating = StrUtil.parseToFloat(map.get("overall_avg"));
			commentBean.serviceRating = StrUtil.parseToFloat(map.get("servicescore_avg"));
			commentBean.enviromentRating = StrUtil.parseToFloat(map.get("environmentscore_avg"));
			commentBean.tasteRating = StrUtil.parseToFloat(map.get("tastescore_avg"));
			commentBean.content = map.get("content");
			commentBean.setThumbUrls(map.get("imgsrcsmall"));
			commentBean.setImageUrls(map.get("imgsrc"));
		}
		return commentBean;
	}
	
	/**
	 * Only exact equality with the placeholder counts as no comment, so the same text with extra
	 * spaces counts as a comment.
	 */
	public boolean isHasComment() {
		return !getContent().equals("暂无点评");
	}
	
}
