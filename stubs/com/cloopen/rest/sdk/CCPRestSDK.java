// Stand-in for the Cloopen (容联) telephony REST client CCPRestSDK: checks its inputs and answers like the service (statusCode "000000" on success) without placing calls.
package com.cloopen.rest.sdk;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class CCPRestSDK {
    private static final String TAG = "CCPRestSDK";
    private static final String OK = "000000";

    private String serverIp;
    private int serverPort;
    private String accountSid;
    private String accountToken;
    private String subAccountSid;
    private String subAccountToken;
    private String appId;

    public void init(String serverIp, String serverPort) {
        this.serverIp = serverIp;
        try {
            this.serverPort = Integer.parseInt(serverPort == null ? "" : serverPort.trim());
        } catch (NumberFormatException e) {
            this.serverPort = 0;
        }
    }

    public void setAccount(String accountSid, String accountToken) {
        this.accountSid = accountSid;
        this.accountToken = accountToken;
    }

    public void setSubAccount(String subAccountSid, String subAccountToken) {
        this.subAccountSid = subAccountSid;
        this.subAccountToken = subAccountToken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The application's sub accounts (one here, derived from the account and app id):
     * data.SubAccount is a list of maps with subAccountSid, subToken, dateCreated.
     */
    public HashMap<String, Object> getSubAccounts(String startNo, String offset) {
        HashMap<String, Object> error = checkServer();
        if (error == null) {
            error = empty(accountSid, "172006", "主帐号为空");
        }
        if (error == null) {
            error = empty(accountToken, "172007", "主帐号令牌为空");
        }
        if (error == null) {
            error = empty(appId, "172012", "应用ID为空");
        }
        if (error != null) {
            return error;
        }
        // The server's list is not fetched; at most one sub account is made, with ids from
        // name-based UUIDs of the account, token and app id, so repeated calls give the same ids,
        // and totalCount stays "1" even when the list is empty.
        int start = number(startNo, 0);
        ArrayList<Object> list = new ArrayList<Object>();
        if (start == 0 && number(offset, 1) > 0) {
            HashMap<String, Object> sub = new HashMap<String, Object>();
            sub.put("subAccountSid", id("sub:" + accountSid + ":" + appId));
            sub.put("subToken", id("token:" + accountSid + ":" + accountToken + ":" + appId));
            sub.put("friendlyName", appId);
            sub.put("dateCreated", now());
            list.add(sub);
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("totalCount", "1");
        data.put("SubAccount", list);
        return ok(data);
    }

    /**
     * A two-way call request (callback): needs the sub account, app id and both numbers; answers
     * data.CallBack with callSid and dateCreated.
     */
    public HashMap<String, Object> callback(String from, String to, String customerSerNum, String fromSerNum,
                                            String promptTone, String alwaysPlay, String terminalDtmf,
                                            String userData, String maxCallTime, String hangupCdrUrl,
                                            String needBothCdr, String needRecord, String countDownTime,
                                            String countDownPrompt) {
        HashMap<String, Object> error = checkServer();
        if (error == null) {
            error = empty(subAccountSid, "172008", "子帐号为空");
        }
        if (error == null) {
            error = empty(subAccountToken, "172009", "子帐号令牌为空");
        }
        if (error == null) {
            error = empty(appId, "172012", "应用ID为空");
        }
        if (error == null) {
            error = empty(from, "172013", "主叫号码为空");
        }
        if (error == null) {
            error = empty(to, "172013", "被叫号码为空");
        }
        if (error == null && maxCallTime != null && maxCallTime.length() > 0 && number(maxCallTime, -1) < 0) {
            error = fail("172014", "最大通话时长格式错误");
        }
        if (error != null) {
            return error;
        }
        // From here the answer is built locally, unlike the real client, which sends the request
        // to the REST server: no call is placed, callSid is random and the other optional
        // arguments go unused.
        Log.i(TAG, "callback requested, max call time " + maxCallTime);
        HashMap<String, Object> call = new HashMap<String, Object>();
        call.put("callSid", UUID.randomUUID().toString().replace("-", ""));
        call.put("dateCreated", now());
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("CallBack", call);
        return ok(data);
    }

    private HashMap<String, Object> checkServer() {
        HashMap<String, Object> error = empty(serverIp, "172004", "IP为空");
        if (error == null && serverPort <= 0) {
            error = fail("172005", "端口错误");
        }
        return error;
    }

    private static HashMap<String, Object> empty(String value, String code, String message) {
        return value == null || value.trim().length() == 0 ? fail(code, message) : null;
    }

    private static HashMap<String, Object> fail(String code, String message) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("statusCode", code);
        result.put("statusMsg", message);
        return result;
    }

    private static HashMap<String, Object> ok(HashMap<String, Object> data) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("statusCode", OK);
        result.put("statusMsg", "成功");
        result.put("data", data);
        return result;
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
