// Stand-in server module: patients, health records and electronic medical records.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Tables (values are strings):
 * - "patients" (the shared schema): patientId, userId, fullname, gender, birthDate, ageStr, city,
 *   relation, headPortrait, allergy (the health record's, when ticked), isDefault, createTime,
 *   updateTime, updateTimeStr.
 * - "healthRecords", at most one per patient: id (= childrenHealthrecordId, what the update sends
 *   back), userId, patientId, userRelationId, height, weight, bmi (computed), the flag/text pairs of
 *   HEALTH_PAIRS, createTime, updateTime, updateDate.
 * - "records" (electronic records): id (= electronicRecordId, what the detail and update send back),
 *   userId, patientId, userRelationId, the RECORD_FIELDS (the *Imgs are "|"-joined picture URLs),
 *   diagnosisTime ("": the app never sends one), isCollect, isDel, createTime, updateTime, updateTimeStr.
 * A patient, and so its records, is only reached by the user who made it.
 */
public class HealthApi implements Module {

    static final String[] PATIENT_FIELDS = {"patientId", "userId", "fullname", "gender", "birthDate", "ageStr", "city",
            "relation", "headPortrait", "allergy", "isDefault", "createTime", "updateTime", "updateTimeStr"};

    /** The form's rows: flag key ("1"/"0") and text key (R.array.*_name and *_des). */
    static final String[] HEALTH_PAIRS = {"hasAllergy", "allergy", "hasCough", "cough", "hasChestsuppression",
            "chestsuppression", "hasDiarrhea", "diarrhea", "hasDiuresis", "diuresis", "hasLittleshit", "littleshit",
            "hasFrequentmicturition", "frequentmicturition", "hasTwitch", "twitch", "hasHaemorrhage", "haemorrhage",
            "hasDisease", "disease", "hasSurgery", "surgery", "hasTrauma", "trauma", "hasTransfusion", "transfusion",
            "hasSimilardisease", "similardisease", "hasEpidemic", "epidemic", "hasTuberculosis", "tuberculosis",
            "hasHepatitis", "hepatitis", "hasHeredopathia", "heredopathia", "hasPsychopathy", "psychopathy",
            "hasFamilydisease", "familydisease", "hasTumordisease", "tumordisease", "hasHypertension", "hypertension",
            "hasHeartdisease", "heartdisease", "hasDiabetic", "diabetic", "hasOther", "otherDesc"};

    static final String[] RECORD_FIELDS = {"visitingTime", "medicalPurpose", "hospital", "deptDoctorName",
            "medicalReason", "symptom", "pathogenesis", "diagnosis", "changesDisease", "doctorAdvice",
            "inspectionReport", "medicines", "inspectionReportImgs", "doctorAdviceImgs", "medicinesImgs"};

    @Override
    public void register(final StandInServer s) {
        s.route("/m/user/getAppPatient", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return patientOut(patientOf(req));
            }
        });

        s.route("/m/user/addAppPatient", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String userId = req.userId();
                JsonObject p = addPatient(req.store(), userId, req.param("fullname"), req.param("gender"),
                        req.param("birthDate"), req.param("city"), req.param("relation"), req.param("headPortrait"));
                req.setMessage("添加成功");
                return patientOut(p);
            }
        });

        s.route("/m/user/updateAppPatient", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject p = patientOf(req);
                fillPatient(p, req.param("fullname"), req.param("gender"), req.param("birthDate"), req.param("city"),
                        req.param("relation"), req.param("headPortrait"));
                req.setMessage("修改成功");
                return patientOut(p);
            }
        });

        // No record: the reply has no `result` at all (the list reads any result as a record).
        s.rawRoute("/m/user/getAppPatientHealthrecord", new RawHandler() {
            @Override
            public void handle(Request req) throws Exception {
                JsonObject env;
                try {
                    JsonObject r = req.store().find("healthRecords", "patientId", Store.str(patientOf(req), "patientId"));
                    env = StandInServer.envelope(1, "成功", r == null ? null : r.deepCopy());
                } catch (ApiError e) {
                    env = StandInServer.envelope(e.code, e.getMessage(), new JsonObject());
                }
                req.server().log(req.method() + " " + req.path() + " -> " + env.get("code").getAsInt());
                req.replyJson(200, env);
            }
        });

        s.route("/m/user/addAppPatientHealthrecord", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject p = patientOf(req);
                String patientId = Store.str(p, "patientId");
                if (req.store().find("healthRecords", "patientId", patientId) != null) {
                    throw ApiError.fail("该宝宝已有健康档案");
                }
                JsonObject r = new JsonObject();
                String id = req.store().newId("H");
                r.addProperty("id", id);
                r.addProperty("childrenHealthrecordId", id);
                r.addProperty("userId", Store.str(p, "userId"));
                r.addProperty("patientId", patientId);
                r.addProperty("userRelationId", patientId);
                r.addProperty("createTime", Store.now());
                fillHealth(req, r, p);
                req.store().table("healthRecords").add(r);
                req.setMessage("保存成功");
                return null;
            }
        });

        s.route("/m/user/updateAppPatientHealthrecord", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject p = patientOf(req);
                JsonObject r = req.store().find("healthRecords", "id", req.require("childrenHealthrecordId"));
                if (r == null || !Store.str(r, "patientId").equals(Store.str(p, "patientId"))) {
                    throw ApiError.fail("健康档案不存在");
                }
                fillHealth(req, r, p);
                req.setMessage("保存成功");
                return null;
            }
        });

        s.route("/m/user/getElectronicRecordList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject r : req.store().findAll("records", "patientId", Store.str(patientOf(req), "patientId"))) {
                    if (!"1".equals(Store.str(r, "isDel"))) {
                        rows.add(r);
                    }
                }
                // Latest visit first; the same day: the latest made first.
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        int c = Store.str(b, "visitingTime").compareTo(Store.str(a, "visitingTime"));
                        return c != 0 ? c : Long.compare(number(b), number(a));
                    }
                });
                int start = Math.max(0, req.intParam("startIndex", 0));
                int size = req.intParam("pageSize", 20);
                JsonArray list = new JsonArray();
                for (int i = start; i < rows.size() && i < start + (size <= 0 ? 20 : size); i++) {
                    list.add(rows.get(i).deepCopy());
                }
                JsonObject res = new JsonObject();
                res.add("dataList", list);
                res.addProperty("totalRecord", rows.size());
                return res;
            }
        });

        s.route("/m/user/getPatientElectronicRecord", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return recordOf(req).deepCopy();
            }
        });

        s.route("/m/user/addPatientElectronicRecord", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject r = newRecord(req.store(), patientOf(req));
                fillRecord(req, r);
                req.store().table("records").add(r);
                req.setMessage("保存成功");
                return null;
            }
        });

        s.route("/m/user/updatePatientElectronicRecord", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                fillRecord(req, recordOf(req));
                req.setMessage("保存成功");
                return null;
            }
        });
    }

    /** Adds a patient of the user (the user's first one becomes the default); returns the row. */
    public static JsonObject addPatient(Store st, String userId, String fullname, String gender, String birthDate,
            String city, String relation, String headPortrait) {
        JsonObject p = new JsonObject();
        p.addProperty("patientId", st.newId("P"));
        p.addProperty("userId", userId);
        p.addProperty("allergy", "");
        p.addProperty("isDefault", st.findAll("patients", "userId", userId).isEmpty() ? "1" : "0");
        p.addProperty("createTime", Store.now());
        fillPatient(p, fullname, gender, birthDate, city, relation, headPortrait);
        st.table("patients").add(p);
        return p;
    }

    /** A new electronic record of the patient, its fields still to fill (RECORD_FIELDS, update times). */
    public static JsonObject newRecord(Store st, JsonObject patient) {
        JsonObject r = new JsonObject();
        String id = st.newId("E");
        r.addProperty("id", id);
        r.addProperty("electronicRecordId", id);
        r.addProperty("userId", Store.str(patient, "userId"));
        r.addProperty("patientId", Store.str(patient, "patientId"));
        r.addProperty("userRelationId", Store.str(patient, "patientId"));
        r.addProperty("isCollect", "0");
        r.addProperty("isDel", "0");
        r.addProperty("diagnosisTime", "");
        r.addProperty("createTime", Store.now());
        return r;
    }

    private static void fillPatient(JsonObject p, String fullname, String gender, String birthDate, String city,
            String relation, String headPortrait) {
        if (fullname == null || fullname.trim().isEmpty()) {
            throw ApiError.fail("姓名不能为空");
        }
        if (!"0".equals(gender) && !"1".equals(gender)) {
            throw ApiError.fail("请选择性别");
        }
        if (relation == null || !relation.matches("\\d+")) {
            throw ApiError.fail("请选择与本人关系");
        }
        String age = ageStr(birthDate);
        p.addProperty("fullname", fullname.trim());
        p.addProperty("gender", gender);
        p.addProperty("birthDate", birthDate);
        p.addProperty("ageStr", age);
        p.addProperty("city", city == null ? "" : city.trim());
        p.addProperty("relation", relation);
        p.addProperty("headPortrait", headPortrait == null ? "" : headPortrait);
        p.addProperty("updateTime", Store.now());
        p.addProperty("updateTimeStr", Store.day(0));
    }

    /** The age the list shows: "35岁", or for a baby "8个月" / "20天". */
    static String ageStr(String birthDate) {
        LocalDate birth;
        try {
            birth = LocalDate.parse(birthDate == null ? "" : birthDate);
        } catch (DateTimeParseException e) {
            throw ApiError.fail("出生日期格式不正确");
        }
        if (birth.isAfter(LocalDate.now())) {
            throw ApiError.fail("出生日期不能晚于今天");
        }
        Period age = Period.between(birth, LocalDate.now());
        if (age.getYears() > 0) {
            return age.getYears() + "岁";
        }
        return age.getMonths() > 0 ? age.getMonths() + "个月" : age.getDays() + "天";
    }

    static JsonObject patientOut(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : PATIENT_FIELDS) {
            o.addProperty(k, Store.str(p, k));
        }
        o.addProperty("id", Store.str(p, "patientId"));
        o.addProperty("ageStr", ageStr(Store.str(p, "birthDate")));
        return o;
    }

    /** The `patientId` parameter's patient, which must be the caller's. */
    static JsonObject patientOf(Request req) {
        String userId = req.userId();
        JsonObject p = req.store().find("patients", "patientId", req.param("patientId"));
        if (p == null || !userId.equals(Store.str(p, "userId"))) {
            throw ApiError.fail("就诊人不存在");
        }
        return p;
    }

    private static JsonObject recordOf(Request req) {
        JsonObject p = patientOf(req);
        JsonObject r = req.store().find("records", "id", req.require("electronicRecordId"));
        if (r == null || "1".equals(Store.str(r, "isDel")) || !Store.str(r, "patientId").equals(Store.str(p, "patientId"))) {
            throw ApiError.fail("病历不存在");
        }
        return r;
    }

    private static void fillHealth(Request req, JsonObject r, JsonObject patient) {
        double height;
        double weight;
        try {
            height = Double.parseDouble(req.require("height"));
            weight = Double.parseDouble(req.require("weight"));
        } catch (NumberFormatException e) {
            throw ApiError.fail("身高、体重须为数字");
        }
        if (height <= 0 || weight <= 0) {
            throw ApiError.fail("身高、体重须大于0");
        }
        r.addProperty("height", req.require("height"));
        r.addProperty("weight", req.require("weight"));
        r.addProperty("bmi", new DecimalFormat("0.##").format(weight * 10000 / height / height));
        for (int i = 0; i < HEALTH_PAIRS.length; i += 2) {
            r.addProperty(HEALTH_PAIRS[i], "1".equals(req.param(HEALTH_PAIRS[i])) ? "1" : "0");
            r.addProperty(HEALTH_PAIRS[i + 1], req.param(HEALTH_PAIRS[i + 1], "").trim());
        }
        r.addProperty("updateTime", Store.now());
        r.addProperty("updateDate", Store.day(0));
        patient.addProperty("allergy", "1".equals(Store.str(r, "hasAllergy")) ? Store.str(r, "allergy") : "");
    }

    private static void fillRecord(Request req, JsonObject r) {
        String[] required = {"visitingTime", "就诊时间", "medicalPurpose", "看病目的", "hospital", "医院", "deptDoctorName", "科室/医生"};
        for (int i = 0; i < required.length; i += 2) {
            String v = req.param(required[i]);
            if (v == null || v.trim().isEmpty()) {
                throw ApiError.fail(required[i + 1] + "不能为空");
            }
        }
        try {
            LocalDate.parse(req.param("visitingTime").trim());
        } catch (DateTimeParseException e) {
            throw ApiError.fail("就诊时间格式不正确");
        }
        for (String f : RECORD_FIELDS) {
            r.addProperty(f, req.param(f, "").trim());
        }
        r.addProperty("updateTime", Store.now());
        r.addProperty("updateTimeStr", Store.day(0));
    }

    private static long number(JsonObject r) {
        return Long.parseLong(Store.str(r, "id").substring(1));
    }
}
