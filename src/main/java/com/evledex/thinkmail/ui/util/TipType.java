/*
 * Severity levels passed to the toast helpers; e.g. AttachOpenManager uses warn when no viewer
 * exists.
 */
package com.evledex.thinkmail.ui.util;

/**
 * 提示框的类型：提示、警告、错误
 */
public enum TipType {
    info,
    warn,
    error
}
