package com.evledex.thinkmail.lib.httpmail.control.entity;

/**
 * The answer of the mail server to a send or a meeting reply: the id of the transaction.
 */
public class Tid {
    private String tid;

    public String getTid() {
        return tid;
    }
}
