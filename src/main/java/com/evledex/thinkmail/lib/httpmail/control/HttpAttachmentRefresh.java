package com.evledex.thinkmail.lib.httpmail.control;

/**
 * Wrapper for a JSON object whose attachment array sits under var. If the key is missing, the
 * array stays null, not empty.
 */
public class HttpAttachmentRefresh {

    // field name matches the JSON key
    private HttpAttachment[] var;

    public void setVar(HttpAttachment[] var) {
        this.var = var;
    }

    public HttpAttachment[] getVar() {
        return var;
    }

}
