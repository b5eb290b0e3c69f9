/*
 * Plain data holder for one mail folder. It stores an integer id, parent id, color, location, keep
 * period, type and reserve value, a Stats object and several integer flags, each with a getter and
 * setter. The class only stores values; it validates nothing and computes nothing from the flags.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

public class FolderInfo {
    /**
     * Every int field defaults to 0 until set, including flags such as vipFlag and hideFlag.
     */
    private int fid;
    private int folderColor;
    private int parentId;
    private int keepPeriod;
    private int location;
    /**
     * Nested statistics object, null until setStats is called.
     */
    private Stats stats;
    private String name;
    private int reserve;
    private int type;
    private int todoFlag;
    private int vipFlag;
    private int starFlag;
    private int pop3Flag;
    private int hideFlag;
    private int folderPassFlag;
    /**
     * Five fixed integers, 1 through 5; no method in this class compares them against fid or any
     * other field.
     */
    public static final int INBOX_FOLDER = 1;
    public static final int DRAFTS_FOLDER = 2;
    public static final int SENT_FOLDER = 3;
    public static final int DELETE_FOLDER = 4;
    public static final int TRASH_FOLDER = 5;

    /**
     * 系统文件夹的类型值
     */
    public static final int SYSTEM_FOLDER_TYPE = 1;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getFolderColor() {
        return folderColor;
    }

    public void setFolderColor(int folderColor) {
        this.folderColor = folderColor;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getKeepPeriod() {
        return keepPeriod;
    }

    public void setKeepPeriod(int keepPeriod) {
        this.keepPeriod = keepPeriod;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReserve() {
        return reserve;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public int getStarFlag() {
        return starFlag;
    }

    public void setStarFlag(int starFlag) {
        this.starFlag = starFlag;
    }

    public int getTodoFlag() {
        return todoFlag;
    }

    public void setTodoFlag(int todoFlag) {
        this.todoFlag = todoFlag;
    }

    public int getPop3Flag() {
        return pop3Flag;
    }

    public void setPop3Flag(int pop3Flag) {
        this.pop3Flag = pop3Flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHideFlag() {
        return hideFlag;
    }

    public void setHideFlag(int hideFlag) {
        this.hideFlag = hideFlag;
    }

    public int getFolderPassFlag() {
        return folderPassFlag;
    }

    public void setFolderPassFlag(int folderPassFlag) {
        this.folderPassFlag = folderPassFlag;
    }

}
