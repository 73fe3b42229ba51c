// Stand-in server module: the home tab's banners (PNG files drawn at start), areas, departments, and the balance on the mine tab.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class HomeApi implements Module {

    @Override
    public void register(final StandInServer s) {
        for (JsonObject b : s.store().table("banners")) {
            String color = Store.str(b, "color");
            s.store().putFile(Store.str(b, "file"), banner(640, 240, color.isEmpty() ? 0x2E86DE : Integer.parseInt(color.replace("#", ""), 16)));
        }

        s.route("/m/user/open/getHomePageAdvertisementList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonArray list = new JsonArray();
                for (JsonObject b : req.store().table("banners")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", Store.str(b, "id"));
                    o.addProperty("title", Store.str(b, "title"));
                    o.addProperty("imgUrl", s.url() + "/files/" + Store.str(b, "file"));
                    list.add(o);
                }
                return listResult(list);
            }
        });

        s.route("/m/user/open/getAreaList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return listResult(copy(req.store(), "areas", "id", "cityId", "cityIndex", "isShow", "name", "provinceId"));
            }
        });

        s.route("/m/user/open/getDeptList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                return listResult(copy(req.store(), "depts", "id", "deptId", "name", "parentId", "isLeaf", "sequence", "createTime", "updateTime"));
            }
        });

        s.route("/m/user/getUserRechargeInformation", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject r = new JsonObject();
                r.addProperty("accountBalance", req.store().balanceText(req.userId()));
                return r;
            }
        });
    }

    private static JsonArray copy(Store st, String table, String... fields) {
        JsonArray list = new JsonArray();
        for (JsonObject row : st.table(table)) {
            JsonObject o = new JsonObject();
            for (String f : fields) {
                o.addProperty(f, Store.str(row, f));
            }
            list.add(o);
        }
        return list;
    }

    private static JsonObject listResult(JsonArray list) {
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** A banner picture: the color fading to a lighter shade, with a light band across the middle. */
    static byte[] banner(int w, int h, int rgb) {
        int r0 = (rgb >> 16) & 0xff;
        int g0 = (rgb >> 8) & 0xff;
        int b0 = rgb & 0xff;
        byte[] raw = new byte[h * (1 + w * 3)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            boolean band = y > h * 2 / 5 && y < h * 3 / 5;
            for (int x = 0; x < w; x++) {
                double t = band ? 0.7 : 0.45 * x / w;
                raw[i++] = (byte) (r0 + (255 - r0) * t);
                raw[i++] = (byte) (g0 + (255 - g0) * t);
                raw[i++] = (byte) (b0 + (255 - b0) * t);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream dz = new DeflaterOutputStream(z);
            dz.write(raw);
            dz.close();
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
