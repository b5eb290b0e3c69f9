/*
 * Pages older messages in a folder. buildNode asks for 21 entries, ordered by receiveDate with
 * desc 1, under a single strict LT condition below the given date. parseData maps the JSON array
 * reply onto HttpMimeMessage objects with Gson. Params are fid, then receiveDate as a Long.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;

public class ListMoreMessagesControl extends BaseRequestControl {

    public ListMoreMessagesControl(Context c, Account account) {
        super(c, account);
    }

    @Override
    public int requestMethod() {
        return 1;
    }

    @Override
    public RequestBuilder.BodyNode buildNode(Object... params) {
        String fid = (String) params[0];
        // Because the condition below uses LT, a message dated exactly receiveDate is excluded.
        // With receiveDate 5000, a message at 5000 is skipped and one at 4999 qualifies.
        Long receiveDate = (Long) params[1];
        RequestBuilder.BodyNode rootNode = new RequestBuilder.BodyNode();
        rootNode.setTag("object");
        rootNode.addBodyNodes(new BodyNode("int", "name", "fid", fid));
        rootNode.addBodyNodes(new BodyNode("string", "name", "order", "receiveDate"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "desc", "1"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "recursive", "0"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "start", "1"));
        // Each call asks for entries starting at position 1 with total 21.
        rootNode.addBodyNodes(new BodyNode("int", "name", "total", "21"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "ignoreCase", "0"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "isSearch", "1"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "isFullSearch", "2"));

        // The field list is sent as one comma-separated text under an array node, naming eight
        // fields per message.
        rootNode.addBodyNodes(new BodyNode("array", "name", "ids", "mid,flags,subject,receiveDate,from,to,cc,size"));
        BodyNode flagNode = new BodyNode("object", "name", "flags", null);
        flagNode.addBodyNodes(new BodyNode("int", "name", "top", "0"));
        rootNode.addBodyNodes(flagNode);

        // A second object named flags carries delete set to 0; it is added after the one carrying
        // top.
        BodyNode flagsNode = new BodyNode("object", "name", "flags", null);
        flagsNode.addBodyNodes(new BodyNode("int", "name", "delete", "0"));
        rootNode.addBodyNodes(flagsNode);

        BodyNode conditionsNode = new BodyNode();
        conditionsNode.setTag("array");
        conditionsNode.setAttributeName("name");
        conditionsNode.setAttributeValue("condictions");
        BodyNode condictionNode1 = new BodyNode();
        condictionNode1.setTag("object");
        condictionNode1.addBodyNodes(new BodyNode("string", "name", "field", "receiveDate"));
        condictionNode1.addBodyNodes(new BodyNode("string", "name", "operator", "LT"));
        condictionNode1.addBodyNodes(new BodyNode("int", "name", "value", String.valueOf(receiveDate)));
        conditionsNode.addBodyNodes(condictionNode1);

        rootNode.addBodyNodes(conditionsNode);
        return rootNode;
    }

    @Override
    public Object parseData(String json) {
        Gson gson = new Gson();
        // Malformed JSON throws JsonSyntaxException, and [] yields an empty array.
        HttpMimeMessage[] hmms = gson.fromJson(json, HttpMimeMessage[].class);
        return hmms;
    }

    @Override
    public String errorMsg() {
        return "拉取邮件失败";
    }
}
