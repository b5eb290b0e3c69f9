package com.evledex.thinkmail.lib.forward;

/**
 * One attachment of a message forwarded through the mail server: the uploaded file's id and its
 * sizes, as the server's compose request lists it.
 */
public class ForwardAttachmentInfo {
    private String fileId;
    private String type;
    private String fileName;
    private int fileSize;
    private int fileOffset;
    private int fileRealSize;
    private int encoding;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileOffset() {
        return fileOffset;
    }

    public void setFileOffset(int fileOffset) {
        this.fileOffset = fileOffset;
    }

    public int getFileRealSize() {
        return fileRealSize;
    }

    public void setFileRealSize(int fileRealSize) {
        this.fileRealSize = fileRealSize;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }
}
