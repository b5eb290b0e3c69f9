/*
 * Serializable pair of an address string and an integer callback type. Both are given to the
 * constructor and can be replaced through setters; nothing here checks or interprets either value.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

import java.io.Serializable;

public class CallBackBean implements Serializable {

    private String address;

    private int callBackType;

    public CallBackBean(String address, int callBackType) {
        super();
        this.address = address;
        this.callBackType = callBackType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCallBackType() {
        return callBackType;
    }

    public void setCallBackType(int callBackType) {
        this.callBackType = callBackType;
    }

}
