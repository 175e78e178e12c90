/*
 * Serializable wrapper around a list of MyType, which can be set after no-argument construction.
 * toString prints the list through its own toString.
 */
package com.obsatro.model;

import java.io.Serializable;
import java.util.List;

public class MyCollect implements Serializable {
	private List<MyType> type;
	public MyCollect(List<MyType> type) {
		super();
		this.type = type;
	}
	public MyCollect() {
		super();
	}
	public List<MyType> getType() {
		return type;
	}
	public void setType(List<MyType> type) {
		this.type = type;
	}
	@Override
	public String toString() {
		return "MyCollect [type=" + type + "]";
	}
	
}
