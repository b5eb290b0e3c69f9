/*
 * Plain mutable record for one large-attachment link: its address, file name, size and expiry
 * time, each stored and returned through a setter and getter pair without any checks.
 */
package com.evledex.thinkmail.lib;

/**
 * 一个大附件（网盘文件外链）
 */
public class BigFileInfo {

    private String chainUrl; // 大附件文件地址

    private String fileName; // 大附件文件名

    /**
     * Stored as an int, so the largest size it can hold is 2147483647.
     */
    private int fileSize; // 大附件文件尺寸

    private String expiredDate; // 大附件文件过期时间

    public void setChainUrl(String chainUrl) {
        this.chainUrl = chainUrl;
    }

    public String getChainUrl() {
        return chainUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }
}
