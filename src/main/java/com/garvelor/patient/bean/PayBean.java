package com.garvelor.patient.bean;

import java.io.Serializable;

/**
 * What the server says can pay for a service: the account balance and the best cash coupon.
 * The coupon fields stay null when the server sends no cashCoupon. Serializable, since it rides
 * inside a DoctorBean passed as an Intent extra.
 */
public class PayBean implements Serializable {

    private String accountBalance;
    private String couponNumber;
    private String type;
    private String price;
    private String couponType;

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }
}
