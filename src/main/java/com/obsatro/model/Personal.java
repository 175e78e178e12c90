/*
 * Carries the user's profile as five plain strings with getters and setters; the birthday is kept
 * as text, not as a date, and no field is validated, so whatever the caller sets is what the
 * getters and toString give back.
 */
package com.obsatro.model;

import java.io.Serializable;

/**
 * The user's profile data.
 */
public class Personal implements Serializable{
	private String realname;
	private String birthday;
	private String address;
	private String email;
	private String qq;
	/**
	 * Argument order is realname, birthday, address, email, qq; all are Strings, so a swapped pair
	 * still compiles.
	 */
	public Personal(String realname, String birthday, String address, String email, String qq) {
		super();
		this.realname = realname;
		this.birthday = birthday;
		this.address = address;
		this.email = email;
		this.qq = qq;
	}
	public Personal() {
		super();
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	@Override
	public String toString() {
		return "Personal [realname=" + realname + ", birthday=" + birthday + ", address=" + address + ", email=" + email + ", qq=" + qq + "]";
	}

}
