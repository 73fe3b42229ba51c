/*
 * Holds the server base address and the relative request paths used by the patient app, and builds
 * an API object on top of the networking library's BaseApi. HOST is filled from the system
 * property "garvelor.host", falling back to a built-in address when the property is unset. Every
 * address field is public, static and not final, so a value assigned anywhere in the process is
 * what every later reader sees. The constructor hands BaseApi the NetworkManager singleton
 * together with the caller's Context.
 */
package com.garvelor.patient;

import android.content.Context;

import com.sea_monster.network.BaseApi;
import com.sea_monster.network.NetworkManager;

/**
 * Carries no request logic of its own; the shared paths and the inherited BaseApi behaviour are
 * all it offers.
 */
public class DemoApi extends BaseApi {

    /**
     * Read only once, when the class is first initialised. A later System.setProperty call does
     * not change it, but assigning the field directly does. With the property unset, the default
     * plain-http address on port 8080 is used.
     */
    public static String HOST = System.getProperty("garvelor.host", "http://203.0.113.10:8080");
    /**
     * Each path starts with a slash and names no scheme or host, while HOST ends without a slash.
     * If the two are joined by plain string concatenation, HOST followed by this path gives
     * exactly one slash between host and path. A path written without its leading slash would lose
     * that separator.
     */
    public static String GETAPPKEY = "/m/system/getAppKey";
    public static String GETMYVIPDOCTORLIST = "/m/user/getMyVipDoctorList";
    /**
     * Sits under /m/user/open/ like the login and registration paths below, while
     * GETMYVIPDOCTORLIST and ADDUSERADVICE sit directly under /m/user/.
     */
    public static String REGISTERDEVICE = "/m/user/open/registerDevice";
    public static String ADDUSERADVICE = "/m/user/addUserAdvice";
    public static String getUserProtocol="/m/user/open/getUserProtocol";
    public static String GETABOUTUS="/m/user/getAboutUs";
    //注册
    public static String INSERTREGISTERAPPUSER="/m/user/open/insertRegisterAppUser";
    //登陆
    public static String LOGIN="/m/user/open/login";
    //获取用户信息
    public static String GETUSERINFOBYUSERID="/m/user/getUserInfoByUserId";
    //修改个人信息
    public static String UPDATEAPPUSER="/m/user/updateAppUser";
    //注销
    public static String LOGOUT="/m/user/logout";

    //检测手机号是否注册过
    public static String CHECKREGISTERUSERPHONE="/m/user/open/checkRegisterUserPhone";
    //验证手机号是否存在
    public static String CHECKUSERPHONEEXISTS="/m/user/open/checkUserPhoneExists";
    //修改密码
    public static String UPDATEAPPUSERPASSWORD="/m/user/open/updateAppUserPassword";


    //首页
    public static String GETAREALIST="/m/user/open/getAreaList";
    //获取科室列表，首页科室列表
    public static String GETDEPTLIST="/m/user/open/getDeptList";
    //获取首页医生列表
    public static String GETDOCOTORLIST="/m/user/open/getDocotorList";
    //搜索医生
    public static String getSearchDocotorList="/m/user/open/getSearchDocotorList";
    //快速预约
    public static String GETDOCOTORAPPOINTMENTLIST="/m/user/open/getDocotorAppointmentList";
    //获取首页专家列表
    public static String GETDOCOTORVIPLIST="/m/user/open/getDocotorVipList";
    //获取推荐医生
    public static String GETRECOMMENDDOCOTORLIST="/m/user/getRecommendDocotorList";

    //获取医学顾问列表

    public static String GETMEDICALDOCTORLIST="/m/user/getMedicalDoctorList";
    //获取用户关注列表(关注列表)
    public static String GETATTENSIONDOCTORLIST="/m/user/getAttensionDoctorList";
    //关注医生
    public static String ADDATTENSIONDOCTOR="/m/user/addAttensionDoctor";
    //获取医生详情
    public static String GETDOCOTORBYID="/m/user/getDocotorById";
    //取消关注
    public static String CANCELATTENSIONDOCTOR="/m/user/cancelAttensionDoctor";
    //获取医生服务列表
    public static String GETDOCTORVIPSERVICELIST="/m/doctor/getDoctorVipServiceList";


    //我的页面的病人管理

    //获取患者列表
    public static String GETUSERPATIENTLIST="/m/user/getUserPatientList";
    //添加新患者
    public static String ADDAPPPATIENT="/m/user/addAppPatient";
    //获取患者信息
    public static String GETAPPPATIENTHEALTHRECORD="/m/user/getAppPatientHealthrecord";
    //新增患者基本信息
    public static String ADDAPPPATIENTHEALTHRECORD="/m/user/addAppPatientHealthrecord";
    //修改患者基本信息
    public static String UPDATEAPPPATIENTHEALTHRECORD="/m/user/updateAppPatientHealthrecord";
    //修改患者基本信息
    public static String UPDATEAPPPATIENT="/m/user/updateAppPatient";
    //获取患者
    public static String GETAPPPATIENT="/m/user/getAppPatient";

    //获取电子病历列表
    public static String GETELECTRONICRECORDLIST="/m/user/getElectronicRecordList";
    //获取电子病历
    public static String GETPATIENTELECTRONICRECORD="/m/user/getPatientElectronicRecord";
    //修改电子病历
    public static String UPDATEPATIENTELECTRONICRECORD="/m/user/updatePatientElectronicRecord";
    //新增电子病历
    public static String ADDPATIENTELECTRONICRECORD="/m/user/addPatientElectronicRecord";
    //新增检验单
    public static String ADDPATIENTREPORT="/m/user/addPatientReport";
    //获取评价列表
    public static String SELECTCOMMENTBYDOCTORID="/m/user/selectCommentByDoctorId";
    //获取用户现金券
    public static String GETUSERCASHCOUPONLIST="/m/user/getUserCashCouponList";
    //获取用户未完成订单列表
    public static String GETUSERUNFINISHORDERLIST="/m/user/getUserUnfinishOrderList";
    //获取用户未完成订单总数
    public static String GETUSERTOTALUNFINISHORDER="/m/user/getUserTotalUnfinishOrder";
    //获取用户进行中的订单列表
    public static String GETUSERINPROCESSORDERLIST="/m/user/getUserInProcessOrderList";
    //获取用户已完成的订单列表
    public static String getUserFinishOrderList="/m/user/getUserFinishOrderList";
    //通过用户id，医生id获对应vip服务
    public static String GETVIPBYUSERIDDOCTORID="/m/user/getVipByUserIdDoctorId";
    //获取缴费信息
    public static String GETPAIDINFORMATION="/m/user/getPaidInformation";
    //vip图文支付
    public static String PAIDTEXTCONSULTBYVIPSERVICE="/m/user/paidTextConsultByVipService";
    //余额支付图文咨询
    public static String PAIDTEXTCONSULTBYACCOUNTBALANCE="/m/user/paidTextConsultByAccountBalance";
    //vip预约服务
    public static String PAIDAPPOINTMENTBYVIPSERVICE="/m/user/paidAppointmentByVipService";
    //vip电话支付
    public static String PAIDTELEPHONECONSULTBYVIPSERVICE="/m/user/paidTelephoneConsultByVipService";
    //新增图文咨询
    public static String INSERTAPPUSERQUESTION="/m/user/insertAppUserQuestion";
    //新增免费图文咨询
    public static String INSERTFREEQUESTION="/m/user/insertFreeQuestion";
    //获取派发的医生
    public static String GETDISPATCHDOCTORID="/m/user/getDispatchDoctorIdName";
    //无现金券支付vip服务
    public static String PAIDVIPBYACCOUNTBALANCE="/m/user/paidVipByAccountBalance";
    //支付挂号费
    public static String PAIDREGARDBYACCOUNTBALANCE="/m/user/paidRegardByAccountBalance";
    //获取用户充值信息
    public static String GETUSERRECHARGEINFORMATION="/m/user/getUserRechargeInformation";
    //获取医生最近一次约诊时间和地点
    public static String GETDOCTORAPPOINTMENTTIMEADDRESS="/m/user/getDoctorAppointmentTimeAddress";
    //提交用户预约
    public static String SUBMITUSERAPPOINTMENT="/m/user/submitUserAppointment";
    //获取最近一次推荐记录
    public static String GETRECENTRECRUITBYDOCTORID="/m/user/getRecentRecruitByDoctorId";
    //推荐给朋友
    public static String ADDUSERRECRUIT="/m/user/addUserRecruit";
    //首页广告条
    public static String GETHOMEPAGEADVERTISEMENTLIST="/m/user/open/getHomePageAdvertisementList";
    //获取我的问题列表
    public static String GETMYQUESTIONLIST="/m/user/getMyQuestionList";
    //预约服务无现金券支付
    public static String PAIDAPPOINTMENTBYACCOUNTBALANCE="/m/user/paidAppointmentByAccountBalance";
    //获取医生信息详情
    public static String GETDOCTORINFOBYDISCUSSID="/m/user/getDoctorInfoByDiscussId";
    //获取交易号
    public static String GETTRADENO="/m/user/getTradeNo";
    //无现金券支付电话服务
    public static String PAIDTELEPHONECONSULTBYACCOUNTBALANCE="/m/user/paidTelephoneConsultByAccountBalance";
    //支持附加电话方式
    public static String paidAdditionalTelephoneConsultByAccountBalance="/m/user/paidAdditionalTelephoneConsultByAccountBalance";
    //用户关闭问题
    public static String USERCLOSEQUESTION="/m/user/userCloseQuestion";
    //添加医生评论
    public static String ADDDOCTOREVALUATION="/m/user/addDoctorEvaluation";
    //获取用户拨打电话的数据
    public static String GETCALLUSERDATABYTRADENO="/m/user/getCallUserDataByTradeNo";
    //获取用户消息列表
    public static String GETUSERMESSAGESLIST="/m/user/getUserMessagesList";
    //获取我的预约列表
    public static String YY_LIST_URL="/m/user/getMyAppointmentList";
    //设置用户客户端ID
    public static String SETUSERCLIENTID="/m/user/setUserClientId";
    //校验验证码
    public static String CHECKVERIFICATIONCODE="/m/user/open/checkVerificationCode";
    //添加用户关注
    public static String ADDUSERREGARD="/m/user/addUserRegard";
    //获取关注列表通过医生id
    public static String GETREGARDLISTBYDOCTORID="/m/user/getRegardListByDoctorId";
    //获取用户默认患者
    public static String GETUSERDEFAULTPATIENT="/m/user/getUserDefaultPatient";


    /**
     * Needs a Context from the caller. It passes no NetworkManager of its own.
     */
    public DemoApi(Context context) {
        // Every DemoApi built here shares the one manager returned by getInstance rather than
        // owning a separate one.
        super(NetworkManager.getInstance(), context);
    }

}
