/*
 * Stand-in for com.android.volley.FileManage of the forked Volley the app was written against
 * (own-written): the app's log files live where the app's own FileManage says.
 */
package com.android.volley;

import java.io.File;

public class FileManage {

    /** Size at which a log file is rotated. */
    public static int MAX_LENGTH = com.evledex.thinkmail.lib.FileManage.MAX_LENGTH;

    public static String getAppSDPath() throws Exception {
        return com.evledex.thinkmail.lib.FileManage.getAppSDPath();
    }

    public static File createNewFile(String path) throws Exception {
        return com.evledex.thinkmail.lib.FileManage.createNewFile(path);
    }
}
