/*
 * Server reply with a code and an article's comments as a list of Comment. Every part is
 * Serializable, so the whole reply, replies included, can be written to a file as one object.
 */
package com.obsatro.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply holding a code and the comments of an article.
 */
public class MyComment implements Serializable{
	private String code;
	/**
	 * Null if the reply had no list; getList returns the same list, not a copy.
	 */
	private List<Comment> list;
	public MyComment(String code, List<Comment> list) {
		super();
		this.code = code;
		this.list = list;
	}
	public MyComment() {
		super();
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public List<Comment> getList() {
		return list;
	}
	public void setList(List<Comment> list) {
		this.list = list;
	}
	@Override
	public String toString() {
		return "MyComment [code=" + code + ", list=" + list + "]";
	}

}
