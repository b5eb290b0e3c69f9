/*
 * Builds the attachment list for forwarding a mail through the HTTP mail service, and uploads
 * attachment files to that service. getAttachmentInfos merges the server's list for a forwarded
 * message, fetched with an attach:refresh POST, with the CloudAttachment records that
 * getLocalAttachments pulls from a message's parts. For each local record it reuses the file id,
 * looks it up through CloudAttachManager, or uploads it with uploadAttachment. Uploads go to
 * attach:upload with the sid, cookie and compose id from LibCommon, and the file id is cut out of
 * a return_obj fragment in the reply. Most methods catch every exception, log it through Debug and
 * return what they had built so far.
 */
package com.evledex.thinkmail.lib.forward;

import android.content.Context;
import android.net.Uri;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.charsettool.CharsetUtil;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.CloudAttachInfo;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.Multipart;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.provider.AttachmentProvider;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForwardCommonRequest {
	
	/**
	 * 获取当前邮件附件的信息
	 * @mForwardUid 关联的邮件编号
	 * @mCloudmsgid 云端邮件id
	 * @loginInfos 登陆信息
	 * @return 附件信息，附件上传失败时返回null
	 */
	public static ForwardAttachmentInfos getAttachmentInfos(
			Context context, Account mAccount, String mForwardUid, String mCloudmsgid,
			HashMap<String, String> loginInfos, Message message, ArrayList<CloudAttachment> localAttachments)
	{
		// Filled by both passes of the forwarded branch in order: entries from the first pass come
		// first, then entries copied from the server.
		ArrayList<ForwardAttachmentInfo> infos = new ArrayList<ForwardAttachmentInfo>();
		ForwardAttachmentInfos attachmentinfos = new ForwardAttachmentInfos();
		try {
			// Both values come from the caller's map: sid is appended to the URL as a query
			// parameter and cookie is handed to HttpRequest.
			String sid = loginInfos.get("sid");
			String cookie = loginInfos.get("cookie");
			// 有关联邮件id,拉去转发邮件的附件列表。
			if(mForwardUid!=null && !mForwardUid.equalsIgnoreCase("")){
				
				// 获取那些没有上传到云端的附件，需要进行上传逻辑
				// 1》遍历当前转发附件，如果不存在于服务器返回结果，则表示未上传，需要经行上传逻辑。
				// 2》遍历服务器返回数据，如果当前转发附件存在，则直接添加到转发列表。(如果附带了原始附件，则直接使用)

				// 拉取邮件服务器的附件信息，进行遍历比较
				String baseurl = LibCommon.getForwardBaseMailUrl(mAccount);
				String urlStr = baseurl+"?func=attach:refresh&sid="+sid;
				// The body is an XML-style object carrying only the forwarded mail id under the
				// name mid, yet the reply is parsed as JSON.
				String json = "   <object><string name=\"mid\">"+mForwardUid+"</string>\r\n"
							+ "   </object>";
				String s = HttpRequest.sendHttpPost(context, mAccount.getEmail(),urlStr, json, cookie, "utf-8");
				JSONObject object = new JSONObject(s);
				// The code field is not checked here; a reply without a var array throws and ends
				// in the catch below.
				JSONArray jsonArray = object.getJSONArray("var");
				// 1》遍历当前转发附件，如果不存在于服务器返回结果，则表示未上传，需要经行上传逻辑。
				for (CloudAttachment tempAttachment : localAttachments) {
					boolean isExist = false;
					String fileid = "";
					for(int i=0;i<jsonArray.length();i++){
						JSONObject attachObject = jsonArray.getJSONObject(i);
						String filename = attachObject.getString("fileName");
						// The value is discarded, but getInt throws if fileSize is missing or not
						// numeric, which aborts the whole method through the catch.
						attachObject.getInt("fileSize");
						
						if(filename == null || tempAttachment.name == null){
							continue;
						}
						
						if(filename.equals(tempAttachment.name)){
							isExist = true;
							break;
						}
					}
										
					// 当前本地附件不存在，则需要进行上传
					if(!isExist){
						ForwardAttachmentInfo object2 = new ForwardAttachmentInfo();
						// The record's own id is used first; the lookup and upload below run only
						// when it is null or empty.
						fileid = tempAttachment.fileId;
						if((tempAttachment.fileId==null || tempAttachment.fileId.equalsIgnoreCase(""))){
							// Without a uri neither the lookup nor the upload happens, so fileid
							// stays empty and the entry is skipped further down.
							if(tempAttachment.uri != null){
								// 判断当前附件是否存在于云端，如果存在，读取fileId，否则进行上传操作。
								CloudAttachInfo info = new CloudAttachInfo();
								info.setAccountUid(mAccount.getUuid());
								info.setCloudMsgid(mCloudmsgid);
								info.setName(tempAttachment.name);
								info.setSize(""+tempAttachment.size);
								info.setType(tempAttachment.contentType);
								CloudAttachInfo cloudattach= CloudAttachManager.getInstance(context).queryOneCloudAttach(info);
								if(cloudattach != null){
									fileid = cloudattach.getFileId();
								}else{
									if(tempAttachment.uri != null){
										// A failed upload makes the whole method return null and
										// discards entries already collected, so callers can tell
										// a failure from an empty list.
										fileid = uploadAttachment(context,mAccount,tempAttachment.uri,tempAttachment.name);
										if(fileid == null || fileid.equalsIgnoreCase("")){
											return null;
										}
									}
								}
							}
						}
						// An attachment that still has no id is dropped rather than failing the
						// request.
						if(fileid == null || fileid.equalsIgnoreCase("")){
							continue;
						}
						object2.setFileId(fileid);
						// Entries resolved locally are typed "upload" with offset 0, real size
						// equal to size and encoding 1, while server entries copy these fields
						// from the reply.
						object2.setType("upload");
						object2.setFileName(tempAttachment.name);
						// The long size is narrowed to int, so a size above 2147483647 wraps to a
						// negative number.
						object2.setFileSize((int) (tempAttachment.size));
						object2.setFileOffset(0);
						object2.setFileRealSize((int) (tempAttachment.size));
						object2.setEncoding(1);
						infos.add(object2);
					}
				}

				// 遍历服务器返回数据，如果当前转发附件存在，则直接添加到转发列表。(如果附带了原始附件，则直接使用)
				for(int i=0;i<jsonArray.length();i++){
					boolean isExist = false;
					JSONObject attachObject = jsonArray.getJSONObject(i);
					String filename = attachObject.getString("fileName");
					attachObject.getInt("fileSize");

					for (CloudAttachment tempAttachment : localAttachments) {
						if(filename == null || tempAttachment.name == null){
							continue;
						}
						
						if(filename.equals(tempAttachment.name)){
							isExist = true;
							break;
						}
					}
					if(isExist){
						ForwardAttachmentInfo object2 = new ForwardAttachmentInfo();
						// Every key is required and a missing one throws into the catch; the
						// offset key is spelled fileOffSet with a capital S.
						object2.setFileId(attachObject.getString("fileId"));     
						object2.setType(attachObject.getString("type"));     
						object2.setFileName(attachObject.getString("fileName")); 
						object2.setFileSize(attachObject.getInt("fileSize"));     
						object2.setFileOffset(attachObject.getInt("fileOffSet")); 
						object2.setFileRealSize(attachObject.getInt("fileRealSize")); 
						object2.setEncoding(attachObject.getInt("encoding"));   
						infos.add(object2);
					}

				}

				attachmentinfos.setInfos(infos);
				attachmentinfos.setId("");
			}else{
				// Without a forwarded mail id there is no server list to compare against, so every
				// local attachment resolves its id from the record, the cloud table or an upload.
				for (CloudAttachment tempAttachment : localAttachments) {
					ForwardAttachmentInfo object2 = new ForwardAttachmentInfo();
					String fileid = tempAttachment.fileId;

					// 当前附件没有fileid,即没有进行上传操作。
					if((tempAttachment.fileId==null || tempAttachment.fileId.equalsIgnoreCase(""))){
						// 判断当前附件是否存在于云端，如果存在，读取fileId，否则进行上传操作。
						CloudAttachInfo info = new CloudAttachInfo();
						info.setAccountUid(mAccount.getUuid());
						info.setCloudMsgid(mCloudmsgid);
						info.setName(tempAttachment.name);
						info.setSize(""+tempAttachment.size);
						info.setType(tempAttachment.contentType);
						CloudAttachInfo cloudattach= CloudAttachManager.getInstance(context).queryOneCloudAttach(info);
						if(cloudattach != null){
							// 云端邮件表中获取fileId
							fileid = cloudattach.getFileId();
						}else{
							// 上传操作
							if(tempAttachment.uri != null){
								fileid = uploadAttachment(context,mAccount,tempAttachment.uri,tempAttachment.name);
								if(fileid == null || fileid.equalsIgnoreCase("")){
									return null;
								}
							}
						}
					}
					if(fileid == null || fileid.equalsIgnoreCase("")){
						continue;
					}

					object2.setFileId(fileid);
					object2.setType("upload");
					object2.setFileName(tempAttachment.name);
					object2.setFileSize((int) (tempAttachment.size));
					object2.setFileOffset(0);
					object2.setFileRealSize((int) (tempAttachment.size));
					object2.setEncoding(1);
					infos.add(object2);
				}
				
				attachmentinfos.setInfos(infos);
				attachmentinfos.setId("");
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return attachmentinfos;
	}
	
	/**
	 * 上传附件
	 */
	public static String uploadAttachment(Context context,Account account,Uri uri,String filename){
		// Same upload with no progress listener.
		return uploadAttachment(context,account,uri,filename,null);
	}
	/**
	 * 上传附件（带上传进度）
	 */
	public static String uploadAttachment(Context context,Account account,Uri uri,String filename,FileUploadListener uploadFileListener){
		// Stays empty unless the server answers S_OK, so callers read an empty string as failure.
		String fieldid = "";
		try {
			// The content uri is resolved to a filesystem path, because the upload takes a File.
			File file = new File(LibCommon.getRealPath(context, uri));
			// Login info and compose id are read from LibCommon here rather than taken from the
			// caller.
			HashMap<String, String> loginInfos = LibCommon.getLoginInfo(account,context);
			String sid = loginInfos.get("sid");
			String cookie = loginInfos.get("cookie");
			String composeid = LibCommon.getComposeId(account, context);
			String baseurl = LibCommon.getForwardBaseMailUrl(account);

			// The upload starts at offset 0 with the whole file length as an int; the listener,
			// which the 4-argument overload passes as null, goes to HttpFileUploadUtil.
			HttpFileUploadUtil u = new HttpFileUploadUtil(baseurl+"?func=attach:upload&sid="+sid+"&composeId="+composeid,cookie,0L,(int)file.length(),uploadFileListener);
			u.addFileParameter("uploadInput", file);
			String s = u.send(context, account.getEmail(),filename);
			// The reply is a script fragment. The JSON is cut from just after the 11 characters of
			// return_obj= up to and including the brace before the first "};". For example,
			// return_obj={"code":"S_OK","var":{"fileId":"x"}}; yields
			// {"code":"S_OK","var":{"fileId":"x"}}. If the marker is absent, indexOf gives -1,
			// substring throws, and the method returns "".
			int start = s.indexOf("return_obj=");
			String tempValue = s.substring(start);
			String returnValue = tempValue.substring(11,tempValue.indexOf("};")+1);
			JSONObject jsonObject1 = new JSONObject(returnValue);
			String ret1 = jsonObject1.getString("code");
			// The code is compared without regard to case.
			if(ret1.equalsIgnoreCase("S_OK")) {
				JSONObject jsonObject2 = jsonObject1.getJSONObject("var");
				fieldid =  jsonObject2.getString("fileId");
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return fieldid;
	}
	
	
	/**
	 * 上传内联图片
	 */
	public static String uploadInlineAttachment(Context context,Account account,Uri uri,String filename,String path){
		String fieldid = "";
		try {
			// The uri content is first copied in 1 KB chunks into the file at path, overwriting
			// it, and that copy is what gets uploaded; the copy stays at path afterwards.
			InputStream is = context.getContentResolver().openInputStream(uri); 
			FileOutputStream fos = new FileOutputStream(new File(path));
			byte[] buffer = new byte[1024];
			int len = 0;
			while((len=is.read(buffer))!=-1){
				fos.write(buffer, 0, len);
			}
			fos.flush();
			is.close();
			fos.close();
			File file = new File(path);

			HashMap<String, String> loginInfos = LibCommon.getLoginInfo(account,context);
			String sid = loginInfos.get("sid");
			String cookie = loginInfos.get("cookie");
			String composeid = LibCommon.getComposeId(account, context);
			String baseurl = LibCommon.getForwardBaseMailUrl(account);

			// No progress listener is used, and the reply is parsed the same way as in
			// uploadAttachment.
			HttpFileUploadUtil u = new HttpFileUploadUtil(baseurl+"?func=attach:upload&sid="+sid+"&composeId="+composeid,cookie,0L,(int)file.length(),null);
			u.addFileParameter("uploadInput", file);
			String s = u.send(context, account.getEmail(),filename);
			int start = s.indexOf("return_obj=");
			String tempValue = s.substring(start);
			String returnValue = tempValue.substring(11,tempValue.indexOf("};")+1);
			JSONObject jsonObject1 = new JSONObject(returnValue);
			String ret1 = jsonObject1.getString("code");
			if(ret1.equalsIgnoreCase("S_OK")) {
				JSONObject jsonObject2 = jsonObject1.getJSONObject("var");
				fieldid =  jsonObject2.getString("fileId");
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return fieldid;
	}


	/**
	 * 获取当前邮件附件的信息
	 * @mForwardUid 关联的邮件编号
	 * @loginInfos 登陆信息
	 * @return 附件信息，服务器返回失败时为null
	 */
	public static ForwardAttachmentInfos getCloudAttachmentInfos(
			Context context, Account mAccount, String mForwardUid,
			HashMap<String, String> loginInfos)
	{
		ArrayList<ForwardAttachmentInfo> infos = new ArrayList<ForwardAttachmentInfo>();
		ForwardAttachmentInfos attachmentinfos = new ForwardAttachmentInfos();
		try {
			String sid = loginInfos.get("sid");
			String cookie = loginInfos.get("cookie");

			// 拉取邮件服务器的附件信息
			String baseurl = LibCommon.getForwardBaseMailUrl(mAccount);
			String urlStr = baseurl+"?func=attach:refresh&sid="+sid;
			// The request body matches the one in getAttachmentInfos: only the mid of the
			// forwarded mail.
			String json = "   <object><string name=\"mid\">"+mForwardUid+"</string>\r\n"
					+ "   </object>";
			String s = HttpRequest.sendHttpPost(context, mAccount.getEmail(),urlStr, json, cookie, "utf-8");
			JSONObject object = new JSONObject(s);
			String status = object.getString("code");
			// Unlike getAttachmentInfos, the code is checked here: a value other than S_OK gives
			// null, while a thrown exception still returns the object with null infos.
			if(status.equalsIgnoreCase("S_OK")){
				JSONArray jsonArray = object.getJSONArray("var");
				// Every server entry is copied as is, with no filtering against local attachments.
				for(int i=0;i<jsonArray.length();i++){
					JSONObject attachObject = jsonArray.getJSONObject(i);
					ForwardAttachmentInfo object2 = new ForwardAttachmentInfo();
					object2.setFileId(attachObject.getString("fileId"));     
					object2.setType(attachObject.getString("type"));     
					object2.setFileName(attachObject.getString("fileName")); 
					object2.setFileSize(attachObject.getInt("fileSize"));     
					object2.setFileOffset(attachObject.getInt("fileOffSet")); 
					object2.setFileRealSize(attachObject.getInt("fileRealSize")); 
					object2.setEncoding(attachObject.getInt("encoding"));   
					infos.add(object2);
				}
				attachmentinfos.setInfos(infos);
				attachmentinfos.setId("");
			}else{
				attachmentinfos = null;
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return attachmentinfos;
	}

	// 获取本地存储的附件信息
	public static ArrayList<CloudAttachment> getLocalAttachments(Account account, Part part, int depth){

		// Recursive walk: multipart bodies are descended into, and only LocalAttachmentBodyPart
		// leaves that are not inline and have no usable content id become records.
		ArrayList<CloudAttachment> attachments = new ArrayList<CloudAttachment>();

		try {
			if (part.getBody() instanceof Multipart) {
				Multipart mp = (Multipart) part.getBody();
				for (int i = 0; i < mp.getCount(); i++) {
					ArrayList<CloudAttachment> tempattachments = getLocalAttachments(account, mp.getBodyPart(i), depth + 1);
					if(tempattachments.size() > 0){
						attachments.addAll(tempattachments);
					}
				}
			} else if (part instanceof LocalStore.LocalAttachmentBodyPart) {
				// A content id of NIL counts as absent, so such parts are still listed.
				if (part.getDisposition() != null && part.getDisposition().startsWith("inline")) {
					// This is an attachment referenced by the HTML and not an attachment to be shown in the list
				} else if (part.getContentId() != null && !part.getContentId().equalsIgnoreCase("NIL") ) {
					// This is an attachment referenced by the HTML and not an attachment to be shown in the list
				} else {
					CloudAttachment attach = new CloudAttachment();
					LocalStore.LocalAttachmentBodyPart bodypart = (LocalStore.LocalAttachmentBodyPart)part;

					// The name comes from the Content-Type name parameter, then the disposition
					// filename, then "noname" plus any extension for the MIME type, e.g.
					// "noname.jpg" when the extension is jpg.
					String contentType = MimeUtility.unfoldAndDecode(bodypart.getContentType());
					String contentDisposition = MimeUtility.unfoldAndDecode(bodypart.getDisposition());
					String name = MimeUtility.getHeaderParameter(contentType, "name");
					if (name == null) {
						name = MimeUtility.getHeaderParameter(contentDisposition, "filename");
					}
					if (name == null) {
						String extension = MimeUtility.getExtensionByMimeType(contentType);
						name = "noname" + ((extension != null) ? "." + extension : "");
					}
					try{
						// Names starting with %u are decoded with CharsetUtil; if decoding throws,
						// the raw name is kept.
						if(name.startsWith("%u")){
							name = CharsetUtil.decodeUnicode(name);
						}
					}catch(Exception e){
						Debug.printStackTrace(e);
					}
					// The size comes only from the disposition size parameter; a missing or
					// non-numeric value leaves 0, which also ends up in the cloud lookup key.
					String sizeParam = MimeUtility.getHeaderParameter(contentDisposition, "size");
					int size = 0;
					if (sizeParam != null) {
						try {
							size = Integer.parseInt(sizeParam);
						} catch (NumberFormatException e) { }                    	
					}
					// The header content type read above is replaced by one derived from the
					// part's MIME type and the file name.
					contentType = MimeUtility.getMimeTypeForViewing(bodypart.getMimeType(), name);
					attach.contentType = contentType;
					attach.name = name;
					attach.size = size;
					// An empty fileId marks the attachment as not yet uploaded, which is what
					// getAttachmentInfos tests.
					attach.fileId = "";
					attach.uri = AttachmentProvider.getAttachmentUri(account, bodypart.getAttachmentId());

					String partid = "";
					try{
						// The first value of this header becomes partid; if reading it throws,
						// partid stays empty.
						partid = part.getHeader("X-Android-Attachment-StoreData")[0];    
					}catch(Exception e){
						Debug.printStackTrace(e);
					}                
					attach.partid = partid;
					attachments.add(attach);
				}
			}
		} catch (Exception e) {
			// An exception stops the walk at this level, but records gathered before it are still
			// returned.
			Debug.printStackTrace(e);
		}
		return attachments;
	}

    public static String enCode(String s) {
		// Null and empty input are returned unchanged.
		if (s == null || "".equals(s)) {
			return s;
		}

		// "&" must be replaced first, or the entities produced below would be escaped again: "<"
		// becomes "&lt;", not "&amp;lt;".
		s = s.replaceAll("&", "&amp;");
		// replaceAll takes regex patterns, but none of these contain metacharacters, so each
		// replacement is literal; e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		s = s.replaceAll("<", "&lt;");
		s = s.replaceAll(">", "&gt;");
		s = s.replaceAll("\"", "&quot;");
		s = s.replaceAll("'", "&apos;");
		s = s.replaceAll(":copyright:", "&copy;");

		return s;
	}

	/**
	 * 判断当前邮件是否属于中间附件转发
	 * @return 所有本地附件都有内容时为true
     */
	public static boolean isCloudForwardMail(Part part, int depth){
		// Starts true and ANDs in each child with &=, which evaluates every child. For example,
		// children [attachment with body, attachment without body] give true & true & false =
		// false. Other leaf parts leave the value true, and an exception keeps whatever value had
		// been reached.
		boolean ret = true;
		try {
			if(part.getBody() instanceof  Multipart){
				Multipart mp = (Multipart) part.getBody();
				for (int i = 0; i < mp.getCount(); i++) {
					ret &= isCloudForwardMail(mp.getBodyPart(i), depth + 1);
				}
			}else if (part instanceof LocalStore.LocalAttachmentBodyPart) {
				if(part.getBody() == null){
					ret = false;
				}
			}
		}catch (Exception e){
			Debug.printStackTrace(e);
		}
		return ret;
	}

}
