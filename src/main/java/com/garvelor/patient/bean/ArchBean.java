/*
 * Holds one outpatient medical record as a set of mutable text fields, each reached through a
 * plain getter and setter pair that does no validation, conversion or derivation. Every field is a
 * String, including the times, the flags and the image fields, so any parsing or formatting is
 * done by the code that fills or reads an instance. Because it implements Serializable and every
 * field type is String, the whole object can go through Java serialization. No serialVersionUID is
 * declared, so the runtime computes one from the class structure, and adding or removing a field
 * changes that identifier.
 */
package com.garvelor.patient.bean;

import java.io.Serializable;

//门诊病历
public class ArchBean implements Serializable {
    /**
     * None of these fields has an initializer, so each getter returns null until its setter has
     * run. The fields carry no access modifier, so code in this package can also read and write
     * them directly, without going through the accessors.
     */
    String createTime;
    String symptom;
    /**
     * This is a separate field from updateTime further down. Neither is filled from the other, so
     * a caller that needs both must set each one itself.
     */
    String updateTimeStr;
    String pathogenesis;
    /**
     * This flag is kept as text, not as a boolean, so callers compare the string values
     * themselves. Nothing here limits which strings are stored.
     */
    String isDel;
    String visitingTime;
    String diagnosis;
    String medicalPurpose;
    String hospital;
    String changesDisease;
    String patientId;//就诊人id
    String inspectionReport;
    String diagnosisTime;
    String updateTime;
    String userRelationId;//userId
    String id;
    String medicalReason;
    String doctorAdvice;//医生建议
    String medicines;//所用药品
    /**
     * Each of the image fields (doctorAdviceImgs, inspectionReportImgs, medicinesImgs) holds a
     * single string. If a field carries several entries, splitting them is left to callers.
     */
    String doctorAdviceImgs;
    String inspectionReportImgs;
    /**
     * This is also a text flag, with the same handling as isDel: any string is accepted and
     * nothing is interpreted here.
     */
    String isCollect;
    String deptDoctorName;
    String electronicRecordId;
    String medicinesImgs;

    public String getId() {
        return id;
    }

    /**
     * Every setter in this class stores the reference exactly as passed, including null or an
     * empty string, and keeps no earlier value.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getElectronicRecordId() {
        return electronicRecordId;
    }

    public void setElectronicRecordId(String electronicRecordId) {
        this.electronicRecordId = electronicRecordId;
    }

    public String getUserRelationId() {
        return userRelationId;
    }

    public void setUserRelationId(String userRelationId) {
        this.userRelationId = userRelationId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getVisitingTime() {
        return visitingTime;
    }

    public void setVisitingTime(String visitingTime) {
        this.visitingTime = visitingTime;
    }

    public String getDiagnosisTime() {
        return diagnosisTime;
    }

    public void setDiagnosisTime(String diagnosisTime) {
        this.diagnosisTime = diagnosisTime;
    }

    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getMedicalPurpose() {
        return medicalPurpose;
    }

    public void setMedicalPurpose(String medicalPurpose) {
        this.medicalPurpose = medicalPurpose;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getMedicalReason() {
        return medicalReason;
    }

    public void setMedicalReason(String medicalReason) {
        this.medicalReason = medicalReason;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getPathogenesis() {
        return pathogenesis;
    }

    public void setPathogenesis(String pathogenesis) {
        this.pathogenesis = pathogenesis;
    }

    public String getInspectionReport() {
        return inspectionReport;
    }

    public void setInspectionReport(String inspectionReport) {
        this.inspectionReport = inspectionReport;
    }

    public String getChangesDisease() {
        return changesDisease;
    }

    public void setChangesDisease(String changesDisease) {
        this.changesDisease = changesDisease;
    }

    public String getIsDel() {
        return isDel;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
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

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public String getDoctorAdviceImgs() {
        return doctorAdviceImgs;
    }

    public void setDoctorAdviceImgs(String doctorAdviceImgs) {
        this.doctorAdviceImgs = doctorAdviceImgs;
    }

    public String getInspectionReportImgs() {
        return inspectionReportImgs;
    }

    public void setInspectionReportImgs(String inspectionReportImgs) {
        this.inspectionReportImgs = inspectionReportImgs;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getDeptDoctorName() {
        return deptDoctorName;
    }

    public void setDeptDoctorName(String deptDoctorName) {
        this.deptDoctorName = deptDoctorName;
    }

    public String getMedicines() {
        return medicines;
    }

    public void setMedicines(String medicines) {
        this.medicines = medicines;
    }

    public String getMedicinesImgs() {
        return medicinesImgs;
    }

    public void setMedicinesImgs(String medicinesImgs) {
        this.medicinesImgs = medicinesImgs;
    }
}
