/*
 * Unchecked exception that logs its message through EvtLogUtil, tagged with the class name, as
 * soon as it is constructed, even if it is never thrown.
 */
package com.evledex.thinkmail.ui.upgrade;

import com.evledex.thinkmail.lib.EvtLogUtil;

public class DroidException extends RuntimeException
{
	private static final long	serialVersionUID	= 1L;
	private static final String TAG = DroidException.class.getName();
	
	public DroidException(String exceptionMessage)
	{
		super(exceptionMessage);
		EvtLogUtil.LogUtil(TAG, exceptionMessage);
	}

	public DroidException(String exceptionMessage, Throwable reason)
	{
		super(exceptionMessage, reason);
		EvtLogUtil.LogUtil(TAG, exceptionMessage);
	}
}
