// Small working replacement of Rong IMLib's RongIMClient over the stand-in server's IM store (/im/...): connect, polling for new messages, discussions, text and image messages, conversations.
package io.rong.imlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One client per process. Server calls run in order on one background thread; every callback
 * runs on the main looper. After connecting, a background thread polls /im/poll every
 * POLL_INTERVAL ms until disconnect, and hands each new message to the OnReceiveMessageListener
 * and the message observers (open conversation screens).
 */
public class RongIMClient {
    /**
     * Runs as a single-process client over an HTTP message store, not over the real SDK's own
     * connection. connect and disconnect each bump generation, so an older connect reply or poll
     * loop notices the change and stops touching state. The other calls read the token at call
     * time and fail with IPC_DISCONNECT when it is null. Server work is queued on WORKER, and
     * results go to callbacks through onMain.
     */
    private static final String TAG = "RongIMClient";
    /**
     * New messages arrive only by polling at this interval, so they show up as much as 1.5 s plus
     * request time after being sent. The real client is pushed messages over a connection it keeps
     * open.
     */
    private static final long POLL_INTERVAL = 1500;
    private static final String PREFS = "rong_im_stand_in";

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RongIM-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static volatile Context appContext;
    private static volatile OnReceiveMessageListener receiveListener;
    private static final List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();

    private volatile String token;
    private volatile String userId;
    private volatile ConnectionStatusListener.ConnectionStatus status =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private volatile int generation;
    private volatile int lastMessageId;

    /**
     * Only four codes exist in this stub, and every failure is mapped onto one of them. The real
     * ErrorCode enum has many more values.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        IPC_DISCONNECT(-2, "not connected"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED
        }
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of the same batch follow this one. */
        boolean onReceived(Message message, int left);
    }

    /** Stand-in internal: told (on the main looper) of every message sent or received. */
    public interface MessageObserver {
        void onMessage(Message message);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class CreateDiscussionCallback extends ResultCallback<String> {
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class SendImageMessageWithUploadListenerCallback {
        /** The caller uploads (or not) and then calls listener.success() to send. */
        public abstract void onAttached(Message message, uploadImageStatusListener listener);

        public abstract void onProgress(Message message, int progress);

        public abstract void onSuccess(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);
    }

    /**
     * Given to onAttached. success() sends the image message; if its remote URI is still unset,
     * the local file is uploaded to the store first.
     */
    public class uploadImageStatusListener {
        private final Message message;
        private final SendImageMessageWithUploadListenerCallback callback;
        private boolean done;

        uploadImageStatusListener(Message message, SendImageMessageWithUploadListenerCallback callback) {
            this.message = message;
            this.callback = callback;
        }

        public void success() {
            synchronized (this) {
                if (done) {
                    return;
                }
                done = true;
            }
            sendImage(message, callback);
        }
    }

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Binds the client to the application and drops any earlier connection and listeners. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        INSTANCE.disconnect();
        receiveListener = null;
        observers.clear();
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void addMessageObserver(MessageObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void removeMessageObserver(MessageObserver observer) {
        observers.remove(observer);
    }

    /**
     * Calls /im/connect with the token; reports onSuccess(userId), onTokenIncorrect (code 2) or
     * onError on the main looper, and starts polling once connected.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = INSTANCE;
        // gen pins this attempt. If disconnect or a newer connect runs before the reply arrives,
        // the reply is discarded, though the callback of that older attempt is then never called.
        final int gen;
        synchronized (client) {
            client.generation++;
            gen = client.generation;
            client.status = ConnectionStatusListener.ConnectionStatus.CONNECTING;
            client.token = null;
            client.userId = null;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = ImServer.post("/im/connect", "token", token);
                    final String id = ImServer.nonNull(result, "userId");
                    synchronized (client) {
                        if (client.generation != gen) {
                            return;
                        }
                        client.token = token;
                        client.userId = id;
                        client.lastMessageId = loadLastId(id);
                        client.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                    }
                    client.startPolling(gen);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(id);
                            }
                        }
                    });
                } catch (ImServer.Failure f) {
                    client.connectFailed(gen);
                    final boolean badToken = f.code == 2;
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            if (badToken) {
                                callback.onTokenIncorrect();
                            } else {
                                callback.onError(ErrorCode.UNKNOWN);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.w(TAG, "connect: " + e);
                    client.connectFailed(gen);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                            }
                        }
                    });
                }
            }
        });
        return client;
    }

    private synchronized void connectFailed(int gen) {
        if (generation == gen) {
            status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        }
    }

    /** Stops polling and forgets the token. */
    public synchronized void disconnect() {
        generation++;
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        token = null;
        userId = null;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** The connected user's IM id, or null. */
    public String getCurrentUserId() {
        return userId;
    }

    /** Creates a discussion of userIds (the creator is added by the store); onSuccess(discussionId). */
    public void createDiscussion(final String name, final List<String> userIds,
                                 final CreateDiscussionCallback callback) {
        final String currentToken = token;
        if (currentToken == null) {
            failLater(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = ImServer.post("/im/createDiscussion", "token", currentToken,
                            "name", name == null ? "" : name,
                            "members", userIds == null ? "" : TextUtils.join(",", userIds));
                    final String id = ImServer.nonNull(result, "discussionId");
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(id);
                            }
                        }
                    });
                } catch (ImServer.Failure e) {
                    Log.w(TAG, "createDiscussion: " + e.getMessage());
                    failLater(callback, ErrorCode.UNKNOWN);
                } catch (IOException e) {
                    Log.w(TAG, "createDiscussion: " + e);
                    failLater(callback, ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        });
    }

    /** Sends a text message, or an image message whose remote URI is set. */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final SendMessageCallback callback) {
        final String currentToken = token;
        final ErrorCode invalid = currentToken == null ? ErrorCode.IPC_DISCONNECT : check(message);
        if (invalid != null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(0, invalid);
                    }
                }
            });
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final ErrorCode error = store(currentToken, message);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            if (callback != null) {
                                callback.onSuccess(message.getMessageId());
                            }
                            notifyObservers(message);
                        } else if (callback != null) {
                            callback.onError(message.getMessageId(), error);
                        }
                    }
                });
            }
        });
    }

    /** Hands the caller an upload listener through onAttached; its success() sends the message. */
    public void sendImageMessage(final Message message, String pushContent, String pushData,
                                 final SendImageMessageWithUploadListenerCallback callback) {
        final ErrorCode invalid = token == null ? ErrorCode.IPC_DISCONNECT
                : message == null || !(message.getContent() instanceof ImageMessage)
                ? ErrorCode.PARAMETER_ERROR : null;
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (invalid != null) {
                    callback.onError(message, invalid);
                } else {
                    callback.onAttached(message, new uploadImageStatusListener(message, callback));
                }
            }
        });
    }

    private void sendImage(final Message message, final SendImageMessageWithUploadListenerCallback callback) {
        final String currentToken = token;
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                ErrorCode error = currentToken == null ? ErrorCode.IPC_DISCONNECT : null;
                ImageMessage image = (ImageMessage) message.getContent();
                if (error == null && image.getRemoteUri() == null) {
                    error = upload(image);
                    if (error == null && callback != null) {
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(message, 100);
                            }
                        });
                    }
                }
                if (error == null) {
                    error = store(currentToken, message);
                }
                final ErrorCode result = error;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            if (callback != null) {
                                callback.onSuccess(message);
                            }
                            notifyObservers(message);
                        } else if (callback != null) {
                            callback.onError(message, result);
                        }
                    }
                });
            }
        });
    }

    /** Uploads the image's local file (a file: URI) and sets its remote URI. */
    private static ErrorCode upload(ImageMessage image) {
        Uri local = image.getLocalUri() != null ? image.getLocalUri() : image.getThumUri();
        if (local == null || local.getPath() == null
                || (local.getScheme() != null && !"file".equals(local.getScheme()))) {
            return ErrorCode.PARAMETER_ERROR;
        }
        File file = new File(local.getPath());
        if (!file.isFile()) {
            return ErrorCode.PARAMETER_ERROR;
        }
        try {
            image.setRemoteUri(Uri.parse(ImServer.upload(file)));
            return null;
        } catch (ImServer.Failure e) {
            Log.w(TAG, "upload: " + e.getMessage());
            return ErrorCode.UNKNOWN;
        } catch (IOException e) {
            Log.w(TAG, "upload: " + e);
            return ErrorCode.RC_NET_UNAVAILABLE;
        }
    }

    /** A sendable message: a target, and text or an image with its remote URI. */
    private static ErrorCode check(Message message) {
        if (message == null || TextUtils.isEmpty(message.getTargetId())) {
            return ErrorCode.PARAMETER_ERROR;
        }
        MessageContent content = message.getContent();
        if (content instanceof TextMessage) {
            return null;
        }
        if (content instanceof ImageMessage) {
            return ((ImageMessage) content).getRemoteUri() != null ? null : ErrorCode.PARAMETER_ERROR;
        }
        return ErrorCode.PARAMETER_ERROR;
    }

    /** Runs /im/send on the calling (worker) thread and fills in the stored message's fields. */
    private static ErrorCode store(String currentToken, Message message) {
        ErrorCode invalid = check(message);
        if (invalid != null) {
            return invalid;
        }
        MessageContent content = message.getContent();
        String objectName;
        String text = null;
        String imageUri = null;
        String extra;
        if (content instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) content;
            objectName = ImServer.IMAGE;
            imageUri = image.getRemoteUri().toString();
            extra = image.getExtra();
        } else {
            TextMessage textMessage = (TextMessage) content;
            objectName = ImServer.TEXT;
            text = textMessage.getContent() == null ? "" : textMessage.getContent();
            extra = textMessage.getExtra();
        }
        Conversation.ConversationType type = message.getConversationType() == null
                ? Conversation.ConversationType.DISCUSSION : message.getConversationType();
        try {
            JSONObject result = ImServer.post("/im/send", "token", currentToken,
                    "targetId", message.getTargetId(), "conversationType", type.name(),
                    "objectName", objectName, "content", text, "imageUri", imageUri, "extra", extra);
            JSONObject stored = result.optJSONObject("message");
            if (stored != null) {
                message.setMessageId(stored.optInt("messageId"));
                message.setSenderUserId(ImServer.nonNull(stored, "senderUserId"));
                message.setSentTime(stored.optLong("sentTime"));
            }
            message.setConversationType(type);
            message.setObjectName(objectName);
            return null;
        } catch (ImServer.Failure e) {
            Log.w(TAG, "send: " + e.getMessage());
            return ErrorCode.UNKNOWN;
        } catch (IOException e) {
            Log.w(TAG, "send: " + e);
            return ErrorCode.RC_NET_UNAVAILABLE;
        }
    }

    /** Stand-in internal: all messages of a conversation, oldest first. */
    public void getMessages(Conversation.ConversationType type, final String targetId,
                            final ResultCallback<List<Message>> callback) {
        final String currentToken = token;
        if (currentToken == null) {
            failLater(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Message> list = ImServer.messages(ImServer.post("/im/messages",
                            "token", currentToken, "targetId", targetId, "after", "0"));
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(list);
                        }
                    });
                } catch (ImServer.Failure e) {
                    Log.w(TAG, "messages: " + e.getMessage());
                    failLater(callback, ErrorCode.UNKNOWN);
                } catch (IOException e) {
                    Log.w(TAG, "messages: " + e);
                    failLater(callback, ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        });
    }

    /** Marks a conversation read for the current user (/im/read). */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, final String targetId) {
        final String currentToken = token;
        if (currentToken == null || targetId == null) {
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ImServer.post("/im/read", "token", currentToken, "targetId", targetId);
                } catch (ImServer.Failure e) {
                    Log.w(TAG, "read: " + e.getMessage());
                } catch (IOException e) {
                    Log.w(TAG, "read: " + e);
                }
            }
        });
    }

    /**
     * The user's conversations, newest first, with unread counts and latest messages. Blocks on
     * the server call, so it must run off the main thread; null when not connected or on failure.
     * It is read after the calls already queued (a conversation marked read is listed as read).
     */
    public List<Conversation> getConversationList() {
        String currentToken = token;
        if (currentToken == null) {
            return null;
        }
        try {
            // An empty task is submitted and waited for, so sends and reads already queued on
            // WORKER reach the server before the list is fetched. Even if that wait fails, the
            // list is still fetched.
            WORKER.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            Log.w(TAG, "conversations: " + e);
        }
        try {
            JSONObject result = ImServer.post("/im/conversations", "token", currentToken);
            List<Conversation> list = new ArrayList<Conversation>();
            JSONArray array = result.optJSONArray("conversations");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (json != null) {
                        list.add(ImServer.conversation(json));
                    }
                }
            }
            return list;
        } catch (ImServer.Failure e) {
            Log.w(TAG, "conversations: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.w(TAG, "conversations: " + e);
            return null;
        }
    }

    private void startPolling(final int gen) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (generation == gen) {
                    pollOnce(gen);
                    try {
                        Thread.sleep(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "RongIM-poll");
        thread.setDaemon(true);
        thread.start();
    }

    private void pollOnce(final int gen) {
        String currentToken = token;
        int after = lastMessageId;
        if (currentToken == null) {
            return;
        }
        final List<Message> list;
        try {
            list = ImServer.messages(ImServer.post("/im/poll", "token", currentToken,
                    "after", String.valueOf(after)));
        } catch (ImServer.Failure e) {
            Log.w(TAG, "poll: " + e.getMessage());
            return;
        } catch (IOException e) {
            Log.w(TAG, "poll: " + e);
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        // lastMessageId is advanced to the highest id in the batch and saved before the listeners
        // run. A message whose handling throws is therefore not delivered again. With after = 40
        // and ids 41 and 43, the next poll asks for messages after 43.
        int max = after;
        for (Message message : list) {
            max = Math.max(max, message.getMessageId());
        }
        synchronized (this) {
            if (generation != gen) {
                return;
            }
            lastMessageId = max;
            saveLastId(userId, max);
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    if (generation != gen) {
                        return;
                    }
                    Message message = list.get(i);
                    OnReceiveMessageListener listener = receiveListener;
                    if (listener != null) {
                        listener.onReceived(message, list.size() - 1 - i);
                    }
                    notifyObservers(message);
                }
            }
        });
    }

    private static void notifyObservers(Message message) {
        for (MessageObserver observer : observers) {
            observer.onMessage(message);
        }
    }

    /** The newest delivered message id is kept per user, so a new connection delivers only what came since. */
    private static int loadLastId(String id) {
        Context context = appContext;
        if (context == null || id == null) {
            return 0;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("last_" + id, 0);
    }

    private static void saveLastId(String id, int value) {
        Context context = appContext;
        if (context == null || id == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt("last_" + id, value).apply();
    }

    private static void failLater(final ResultCallback<?> callback, final ErrorCode code) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code);
                }
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
