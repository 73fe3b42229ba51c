/*
 * Holds one recruitment notice as string fields plus the DoctorBean of its doctor, all behind
 * plain getters and setters with no parsing or checks. The class is not Serializable, so it cannot
 * be passed to Intent.putExtra(String, Serializable) the way the Serializable beans are.
 */
package com.garvelor.patient.bean;

/**
 * A doctor's recruitment (招募) notice, with the doctor it belongs to.
 */
public class ZhaomuBean {

    /**
     * id and recruitId are two separate fields, and nothing here sets one from the other.
     */
    private String id;
    private String recruitId;
    /**
     * doctorId and doctorBean are stored independently, so setting doctorBean does not update
     * doctorId and the two can name different doctors.
     */
    private String doctorId;
    private String title;
    private String diseaseName;
    private String purpose;
    private String medicalCharacteristics;
    private String teamAdvantage;
    private String welfare;
    /**
     * expirationDate is plain text, so whether a notice has expired must be worked out by the
     * reader, since nothing here compares it with the current date.
     */
    private String expirationDate;
    private String publishTime;
    private String createTime;
    private String updateTime;
    /**
     * The DoctorBean is held by reference, and getDoctorBean returns that same object, so changes
     * made through the getter show up in this notice.
     */
    private DoctorBean doctorBean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecruitId() {
        return recruitId;
    }

    public void setRecruitId(String recruitId) {
        this.recruitId = recruitId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getMedicalCharacteristics() {
        return medicalCharacteristics;
    }

    public void setMedicalCharacteristics(String medicalCharacteristics) {
        this.medicalCharacteristics = medicalCharacteristics;
    }

    public String getTeamAdvantage() {
        return teamAdvantage;
    }

    public void setTeamAdvantage(String teamAdvantage) {
        this.teamAdvantage = teamAdvantage;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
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

    public DoctorBean getDoctorBean() {
        return doctorBean;
    }

    public void setDoctorBean(DoctorBean doctorBean) {
        this.doctorBean = doctorBean;
    }
}
