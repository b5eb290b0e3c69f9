/*
 * Static logging hooks for stack traces, tagged messages and log files; every call returns at once
 * and produces no output.
 */
package com.evledex.thinkmail.lib;

/**
 * 日志工具类，所有方法当前均为空实现
 */
public class EvtLogUtil {

    public static void printStackTrace(Exception ex) {
    }

    public static void LogUtil(String tag, String message) {
    }

    public static void writeExceptionToFile(Exception ex, String other) {
    }

    public static void writeLogToFile(String func, String action, String result) {
    }



}
