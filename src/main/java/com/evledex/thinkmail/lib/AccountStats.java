/*
 * Serializable counters for one account: size starts at -1, both counts at 0, and available at
 * true until set.
 */
package com.evledex.thinkmail.lib;

import java.io.Serializable;

/**
 * AccountStats contains minimal statistics about an account.
 */
public class AccountStats implements Serializable {
    private static final long serialVersionUID = -5706839923710842234L;
    public long size = -1;
    public int unreadMessageCount = 0;

    public int flaggedMessageCount = 0;

    public boolean available = true;
}
