/*
 * Static helpers for the upgrade screens: recursive file sizes, a size label in B/KB/MB/GB,
 * deleting a file by path, and the audio and video directory, which falls back to the app's
 * private storage.
 */
package com.evledex.thinkmail.ui.upgrade;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具：文件大小及其显示、删除文件、录音录像目录
 */
public class FileUtil {

    /**
     * 文件的大小；目录为其中所有文件大小之和，不存在为0
     */
    public static long getFileSizes(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or when the directory cannot be read; such a
        // directory counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The recursion adds up files in nested directories at every depth.
                size += getFileSizes(child);
            }
        }
        return size;
    }

    /**
     * 大小显示为 B、KB、MB 或 GB，如 1536 显示为 1.50KB
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Below 1024 the raw count is shown with no decimals, for example 512 gives "512B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "MB";
        }
        // Anything from 1024³ bytes up is shown in GB, so 5 GB of data gives "5.00GB".
        return df.format((double) size / (1024L * 1024 * 1024)) + "GB";
    }

    /**
     * 删除一个文件，路径为空或文件不存在时什么也不做
     */
    public static boolean delete(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        // Returns false when the file is missing or the delete fails, so true means a file was
        // actually removed.
        return file.exists() && file.delete();
    }

    /**
     * 录音、录像文件的目录（应用根目录下的 audio_video），不存在时创建
     */
    public static String getAudioVedioPath(Context context) {
        // BaseConfig.getAppRootDir supplies the parent directory.
        File dir = new File(BaseConfig.getAppRootDir(), "audio_video");
        // The fallback runs only when the directory is missing and cannot be created. The result
        // of the second mkdirs is not checked, so the path returned may not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            // 外部存储不可写时放在应用自己的目录下
            dir = new File(context.getFilesDir(), "audio_video");
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
