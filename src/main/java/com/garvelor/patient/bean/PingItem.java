/*
 * Holds one doctor evaluation as fourteen string fields, each reached through a getter and setter
 * that keep the value unchanged. Ratings, labels and times all stay text, and the class has no
 * constructor logic or validation.
 */
package com.garvelor.patient.bean;

/**
 * A user's comment on a doctor. All values are strings as sent.
 */
public class PingItem {

    private String createTime;
    private String doctorId;
    private String evaluationContent;
    /**
     * evaluationLabels is a single string, so any list of labels it carries must be split by the
     * reader, since this class does not split it.
     */
    private String evaluationLabels;
    private String id;
    /**
     * evaluationTime, createTime and updateTime are three separate string fields, and none is
     * filled from another.
     */
    private String evaluationTime;
    /**
     * nickName is stored as given, with no fallback to phone or userId when it is null or empty.
     */
    private String nickName;
    private String phone;
    /**
     * recommendedIndex, serviceLevel and skillLevel are text, so showing them as scores needs a
     * parse such as Float.parseFloat, which throws on null or non-numeric input.
     */
    private String recommendedIndex;
    private String serviceLevel;
    private String skillLevel;
    private String updateTime;
    /**
     * userEvaluation and evaluationContent are distinct fields, and setting one leaves the other
     * as it was.
     */
    private String userEvaluation;
    private String userId;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getEvaluationContent() {
        return evaluationContent;
    }

    public void setEvaluationContent(String evaluationContent) {
        this.evaluationContent = evaluationContent;
    }

    public String getEvaluationLabels() {
        return evaluationLabels;
    }

    public void setEvaluationLabels(String evaluationLabels) {
        this.evaluationLabels = evaluationLabels;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEvaluationTime() {
        return evaluationTime;
    }

    public void setEvaluationTime(String evaluationTime) {
        this.evaluationTime = evaluationTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRecommendedIndex() {
        return recommendedIndex;
    }

    public void setRecommendedIndex(String recommendedIndex) {
        this.recommendedIndex = recommendedIndex;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public String getSkillLevel() {
        return skillLevel;
    }

    public void setSkillLevel(String skillLevel) {
        this.skillLevel = skillLevel;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserEvaluation() {
        return userEvaluation;
    }

    public void setUserEvaluation(String userEvaluation) {
        this.userEvaluation = userEvaluation;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
