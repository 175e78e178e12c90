/*
 * Serializable wrapper that holds a single Personal value, not a collection. It can be built empty
 * and filled later through setList.
 */
package com.obsatro.model;

import java.io.Serializable;

public class PersonalList implements Serializable{
	private Personal list;
	public PersonalList(Personal list) {
		super();
		this.list = list;
	}
	public PersonalList() {
		super();
	}
	public Personal getList() {
		return list;
	}
	public void setList(Personal list) {
		this.list = list;
	}
	@Override
	public String toString() {
		return "PersonalList [list=" + list + "]";
	}
	
}
