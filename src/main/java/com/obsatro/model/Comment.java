/*
 * Holds one comment on an article with its replies in child, the list that ListAdapter shows as
 * "username: content". Serialising a Comment also serialises each MyChild in child, which is why
 * both types are Serializable. The empty constructor leaves every field null until set.
 */
package com.obsatro.model;

import java.io.Serializable;
import java.util.List;

/**
 * One comment on an article, with the replies under it.
 */
public class Comment implements Serializable{
	private String id;
	private String username;
	private String avatar;
	private String time;
	private String content;
	private String type_id;
	private String article_id;
	/**
	 * Null after the empty constructor; getChild returns this same list, not a copy, so changes
	 * made through it change this comment.
	 */
	private List<MyChild> child;
	/**
	 * All parameters but the last are Strings, so swapping two of them compiles and silently swaps
	 * the values.
	 */
	public Comment(String id, String username, String avatar, String time, String content, String type_id, String article_id, List<MyChild> child) {
		super();
		this.id = id;
		this.username = username;
		this.avatar = avatar;
		this.time = time;
		this.content = content;
		this.type_id = type_id;
		this.article_id = article_id;
		this.child = child;
	}
	public Comment() {
		super();
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getArticle_id() {
		return article_id;
	}
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
	public List<MyChild> getChild() {
		return child;
	}
	public void setChild(List<MyChild> child) {
		this.child = child;
	}
	@Override
	public String toString() {
		// Includes the child list, which prints each reply through MyChild.toString.
		return "Comment [id=" + id + ", username=" + username + ", avatar=" + avatar + ", time=" + time + ", content=" + content + ", type_id=" + type_id + ", article_id=" + article_id + ", child=" + child + "]";
	}

}
