// Stand-in server module: trade numbers for the outside pay channel (GETTRADENO) and the channel's paid notification that settles them.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Table "trades": tradeNo, userId, doctorId, type, price (number, the amount to pay), state ("0"
 * unpaid, "1" paid), status (the channel's last status), createTime, paidTime, params (every
 * parameter GETTRADENO got), couponNumber (the coupon taken off the price, "" for none; it is
 * marked used when the trade is paid). Type "7" is a recharge: paying it credits the balance. For other
 * types the trade is only marked paid and the event "tradePaid" is fired with the row, for the
 * module that sells the service.
 */
public class TradeApi implements Module {

    public static final String RECHARGE = "7";

    @Override
    public void register(StandInServer s) {
        s.route("/m/user/getTradeNo", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                Store st = req.store();
                String userId = req.userId();
                String type = req.require("type");
                double price = amountOf(st, type, req);
                JsonObject coupon = usableCoupon(st, userId, type, req.param("couponNumber", ""));
                if (coupon != null) {
                    price = Store.round2(Math.max(0, price - Double.parseDouble(Store.str(coupon, "price"))));
                }
                JsonObject params = new JsonObject();
                for (Map.Entry<String, String> e : req.params().entrySet()) {
                    params.addProperty(e.getKey(), e.getValue());
                }
                JsonObject t = new JsonObject();
                t.addProperty("tradeNo", st.newId("T"));
                t.addProperty("userId", userId);
                t.addProperty("doctorId", req.param("doctorId", ""));
                t.addProperty("type", type);
                t.addProperty("price", price);
                t.addProperty("couponNumber", coupon == null ? "" : Store.str(coupon, "couponNumber"));
                t.addProperty("state", "0");
                t.addProperty("status", "");
                t.addProperty("createTime", Store.now());
                t.add("params", params);
                st.table("trades").add(t);
                JsonObject r = new JsonObject();
                r.addProperty("tradeNo", Store.str(t, "tradeNo"));
                r.addProperty("type", type);
                r.addProperty("price", String.valueOf(price));
                r.addProperty("amount", String.valueOf(price));
                return r;
            }
        });

        // The pay channel's server-to-server notification (a test or a person plays the channel).
        s.route("/pay/notify", new Handler() {
            @Override
            public JsonObject handle(Request req) throws Exception {
                Store st = req.store();
                JsonObject t = st.find("trades", "tradeNo", req.require("tradeNo"));
                if (t == null) {
                    throw ApiError.fail("交易不存在");
                }
                double price = t.get("price").getAsDouble();
                String amount = req.param("amount");
                if (amount != null && !amount.isEmpty() && Math.abs(Double.parseDouble(amount) - price) > 0.001) {
                    throw ApiError.fail("金额不符");
                }
                String status = req.param("status", "");
                JsonObject r = new JsonObject();
                r.addProperty("tradeNo", Store.str(t, "tradeNo"));
                if ("1".equals(Store.str(t, "state"))) {
                    r.addProperty("state", "1");
                    req.setMessage("已处理");
                    return r;
                }
                t.addProperty("status", status);
                if (!"TRADE_SUCCESS".equals(status) && !"TRADE_FINISHED".equals(status)) {
                    req.server().log("trade " + Store.str(t, "tradeNo") + " not paid: " + status);
                    r.addProperty("state", Store.str(t, "state"));
                    return r;
                }
                t.addProperty("state", "1");
                t.addProperty("paidTime", Store.now());
                String userId = Store.str(t, "userId");
                JsonObject coupon = st.find("coupons", "couponNumber", Store.str(t, "couponNumber"));
                if (coupon != null) {
                    coupon.addProperty("isuse", "1");
                }
                if (RECHARGE.equals(Store.str(t, "type"))) {
                    st.addBalance(userId, price);
                    req.server().log("recharge " + price + " to user " + userId + ", balance " + st.balanceText(userId));
                }
                req.server().fire("tradePaid", t);
                r.addProperty("state", "1");
                r.addProperty("accountBalance", st.balanceText(userId));
                return r;
            }
        });
    }

    /**
     * The amount before any coupon: a service's price (PayApi.servicePrice); else the `price`
     * parameter when given; else the price of the
     * doctor's package (`vipServiceId`), or of the thanks (`regardId`, table "regards").
     */
    static double amountOf(Store st, String type, Request req) {
        Double price = PayApi.servicePrice(st, req.userId(), type, req.params());
        String p = req.param("price");
        if (price == null && p != null && !p.trim().isEmpty()) {
            try {
                price = Double.parseDouble(p.trim());
            } catch (NumberFormatException e) {
                throw ApiError.fail("金额错误");
            }
        }
        String vipServiceId = req.param("vipServiceId", "");
        if (price == null && !vipServiceId.isEmpty()) {
            for (JsonObject d : st.table("doctors")) {
                if (d.has("vipServices")) {
                    for (JsonElement e : d.getAsJsonArray("vipServices")) {
                        if (vipServiceId.equals(Store.str(e.getAsJsonObject(), "vipServiceId"))) {
                            price = Double.parseDouble(Store.str(e.getAsJsonObject(), "price"));
                        }
                    }
                }
            }
        }
        String regardId = req.param("regardId", "");
        if (price == null && !regardId.isEmpty()) {
            JsonObject regard = st.find("regards", "regardId", regardId);
            if (regard != null) {
                String rp = Store.str(regard, "price");
                if (rp.isEmpty()) {
                    rp = Store.str(regard, "regardPrice");
                }
                if (!rp.isEmpty()) {
                    price = Double.parseDouble(rp);
                }
            }
        }
        if (price == null || price <= 0) {
            throw ApiError.fail("无法确定支付金额");
        }
        return Store.round2(price);
    }

    /** The user's coupon with that number if it is unused and not expired (never for a recharge), else null. */
    static JsonObject usableCoupon(Store st, String userId, String type, String couponNumber) {
        if (couponNumber.isEmpty() || RECHARGE.equals(type)) {
            return null;
        }
        JsonObject c = st.find("coupons", "couponNumber", couponNumber);
        if (c != null && userId.equals(Store.str(c, "userId")) && "0".equals(Store.str(c, "isuse"))
                && Store.str(c, "expireDate").compareTo(Store.day(0)) >= 0) {
            return c;
        }
        return null;
    }
}
