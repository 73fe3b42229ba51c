/*
 * Receives one appointment-notice JSON object into twelve string fields by Gson's name matching,
 * then exposes each through a getter and setter. JSON keys with no matching field are ignored, and
 * fields with no matching key stay null, so renaming a field here silently leaves it empty.
 */
package com.garvelor.patient.bean;

/**
 * An appointment notice row, filled by Gson: the field names are the JSON keys of
 * getMyAppointmentList's dataList. state: "0" in progress, "1" ended, "2" confirming, "3" refunded.
 */
public class YYTzItem {

    private String doctorName;
    /**
     * expert is a string, not a boolean, so its value must be compared as text.
     */
    private String expert;
    private String hospitalName;
    private String hospitalDeptName;
    private String professionalName;
    /**
     * newAppointmentDateStr and timespan are separate texts, and no date or time parsing happens
     * here.
     */
    private String newAppointmentDateStr;
    private String timespan;
    private String purpose;
    /**
     * newAddress is taken as sent, and nothing here falls back to hospitalName when it is missing.
     */
    private String newAddress;
    private String message;
    /**
     * state stays a string, so test it as "1".equals(item.getState()), because calling equals on a
     * null state from a row that lacked the key would throw.
     */
    private String state;
    private String headPortrait;

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getExpert() {
        return expert;
    }

    public void setExpert(String expert) {
        this.expert = expert;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHospitalDeptName() {
        return hospitalDeptName;
    }

    public void setHospitalDeptName(String hospitalDeptName) {
        this.hospitalDeptName = hospitalDeptName;
    }

    public String getProfessionalName() {
        return professionalName;
    }

    public void setProfessionalName(String professionalName) {
        this.professionalName = professionalName;
    }

    public String getNewAppointmentDateStr() {
        return newAppointmentDateStr;
    }

    public void setNewAppointmentDateStr(String newAppointmentDateStr) {
        this.newAppointmentDateStr = newAppointmentDateStr;
    }

    public String getTimespan() {
        return timespan;
    }

    public void setTimespan(String timespan) {
        this.timespan = timespan;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getNewAddress() {
        return newAddress;
    }

    public void setNewAddress(String newAddress) {
        this.newAddress = newAddress;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }
}
