/*
 * One entry of the user's comment pages, with an article id, two type fields, a title, a picture,
 * an avatar, a user name, a time and rcontent, all kept as strings. It is Serializable, so lists
 * of these can be stored with Java serialization, and the empty constructor leaves every field
 * null until set.
 */
package com.obsatro.model;

import java.io.Serializable;

/**
 * One entry of the user's comments or of the replies to them.
 */
public class MyCommentList implements Serializable{
	private String aid;
	/**
	 * type_id and typeid are separate fields; setting one leaves the other unchanged, and a
	 * field-by-name JSON mapper fills each only from its own key.
	 */
	private String type_id;
	private String typeid;
	private String title;
	private String pic;
	private String avatar;
	private String username;
	private String time;
	/**
	 * Kept as received; nothing here trims or checks it.
	 */
	private String rcontent;
	/**
	 * All nine parameters are Strings, so passing them out of order compiles and silently stores
	 * values in the wrong fields.
	 */
	public MyCommentList(String aid, String type_id, String typeid, String title, String pic, String avatar, String username, String time, String rcontent) {
		super();
		this.aid = aid;
		this.type_id = type_id;
		this.typeid = typeid;
		this.title = title;
		this.pic = pic;
		this.avatar = avatar;
		this.username = username;
		this.time = time;
		this.rcontent = rcontent;
	}
	public MyCommentList() {
		super();
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getTypeid() {
		return typeid;
	}
	public void setTypeid(String typeid) {
		this.typeid = typeid;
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
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getRcontent() {
		return rcontent;
	}
	public void setRcontent(String rcontent) {
		this.rcontent = rcontent;
	}
	@Override
	public String toString() {
		// Prints every field, with null ones as "null".
		return "MyCommentList [aid=" + aid + ", type_id=" + type_id + ", typeid=" + typeid + ", title=" + title + ", pic=" + pic + ", avatar=" + avatar + ", username=" + username + ", time=" + time + ", rcontent=" + rcontent + "]";
	}

}
