/*
 * Holds one doctor's profile and, in the same object, the state used when paying for that doctor's
 * services. Names, hospital and department, prices, counters and service level are kept as Strings
 * exactly as supplied, with no parsing or arithmetic. It also holds references to YYBean, PayBean,
 * TCItem, Person, CallBean, PaySendBean and Vip objects, plus a few flags, so one instance carries
 * both the doctor's details and the objects chosen for a purchase. No accessor validates, copies
 * or derives anything.
 */
package com.garvelor.patient.bean;

import java.io.Serializable;

/**
 * When an instance is written with Java serialization, every non-null object field below goes with
 * it, so any YYBean, PayBean, TCItem, Person, CallBean, PaySendBean or Vip stored here must itself
 * be serializable. Otherwise writing fails with NotSerializableException.
 */
public class DoctorBean extends TWDoctorBean implements Serializable {

    /**
     * This boolean and the vip object field further down are separate storage: setVip(boolean)
     * changes only this flag, and setVip(Vip) changes only the object.
     */
    private boolean isVip = false;
    /**
     * Only setStepToPayLast writes this flag, and isToPay reads it. There is no setToPay, so code
     * that looks setters up by set-plus-property naming will see toPay as read-only.
     */
    private boolean toPay = false;
    /**
     * id and doctorId are stored separately, and neither is ever filled from the other.
     */
    String id;
    String doctorId;
    /**
     * The fields with an empty-string initializer (fullname, expert, online, hospitalName,
     * hospitalDeptName, professionalName, serviceLevel) return "" on a fresh instance, while every
     * other String here starts as null. Any setter can still store null into either kind.
     */
    String fullname = "";
    String gender;
    String expert = "";//擅长
    String hospitalId;
    String deptId;
    String hospitalDeptId;//给科室用的
    String authenticated;

    String credit;
    String desc;
    String phone;
    String tel;
    /**
     * This is kept as the raw string, separate from professionalName and serviceLevel. Nothing
     * here keeps the three consistent, so a caller that changes one must update the others itself.
     */
    String professional;//平台服务级别id 1普通，2VIP，3专属
    /**
     * All the price fields are Strings, so this class does no rounding or numeric arithmetic on
     * them. Callers parse them before comparing or adding.
     */
    String privateDoctorPrice;//专属医生价格
    String textConsultPrice;//图文咨询价格
    String telephoneConsultPrice;//电话咨询价格
    String appointmentPlusPrice;
    String videoConsultPrice;//视频咨询价格
    String isdel;
    /**
     * Counts such as this one and the newTotal fields below are text, so a count that was never
     * set reads as null, not 0.
     */
    String totalFans;//粉丝数
    String totalPatients;//服务病友数
    String online = "";//在线时间段
    String hospitalName = "";
    String hospitalDeptName = "";
    String professionalName = "";
    String newTotalTextConsultation;
    String newTotalTelConsultation;
    String newTotalVideoConsultation;
    String newTotalAppointment;
    String newTotalMessage;//未读消息数量
    /**
     * The avatars are held as one string, and any splitting is done by callers.
     */
    String fans;//粉丝前3头像
    String bankcardId;
    String added;//排序
    String peerId;
    String serviceLevel = "";//服务级别
    /**
     * isAttention is a String, while attentionChange further down is a separate boolean that
     * defaults to false. Setting one never updates the other.
     */
    String isAttention;
    String patientNames;

    /**
     * The four numbered vip strings are independent of both the isVip flag and the vip object, and
     * no method here reads them together.
     */
    String vip1;
    String vip2;
    String vip3;
    String vip4;

    String hasRecruit;
    String headPortrait;

    //专属服务
    int expectTelephoneMinute;
    //支付用到
    YYBean yyBean;
    /**
     * These references start null, and each getter returns the very object last set, not a copy.
     * Changes made through a returned object are therefore seen by everyone holding this
     * DoctorBean.
     */
    PayBean payBean;
    TCItem tcItemSelect;
    Person personSelect;
    CallBean callBean;
    PaySendBean sendBean;

    /**
     * The remaining-quota fields are Strings. A caller that needs a number must parse them and
     * decide how to treat null.
     */
    String textConsultSurplusTimes;
    String telephoneConsultSurplusMinutes;
    String appointmentPlusSurplusTimes;
    /**
     * isEvaluation, showType and expectTelephoneMinute are ints that are 0 on a new instance, so 0
     * cannot be told apart from a value that was never set.
     */
    int isEvaluation;

    String summary;

    Vip vip;
    int showType;
    boolean attentionChange;

    public DoctorBean() {
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIsEvaluation() {
        return isEvaluation;
    }

    public void setIsEvaluation(int isEvaluation) {
        this.isEvaluation = isEvaluation;
    }

    public String getTextConsultSurplusTimes() {
        return textConsultSurplusTimes;
    }

    public void setTextConsultSurplusTimes(String textConsultSurplusTimes) {
        this.textConsultSurplusTimes = textConsultSurplusTimes;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTelephoneConsultSurplusMinutes() {
        return telephoneConsultSurplusMinutes;
    }

    public void setTelephoneConsultSurplusMinutes(String telephoneConsultSurplusMinutes) {
        this.telephoneConsultSurplusMinutes = telephoneConsultSurplusMinutes;
    }

    public String getAppointmentPlusSurplusTimes() {
        return appointmentPlusSurplusTimes;
    }

    public void setAppointmentPlusSurplusTimes(String appointmentPlusSurplusTimes) {
        this.appointmentPlusSurplusTimes = appointmentPlusSurplusTimes;
    }

    public PaySendBean getSendBean() {
        return sendBean;
    }

    public void setSendBean(PaySendBean sendBean) {
        this.sendBean = sendBean;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public CallBean getCallBean() {
        return callBean;
    }

    public void setCallBean(CallBean callBean) {
        this.callBean = callBean;
    }

    public YYBean getYyBean() {
        return yyBean;
    }

    public void setYyBean(YYBean yyBean) {
        this.yyBean = yyBean;
    }

    public Person getPersonSelect() {
        return personSelect;
    }

    public void setPersonSelect(Person personSelect) {
        this.personSelect = personSelect;
    }

    public TCItem getTcItemSelect() {
        return tcItemSelect;
    }

    public void setTcItemSelect(TCItem tcItemSelect) {
        this.tcItemSelect = tcItemSelect;
    }

    /**
     * CallBean keeps a field of the same name as a String, so copying between the two needs
     * String.valueOf or Integer.parseInt. Parsing a null or non-numeric string throws
     * NumberFormatException.
     */
    public int getExpectTelephoneMinute() {
        return expectTelephoneMinute;
    }

    public void setExpectTelephoneMinute(int expectTelephoneMinute) {
        this.expectTelephoneMinute = expectTelephoneMinute;
    }

    public boolean isToPay() {
        return toPay;
    }

    public void setStepToPayLast(boolean toPay) {
        this.toPay = toPay;
    }

    public Vip getVip() {
        return vip;
    }

    /**
     * A literal setVip(null) resolves to this overload, because null cannot become a boolean. It
     * clears only the object and leaves the isVip flag unchanged.
     */
    public void setVip(Vip vip) {
        this.vip = vip;
    }

    public boolean isVip() {
        return isVip;
    }

    /**
     * A Boolean argument is unboxed and lands here, and passing a null Boolean therefore throws
     * NullPointerException.
     */
    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getPatientNames() {
        return patientNames;
    }

    public void setPatientNames(String patientNames) {
        this.patientNames = patientNames;
    }

    public boolean isAttentionChange() {
        return attentionChange;
    }

    public void setAttentionChange(boolean attentionChange) {
        this.attentionChange = attentionChange;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getFullname() {
        return fullname;
    }

    /**
     * This can replace the empty-string default with null, after which getFullname may return
     * null.
     */
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getExpert() {
        return expert;
    }

    public void setExpert(String expert) {
        this.expert = expert;
    }

    public PayBean getPayBean() {
        return payBean;
    }

    public void setPayBean(PayBean payBean) {
        this.payBean = payBean;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getHospitalDeptId() {
        return hospitalDeptId;
    }

    public void setHospitalDeptId(String hospitalDeptId) {
        this.hospitalDeptId = hospitalDeptId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(String authenticated) {
        this.authenticated = authenticated;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getProfessional() {
        return professional;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public String getPrivateDoctorPrice() {
        return privateDoctorPrice;
    }

    public void setPrivateDoctorPrice(String privateDoctorPrice) {
        this.privateDoctorPrice = privateDoctorPrice;
    }

    public String getTextConsultPrice() {
        return textConsultPrice;
    }

    public void setTextConsultPrice(String textConsultPrice) {
        this.textConsultPrice = textConsultPrice;
    }

    public String getTelephoneConsultPrice() {
        return telephoneConsultPrice;
    }

    public void setTelephoneConsultPrice(String telephoneConsultPrice) {
        this.telephoneConsultPrice = telephoneConsultPrice;
    }

    public String getAppointmentPlusPrice() {
        return appointmentPlusPrice;
    }

    public void setAppointmentPlusPrice(String appointmentPlusPrice) {
        this.appointmentPlusPrice = appointmentPlusPrice;
    }

    public String getVideoConsultPrice() {
        return videoConsultPrice;
    }

    public void setVideoConsultPrice(String videoConsultPrice) {
        this.videoConsultPrice = videoConsultPrice;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public String getTotalFans() {
        return totalFans;
    }

    public void setTotalFans(String totalFans) {
        this.totalFans = totalFans;
    }

    public String getTotalPatients() {
        return totalPatients;
    }

    public void setTotalPatients(String totalPatients) {
        this.totalPatients = totalPatients;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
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

    public String getNewTotalTextConsultation() {
        return newTotalTextConsultation;
    }

    public void setNewTotalTextConsultation(String newTotalTextConsultation) {
        this.newTotalTextConsultation = newTotalTextConsultation;
    }

    public String getNewTotalTelConsultation() {
        return newTotalTelConsultation;
    }

    public void setNewTotalTelConsultation(String newTotalTelConsultation) {
        this.newTotalTelConsultation = newTotalTelConsultation;
    }

    public String getNewTotalVideoConsultation() {
        return newTotalVideoConsultation;
    }

    public void setNewTotalVideoConsultation(String newTotalVideoConsultation) {
        this.newTotalVideoConsultation = newTotalVideoConsultation;
    }

    public String getNewTotalAppointment() {
        return newTotalAppointment;
    }

    public void setNewTotalAppointment(String newTotalAppointment) {
        this.newTotalAppointment = newTotalAppointment;
    }

    public String getNewTotalMessage() {
        return newTotalMessage;
    }

    public void setNewTotalMessage(String newTotalMessage) {
        this.newTotalMessage = newTotalMessage;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getBankcardId() {
        return bankcardId;
    }

    public void setBankcardId(String bankcardId) {
        this.bankcardId = bankcardId;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public String getVip1() {
        return vip1;
    }

    public void setVip1(String vip1) {
        this.vip1 = vip1;
    }

    public String getVip2() {
        return vip2;
    }

    public void setVip2(String vip2) {
        this.vip2 = vip2;
    }

    public String getVip3() {
        return vip3;
    }

    public void setVip3(String vip3) {
        this.vip3 = vip3;
    }

    public String getVip4() {
        return vip4;
    }

    public void setVip4(String vip4) {
        this.vip4 = vip4;
    }

    public String getHasRecruit() {
        return hasRecruit;
    }

    public void setHasRecruit(String hasRecruit) {
        this.hasRecruit = hasRecruit;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }
}
