/*
 * Uploads an attachment as a multipart form POST. addRequest builds the URL from the account,
 * builds the body through buildNode, and sets headers that name the same boundary constant. It
 * then enqueues the request through VolleyConnectManager and returns it. parseData maps the JSON
 * reply to UploadAttachmentInfo.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachmentInfo;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.MimeBodyNode;

import java.util.HashMap;

/**
 * 上传附件
 */
public class UploadAttachmentControl extends BaseRequestControl {

    /**
     * The boundary in the Content-Type header must match the one in every part built in buildNode,
     * or the body cannot be split into its parts.
     */
    private static final String bundary = "mdwnfbjlgynkjhfrcbugmtjehrrnshli";

    /**
     * Appended after the boundary to form the closing delimiter that ends the multipart body.
     */
    private static final String prefix = "--";

    public UploadAttachmentControl(Context context, Account account) {
        super(context, account);
    }

    @Override
    public int requestMethod() {
        return Request.Method.POST;
    }

    /**
     * There is no try/catch here, so a Gson parse exception propagates to the caller.
     */
    @Override
    public Object parseData(String jsonStr) {
        Gson gson = new Gson();

        UploadAttachmentInfo hmms = gson.fromJson(jsonStr, UploadAttachmentInfo.class);
        return hmms;
    }

    @Override
    public String errorMsg() {
        return "上传附件失败";
    }

    /**
     * params, c, rb and account are inherited fields, and a null params gives a null body. The two
     * put calls replace any User-Agent or Content-Type that buildHttpHeader already set.
     */
    @Override
    public Request addRequest() {
        String url = LibCommon.getHttpUrlByAccount(account);
        String requestBody = null;
        if (params != null) {
            requestBody = buildNode(params).toString();
        }
        HashMap<String, String> header = LibCommon.buildHttpHeader(c, account.getEmail());
        header.put("User-Agent", "OA");
        header.put("Content-Type", "multipart/form-data; boundary=" + bundary);
        BaseJsonRequest request = rb.newRequest(url, requestMethod(), this, this, header, requestBody);
        return VolleyConnectManager.addRequest(request);
    }

    /**
     * Params are file name, url and timestamp. The file name may be null, and then its part is
     * left out. The timestamp part gets a trailing newline before the closing boundary part.
     */
    @Override
    public BodyNode buildNode(Object... params) {
        String filename = (String) params[0];
        String url = (String) params[1];
        String timestamp = (String) params[2];
        MimeBodyNode bean = new MimeBodyNode();
        if (filename != null) {
            bean.addMimeBodyNodes(new MimeBodyNode(bundary, "form-data; name=\"Filename\"", null, filename));
        }
        bean.addMimeBodyNodes(new MimeBodyNode(bundary, "form-data; name=\"url\"", null, url));
        bean.addMimeBodyNodes(new MimeBodyNode(bundary, "form-data; name=\"timestamp\"", null, timestamp + '\n'));
        // closing boundary
        bean.addMimeBodyNodes(new MimeBodyNode(bundary + prefix, null, null, null));
        return bean;
    }

}
