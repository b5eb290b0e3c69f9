package com.evledex.thinkmail.lib.mail;

import java.io.Serializable;

/**
 * 文件选择列表中的一项：本地文件/目录，或网盘中的文件/目录（path 为网盘文件ID）
 */
public class CustomFile implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * 本地路径，网盘条目为文件ID
     */
    private String path;

    private String name;

    /**
     * 0-目录；1-文件
     */
    private int type;

    /**
     * 网盘磁盘类型，本地文件为 null
     */
    private String diskType;

    /**
     * 网盘文件版本，未知为 -1
     */
    private int version = -1;

    private int size = 0;

    public CustomFile(String path, String name, int type)
    {
        this(path, name, type, null);
    }

    public CustomFile(String path, String name, int type, String diskType)
    {
        this.path = path;
        this.name = name;
        this.type = type;
        this.diskType = diskType;
    }

    public String getPath()
    {
        return path;
    }

    public String getName()
    {
        return name;
    }

    public boolean isDirectory()
    {
        return type == 0;
    }

    public String getDiskType()
    {
        return diskType;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    /**
     * 选中列表按路径判断是否同一个文件
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof CustomFile))
        {
            return false;
        }
        CustomFile other = (CustomFile) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode()
    {
        return path == null ? 0 : path.hashCode();
    }
}
