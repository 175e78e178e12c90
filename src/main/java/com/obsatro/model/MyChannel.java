/*
 * Serializable holder for a code, a message and a list of Category entries. The no-argument
 * constructor and setters let it be filled field by field.
 */
package com.obsatro.model;

import java.io.Serializable;
import java.util.List;

public class MyChannel implements Serializable{
	private String code;
	private String mes;
	private List<Category> type;
	public MyChannel(String code, String mes, List<Category> type) {
		super();
		this.code = code;
		this.mes = mes;
		this.type = type;
	}
	public MyChannel() {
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
	public List<Category> getType() {
		return type;
	}
	public void setType(List<Category> type) {
		this.type = type;
	}
	@Override
	public String toString() {
		// The type list is printed through its own toString, so each Category's toString shows up
		// inside this output.
		return "MyChannel [code=" + code + ", mes=" + mes + ", type=" + type
				+ "]";
	}
	
}
