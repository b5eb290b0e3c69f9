/*
 * Defines the two-step log upload: getUpdateLogState asks the server whether logs are wanted for
 * the account, and putLogToServer sends a given file. Both return nothing, so outcomes stay inside
 * the implementation.
 */
package com.evledex.thinkmail.lib.logupload.interfaces;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;

import java.io.File;

public interface ILogUpload {
	
	/**
	 * 获取日志上传状态
	 * 
	 * @param context
	 *            上下文对象
	 * @param account
	 *            用户账户
	 */
	public void getUpdateLogState(Context context, Account account);

	/**
	 * 上传日志
	 * 
	 * @param context
	 *            上下文对象
	 * @param account
	 *            用户账户
	 * @param logFile
	 *            日志文件
	 */
	public void putLogToServer(Context context, Account account, File logFile);

}
