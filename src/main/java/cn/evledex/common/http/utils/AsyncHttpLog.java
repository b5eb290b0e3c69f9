/*
 * Wraps android.util.Log behind one static on/off flag that starts off, so every logging method
 * writes nothing until enableLog runs. Each level method formats the tag and text in brackets. The
 * Class variants add the class, method and line of the first stack frame whose class name contains
 * the given class's name. The Throwable variants take the same details from the third frame of the
 * passed throwable. The flag is a plain static field shared by all callers.
 */
package cn.evledex.common.http.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

/**
 * 网络框架日志调试管理器
 */
public class AsyncHttpLog {

	private static final int LEVEL_VERBOSE = 0;
	private static final int LEVEL_DEBUG = 1;
	private static final int LEVEL_INFO = 2;
	private static final int LEVEL_WARN = 3;

	// 是否启用日志管理
	private static boolean enabled = false;

	/**
	 * 构建输出信息
	 * 
	 * @param tag
	 *            标签
	 * @param msg
	 *            消息
	 */
	private static String buildMessage(String tag, String msg) {
		// Plain form: tag "Net" and msg "ok" give "[Net][ok]".
		StringBuffer message = new StringBuffer();
		message.append("[" + tag + "]");
		message.append("[" + msg + "]");
		return message.toString();
	}

	/**
	 * 构建输出信息
	 * 
	 * @param callerInfo
	 *            当前任务信息
	 * @param tag
	 *            标签
	 * @param msg
	 *            消息
	 */
	private static String buildMessage(String[] callerInfo, String tag, String msg) {
		StringBuffer message = new StringBuffer();
		message.append("[" + tag + "]");
		// A null callerInfo, as findStackTrace returns when no frame matches, falls back to the
		// plain form. Otherwise the class, method and line are added, and a newline comes before
		// the message, e.g. "[Net][a.B][run][line:42] \n[ok]". Slot 1, the file name, is not
		// printed.
		if (callerInfo != null) {
			message.append("[" + callerInfo[0] + "]");
			message.append("[" + callerInfo[2] + "]");
			message.append("[line:" + callerInfo[3] + "] \n");
		}
		message.append("[" + msg + "]");
		return message.toString();
	}

	/**
	 * 判断是否为网络异常
	 * 
	 * @param e
	 *            异常
	 * @return 是否为网络异常
	 */
	private static boolean isNetworkException(Throwable e) {
		if (e != null) {
			// Matches by instanceof, so subclasses of the listed java.net types also count; a null
			// throwable gives false.
			if (e instanceof BindException || e instanceof ConnectException || e instanceof HttpRetryException || e instanceof MalformedURLException || e instanceof NoRouteToHostException || e instanceof PortUnreachableException ||
					e instanceof ProtocolException || e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof UnknownServiceException
					|| e instanceof URISyntaxException) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 查找类层次结构信息
	 */
	private static String[] findStackTrace(String filter) {

		// A null or empty filter gives no class to search for, so no caller info is returned.
		if (filter == null || TextUtils.isEmpty(filter)) {
			return null;
		}

		int index = -1;
		// A fresh Throwable captures the current call stack, starting inside this class. The first
		// frame whose class name contains the filter is therefore the nearest frame from that
		// class. Because contains is used, filter "a.Foo" also matches "a.Foo$1" and "a.FooBar".
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		if (stackTrace != null) {
			for (int i = 0; i < stackTrace.length; i++) {
				if (stackTrace[i].getClassName().contains(filter)) {
					index = i;
					break;
				}
			}

			// 如果找到对应的堆栈信息
			if (index >= 0) {
				// The slot order is class, file, method, line, which is the layout buildMessage
				// reads at indexes 0, 2 and 3.
				return new String[] { stackTrace[index].getClassName(), stackTrace[index].getFileName(), stackTrace[index].getMethodName(), String.valueOf(stackTrace[index].getLineNumber()),
						};
			}
		}
		return null;
	}

	/**
	 * 返回执行方法对象的特定信息
	 * 
	 * @param throwable
	 *            异常
	 */
	private static String[] getCallerInfo(Throwable throwable) {
		String[] callerInfo = null;
		if (throwable != null) {
			// Reads the third frame of the throwable's own trace, two calls above where the
			// throwable was created, in the same four-slot layout as findStackTrace.
			StackTraceElement[] stackTraceElements = throwable.getStackTrace();
			if (stackTraceElements != null) {
				callerInfo = new String[4];
				callerInfo[0] = stackTraceElements[2].getClassName();
				callerInfo[1] = stackTraceElements[2].getFileName();
				callerInfo[2] = stackTraceElements[2].getMethodName();
				callerInfo[3] = String.valueOf(stackTraceElements[2].getLineNumber());
			}
		}
		return callerInfo;
	}

	/**
	 * Renders the full printed trace, causes included, into one string; null input gives null.
	 */
	private static String stackTraceToString(Throwable e) {
		if (e == null) {
			return null;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String trace = sw.toString();
		return trace;
	}

	/**
	 * 写入调试信息
	 * 
	 * @param tag
	 *            标签
	 * @param msg
	 *            消息
	 */
	public static void d(Class<?> cls, String tag, String msg) {
		if (enabled) {
			if (cls != null) {
				// With a class, the frame found by name adds caller details; if that class is not
				// on the current stack, the plain form is used.
				String[] callerInfo = findStackTrace(cls.getName());
				String message = buildMessage(callerInfo, tag, msg);
				Log.d(tag, message);
			} else {
				String message = buildMessage(tag, msg);
				Log.d(tag, message);
			}
		}
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			String text = buildMessage(tag, msg);
			Log.d(tag, text);
		}
	}

	/**
	 * 关闭日志
	 */
	public static void disableLog() {
		enabled = false;
	}

	/**
	 * 写入错误信息
	 * 
	 * @param tag
	 *            标签
	 * @param msg
	 *            消息
	 */
	public static void e(Class<?> cls, String tag, String msg) {
		if (enabled) {
			if (cls != null) {
				String[] callerInfo = findStackTrace(cls.getName());
				String message = buildMessage(callerInfo, tag, msg);
				Log.e(tag, message);
			} else {
				String message = buildMessage(tag, msg);
				Log.e(tag, message);
			}
		}
	}

	public static void e(String tag, String msg) {
		if (enabled) {
			String text = buildMessage(tag, msg);
			Log.e(tag, text);
		}
	}

	public static void e(String tag, String msg, boolean network) {
		if (enabled) {
			String message = buildMessage(tag, msg);
			Log.e(tag, message);
		}
	}

	public static void e(String tag, String msg, Throwable e) {
		if (enabled) {
			if (e != null) {
				// The throwable supplies the caller info and is also handed to Log.e, so its stack
				// trace is printed after the message.
				String[] callerInfo = getCallerInfo(e);
				String message = buildMessage(callerInfo, tag, msg);
				Log.e(tag, message, e);
			} else {
				String message = buildMessage(tag, msg);
				Log.e(tag, message);
			}
		}
	}

	public static void e(String tag, Throwable e) {
		if (enabled) {
			// The message is empty; Log.e still appends the throwable's stack trace.
			Log.e(tag, "", e);
		}
	}

	/**
	 * 启用日志
	 */
	public static void enableLog() {
		// Must run before any logging method produces output, since the flag starts false.
		enabled = true;
	}

	/**
	 * 写入浏览信息
	 * 
	 * @param tag
	 *            标签
	 * @param msg
	 *            消息
	 */
	public static void i(Class<?> cls, String tag, String msg) {
		if (enabled) {
			if (cls != null) {
				String[] callerInfo = findStackTrace(cls.getName());
				String message = buildMessage(callerInfo, tag, msg);
				Log.i(tag, message);
			} else {
				String message = buildMessage(tag, msg);
				Log.i(tag, message);
			}
		}
	}

	public static void i(String tag, String msg) {
		if (enabled) {
			String text = buildMessage(tag, msg);
			Log.i(tag, text);
		}
	}

	/**
	 * 写入警告信息
	 * 
	 * @param tag
	 *            标签
	 * @param msg
	 *            消息
	 */
	public static void w(Class<?> cls, String tag, String msg) {
		if (enabled) {
			if (cls != null) {
				String[] callerInfo = findStackTrace(cls.getName());
				String message = buildMessage(callerInfo, tag, msg);
				Log.w(tag, message);
			} else {
				String message = buildMessage(tag, msg);
				Log.w(tag, message);
			}
		}
	}

	public static void w(String tag, String msg) {
		if (enabled) {
			String text = buildMessage(tag, msg);
			Log.w(tag, text);
		}
	}

	public static void w(String tag, Throwable e) {
		if (enabled) {
			// Log.w with only a throwable logs its stack trace without a formatted message.
			Log.w(tag, e);
		}
	}

	public static void w(Throwable e, String tag, String msg) {
		if (enabled) {
			if (e != null) {
				// Here the throwable only supplies caller info; Log.w receives just the message,
				// so no stack trace is written.
				String[] callerInfo = getCallerInfo(e);
				String message = buildMessage(callerInfo, tag, msg);
				Log.w(tag, message);
			} else {
				String message = buildMessage(tag, msg);
				Log.w(tag, message);
			}
		}
	}

}
