/*
 * Three sizes, from small to big, naming the kind of large-attachment upload tip.
 */
package com.evledex.thinkmail.lib;

/**
 * 附件超大上传提示tips 的类型
 */
public enum AttachRemindType {
    SMALL, MIDDLE, BIG
}
