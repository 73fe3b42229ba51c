/*
 * Holds one patient's details as string fields, an int display selector and two nested objects,
 * all behind plain getters and setters. Being Serializable, a Person is written together with
 * whatever archBeanSelect and healthBean it references. No serialVersionUID is declared, so Java
 * derives one from the class's shape, and adding or removing a field makes earlier serialized
 * Persons unreadable.
 */
package com.garvelor.patient.bean;

import java.io.Serializable;

/**
 * A patient of the user (就诊人). showType tells the patient screens which page to open.
 * Serializable: it goes in Intent extras and inside DoctorBean.
 */
public class Person implements Serializable {

    /**
     * id, userId and patientId are three independent string fields, and nothing here ties them
     * together, so each caller must use the one its request expects.
     */
    private String id;
    private String userId;
    private String patientId;
    private String fullname;
    private String gender;
    /**
     * ageStr is stored apart from birthDate and is never derived from it, so updating one leaves
     * the other unchanged.
     */
    private String ageStr;
    private String birthDate;
    private String allergy;
    private String relation;
    private String city;
    private String headPortrait;
    private String updateTime;
    /**
     * updateTime and updateTimeStr are kept independently, and setting one does not reformat or
     * refresh the other.
     */
    private String updateTimeStr;
    /**
     * showType is an int, so it reads 0 until setShowType is called.
     */
    private int showType;
    /**
     * Both nested fields are serialized with the Person, so if either is non-null and its class is
     * not Serializable, writing the Person throws NotSerializableException.
     */
    private ArchBean archBeanSelect;
    private HealthBean healthBean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgeStr() {
        return ageStr;
    }

    public void setAgeStr(String ageStr) {
        this.ageStr = ageStr;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public ArchBean getArchBeanSelect() {
        return archBeanSelect;
    }

    public void setArchBeanSelect(ArchBean archBeanSelect) {
        this.archBeanSelect = archBeanSelect;
    }

    public HealthBean getHealthBean() {
        return healthBean;
    }

    public void setHealthBean(HealthBean healthBean) {
        this.healthBean = healthBean;
    }
}
