// Stand-in server module: payments by balance, VIP package and pay channel, appointments, questions and thanks.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sales by trade type (GETTRADENO's `type`): "1" text consultation, "2" phone consultation, "3"
 * package, "4" the minutes a package lacks for a call, "5" thanks, "6" appointment. The balance
 * endpoints charge the price less the named coupon and deliver at once; a channel trade delivers
 * when TradeApi fires "tradePaid". Tables written: orders, visits, vips, questions, appointments,
 * regards (fields in the shared schema); orders also keep tradeNo, patientId and telephone.
 * Payment types: "0" free, "1" balance, "2" package, "3" pay channel.
 */
public class PayApi implements Module {

    /** The doctors' appointment hours, every day of the coming week, at their hospital. */
    static final String APPOINTMENT_SPANS = "09:00-10:00,10:00-11:00,14:00-15:00,15:00-16:00";
    static final String[] PAY_NAMES = {"免费", "余额支付", "套餐支付", "在线支付"};
    static final String[] TYPE_NAMES = {"", "图文咨询", "电话咨询", "预约加号", "图文咨询", "电话咨询", "私人医生套餐", "免费咨询"};

    @Override
    public void register(final StandInServer s) {
        String[] balancePaths = {"paidTextConsultByAccountBalance", "paidTelephoneConsultByAccountBalance", "paidVipByAccountBalance",
                "paidAdditionalTelephoneConsultByAccountBalance", "paidRegardByAccountBalance", "paidAppointmentByAccountBalance"};
        for (int i = 0; i < balancePaths.length; i++) {
            final String type = String.valueOf(i + 1);
            s.route("/m/user/" + balancePaths[i], req -> {
                Map<String, String> p = req.params();
                double amount = charge(req.store(), req.userId(), type, p);
                return deliver(req.store(), req.userId(), type, p, "1", amount, "");
            });
        }
        s.listen("tradePaid", t -> {
            String type = Store.str(t, "type");
            if (isService(type)) {
                Map<String, String> p = new HashMap<String, String>();
                for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("params").entrySet()) {
                    p.put(e.getKey(), e.getValue().getAsString());
                }
                deliver(s.store(), Store.str(t, "userId"), type, p, "3", t.get("price").getAsDouble(), Store.str(t, "tradeNo"));
            }
        });

        s.route("/m/user/paidTextConsultByVipService", req -> {
            String userId = req.userId();
            JsonObject doctor = doctor(req.store(), req.require("doctorId"));
            takeFromPackage(req.store(), userId, doctor, "textConsultSurplusTimes", 1, "套餐剩余咨询次数不足");
            order(req.store(), userId, doctor, "4", "2", 0, "");
            return null;
        });
        s.route("/m/user/paidTelephoneConsultByVipService", req -> {
            Store st = req.store();
            String userId = req.userId();
            JsonObject doctor = doctor(st, req.require("doctorId"));
            patient(st, userId, req.require("patientId"));
            int minutes = whole(req.require("expectTelephoneMinute"));
            takeFromPackage(st, userId, doctor, "telephoneConsultSurplusMinutes", minutes, "套餐剩余通话时间不足");
            JsonObject o = order(st, userId, doctor, "5", "2", 0, "");
            callFields(o, req.param("patientId"), req.param("telephone", Store.str(req.user(), "phone")), minutes);
            return callData(st, o);
        });
        s.route("/m/user/paidAppointmentByVipService", req -> {
            Store st = req.store();
            String userId = req.userId();
            JsonObject a = unpaidAppointment(st, userId, req.require("appointmentId"));
            takeFromPackage(st, userId, doctor(st, Store.str(a, "doctorId")), "appointmentPlusSurplusTimes", 1, "套餐剩余预约次数不足");
            appointmentPaid(st, a, "2", 0, "");
            return null;
        });

        s.route("/m/user/getCallUserDataByTradeNo", req -> {
            JsonObject o = req.store().find("orders", "tradeNo", req.require("tradeNo"));
            if (o == null || !req.userId().equals(Store.str(o, "userId"))) {
                throw ApiError.fail("订单未支付");
            }
            return callData(req.store(), o);
        });

        s.route("/m/user/getDispatchDoctorIdName", req -> {
            Store st = req.store();
            JsonObject area = st.find("areas", "name", req.param("city", ""));
            JsonObject best = null;
            int fewest = Integer.MAX_VALUE;
            for (JsonObject d : st.table("doctors")) {
                boolean here = area == null || Store.str(area, "cityId").equals(Store.str(d, "cityId"));
                if (here && "1".equals(Store.str(d, "online"))) {
                    int open = 0;
                    for (JsonObject q : st.findAll("questions", "doctorId", Store.str(d, "doctorId"))) {
                        open += "0".equals(Store.str(q, "isclosed")) ? 1 : 0;
                    }
                    if (open < fewest) {
                        fewest = open;
                        best = d;
                    }
                }
            }
            if (best == null) {
                throw ApiError.fail("暂无空闲医生，请稍后再试");
            }
            JsonObject r = new JsonObject();
            r.addProperty("doctorId", Store.str(best, "doctorId"));
            r.addProperty("doctorName", Store.str(best, "fullname"));
            return r;
        });
        s.route("/m/user/insertAppUserQuestion", req -> {
            String userId = req.userId();
            JsonObject o = null;
            for (JsonObject row : req.store().findAll("orders", "userId", userId)) {
                if (Store.str(row, "doctorId").equals(req.require("doctorId")) && "14".contains(Store.str(row, "type"))
                        && "1".equals(Store.str(row, "state")) && Store.str(row, "questionId").isEmpty()) {
                    o = row;
                }
            }
            if (o == null) {
                throw ApiError.fail("请先支付图文咨询");
            }
            return question(req, null, o);
        });
        s.route("/m/user/insertFreeQuestion", req -> {
            JsonObject doctor = doctor(req.store(), req.require("doctorId"));
            return question(req, doctor, null);
        });

        s.route("/m/user/getDoctorAppointmentTimeAddress", req -> {
            JsonObject doctor = doctor(req.store(), req.require("doctorId"));
            String date = req.require("appointmentDate");
            JsonArray list = new JsonArray();
            List<String> spans = freeSpans(req.store(), doctor, date);
            if (!spans.isEmpty()) {
                JsonObject a = new JsonObject();
                a.addProperty("appointTimeSpan", String.join(",", spans));
                a.addProperty("address", Store.str(doctor, "hospitalName"));
                list.add(a);
            }
            JsonObject r = new JsonObject();
            r.add("list", list);
            return r;
        });
        s.route("/m/user/submitUserAppointment", req -> {
            Store st = req.store();
            String userId = req.userId();
            JsonObject doctor = doctor(st, req.require("doctorId"));
            patient(st, userId, req.require("patientId"));
            double price = price(doctor, "appointmentPlusPrice", "该医生未开通预约加号");
            if (!freeSpans(st, doctor, req.require("appointmentDate")).contains(req.require("timespan"))
                    || !Store.str(doctor, "hospitalName").equals(req.param("address"))) {
                throw ApiError.fail("该时段不能预约");
            }
            JsonObject a = new JsonObject();
            a.addProperty("appointmentId", st.newId("A"));
            a.addProperty("userId", userId);
            for (String f : new String[] {"doctorId", "patientId", "purpose", "alternateDesc", "timespan", "address", "telephone",
                    "appointmentDate", "conditionDescription"}) {
                a.addProperty(f, req.param(f, ""));
            }
            a.addProperty("state", "0");
            JsonObject o = order(st, userId, doctor, "3", "", price, "");
            o.addProperty("appointmentId", Store.str(a, "appointmentId"));
            a.addProperty("orderId", Store.str(o, "orderId"));
            a.addProperty("createTime", Store.now());
            st.table("appointments").add(a);
            req.setMessage("预约已提交，请支付");
            JsonObject r = new JsonObject();
            r.addProperty("appointmentId", Store.str(a, "appointmentId"));
            return r;
        });

        s.route("/m/user/addUserRegard", req -> {
            JsonObject u = req.user();
            JsonObject doctor = doctor(req.store(), req.require("doctorId"));
            int price = whole(req.require("regardPrice"));
            JsonObject g = new JsonObject();
            g.addProperty("regardId", req.store().newId("G"));
            g.addProperty("userId", Store.str(u, "userId"));
            g.addProperty("doctorId", Store.str(doctor, "doctorId"));
            g.addProperty("nickName", Store.str(u, "nickname"));
            String phone = Store.str(u, "phone");
            g.addProperty("phone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
            g.addProperty("regardPrice", String.valueOf(price));
            g.addProperty("price", String.valueOf(price));
            g.addProperty("acknowledgments", req.require("acknowledgments"));
            g.addProperty("paid", "0");
            g.addProperty("regardTime", "");
            req.store().table("regards").add(g);
            JsonObject r = new JsonObject();
            r.addProperty("regardId", Store.str(g, "regardId"));
            return r;
        });
        s.route("/m/user/getRegardListByDoctorId", req -> {
            List<JsonObject> paid = new ArrayList<JsonObject>();
            for (JsonObject g : req.store().findAll("regards", "doctorId", req.require("doctorId"))) {
                if ("1".equals(Store.str(g, "paid"))) {
                    paid.add(0, g);
                }
            }
            int from = Math.max(0, req.intParam("startIndex", 0));
            JsonArray list = new JsonArray();
            for (int i = from; i < Math.min(paid.size(), from + Math.max(1, req.intParam("pageSize", 10))); i++) {
                JsonObject g = new JsonObject();
                for (String f : new String[] {"nickName", "acknowledgments", "phone", "regardPrice", "regardTime"}) {
                    g.addProperty(f, Store.str(paid.get(i), f));
                }
                list.add(g);
            }
            JsonObject r = new JsonObject();
            r.add("dataList", list);
            r.addProperty("totalRecord", paid.size());
            return r;
        });
    }

    /**
     * The price of a sale before any coupon, for the logged-in user; null for other trade types.
     * It checks what is sold (the doctor's service is open, the package, appointment or thanks is
     * the user's and unpaid). TradeApi asks it for a trade's amount.
     */
    static Double servicePrice(Store st, String userId, String type, Map<String, String> p) {
        if (!isService(type)) {
            return null;
        }
        if ("6".equals(type)) {
            JsonObject a = unpaidAppointment(st, userId, p.get("appointmentId"));
            return price(doctor(st, Store.str(a, "doctorId")), "appointmentPlusPrice", "该医生未开通预约加号");
        }
        if ("5".equals(type)) {
            JsonObject g = st.find("regards", "regardId", p.get("regardId"));
            if (g == null || !userId.equals(Store.str(g, "userId")) || "1".equals(Store.str(g, "paid"))) {
                throw ApiError.fail("感谢不存在或已支付");
            }
            return Double.parseDouble(Store.str(g, "price"));
        }
        JsonObject doctor = doctor(st, p.get("doctorId"));
        if ("3".equals(type)) {
            return Double.parseDouble(Store.str(vipService(doctor, p.get("vipServiceId")), "price"));
        }
        if ("1".equals(type)) {
            return price(doctor, "textConsultPrice", "该医生未开通图文咨询");
        }
        patient(st, userId, p.get("patientId"));
        double perMinute = price(doctor, "telephoneConsultPrice", "该医生未开通电话咨询");
        int minutes = whole(p.get("expectTelephoneMinute"));
        if ("4".equals(type)) {
            JsonObject vip = vip(st, userId, Store.str(doctor, "doctorId"));
            int left = vip == null ? 0 : (int) Double.parseDouble(Store.str(vip, "telephoneConsultSurplusMinutes"));
            if (vip == null || left >= minutes) {
                throw ApiError.fail("无需补交通话费用");
            }
            minutes -= left;
        }
        return Store.round2(minutes * perMinute);
    }

    static boolean isService(String type) {
        return type.length() == 1 && "123456".contains(type);
    }

    /** Takes the price less the named coupon from the balance ("余额不足" changes nothing) and uses the coupon. */
    static double charge(Store st, String userId, String type, Map<String, String> p) {
        double price = servicePrice(st, userId, type, p);
        String number = p.containsKey("couponNumber") ? p.get("couponNumber") : "";
        JsonObject coupon = TradeApi.usableCoupon(st, userId, type, number);
        if (!number.isEmpty() && coupon == null) {
            throw ApiError.fail("代金券不可用");
        }
        if (coupon != null) {
            price = Store.round2(Math.max(0, price - Double.parseDouble(Store.str(coupon, "price"))));
        }
        st.addBalance(userId, -price);
        if (coupon != null) {
            coupon.addProperty("isuse", "1");
        }
        return price;
    }

    /** What a paid sale gives: the order, the package, the paid appointment or thanks; a call answers its call data. */
    static JsonObject deliver(Store st, String userId, String type, Map<String, String> p, String payType, double amount, String tradeNo) {
        if ("5".equals(type)) {
            JsonObject g = st.find("regards", "regardId", p.get("regardId"));
            g.addProperty("paid", "1");
            g.addProperty("regardTime", Store.now());
            return null;
        }
        if ("6".equals(type)) {
            appointmentPaid(st, unpaidAppointment(st, userId, p.get("appointmentId")), payType, amount, tradeNo);
            return null;
        }
        JsonObject doctor = doctor(st, p.get("doctorId"));
        String doctorId = Store.str(doctor, "doctorId");
        if ("3".equals(type)) {
            JsonObject service = vipService(doctor, p.get("vipServiceId"));
            JsonObject vip = vip(st, userId, doctorId);
            if (vip == null) {
                vip = new JsonObject();
                vip.addProperty("userId", userId);
                vip.addProperty("doctorId", doctorId);
                vip.addProperty("createTime", Store.now());
                st.table("vips").add(vip);
            }
            vip.addProperty("vipServiceId", Store.str(service, "vipServiceId"));
            add(vip, "textConsultSurplusTimes", Store.str(service, "textConsultTimes"));
            add(vip, "telephoneConsultSurplusMinutes", Store.str(service, "telephoneConsultTimes"));
            add(vip, "appointmentPlusSurplusTimes", Store.str(service, "appointmentPlusTimes"));
            JsonObject o = order(st, userId, doctor, "6", payType, amount, tradeNo);
            o.addProperty("state", "2");
            o.addProperty("stateName", "已完成");
            o.addProperty("finishTime", Store.now());
            return null;
        }
        JsonObject o = order(st, userId, doctor, type.equals("1") ? "1" : "2", payType, amount, tradeNo);
        if ("1".equals(type)) {
            return null;
        }
        if ("4".equals(type)) {
            vip(st, userId, doctorId).addProperty("telephoneConsultSurplusMinutes", "0");
        }
        callFields(o, p.get("patientId"), p.get("telephone"), whole(p.get("expectTelephoneMinute")));
        return callData(st, o);
    }

    /** A new order of a paid (or, with payType "", unpaid) service; a paid consultation or appointment counts as a visit. */
    static JsonObject order(Store st, String userId, JsonObject doctor, String type, String payType, double amount, String tradeNo) {
        boolean paid = !payType.isEmpty();
        JsonObject o = new JsonObject();
        o.addProperty("orderId", st.newId("O"));
        o.addProperty("userId", userId);
        o.addProperty("doctorId", Store.str(doctor, "doctorId"));
        o.addProperty("type", type);
        o.addProperty("typeName", TYPE_NAMES[Integer.parseInt(type)]);
        o.addProperty("state", paid ? "1" : "0");
        o.addProperty("stateName", !paid ? "待支付" : "3".equals(type) ? "已预约" : "咨询中");
        o.addProperty("payType", payType);
        o.addProperty("payTypeName", paid ? PAY_NAMES[Integer.parseInt(payType)] : "");
        o.addProperty("payAmount", String.valueOf(amount));
        o.addProperty("payTime", paid ? Store.now() : "");
        o.addProperty("tradeNo", tradeNo);
        for (String f : new String[] {"discussionId", "questionId", "appointmentId", "finishTime"}) {
            o.addProperty(f, "");
        }
        o.addProperty("expectTelephoneMinute", "0");
        o.addProperty("createTime", Store.now());
        st.table("orders").add(o);
        if (paid && !"6".equals(type)) {
            visit(st, userId, Store.str(doctor, "doctorId"));
        }
        return o;
    }

    static void appointmentPaid(Store st, JsonObject a, String payType, double amount, String tradeNo) {
        a.addProperty("state", "1");
        JsonObject o = st.find("orders", "orderId", Store.str(a, "orderId"));
        o.addProperty("state", "1");
        o.addProperty("stateName", "已预约");
        o.addProperty("payType", payType);
        o.addProperty("payTypeName", PAY_NAMES[Integer.parseInt(payType)]);
        o.addProperty("payAmount", String.valueOf(amount));
        o.addProperty("payTime", Store.now());
        o.addProperty("tradeNo", tradeNo);
        visit(st, Store.str(a, "userId"), Store.str(a, "doctorId"));
    }

    static void visit(Store st, String userId, String doctorId) {
        JsonObject v = new JsonObject();
        v.addProperty("userId", userId);
        v.addProperty("doctorId", doctorId);
        v.addProperty("createTime", Store.now());
        st.table("visits").add(v);
    }

    /**
     * A question in the discussion the app made, on the paid order, or on a new free order to
     * the dispatched doctor (INSERTAPPUSERQUESTION / INSERTFREEQUESTION).
     */
    static JsonObject question(Request req, JsonObject freeDoctor, JsonObject o) {
        Store st = req.store();
        patient(st, req.userId(), req.require("patientId"));
        if (st.find("discussions", "discussionId", req.require("discussionId")) == null) {
            throw ApiError.fail("咨询会话不存在");
        }
        req.require("questionContent");
        if (o == null) {
            o = order(st, req.userId(), freeDoctor, "7", "0", 0, "");
        }
        JsonObject q = new JsonObject();
        q.addProperty("questionId", st.newId("Q"));
        q.addProperty("userId", req.userId());
        q.addProperty("doctorId", Store.str(o, "doctorId"));
        for (String f : new String[] {"patientId", "discussionId", "symptom", "imgs", "type"}) {
            q.addProperty(f, req.param(f, ""));
        }
        q.addProperty("questionContent", req.param("questionContent"));
        q.addProperty("isclosed", "0");
        q.addProperty("isreplyed", "0");
        q.addProperty("isEvaluation", "0");
        q.addProperty("orderId", Store.str(o, "orderId"));
        q.addProperty("createTime", Store.now());
        st.table("questions").add(q);
        o.addProperty("questionId", Store.str(q, "questionId"));
        o.addProperty("discussionId", Store.str(q, "discussionId"));
        req.setMessage("问题已提交，医生会尽快回复");
        JsonObject r = new JsonObject();
        r.addProperty("questionId", Store.str(q, "questionId"));
        r.addProperty("orderId", Store.str(o, "orderId"));
        return r;
    }

    static void callFields(JsonObject o, String patientId, String telephone, int minutes) {
        o.addProperty("patientId", patientId == null ? "" : patientId);
        o.addProperty("telephone", telephone == null ? "" : telephone);
        o.addProperty("expectTelephoneMinute", String.valueOf(minutes));
    }

    /** What the two-way call needs: both phones, the minutes, and the order as the call's user data. */
    static JsonObject callData(Store st, JsonObject o) {
        JsonObject doctor = new JsonObject();
        doctor.addProperty("doctorId", Store.str(o, "doctorId"));
        doctor.addProperty("phone", Store.str(st.find("doctors", "doctorId", Store.str(o, "doctorId")), "phone"));
        JsonObject r = new JsonObject();
        r.addProperty("hangupCdrUrl", "");
        r.addProperty("userData", Store.str(o, "orderId"));
        r.addProperty("userTelephone", Store.str(o, "telephone"));
        r.addProperty("expectTelephoneMinute", Store.str(o, "expectTelephoneMinute"));
        r.add("doctor", doctor);
        return r;
    }

    /** The hours of the doctor's day not taken by a paid appointment; none outside the coming week. */
    static List<String> freeSpans(Store st, JsonObject doctor, String date) {
        List<String> spans = new ArrayList<String>();
        if (date.compareTo(Store.day(0)) < 0 || date.compareTo(Store.day(6)) > 0 || Store.str(doctor, "appointmentPlusPrice").startsWith("-")) {
            return spans;
        }
        Collections.addAll(spans, APPOINTMENT_SPANS.split(","));
        for (JsonObject a : st.findAll("appointments", "doctorId", Store.str(doctor, "doctorId"))) {
            if ("1".equals(Store.str(a, "state")) && date.equals(Store.str(a, "appointmentDate"))) {
                spans.remove(Store.str(a, "timespan"));
            }
        }
        return spans;
    }

    static void takeFromPackage(Store st, String userId, JsonObject doctor, String field, int n, String shortMessage) {
        JsonObject vip = vip(st, userId, Store.str(doctor, "doctorId"));
        if (vip == null || Double.parseDouble(Store.str(vip, field)) < n) {
            throw ApiError.fail(shortMessage);
        }
        add(vip, field, String.valueOf(-n));
    }

    static void add(JsonObject row, String field, String n) {
        String had = Store.str(row, field);
        row.addProperty(field, String.valueOf((had.isEmpty() ? 0 : (int) Double.parseDouble(had)) + (int) Double.parseDouble(n)));
    }

    static JsonObject vip(Store st, String userId, String doctorId) {
        for (JsonObject v : st.findAll("vips", "userId", userId)) {
            if (doctorId.equals(Store.str(v, "doctorId"))) {
                return v;
            }
        }
        return null;
    }

    static JsonObject vipService(JsonObject doctor, String vipServiceId) {
        for (JsonElement e : doctor.has("vipServices") ? doctor.getAsJsonArray("vipServices") : new JsonArray()) {
            if (Store.str(e.getAsJsonObject(), "vipServiceId").equals(vipServiceId)) {
                return e.getAsJsonObject();
            }
        }
        throw ApiError.fail("套餐不存在");
    }

    static JsonObject unpaidAppointment(Store st, String userId, String appointmentId) {
        JsonObject a = st.find("appointments", "appointmentId", appointmentId);
        if (a == null || !userId.equals(Store.str(a, "userId"))) {
            throw ApiError.fail("预约不存在");
        }
        if (!"0".equals(Store.str(a, "state"))) {
            throw ApiError.fail("该预约已支付");
        }
        return a;
    }

    static JsonObject doctor(Store st, String doctorId) {
        JsonObject d = st.find("doctors", "doctorId", doctorId);
        if (d == null) {
            throw ApiError.fail("医生不存在");
        }
        return d;
    }

    static JsonObject patient(Store st, String userId, String patientId) {
        JsonObject p = st.find("patients", "patientId", patientId);
        if (p == null || !userId.equals(Store.str(p, "userId"))) {
            throw ApiError.fail("请添加宝宝信息");
        }
        return p;
    }

    /** The doctor's price of a service; a negative price means the service is not open. */
    static double price(JsonObject doctor, String field, String closedMessage) {
        double price = Double.parseDouble(Store.str(doctor, field));
        if (price < 0) {
            throw ApiError.fail(closedMessage);
        }
        return price;
    }

    /** A positive whole number sent as text ("15", "15.0"). */
    static int whole(String s) {
        try {
            double v = Double.parseDouble(s == null ? "" : s.trim());
            if (v >= 1 && v == Math.floor(v)) {
                return (int) v;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw ApiError.fail("数量错误");
    }
}
