/*
 * Builds the POST request that sets or clears one status flag on mail, addressed either by message
 * ids or by thread session ids. buildNode maps the Flag to a type name, adjusts the value for the
 * read flag, and adds an array of targets. parseData hands back the raw response text unchanged.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.Flag;

/**
 * 更新邮件状态标记（已读、已回复、星标、已转发）
 *
 */
public class UpdateMessagesStatusControl extends BaseRequestControl {

    public UpdateMessagesStatusControl(Context context, Account account) {
        super(context, account);
    }

    @Override
    public int requestMethod() {
        return Request.Method.POST;
    }

    @Override
    public Object parseData(String jsonStr) {
        return jsonStr;
    }

    @Override
    public String errorMsg() {
        return ThinkMailSDKManager.instance.getString("msg_readstatus_failed");
    }

    @Override
    public BodyNode buildNode(Object... params) {
        // Exactly four params select thread mode with session ids; any other length is treated as
        // message mode.
        boolean isForThread;
        if (params.length == 4) {
            isForThread = true;
        } else {
            isForThread = false;
        }

        // Param order is Flag, Integer value, String[] message ids, and then Integer[] session ids
        // only in thread mode.
        Flag flag = (Flag) params[0];
        Integer notReadFlag = (Integer) params[1];
        String[] ids = (String[]) params[2];
        Integer[] sessionIds = null;
        if (isForThread) {
            sessionIds = (Integer[]) params[3];
        }

        String type = null;
        switch (flag) {
            case SEEN:
                type = "read";
                // The caller's value means not-read, so it is inverted for the read type: 1
                // becomes 0 and 0 becomes 1.
                notReadFlag = 1 - notReadFlag;
                break;
            case ANSWERED:
                type = "replied";
                break;
            case FLAGGED:
                type = "starFlag";
                break;
            case FORWARDED:
                type = "forwarded";
                break;
            // Any other flag leaves type null, and that null is passed on as the type node's text.
            default:
                break;
        }

        BodyNode beanNode = new BodyNode();
        beanNode.setTag("object");

        beanNode.addBodyNodes(new BodyNode("string", "name", "type", type));

        beanNode.addBodyNodes(new BodyNode("int", "name", "value", String.valueOf(notReadFlag)));

        // Message mode adds one string child per message id; an empty ids array yields an empty
        // array node.
        if (!isForThread) {
            BodyNode idsNode = new BodyNode();
            idsNode.setTag("array");
            idsNode.setAttributeName("name");
            idsNode.setAttributeValue("ids");

            for (int i = 0; i < ids.length; i++) {
                BodyNode idNode = new BodyNode();
                idNode.setTag("string");
                idNode.setText(ids[i]);
                idsNode.addBodyNodes(idNode);
            }
            beanNode.addBodyNodes(idsNode);
        } else {
            BodyNode idsNode = new BodyNode();
            idsNode.setTag("array");
            idsNode.setAttributeName("name");
            idsNode.setAttributeValue("sessionIds");

            // Session ids are turned into decimal text and tagged as strings, so 42 becomes "42".
            for (int i = 0; i < sessionIds.length; i++) {
                BodyNode idNode = new BodyNode();
                idNode.setTag("string");
                idNode.setText(String.valueOf(sessionIds[i]));
                idsNode.addBodyNodes(idNode);
            }
            beanNode.addBodyNodes(idsNode);
        }
        return beanNode;
    }
}
