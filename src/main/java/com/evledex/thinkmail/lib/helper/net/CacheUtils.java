/*
 * Chooses the directory for the shared request queue's disk cache: a thinkmail folder in the app's
 * external cache when external storage reports mounted, otherwise the same folder in the internal
 * cache.
 */
package com.evledex.thinkmail.lib.helper.net;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class CacheUtils {
	private static final String DEFAULT_CACHE_DIR = "thinkmail";
	
	public static File getExternalCacheDir(Context context) {
		File cacheDir;
		if(isExternalStorageAvailable()){
            cacheDir = new File(context.getExternalCacheDir(), DEFAULT_CACHE_DIR);
            cacheDir.mkdirs();
        }else{
            cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        }
       
        return cacheDir;
	}
	
	public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
	
	public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
