/*
 * Carries one net-disk file or directory between Android components as a Parcelable. writeToParcel
 * writes the eight fields in a fixed order, and CREATOR rebuilds an item through the Parcel
 * constructor, which reads them in that same order. The remaining members are plain accessors.
 */
package com.evledex.thinkmail.lib.netdisk.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网盘中的一个文件或目录
 */
public class NetDiskFileItem implements Parcelable
{
    private String id = null;

    private String name = null;

    /**
     * 0-文件；1-目录
     */
    private int type = 0;

    private String createTime = null;

    /**
     * 文件大小，-1 表示大小与已上传大小不符的特殊文件
     */
    private long fileSize = 0;

    private long fileVersion = 0;

    private String creatorUsn = null;

    private String groupId = null;

    public NetDiskFileItem()
    {
    }

    protected NetDiskFileItem(Parcel in)
    {
        // The reads must mirror writeToParcel exactly: id, name, type, createTime, fileSize,
        // fileVersion, creatorUsn, groupId. Swapping two longs or two strings would silently
        // exchange their values, and a new field must go at the same position in both methods.
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        createTime = in.readString();
        fileSize = in.readLong();
        fileVersion = in.readLong();
        creatorUsn = in.readString();
        groupId = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel the type, including arrays through
     * newArray.
     */
    public static final Creator<NetDiskFileItem> CREATOR = new Creator<NetDiskFileItem>()
    {
        @Override
        public NetDiskFileItem createFromParcel(Parcel in)
        {
            return new NetDiskFileItem(in);
        }

        @Override
        public NetDiskFileItem[] newArray(int size)
        {
            return new NetDiskFileItem[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero, because the item holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Null strings are written as null and read back as null, so unset fields survive the
        // round trip.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(createTime);
        dest.writeLong(fileSize);
        dest.writeLong(fileVersion);
        dest.writeString(creatorUsn);
        dest.writeString(groupId);
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public long getFileVersion()
    {
        return fileVersion;
    }

    public void setFileVersion(long fileVersion)
    {
        this.fileVersion = fileVersion;
    }

    public String getCreatorUsn()
    {
        return creatorUsn;
    }

    public void setCreatorUsn(String creatorUsn)
    {
        this.creatorUsn = creatorUsn;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }
}
