/*
 * Server reply of code, mes and pic_path, all strings; DetailsActivity parses the collect reply
 * into it with Gson and shows getMes as a toast. Keys missing from the JSON leave their fields
 * null.
 */
package com.obsatro.model;

import java.io.Serializable;

/**
 * Server reply: a code, a message and, for an avatar upload, the picture's path.
 */
public class MyCode implements Serializable{
	/**
	 * Kept as a string, so it compares as text, e.g. "1", not as a number.
	 */
	private String code;
	private String mes;
	private String pic_path;
	public MyCode(String code, String mes, String pic_path) {
		super();
		this.code = code;
		this.mes = mes;
		this.pic_path = pic_path;
	}
	public MyCode() {
		super();
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMes() {
		return mes;
	}
	public void setMes(String mes) {
		this.mes = mes;
	}
	public String getPic_path() {
		return pic_path;
	}
	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}
	@Override
	public String toString() {
		return "MyCode [code=" + code + ", mes=" + mes + ", pic_path=" + pic_path + "]";
	}

}
