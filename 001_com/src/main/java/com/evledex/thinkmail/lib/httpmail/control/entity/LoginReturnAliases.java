package com.evledex.thinkmail.lib.httpmail.control.entity;

/**
 * The alias addresses the login answer lists for an account.
 */
public class LoginReturnAliases {
    private String aliasName;
    private String aliasFetion;

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getAliasFetion() {
        return aliasFetion;
    }

    public void setAliasFetion(String aliasFetion) {
        this.aliasFetion = aliasFetion;
    }
}
