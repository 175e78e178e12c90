/*
 * One hot search word, shown in the grid by GridAdapter through getTitle; Serializable so it can
 * be stored with Java serialization.
 */
package com.obsatro.model;

import java.io.Serializable;

/**
 * One hot search word.
 */
public class History implements Serializable{
	private String title;
	public History(String title) {
		super();
		this.title = title;
	}
	public History() {
		super();
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public String toString() {
		return "History [title=" + title + "]";
	}

}
