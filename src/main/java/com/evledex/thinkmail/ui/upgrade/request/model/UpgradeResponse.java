package com.evledex.thinkmail.ui.upgrade.request.model;

import java.io.Serializable;

/**
 * Every field, including the two sizes, is a String and defaults to null. Callers must null-check
 * and parse values such as fileSize themselves.
 */
public class UpgradeResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 返回码
     */
    private String code = null;

    /**
     * 返回码
     */
    private String ReturnCode = null;

    /**
     * 新版本路径
     */
    private String url = null;

    /**
     * 新版本路径
     */
    private String purl = null;

    /**
     * 版本名称
     */
    private String lv = null;

    /**
     * hash值
     */
    private String fp = null;

    /**
     * 修复内容列表
     */
    private String fixLogUtil = null;

    /**
     * 下载包大小
     */
    private String fileSize = null;

    /**
     * 差分包文件的大小
     */
    private String pfileSize = null;

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @return the ReturnCode
     */
    public String getReturnCode() {
        // code and ReturnCode are separate fields that nothing here keeps in step. Either one may
        // be set while the other stays null.
        return ReturnCode;
    }

    /**
     * @param ReturnCode the ReturnCode to set
     */
    public void setReturnCode(String ReturnCode) {
        this.ReturnCode = ReturnCode;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the purl
     */
    public String getPurl() {
        return purl;
    }

    /**
     * @param purl the purl to set
     */
    public void setPurl(String purl) {
        this.purl = purl;
    }

    /**
     * @return the lv
     */
    public String getLv() {
        return lv;
    }

    /**
     * @param lv the lv to set
     */
    public void setLv(String lv) {
        this.lv = lv;
    }

    /**
     * @return the fp
     */
    public String getFp() {
        return fp;
    }

    /**
     * @param fp the fp to set
     */
    public void setFp(String fp) {
        this.fp = fp;
    }

    /**
     * @return the fixLogUtil
     */
    public String getFixLogUtil() {
        return fixLogUtil;
    }

    /**
     * @param fixLogUtil the fixLogUtil to set
     */
    public void setFixLogUtil(String fixLogUtil) {
        this.fixLogUtil = fixLogUtil;
    }

    /**
     * @return the fileSize
     */
    public String getFileSize() {
        // This is the raw text as received: no unit, number format or range is enforced here.
        return fileSize;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * @return the pfileSize
     */
    public String getPfileSize() {
        return pfileSize;
    }

    /**
     * @param pfileSize the pfileSize to set
     */
    public void setPfileSize(String pfileSize) {
        this.pfileSize = pfileSize;
    }

}
