/*
 * Data holder for the result of importing address book data: a result code, a batch id and a
 * description.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * 从和通讯录导入数据返回
 *
 */
public class ImportMcloudAddrResponse implements DroidType {
    /**
     * Starts at -1, so a value that was never assigned is told apart from a code of 0.
     */
    public int resultcode = -1;
    public String ccbatchid = "";
    public String resultdesc = "";

    @Override
    public String toString() {
        return "ImportMcloudAddrResponse [resultcode=" + resultcode + ", ccbatchid=" + ccbatchid + ", resultdesc="
                + resultdesc + "]";
    }
}
