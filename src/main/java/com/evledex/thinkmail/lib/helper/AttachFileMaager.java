/*
 * Makes timestamp-named .jpg File objects for camera shots and head photos, creating the target
 * directory first. Only the path is built, and neither method creates the file itself.
 */
package com.evledex.thinkmail.lib.helper;

import android.os.Environment;

import com.evledex.thinkmail.lib.FileManage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AttachFileMaager {
    public static final String ATTACH_FILE = "thinkmail"
            + File.separator + "tempattchfile";


    /**
     * Uses the public DCIM directory. Returns null when that directory neither exists nor can be
     * created.
     */
    public static File generateCameraTempFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dir.exists() || dir.mkdirs()) {
            return new File(dir.getPath() + File.separator + generateFilePath());
        }

        return null;
    }
    
    public static File generateHeadPhotoFile() {
        File file = null;
        try {
            
            // Any exception while resolving or creating this directory is printed, and the method
            // returns null.
            File dir = new File(FileManage.getAppSDPath());
            
            if (dir.exists() || dir.mkdirs()) {
                
                file = new File(dir.getPath() + File.separator + generateFilePath());
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    public static String generateFilePath() {
        Date date = new Date(System.currentTimeMillis());
        // Names follow yyyyMMdd_HHmmss plus ".jpg", so two calls within the same second produce
        // the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String fileName = dateFormat.format(date);
        return fileName + ".jpg";
    }
}
