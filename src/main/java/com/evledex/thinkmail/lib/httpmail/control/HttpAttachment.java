/*
 * Holds one attachment's metadata, with a getter and setter per field. No method validates or
 * derives anything, so each value is exactly what was last set.
 */
package com.evledex.thinkmail.lib.httpmail.control;

/**
 * HttpAttachmentRefresh holds arrays of this type under a field named after its JSON key, so the
 * field names here may act as keys when objects are filled by reflection-based JSON mapping.
 */
public class HttpAttachment {

    /**
     * The String fields stay null until set, and their getters return null then.
     */
    private String fileId;
    private String type;
    private String fileName;
    private String mode;
    private String contentType;
    /**
     * The int fields default to 0, so an unset size, offset or flag reads as zero rather than as
     * missing.
     */
    private int fileSize;
    private int fileOffSet;
    private int fileRealSize;
    private int encoding;
    private int inlined;
    private int deleted;
    private String url;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * fileSize, fileOffSet and fileRealSize are int, so no value above Integer.MAX_VALUE (about 2
     * GB) can be stored.
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileOffSet(int fileOffSet) {
        this.fileOffSet = fileOffSet;
    }

    public int getFileOffSet() {
        return fileOffSet;
    }

    public void setFileRealSize(int fileRealSize) {
        this.fileRealSize = fileRealSize;
    }

    public int getFileRealSize() {
        return fileRealSize;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setInlined(int inlined) {
        this.inlined = inlined;
    }

    public int getInlined() {
        return inlined;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
