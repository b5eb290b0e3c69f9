package com.evledex.thinkmail.ui.upgrade.request.model;

import java.io.Serializable;

/**
 * Fields left unset are sent as defaults: apn and acn are null and avc is 0. Callers must set all
 * three before a check.
 */
public class UpgradeRequest implements Serializable {

    /**
     * The fixed UID stays 1 however the fields change, so older serialized copies will still be
     * read against the new layout.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 应用包名
     */
    private String apn = null;

    /**
     * 版本号
     */
    private int avc = 0;

    /**
     * 版本名称
     */
    private String acn = null;

    public String getApn() {
        return apn;
    }

    /**
     * @param apn the apn to set
     */
    public void setApn(String apn) {
        this.apn = apn;
    }

    /**
     * @return the avc
     */
    public int getAvc() {
        return avc;
    }

    /**
     * @param avc the avc to set
     */
    public void setAvc(int avc) {
        this.avc = avc;
    }

    /**
     * @return the acn
     */
    public String getAcn() {
        return acn;
    }

    /**
     * @param acn the acn to set
     */
    public void setAcn(String acn) {
        this.acn = acn;
    }

}
