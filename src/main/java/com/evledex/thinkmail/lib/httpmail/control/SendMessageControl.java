/*
 * Builds the nested request body that delivers a composed message and reads the server's reply as
 * a Tid. buildNode reads positional varargs in a fixed order: compose id, sender account, to, cc,
 * bcc, subject, content, attachment list, then optional meeting place, start and end. It nests an
 * attrs object holding the fields, headers, meeting data and attachments, and ends with returnInfo
 * and action=deliver. preBuildBodyLength runs the same build offline to get the gzipped body size
 * before sending.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.httpmail.control.entity.Tid;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachment;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;

import java.util.ArrayList;

/**
* @Description: 发送邮件
* */
public class SendMessageControl extends BaseRequestControl {

    public SendMessageControl(Context c, Account account) {
        super(c, account);
    }

    @Override
    public int requestMethod() {
        // POST
        return 1;
    }

    @Override
    public Object parseData(String json) {
        Gson gson = new Gson();
        Tid tid = null;
        try {
            // Any parse failure is swallowed, so malformed JSON yields null rather than an
            // exception.
            tid = gson.fromJson(json, Tid.class);
        } catch (Exception e) {
        }
        return tid;
    }

    @Override
    public String errorMsg() {
        return "拉取邮件失败";
    }

    @Override
    public RequestBuilder.BodyNode buildNode(Object... params) {
        String composeId = (String) params[0];
        String account = (String) params[1];
        String to = (String) params[2];
        String cc = (String) params[3];
        String bcc = (String) params[4];
        String subject = (String) params[5];
        String content = (String) params[6];
        // Defaults to 0 and switches to 4 only when complete meeting details are present.
        String sendway = "0";
        ArrayList<UploadAttachment> attachments = (ArrayList<UploadAttachment>) params[7];
        
        RequestBuilder.BodyNode rootNode = new RequestBuilder.BodyNode();
        //设置根节点的tag
        rootNode.setTag("object");
        
        //设置attr子节点
        RequestBuilder.BodyNode attrNode = new RequestBuilder.BodyNode("object", "name", "attrs", null);
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "account", account));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "to", to));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "cc", cc));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "bcc", bcc));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "showOneRcpt", "0"));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "isHtml", "1"));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "subject", subject));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "content", content));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "priority", "3"));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "requestReadReceipt", "0"));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "saveSentCopy", "1"));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "inlineResources", "0"));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "scheduleDate", "0"));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "denyForward", "0"));
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "normalizeRfc822", "0"));
        // A length above 8 means indexes 9 and 10 are read too, so callers passing meeting data
        // must supply all three values. If any of them is empty, no meetingAttr node is added and
        // sendWay stays 0.
        if (params.length > 8) {
            String place = (String) params[8];
            String starttime = (String) params[9];
            String longtime = (String) params[10];
            if (!TextUtils.isEmpty(place) && !TextUtils.isEmpty(starttime) && !TextUtils.isEmpty(longtime)) {
                sendway = "4";
                RequestBuilder.BodyNode meettingNode = new RequestBuilder.BodyNode("object", "name", "meetingAttr", null);
                meettingNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "location", place));
                meettingNode.addBodyNodes(new RequestBuilder.BodyNode("int", "name", "meetingStart", starttime));
                meettingNode.addBodyNodes(new RequestBuilder.BodyNode("int", "name", "meetingEnd", longtime));
                attrNode.addBodyNodes(meettingNode);
            }
        }
        
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "id", composeId));
        // sendWay is appended after the meeting check so that it carries the value that check
        // chose.
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("int", "name", "sendWay", sendway));
        
        //添加子子子节点 headers
        RequestBuilder.BodyNode headerNode = new RequestBuilder.BodyNode("object", "name", "headers", null);
        
        headerNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "X-RM-FontColor", "0"));

        attrNode.addBodyNodes(headerNode);
        
        //子子子几点结束
        attrNode.addBodyNodes(new RequestBuilder.BodyNode("int", "name", "isCommonUser", "0"));
        
        //添加子子子节点 attachments
        RequestBuilder.BodyNode attachmentsNode = new RequestBuilder.BodyNode("array", "name", "attachments", null);
        
        
        //网盘附件
        int attachNum = ThinkMailAppConstant.ATTACH_FROM_NETDISK_URLS.size();
        // Netdisk attachments take priority over local ones. When the shared URL list is
        // non-empty, only its first entry is sent and the local attachment list is ignored. The
        // shared names list must then have at least one entry too.
        if (attachNum > 0) {
            String  name = ThinkMailAppConstant.ATTACH_FROM_NETDISK_NAMES.get(0).toString();
            String url = ThinkMailAppConstant.ATTACH_FROM_NETDISK_URLS.get(0).toString();
            RequestBuilder.BodyNode attachmentNode = new RequestBuilder.BodyNode("object", null, null, null);
            attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "fileName", name));
            attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "url", url));
            attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "type", "url"));
            attachmentsNode.addBodyNodes(attachmentNode);
        } else {
        	//本地附件
			for (UploadAttachment uploadAttachment : attachments) {
				RequestBuilder.BodyNode attachmentNode = new RequestBuilder.BodyNode("object", null, null, null);
				// The type comparison ignores case. Attachments typed attach also send encoding,
				// offset and real size; any other type sends only id, name, type and size.
				if (uploadAttachment.type.equalsIgnoreCase("attach")) {
					attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("int", "name", "encoding", uploadAttachment.encoding + ""));
					attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "fileId", uploadAttachment.filedId));
					attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "fileName", uploadAttachment.fileName));
					attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "type", uploadAttachment.type));
					attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "fileSize", String.valueOf(uploadAttachment.fileSize)));
					attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("int", "name", "fileOffSet", String.valueOf(uploadAttachment.fileOffSet)));
					attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("int", "name", "fileRealSize", String.valueOf(uploadAttachment.fileRealSize)));
				} else {
					attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "fileId", uploadAttachment.filedId));
					attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "fileName", uploadAttachment.fileName));
					attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "type", uploadAttachment.type));
					attachmentNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "fileSize", String.valueOf(uploadAttachment.fileSize)));
				}
			
				attachmentsNode.addBodyNodes(attachmentNode);
        	}
        }

        attrNode.addBodyNodes(attachmentsNode);
        //子子子几点结束
        
        rootNode.addBodyNodes(attrNode);
        //attrNode子节点结束
        
        //子节点 returnInfo
        rootNode.addBodyNodes(new RequestBuilder.BodyNode("int", "name", "returnInfo", "1"));
        rootNode.addBodyNodes(new RequestBuilder.BodyNode("string", "name", "action", "deliver"));
        
        return rootNode;
    }
    
	/**
	 * Builds the body exactly as a real send would, without queuing any request, and returns the
	 * gzipped byte count. The from argument lands in the account slot, and the attachment list is
	 * placed at index 7 so that buildNode's positional reads line up.
	 */
	public static int preBuildBodyLength(Context c, Account account,
			String composeId, String from, String to, String cc, String bcc,
			String subject, String content, String place, String starttime,
			String longtime, ArrayList<UploadAttachment> attachments,
			ArrayList<String> remoteAttachment) {
		BaseRequestControl brc = new SendMessageControl(c,account);
		String body = null;
		brc.setBodyParams(composeId, from, to, cc, bcc, subject, content, attachments, place, starttime, longtime);
		body = brc.buildNode(brc.params).toString();
		// The length is measured on the gzipped bytes of the platform-default encoding of the body
		// string, not on its character count.
		byte[] gziped = HurlStack.gZip(body.getBytes());
		return gziped.length;
	}

}
