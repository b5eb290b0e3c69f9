package com.evledex.thinkmail.ui.attachment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.helper.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CompressManager {
    /**
     * Set once when the class loads, so ThinkMailSDKManager.instance must already hold its
     * application before any member here is touched.
     */
    private static File COMPRESS_FILE_PATH = ThinkMailSDKManager.instance.getApplication().getExternalFilesDir("compress");

    /**
     * Size limit in bytes, 500 * 1024 = 512000; it is compared against attach.size and, in the
     * loop variant, against encoded output length.
     */
    public static long COMPRESS_THRESHLOD = 500 * 1024;

    public static final int CODE_COMPRESS_NORMAL = 0;

    public static final int  CODE_COMPRESS_BIG = 1;

    public static final int  CODE_COMPRESS_MIDDLE = 2;

    public static final int  CODE_COMPRESS_LITTLE = 3;

    /**
     * True only when both image dimensions decode and the size reaches the limit, e.g. a decodable
     * 600 KB picture gives true and a 400 KB one gives false.
     */
    public static boolean needToCompress(Attachment attach){
        BitmapFactory.Options opts = getBitmapInfo(attach); // 获得Bitmap的宽高等信息
        return opts == null ? false : opts.outWidth != -1 && opts.outHeight != -1 && COMPRESS_THRESHLOD <= attach.size;
    }

    public static boolean isImgAttachment(Attachment attach) {
        boolean isImg = false;

        if (attach != null && attach.uri != null) {
            String attachUri = Uri.decode(attach.uri.toString());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only bounds are read, so a large image costs no pixel memory, though a content
            // stream is still read fully into a byte array below.
            opts.inJustDecodeBounds = true; // 不需要像素
            if (attachUri.startsWith("file://")) {
                File inFile = new File(attachUri.substring("file://".length()));
                BitmapFactory.decodeFile(inFile.getPath(), opts);
            } else if (attachUri.startsWith("content://")) {
                InputStream in = null;
                try {
                    in = ThinkMailSDKManager.instance.getApplication().getContentResolver().openInputStream(attach.uri);
                    if (in != null) {
                        byte[] data = BitmapUtils.readStream(in);
                        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // BitmapFactory sets outWidth to -1 when the bytes cannot be parsed as an image.
            isImg = opts.outWidth > -1;
        }
        return isImg;
    }

    public static BitmapFactory.Options getBitmapInfo(Attachment attach) {
        BitmapFactory.Options opts = null;
        if (attach != null && attach.uri != null) {
            String attachUri = Uri.decode(attach.uri.toString());
            if (attachUri.startsWith("file://")) {
                File inFile = new File(attachUri.substring("file://".length()));
                opts = BitmapUtils.getBitmapOptions(inFile);
            } else if (attachUri.startsWith("content://")) {
                opts = BitmapUtils.getBitmapOptions(ThinkMailSDKManager.instance.getApplication().getContentResolver(),
                        attach.uri);
            }
        }
        return opts;
    }

    /**
     * Exceptions from opening or decoding are printed and swallowed, so callers only ever see null
     * on failure.
     */
    public static Bitmap getDisplayBitmap(Attachment attach, int disWidth, int disHeight) {
        Bitmap bitmap = null;
        try {
            if (attach != null && attach.uri != null) {
                String attachUri = Uri.decode(attach.uri.toString());
                if (attachUri.startsWith("file://")) {
                    File inFile = new File(attachUri.substring("file://".length()));
                    bitmap = BitmapUtils.getBitmapFromFile(inFile, disWidth, disHeight);
                } else if (attachUri.startsWith("content://")) {
                    bitmap = BitmapUtils.getBitmapFromUri(ThinkMailSDKManager.instance.getApplication().getContentResolver(),
                            attach.uri, disWidth, disHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static void compressAttach(Attachment attach, int quality) {
        DisplayMetrics dm = ThinkMailSDKManager.instance.getApplication().getResources().getDisplayMetrics();
        int disWidth;
        int disHeight;

            // BIG targets the full screen at quality 80, MIDDLE the full screen at 60, and LITTLE
            // half the screen at 60. For example, a 1080x1920 display with LITTLE gives 540x960.
            // CODE_COMPRESS_NORMAL and unknown codes fall to default and leave the attachment
            // untouched.
            switch (quality) {
                case CODE_COMPRESS_BIG:
                    disWidth = dm.widthPixels;
                    disHeight = dm.heightPixels;
                    compressAttach(attach, disWidth, disHeight, 80);
                    break;
                case CODE_COMPRESS_MIDDLE:
                    disWidth = dm.widthPixels;
                    disHeight = dm.heightPixels;
                    compressAttach(attach, disWidth, disHeight, 60);
                    break;
                case CODE_COMPRESS_LITTLE:
                    disWidth = dm.widthPixels / 2;
                    disHeight = dm.heightPixels / 2;
                    compressAttach(attach, disWidth, disHeight, 60);
                    break;
                default:
                    break;
            }

    }

    public static void compressAttach(Attachment attach, int disWidth, int disHeight, int quality) {
        if (attach != null && attach.uri != null) {
            Bitmap bitmap = getDisplayBitmap(attach, disWidth, disHeight);
            // When no bitmap could be loaded, the attachment keeps its original uri and size.
            if (bitmap != null) {
                compressImage(attach, bitmap, quality);
            }
        }
    }

    /**
     * Starts at JPEG quality 100 and re-encodes in steps of 10 (90, 80, …) while the output
     * exceeds COMPRESS_THRESHLOD. It writes to a file named exactly attach.name, so a later call
     * with the same name overwrites it, and attach.filename is left as it was.
     */
    @SuppressWarnings("unused")
    private static void compressImage(Attachment attach, Bitmap image) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            while (baos.toByteArray().length > COMPRESS_THRESHLOD) {
                baos.reset();// 重置baos即清空baos
                options -= 10;// 每次都减少10
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            }

            File outFile = new File(COMPRESS_FILE_PATH, attach.name);
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(outFile));
            baos.writeTo(dos);
            attach.uri = Uri.fromFile(outFile);
            attach.size = outFile.length();
            baos.close();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Output is always JPEG and is written to a new file in the compress directory whose name
     * ends with attach.name. The attachment's filename, uri and size then
     * point at this copy.
     */
    private static void compressImage(Attachment attach, Bitmap bitmap, int quality) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // The "cmp" prefix plus a generated part gives each call its own file, so attachments
            // sharing a name do not overwrite each other.
            File outFile = File.createTempFile("cmp", "_" + attach.name, COMPRESS_FILE_PATH);
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(outFile));
            baos.writeTo(dos);
            attach.filename = outFile.getPath();
            attach.uri = Uri.fromFile(outFile);
            // Size is taken from the file after the encoded bytes have been written through to it.
            attach.size = outFile.length();
            baos.close();
            dos.close();
            // The bitmap is recycled here, so callers must not draw or reuse it after this method
            // returns.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
