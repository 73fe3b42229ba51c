// Stand-in for the Rong demo's PhotoCollectionsProvider: the "图片" input button; picks a picture from the gallery and sends it as an image message.
package io.rong.app.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoCollectionsProvider extends InputProvider.ExtendProvider {
    private static final int REQUEST_PICK = 0x5202;

    public PhotoCollectionsProvider(RongContext context) {
        super(context);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return "图片";
    }

    @Override
    public void onPluginClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (intent.resolveActivity(view.getContext().getPackageManager()) == null) {
            Toast.makeText(view.getContext(), "没有可用的相册", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_PICK);
    }

    /** Copies the picked picture to a cache file (off the main thread) and sends it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        final Uri source = data.getData();
        final Context context = getContext();
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getCacheDir(), "rong_pick_" + System.currentTimeMillis() + ".jpg");
                try {
                    InputStream in = context.getContentResolver().openInputStream(source);
                    if (in == null) {
                        throw new IOException("cannot open " + source);
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    sendImage(file);
                } catch (IOException e) {
                    Log.w("PhotoCollections", "cannot read picked picture: " + e);
                }
            }
        }, "RongIM-pick").start();
    }
}
