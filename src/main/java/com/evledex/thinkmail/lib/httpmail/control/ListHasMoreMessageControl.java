/*
 * Lists messages in one folder dated from localMaxDate up to serverMinDate. buildNode builds a
 * receiveDate-ordered search body with start 1 and total 0, plus two date conditions. parseData
 * maps the JSON array reply onto HttpMimeMessage objects with Gson. Params are fid, serverMinDate,
 * localMaxDate in that order.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;

public class ListHasMoreMessageControl extends BaseRequestControl {

    public ListHasMoreMessageControl(Context c, Account account) {
        super(c, account);
    }

    @Override
    public int requestMethod() {
        return 1;
    }

    @Override
    public RequestBuilder.BodyNode buildNode(Object... params) {
        String fid = (String) params[0];
        // A non-Long argument throws ClassCastException. A null Long turns into the text "null" in
        // its condition through String.valueOf.
        Long serverMinDate = (Long) params[1];
        Long localMaxDate = (Long) params[2];
        RequestBuilder.BodyNode rootNode = new RequestBuilder.BodyNode();
        rootNode.setTag("object");
        rootNode.addBodyNodes(new BodyNode("int", "name", "fid", fid));
        rootNode.addBodyNodes(new BodyNode("string", "name", "order", "receiveDate"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "desc", "1"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "recursive", "0"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "start", "1"));
        // total is 0 here; no other limit on result count is set in this body.
        rootNode.addBodyNodes(new BodyNode("int", "name", "total", "0"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "ignoreCase", "0"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "isSearch", "1"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "isFullSearch", "0"));
        BodyNode flagNode = new BodyNode("object", "name", "flags", null);
        flagNode.addBodyNodes(new BodyNode("int", "name", "top", "0"));
        rootNode.addBodyNodes(flagNode);
        BodyNode conditionsNode = new BodyNode();
        conditionsNode.setTag("array");
        conditionsNode.setAttributeName("name");
        conditionsNode.setAttributeValue("condictions");
        BodyNode condictionNode1 = new BodyNode();
        condictionNode1.setTag("object");
        condictionNode1.addBodyNodes(new BodyNode("string", "name", "field", "receiveDate"));
        condictionNode1.addBodyNodes(new BodyNode("string", "name", "operator", "GE"));
        // localMaxDate goes to GE and serverMinDate to LE, so the window is inclusive at both
        // ends. With localMaxDate 1000 and serverMinDate 5000, the query covers 1000 through 5000;
        // if localMaxDate exceeds serverMinDate, no date satisfies both conditions.
        condictionNode1.addBodyNodes(new BodyNode("int", "name", "value", String.valueOf(localMaxDate)));
        conditionsNode.addBodyNodes(condictionNode1);
        BodyNode condictionNode2 = new BodyNode();
        condictionNode2.setTag("object");
        condictionNode2.addBodyNodes(new BodyNode("string", "name", "field", "receiveDate"));
        condictionNode2.addBodyNodes(new BodyNode("string", "name", "operator", "LE"));
        condictionNode2.addBodyNodes(new BodyNode("int", "name", "value", String.valueOf(serverMinDate)));
        conditionsNode.addBodyNodes(condictionNode2);
        rootNode.addBodyNodes(conditionsNode);
        return rootNode;
    }

    @Override
    public Object parseData(String json) {
        Gson gson = new Gson();
        // An empty JSON array yields an empty HttpMimeMessage array, and malformed JSON throws
        // JsonSyntaxException.
        HttpMimeMessage[] hmms = gson.fromJson(json, HttpMimeMessage[].class);
        return hmms;
    }

    @Override
    public String errorMsg() {
        return "拉取邮件失败";
    }
}
