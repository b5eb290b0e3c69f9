/*
 * Holds one account's net-disk session state: the login pair, the sid and rmKey, the root folder
 * ID and service address, and a flag for a sid request in progress. It is a plain mutable holder.
 * Every field starts null or false and changes only through its setter, which performs no checks.
 */
package com.evledex.thinkmail.lib.netdisk.vo;

/**
 * 一个账号的网盘会话信息（账号、密码、sid、rmkey、根目录ID、服务地址）
 */
public class NetDiskCache
{
    private String account = null;

    private String password = null;

    private String sid = null;

    private String rmKey = null;

    private String rootFileId = null;

    /**
     * ThinkDrive 服务地址，如 http://host/drive
     */
    private String serviceAddress = null;

    /**
     * 正在获取sid
     */
    private boolean gettingSid = false;

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getSid()
    {
        return sid;
    }

    public void setSid(String sid)
    {
        this.sid = sid;
    }

    public String getRmKey()
    {
        return rmKey;
    }

    public void setRmKey(String rmKey)
    {
        this.rmKey = rmKey;
    }

    public String getRootFileId()
    {
        return rootFileId;
    }

    public void setRootFileId(String rootFileId)
    {
        this.rootFileId = rootFileId;
    }

    public String getServiceAddress()
    {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress)
    {
        this.serviceAddress = serviceAddress;
    }

    public boolean isGettingSid()
    {
        return gettingSid;
    }

    /**
     * Nothing here resets the flag, so whoever sets it to true must also set it back to false once
     * the sid request ends.
     */
    public void setGettingSid(boolean gettingSid)
    {
        this.gettingSid = gettingSid;
    }
}
