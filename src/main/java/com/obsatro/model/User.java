/*
 * Holds the logged-in user's four server fields as strings, set through the full constructor or
 * through the empty one and the setters; no field is checked, and toString prints every field,
 * passcode among them.
 */
package com.obsatro.model;

import java.io.Serializable;

/**
 * The logged-in user as the server returns it.
 */
public class User implements Serializable{
	private String usercode;
	private String passcode;
	private String username;
	private String pic;
	/**
	 * The order is usercode, passcode, username, pic; all are Strings, so swapped arguments
	 * compile unnoticed.
	 */
	public User(String usercode, String passcode, String username, String pic) {
		super();
		this.usercode = usercode;
		this.passcode = passcode;
		this.username = username;
		this.pic = pic;
	}
	public User() {
		super();
	}
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	public String getPasscode() {
		return passcode;
	}
	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	@Override
	public String toString() {
		return "User [usercode=" + usercode + ", passcode=" + passcode + ", username=" + username + ", pic=" + pic + "]";
	}

}
