/*
 * Static logging and stack-trace entry points; both bodies are empty and return at once.
 */
package com.evledex.thinkmail.lib.commonutil;

public class Debug {

    public static void LogUtil(String tag, String msg) {
    }

    public static void printStackTrace(Exception e) {
    }
}
