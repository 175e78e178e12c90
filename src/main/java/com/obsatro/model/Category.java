/*
 * Holds one channel as the server lists it, with two ids and two names kept as strings as
 * received. It is Serializable so it can be written and read with Java serialization, and the
 * empty constructor leaves every field null until set.
 */
package com.obsatro.model;

import java.io.Serializable;

/**
 * One channel of the server's channel list.
 */
public class Category implements Serializable{
	private String id;
	private String caid;
	private String caname;
	private String category_name;
	public Category(String id, String caid, String caname, String category_name) {
		super();
		this.id = id;
		this.caid = caid;
		this.caname = caname;
		this.category_name = category_name;
	}
	public Category() {
		super();
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCaid() {
		return caid;
	}
	public void setCaid(String caid) {
		this.caid = caid;
	}
	public String getCaname() {
		return caname;
	}
	public void setCaname(String caname) {
		this.caname = caname;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	@Override
	public String toString() {
		// Prints every field, with null ones as "null".
		return "Category [id=" + id + ", caid=" + caid + ", caname=" + caname + ", category_name=" + category_name + "]";
	}

}
