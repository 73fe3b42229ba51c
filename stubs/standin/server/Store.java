// Stand-in server: the whole in-memory state (users, devices, codes, tokens, files and named tables of JSON rows), seeded from seed.json.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method is synchronized on this Store. The server runs each handler while holding this
 * lock, so handlers may read and change table rows freely; code outside a handler (a test) holds
 * {@code synchronized (store)} while it walks or changes rows.
 *
 * Tables created here: "users", "devices", "smsCodes", "uploadTokens", and from the seed
 * "doctors", "areas", "depts", "banners", "notices". Other modules make their own by name.
 */
public class Store {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final Map<String, Long> counters = new HashMap<String, Long>();
    private final Map<String, String> replacedTokens = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final JsonObject seed;

    public Store(JsonObject seed) {
        this.seed = seed;
        for (String name : new String[] {"doctors", "areas", "depts", "banners", "notices"}) {
            JsonArray rows = seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
            List<JsonObject> table = table(name);
            for (JsonElement e : rows) {
                table.add(e.getAsJsonObject().deepCopy());
            }
        }
    }

    static Store fromJson(String json) {
        return new Store(JsonParser.parseString(json).getAsJsonObject());
    }

    // ---- generic tables ----

    /** The live rows of a named table (created empty on first use). */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<JsonObject>();
            tables.put(name, t);
        }
        return t;
    }

    /** The first row of the table whose field equals value (as a string), or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject row : table(table)) {
            if (value.equals(str(row, field))) {
                return row;
            }
        }
        return null;
    }

    /** All rows of the table whose field equals value. */
    public synchronized List<JsonObject> findAll(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, field))) {
                out.add(row);
            }
        }
        return out;
    }

    /** The next value of a named counter: 1, 2, 3... */
    public synchronized long next(String counter) {
        Long v = counters.get(counter);
        long n = v == null ? 1 : v + 1;
        counters.put(counter, n);
        return n;
    }

    /** A new unique id: prefix + a number from one counter shared by all prefixes (e.g. "T100017"). */
    public synchronized String newId(String prefix) {
        return prefix + (100000 + next("id"));
    }

    /** The whole parsed seed.json (its "settings" hold newUserBalance, smsCodeMinutes, couponRule...). */
    public synchronized JsonObject seed() {
        return seed;
    }

    public synchronized JsonObject settings() {
        return seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
    }

    // ---- users ----

    public synchronized JsonObject user(String userId) {
        return find("users", "userId", userId);
    }

    public synchronized JsonObject userByPhone(String phone) {
        return find("users", "phone", phone);
    }

    public synchronized JsonObject userByRcToken(String rcToken) {
        return find("users", "rcToken", rcToken);
    }

    /**
     * Registers a user (row in "users") and gives it the new-user coupons of the seed's couponRule
     * (rows in "coupons"). The phone must be free.
     */
    public synchronized JsonObject addUser(String phone, String passwordMd5, String nickname, String gender,
            String birthDate, String city, String clientId) {
        if (userByPhone(phone) != null) {
            throw ApiError.fail("该手机号已注册");
        }
        long n = next("user");
        String userId = String.valueOf(10000 + n);
        JsonObject u = new JsonObject();
        u.addProperty("userId", userId);
        u.addProperty("id", String.valueOf(n));
        u.addProperty("phone", phone);
        u.addProperty("password", passwordMd5 == null ? "" : passwordMd5);
        u.addProperty("nickname", nickname == null ? "" : nickname);
        u.addProperty("fullname", "");
        u.addProperty("email", "");
        u.addProperty("address", "");
        u.addProperty("gender", gender == null || gender.isEmpty() ? "0" : gender);
        u.addProperty("birthDate", birthDate == null ? "" : birthDate);
        u.addProperty("city", city == null ? "" : city);
        u.addProperty("headPortrait", "");
        u.addProperty("accountBalance", settings().has("newUserBalance") ? settings().get("newUserBalance").getAsDouble() : 0);
        u.addProperty("token", "");
        u.addProperty("rcToken", randomString(40));
        u.addProperty("rcUserId", "user_" + userId);
        u.addProperty("clientId", clientId == null ? "" : clientId);
        u.addProperty("createTime", now());
        u.addProperty("updateTime", now());
        table("users").add(u);
        if (settings().has("couponRule")) {
            for (JsonElement e : settings().getAsJsonArray("couponRule")) {
                JsonObject rule = e.getAsJsonObject();
                int days = rule.get("daysValid").getAsInt();
                JsonObject c = new JsonObject();
                c.addProperty("couponNumber", newId("C"));
                c.addProperty("userId", userId);
                c.addProperty("type", str(rule, "type"));
                c.addProperty("priceType", str(rule, "priceType"));
                c.addProperty("price", str(rule, "price"));
                c.addProperty("highestCost", str(rule, "highestCost"));
                c.addProperty("isuse", "0");
                c.addProperty("expireDate", day(days));
                c.addProperty("isExpired", "0");
                c.addProperty("createTime", now());
                table("coupons").add(c);
            }
        }
        return u;
    }

    /** The user behind a login token; code 10 when missing or unknown, 13 when replaced by a later login. */
    public synchronized String userIdForToken(String token) {
        if (token == null || token.isEmpty()) {
            throw new ApiError(10, "请先登录");
        }
        JsonObject u = find("users", "token", token);
        if (u != null) {
            return str(u, "userId");
        }
        if (replacedTokens.containsKey(token)) {
            throw new ApiError(13, "您的账号已在其他设备登录");
        }
        throw new ApiError(10, "请先登录");
    }

    /** Makes a new login token for the user; the previous one becomes "logged in elsewhere". */
    public synchronized String newLoginToken(String userId) {
        JsonObject u = user(userId);
        String old = str(u, "token");
        if (!old.isEmpty()) {
            replacedTokens.put(old, userId);
        }
        String token = randomString(32);
        u.addProperty("token", token);
        return token;
    }

    /** Logout: the token stops working (later use reads as not logged in). */
    public synchronized void dropLoginToken(String userId) {
        JsonObject u = user(userId);
        if (u != null) {
            u.addProperty("token", "");
        }
    }

    /** The balance as a number (0 for an unknown user). */
    public synchronized double balance(String userId) {
        JsonObject u = user(userId);
        return u == null || !u.has("accountBalance") ? 0 : u.get("accountBalance").getAsDouble();
    }

    /** Adds delta (negative to pay) to the balance, rounded to cents; code 0 "余额不足" if it would go below 0. */
    public synchronized double addBalance(String userId, double delta) {
        JsonObject u = user(userId);
        if (u == null) {
            throw ApiError.fail("用户不存在");
        }
        double b = round2(balance(userId) + delta);
        if (b < 0) {
            throw ApiError.fail("余额不足");
        }
        u.addProperty("accountBalance", b);
        return b;
    }

    /** The balance as the app shows it, e.g. "120.0". */
    public synchronized String balanceText(String userId) {
        return String.valueOf(balance(userId));
    }

    // ---- devices ----

    /** A new device with a random AES key (row in "devices"). */
    public synchronized JsonObject addDevice() {
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", newId("dev"));
        d.addProperty("aesKey", randomString(32));
        d.addProperty("createTime", now());
        table("devices").add(d);
        return d;
    }

    /** The device's AES key, or null. */
    public synchronized String aesKey(String deviceId) {
        JsonObject d = find("devices", "deviceId", deviceId);
        return d == null ? null : str(d, "aesKey");
    }

    // ---- verification codes ("smsCodes": phone, code, sentMillis, verified) ----

    /** A new 6-digit code for the phone (replacing an earlier one). */
    public synchronized String newCode(String phone) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        JsonObject row = find("smsCodes", "phone", phone);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("phone", phone);
            table("smsCodes").add(row);
        }
        row.addProperty("code", code);
        row.addProperty("sentMillis", System.currentTimeMillis());
        row.addProperty("verified", false);
        return code;
    }

    /** Checks the phone's latest code; on success the phone counts as verified. */
    public synchronized void checkCode(String phone, String code) {
        JsonObject row = find("smsCodes", "phone", phone);
        if (row == null || code == null || !code.trim().equals(str(row, "code"))) {
            throw ApiError.fail("验证码错误");
        }
        long minutes = settings().has("smsCodeMinutes") ? settings().get("smsCodeMinutes").getAsLong() : 30;
        if (System.currentTimeMillis() - row.get("sentMillis").getAsLong() > minutes * 60000L) {
            throw ApiError.fail("验证码已过期，请重新获取");
        }
        row.addProperty("verified", true);
    }

    /** Uses up a verified code (registration, password reset); code 0 when the phone was not verified. */
    public synchronized void consumeVerified(String phone) {
        JsonObject row = find("smsCodes", "phone", phone);
        if (row == null || !row.get("verified").getAsBoolean()) {
            throw ApiError.fail("请先验证手机号");
        }
        table("smsCodes").remove(row);
    }

    // ---- stored files (served under /files/<key>) ----

    public synchronized void putFile(String key, byte[] data) {
        files.put(key, data);
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    // ---- helpers ----

    /** A field as a string: "" when absent or null. */
    public static String str(JsonObject o, String field) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** "yyyy-MM-dd HH:mm:ss" now. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "yyyy-MM-dd", days from today. */
    public static String day(int daysFromToday) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + daysFromToday * 86400000L));
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }
}
