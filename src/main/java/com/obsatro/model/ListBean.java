/*
 * One channel entry with two ids and a display name, all strings; Serializable so a list of them
 * can be saved and read back with Java serialization, and the empty constructor leaves every field
 * null until set.
 */
package com.obsatro.model;

import java.io.Serializable;

/**
 * One channel as the channel editor keeps it.
 */
public class ListBean implements Serializable{
	private String id;
	private String caid;
	private String name;
	public ListBean(String id, String caid, String name) {
		super();
		this.id = id;
		this.caid = caid;
		this.name = name;
	}
	public ListBean() {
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return "ListBean [id=" + id + ", caid=" + caid + ", name=" + name + "]";
	}

}
