/*
 * Base class for crash handlers. On construction it captures the default uncaught-exception
 * handler installed at that moment and the app context. Subclasses implement report, which takes a
 * context, an account string and an alias.
 */
package com.evledex.thinkmail.ui.crashreport;

import android.content.Context;

import com.evledex.thinkmail.ThinkMailApp;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

public abstract class AbstractUncaughtExceptionHandler implements
		Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
	private Context context = null;
	
	public AbstractUncaughtExceptionHandler(){
		// Read once, at construction; a default handler set later is not seen here.
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		context = ThinkMailApp.getContextInstance();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}
	
	/**
	 * Returns the current account from Preferences for the given context.
	 */
	private Account getAccount(Context mContext){
		return Preferences.getPreferences(mContext).getCurrentAccount();
	}
	
	abstract public void report(Context ctx, String account, String alias);
}
