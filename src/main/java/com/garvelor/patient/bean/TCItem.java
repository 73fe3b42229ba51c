/*
 * Holds one record of per-service counts (text, telephone, appointment-plus and video consultation
 * times) linked to a service id and a doctor id, plus a type and timestamps. Every value is a
 * String with a plain getter and setter, and the class is Serializable, so an instance can be
 * serialized whole.
 */
package com.garvelor.patient.bean;

import java.io.Serializable;

public class TCItem implements Serializable{
	String id;
	String vipServiceId;	
	String doctorId;
	/**
	 * The four *Times counts are strings, so a caller must parse them before doing any arithmetic;
	 * a blank or non-numeric value is stored as given, and "3" + "1" concatenates to "31" instead
	 * of adding.
	 */
	String textConsultTimes;
	String telephoneConsultTimes;
	String appointmentPlusTimes;
	String videoConsultTimes;
	String type;
	String createTime;
	String updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVipServiceId() {
		return vipServiceId;
	}

	public void setVipServiceId(String vipServiceId) {
		this.vipServiceId = vipServiceId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getTextConsultTimes() {
		return textConsultTimes;
	}

	public void setTextConsultTimes(String textConsultTimes) {
		this.textConsultTimes = textConsultTimes;
	}

	public String getTelephoneConsultTimes() {
		return telephoneConsultTimes;
	}

	public void setTelephoneConsultTimes(String telephoneConsultTimes) {
		this.telephoneConsultTimes = telephoneConsultTimes;
	}

	public String getAppointmentPlusTimes() {
		return appointmentPlusTimes;
	}

	public void setAppointmentPlusTimes(String appointmentPlusTimes) {
		this.appointmentPlusTimes = appointmentPlusTimes;
	}

	public String getVideoConsultTimes() {
		return videoConsultTimes;
	}

	public void setVideoConsultTimes(String videoConsultTimes) {
		this.videoConsultTimes = videoConsultTimes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
