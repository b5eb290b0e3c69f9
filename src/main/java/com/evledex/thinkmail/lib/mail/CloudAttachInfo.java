/*
 * Holds one row of the cloud attachment table as plain fields with getters and setters. The
 * PROJECTION array lists the columns in the same order as the fields, from _id to reserve3, so a
 * row can be copied field by field in that order. The class does no validation, and every field
 * starts as 0 or null until a setter fills it.
 */
package com.evledex.thinkmail.lib.mail;

/**
 * An attachment already uploaded to the mail server for a forwarded message (a row of
 * CloudAttachManager's table), so that it is not uploaded again.
 */
public class CloudAttachInfo {
    /** Columns of the cloud attachment table, as CloudAttachManager reads them. */
    public static final String[] PROJECTION = new String[] { "_id", "cloudmsgid", "accountuid", "name", "type",
            "size", "fileid", "partid", "reserve1", "reserve2", "reserve3" };

    /**
     * Row id of the "_id" column; 0 until set.
     */
    private long id;
    /**
     * Matches the "cloudmsgid" column, the server-side message the attachment belongs to.
     */
    private String cloudMsgid;
    private String accountUid;
    private String name;
    private String type;
    /**
     * Kept as text exactly as stored, not as a byte count, so callers that need a number must
     * parse it.
     */
    private String size;
    private String fileId;
    /**
     * Matches the "partid" column, naming the part inside the server message.
     */
    private String partId;
    /**
     * The reserve1 to reserve3 fields map the reserve columns and are carried through unchanged;
     * this class gives them no meaning.
     */
    private String reserve1;
    private String reserve2;
    private String reserve3;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCloudMsgid() {
        return cloudMsgid;
    }

    public void setCloudMsgid(String cloudMsgid) {
        this.cloudMsgid = cloudMsgid;
    }

    public String getAccountUid() {
        return accountUid;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }
}
