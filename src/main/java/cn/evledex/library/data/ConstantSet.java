/*
 * Holds shared constants: external storage paths, a development flag, and the database location
 * and file name.
 */
package cn.evledex.library.data;

import android.os.Environment;

/**
 * 项目里的常量集合
 * <p/>
 */
public class ConstantSet {
	/**
	 * 注意该变量发布时需要置为false
	 */
	public static boolean IS_DEVELOPING = false;

	/**
	 * Both paths are computed once, when the class is first loaded.
	 */
	public static final String SDCARD_DIR = Environment
			.getExternalStorageDirectory().getPath();
	public static final String APP_ROOT_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Calendar";
	/**
	 * 数据库的存储路径
	 */
	public static String DATABASE_PATH = "";
	/**
	 * 数据库文件名
	 */
	public static String DATABASE_NAME = "calendarsdk.db";
}
