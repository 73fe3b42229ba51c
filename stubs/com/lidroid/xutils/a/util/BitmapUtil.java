// Working replacement of the app's xUtils-namespaced BitmapUtil helper: scaled decoding, EXIF rotation and size-bounded JPEG saving.
package com.lidroid.xutils.a.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Decodes the image behind uri (file or content uri), scaled down by a power of two.
     *
     * @param minSideLength  when > 0, the image is halved as long as its shorter side stays at
     *                       least this long
     * @param maxNumOfPixels when > 0, the image is halved until it has at most this many pixels
     * @param count          when > 0, this sample size (1, 2, 4, ...) is used as given instead,
     *                       1 meaning no scaling
     * @return the bitmap, or null when the uri cannot be read or decoded
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int minSideLength, int maxNumOfPixels,
                                          int count) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = count > 0 ? count
                    : sampleSize(bounds.outWidth, bounds.outHeight, minSideLength, maxNumOfPixels);
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static int sampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
        int sample = 1;
        if (maxNumOfPixels > 0) {
            while ((long) (width / sample) * (height / sample) > maxNumOfPixels) {
                sample *= 2;
            }
        }
        if (minSideLength > 0) {
            while (Math.min(width, height) / (sample * 2) >= minSideLength) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** The rotation (0, 90, 180 or 270) the EXIF data of the JPEG file asks for; 0 when unknown. */
    public static int readPictureDegree(String path) {
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** A copy of the bitmap rotated clockwise by angle degrees (the bitmap itself when null or 0). */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves the bitmap as JPEG to dir/name, replacing any file there. It starts at quality and
     * lowers it in steps of 10 (not below 10) until the file is at most maxKb kilobytes.
     *
     * @return true when the file was written
     */
    public static boolean saveBitmapTOSDByMaxKb(String dir, String name, Bitmap bitmap, int quality, int maxKb) {
        if (bitmap == null || dir == null || name == null) {
            return false;
        }
        int q = Math.max(10, Math.min(100, quality));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, bytes);
        while (maxKb > 0 && bytes.size() > maxKb * 1024 && q > 10) {
            q = Math.max(10, q - 10);
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, bytes);
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            bytes.writeTo(out);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already written or failed above
                }
            }
        }
    }
}
