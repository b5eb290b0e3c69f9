/*
 * Reads image sizes and decodes images scaled down to roughly a requested size. Each decoding
 * method first reads only the bounds, picks a power-of-two sample size from them, then decodes
 * with that size. The Uri path opens its stream twice because the bounds read uses up the first
 * stream.
 */
package com.evledex.thinkmail.lib.helper;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取：只取尺寸，或按显示大小缩小采样后解码
 */
public class BitmapUtils {

    /**
     * Reads to the end of the stream and returns all bytes; the caller still owns the stream and
     * must close it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static BitmapFactory.Options getBitmapOptions(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no Bitmap is
        // allocated.
        BitmapFactory.decodeFile(file.getPath(), opts);
        return opts;
    }

    public static BitmapFactory.Options getBitmapOptions(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
        } catch (Exception e) {
            // Any failure to open or read the Uri returns null, which getBitmapFromUri passes on
            // as null.
            return null;
        } finally {
            close(in);
        }
        return opts;
    }

    private static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0) {
            // Doubles the sample while a further halving still covers the requested size in both
            // directions. For example, 4000x3000 requested at 800x600 goes to 2, then to 4
            // (1000x750), and stops there because 500 < 800. A width or height of 0 or less keeps
            // 1, which means a full-size decode.
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }

    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(getBitmapOptions(file), width, height);
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    public static Bitmap getBitmapFromUri(ContentResolver resolver, Uri uri, int width, int height) throws IOException {
        BitmapFactory.Options bounds = getBitmapOptions(resolver, uri);
        if (bounds == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(bounds, width, height);
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
