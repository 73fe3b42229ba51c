// Stand-in for Rong IMKit's InputProvider: an input extension of the conversation screen (ExtendProvider: a button such as photo or camera).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;

public abstract class InputProvider {
    private final RongContext context;
    private volatile Fragment fragment;
    private volatile Conversation.ConversationType conversationType;
    private volatile String targetId;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    /** Stand-in internal: the conversation screen now showing this provider. */
    public void onAttached(Fragment fragment, Conversation.ConversationType type, String targetId) {
        this.fragment = fragment;
        this.conversationType = type;
        this.targetId = targetId;
    }

    /** Stand-in internal: the conversation screen went away. */
    public void onDetached(Fragment fragment) {
        if (this.fragment == fragment) {
            this.fragment = null;
        }
    }

    /** Starts an activity whose result comes back to onActivityResult through the screen. */
    protected void startActivityForResult(Intent intent, int requestCode) {
        Fragment current = fragment;
        if (current != null && current.isAdded()) {
            current.startActivityForResult(intent, requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Sends a picture file to the current conversation; the client uploads it first. */
    protected void sendImage(File file) {
        final String target = targetId;
        if (target == null) {
            return;
        }
        Conversation.ConversationType type = conversationType == null
                ? Conversation.ConversationType.DISCUSSION : conversationType;
        Uri uri = Uri.fromFile(file);
        Message message = Message.obtain(target, type, ImageMessage.obtain(uri, uri));
        RongIMClient.getInstance().sendImageMessage(message, null, null,
                new RongIMClient.SendImageMessageWithUploadListenerCallback() {
                    @Override
                    public void onAttached(Message message, RongIMClient.uploadImageStatusListener listener) {
                        listener.success();
                    }

                    @Override
                    public void onProgress(Message message, int progress) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        Log.w("InputProvider", "image not sent: " + errorCode.getMessage());
                        Context c = getContext();
                        if (c != null) {
                            Toast.makeText(c, "图片发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /** A button in the input bar of the conversation screen. */
    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract CharSequence getTitle(Context context);

        public abstract void onPluginClick(View view);
    }
}
