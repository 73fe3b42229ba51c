// Stand-in server module: orders, coupons, ratings, feedback and appointment notices.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderApi implements Module {

    @Override
    public void register(final StandInServer s) {
        registerChat(s);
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
                    item.addProperty("message", Store.str(a, "conditionDescription"));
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
