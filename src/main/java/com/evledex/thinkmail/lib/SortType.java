/*
 * Sort orders offered for the message list.
 */
package com.evledex.thinkmail.lib;

/**
 * 邮件列表排序方式
 */
public enum SortType {
    SORT_DATE,
    SORT_ARRIVAL,
    SORT_SUBJECT,
    SORT_SENDER,
    SORT_UNREAD,
    SORT_FLAGGED,
    SORT_ATTACHMENT
}
