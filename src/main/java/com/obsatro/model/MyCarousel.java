/*
 * One carousel record with id, title, title2, pic and uptime, all kept as the strings received,
 * with nothing parsed or checked. It is Serializable for Java serialization.
 */
package com.obsatro.model;

import java.io.Serializable;

/**
 * One picture of the home carousel.
 */
public class MyCarousel implements Serializable{
	private String id;
	private String title;
	private String title2;
	private String pic;
	private String uptime;
	/**
	 * All five parameters are Strings, so passing them out of order compiles and silently swaps
	 * the values.
	 */
	public MyCarousel(String id, String title, String title2, String pic, String uptime) {
		super();
		this.id = id;
		this.title = title;
		this.title2 = title2;
		this.pic = pic;
		this.uptime = uptime;
	}
	public MyCarousel() {
		super();
	}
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
	public String getTitle2() {
		return title2;
	}
	public void setTitle2(String title2) {
		this.title2 = title2;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getUptime() {
		return uptime;
	}
	public void setUptime(String uptime) {
		this.uptime = uptime;
	}
	@Override
	public String toString() {
		return "MyCarousel [id=" + id + ", title=" + title + ", title2=" + title2 + ", pic=" + pic + ", uptime=" + uptime + "]";
	}

}
