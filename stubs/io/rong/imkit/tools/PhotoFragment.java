// Stand-in for Rong IMKit's PhotoFragment: shows one picture full size (thumbnail first), downloading an http picture to a cache file; built in code.
package io.rong.imkit.tools;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoFragment extends Fragment {

    public interface PhotoDownloadListener {
        /** uri: a file: URI of the picture on the device. */
        void onDownloaded(Uri uri);

        void onDownloadError();
    }

    private ImageView imageView;
    private TextView statusView;
    private Uri photo;
    private Uri thumbnail;
    private PhotoDownloadListener listener;
    private boolean started;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        statusView.setVisibility(View.GONE);
        root.addView(statusView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (photo != null) {
            started = false;
            show();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        imageView = null;
        statusView = null;
        super.onDestroyView();
    }

    /** Shows photo (thumb meanwhile); listener hears where the picture file is, or of a failure. */
    public void initPhoto(Uri photo, Uri thumb, PhotoDownloadListener listener) {
        this.photo = photo;
        this.thumbnail = thumb;
        this.listener = listener;
        started = false;
        if (imageView != null) {
            show();
        }
    }

    private void show() {
        if (started || photo == null) {
            return;
        }
        started = true;
        final Context context = imageView.getContext().getApplicationContext();
        if (thumbnail != null && thumbnail.toString().length() > 0) {
            Picasso.with(context).load(thumbnail).into(imageView);
        }
        String scheme = photo.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(photo.getPath());
            if (file.isFile()) {
                display(file);
                downloaded(Uri.fromFile(file));
            } else {
                failed();
            }
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            status("正在下载...");
            final Uri source = photo;
            final File target = new File(new File(context.getCacheDir(), "rong_photo"),
                    "photo_" + Integer.toHexString(source.toString().hashCode()));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = download(source.toString(), target);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (source != photo) {
                                return;
                            }
                            if (ok) {
                                display(target);
                                downloaded(Uri.fromFile(target));
                            } else {
                                failed();
                            }
                        }
                    });
                }
            }, "RongIM-photo").start();
        } else {
            Picasso.with(context).load(photo).into(imageView);
            downloaded(photo);
        }
    }

    private static boolean download(String url, File target) {
        if (target.isFile() && target.length() > 0) {
            return true;
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(partial);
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
            return partial.renameTo(target);
        } catch (IOException e) {
            Log.w("PhotoFragment", "download " + url + ": " + e);
            partial.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void display(File file) {
        status(null);
        if (imageView != null) {
            Picasso.with(imageView.getContext()).load(file).into(imageView);
        }
    }

    private void status(String text) {
        if (statusView != null) {
            statusView.setText(text);
            statusView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    private void downloaded(Uri uri) {
        if (listener != null) {
            listener.onDownloaded(uri);
        }
    }

    private void failed() {
        status("图片加载失败");
        if (listener != null) {
            listener.onDownloadError();
        }
    }
}
