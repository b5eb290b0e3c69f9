/*
 * Keeps the most recent log lines in a queue and persists them from a background loop. writelog
 * and flushLog only change the queue or set a flag. run, executed on its own thread, checks bLoad
 * and bPersistense every two seconds and calls doLoadLogFile or doFlushLog. The flags are static,
 * so all instances share them, and the queue is guarded by synchronizing on itself. Reads and
 * writes target today's file in the external storage log folder, starting just before the header
 * end given by FILE_HEADER_BYTES.
 */
package com.evledex.thinkmail.lib.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FileOptHolder implements Runnable
{
	private static final String TAG = FileOptHolder.class.getName();
	public static final String FOLDER_DEF = "OAMail/logs";
	/**
	 * Byte length of the header at the top of each log file; RecordLogUtil.createLogFile sets it,
	 * and it is 0 before that.
	 */
	public static int FILE_HEADER_BYTES = 0;
	/**
	 * Maximum number of lines writelog keeps in the queue; the oldest lines are dropped first.
	 */
	private static final int LOG_LINE_LIMIT = 20;
	protected Context mContext = null;
	protected static boolean bExit = false;
	protected static boolean bPersistense = false;
	protected static boolean bLoad = false;
	protected Queue<String> logItemStack = null;

	/**
	 * 构造器,在此完成一些 必要的初始化操作 1.获取上下文环境 2.创建日志队列 3.标记加载日志文件
	 * 
	 * @param context
	 */
	public FileOptHolder(Context context)
	{
		this.mContext = context;
		logItemStack = new LinkedList<String>();
		
		// Only marks a load; the file is read later by run on the worker thread.
		loadLogFile();
	}

	public String getDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String date = sdf.format(new Date());
		Log.d(TAG, "current date: " + date);
		return date;
	}
	
	public String getDateNoFormat(){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(new Date());
		Log.d(TAG, "current date: " + date);
		return date;
	}

	protected void loadLogFile()
	{
		bLoad = true;
	}
	
	/**
	 * 获取当前log路径
	 * @param 
	 * @return 
	 */
	public static String getCurrentLogPath(){
		
		try {
			
			String listPath = Environment.getExternalStorageDirectory().getPath() +"/"+FOLDER_DEF;
			File file = new File(listPath);
			if(file.exists()){
				
				File [] files = file.listFiles();
				
				List<Integer> filenames = new ArrayList<Integer>();
				
				for(int i=0;i<files.length;i++){
					String filename = files[i].getName();
					
					if(filename.endsWith("_android.txt") && filename.startsWith("cmoa_")){
						// The text between the first and last underscore is parsed as an integer,
						// e.g. cmoa_123_android.txt yields 123, so the largest yyyyMMdd value
						// names the newest file.
						int startpos = filename.indexOf("_");
						int endpos = filename.lastIndexOf("_");
						String date = filename.substring(startpos+1, endpos);
						filenames.add(Integer.parseInt(date));
					}
				}
				
				// With no matching file, Collections.max throws NoSuchElementException and the
				// catch turns it into a null return; a missing folder also gives null.
				return listPath+"/cmoa_"+Collections.max(filenames)+"_android.txt";
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	/**
	 * 真正的加载日志文件, 将日志内容迁移到队列中
	 */
	protected void doLoadLogFile()
	{
		String filePath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + FOLDER_DEF + "/cmoa_"+ getDateNoFormat()+ "_android.txt";;
		
		try {
			
			File file = new File(filePath);
			BufferedReader br = new BufferedReader(new FileReader(file));
			// Skipping FILE_HEADER_BYTES-2 lands where doFlushLog starts writing, so reading
			// resumes at the body rather than the header.
			br.skip(FILE_HEADER_BYTES-2);
			
			String readline = "";
			while((readline=br.readLine())!=null){
				synchronized (logItemStack) {
					this.logItemStack.add(readline);
				}
			}
			br.close();
			
			// bLoad is cleared in both paths so run does not re-read the file on every pass.
			bLoad = false;
		} catch (Exception e) {
			bLoad = false;
			e.printStackTrace();
		}
	}

	/**
	 * 日志文本队列
	 */
	public void writelog(String logStr, String filePath, boolean needFlush)
	{
		// 1.从日志堆栈中移除多余的部分
		String strLog = "";
		synchronized (logItemStack) {
			// Caps the queue at LOG_LINE_LIMIT; at 20 lines the oldest is polled before the new
			// one is added, so the size stays 20.
			if (logItemStack.size() < LOG_LINE_LIMIT)
			{
				logItemStack.add(logStr);
			}
			else
			{
				logItemStack.poll();
				logItemStack.add(logStr);
			}
			if (needFlush)
			{
				// Only requests a flush; the file is written on the next pass of run.
				flushLog();
			}

		for (String item : logItemStack)
		{
			strLog += item;
		}
		}
		
		Log.d(TAG, "after write,logStr = " + strLog);
	}
	
	public void flushLog(){
		bPersistense = true;
	}

	public void doFlushLog(){
		
		String logStr = "\n";
		
		String filePath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + FOLDER_DEF + "/cmoa_"
				+ getDateNoFormat() + "_android.txt";;
				
		// Copies the queue into one string that starts with a newline, with each line ending in a
		// newline.
		synchronized (logItemStack) {
			for (String item : logItemStack) {
				logStr += item+"\n";
			}
		}
		
		try {
			
			 File file = new File(filePath);
             RandomAccessFile fas = new RandomAccessFile(file,"rw");
             // getBytes uses the platform default charset, the same one used to measure
             // FILE_HEADER_BYTES.
             byte [] bytes = logStr.getBytes();
             // Starts writing two bytes before the header end, so the header's last two bytes are
             // overwritten by the body.
             fas.skipBytes(FILE_HEADER_BYTES-2);
             fas.write(bytes);
             // Truncates at the end of this write so no bytes of a longer earlier body remain.
             fas.setLength(fas.getFilePointer());
             
             fas.close();
             
             bPersistense = false;
			
		} catch (Exception e) {
			bPersistense = false;
			e.printStackTrace();
		}
	}

	/**
	 * 退出操作
	 */
	public void finish()
	{
		// bExit is static and is not reset in this class, so it stops the loops of all instances
		// after their current sleep.
		bExit = true;
	}
	
	public void run()
	{
		Log.d(TAG, "" + TAG + ".run start..");
		while (!bExit)
		{
			try
			{
				if(bLoad)
					doLoadLogFile();
				
				if(bPersistense)
					doFlushLog();

				// The two-second pause bounds how long a requested load or flush waits.
				Thread.sleep(2000);
			}
			catch (Exception e)
			{
				// On any failure both flags are cleared, so the loop does not repeat the failed
				// operation on the next pass.
				bPersistense = false;
				bLoad = false;
				e.printStackTrace();
			}
		}
		Log.d(TAG, "" + TAG + ".run finish & exit.");
	}
}
