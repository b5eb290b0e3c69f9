/*
 * Holds a login authentication result as strings: result code and message, sid, rmKey, partId,
 * real name, phone number, alias and passid. Every field starts as an empty string rather than
 * null, so getters return "" for anything never set. The setters store whatever they are given,
 * including null.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

/**
 * 139邮箱登录认证结果的对象类
 */
public class Login139AuthBean {


    /**
     * resultcode字段
     */
    private String resultcode = "";

    /**
     * resultMsg字段
     */
    private String resultMsg = "";

    /**
     * sid字段
     */
    private String sid = "";

    /**
     * rmKey字段
     */
    private String rmKey = "";

    /**
     * partId字段
     */
    private String partId = "";

    /**
     * 真实姓名
     */
    private String trueName = "";

    /**
     * 手机号码
     */
    private String userTelNumber = "";

    /**
     * 别名
     */
    private String aliasName = "";


    private String passid = "";


    public void setPassid(String passid) {
        this.passid = passid;
    }

    public String getPassid() {
        return passid;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }


    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getUserTelNumber() {
        return userTelNumber;
    }

    public void setUserTelNumber(String userTelNumber) {
        this.userTelNumber = userTelNumber;
    }


    /**
     * The result code is kept as text, so callers compare strings rather than numbers; nothing
     * here checks it for success.
     */
    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRmKey() {
        return rmKey;
    }

    public void setRmKey(String rmKey) {
        this.rmKey = rmKey;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }


}
