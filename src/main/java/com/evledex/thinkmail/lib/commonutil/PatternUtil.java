package com.evledex.thinkmail.lib.commonutil;

import java.util.regex.Pattern;

/**
 * 常用正则
 */
public class PatternUtil {

    /**
     * 邮件地址
     */
    public static final Pattern e = Pattern.compile(
            "^[a-zA-Z0-9_+.%\\-]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)+$");
}
