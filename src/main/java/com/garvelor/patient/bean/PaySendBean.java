package com.garvelor.patient.bean;

import java.io.Serializable;

/**
 * A thank-you gift (送心意) being paid: the amount in yuan, the thanks text, the regardId the
 * server gave it, and the balance and coupon to pay with. price is an int so that "1" (not "1.0")
 * goes to the server.
 */
public class PaySendBean implements Serializable {

    private String accountBalance;
    private int price;
    private String content;
    private String regardId;
    private PayBean payBean;

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRegardId() {
        return regardId;
    }

    public void setRegardId(String regardId) {
        this.regardId = regardId;
    }

    public PayBean getPayBean() {
        return payBean;
    }

    public void setPayBean(PayBean payBean) {
        this.payBean = payBean;
    }
}
