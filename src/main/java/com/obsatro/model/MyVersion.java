package com.obsatro.model;

import java.io.Serializable;

/**
 * Server reply of the version check: a code and the download path of the newest apk.
 */
public class MyVersion implements Serializable{
	/**
	 * Both values are kept as the server sends them, unparsed. The no-argument constructor leaves
	 * both null.
	 */
	private String code;
	private String path;
	public MyVersion(String code, String path) {
		super();
		this.code = code;
		this.path = path;
	}
	public MyVersion() {
		super();
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	@Override
	public String toString() {
		return "MyVersion [code=" + code + ", path=" + path + "]";
	}

}
