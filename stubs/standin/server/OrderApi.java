// Stand-in server module: orders, coupons, ratings, feedback and appointment notices.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the rows of table "orders" (state "0" unpaid, "1" paid, "2" finished) in the three tabs
 * of the orders screen, in the app's terms: unfinished = unpaid (app state "1", 未付款) or a
 * paid text/call consultation not started yet (app state "0", 未咨询: its tap opens the
 * question or call screen); in process = a started text consultation (咨询中, it has a
 * discussion) or a paid appointment (已预约); history = finished (已结束: state "2", or its
 * question closed). An order's question and appointment are found by their ids or by orderId.
 * Types: 1/4/7/10 text, 2/5 call, 3 appointment; other types (6, a package) are not service orders.
 * Tables written here: "comments" (ratings) and "advices" (feedback).
 */
public class OrderApi implements Module {

    static final List<String> TEXT = java.util.Arrays.asList("1", "4", "7", "10");
    static final List<String> CALL = java.util.Arrays.asList("2", "5");
    static final String[] DOCTOR = {"doctorId", "fullname", "professionalName", "hospitalName", "hospitalDeptId", "headPortrait",
            "hospitalDeptName", "serviceLevel", "phone", "textConsultPrice", "telephoneConsultPrice", "online",
            "appointmentPlusPrice", "expert", "gender", "vip1", "vip2", "vip3", "vip4", "hasRecruit"};

    @Override
    public void register(final StandInServer s) {
        s.route("/m/user/getUserUnfinishOrderList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return orders(req, "unfinished");
            }
        });
        s.route("/m/user/getUserInProcessOrderList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return orders(req, "inProcess");
            }
        });
        s.route("/m/user/getUserFinishOrderList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return orders(req, "finished");
            }
        });

        s.route("/m/user/getUserCashCouponList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject c : req.store().findAll("coupons", "userId", req.userId())) {
                    JsonObject o = c.deepCopy();
                    o.addProperty("isExpired", Store.str(c, "expireDate").compareTo(Store.day(0)) < 0 ? "1" : "0");
                    rows.add(o);
                }
                return page(req, rows);
            }
        });

        s.route("/m/user/addDoctorEvaluation", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Store st = req.store();
                JsonObject u = req.user();
                JsonObject doctor = st.find("doctors", "doctorId", req.require("doctorId"));
                if (doctor == null) {
                    throw ApiError.fail("医生不存在");
                }
                String content = req.require("evaluationContent");
                String level = req.param("serviceLevel", "");
                if (!level.matches("\\d+(\\.\\d+)?") || Double.parseDouble(level) > 5) {
                    throw ApiError.fail("评分错误");
                }
                String questionId = req.param("questionId", "");
                JsonObject q = questionId.isEmpty() ? null : st.find("questions", "questionId", questionId);
                if (q != null && Store.str(q, "userId").equals(Store.str(u, "userId"))) {
                    if ("1".equals(Store.str(q, "isEvaluation"))) {
                        throw ApiError.fail("您已评价过该咨询");
                    }
                    q.addProperty("isEvaluation", "1");
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", st.newId("E"));
                c.addProperty("doctorId", Store.str(doctor, "doctorId"));
                c.addProperty("userId", Store.str(u, "userId"));
                c.addProperty("nickName", Store.str(u, "nickname"));
                c.addProperty("phone", Store.str(u, "phone"));
                c.addProperty("type", req.param("type", ""));
                c.addProperty("questionId", q == null ? "" : questionId);
                c.addProperty("evaluationContent", content);
                c.addProperty("evaluationLabels", "");
                c.addProperty("serviceLevel", level);
                c.addProperty("skillLevel", "");
                c.addProperty("recommendedIndex", "");
                c.addProperty("userEvaluation", "");
                c.addProperty("evaluationTime", Store.now());
                c.addProperty("createTime", Store.now());
                c.addProperty("updateTime", Store.now());
                st.table("comments").add(c);
                req.setMessage("评价成功");
                return null;
            }
        });

        s.route("/m/user/addUserAdvice", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject a = new JsonObject();
                a.addProperty("adviceId", req.store().newId("A"));
                a.addProperty("userId", req.userId());
                a.addProperty("content", req.require("content"));
                a.addProperty("createTime", Store.now());
                req.store().table("advices").add(a);
                req.setMessage("感谢您的反馈");
                return null;
            }
        });
        registerChat(s);
    }

    /** The user's orders of one tab, newest first, as PaseUtil.getOrder reads them. */
    static JsonObject orders(Request req, String tab) {
        Store st = req.store();
        JsonObject u = req.user();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<JsonObject> mine = st.findAll("orders", "userId", Store.str(u, "userId"));
        Collections.reverse(mine);
        for (JsonObject o : mine) {
            String type = Store.str(o, "type");
            String state = Store.str(o, "state");
            boolean text = TEXT.contains(type), call = CALL.contains(type), appt = "3".equals(type);
            if (!text && !call && !appt) {
                continue;
            }
            JsonObject q = first(st, "questions", "questionId", Store.str(o, "questionId"), Store.str(o, "orderId"));
            String discussionId = !Store.str(o, "discussionId").isEmpty() ? Store.str(o, "discussionId") : Store.str(q, "discussionId");
            String appState;
            String stateName;
            String in;
            if ("0".equals(state)) {
                in = "unfinished";
                appState = "1";
                stateName = "待支付";
            } else if ("2".equals(state) || "1".equals(Store.str(q, "isclosed"))) {
                in = "finished";
                appState = "2";
                stateName = "已结束";
            } else if (appt || (text && !discussionId.isEmpty())) {
                in = "inProcess";
                appState = "1";
                stateName = appt ? "已预约" : "咨询中";
            } else {
                in = "unfinished";
                appState = "0";
                stateName = "未咨询";
            }
            if (!in.equals(tab)) {
                continue;
            }
            JsonObject r = new JsonObject();
            for (String k : new String[] {"orderId", "type", "typeName", "payType", "payTypeName", "payAmount", "payTime",
                    "createTime", "finishTime"}) {
                r.addProperty(k, Store.str(o, k));
            }
            r.addProperty("state", appState);
            r.addProperty("stateName", stateName);
            r.addProperty("discussionId", discussionId);
            r.addProperty("questionId", Store.str(q, "questionId"));
            r.addProperty("expectTelephoneMinute", num(Store.str(o, "expectTelephoneMinute")));
            JsonObject doctor = doctor(st, Store.str(u, "userId"), Store.str(o, "doctorId"));
            r.add("doctor", doctor);
            if (call) {
                JsonObject c = new JsonObject();
                c.addProperty("userTelephone", Store.str(o, "userTelephone").isEmpty() ? Store.str(u, "phone") : Store.str(o, "userTelephone"));
                c.addProperty("userData", Store.str(o, "orderId"));
                c.addProperty("hangupCdrUrl", "");
                c.addProperty("expectTelephoneMinute", Store.str(o, "expectTelephoneMinute"));
                JsonObject dp = new JsonObject();
                dp.addProperty("phone", Store.str(doctor, "phone"));
                c.add("doctor", dp);
                r.add("userTelephoneCall", c);
            }
            JsonObject a = first(st, "appointments", "appointmentId", Store.str(o, "appointmentId"), Store.str(o, "orderId"));
            if (appt && a != null) {
                r.add("appointment", appointment(st, a));
                r.addProperty("appointDateTime", Store.str(a, "appointmentDate") + " " + Store.str(a, "timespan"));
            }
            rows.add(r);
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.str(b, "createTime").compareTo(Store.str(a, "createTime"));
            }
        });
        return page(req, rows);
    }

    /** The row whose id field holds id, else the row made for the order (its orderId); null when none. */
    static JsonObject first(Store st, String table, String field, String id, String orderId) {
        JsonObject row = id.isEmpty() ? null : st.find(table, field, id);
        return row != null ? row : st.find(table, "orderId", orderId);
    }

    static JsonObject doctor(Store st, String userId, String doctorId) {
        JsonObject d = st.find("doctors", "doctorId", doctorId);
        JsonObject r = new JsonObject();
        for (String k : DOCTOR) {
            r.addProperty(k, Store.str(d, k));
        }
        boolean follows = false;
        for (JsonObject f : st.findAll("follows", "userId", userId)) {
            follows |= doctorId.equals(Store.str(f, "doctorId"));
        }
        r.addProperty("isAttention", follows ? "1" : "0");
        return r;
    }

    static JsonObject appointment(Store st, JsonObject a) {
        JsonObject r = new JsonObject();
        for (String k : new String[] {"appointmentId", "alternateDesc", "address", "conditionDescription", "purpose", "telephone",
                "timespan", "patientId"}) {
            r.addProperty(k, Store.str(a, k));
        }
        String date = Store.str(a, "appointmentDate");
        r.addProperty("appointmentDateStr", date);
        try {
            r.addProperty("weekDay", new SimpleDateFormat("EEEE", Locale.CHINA).format(new SimpleDateFormat("yyyy-MM-dd").parse(date)));
        } catch (ParseException e) {
            r.addProperty("weekDay", "");
        }
        JsonObject p = st.find("patients", "patientId", Store.str(a, "patientId"));
        r.addProperty("patientName", Store.str(p, "fullname"));
        r.addProperty("gender", Store.str(p, "gender"));
        r.addProperty("ageStr", Store.str(p, "ageStr"));
        return r;
    }

    /** One page (startIndex, pageSize; all rows when the app sends no pageSize) and totalRecord. */
    static JsonObject page(Request req, List<JsonObject> rows) {
        int start = Math.max(0, req.intParam("startIndex", 0));
        int size = req.intParam("pageSize", rows.size());
        JsonArray list = new JsonArray();
        for (int i = start; i < rows.size() && i < start + size; i++) {
            list.add(rows.get(i));
        }
        JsonObject r = new JsonObject();
        r.add("dataList", list);
        r.addProperty("totalRecord", rows.size());
        return r;
    }

    private static int num(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The consultation screen's doctor and question state, closing a question, and the appointment notices. */
    void registerChat(StandInServer s) {
        s.route("/m/user/getDoctorInfoByDiscussId", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Store st = req.store();
                JsonObject q = ownQuestion(req, st.find("questions", "discussionId", req.require("discussionId")));
                JsonObject d = st.find("doctors", "doctorId", Store.str(q, "doctorId"));
                if (!"1".equals(Store.str(q, "isreplyed"))) {
                    for (JsonObject m : st.findAll("messages", "targetId", Store.str(q, "discussionId"))) {
                        if (Store.str(m, "senderUserId").equals(Store.str(d, "imUserId"))) {
                            q.addProperty("isreplyed", "1");
                        }
                    }
                }
                JsonObject r = new JsonObject();
                for (String k : new String[] {"doctorId", "fullname", "headPortrait", "gender", "hospitalName", "hospitalDeptId",
                        "hospitalDeptName", "professionalName", "expert", "serviceLevel", "online", "phone"}) {
                    r.addProperty(k, Store.str(d, k));
                }
                for (String k : new String[] {"questionId", "discussionId", "patientId", "isclosed", "isreplyed"}) {
                    r.addProperty(k, Store.str(q, k));
                }
                r.addProperty("isEvaluation", "1".equals(Store.str(q, "isEvaluation")) ? 1 : 0);
                return r;
            }
        });

        s.route("/m/user/userCloseQuestion", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject q = ownQuestion(req, req.store().find("questions", "questionId", req.require("questionId")));
                if ("1".equals(Store.str(q, "isclosed"))) {
                    throw ApiError.fail("该咨询已结束");
                }
                q.addProperty("isclosed", "1");
                JsonObject o = req.store().find("orders", "orderId", Store.str(q, "orderId"));
                if (o == null) {
                    o = req.store().find("orders", "questionId", Store.str(q, "questionId"));
                }
                if (o != null) {
                    o.addProperty("state", "2");
                    o.addProperty("stateName", "已结束");
                    o.addProperty("finishTime", Store.now());
                }
                req.setMessage("咨询已结束");
                return null;
            }
        });

        s.route("/m/user/getMyAppointmentList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Store st = req.store();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject a : st.findAll("appointments", "userId", req.userId())) {
                    if ("1".equals(Store.str(a, "state"))) {
                        rows.add(a);
                    }
                }
                Collections.reverse(rows);
                int start = Math.max(0, req.intParam("startIndex", 0));
                int size = req.intParam("pageSize", 20) <= 0 ? 20 : req.intParam("pageSize", 20);
                JsonArray list = new JsonArray();
                for (int i = start; i < rows.size() && i < start + size; i++) {
                    JsonObject a = rows.get(i);
                    JsonObject d = st.find("doctors", "doctorId", Store.str(a, "doctorId"));
                    JsonObject o = st.find("orders", "orderId", Store.str(a, "orderId"));
                    JsonObject item = new JsonObject();
                    item.addProperty("doctorName", Store.str(d, "fullname"));
                    for (String k : new String[] {"expert", "hospitalName", "hospitalDeptName", "professionalName", "headPortrait"}) {
                        item.addProperty(k, Store.str(d, k));
                    }
                    item.addProperty("newAppointmentDateStr", Store.str(a, "appointmentDate"));
                    item.addProperty("timespan", Store.str(a, "timespan"));
                    item.addProperty("purpose", Store.str(a, "purpose"));
                    item.addProperty("newAddress", Store.str(a, "address"));
                    item.addProperty("message", "");
                    item.addProperty("state", "2".equals(Store.str(o, "state")) ? "1" : "0");
                    list.add(item);
                }
                JsonObject r = new JsonObject();
                r.add("dataList", list);
                r.addProperty("totalRecord", rows.size());
                return r;
            }
        });
    }

    /** The caller's own question; code 0 when there is none. */
    private static JsonObject ownQuestion(Request req, JsonObject q) {
        if (q == null || !Store.str(q, "userId").equals(req.userId())) {
            throw ApiError.fail("咨询不存在");
        }
        return q;
    }
}
