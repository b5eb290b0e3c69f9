/*
 * Lists messages in one folder whose receiveDate lies inside a closed date window. buildNode
 * builds a search body with fixed paging and ordering plus two receiveDate conditions. parseData
 * maps the JSON array reply onto HttpMimeMessage objects with Gson. Callers pass fid, then the
 * upper date, then the lower date.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;

public class ListHasDateMessageControl extends BaseRequestControl {

    public ListHasDateMessageControl(Context c, Account account) {
        super(c, account);
    }

    @Override
    public int requestMethod() {
        return 1;
    }

    @Override
    public RequestBuilder.BodyNode buildNode(Object... params) {
        // params must be a String followed by two Longs; any other type throws ClassCastException
        // here. A null Long becomes the text "null" in its condition below through String.valueOf.
        String fid = (String) params[0];
        Long localMaxDate = (Long) params[1];
        Long localMinDate = (Long) params[2];
        BodyNode rootNode = new BodyNode();
        rootNode.setTag("object");
        rootNode.addBodyNodes(new BodyNode("int", "name", "fid", fid));
        // Results are sorted by receiveDate with desc set to 1, starting at 1 and asking for 200
        // entries per request.
        rootNode.addBodyNodes(new BodyNode("string", "name", "order", "receiveDate"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "desc", "1"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "recursive", "0"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "start", "1"));
        rootNode.addBodyNodes(new BodyNode("int", "name", "total", "200"));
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
        // GE on localMinDate and LE on localMaxDate make both ends inclusive. With a minimum of
        // 1000 and a maximum of 2000, messages dated 1000 and 2000 both qualify.
        BodyNode condictionNode1 = new BodyNode();
        condictionNode1.setTag("object");
        condictionNode1.addBodyNodes(new BodyNode("string", "name", "field", "receiveDate"));
        condictionNode1.addBodyNodes(new BodyNode("string", "name", "operator", "GE"));
        condictionNode1.addBodyNodes(new BodyNode("int", "name", "value", String.valueOf(localMinDate)));
        conditionsNode.addBodyNodes(condictionNode1);
        BodyNode condictionNode2 = new BodyNode();
        condictionNode2.setTag("object");
        condictionNode2.addBodyNodes(new BodyNode("string", "name", "field", "receiveDate"));
        condictionNode2.addBodyNodes(new BodyNode("string", "name", "operator", "LE"));
        condictionNode2.addBodyNodes(new BodyNode("int", "name", "value", String.valueOf(localMaxDate)));
        conditionsNode.addBodyNodes(condictionNode2);
        rootNode.addBodyNodes(conditionsNode);
        return rootNode;
    }

    @Override
    public Object parseData(String json) {
        Gson gson = new Gson();
        // Each array element becomes one HttpMimeMessage, and a reply of [] yields an empty array.
        // Malformed JSON throws JsonSyntaxException.
        HttpMimeMessage[] hmms = gson.fromJson(json, HttpMimeMessage[].class);
        return hmms;
    }

    @Override
    public String errorMsg() {
        return "拉取邮件失败";
    }
}
