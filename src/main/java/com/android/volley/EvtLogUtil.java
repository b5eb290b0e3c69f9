/*
 * Appends timestamped trace lines to debuglog.txt under the app's storage path, and keeps one
 * older generation in debuglog2.txt once the file grows past FileManage.MAX_LENGTH.
 */
package com.android.volley;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class EvtLogUtil {

    public static void printStackTrace(Exception ex) {
    }

    public static void LogUtil(String tag, String resultString) {
    }

    /**
     * Each call writes one line of the form [yyyyMMdd-HH:mm:ss:SSS]//[function
     * name]:f//[action]:a//[description]:r. Any exception is caught and dropped, so a logging
     * failure does not reach the caller.
     */
    public static void writeLogToFile(String funcString, String actString,
                                      String resultString) {
        try {

            String MYLOG_PATH = FileManage.getAppSDPath() + "debuglog.txt";
            String MYLOG_PATH2 = FileManage.getAppSDPath() + "debuglog2.txt";

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss:SSS");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);

            StringBuffer sb = new StringBuffer();
            File file = FileManage.createNewFile(MYLOG_PATH);
            sb.append("[");
            sb.append(str);
            sb.append("]//[function name]:");
            sb.append(funcString);
            sb.append("//[action]:");
            sb.append(actString);
            sb.append("//[description]:");
            sb.append(resultString);
            sb.append("\n");

            // Rotate the log into the second file once it grows too large
            if (file.length() > FileManage.MAX_LENGTH) {
                // The size check uses the length before this line is added, so the file can pass
                // the limit by one line. Any earlier backup is deleted first so the rename can
                // take its name.
                File file2 = new File(MYLOG_PATH2);
                if (file2.exists()) {
                    file2.delete();
                }
                file.renameTo(file2);
                file = FileManage.createNewFile(MYLOG_PATH);
            }

            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // Seeking to the end turns the write into an append. getBytes uses the platform
            // default charset.
            raf.seek(file.length());
            raf.write(sb.toString().getBytes());
            raf.close();

        } catch (Exception e) {
        }
    }

}
