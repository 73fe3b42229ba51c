// Working replacement of the app's xUtils-namespaced SDCardUtil helper: cache directories and content-uri paths.
package com.lidroid.xutils.a.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class SDCardUtil {

    private SDCardUtil() {
    }

    /**
     * The directory uniqueName inside the app's cache directory: the external one when external
     * storage is mounted, else the internal one. The directory itself is not created here.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    /** Creates the directory and its parents when missing; true when it exists afterwards. */
    public static boolean creatDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The file path behind a uri: the path of a file uri, or the DATA column that the media
     * provider gives for a content uri. Null when there is none.
     */
    public static String Uri2Path(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // a provider without a DATA column, or no permission: no path
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
