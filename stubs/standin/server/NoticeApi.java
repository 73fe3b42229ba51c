// Stand-in server module: the user's system notices (the seeded platform notices plus those pushed to that user), paged.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Table "notices": noticeId, userId ("" = every user), title, content, msgTime
 * ("yyyy-MM-dd HH:mm:ss"), coverImage.
 */
public class NoticeApi implements Module {

    @Override
    public void register(StandInServer s) {
        s.route("/m/user/getUserMessagesList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String userId = req.userId();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject n : req.store().table("notices")) {
                    String to = Store.str(n, "userId");
                    if (to.isEmpty() || to.equals(userId)) {
                        rows.add(n);
                    }
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Store.str(b, "msgTime").compareTo(Store.str(a, "msgTime"));
                    }
                });
                int start = Math.max(0, req.intParam("startIndex", 0));
                int size = req.intParam("pageSize", 20);
                if (size <= 0) {
                    size = 20;
                }
                JsonArray list = new JsonArray();
                for (int i = start; i < rows.size() && i < start + size; i++) {
                    JsonObject n = rows.get(i);
                    JsonObject o = new JsonObject();
                    for (String k : new String[] {"noticeId", "title", "content", "msgTime", "coverImage"}) {
                        o.addProperty(k, Store.str(n, k));
                    }
                    list.add(o);
                }
                JsonObject r = new JsonObject();
                r.add("dataList", list);
                r.addProperty("totalRecord", rows.size());
                return r;
            }
        });
    }

    /** Adds a notice for one user (what a push of type 0/1 announces); returns the row. */
    public static JsonObject push(Store st, String userId, String title, String content) {
        JsonObject n = new JsonObject();
        n.addProperty("noticeId", st.newId("n"));
        n.addProperty("userId", userId);
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("msgTime", Store.now());
        n.addProperty("coverImage", "");
        st.table("notices").add(n);
        return n;
    }
}
