/*
 * Carries one patient health record as text: identifiers, body measures, has-prefixed flag
 * strings, most of them paired with a detail string, free notes and timestamps. Every field is a
 * String reached through a plain getter and setter that store and return the value unchanged, so
 * no field depends on another and nothing is parsed or validated. The only logic is getJsonObject,
 * which parses the separately stored jsonObject text into an org.json JSONObject on each call and
 * falls back to an empty object when parsing fails. The class is Serializable, so an instance can
 * be serialized together with all of its field values.
 */
package com.garvelor.patient.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields have package access, so classes in this package can read or write them directly
 * without the setters; no setter has side effects, so both routes leave the same state.
 */
public class HealthBean implements Serializable {
    /**
     * Identifiers are kept as text; the bean never checks that id, userRelationId, patientId or
     * childrenHealthrecordId are present or numeric.
     */
    String id;
    String userRelationId;
    String patientId;
    String childrenHealthrecordId;
    /**
     * height and weight are strings, so a caller doing arithmetic must parse them first, and a
     * blank or non-numeric value is stored without complaint.
     */
    String height;
    String weight;
    /**
     * From here on most conditions come as a has-prefixed field beside a detail field, for example
     * hasAllergy and allergy. Nothing links the two: setting hasAllergy neither clears nor fills
     * allergy, so the pair can disagree and readers must decide which one to trust.
     */
    String hasAllergy;
    String allergy;
    String hasCough;
    String cough;
    String hasChestsuppression;
    String chestsuppression;
    String hasDiarrhea;
    String diarrhea;
    String hasDiuresis;
    String diuresis;
    String hasLittleshit;
    String littleshit;
    String hasFrequentmicturition;
    String frequentmicturition;
    String hasTwitch;
    String twitch;
    String hasHaemorrhage;
    String haemorrhage;
    String hasTransfusion;
    String transfusion;
    String hasDisease;
    String disease;
    String hasSurgery;
    String surgery;
    String hasTrauma;
    String trauma;
    String hasSimilardisease;
    String similardisease;
    String hasEpidemic;
    String epidemic;
    String hasHeredopathia;
    String heredopathia;
    String hasPsychopathy;
    String psychopathy;
    String hasFamilydisease;
    String familydisease;
    String hasTumordisease;
    String tumordisease;
    /**
     * hasHypertension has no detail field right after it; its partner hypertension is declared
     * further down, next to hepatitis.
     */
    String hasHypertension;
    String hasTuberculosis;
    String tuberculosis;
    String hasHeartdisease;
    String heartdisease;
    /**
     * hasHepatitis and hepatitis are separated by bmi; declaration order has no effect on
     * behavior, because every access goes by name.
     */
    String hasHepatitis;
    /**
     * bmi is stored as given and is never computed from height and weight here. After
     * setHeight("170") on a record that already has a bmi, the old bmi stays as it was.
     */
    String bmi;
    String hepatitis;
    String hypertension;
    String hasDiabetic;
    String diabetic;
    /**
     * otherDesc is a free-text slot outside the has/detail pairs; the bean sets no limit on its
     * length or content.
     */
    String otherDesc;
    /**
     * createTime, updateTime and updateDate are independent strings; no setter stamps the current
     * time or keeps updateTime and updateDate consistent.
     */
    String createTime;
    String updateTime;
    String updateDate;
    /**
     * Raw JSON text read by getJsonObject. It starts as an empty string, which org.json does not
     * accept as an object, so until setJsonObject stores valid object text, getJsonObject returns
     * an empty JSONObject.
     */
    String jsonObject = "";

    /**
     * Builds a new JSONObject from the stored text on every call, so edits to the returned object
     * are not written back to jsonObject, and two calls return separate objects. For the text
     * {"a":1} the result holds key a with value 1; for text such as [1] or abc the constructor
     * throws, and the empty object made first is returned.
     */
    public JSONObject getJsonObject() {
        // Empty fallback, kept when the parse below fails.
        JSONObject json_data = new JSONObject();
        try {
            json_data = new JSONObject(jsonObject);
        } catch (JSONException e) {
            // The failure is only printed, not rethrown, so a caller cannot tell bad text from a
            // stored {} object; both come back empty.
            e.printStackTrace();
        }
        return json_data;
    }

    /**
     * Stores the text without parsing it; malformed JSON shows up only later, as an empty result
     * from getJsonObject.
     */
    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Each getter returns its field as it stands, which is null for any field never set, since
     * jsonObject is the only field with an initializer.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getChildrenHealthrecordId() {
        return childrenHealthrecordId;
    }

    public void setChildrenHealthrecordId(String childrenHealthrecordId) {
        this.childrenHealthrecordId = childrenHealthrecordId;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHasAllergy() {
        return hasAllergy;
    }

    public void setHasAllergy(String hasAllergy) {
        this.hasAllergy = hasAllergy;
    }

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public String getHasCough() {
        return hasCough;
    }

    public void setHasCough(String hasCough) {
        this.hasCough = hasCough;
    }

    public String getCough() {
        return cough;
    }

    public void setCough(String cough) {
        this.cough = cough;
    }

    public String getHasChestsuppression() {
        return hasChestsuppression;
    }

    public void setHasChestsuppression(String hasChestsuppression) {
        this.hasChestsuppression = hasChestsuppression;
    }

    public String getChestsuppression() {
        return chestsuppression;
    }

    public void setChestsuppression(String chestsuppression) {
        this.chestsuppression = chestsuppression;
    }

    public String getHasDiarrhea() {
        return hasDiarrhea;
    }

    public void setHasDiarrhea(String hasDiarrhea) {
        this.hasDiarrhea = hasDiarrhea;
    }

    public String getDiarrhea() {
        return diarrhea;
    }

    public void setDiarrhea(String diarrhea) {
        this.diarrhea = diarrhea;
    }

    public String getHasDiuresis() {
        return hasDiuresis;
    }

    public void setHasDiuresis(String hasDiuresis) {
        this.hasDiuresis = hasDiuresis;
    }

    public String getDiuresis() {
        return diuresis;
    }

    public void setDiuresis(String diuresis) {
        this.diuresis = diuresis;
    }

    public String getHasLittleshit() {
        return hasLittleshit;
    }

    public void setHasLittleshit(String hasLittleshit) {
        this.hasLittleshit = hasLittleshit;
    }

    public String getLittleshit() {
        return littleshit;
    }

    public void setLittleshit(String littleshit) {
        this.littleshit = littleshit;
    }

    public String getHasFrequentmicturition() {
        return hasFrequentmicturition;
    }

    public void setHasFrequentmicturition(String hasFrequentmicturition) {
        this.hasFrequentmicturition = hasFrequentmicturition;
    }

    public String getFrequentmicturition() {
        return frequentmicturition;
    }

    public void setFrequentmicturition(String frequentmicturition) {
        this.frequentmicturition = frequentmicturition;
    }

    public String getHasTwitch() {
        return hasTwitch;
    }

    public void setHasTwitch(String hasTwitch) {
        this.hasTwitch = hasTwitch;
    }

    public String getTwitch() {
        return twitch;
    }

    public void setTwitch(String twitch) {
        this.twitch = twitch;
    }

    public String getHasHaemorrhage() {
        return hasHaemorrhage;
    }

    public void setHasHaemorrhage(String hasHaemorrhage) {
        this.hasHaemorrhage = hasHaemorrhage;
    }

    public String getHaemorrhage() {
        return haemorrhage;
    }

    public void setHaemorrhage(String haemorrhage) {
        this.haemorrhage = haemorrhage;
    }

    public String getHasTransfusion() {
        return hasTransfusion;
    }

    public void setHasTransfusion(String hasTransfusion) {
        this.hasTransfusion = hasTransfusion;
    }

    public String getTransfusion() {
        return transfusion;
    }

    public void setTransfusion(String transfusion) {
        this.transfusion = transfusion;
    }

    public String getHasDisease() {
        return hasDisease;
    }

    public void setHasDisease(String hasDisease) {
        this.hasDisease = hasDisease;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getHasSurgery() {
        return hasSurgery;
    }

    public void setHasSurgery(String hasSurgery) {
        this.hasSurgery = hasSurgery;
    }

    public String getSurgery() {
        return surgery;
    }

    public void setSurgery(String surgery) {
        this.surgery = surgery;
    }

    public String getHasTrauma() {
        return hasTrauma;
    }

    public void setHasTrauma(String hasTrauma) {
        this.hasTrauma = hasTrauma;
    }

    public String getTrauma() {
        return trauma;
    }

    public void setTrauma(String trauma) {
        this.trauma = trauma;
    }

    public String getHasSimilardisease() {
        return hasSimilardisease;
    }

    public void setHasSimilardisease(String hasSimilardisease) {
        this.hasSimilardisease = hasSimilardisease;
    }

    public String getSimilardisease() {
        return similardisease;
    }

    public void setSimilardisease(String similardisease) {
        this.similardisease = similardisease;
    }

    public String getHasEpidemic() {
        return hasEpidemic;
    }

    public void setHasEpidemic(String hasEpidemic) {
        this.hasEpidemic = hasEpidemic;
    }

    public String getEpidemic() {
        return epidemic;
    }

    public void setEpidemic(String epidemic) {
        this.epidemic = epidemic;
    }

    public String getHasHeredopathia() {
        return hasHeredopathia;
    }

    public void setHasHeredopathia(String hasHeredopathia) {
        this.hasHeredopathia = hasHeredopathia;
    }

    public String getHeredopathia() {
        return heredopathia;
    }

    public void setHeredopathia(String heredopathia) {
        this.heredopathia = heredopathia;
    }

    public String getHasPsychopathy() {
        return hasPsychopathy;
    }

    public void setHasPsychopathy(String hasPsychopathy) {
        this.hasPsychopathy = hasPsychopathy;
    }

    public String getPsychopathy() {
        return psychopathy;
    }

    public void setPsychopathy(String psychopathy) {
        this.psychopathy = psychopathy;
    }

    public String getHasFamilydisease() {
        return hasFamilydisease;
    }

    public void setHasFamilydisease(String hasFamilydisease) {
        this.hasFamilydisease = hasFamilydisease;
    }

    public String getFamilydisease() {
        return familydisease;
    }

    public void setFamilydisease(String familydisease) {
        this.familydisease = familydisease;
    }

    public String getHasTumordisease() {
        return hasTumordisease;
    }

    public void setHasTumordisease(String hasTumordisease) {
        this.hasTumordisease = hasTumordisease;
    }

    public String getTumordisease() {
        return tumordisease;
    }

    public void setTumordisease(String tumordisease) {
        this.tumordisease = tumordisease;
    }

    public String getHasHypertension() {
        return hasHypertension;
    }

    public void setHasHypertension(String hasHypertension) {
        this.hasHypertension = hasHypertension;
    }

    public String getHasTuberculosis() {
        return hasTuberculosis;
    }

    public void setHasTuberculosis(String hasTuberculosis) {
        this.hasTuberculosis = hasTuberculosis;
    }

    public String getTuberculosis() {
        return tuberculosis;
    }

    public void setTuberculosis(String tuberculosis) {
        this.tuberculosis = tuberculosis;
    }

    public String getHasHeartdisease() {
        return hasHeartdisease;
    }

    public void setHasHeartdisease(String hasHeartdisease) {
        this.hasHeartdisease = hasHeartdisease;
    }

    public String getHeartdisease() {
        return heartdisease;
    }

    public void setHeartdisease(String heartdisease) {
        this.heartdisease = heartdisease;
    }

    public String getHasHepatitis() {
        return hasHepatitis;
    }

    public void setHasHepatitis(String hasHepatitis) {
        this.hasHepatitis = hasHepatitis;
    }

    public String getHepatitis() {
        return hepatitis;
    }

    public void setHepatitis(String hepatitis) {
        this.hepatitis = hepatitis;
    }

    public String getHypertension() {
        return hypertension;
    }

    public void setHypertension(String hypertension) {
        this.hypertension = hypertension;
    }

    public String getHasDiabetic() {
        return hasDiabetic;
    }

    public void setHasDiabetic(String hasDiabetic) {
        this.hasDiabetic = hasDiabetic;
    }

    public String getDiabetic() {
        return diabetic;
    }

    public void setDiabetic(String diabetic) {
        this.diabetic = diabetic;
    }

    public String getOtherDesc() {
        return otherDesc;
    }

    public void setOtherDesc(String otherDesc) {
        this.otherDesc = otherDesc;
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

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }
}
