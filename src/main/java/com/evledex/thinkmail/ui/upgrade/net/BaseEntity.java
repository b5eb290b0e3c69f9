package com.evledex.thinkmail.ui.upgrade.net;

/**
 * A request built from a request object: getSendData turns the object into the body, and the
 * object is dropped once the body is built (see UpgradeHttpApiV1.post).
 */
public abstract class BaseEntity extends AEntity {

    private Object requestObj;

    public abstract String getSendData(Object requestObj);

    public Object getRequestObj() {
        return requestObj;
    }

    public void setRequestObj(Object requestObj) {
        this.requestObj = requestObj;
    }
}
