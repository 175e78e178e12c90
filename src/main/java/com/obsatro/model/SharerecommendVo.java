/*
 * Pairs an int icon id with a display name for one share entry; both are stored exactly as passed,
 * and nothing checks that the id names a real resource.
 */
package com.obsatro.model;

import java.io.Serializable;

/**
 * One share target: its icon (a drawable id) and its name.
 */
public class SharerecommendVo implements Serializable{
	private int image;
	private String name;
	public SharerecommendVo(int image, String name) {
		super();
		this.image = image;
		this.name = name;
	}
	public SharerecommendVo() {
		super();
	}
	public int getImage() {
		return image;
	}
	public void setImage(int image) {
		this.image = image;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return "SharerecommendVo [image=" + image + ", name=" + name + "]";
	}

}
