/*
 * Holds one consultation thread entry: discussion and question ids, patient and department ids,
 * symptom and question text, attached images, closed and replied flags, payment type, the last
 * reply with its time, and an unread count. Every field is a String behind a getter and setter
 * that store values unchanged, with no validation and no link between fields, so the
 * lastReplyContent, msgTime and unread count are only as current as the last setter calls. The
 * class is Serializable, so an instance can be serialized together with all of its fields.
 */
package com.garvelor.patient.bean;

import java.io.Serializable;

public class TWDoctorBean implements Serializable{

     String discussionId ;
     /**
      * discussionId and questionId are separate values; nothing here derives one from the other or
      * checks that both are set.
      */
     String questionId ;
     String patientId;
     String appDeptId ;
     String symptom;
     String questionContent;
     String questionMethod;
     String updateTime;
     /**
      * imgs is one string; any list of images has to be packed into it and split apart by the
      * caller.
      */
     String imgs;
     /**
      * isclosed and isreplyed are text, not booleans, so callers compare string values, and a null
      * from an unset field must be handled before comparing.
      */
     String isclosed;
     String isreplyed;
     /**
      * patient is a plain string alongside patientId, not a nested object.
      */
     String patient;
     String msgTime;
     String payType;
     String lastReplyContent;
     /**
      * The unread count is stored as text; a caller must parse it to do arithmetic on it, and no
      * setter here changes it when new replies arrive.
      */
     String unReadTotalMessages;
     String type;

    public String getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getAppDeptId() {
        return appDeptId;
    }

    public void setAppDeptId(String appDeptId) {
        this.appDeptId = appDeptId;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public String getQuestionMethod() {
        return questionMethod;
    }

    public void setQuestionMethod(String questionMethod) {
        this.questionMethod = questionMethod;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getIsclosed() {
        return isclosed;
    }

    public void setIsclosed(String isclosed) {
        this.isclosed = isclosed;
    }

    public String getIsreplyed() {
        return isreplyed;
    }

    public void setIsreplyed(String isreplyed) {
        this.isreplyed = isreplyed;
    }

    public String getPatient() {
        return patient;
    }

    public void setPatient(String patient) {
        this.patient = patient;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getLastReplyContent() {
        return lastReplyContent;
    }

    public void setLastReplyContent(String lastReplyContent) {
        this.lastReplyContent = lastReplyContent;
    }

    public String getUnReadTotalMessages() {
        return unReadTotalMessages;
    }

    public void setUnReadTotalMessages(String unReadTotalMessages) {
        this.unReadTotalMessages = unReadTotalMessages;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
