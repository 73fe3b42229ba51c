/*
 * Drives the consultation chat end to end under Robolectric: an AppDriver logs a fresh user in,
 * ChatSteps sets up discussions, consultations and doctor messages on the server, and the
 * assertions read the visible texts, the message list and the server's Store. The first test sends
 * texts and a picture, gets a reply, reopens the chat from the consultations tab, saves the
 * picture and closes the consultation through to the rating screen. The second checks unread
 * counts, the read state and the refresh on the UPDATACHATLIST broadcast. The third checks a rated
 * consultation opened under a Turkish default locale, and one closed before any reply. Each test
 * makes its own new user, and server rows are read or changed inside synchronized blocks on the
 * store.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelor.patient.activity.PhotoActivity;
import com.garvelor.patient.activity.PingActivity;
import com.garvelor.patient.bean.DoctorBean;
import com.google.gson.JsonObject;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.server.Store;

/** J27: the consultation chat, from a new discussion to the rating prompt, and the consultations tab after it. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void chatSendsRepliesClosesAndAsksToRate() throws Exception {
        AppDriver d = new AppDriver();
        String phone = AppDriver.newUser();
        Activity main = d.login(phone, "123456");
        ChatSteps.waitConnected(d);

        // The discussion, as the text consultation screen makes it after paying.
        final String[] disc = new String[1];
        // The discussion is created directly through the IM client, with the user and doctor_1001
        // as members. The one-element array lets the callback hand the id out. onError leaves it
        // null, so the wait below then times out.
        RongIM.getInstance().getRongIMClient().createDiscussion("张建国", Arrays.asList("user_" + ChatSteps.userId(phone), "doctor_1001"),
                new RongIMClient.CreateDiscussionCallback() {
                    @Override
                    public void onSuccess(String id) {
                        disc[0] = id;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        d.waitFor("the discussion", 10000, () -> disc[0] != null);
        // The returned question is read again after closing, under the store lock, to check
        // isclosed.
        JsonObject question = ChatSteps.consultation(ChatSteps.userId(phone), "1001", disc[0]);
        ChatSteps.keepOnDevice("1001", "张建国", disc[0]);
        RongIM.getInstance().startDiscussionChat(main, disc[0], "讨论组");
        // follow opens the activity the app has just started, here the chat screen that
        // startDiscussionChat asked for.
        Activity chat = d.follow();
        assertEquals(ConversationActivity.class, chat.getClass());
        d.waitForText("心血管内科 主任医师");
        assertTrue(d.texts().toString(), d.texts().containsAll(Arrays.asList("张建国", "浙江大学医学院附属第一医院", "请等待医生回复", "结束咨询")));

        // Two texts and a picture from the gallery.
        d.waitForText("[输入消息]");
        ChatSteps.send(d, chat, "头疼三天了");
        ChatSteps.send(d, chat, "昨晚有点发烧");
        File picture = new File(chat.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 PNG in the cache dir is enough for an image message, and Uri.fromFile can
            // point at it.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        ChatSteps.withText(chat.getWindow().getDecorView(), TextView.class, "图片").performClick();
        Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker's request is answered as a gallery would: RESULT_OK with the file's Uri as
        // data.
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ChatSteps.clearStarted();
        // Three messages: the two texts and the picture.
        d.waitFor("three messages", 10000, () -> ChatSteps.messages(chat).size() == 3);

        // The doctor answers: the waiting bar goes.
        ChatSteps.doctorSays("1001", disc[0], "多喝水，注意休息");
        d.waitFor("the reply", 10000, () -> ChatSteps.messages(chat).size() == 4);
        // A short idle lets the screen hide layout_next after the list has updated.
        d.idle(200);
        assertEquals(View.GONE, chat.findViewById(R.id.layout_next).getVisibility());

        // Back to the main screen; the consultations tab lists it, and a tap reopens it in order.
        d.click(R.id.layout_back);
        ChatSteps.tab(d, main, R.id.tab_chat);
        d.waitForText("多喝水，注意休息");
        assertTrue(d.texts().containsAll(Arrays.asList("张建国", "咨询中")));
        // Row 0 is this user's only consultation.
        Activity again = ChatSteps.openRow(d, main, 0);
        d.waitFor("the messages", 10000, () -> ChatSteps.messages(again).size() == 4);
        List<Message> shown = ChatSteps.messages(again);
        assertEquals("头疼三天了", ((TextMessage) shown.get(0).getContent()).getContent());
        assertEquals("昨晚有点发烧", ((TextMessage) shown.get(1).getContent()).getContent());
        Uri remote = ((ImageMessage) shown.get(2).getContent()).getRemoteUri();
        // The picture was uploaded: its remote Uri sits under the server's /files/ path.
        assertTrue(remote.toString().startsWith(AppDriver.server().url() + "/files/"));
        assertEquals("doctor_1001", shown.get(3).getSenderUserId());
        // The reply shows the doctor's name followed by two spaces.
        d.waitFor("the doctor's name on the reply", 10000, () -> d.texts().stream().anyMatch(t -> t.startsWith("张建国  ")));

        // A tap on the picture opens it, and it can be saved.
        ListView rows = ChatSteps.messageList(again);
        // getChildAt counts only the visible children, so the adapter position 2 (the picture) is
        // shifted by the first visible position. With first visible 0, child 2 is taken.
        ViewGroup row = (ViewGroup) rows.getChildAt(2 - rows.getFirstVisiblePosition());
        List<ImageView> images = new java.util.ArrayList<>();
        ChatSteps.collect(row, ImageView.class, images);
        // Of the row's image views, only the one whose parent's first child is a TextView is
        // tapped, and that tap is expected to open PhotoActivity.
        images.stream().filter(i -> ((ViewGroup) i.getParent()).getChildAt(0) instanceof TextView).findFirst().get().performClick();
        Activity photo = d.follow();
        assertEquals(PhotoActivity.class, photo.getClass());
        // Save is tapped again and again until the toast is no longer the "still downloading"
        // message.
        d.waitFor("the download", 10000, () -> {
            d.click(R.id.layout_right);
            return !"正在下载，请稍后保存！".equals(d.lastToast());
        });
        assertTrue(d.lastToast(), d.lastToast().startsWith("文件保存成功！\n"));
        // The success toast carries the saved path after its newline, so cutting off the prefix
        // leaves the file.
        File saved = new File(d.lastToast().substring("文件保存成功！\n".length()));
        assertTrue(saved.length() > 0);
        d.click(R.id.layout_back);

        // Closing: confirm, the bar asks to rate, the question and its order are finished.
        d.click(R.id.layout_right);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认结束本次咨询？", shadowOf(confirm).getMessage().toString());
        // The neutral button is the confirm choice of this dialog.
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        d.waitForText("立即评价");
        Store st = ChatSteps.store();
        synchronized (st) {
            // Closing updates the server: the question gets isclosed "1", and its order gets state
            // "2" with the name 已结束.
            assertEquals("1", Store.str(question, "isclosed"));
            JsonObject order = st.find("orders", "questionId", Store.str(question, "questionId"));
            assertEquals("2", Store.str(order, "state"));
            assertEquals("已结束", Store.str(order, "stateName"));
        }
        // layout_next now shows 立即评价. Tapping it finishes the chat and starts PingActivity with
        // type "0" and this doctor.
        d.click(R.id.layout_next);
        assertTrue(again.isFinishing());
        Activity ping = d.follow();
        assertEquals(PingActivity.class, ping.getClass());
        assertEquals("0", ping.getIntent().getStringExtra("type"));
        assertEquals("1001", ((DoctorBean) ping.getIntent().getSerializableExtra("data")).getDoctorId());
        ping.finish();
        ChatSteps.backTo(d, main);

        // The tab shows it ended.
        d.waitFor("the ended state", 10000, () -> d.texts().contains("已结束"));
        assertFalse(d.texts().contains("咨询中"));
    }

    /** J7's consultations tab: unread counts, the state, a tap opening the chat, and the refresh on UPDATACHATLIST. */
    @Test
    public void consultationsTabListsUnreadAndRefreshes() throws Exception {
        AppDriver d = new AppDriver();
        String phone = AppDriver.newUser();
        String uid = ChatSteps.userId(phone);
        // The consultation and both doctor replies exist before login, so the tab first shows an
        // unread count of 2.
        String disc = ChatSteps.askedConsultation(uid, "1001", "张建国", "咳嗽一周了");
        ChatSteps.doctorSays("1001", disc, "有痰吗？");
        ChatSteps.doctorSays("1001", disc, "发烧吗？");
        Activity main = d.login(phone, "123456");
        ChatSteps.keepOnDevice("1001", "张建国", disc);
        ChatSteps.tab(d, main, R.id.tab_chat);
        d.waitForText("发烧吗？");
        assertTrue(d.texts().toString(), d.texts().containsAll(Arrays.asList("张建国", "2")));
        // While the row shows an unread count, the 咨询中 state label is absent. After reading, both
        // are checked again below.
        assertFalse(d.texts().contains("咨询中"));

        // Opening it reads it: no waiting bar, since the doctor has answered.
        Activity chat = ChatSteps.openRow(d, main, 0);
        // Three messages: the patient's question and the two replies.
        d.waitFor("the messages", 10000, () -> ChatSteps.messages(chat).size() == 3);
        // The waiting bar is absent because the doctor has already replied.
        assertFalse(d.texts().contains("请等待医生回复"));
        d.click(R.id.layout_back);
        ChatSteps.backTo(d, main);
        d.waitFor("the read state", 10000, () -> d.texts().contains("咨询中") && !d.texts().contains("2"));

        // A new consultation is sent (PayIMEndFragment then broadcasts UPDATACHATLIST): it comes first.
        String second = ChatSteps.askedConsultation(uid, "1002", "", "孩子发烧38度");
        // The broadcast is sent by hand, as PayIMEndFragment would send it after a new
        // consultation.
        main.sendBroadcast(new Intent(com.garvelor.patient.fragment.BaseFragment.UPDATACHATLIST));
        d.waitForText("孩子发烧38度");
        ListView rows = (ListView) main.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        // The newer consultation is listed before the older one.
        assertTrue(d.texts().indexOf("孩子发烧38度") < d.texts().indexOf("发烧吗？"));
        // Opening row 0 starts a chat whose intent Uri carries the new discussion as targetId.
        assertEquals(second, ChatSteps.openRow(d, main, 0).getIntent().getData().getQueryParameter("targetId"));
    }

    /** A rated consultation offers nothing more; one closed before any reply keeps its rating prompt when the reply comes. */
    @Test
    public void closedConsultationsKeepTheirBar() throws Exception {
        AppDriver d = new AppDriver();
        String phone = AppDriver.newUser();
        String uid = ChatSteps.userId(phone);
        String rated = ChatSteps.askedConsultation(uid, "1003", "王", "上次的检查结果");
        // The first consultation is marked closed and evaluated directly on its server row.
        synchronized (ChatSteps.store()) {
            JsonObject q = ChatSteps.store().find("questions", "discussionId", rated);
            q.addProperty("isclosed", "1");
            q.addProperty("isEvaluation", "1");
        }
        // Made later, this one is listed first, so the rated one is row 1.
        String open = ChatSteps.askedConsultation(uid, "1001", "张建国", "胸口闷");
        Activity main = d.login(phone, "123456");
        ChatSteps.tab(d, main, R.id.tab_chat);
        d.waitForText("上次的检查结果");

        // Opened under a locale that upper-cases i its own way.
        Locale locale = Locale.getDefault();
        // Under a Turkish locale, upper-casing i gives a dotted capital İ. The default is restored
        // in finally, so later tests run under their usual locale.
        Locale.setDefault(new Locale("tr", "TR"));
        Activity first;
        try {
            first = ChatSteps.openRow(d, main, 1);
            d.waitForText("已评价");
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(d.texts().contains("已解答"));
        // A rated consultation offers no close button.
        assertFalse(d.texts().contains("结束咨询"));
        d.click(R.id.layout_next);
        // Tapping the bar of a rated consultation neither finishes the chat nor starts any screen.
        assertFalse(first.isFinishing());
        assertEquals(null, shadowOf(d.app()).peekNextStartedActivity());
        d.click(R.id.layout_back);

        // Closed before the doctor answered (and never kept on this device): the answer leaves the prompt.
        Activity chat = ChatSteps.openRow(d, main, 0);
        d.waitForText("请等待医生回复");
        d.click(R.id.layout_right);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        d.waitForText("立即评价");
        ChatSteps.doctorSays("1001", open, "抱歉刚看到");
        // Two messages: the question and the late answer.
        d.waitFor("the answer", 10000, () -> ChatSteps.messages(chat).size() == 2);
        d.idle(200);
        // The rating prompt set by the close stays visible after the answer, unlike the first
        // test, where an answer hid the waiting bar.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_next).getVisibility());
        assertTrue(d.texts().contains("立即评价"));
    }
}
