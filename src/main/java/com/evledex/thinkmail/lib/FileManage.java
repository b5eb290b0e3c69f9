/*
 * Builds paths under external storage for the app's files and does small jobs on them: making a
 * file with its folders, appending bytes, measuring size and naming a camera icon by time.
 * getAppCameraIconFile chains getAppSDPath, generateFilePath and createNewFile. Failures go to the
 * caller, except in getFileSize and getAppCameraIconFile, which return 0 and null instead.
 */
package com.evledex.thinkmail.lib;

import android.os.Environment;

import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileManage {

    /**
     * 1024*1024*2 = 2,097,152 bytes.
     */
    public static int MAX_LENGTH = 1024 * 1024 * 2; // 2M长度限制

    /**
     * 获取SD卡根路径,SD卡未挂载时返回空字符串
     */
    public static String getSDPath() throws Exception {
        String pathString = "";
        try {
            // Only the MEDIA_MOUNTED state counts; read-only or missing storage leaves the path
            // empty.
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                // 判断现在sd卡是否存在
                pathString = Environment.getExternalStorageDirectory().toString();
            }
        } catch (Exception ex) {
            throw ex;
        }
        return pathString;
    }

    /**
     * 获取app在SD卡上的根路径
     */
    public static String getAppSDPath() throws Exception {
        String pathString = "";
        try {
            // OA mail builds use a fixed folder, and others use the app name. The path ends with a
            // slash, so a file name can follow directly.
            if (LibCommon.isOAMailType()) {
                pathString = getSDPath() + "/OAMail/";
            } else {
                pathString = getSDPath() + "/" + AppTypeManager.getAppName() + "/";
            }
        } catch (Exception ex) {
            throw ex;
        }
        return pathString;
    }

    public static File createNewFile(String path) throws Exception {
        try {
            File file = new File(path);
            // Parent folders are made first. An existing file is returned as it is, not emptied.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * 将data中从start开始的end个字节追加写入文件
     */
    public static void writeFile(File captchaImgFile, final byte[] data, int start, int end) throws Exception {
        try {
            // Append mode adds after existing content. The last argument is a count: start 10 and
            // end 5 write bytes 10 to 14.
            FileOutputStream fileOutputStream = new FileOutputStream(captchaImgFile, true);
            fileOutputStream.write(data, start, end);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * 获取文件大小
     * (目录或读取失败时返回0)
     */
    public static int getFileSize(File file) {
        int fileSize = 0;
        try {
            if (!file.isDirectory()) {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                // On a freshly opened file stream, available gives the whole file length.
                fileSize = bis.available();
                bis.close();
            }
        } catch (Exception e) {
        }
        return fileSize;
    }


    public static File getAppCameraIconFile() {
        File mediaFile = null;
        try {
            // Two calls within the same second get the same file.
            final File appDir = FileManage.createNewFile(FileManage.getAppSDPath() + "icon"
                    + java.io.File.separator + generateFilePath());
            mediaFile = appDir;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return mediaFile;
    }

    public static String generateFilePath() {
        Date date = new Date(System.currentTimeMillis());
        // A fixed locale keeps the name independent of device settings. The time 14:05:09 gives a
        // name ending in "_140509.jpg".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String fileName = sdf.format(date);
        return fileName + ".jpg";

    }

}
