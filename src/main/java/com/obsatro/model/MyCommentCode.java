/*
 * Server reply with a code and a list of MyCommentList entries. Every part is Serializable, so the
 * whole reply can be written to a file as one object, and the empty constructor leaves both fields
 * null.
 */
package com.obsatro.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply holding a code and a list of MyCommentList entries.
 */
public class MyCommentCode implements Serializable{
	private String code;
	/**
	 * Null if the reply had no list; getList returns the same list, not a copy.
	 */
	private List<MyCommentList> list;
	public MyCommentCode(String code, List<MyCommentList> list) {
		super();
		this.code = code;
		this.list = list;
	}
	public MyCommentCode() {
		super();
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public List<MyCommentList> getList() {
		return list;
	}
	public void setList(List<MyCommentList> list) {
		this.list = list;
	}
	@Override
	public String toString() {
		return "MyCommentCode [code=" + code + ", list=" + list + "]";
	}

}
