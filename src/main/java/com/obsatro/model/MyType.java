/*
 * Holds one article of a list as seven strings, filled either by the full constructor or by the
 * empty constructor and the setters. Nothing is parsed, checked or converted: ids, the review
 * count and the upload time stay text exactly as given, and any field left unset is null. Being
 * Serializable, an instance can be put into an Intent extra or a Bundle.
 */
package com.obsatro.model;

import java.io.Serializable;

/**
 * One article of a list.
 */
public class MyType implements Serializable{
	private String id;
	private String type_id;
	private String title;
	private String pic;
	private String chief;
	private String reviews;
	private String uptime;
	/**
	 * All seven parameters are Strings, so the compiler cannot catch swapped arguments; keep the
	 * order id, type_id, title, pic, chief, reviews, uptime.
	 */
	public MyType(String id, String type_id, String title, String pic, String chief, String reviews, String uptime) {
		super();
		this.id = id;
		this.type_id = type_id;
		this.title = title;
		this.pic = pic;
		this.chief = chief;
		this.reviews = reviews;
		this.uptime = uptime;
	}
	public MyType() {
		super();
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getChief() {
		return chief;
	}
	public void setChief(String chief) {
		this.chief = chief;
	}
	public String getReviews() {
		return reviews;
	}
	public void setReviews(String reviews) {
		this.reviews = reviews;
	}
	public String getUptime() {
		return uptime;
	}
	public void setUptime(String uptime) {
		this.uptime = uptime;
	}
	@Override
	public String toString() {
		return "MyType [id=" + id + ", type_id=" + type_id + ", title=" + title + ", pic=" + pic + ", chief=" + chief + ", reviews=" + reviews + ", uptime=" + uptime + "]";
	}

}
