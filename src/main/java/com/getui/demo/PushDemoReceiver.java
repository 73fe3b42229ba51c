/*
 * Handles push broadcasts by switching on the integer "action" in the intent extras. For action
 * 10001 it acknowledges the message and parses the payload as JSON. Depending on "type", it either
 * stores content and logo and broadcasts NUM_CHANGE2, or bumps a stored counter, broadcasts
 * NUM_CHANGE and posts a notification that opens a matching activity. For action 10002 it saves
 * the client id and broadcasts CID_CHANGE; other actions are ignored.
 */
package com.getui.demo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvelor.patient.MainActivity;
import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;
import com.garvelor.patient.activity.SystemTZActivity;
import com.garvelor.patient.activity.YYTZActivity;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.fragment.BaseFragment;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        // getInt returns 0 when "action" is absent, so such intents fall to default.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // 第三方回执调用接口
                PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

                String contentTitle = "系统通知";
                // A missing payload leaves msg empty, so the JSON parse below throws and no
                // notification is posted.
                String msg = "";
                if (payload != null) {
                    // Decodes the bytes with the platform default charset.
                    msg = new String(payload);
                    LogUtils.e("透传消息：" + msg);
                }
                Context myContext = MyApplication.getIns().getApplicationContext();

                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // optInt gives 0 when "type" is missing, so such messages are handled like
                    // type 0.
                    int type = jsonObject.optInt("type");
                    Intent it = null;
                    if (type == 1 || type == 0) {
                        // Read-then-write increment, e.g. a stored 3 becomes 4; the read and write
                        // are separate calls, not one atomic step.
                        int sysCount = ConfigUtil.getPreferenceConfig(context).getInt("systemCount", 0);
                        ConfigUtil.getPreferenceConfig(context).setInt("systemCount", sysCount + 1);
                        it = new Intent(myContext, SystemTZActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else if (type == 2) {//预约
                        int yyCount = ConfigUtil.getPreferenceConfig(context).getInt("yyCount", 0);
                        ConfigUtil.getPreferenceConfig(context).setInt("yyCount", yyCount + 1);
                        it = new Intent(myContext, YYTZActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else if (type == 10) {
                        ConfigUtil.getPreferenceConfig(context).setString("nowcontent", jsonObject.optString("content"));
                        ConfigUtil.getPreferenceConfig(context).setString("logo", jsonObject.optString("logo"));
                        context.sendBroadcast(new Intent(BaseFragment.NUM_CHANGE2));
                        // Leaves the switch from inside the try, so type 10 skips NUM_CHANGE and
                        // the notification.
                        break;
                    } else {
                        // Any other type, e.g. 5, still notifies but opens MainActivity without
                        // touching a counter.
                        it = new Intent(myContext, MainActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    // Sent after the counter write for types 0, 1 and 2, so the stored count is
                    // already updated.
                    context.sendBroadcast(new Intent(BaseFragment.NUM_CHANGE));
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    long when = System.currentTimeMillis();
                    Notification notification = new Notification();
                    notification.tickerText = contentTitle;
                    notification.when = when;
                    notification.icon = R.drawable.icon;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults = Notification.DEFAULT_ALL;
                    PendingIntent contentIntent = PendingIntent.getActivity(myContext, 0, it, 0);
                    notification.contentIntent = contentIntent;
                    // Title and text are set through extras; missing keys become empty strings via
                    // optString.
                    notification.extras.putCharSequence(Notification.EXTRA_TITLE, jsonObject.optString("title"));
                    notification.extras.putCharSequence(Notification.EXTRA_TEXT, jsonObject.optString("content"));
                    // The posting time, truncated to int, is the notification id, so messages
                    // posted in different milliseconds do not replace each other.
                    mNotificationManager.notify((int) when, notification);
                } catch (JSONException e) {
                    // A malformed payload is only printed; the counters, broadcasts and
                    // notification for it are skipped.
                    e.printStackTrace();
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                LogUtils.e("個推綁定clientid:" + cid);
                ConfigUtil.getPreferenceConfig(context).getString("cid", "");

                // Replaces any earlier id, and is written before CID_CHANGE is broadcast.
                ConfigUtil.getPreferenceConfig(context).setString("cid", cid);
                context.sendBroadcast(new Intent(BaseFragment.CID_CHANGE));
                break;

            default:
                break;
        }
    }
}
