/*
 * Serializable entry built from a protobuf map by parse. Parse copies server keys whose names
 * differ from the fields: dis_id goes to couponId, logo_image to logoUrl and drainage_location to
 * location. redirect_type is converted to an int through StrUtil.parseToInt, and every other value
 * stays a string.
 */
package com.taldario.android.privilege.entity;

import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.StrUtil;

import java.io.Serializable;

public class Drainage implements Serializable {

	/**
	 * A fixed serial id keeps earlier serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 3399338923898780984L;

	private String id;

	private String couponId;
	
	private String title;
	
	private String logoUrl;
	
	private String location;
	
	private int redirectType;
	
	private String wapUrl;
	
	private String createDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getRedirectType() {
		return redirectType;
	}

	public void setRedirectType(int redirectType) {
		this.redirectType = redirectType;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}
	
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * Returns null for a null map, so callers must check the result. A non-null map always
	 * produces a new object.
	 */
	public static Drainage parse(CommonProtoBufResult.Map map) {
		Drainage drainage = null;
		if(map != null) {
			drainage = new Drainage();
			drainage.id = map.get("id");
			drainage.couponId = map.get("dis_id");
			drainage.title = map.get("title");
			drainage.logoUrl = map.get("logo_image");
			drainage.location = map.get("drainage_location");
			// Unlike the other fields, redirectType is a primitive, so it has no null state and
			// always holds some int after parsing.
			drainage.redirectType = StrUtil.parseToInt(map.get("redirect_type"));
			drainage.wapUrl = map.get("wap_url");
			drainage.createDate = map.get("create_date");
		}
		return drainage;
	}
	
}
