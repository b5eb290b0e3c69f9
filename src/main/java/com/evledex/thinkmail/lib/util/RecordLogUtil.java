/*
 * Sets up per-day file logging. init gathers user, app version, OS and device model, creates
 * today's cmoa_<yyyyMMdd>_android.txt with a header under the external storage log folder, and
 * starts a FileOptHolder on a new thread. addToLog passes each non-empty text to that holder with
 * a flush request. releaseDatas writes the queue at once and stops the loop. init must run before
 * addToLog, since the shared holder is null until then.
 */
package com.evledex.thinkmail.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 保存日志工具类
 */
public class RecordLogUtil {
	
	protected static RecordLogUtil instance = null;
	/**
	 * Shared holder; it is null before init and again after releaseDatas.
	 */
	protected static FileOptHolder fopt = null;
	
	/**
	 * Header defaults; init replaces them before the header is built, except user when no current
	 * account exists.
	 */
	protected static String user = "未知";
	protected static String version = "v2.0.0";
	protected static String os_version = "android_4.1.2";
	protected static String mobile_model = "x86_64";
	
	public static RecordLogUtil getInstance(){
		
		if(instance==null)
			instance = new RecordLogUtil();
		
		return instance;
	}

	/**
	 * Returns null when no context is given or the package lookup fails, and that null then
	 * appears in the header.
	 */
	private String getVersion(Context mContext) {
		
		String versionName = null;
		
		if(mContext!=null){
			
			PackageManager packageManager = mContext.getPackageManager();
			
			try {
				PackageInfo packInfo = packageManager.getPackageInfo(
						mContext.getPackageName(), 0);
				versionName = packInfo.versionName;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return versionName;
		
	}
	
	private String getMobModel(){
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
	
	private String getSystem(){
		
		return Build.VERSION.RELEASE;
	}
	
	public void addToLog(String text){
		
		// Null or empty text is dropped; otherwise the line is queued and a flush is flagged for
		// the worker thread.
		if (!TextUtils.isEmpty(text)) {
			// 外存log日志
			fopt.writelog(text, Environment.getExternalStorageDirectory()
					.getPath()
					+ "/" + FileOptHolder.FOLDER_DEF
					+ "/cmoa_"
					+ getDateNoFormat()
					+ "_android.txt", true);
		}
	}
	
	public void init(Context context){
		
		Account mAccount = Preferences.getPreferences(context).getCurrentAccount();
		if (mAccount != null) {
			user = mAccount.getEmail();
		}
		
		// These values must be set before createLogFile, which builds the header from them and
		// sets FILE_HEADER_BYTES.
		version = getVersion(context);
		mobile_model = getMobModel();
		os_version = getSystem();
		// The file and header offset are ready before the holder starts, so its first load and
		// flush use the right offset.
		createLogFile();
		initEnvComponent(context);
	}
	
	public void releaseDatas(){
		
		if (fopt != null) {
			// Flushes on the calling thread instead of waiting up to two seconds for the worker's
			// next pass.
			fopt.doFlushLog();
			fopt.finish();
			fopt = null;
		}
		
	}
	
	private void initEnvComponent(Context context) {

		if (fopt == null) {
			fopt = new FileOptHolder(context);
		}

		// Each call starts another thread; a second init runs a second loop over the same holder.
		new Thread(fopt).start();
	}
	
	private void createLogFile() {

		File sdRoot = Environment.getExternalStorageDirectory();

		String path = sdRoot.getPath() + "/" + FileOptHolder.FOLDER_DEF;
		File cmoa_log_folder = new File(path);
		if (!cmoa_log_folder.exists()) {
			cmoa_log_folder.mkdirs();
		}
		String log_file_path = path + "/cmoa_" + getDateNoFormat()
				+ "_android.txt";
		File cmoa_log_file = new File(log_file_path);
		String strLogHeader = "++++++++++++++++ Log " + getDate()
				+ " ++++++++++++++++" + "\nUser: " + user + "\nVersion: "
				+ version + "\nvOS：" + os_version + "\nMobileModel: "
				+ mobile_model + "\nbody: " + "\n";
		// Measured in bytes of the platform charset, the same encoding used to write the header
		// below.
		FileOptHolder.FILE_HEADER_BYTES = strLogHeader.getBytes().length;

		try {
			// An existing file for today keeps its header; only a new file gets one written.
			if (!cmoa_log_file.exists()) {
				cmoa_log_file.createNewFile();
				FileOutputStream fos = new FileOutputStream(cmoa_log_file);
				fos.write(strLogHeader.getBytes());
				fos.close();
			}
		} catch (Exception e) {
			// A failure to create the file stops the holder's loop.
			if (fopt != null) {
				fopt.finish();
			}
			e.printStackTrace();
		}
	}

	private boolean existSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public long getSDFreeSize() {
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return freeBlocks * blockSize / 1024 / 1024; // 单位MB
	}

	/**
	 * Counts lines until end of file; if reading fails it returns the count so far, 0 if the file
	 * cannot be opened.
	 */
	private int cuntFilelines(String filePath) {
		int count = 0;
		try {

			FileReader fr = new FileReader(filePath);
			BufferedReader br = new BufferedReader(fr);
			while (br.readLine() != null) {
				count++;
			}
			br.close();
			fr.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String date = sdf.format(new Date());
		return date;
	}
	
	public String getDateNoFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(new Date());
		return date;
	}
	
}
