// Stand-in server module: the IM store the Rong IM stand-in talks to (discussions, messages, read marks, conversations, poll, file upload, doctor replies).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Tables: "discussions" {discussionId, name, creatorId, members (array of IM user ids),
 * createTime}; "messages" {messageId (int), senderUserId, targetId, conversationType, objectName,
 * content, imageUri, extra, sentTime (long)}; "imReads" {userId, targetId, lastRead (messageId)}.
 * IM user ids are the users' rcUserId ("user_"+userId) and the doctors' imUserId
 * ("doctor_"+doctorId). Calls carry `token` = the user's rcToken, except /im/upload and
 * /im/doctorSend.
 */
public class ImApi implements Module {

    @Override
    public void register(final StandInServer s) {
        s.route("/im/connect", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject r = new JsonObject();
                r.addProperty("userId", imUser(req));
                return r;
            }
        });

        s.route("/im/createDiscussion", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String me = imUser(req);
                List<String> members = new ArrayList<String>();
                for (String m : req.param("members", "").split(",")) {
                    if (!m.trim().isEmpty()) {
                        members.add(m.trim());
                    }
                }
                JsonObject d = createDiscussion(req.store(), me, req.param("name", ""), members);
                JsonObject r = new JsonObject();
                r.addProperty("discussionId", Store.str(d, "discussionId"));
                return r;
            }
        });

        s.route("/im/send", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String me = imUser(req);
                JsonObject m = post(req.store(), me, req.require("targetId"), req.param("conversationType", "DISCUSSION"),
                        req.param("objectName", "RC:TxtMsg"), req.param("content", ""), req.param("imageUri", ""), req.param("extra", ""));
                JsonObject r = new JsonObject();
                r.add("message", m);
                return r;
            }
        });

        s.route("/im/messages", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String me = imUser(req);
                JsonObject d = memberDiscussion(req.store(), me, req.require("targetId"));
                long after = longParam(req, "after");
                JsonArray list = new JsonArray();
                for (JsonObject m : req.store().table("messages")) {
                    if (Store.str(m, "targetId").equals(Store.str(d, "discussionId")) && m.get("messageId").getAsLong() > after) {
                        list.add(m.deepCopy());
                    }
                }
                JsonObject r = new JsonObject();
                r.add("messages", list);
                return r;
            }
        });

        s.route("/im/poll", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String me = imUser(req);
                long after = longParam(req, "after");
                List<String> mine = discussionIdsOf(req.store(), me);
                JsonArray list = new JsonArray();
                for (JsonObject m : req.store().table("messages")) {
                    if (m.get("messageId").getAsLong() > after && mine.contains(Store.str(m, "targetId"))
                            && !me.equals(Store.str(m, "senderUserId"))) {
                        list.add(m.deepCopy());
                    }
                }
                JsonObject r = new JsonObject();
                r.add("messages", list);
                return r;
            }
        });

        s.route("/im/conversations", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                final String me = imUser(req);
                Store st = req.store();
                List<JsonObject> convs = new ArrayList<JsonObject>();
                for (JsonObject d : st.table("discussions")) {
                    if (!isMember(d, me)) {
                        continue;
                    }
                    String id = Store.str(d, "discussionId");
                    long lastRead = lastRead(st, me, id);
                    JsonObject latest = null;
                    int unread = 0;
                    for (JsonObject m : st.table("messages")) {
                        if (id.equals(Store.str(m, "targetId"))) {
                            latest = m;
                            if (m.get("messageId").getAsLong() > lastRead && !me.equals(Store.str(m, "senderUserId"))) {
                                unread++;
                            }
                        }
                    }
                    if (latest == null) {
                        continue;
                    }
                    JsonObject c = new JsonObject();
                    c.addProperty("targetId", id);
                    c.addProperty("conversationType", Store.str(latest, "conversationType"));
                    c.addProperty("conversationTitle", Store.str(d, "name"));
                    c.addProperty("unreadCount", unread);
                    c.add("latestMessage", latest.deepCopy());
                    c.addProperty("sentTime", latest.get("sentTime").getAsLong());
                    convs.add(c);
                }
                Collections.sort(convs, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        long ma = a.getAsJsonObject("latestMessage").get("messageId").getAsLong();
                        long mb = b.getAsJsonObject("latestMessage").get("messageId").getAsLong();
                        return ma == mb ? 0 : (ma > mb ? -1 : 1);
                    }
                });
                JsonArray list = new JsonArray();
                for (JsonObject c : convs) {
                    list.add(c);
                }
                JsonObject r = new JsonObject();
                r.add("conversations", list);
                return r;
            }
        });

        s.route("/im/read", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String me = imUser(req);
                Store st = req.store();
                String id = Store.str(memberDiscussion(st, me, req.require("targetId")), "discussionId");
                long last = 0;
                for (JsonObject m : st.table("messages")) {
                    if (id.equals(Store.str(m, "targetId"))) {
                        last = Math.max(last, m.get("messageId").getAsLong());
                    }
                }
                JsonObject mark = readMark(st, me, id);
                mark.addProperty("lastRead", last);
                return null;
            }
        });

        s.route("/im/upload", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                byte[] data = req.body();
                if (data.length == 0) {
                    throw ApiError.fail("文件为空");
                }
                String name = req.query("name");
                name = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
                String key = "im-" + req.store().next("imFile") + "-" + name;
                req.store().putFile(key, data);
                JsonObject r = new JsonObject();
                r.addProperty("url", s.url() + "/files/" + key);
                return r;
            }
        });

        s.route("/im/doctorSend", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String doctor = req.require("userId");
                JsonObject m = post(req.store(), doctor, req.require("discussionId"), "DISCUSSION",
                        req.param("objectName", "RC:TxtMsg"), req.param("content", ""), req.param("imageUri", ""), req.param("extra", ""));
                JsonObject r = new JsonObject();
                r.add("message", m);
                return r;
            }
        });
    }

    /** Makes a discussion of the creator and the members (row in "discussions"). */
    public static JsonObject createDiscussion(Store st, String creatorId, String name, List<String> members) {
        JsonArray list = new JsonArray();
        list.add(creatorId);
        for (String m : members) {
            if (!m.equals(creatorId) && !list.contains(new com.google.gson.JsonPrimitive(m))) {
                list.add(m);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("discussionId", st.newId("disc"));
        d.addProperty("name", name == null ? "" : name);
        d.addProperty("creatorId", creatorId);
        d.add("members", list);
        d.addProperty("createTime", Store.now());
        st.table("discussions").add(d);
        return d;
    }

    /** Stores a message from a member of the discussion and returns it (a copy). */
    public static JsonObject post(Store st, String senderId, String discussionId, String conversationType, String objectName,
            String content, String imageUri, String extra) {
        memberDiscussion(st, senderId, discussionId);
        if ("RC:ImgMsg".equals(objectName) ? imageUri.isEmpty() : content.isEmpty()) {
            throw ApiError.fail("消息内容为空");
        }
        JsonObject m = new JsonObject();
        m.addProperty("messageId", (int) st.next("imMessage"));
        m.addProperty("senderUserId", senderId);
        m.addProperty("targetId", discussionId);
        m.addProperty("conversationType", conversationType);
        m.addProperty("objectName", objectName);
        m.addProperty("content", content);
        m.addProperty("imageUri", imageUri);
        m.addProperty("extra", extra);
        m.addProperty("sentTime", System.currentTimeMillis());
        st.table("messages").add(m);
        return m.deepCopy();
    }

    /** The IM user id behind the `token` parameter (a user's rcToken); code 2 when unknown. */
    static String imUser(Request req) {
        JsonObject u = req.store().userByRcToken(req.param("token", ""));
        if (u == null || req.param("token", "").isEmpty()) {
            throw new ApiError(2, "token无效");
        }
        return Store.str(u, "rcUserId");
    }

    static JsonObject memberDiscussion(Store st, String imUserId, String discussionId) {
        JsonObject d = st.find("discussions", "discussionId", discussionId);
        if (d == null) {
            throw ApiError.fail("讨论组不存在");
        }
        if (!isMember(d, imUserId)) {
            throw ApiError.fail("不是讨论组成员");
        }
        return d;
    }

    static boolean isMember(JsonObject d, String imUserId) {
        for (JsonElement e : d.getAsJsonArray("members")) {
            if (e.getAsString().equals(imUserId)) {
                return true;
            }
        }
        return false;
    }

    static List<String> discussionIdsOf(Store st, String imUserId) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject d : st.table("discussions")) {
            if (isMember(d, imUserId)) {
                ids.add(Store.str(d, "discussionId"));
            }
        }
        return ids;
    }

    private static JsonObject readMark(Store st, String imUserId, String discussionId) {
        for (JsonObject r : st.table("imReads")) {
            if (imUserId.equals(Store.str(r, "userId")) && discussionId.equals(Store.str(r, "targetId"))) {
                return r;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("userId", imUserId);
        r.addProperty("targetId", discussionId);
        r.addProperty("lastRead", 0);
        st.table("imReads").add(r);
        return r;
    }

    private static long lastRead(Store st, String imUserId, String discussionId) {
        return readMark(st, imUserId, discussionId).get("lastRead").getAsLong();
    }

    private static long longParam(Request req, String name) {
        try {
            return Long.parseLong(req.param(name, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
