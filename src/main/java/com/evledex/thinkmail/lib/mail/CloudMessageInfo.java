/*
 * Holds one row of the cloud message table, pairing a local message id with its server copy for
 * one account. The fields follow the PROJECTION order and carry no logic beyond their getters and
 * setters.
 */
package com.evledex.thinkmail.lib.mail;

/**
 * A message copied to the mail server for forwarding: the local (current) message id and the
 * server (origin) one (a row of CloudMsgManager's table).
 */
public class CloudMessageInfo {
    /** Columns of the cloud message table, as CloudMsgManager reads them. */
    public static final String[] PROJECTION = new String[] { "_id", "accountuid", "currentmsgid", "orginmsgid",
            "reserve1", "reserve2", "reserve3" };

    private long id;
    private String accountUid;
    private String currentMsgid;
    /**
     * The matching column in PROJECTION is spelled "orginmsgid", so queries and cursor lookups
     * must use that spelling rather than the field name.
     */
    private String originMsgid;
    /**
     * Carries the reserve columns unchanged; nothing here reads them.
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

    public String getAccountUid() {
        return accountUid;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    public String getCurrentMsgid() {
        return currentMsgid;
    }

    public void setCurrentMsgid(String currentMsgid) {
        this.currentMsgid = currentMsgid;
    }

    public String getOriginMsgid() {
        return originMsgid;
    }

    public void setOriginMsgid(String originMsgid) {
        this.originMsgid = originMsgid;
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
