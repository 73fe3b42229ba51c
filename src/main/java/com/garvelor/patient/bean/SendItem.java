/*
 * Holds one record of nickname, acknowledgments text, phone, price and time, all as strings behind
 * plain accessors that store values unchanged.
 */
package com.garvelor.patient.bean;

public class SendItem {
		
	String nickName;
	String    acknowledgments;
	String    phone;
	/**
	 * regardPrice and regardTime are text; nothing here parses or formats them, so callers must
	 * convert them before any arithmetic or comparison.
	 */
	String    regardPrice;
	String    regardTime;
	public  String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getAcknowledgments() {
		return acknowledgments;
	}
	public void setAcknowledgments(String acknowledgments) {
		this.acknowledgments = acknowledgments;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getRegardPrice() {
		return regardPrice;
	}
	public void setRegardPrice(String regardPrice) {
		this.regardPrice = regardPrice;
	}
	public String getRegardTime() {
		return regardTime;
	}
	public void setRegardTime(String regardTime) {
		this.regardTime = regardTime;
	}
	    

}
