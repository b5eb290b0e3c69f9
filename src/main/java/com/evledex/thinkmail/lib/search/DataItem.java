/*
 * Holds one labelled list entry with a count and a selection flag, and carries it through a
 * Parcel.
 */
package com.evledex.thinkmail.lib.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a menu or filter list: its text, a count shown next to it and whether it is
 * selected.
 */
public class DataItem implements Parcelable {
    public String content;
    public int count;
    public boolean select;

    /**
     * count starts at 0 and select at false unless they are given.
     */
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

    protected DataItem(Parcel in) {
        content = in.readString();
        count = in.readInt();
        // The boolean is stored as an int, 1 for selected and 0 otherwise, and fields are read in
        // the order writeToParcel writes them: content, count, select.
        select = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(count);
        dest.writeInt(select ? 1 : 0);
    }

    public static final Parcelable.Creator<DataItem> CREATOR = new Parcelable.Creator<DataItem>() {
        @Override
        public DataItem createFromParcel(Parcel in) {
            return new DataItem(in);
        }

        @Override
        public DataItem[] newArray(int size) {
            return new DataItem[size];
        }
    };
}
