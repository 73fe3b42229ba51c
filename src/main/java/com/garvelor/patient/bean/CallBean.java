/*
 * Groups six String values behind plain getters and setters: the doctor and user phone numbers, a
 * callback address, user data, an expected minute count and a line. Every field starts null, and
 * nothing is checked or converted.
 */
package com.garvelor.patient.bean;

import java.io.Serializable;

public class CallBean implements Serializable {

    String doctorPhone;
    String userTelephone;
    String hangupCdrUrl;//异步回调信息接收地址
    String userData;//用户数据信息
    /**
     * This is stored as a String, unlike the int field of the same name in DoctorBean, so moving a
     * value between the two needs a conversion.
     */
    String expectTelephoneMinute;
    String thadNo;//线路

    public CallBean() {
    }

    public String getDoctorPhone() {
        return doctorPhone;
    }

    public void setDoctorPhone(String doctorPhone) {
        this.doctorPhone = doctorPhone;
    }

    public String getUserTelephone() {
        return userTelephone;
    }

    public void setUserTelephone(String userTelephone) {
        this.userTelephone = userTelephone;
    }

    public String getHangupCdrUrl() {
        return hangupCdrUrl;
    }

    public void setHangupCdrUrl(String hangupCdrUrl) {
        this.hangupCdrUrl = hangupCdrUrl;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getExpectTelephoneMinute() {
        return expectTelephoneMinute;
    }

    public void setExpectTelephoneMinute(String expectTelephoneMinute) {
        this.expectTelephoneMinute = expectTelephoneMinute;
    }

    public String getThadNo() {
        return thadNo;
    }

    public void setThadNo(String thadNo) {
        this.thadNo = thadNo;
    }
}
