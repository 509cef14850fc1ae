/*
 * Serializable holder for one brand's listing data. Every value, including counts, flags and the
 * average amount, is kept as a String, so callers do their own parsing and checks. Each field has
 * only a plain getter and setter with no conversion or validation. Being Serializable lets
 * instances travel in Intent extras or Bundles.
 */
package com.taldario.android.privilege.entity;

import java.io.Serializable;

public class BrandInfo implements Serializable {

	/**
	 * The first five fields and the brand-prefixed fields below form two separate groups of ids,
	 * names and images. Nothing here links id to brandid, so whoever fills the object decides
	 * which group is set.
	 */
	private String id;
	private String title;
	private String image_small;
	private String sort_type;
	/**
	 * Counts such as this one, poi_num, clicks and like_count are text, so a null or non-numeric
	 * value has to be handled wherever it is parsed.
	 */
	private String coupon_num;
	
	private String brandid;
	private String brandname;
	private String brandimg;
	private String poi_num;
	private String address;
	private String clicks;
	private String disisshowqr;
	/**
	 * This flag and the has_ and is_ fields below are strings, not booleans, so checks must
	 * compare text values, and an unset flag is null.
	 */
	private String coupon_flag;
	
	
	private String has_card;
	
	private String has_flocart;
	
	private String has_activities;
	
	private String avg_money;
	private String like_count;
	private String is_new;
	private String is_hot;
	private String buy_use_desc;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage_small() {
		return image_small;
	}

	public void setImage_small(String image_small) {
		this.image_small = image_small;
	}

	public String getSort_type() {
		return sort_type;
	}

	public void setSort_type(String sort_type) {
		this.sort_type = sort_type;
	}

	public String getCoupon_num() {
		return coupon_num;
	}

	public void setCoupon_num(String coupon_num) {
		this.coupon_num = coupon_num;
	}

	public String getBrandid() {
		return brandid;
	}

	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getBrandimg() {
		return brandimg;
	}

	public void setBrandimg(String brandimg) {
		this.brandimg = brandimg;
	}

	public String getPoi_num() {
		return poi_num;
	}

	public void setPoi_num(String poi_num) {
		this.poi_num = poi_num;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getClicks() {
		return clicks;
	}

	public void setClicks(String clicks) {
		this.clicks = clicks;
	}

	public String getDisisshowqr() {
		return disisshowqr;
	}

	public void setDisisshowqr(String disisshowqr) {
		this.disisshowqr = disisshowqr;
	}

	public String getCoupon_flag() {
		return coupon_flag;
	}

	public void setCoupon_flag(String coupon_flag) {
		this.coupon_flag = coupon_flag;
	}

	/**
	 * The accessors from here on differ only in brace style. Each one reads or writes a single
	 * field with no conversion.
	 */
	public String getHas_card()
	{
		return has_card;
	}

	public void setHas_card(String has_card)
	{
		this.has_card = has_card;
	}

	public String getHas_flocart()
	{
		return has_flocart;
	}

	public void setHas_flocart(String has_flocart)
	{
		this.has_flocart = has_flocart;
	}

	public String getHas_activities()
	{
		return has_activities;
	}

	public void setHas_activities(String has_activities)
	{
		this.has_activities = has_activities;
	}

	public String getAvg_money()
	{
		return avg_money;
	}

	public void setAvg_money(String avg_money)
	{
		this.avg_money = avg_money;
	}

	public String getLike_count()
	{
		return like_count;
	}

	public void setLike_count(String like_count)
	{
		this.like_count = like_count;
	}

	public String getIs_new()
	{
		return is_new;
	}

	public void setIs_new(String is_new)
	{
		this.is_new = is_new;
	}

	public String getIs_hot()
	{
		return is_hot;
	}

	public void setIs_hot(String is_hot)
	{
		this.is_hot = is_hot;
	}

	public String getBuy_use_desc()
	{
		return buy_use_desc;
	}

	public void setBuy_use_desc(String buy_use_desc)
	{
		this.buy_use_desc = buy_use_desc;
	}
	
	
}
