// Stand-in server module: the doctors: lists, search, detail, follows, comments, check-in reports and recruits.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Doctors come from the seed (table "doctors", with their "vipServices"). Tables kept here:
 * "follows" (userId, doctorId, createTime), "reports" (id, userId, doctorId, patientId,
 * createTime), "recruits" (seeded from seed.json "recruits": recruitId, doctorId, title,
 * diseaseName, ..., publishTime, expirationDate "yyyy-MM-dd"), "recruitSignups" (userId,
 * recruitId, doctorId, patientId, phone, createTime). Read from other modules: "visits", "vips",
 * "comments", "patients", "coupons", "questions", "appointments".
 */
public class DoctorApi implements Module {

    /** The doctor fields every answer copies from the seed row. */
    static final String[] FIELDS = {"id", "doctorId", "fullname", "gender", "hospitalId", "hospitalName", "deptId",
        "hospitalDeptId", "hospitalDeptName", "cityId", "professionalName", "expert", "summary", "headPortrait", "online",
        "serviceLevel", "textConsultPrice", "telephoneConsultPrice", "appointmentPlusPrice", "videoConsultPrice", "phone",
        "totalFans", "totalPatients", "imUserId", "vip1", "vip2", "vip3", "vip4"};

    @Override
    public void register(final StandInServer s) {
        List<JsonObject> recruits = s.store().table("recruits");
        if (recruits.isEmpty() && s.store().seed().has("recruits")) {
            for (JsonElement e : s.store().seed().getAsJsonArray("recruits")) {
                recruits.add(e.getAsJsonObject().deepCopy());
            }
        }

        s.route("/m/user/open/getDocotorList", listHandler(""));
        s.route("/m/user/open/getDocotorAppointmentList", listHandler("appointment"));
        s.route("/m/user/open/getDocotorVipList", listHandler("vip"));
        s.route("/m/user/open/getSearchDocotorList", listHandler("search"));

        s.route("/m/user/getMyVipDoctorList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Store st = req.store();
                String userId = req.userId();
                Map<String, List<JsonObject>> byDoctor = new LinkedHashMap<String, List<JsonObject>>();
                for (JsonObject v : newestFirst(st.findAll("vips", "userId", userId))) {
                    String doctorId = Store.str(v, "doctorId");
                    if (!byDoctor.containsKey(doctorId)) {
                        byDoctor.put(doctorId, new ArrayList<JsonObject>());
                    }
                    byDoctor.get(doctorId).add(v);
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<String, List<JsonObject>> e : byDoctor.entrySet()) {
                    JsonObject d = st.find("doctors", "doctorId", e.getKey());
                    if (d == null) {
                        continue;
                    }
                    JsonObject o = doctorJson(st, d, userId);
                    o.addProperty("patientNames", patientNames(st, userId, e.getKey()));
                    JsonObject service = vipService(d, Store.str(e.getValue().get(0), "vipServiceId"));
                    o.addProperty("type", service == null ? "0" : Store.str(service, "type"));
                    list.add(o);
                }
                return dataList(list, list.size());
            }
        });

        s.route("/m/user/getMedicalDoctorList", myDoctors("visits", true));
        s.route("/m/user/getAttensionDoctorList", myDoctors("follows", false));

        s.route("/m/user/getDocotorById", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return doctorJson(req.store(), doctor(req), req.userId());
            }
        });

        s.route("/m/doctor/getDoctorVipServiceList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonArray list = new JsonArray();
                JsonObject d = doctor(req);
                if (d.has("vipServices")) {
                    for (JsonElement e : d.getAsJsonArray("vipServices")) {
                        JsonObject o = e.getAsJsonObject().deepCopy();
                        o.addProperty("id", Store.str(o, "vipServiceId"));
                        list.add(o);
                    }
                }
                JsonObject r = new JsonObject();
                r.add("list", list);
                return r;
            }
        });

        s.route("/m/user/selectCommentByDoctorId", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<JsonObject> rows = newestFirst(req.store().findAll("comments", "doctorId", Store.str(doctor(req), "doctorId")));
                JsonArray list = new JsonArray();
                for (JsonObject c : page(req, rows)) {
                    list.add(c.deepCopy());
                }
                return dataList(list, rows.size());
            }
        });

        s.route("/m/user/addAttensionDoctor", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String userId = req.userId();
                String doctorId = Store.str(doctor(req), "doctorId");
                if (follow(req.store(), userId, doctorId) != null) {
                    throw ApiError.fail("您已关注该医生");
                }
                JsonObject f = new JsonObject();
                f.addProperty("userId", userId);
                f.addProperty("doctorId", doctorId);
                f.addProperty("createTime", Store.now());
                req.store().table("follows").add(f);
                req.setMessage("关注成功");
                return null;
            }
        });

        s.route("/m/user/cancelAttensionDoctor", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject f = follow(req.store(), req.userId(), Store.str(doctor(req), "doctorId"));
                if (f == null) {
                    throw ApiError.fail("您未关注该医生");
                }
                req.store().table("follows").remove(f);
                req.setMessage("已取消关注");
                return null;
            }
        });

        // Other free doctors: the same department first, then by rating.
        s.route("/m/user/getRecommendDocotorList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                final JsonObject d = doctor(req);
                String userId = req.userId();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject o : req.store().table("doctors")) {
                    if (o != d && "1".equals(Store.str(o, "online"))) {
                        rows.add(o);
                    }
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        int same = Boolean.compare(sameDept(b, d), sameDept(a, d));
                        return same != 0 ? same : Double.compare(level(b), level(a));
                    }
                });
                JsonArray list = new JsonArray();
                for (JsonObject o : rows) {
                    // Not paged: every other online doctor is returned, however many there are.
                    list.add(doctorJson(req.store(), o, userId));
                }
                JsonObject r = new JsonObject();
                r.add("list", list);
                return r;
            }
        });

        s.route("/m/user/getVipByUserIdDoctorId", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject r = new JsonObject();
                addVip(r, req.store(), req.userId(), Store.str(doctor(req), "doctorId"));
                return r;
            }
        });

        s.route("/m/user/getPaidInformation", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Store st = req.store();
                String userId = req.userId();
                // Only checks that doctorId names a doctor; the balance and the chosen coupon (the
                // usable one with the highest price) are the same whichever doctor is named.
                doctor(req);
                JsonObject best = null;
                for (JsonObject c : st.findAll("coupons", "userId", userId)) {
                    if (TradeApi.usableCoupon(st, userId, "", Store.str(c, "couponNumber")) != null
                            && (best == null || price(c) > price(best))) {
                        best = c;
                    }
                }
                JsonObject r = new JsonObject();
                r.addProperty("accountBalance", st.balanceText(userId));
                if (best != null) {
                    JsonObject c = new JsonObject();
                    for (String k : new String[] {"couponNumber", "type", "price"}) {
                        c.addProperty(k, Store.str(best, k));
                    }
                    r.add("cashCoupon", c);
                    r.addProperty("couponType", Store.str(best, "type"));
                }
                return r;
            }
        });

        s.route("/m/user/addPatientReport", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Store st = req.store();
                String userId = req.userId();
                String doctorId = Store.str(doctor(req), "doctorId");
                String patientId = patient(req, userId);
                for (JsonObject r : st.findAll("reports", "patientId", patientId)) {
                    if (doctorId.equals(Store.str(r, "doctorId"))) {
                        throw ApiError.fail("该就诊人已向医生报到");
                    }
                }
                JsonObject r = new JsonObject();
                r.addProperty("id", st.newId("R"));
                r.addProperty("userId", userId);
                r.addProperty("doctorId", doctorId);
                r.addProperty("patientId", patientId);
                r.addProperty("createTime", Store.now());
                st.table("reports").add(r);
                req.setMessage("报到成功");
                return null;
            }
        });

        s.route("/m/user/getRecentRecruitByDoctorId", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject d = doctor(req);
                JsonObject r = new JsonObject();
                JsonObject recruit = recentRecruit(req.store(), Store.str(d, "doctorId"));
                if (recruit != null) {
                    r.add("recruit", recruit.deepCopy());
                    r.add("doctor", doctorJson(req.store(), d, req.userId()));
                }
                return r;
            }
        });

        s.route("/m/user/addUserRecruit", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Store st = req.store();
                String userId = req.userId();
                JsonObject recruit = st.find("recruits", "recruitId", req.require("recruitId"));
                if (recruit == null || Store.str(recruit, "expirationDate").compareTo(Store.day(0)) < 0) {
                    throw ApiError.fail("招募已结束");
                }
                String patientId = patient(req, userId);
                String phone = req.require("phone");
                if (!phone.matches("1\\d{10}")) {
                    throw ApiError.fail("请填写正确的手机号码");
                }
                for (JsonObject e : st.findAll("recruitSignups", "recruitId", Store.str(recruit, "recruitId"))) {
                    if (patientId.equals(Store.str(e, "patientId"))) {
                        throw ApiError.fail("该就诊人已报名");
                    }
                }
                JsonObject e = new JsonObject();
                e.addProperty("userId", userId);
                e.addProperty("recruitId", Store.str(recruit, "recruitId"));
                e.addProperty("doctorId", Store.str(recruit, "doctorId"));
                e.addProperty("patientId", patientId);
                e.addProperty("phone", phone);
                e.addProperty("createTime", Store.now());
                st.table("recruitSignups").add(e);
                req.setMessage("报名成功，请等待医生联系");
                return null;
            }
        });

        s.route("/m/user/getUserDefaultPatient", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<JsonObject> rows = req.store().findAll("patients", "userId", req.userId());
                JsonObject pick = rows.isEmpty() ? null : rows.get(0);
                for (JsonObject p : rows) {
                    if ("1".equals(Store.str(p, "isDefault"))) {
                        pick = p;
                        break;
                    }
                }
                JsonObject r = new JsonObject();
                if (pick != null) {
                    r.add("patient", HealthApi.patientOut(pick));
                }
                return r;
            }
        });

        s.route("/m/user/getUserPatientList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonArray list = new JsonArray();
                for (JsonObject p : req.store().findAll("patients", "userId", req.userId())) {
                    list.add(HealthApi.patientOut(p));
                }
                JsonObject r = new JsonObject();
                r.add("list", list);
                return r;
            }
        });
    }

    /**
     * The doctor lists: cityId, deptId and online ("" = any) filter, searchName matches the name,
     * hospital, department or field; orderPara "2" sorts by rating, else free doctors first; paged
     * by startIndex and pageSize. Kind "appointment" keeps doctors taking appointments, "vip"
     * those with packages, "search" ignores the filters.
     */
    static Handler listHandler(final String kind) {
        return new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Store st = req.store();
                boolean search = "search".equals(kind);
                String name = req.param("searchName", "").trim();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject d : st.table("doctors")) {
                    boolean keep = (name.isEmpty() || matches(d, name))
                            && (search || (filter(req, d, "cityId", "cityId") && filter(req, d, "deptId", "deptId")
                                && filter(req, d, "online", "online")))
                            && (!"appointment".equals(kind) || price(d, "appointmentPlusPrice") >= 0)
                            && (!"vip".equals(kind) || (d.has("vipServices") && d.getAsJsonArray("vipServices").size() > 0));
                    if (keep) {
                        rows.add(d);
                    }
                }
                final boolean byRating = "2".equals(req.param("orderPara"));
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return byRating ? Double.compare(level(b), level(a))
                                : Store.str(b, "online").compareTo(Store.str(a, "online"));
                    }
                });
                String userId = optionalUser(req);
                JsonArray list = new JsonArray();
                for (JsonObject d : page(req, rows)) {
                    list.add(doctorJson(st, d, userId));
                }
                return dataList(list, rows.size());
            }
        };
    }

    /** Followed ("follows") or visited ("visits") doctors of the user, the latest first, once each. */
    static Handler myDoctors(final String table, final boolean withPatients) {
        return new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Store st = req.store();
                String userId = req.userId();
                List<String> seen = new ArrayList<String>();
                JsonArray list = new JsonArray();
                for (JsonObject row : newestFirst(st.findAll(table, "userId", userId))) {
                    String doctorId = Store.str(row, "doctorId");
                    JsonObject d = st.find("doctors", "doctorId", doctorId);
                    if (d != null && !seen.contains(doctorId)) {
                        seen.add(doctorId);
                        JsonObject o = doctorJson(st, d, userId);
                        if (withPatients) {
                            o.addProperty("patientNames", patientNames(st, userId, doctorId));
                        }
                        list.add(o);
                    }
                }
                return dataList(list, list.size());
            }
        };
    }

    /** A doctor as the app reads it, with the user's follow, package and the doctor's open recruit. */
    public static JsonObject doctorJson(Store st, JsonObject d, String userId) {
        JsonObject o = new JsonObject();
        for (String k : FIELDS) {
            o.addProperty(k, Store.str(d, k));
        }
        String doctorId = Store.str(d, "doctorId");
        o.addProperty("isAttention", userId != null && follow(st, userId, doctorId) != null ? "1" : "0");
        o.addProperty("hasRecruit", recentRecruit(st, doctorId) != null ? "1" : "0");
        if (userId != null) {
            addVip(o, st, userId, doctorId);
        } else {
            o.addProperty("isVip", 0);
        }
        return o;
    }

    /** isVip (1/0) and, for a member, vip{} with what is left of the user's packages with the doctor. */
    static void addVip(JsonObject o, Store st, String userId, String doctorId) {
        String[] keys = {"textConsultSurplusTimes", "telephoneConsultSurplusMinutes", "appointmentPlusSurplusTimes"};
        double[] left = new double[keys.length];
        boolean member = false;
        for (JsonObject v : st.findAll("vips", "userId", userId)) {
            if (doctorId.equals(Store.str(v, "doctorId"))) {
                member = true;
                for (int i = 0; i < keys.length; i++) {
                    String n = Store.str(v, keys[i]);
                    left[i] += n.isEmpty() ? 0 : Double.parseDouble(n);
                }
            }
        }
        o.addProperty("isVip", member ? 1 : 0);
        if (member) {
            JsonObject vip = new JsonObject();
            for (int i = 0; i < keys.length; i++) {
                // The long cast drops any fraction, so a total of 2.5 remaining times is sent as
                // "2".
                vip.addProperty(keys[i], String.valueOf((long) left[i]));
                o.addProperty(keys[i], String.valueOf((long) left[i]));
            }
            o.add("vip", vip);
        }
    }

    /** The newest recruit of the doctor that has not expired, or null. */
    static JsonObject recentRecruit(Store st, String doctorId) {
        JsonObject best = null;
        for (JsonObject r : st.findAll("recruits", "doctorId", doctorId)) {
            if (Store.str(r, "expirationDate").compareTo(Store.day(0)) >= 0
                    && (best == null || Store.str(r, "publishTime").compareTo(Store.str(best, "publishTime")) > 0)) {
                best = r;
            }
        }
        return best;
    }

    /** The names of the user's patients seen by the doctor (check-ins, questions, appointments). */
    static String patientNames(Store st, String userId, String doctorId) {
        List<String> names = new ArrayList<String>();
        for (String t : new String[] {"reports", "questions", "appointments"}) {
            for (JsonObject row : st.findAll(t, "userId", userId)) {
                JsonObject p = st.find("patients", "patientId", Store.str(row, "patientId"));
                String n = Store.str(p, "fullname");
                if (doctorId.equals(Store.str(row, "doctorId")) && !n.isEmpty() && !names.contains(n)) {
                    names.add(n);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(sb.length() == 0 ? "" : "、").append(n);
        }
        return sb.toString();
    }

    /** The doctor named by the doctorId parameter; code 0 when there is none. */
    static JsonObject doctor(Request req) {
        JsonObject d = req.store().find("doctors", "doctorId", req.require("doctorId"));
        if (d == null) {
            throw ApiError.fail("医生不存在");
        }
        return d;
    }

    /** The patientId parameter, which must name one of the user's patients. */
    static String patient(Request req, String userId) {
        JsonObject p = req.store().find("patients", "patientId", req.param("patientId", ""));
        if (p == null || !userId.equals(Store.str(p, "userId"))) {
            throw ApiError.fail("请选择就诊人");
        }
        return Store.str(p, "patientId");
    }

    static JsonObject follow(Store st, String userId, String doctorId) {
        for (JsonObject f : st.findAll("follows", "userId", userId)) {
            if (doctorId.equals(Store.str(f, "doctorId"))) {
                return f;
            }
        }
        return null;
    }

    static JsonObject vipService(JsonObject d, String vipServiceId) {
        if (d.has("vipServices")) {
            for (JsonElement e : d.getAsJsonArray("vipServices")) {
                if (vipServiceId.equals(Store.str(e.getAsJsonObject(), "vipServiceId"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The logged-in user on an open path, or null when the caller has no valid token. */
    static String optionalUser(Request req) {
        try {
            return req.token().isEmpty() ? null : req.userId();
        } catch (ApiError e) {
            return null;
        }
    }

    static boolean filter(Request req, JsonObject d, String param, String field) {
        String v = req.param(param, "").trim();
        return v.isEmpty() || v.equals(Store.str(d, field));
    }

    static boolean matches(JsonObject d, String name) {
        for (String k : new String[] {"fullname", "hospitalName", "hospitalDeptName", "expert"}) {
            if (Store.str(d, k).contains(name)) {
                return true;
            }
        }
        return false;
    }

    static boolean sameDept(JsonObject a, JsonObject b) {
        return Store.str(a, "deptId").equals(Store.str(b, "deptId"));
    }

    static double level(JsonObject d) {
        String v = Store.str(d, "serviceLevel");
        return v.isEmpty() ? 5 : Double.parseDouble(v);
    }

    static double price(JsonObject d, String field) {
        String v = Store.str(d, field);
        return v.isEmpty() ? -1 : Double.parseDouble(v);
    }

    static double price(JsonObject coupon) {
        return price(coupon, "price");
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<JsonObject>(rows);
        // Reversing before the stable sort means rows with equal createTime come out with the
        // later-added row first.
        Collections.reverse(out);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.str(b, "createTime").compareTo(Store.str(a, "createTime"));
            }
        });
        return out;
    }

    static List<JsonObject> page(Request req, List<JsonObject> rows) {
        int start = Math.max(0, req.intParam("startIndex", 0));
        int size = req.intParam("pageSize", 20);
        // A negative startIndex counts as 0 and a pageSize of 0 or less as 20; for example
        // startIndex 40 with pageSize 20 over 45 rows gives rows 40 to 44, and a start past the
        // end gives an empty page.
        return rows.subList(Math.min(start, rows.size()), Math.min(rows.size(), start + (size <= 0 ? 20 : size)));
    }

    static JsonObject dataList(JsonArray list, int total) {
        JsonObject r = new JsonObject();
        r.add("dataList", list);
        r.addProperty("totalRecord", total);
        return r;
    }
}
