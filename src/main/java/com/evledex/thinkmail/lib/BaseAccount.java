/*
 * Contract for an account's type, uuid, description, email, alias and alias info; only the uuid is
 * read-only here.
 */
package com.evledex.thinkmail.lib;

public interface BaseAccount {
    public int getType();

    public void setType(int type);

    public String getUuid();

    public String getDescription();

    public void setDescription(String description);

    public String getEmail();

    public void setEmail(String mEmail);

    public String getAlias();

    public void setAlias(String mAlias);

    public String getAllAliasInfos();

    public void setAllAliasInfos(String allAliasInfos);
}
