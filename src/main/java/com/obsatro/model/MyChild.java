/*
 * One reply: a user name and its text, both strings. ListAdapter joins them as "username:
 * content", and Comment keeps a list of these, so it must be Serializable for a Comment to
 * serialise.
 */
package com.obsatro.model;

import java.io.Serializable;

/**
 * One reply under a comment.
 */
public class MyChild implements Serializable{
	private String username;
	private String content;
	public MyChild(String username, String content) {
		super();
		this.username = username;
		this.content = content;
	}
	public MyChild() {
		super();
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	@Override
	public String toString() {
		return "MyChild [username=" + username + ", content=" + content + "]";
	}

}
