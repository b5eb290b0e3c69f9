/*
 * Serializable holder for one mail provider entry: id, label, domain, server URI and username
 * templates for incoming and outgoing mail, and a note.
 */
package com.evledex.thinkmail.lib;

import java.io.Serializable;
import java.net.URI;

/**
 * 邮件服务商配置（res/xml/providers.xml中的一项）：域名及收发信服务器地址模板
 */
public class Provider implements Serializable {
    private static final long serialVersionUID = 8511656164616538989L;

    public String id;

    public String label;

    public String domain;

    public URI incomingUriTemplate;

    public String incomingUsernameTemplate;

    public URI outgoingUriTemplate;

    public String outgoingUsernameTemplate;

    public String note;
}
