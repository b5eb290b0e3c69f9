/*
 * Holds one large attachment's link, name, size and expiry, plus a list of BigFileInfo entries.
 * Every field is a plain getter and setter pair with no checks, and all fields start as null or 0.
 */
package com.evledex.thinkmail.lib;

import java.util.ArrayList;

public class BigFilesInfos {

    private String chainUrl; // 大附件文件地址

    private String fileName; // 大附件文件名

    private int fileSize; // 大附件文件尺寸

    private String expiredDate; // 大附件文件过期时间

    /**
     * The list is stored as given, so changes made through getInfos are seen by every holder of
     * it.
     */
    private ArrayList<BigFileInfo> infos;

    public void setChainUrl(String chainUrl) {
        this.chainUrl = chainUrl;
    }

    public String getChainUrl() {
        return this.chainUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getExpiredDate() {
        return this.expiredDate;
    }

    public void setInfos(ArrayList<BigFileInfo> infos) {
        this.infos = infos;
    }

    public ArrayList<BigFileInfo> getInfos() {
        return this.infos;
    }


}
