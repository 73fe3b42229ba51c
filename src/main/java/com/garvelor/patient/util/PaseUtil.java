/*
 * Copies fields from server JSON objects into the app's bean classes, and on login saves session
 * and payment values to preferences. Most methods fill the bean passed in, key by key, with
 * optString, which yields "" for a missing key, and return that same bean. getYHJitem, getYYTZs
 * and getTWDoctorDetailBean instead let Gson build a new object from the JSON text and ignore the
 * bean argument. getOrder and getDoctorDetailBean hand nested objects to getCallBean and
 * getVipBean. Callers must pass a non-null JSONObject, and a non-null bean for the setter-style
 * methods.
 */
package com.garvelor.patient.util;

import android.content.Context;

import com.garvelor.patient.bean.CallBean;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.OrderItem;
import com.garvelor.patient.bean.PayBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.PingItem;
import com.garvelor.patient.bean.SendItem;
import com.garvelor.patient.bean.TzItem;
import com.garvelor.patient.bean.Vip;
import com.garvelor.patient.bean.YHJPingItem;
import com.garvelor.patient.bean.YYBean;
import com.garvelor.patient.bean.YYTzItem;
import com.garvelor.patient.config.ConfigUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

public class PaseUtil {

	/**
	 * Copies five string fields; absent keys become "" rather than null.
	 */
	public static SendItem getSends(JSONObject jsonObject,SendItem sendItem) {
		sendItem.setNickName(jsonObject.optString("nickName"));
		sendItem.setAcknowledgments(jsonObject.optString("acknowledgments"));
		sendItem.setPhone(jsonObject.optString("phone"));
		sendItem.setRegardPrice(jsonObject.optString("regardPrice"));
		sendItem.setRegardTime(jsonObject.optString("regardTime"));
		return sendItem;
	}
	/**
	 * Fills order-level fields first, then doctor fields from the nested "doctor" object, then the
	 * optional call and appointment objects. A "doctor" object is required: optJSONObject returns
	 * null when it is missing, and the calls below would then throw.
	 */
	public static OrderItem getOrder(JSONObject json,OrderItem orderitem) {
		
		orderitem.setPayTime(json.optString("payTime"));
		orderitem.setPayTypeName(json.optString("payTypeName"));
		orderitem.setState(json.optString("state"));
		orderitem.setPayType(json.optString("payType"));
		orderitem.setTypeName(json.optString("typeName"));
		orderitem.setPayTime(json.optString("payTime"));
		orderitem.setStateName(json.optString("stateName"));
		orderitem.setPayAmount(json.optString("payAmount"));
		orderitem.setDiscussionId(json.optString("discussionId"));
		orderitem.setAppointDateTime(json.optString("appointDateTime"));
		// Read with optInt, so a missing or non-numeric value becomes 0; getCallBean reads the
		// same key as a string instead.
		orderitem.setExpectTelephoneMinute(json.optInt("expectTelephoneMinute"));
		JSONObject jsonObject = json.optJSONObject("doctor");
		orderitem.setDoctorId(jsonObject.optString("doctorId"));
		orderitem.setFullname(jsonObject.optString("fullname"));
		orderitem.setProfessionalName(jsonObject.optString("professionalName"));
		orderitem.setHospitalName(jsonObject.optString("hospitalName"));
		orderitem.setHospitalDeptId(jsonObject.optString("hospitalDeptId"));
		orderitem.setHeadPortrait(jsonObject.optString("headPortrait"));
		orderitem.setHospitalDeptName(jsonObject.optString("hospitalDeptName"));
		orderitem.setServiceLevel(jsonObject.optString("serviceLevel"));
		orderitem.setPhone(jsonObject.optString("phone"));
		orderitem.setTextConsultPrice(jsonObject.optString("textConsultPrice"));
		orderitem.setTelephoneConsultPrice(jsonObject.optString("telephoneConsultPrice"));
		orderitem.setOnline(jsonObject.optString("online"));
		orderitem.setAppointmentPlusPrice(jsonObject.optString("appointmentPlusPrice"));
		orderitem.setTelephoneConsultPrice(jsonObject.optString("telephoneConsultPrice"));
		orderitem.setExpert(jsonObject.optString("expert"));
		orderitem.setGender(jsonObject.optString("gender"));
		orderitem.setVip1(jsonObject.optString("vip1"));
		orderitem.setVip2(jsonObject.optString("vip2"));
		orderitem.setVip3(jsonObject.optString("vip3"));
		orderitem.setVip4(jsonObject.optString("vip4"));
		orderitem.setExpert(jsonObject.optString("expert"));
		orderitem.setIsAttention(jsonObject.optString("isAttention"));
		orderitem.setHasRecruit(jsonObject.optString("hasRecruit"));
		// type is taken from the order object, not from the nested doctor object.
		orderitem.setType(json.optString("type"));
		//电话申请，
		JSONObject userTelephoneCall = json.optJSONObject("userTelephoneCall");
		// The call bean is set only when "userTelephoneCall" is present; otherwise the order's
		// existing call bean is left untouched.
		if(userTelephoneCall!=null){
			CallBean callBean = new CallBean();
			// getCallBean fills and returns the same instance it is given.
			callBean = getCallBean(userTelephoneCall, callBean);
			orderitem.setCallBean(callBean);
		}
		// 预约
		JSONObject yy = json.optJSONObject("appointment");
		if(yy!=null){
			YYBean yyBean = new YYBean();
			// Some JSON keys differ from the setter names: "weekDay" feeds setWeek and
			// "appointmentDateStr" feeds setAppointmentDate.
			yyBean.setWeek(yy.optString("weekDay"));
			yyBean.setAlternateDesc(yy.optString("alternateDesc"));
			yyBean.setAddress(yy.optString("address"));
			yyBean.setAppointmentDate(yy.optString("appointmentDateStr"));
			yyBean.setConditionDescription(yy.optString("conditionDescription"));
			yyBean.setPurpose(yy.optString("purpose"));
			yyBean.setTelephone(yy.optString("telephone"));
			yyBean.setTimespan(yy.optString("timespan"));
			yyBean.setAppointmentId(yy.optString("appointmentId"));

			// Patient details come from the appointment object itself, so the order's selected
			// person is set only when an appointment exists.
			Person personSelect = new Person();
			personSelect.setFullname(yy.optString("patientName"));
			personSelect.setGender(yy.optString("gender"));
			personSelect.setAgeStr(yy.optString("ageStr"));
			personSelect.setPatientId(yy.optString("patientId"));
			orderitem.setPersonSelect(personSelect);

			orderitem.setYyBean(yyBean);
		}


		return orderitem;
	}


	
	/**
	 * The passed-in item is not modified. Gson builds a new YHJPingItem from the JSON text by
	 * matching its field names, and that object is returned.
	 */
	public static YHJPingItem getYHJitem(JSONObject jsonObject,YHJPingItem yhjitem){
		yhjitem= new Gson().fromJson(jsonObject.toString(), YHJPingItem.class);
		return yhjitem;
	}
	
	/**
	 * Every field, including the numeric-looking levels and index, is kept as a string.
	 */
	public static PingItem getPings(JSONObject jsonObject,PingItem pingItem) {
		pingItem.setCreateTime(jsonObject.optString("createTime"));
		pingItem.setDoctorId(jsonObject.optString("doctorId"));
		pingItem.setEvaluationContent(jsonObject.optString("evaluationContent"));
		pingItem.setEvaluationLabels(jsonObject.optString("evaluationLabels"));
		pingItem.setId(jsonObject.optString("id"));
		pingItem.setEvaluationTime(jsonObject.optString("evaluationTime"));
		pingItem.setNickName(jsonObject.optString("nickName"));
		pingItem.setPhone(jsonObject.optString("phone"));
		pingItem.setRecommendedIndex(jsonObject.optString("recommendedIndex"));
		pingItem.setServiceLevel(jsonObject.optString("serviceLevel"));
		pingItem.setSkillLevel(jsonObject.optString("skillLevel"));
		pingItem.setUpdateTime(jsonObject.optString("updateTime"));
		pingItem.setUserEvaluation(jsonObject.optString("userEvaluation"));
		pingItem.setUserId(jsonObject.optString("userId"));
		return pingItem;
	}
	public static TzItem getTZs(JSONObject jsonObject,TzItem tzItem) {
		tzItem.setContent(jsonObject.optString("content"));
		tzItem.setCoverImage(jsonObject.optString("coverImage"));
		tzItem.setMsgTime(jsonObject.optString("msgTime"));
		tzItem.setTitle(jsonObject.optString("title"));
		return tzItem;
	}
	/**
	 * Like getYHJitem, this returns a new Gson-built YYTzItem, and the argument only serves as a
	 * variable.
	 */
	public static YYTzItem getYYTZs(JSONObject jsonObject,YYTzItem tzItem) {
		tzItem= new Gson().fromJson(jsonObject.toString(), YYTzItem.class);
		return tzItem;
	}
	/**
	 * The remaining counts are kept as strings. jsonObject must be non-null, which
	 * getDoctorDetailBean relies on for VIP doctors.
	 */
	public static Vip getVipBean(JSONObject jsonObject,Vip vip){
		vip.setAppointmentPlusSurplusTimes(jsonObject.optString("appointmentPlusSurplusTimes"));
		vip.setTextConsultSurplusTimes(jsonObject.optString("textConsultSurplusTimes"));
		vip.setTelephoneConsultSurplusMinutes(jsonObject.optString("telephoneConsultSurplusMinutes"));
		return vip;
		
	}
	
	/**
	 * The doctor's phone is set only when a nested "doctor" object exists. expectTelephoneMinute
	 * is kept as a string here, e.g. 30 becomes "30".
	 */
	public static CallBean getCallBean(JSONObject jsonObject,CallBean bean) {
		String hangupCdrUrl=jsonObject.optString("hangupCdrUrl");
		String userData=jsonObject.optString("userData");
		String userTelephone=jsonObject.optString("userTelephone");
		if(jsonObject.optJSONObject("doctor")!=null){
			bean.setDoctorPhone(jsonObject.optJSONObject("doctor").optString("phone"));
		}
		bean.setExpectTelephoneMinute(jsonObject.optString("expectTelephoneMinute"));
		bean.setHangupCdrUrl(hangupCdrUrl);
		bean.setUserData(userData);
		bean.setUserTelephone(userTelephone);
		return bean;
	}
	
	/**
	 * Copies the doctor's profile key by key, then derives the VIP flag and the VIP quota object.
	 */
	public static DoctorBean getDoctorDetailBean(JSONObject jsonObject,DoctorBean doctorBean) {
		
		doctorBean.setDoctorId(jsonObject.optString("doctorId"));
		doctorBean.setFullname(jsonObject.optString("fullname"));
		doctorBean.setSummary(jsonObject.optString("summary"));
		doctorBean.setProfessionalName(jsonObject.optString("professionalName"));
		doctorBean.setHospitalName(jsonObject.optString("hospitalName"));
		doctorBean.setHospitalDeptId(jsonObject.optString("hospitalDeptId"));
		doctorBean.setHeadPortrait(jsonObject.optString("headPortrait"));
		doctorBean.setHospitalDeptName(jsonObject.optString("hospitalDeptName"));
		doctorBean.setServiceLevel(jsonObject.optString("serviceLevel"));
		doctorBean.setPhone(jsonObject.optString("phone"));
		doctorBean.setTextConsultPrice(jsonObject.optString("textConsultPrice"));
		doctorBean.setTelephoneConsultPrice(jsonObject.optString("telephoneConsultPrice"));
		doctorBean.setOnline(jsonObject.optString("online"));
		doctorBean.setAppointmentPlusPrice(jsonObject.optString("appointmentPlusPrice"));
		doctorBean.setTelephoneConsultPrice(jsonObject.optString("telephoneConsultPrice"));
		doctorBean.setExpert(jsonObject.optString("expert"));
		doctorBean.setGender(jsonObject.optString("gender"));
		doctorBean.setVip1(jsonObject.optString("vip1"));
		doctorBean.setVip2(jsonObject.optString("vip2"));
		doctorBean.setVip3(jsonObject.optString("vip3"));
		doctorBean.setVip4(jsonObject.optString("vip4"));
		doctorBean.setExpert(jsonObject.optString("expert"));
		doctorBean.setIsAttention(jsonObject.optString("isAttention"));
		doctorBean.setHasRecruit(jsonObject.optString("hasRecruit"));
		// optInt gives 0 for a missing key, so only an isVip of 1 yields true; 0, 2 or an absent
		// key all yield false.
		doctorBean.setVip(jsonObject.optInt("isVip")==1?true:false);
		// The nested "vip" object is parsed only for VIP doctors, and in that case it must be
		// present, since getVipBean dereferences it.
		if(doctorBean.isVip()){
			Vip vip=new Vip();
			vip =getVipBean(jsonObject.optJSONObject("vip"), vip);
			doctorBean.setVip(vip);
		}
		return doctorBean;
	}
	public static DoctorBean getTWDoctorDetailBean(JSONObject jsonObject,DoctorBean doctorBean) {
		// Unlike getDoctorDetailBean, this builds a fresh DoctorBean through Gson's field-name
		// mapping, so which keys land depends on DoctorBean's own fields.
		doctorBean= new Gson().fromJson(jsonObject.toString(), DoctorBean.class);
		return doctorBean;
	}
	
	
	/**
	 * Requires a "user" object in the result. id, userId, headPortrait and phone come from it,
	 * while the token, chat and payment values come from the top level. Each is saved to
	 * preferences, with "" for missing keys, and rcToken is returned to the caller.
	 */
	public static String getLoginData(JSONObject result,Context c) {
		JSONObject userjson = result.optJSONObject("user");
		String id = userjson.optString("id");
		String userId = userjson.optString("userId");
		String headPortrait = userjson.optString("headPortrait");
		String phone = userjson.optString("phone");
		String token = result.optString("token");
		String rctoken = result.optString("rcToken");
		String rcUserId = result.optString("rcUserId");
		String alipaySeller = result.optString("alipaySeller");
		String alipayPartner = result.optString("alipayPartner");
		String wxpayPartnerKey = result.optString("wxpayPartnerKey");
		String wxpayMchId = result.optString("wxpayMchId");
		String wxpayAppid = result.optString("wxpayAppid");
		String alipayPrivateKey = result.optString("alipayPrivateKey");

		ConfigUtil.getPreferenceConfig(c).setString("phone", phone);
		ConfigUtil.getPreferenceConfig(c).setString("headPortrait", headPortrait);
		ConfigUtil.getPreferenceConfig(c).setString("token", token);
		// The preference key is "rctoken" in lower case, while the JSON key read above is
		// "rcToken"; readers must use the lower-case key.
		ConfigUtil.getPreferenceConfig(c).setString("rctoken", rctoken);
		ConfigUtil.getPreferenceConfig(c).setString("alipaySeller", alipaySeller);
		ConfigUtil.getPreferenceConfig(c).setString("alipayPartner", alipayPartner);
		ConfigUtil.getPreferenceConfig(c).setString("wxpayPartnerKey", wxpayPartnerKey);
		ConfigUtil.getPreferenceConfig(c).setString("wxpayMchId", wxpayMchId);
		ConfigUtil.getPreferenceConfig(c).setString("wxpayAppid", wxpayAppid);
		ConfigUtil.getPreferenceConfig(c).setString("alipayPrivateKey", alipayPrivateKey);
		ConfigUtil.getPreferenceConfig(c).setString("id", id);
		ConfigUtil.getPreferenceConfig(c).setString("rcUserId", rcUserId);
		ConfigUtil.getPreferenceConfig(c).setString("userId", userId);
		return rctoken;
	}
	/**
	 * Coupon fields are filled only when "cashCoupon" is present. couponType is read from the
	 * outer result, not from the coupon object, yet it is set only inside that branch.
	 */
	public static PayBean getPayDetail(JSONObject result,PayBean bean) {
		bean.setAccountBalance(result.optString("accountBalance"));
		JSONObject jsonObject = result.optJSONObject("cashCoupon");
		if(jsonObject!=null){
			bean.setCouponNumber(jsonObject.optString("couponNumber"));
			bean.setType(jsonObject.optString("type"));
			bean.setPrice(jsonObject.optString("price"));
			bean.setCouponType(result.optString("couponType"));
		}
		
		return bean;

	}
}
