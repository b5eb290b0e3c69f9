package com.evledex.thinkmail.lib.search;

/**
 * An entry of a menu or filter list: its text, a count shown next to it and whether it is
 * selected.
 */
public class DataItem {
    public String content;
    public int count;
    public boolean select;

    public DataItem(String content) {
        this.content = content;
    }

    public DataItem(String content, int count) {
        this.content = content;
        this.count = count;
    }

    public DataItem(String content, int count, boolean select) {
        this.content = content;
        this.count = count;
        this.select = select;
    }
}
