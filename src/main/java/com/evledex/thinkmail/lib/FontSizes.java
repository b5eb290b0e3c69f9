package com.evledex.thinkmail.lib;

/**
 * 邮件显示的字号设置
 */
public class FontSizes {
}
