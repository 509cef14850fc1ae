/*
 * Serializable holder for one course entry: id, name, two image strings, three price strings, a
 * description, type id and name, and a count. Every value is a String with a plain getter and
 * setter, so prices and course_num must be parsed by the caller and may be null or non-numeric.
 */
package com.taldario.android.privilege.entity;

import java.io.Serializable;

public class CourseInfo implements Serializable {
	private String course_id ;
	private String course_name;
	/**
	 * The large and small image strings are independent, so either can be set without the other.
	 */
	private String course_image_large; 
	private String course_image_small;
	/**
	 * Three price strings are stored side by side. Nothing here compares them or checks that they
	 * are consistent with each other.
	 */
	private String quondam_price;
	private String preferential_price;
	private String member_price;
	private String course_desc;
	/**
	 * The type id and type name are set separately, so nothing keeps them in agreement.
	 */
	private String course_type_id;
	private String course_num;
	private String course_type_name;
	
	public String getCourse_id() {
		return course_id;
	}
	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public String getCourse_image_large() {
		return course_image_large;
	}
	public void setCourse_image_large(String course_image_large) {
		this.course_image_large = course_image_large;
	}
	public String getCourse_image_small() {
		return course_image_small;
	}
	public void setCourse_image_small(String course_image_small) {
		this.course_image_small = course_image_small;
	}
	public String getQuondam_price() {
		return quondam_price;
	}
	public void setQuondam_price(String quondam_price) {
		this.quondam_price = quondam_price;
	}
	public String getPreferential_price() {
		return preferential_price;
	}
	public void setPreferential_price(String preferential_price) {
		this.preferential_price = preferential_price;
	}
	public String getMember_price() {
		return member_price;
	}
	public void setMember_price(String member_price) {
		this.member_price = member_price;
	}
	public String getCourse_desc() {
		return course_desc;
	}
	public void setCourse_desc(String course_desc) {
		this.course_desc = course_desc;
	}
	public String getCourse_type_id() {
		return course_type_id;
	}
	public void setCourse_type_id(String course_type_id) {
		this.course_type_id = course_type_id;
	}
	public String getCourse_num() {
		return course_num;
	}
	public void setCourse_num(String course_num) {
		this.course_num = course_num;
	}
	public String getCourse_type_name() {
		return course_type_name;
	}
	public void setCourse_type_name(String course_type_name) {
		this.course_type_name = course_type_name;
	}
	
}
