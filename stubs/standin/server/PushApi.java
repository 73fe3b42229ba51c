// Stand-in server module: the push service behind the Getui stand-in (messages held per client id, fetched by the device) and the update check behind Umeng's update stand-in.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Table "pushes": clientId, taskId, messageId, payload, delivered ("0"/"1"). The newest version of
 * the app is the seed's settings.appVersion (versionCode, versionName, notes, url).
 */
public class PushApi implements Module {

    @Override
    public void register(StandInServer s) {
        // The backend pushes to a user: to the client id kept on the user at registration.
        s.route("/push/send", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Store st = req.store();
                JsonObject user = st.userByPhone(req.require("phone"));
                if (user == null) {
                    throw ApiError.fail("没有这个用户");
                }
                String clientId = Store.str(user, "clientId");
                if (clientId.isEmpty()) {
                    throw ApiError.fail("该用户没有推送 clientId");
                }
                String payload = req.require("payload");
                JsonObject json = JsonParser.parseString(payload).getAsJsonObject();
                int type = json.has("type") ? json.get("type").getAsInt() : 0;
                if (type == 0 || type == 1) {
                    NoticeApi.push(st, Store.str(user, "userId"), Store.str(json, "title"), Store.str(json, "content"));
                }
                JsonObject m = new JsonObject();
                m.addProperty("clientId", clientId);
                m.addProperty("taskId", st.newId("task"));
                m.addProperty("messageId", st.newId("msg"));
                m.addProperty("payload", payload);
                m.addProperty("delivered", "0");
                st.table("pushes").add(m);
                return m;
            }
        });

        // The device fetches what is held for its client id; each message is handed out once.
        s.route("/push/fetch", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonArray list = new JsonArray();
                for (JsonObject m : req.store().findAll("pushes", "clientId", req.require("clientId"))) {
                    if ("0".equals(Store.str(m, "delivered"))) {
                        m.addProperty("delivered", "1");
                        list.add(m);
                    }
                }
                JsonObject r = new JsonObject();
                r.add("messages", list);
                return r;
            }
        });

        s.route("/update/check", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return req.store().settings().getAsJsonObject("appVersion");
            }
        });

        // Publishes a newer version (or any version) of the app.
        s.route("/update/publish", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject v = new JsonObject();
                v.addProperty("versionCode", Integer.parseInt(req.require("versionCode")));
                v.addProperty("versionName", req.require("versionName"));
                v.addProperty("notes", req.param("notes", ""));
                v.addProperty("url", req.require("url"));
                req.store().settings().add("appVersion", v);
                return v;
            }
        });
    }
}
