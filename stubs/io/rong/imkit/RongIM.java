// Small working replacement of Rong IMKit's RongIM over the stand-in server's IM store: init, connect, user info, listeners, input extensions and opening a discussion chat.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    private static volatile UserInfoProvider userInfoProvider;
    private static volatile boolean cacheUserInfo;
    private static volatile ConversationBehaviorListener behaviorListener;
    private static final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<String, UserInfo>();
    private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
            new ConcurrentHashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();

    public interface UserInfoProvider {
        /** The user's name and portrait, or null when unknown. */
        UserInfo getUserInfo(String userId);
    }

    /** Taps in the conversation screen; each returns whether it handled the tap. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private RongIM() {
    }

    /** Binds the kit to the application; drops any earlier connection, listeners and caches. */
    public static void init(Context context) {
        RongContext.init(context);
        RongIMClient.init(context);
        userInfoProvider = null;
        cacheUserInfo = false;
        behaviorListener = null;
        userInfoCache.clear();
        extendProviders.clear();
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Connects with the login's IM token; the callback runs on the main looper. */
    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
        return INSTANCE;
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    /** Stand-in internal: the listener the conversation screen reports taps to. */
    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    /** Stand-in internal: the cached user info, else the provider's answer (cached if asked to). */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo info = userInfoCache.get(userId);
        if (info != null) {
            return info;
        }
        UserInfoProvider provider = userInfoProvider;
        if (provider == null) {
            return null;
        }
        info = provider.getUserInfo(userId);
        if (info != null && cacheUserInfo) {
            userInfoCache.put(userId, info);
        }
        return info;
    }

    /** The extension buttons (photo, camera...) that conversations of this type show. */
    public static void resetInputExtensionProvider(Conversation.ConversationType type,
                                                   InputProvider.ExtendProvider[] providers) {
        if (type == null) {
            return;
        }
        if (providers == null) {
            extendProviders.remove(type);
        } else {
            extendProviders.put(type, providers.clone());
        }
    }

    /** Stand-in internal: the extension providers set for a conversation type (never null). */
    public static InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = type == null ? null : extendProviders.get(type);
        return providers == null ? new InputProvider.ExtendProvider[0] : providers;
    }

    /**
     * Opens the app's conversation screen with ACTION_VIEW on
     * rong://package/conversation/discussion?targetId=id&title=title.
     */
    public void startDiscussionChat(Context context, String targetDiscussionId, String title) {
        if (context == null || TextUtils.isEmpty(targetDiscussionId)) {
            throw new IllegalArgumentException("context and discussion id are required");
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.DISCUSSION.getName())
                .appendQueryParameter("targetId", targetDiscussionId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
