/*
 * Holds one coupon-style record of type, price type, price, used and expired flags, expiry date,
 * highest cost and coupon number, all as strings behind accessors that store values unchanged.
 */
package com.garvelor.patient.bean;

public class YHJPingItem {
	String type;
	String priceType;
	String price;
	/**
	 * isuse and isExpired are strings, not booleans, and isExpired is never derived from
	 * expireDate here, so the two can disagree.
	 */
	String isuse;
	String expireDate;
	/**
	 * price and highestCost are text; comparing them as strings orders "9" after "10", so callers
	 * must parse them before comparing amounts.
	 */
	String highestCost;
	String  couponNumber;
	String  isExpired;
	public String getIsExpired() {
		return isExpired;
	}
	public void setIsExpired(String isExpired) {
		this.isExpired = isExpired;
	}

	public String getCouponNumber() {
		return couponNumber;
	}

	public void setCouponNumber(String couponNumber) {
		this.couponNumber = couponNumber;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPriceType() {
		return priceType;
	}
	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getIsuse() {
		return isuse;
	}
	public void setIsuse(String isuse) {
		this.isuse = isuse;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	public  String getHighestCost() {
		return highestCost;
	}
	public void setHighestCost(String highestCost) {
		this.highestCost = highestCost;
	}

	

}
