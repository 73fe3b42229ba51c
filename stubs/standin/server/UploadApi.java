// Stand-in server module: Qiniu's form upload (POST multipart to "/", as qiniu-android-sdk 7.2.3 sends it) and the stored files under /files/<key>.
package standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Table "uploadTokens": token, deadline (unix seconds). GETAPPKEY hands them out; an upload needs
 * one that is known and not past its deadline. The token has Qiniu's shape
 * (accessKey:sign:urlsafe-base64 policy with scope and deadline), which the SDK parses before it
 * sends anything. Stored files keep their key; without a key the file's hash becomes the key.
 */
public class UploadApi implements Module {

    private static final int BLOCK = 4 * 1024 * 1024;

    @Override
    public void register(StandInServer s) {
        s.rawRoute("/", new RawHandler() {
            @Override
            public void handle(Request req) throws Exception {
                req.setResponseHeader("X-Reqid", "standin-" + req.store().next("reqid"));
                if (!"POST".equalsIgnoreCase(req.method())) {
                    req.replyJson(405, error("only POST"));
                    return;
                }
                String type = req.header("Content-Type");
                Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (bm == null || !bm.find()) {
                    req.replyJson(400, error("not a multipart form"));
                    return;
                }
                Map<String, String> fields = new HashMap<String, String>();
                byte[] file = null;
                String fileName = null;
                for (Object[] part : parts(req.body(), bm.group(1))) {
                    String name = (String) part[0];
                    if ("file".equals(name)) {
                        fileName = (String) part[1];
                        file = (byte[]) part[2];
                    } else if (name != null) {
                        fields.put(name, new String((byte[]) part[2], StandardCharsets.UTF_8));
                    }
                }
                if (!tokenValid(req.store(), fields.get("token"))) {
                    req.replyJson(401, error("bad token"));
                    return;
                }
                if (file == null) {
                    req.replyJson(400, error("file not specified"));
                    return;
                }
                String crc = fields.get("crc32");
                if (crc != null && !crc.isEmpty()) {
                    CRC32 c = new CRC32();
                    c.update(file);
                    if (!crc.trim().equals(String.valueOf(c.getValue()))) {
                        req.replyJson(406, error("crc32 not match"));
                        return;
                    }
                }
                String hash = etag(file);
                String key = fields.get("key");
                if (key == null || key.isEmpty()) {
                    key = hash;
                }
                byte[] old = req.store().file(key);
                if (old != null && !Arrays.equals(old, file)) {
                    req.replyJson(614, error("file exists"));
                    return;
                }
                req.store().putFile(key, file);
                req.server().log("upload " + key + " (" + file.length + " bytes" + (fileName == null ? "" : ", " + fileName) + ")");
                JsonObject r = new JsonObject();
                r.addProperty("key", key);
                r.addProperty("hash", hash);
                req.replyJson(200, r);
            }
        });

        s.rawPrefix("/files/", new RawHandler() {
            @Override
            public void handle(Request req) throws Exception {
                String key = req.path().substring("/files/".length());
                byte[] data = req.store().file(key);
                if (data == null) {
                    req.reply(404, "text/plain; charset=utf-8", ("no file " + key).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                req.reply(200, contentType(key, data), data);
            }
        });
    }

    /** A new upload token, remembered in "uploadTokens". */
    public static String newUploadToken(Store st) {
        long hours = st.settings().has("uploadTokenHours") ? st.settings().get("uploadTokenHours").getAsLong() : 24;
        long deadline = System.currentTimeMillis() / 1000 + hours * 3600;
        String policy = "{\"scope\":\"standin\",\"deadline\":" + deadline + "}";
        // The middle part of the token is a random string here. Qiniu's tokens carry an HMAC-SHA1
        // signature of the encoded policy made with the secret key at that place. The SDK only
        // parses the policy part, so it accepts this shape.
        String token = "standin:" + Store.randomString(28) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        JsonObject row = new JsonObject();
        row.addProperty("token", token);
        row.addProperty("deadline", deadline);
        st.table("uploadTokens").add(row);
        return token;
    }

    /**
     * Qiniu checks a token's signature against the account's secret key. This stub accepts a token
     * only if it is in the "uploadTokens" table and its stored deadline has not passed. It never
     * reads the policy's scope.
     */
    static boolean tokenValid(Store st, String token) {
        JsonObject row = st.find("uploadTokens", "token", token);
        return row != null && row.get("deadline").getAsLong() >= System.currentTimeMillis() / 1000;
    }

    /** Qiniu's etag: urlsafe Base64 of 0x16 + SHA-1 (one 4 MB block), or 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String etag(byte[] data) throws NoSuchAlgorithmException {
        byte[] out;
        if (data.length <= BLOCK) {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
            out = new byte[21];
            out[0] = 0x16;
            System.arraycopy(sha, 0, out, 1, 20);
        } else {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int off = 0; off < data.length; off += BLOCK) {
                all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, off, Math.min(data.length, off + BLOCK))));
            }
            byte[] sha = all.digest();
            out = new byte[21];
            out[0] = (byte) 0x96;
            System.arraycopy(sha, 0, out, 1, 20);
        }
        return Base64.getUrlEncoder().encodeToString(out);
    }

    /** The parts of a multipart body: {name, filename or null, content}. */
    static java.util.List<Object[]> parts(byte[] body, String boundary) {
        java.util.List<Object[]> parts = new java.util.ArrayList<Object[]>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
                pos += 2;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headEnd < 0) {
                break;
            }
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) {
                break;
            }
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            parts.add(new Object[] {name.find() ? name.group(1) : null, file.find() ? file.group(1) : null,
                    Arrays.copyOfRange(body, headEnd + 4, end)});
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The type from the name's extension, else from the first bytes. */
    static String contentType(String name, byte[] data) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".webp")) {
            return "image/webp";
        } else if (n.endsWith(".amr")) {
            return "audio/amr";
        } else if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        } else if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (n.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        if (data.length >= 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        if (data.length >= 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 && (data[2] & 0xff) == 0xff) {
            return "image/jpeg";
        }
        if (data.length >= 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8') {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
