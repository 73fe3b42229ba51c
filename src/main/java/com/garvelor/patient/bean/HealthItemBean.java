/*
 * Holds one row of a description name and value, a check flag and a has-name string, each behind
 * plain accessors with no checks.
 */
package com.garvelor.patient.bean;

public class HealthItemBean {
	String des_name;
	String des_value;
	/**
	 * check is false until setCheck(true) is called.
	 */
	boolean check;
	String hasName;
	
	
	
	public  String getHasName() {
		return hasName;
	}

	public void setHasName(String hasName) {
		this.hasName = hasName;
	}

	public String getDes_name() {
		return des_name;
	}

	public void setDes_name(String des_name) {
		this.des_name = des_name;
	}

	public String getDes_value() {
		return des_value;
	}

	public void setDes_value(String des_value) {
		this.des_value = des_value;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
	
		
}
