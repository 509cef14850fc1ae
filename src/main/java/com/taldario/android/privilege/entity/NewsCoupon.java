/*
 * Turns one info_detail map into typed fields through parse. Strings are copied as they are,
 * counts become ints (0 when missing or not a number), and the two comma lists become arrays.
 * merchants stays null until setMerchants is called.
 */
package com.taldario.android.privilege.entity;

import java.util.List;

import android.text.TextUtils;

import com.taldario.framework.entity.CommonProtoBufResult;

/**
 * An information (news) coupon as the info_detail answer describes it; its merchants come from
 * the answer's result list and are attached after parsing.
 */
public class NewsCoupon {

	private String title;
	private String description;
	private String startDate;
	private String expiredDate;
	private String is_expire;
	private String time_flag;
	private String from;
	private String is_bind_poi;
	private String image_small;
	private String detailImageUrl;
	private int likeCount;
	private int unlikeCount;
	private int scanCount;
	/**
	 * Start empty, so getImageCount and the array getters never return null when the map has no
	 * pictures.
	 */
	private String[] imageUrls = new String[0];
	private String[] imageLargeUrls = new String[0];
	private List<CommonProtoBufResult.Map> merchants;

	/**
	 * Returns null for a null map. Image lists are comma-separated ("a,b").
	 */
	public static NewsCoupon parse(CommonProtoBufResult.Map map) {
		if (map == null)
			return null;
		NewsCoupon c = new NewsCoupon();
		c.title = map.get("diTitle");
		c.description = map.get("description");
		c.startDate = map.get("dis_usestartdate");
		c.expiredDate = map.get("dis_useenddate");
		c.is_expire = map.get("is_expire");
		c.time_flag = map.get("time_flag");
		c.from = map.get("from");
		c.is_bind_poi = map.get("is_bind_poi");
		c.image_small = map.get("image_small");
		c.detailImageUrl = map.get("dis_imgdetail_url");
		// For example, "12" gives 12, while null or "abc" gives 0, since Integer.parseInt throws
		// NumberFormatException for both.
		c.likeCount = toInt(map.get("like_count"));
		c.unlikeCount = toInt(map.get("unlike_count"));
		c.scanCount = toInt(map.get("scan_count"));
		// String.split keeps inner empty parts but drops trailing ones: "a,,b" gives 3 entries and
		// "a,b," gives 2.
		if (!TextUtils.isEmpty(map.get("imgsrcsmall")))
			c.imageUrls = map.get("imgsrcsmall").split(",");
		// Split on its own, so this array's length can differ from getImageCount, which counts
		// only the small list.
		if (!TextUtils.isEmpty(map.get("imgsrc")))
			c.imageLargeUrls = map.get("imgsrc").split(",");
		return c;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * True when the coupon has a start or an end date to show.
	 */
	public boolean isDateValid() {
		// Either date alone is enough; both null or empty gives false.
		return !TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(expiredDate);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public String getIs_expire() {
		return is_expire;
	}

	public String getTime_flag() {
		return time_flag;
	}

	public String getFrom() {
		return from;
	}

	public String getIs_bind_poi() {
		return is_bind_poi;
	}

	public String getImage_small() {
		return image_small;
	}

	public String getDetailImageUrl() {
		return detailImageUrl;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getUnlikeCount() {
		return unlikeCount;
	}

	public int getScanCount() {
		return scanCount;
	}

	public int getImageCount() {
		return imageUrls.length;
	}

	/**
	 * The array itself is returned, not a copy, so a caller's change is seen by every later
	 * reader.
	 */
	public String[] getImageUrls() {
		return imageUrls;
	}

	public String[] getImageLargeUrls() {
		return imageLargeUrls;
	}

	public List<CommonProtoBufResult.Map> getMerchants() {
		return merchants;
	}

	public void setMerchants(List<CommonProtoBufResult.Map> merchants) {
		this.merchants = merchants;
	}
}
