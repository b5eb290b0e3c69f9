/*
 * Holds one attachment on the compose screen together with its loading progress, and lets it pass
 * through a Parcel so it can be saved and restored. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order, and Android rebuilds instances through CREATOR.
 */
package com.evledex.thinkmail.lib;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 写信界面中的一个附件及其加载状态
 */
public class Attachment implements Parcelable {

    /**
     * 加载状态：只有URI -> 已取得元数据 -> 内容已复制完成（或取消）
     */
    public enum LoadingState {
        URI_ONLY,
        METADATA,
        COMPLETE,
        CANCELLED
    }

    public LoadingState state;
    public int loaderId;
    public String contentType;
    public String name;
    public long size;
    public Uri uri;
    /**
     * 内容复制到本地后的临时文件
     */
    public String filename;
    /**
     * 以HTML内容形式添加的附件
     */
    public boolean isForHtml;
    public String htmlContent;

    public Attachment() {
    }

    protected Attachment(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        int s = in.readInt();
        // A null state is written as -1 and read back as null; any other number is an ordinal, so
        // the enum constants must keep the same order on the writing and reading sides.
        state = s < 0 ? null : LoadingState.values()[s];
        loaderId = in.readInt();
        contentType = in.readString();
        name = in.readString();
        size = in.readLong();
        filename = in.readString();
        // Matches the 1 or 0 written for isForHtml in writeToParcel.
        isForHtml = in.readInt() == 1;
        htmlContent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeInt(state == null ? -1 : state.ordinal());
        dest.writeInt(loaderId);
        dest.writeString(contentType);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(filename);
        dest.writeInt(isForHtml ? 1 : 0);
        dest.writeString(htmlContent);
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
