/*
 * Holds the values read from the SSO XML reply. parseSidFromRequest fills one field per tag
 * through the setters, and any tag absent from the reply leaves its field null. It performs no
 * checks or conversion, so every value is the raw element text.
 */
package com.evledex.thinkmail.lib.interfaces.sso;

/**
 *
 * 根据邮箱获取sid和guid返回数据对象
 * <p/>
 * 对应xml节点：account（邮箱账号）、aliasname（用户昵称）、returncode（返回码）、
 * partid、sid、mailsid、guid（邮箱账户guid）
 */
public class SSOGetSidResponse {

    /**
     * The fields are package-private, so other classes in this package can read or write them
     * directly without the accessors.
     */
    String accountValue;
    String aliasnameValue;
    /**
     * Kept as text exactly as sent; nothing here decides whether a code means success.
     */
    String returncodeValue;
    String partidValue;
    String sidValue;
    String mailsidValue;
    String guidValue;

    public SSOGetSidResponse() {
    }

    public String getAccountValue() {
        return accountValue;
    }

    public void setAccountValue(String accountValue) {
        this.accountValue = accountValue;
    }

    public String getAliasnameValue() {
        return aliasnameValue;
    }

    public void setAliasnameValue(String aliasnameValue) {
        this.aliasnameValue = aliasnameValue;
    }

    public String getReturncodeValue() {
        return returncodeValue;
    }

    public void setReturncodeValue(String returncodeValue) {
        this.returncodeValue = returncodeValue;
    }

    public String getPartidValue() {
        return partidValue;
    }

    public void setPartidValue(String partidValue) {
        this.partidValue = partidValue;
    }

    public String getSidValue() {
        return sidValue;
    }

    public void setSidValue(String sidValue) {
        this.sidValue = sidValue;
    }

    public String getMailsidValue() {
        return mailsidValue;
    }

    public void setMailsidValue(String mailsidValue) {
        this.mailsidValue = mailsidValue;
    }

    public String getGuidValue() {
        return guidValue;
    }

    public void setGuidValue(String guidValue) {
        this.guidValue = guidValue;
    }
}
