// Stand-in server module: devices, app keys, registration with SMS codes, login/logout, password reset, the user's profile, agreement and about texts.
package standin.server;

import com.google.gson.JsonObject;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AccountApi implements Module {

    @Override
    public void register(final StandInServer s) {
        s.route("/m/user/open/registerDevice", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject d = req.store().addDevice();
                for (String k : new String[] {"appVersion", "mac", "deviceType", "osName", "osVersion", "resolution", "uniqueId", "language"}) {
                    d.addProperty(k, req.param(k, ""));
                }
                JsonObject r = new JsonObject();
                r.addProperty("deviceId", Store.str(d, "deviceId"));
                r.addProperty("aesKey", Store.str(d, "aesKey"));
                return r;
            }
        });

        s.route("/m/system/getAppKey", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject r = new JsonObject();
                r.addProperty("qiniuToken", UploadApi.newUploadToken(req.store()));
                r.addProperty("qiniuDomain", s.url() + "/files");
                r.addProperty("ronglianAppKey", "standin-ronglian-appkey");
                r.addProperty("ronglianToken", "standin-ronglian-token");
                r.addProperty("ronglianAUTHTOKEN", "standin-ronglian-authtoken");
                r.addProperty("ronglianACCOUNTSID", "standin-ronglian-accountsid");
                return r;
            }
        });

        s.route("/m/user/open/login", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Map<String, String> p = decryptParams(req);
                JsonObject u = req.store().userByPhone(p.get("phone"));
                String password = p.get("password");
                if (u == null || password == null || !password.equalsIgnoreCase(Store.str(u, "password"))) {
                    throw ApiError.fail("手机号或密码错误");
                }
                String userId = Store.str(u, "userId");
                String token = req.store().newLoginToken(userId);
                u.addProperty("deviceId", req.deviceId());
                u.addProperty("lastLoginTime", Store.now());
                JsonObject user = new JsonObject();
                for (String k : new String[] {"id", "userId", "phone", "nickname", "headPortrait", "gender", "birthDate", "city"}) {
                    user.addProperty(k, Store.str(u, k));
                }
                JsonObject r = new JsonObject();
                r.add("user", user);
                r.addProperty("token", token);
                r.addProperty("rcToken", Store.str(u, "rcToken"));
                r.addProperty("rcUserId", Store.str(u, "rcUserId"));
                // The payment fields are the same fixed placeholder strings on every login here,
                // so they cannot set up a real payment.
                r.addProperty("alipaySeller", "standin-alipay-seller");
                r.addProperty("alipayPartner", "standin-alipay-partner");
                r.addProperty("alipayPrivateKey", "standin-alipay-private-key");
                r.addProperty("wxpayAppid", "standin-wxpay-appid");
                r.addProperty("wxpayMchId", "standin-wxpay-mchid");
                r.addProperty("wxpayPartnerKey", "standin-wxpay-partner-key");
                req.setMessage("登录成功");
                return r;
            }
        });

        s.route("/m/user/open/checkRegisterUserPhone", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String phone = phoneOf(decryptParams(req));
                if (req.store().userByPhone(phone) != null) {
                    throw ApiError.fail("该手机号已注册");
                }
                sendCode(req, phone);
                return null;
            }
        });

        s.route("/m/user/open/checkUserPhoneExists", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String phone = phoneOf(decryptParams(req));
                if (req.store().userByPhone(phone) == null) {
                    throw ApiError.fail("该手机号未注册");
                }
                sendCode(req, phone);
                return null;
            }
        });

        s.route("/m/user/open/checkVerificationCode", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                req.store().checkCode(req.require("phone"), req.require("verificationCode"));
                req.setMessage("验证成功");
                return null;
            }
        });

        s.route("/m/user/open/insertRegisterAppUser", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Map<String, String> p = decryptParams(req);
                String phone = phoneOf(p);
                String password = p.get("password");
                if (password == null || password.isEmpty()) {
                    throw ApiError.fail("请输入密码");
                }
                if (req.store().userByPhone(phone) != null) {
                    throw ApiError.fail("该手机号已注册");
                }
                req.store().consumeVerified(phone);
                JsonObject u = req.store().addUser(phone, password, p.get("nickname"), p.get("gender"),
                        p.get("birthDate"), p.get("city"), p.get("clientId"));
                req.server().log("registered user " + Store.str(u, "userId") + " phone " + phone);
                req.setMessage("注册成功");
                return null;
            }
        });

        s.route("/m/user/open/updateAppUserPassword", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Map<String, String> p = decryptParams(req);
                String phone = phoneOf(p);
                String password = p.get("password");
                JsonObject u = req.store().userByPhone(phone);
                if (u == null) {
                    throw ApiError.fail("该手机号未注册");
                }
                if (password == null || password.isEmpty()) {
                    throw ApiError.fail("请输入密码");
                }
                req.store().consumeVerified(phone);
                u.addProperty("password", password);
                u.addProperty("updateTime", Store.now());
                req.setMessage("密码修改成功");
                return null;
            }
        });

        s.route("/m/user/logout", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                req.store().dropLoginToken(req.userId());
                req.setMessage("退出成功");
                return null;
            }
        });

        s.route("/m/user/getUserInfoByUserId", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject u = req.user();
                JsonObject r = new JsonObject();
                r.addProperty("accountBalance", req.store().balanceText(Store.str(u, "userId")));
                r.addProperty("age", age(Store.str(u, "birthDate")));
                r.addProperty("credit", "0");
                r.addProperty("isdel", "0");
                r.addProperty("loginType", "0");
                r.addProperty("secretPassword", Store.str(u, "password"));
                r.addProperty("username", Store.str(u, "phone"));
                for (String k : new String[] {"id", "userId", "address", "birthDate", "city", "createTime", "email", "fullname",
                        "gender", "headPortrait", "nickname", "phone", "updateTime"}) {
                    r.addProperty(k, Store.str(u, k));
                }
                return r;
            }
        });

        s.route("/m/user/updateAppUser", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject u = req.user();
                String phone = req.param("phone");
                if (phone != null && !phone.trim().isEmpty() && !phone.trim().equals(Store.str(u, "phone"))) {
                    if (req.store().userByPhone(phone.trim()) != null) {
                        throw ApiError.fail("该手机号已被使用");
                    }
                    u.addProperty("phone", phone.trim());
                }
                // The screen shows the stored hash in its password box and sends it back unchanged;
                // anything else typed there is a new plain password.
                String secret = req.param("secretPassword");
                if (secret != null && !secret.isEmpty() && !secret.equalsIgnoreCase(Store.str(u, "password"))) {
                    u.addProperty("password", md5(secret));
                }
                for (String k : new String[] {"fullname", "nickname", "email", "birthDate", "gender", "city", "headPortrait"}) {
                    String v = req.param(k);
                    if (v != null) {
                        u.addProperty(k, v);
                    }
                }
                u.addProperty("updateTime", Store.now());
                JsonObject r = new JsonObject();
                r.addProperty("headPortrait", Store.str(u, "headPortrait"));
                req.setMessage("修改成功");
                return r;
            }
        });

        s.route("/m/user/open/getUserProtocol", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject r = new JsonObject();
                r.addProperty("content", Store.str(req.store().seed(), "userProtocol"));
                return r;
            }
        });

        s.route("/m/user/getAboutUs", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject r = new JsonObject();
                r.addProperty("content", Store.str(req.store().seed(), "aboutUs"));
                return r;
            }
        });
    }

    /**
     * The `params` field: Base64 (with line breaks) of JNCryptor AES256 ciphertext of UTF-8
     * "k=v&k=v", keyed by the AES key of the device the `deviceId` header names.
     */
    static Map<String, String> decryptParams(Request req) {
        String key = req.store().aesKey(req.deviceId());
        if (key == null) {
            throw ApiError.fail("设备未注册");
        }
        String params = req.param("params");
        if (params == null || params.trim().isEmpty()) {
            throw ApiError.fail("缺少参数 params");
        }
        String text;
        try {
            // A '+' that arrived unencoded reads as a space; Base64 never holds spaces.
            byte[] data = Base64.getMimeDecoder().decode(params.replace(' ', '+'));
            text = new String(new AES256JNCryptor().decryptData(data, key.toCharArray()), StandardCharsets.UTF_8);
        } catch (CryptorException | IllegalArgumentException e) {
            throw ApiError.fail("参数解密失败");
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static String phoneOf(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.trim().matches("\\d{11}")) {
            throw ApiError.fail("请输入正确的手机号");
        }
        return phone.trim();
    }

    /** Makes a code and "sends" it: the log line stands in for the SMS gateway. */
    private static void sendCode(Request req, String phone) {
        String code = req.store().newCode(phone);
        req.server().log("SMS to " + phone + ": verification code " + code);
        req.setMessage("验证码已发送");
    }

    private static String age(String birthDate) {
        if (birthDate.length() < 4 || !birthDate.substring(0, 4).matches("\\d{4}")) {
            return "";
        }
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthDate.substring(0, 4)));
    }

    static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
