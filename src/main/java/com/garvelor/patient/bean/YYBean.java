/*
 * Holds one appointment record: its id and weekday, the service part with date, time span and
 * address, and the detail part with purpose, alternate description, telephone and condition
 * description. Every field is a String behind a getter and setter that store values unchanged, and
 * the class is Serializable, so an instance can be serialized with all of its fields.
 */
package com.garvelor.patient.bean;

import java.io.Serializable;

public class YYBean implements Serializable {
    String appointmentId;//预约id
    /**
     * week is stored on its own and is never computed from appointmentDate, so setting the date
     * does not update the weekday.
     */
    String week;
    //fuwu
    String appointmentDate ;
    /**
     * timespan is one string; no start or end time is parsed out of it here.
     */
    String timespan;
    String address ;
    //xiangqing
    String purpose ;
    String alternateDesc;
    /**
     * telephone is kept as text and not checked for format; a null or blank value is stored as
     * given.
     */
    String telephone ;
    /**
     * conditionDescription is free text with no length limit set by the bean.
     */
    String conditionDescription;

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getTimespan() {
        return timespan;
    }

    public void setTimespan(String timespan) {
        this.timespan = timespan;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getAlternateDesc() {
        return alternateDesc;
    }

    public void setAlternateDesc(String alternateDesc) {
        this.alternateDesc = alternateDesc;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getConditionDescription() {
        return conditionDescription;
    }

    public void setConditionDescription(String conditionDescription) {
        this.conditionDescription = conditionDescription;
    }
}
