/*
 * Uploads local files to a network-disk service in two steps: a JSON call to the disk:upload
 * endpoint returns an upload target, then the file is sent to that target as a hand-built
 * multipart/form-data POST over HttpURLConnection. There are three flows. uploadReady feeds
 * upload, which sends form fields from the response ahead of the file. commonUploadReady feeds
 * commonUpload, which after an .mp4 or .mp3 upload writes a thumbnail, points filePath at it and
 * starts over to upload that image. mediaUploadReady feeds mediaUpload, which walks the records
 * list one media file and one image at a time. The flows share mutable fields (filePath, mediaurl,
 * mtype, mwidth, mheight, index, outrecords), so each step depends on what the step before it left
 * behind. getDownloadUrl turns the XML reply of an upload into the share URL that is reported to
 * listeners.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FileManage;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.manager.GroupInfoControl;
import com.evledex.thinkmail.lib.netdisk.request.BaseRequest;
import com.evledex.thinkmail.lib.netdisk.response.BaseNetDiskResponse;
import com.evledex.thinkmail.lib.util.MD5FileUtil;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.messagecompose.RecordFileBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileTransferUtil {
	private Context mContext;
	private Account mAccount;
	/**
	 * Both constructors overwrite this default with the caller's base URL; every disk:upload
	 * request is built as url plus the endpoint path.
	 */
	private String url = "http://192.168.34.151";
	/**
	 * Built by GroupInfoControl.buildHttpHeader for the account's email; only its "Cookie" entry
	 * is read, for the HttpURLConnection requests and the AsyncHttpClient request alike.
	 */
	Map<String, String> cookieMap;

	/**
	 * Path of the file the single-file flows upload next; commonUpload replaces it with the
	 * generated thumbnail path between the media step and the image step.
	 */
	private String filePath;
	/**
	 * When set, it receives a message with what = msg_upload_error on any upload failure; every
	 * use checks it for null first.
	 */
	private Handler handler;
	/**
	 * Media URL from the first upload, kept across the thumbnail round trip so the later .jpg step
	 * can report it together with the image URL.
	 */
	private String mediaurl = "";
	private String mediaimgurl = "";
	/**
	 * Set to "video" or "audio" by commonUpload and passed to the listener once the thumbnail
	 * upload finishes.
	 */
	private String mtype;
	/**
	 * Thumbnail dimensions as "width_height", written by both thumbnail builders.
	 */
	private String msize;
	/**
	 * Width and height passed to MessageCompose.UploadListener; they stay 200 unless a thumbnail
	 * builder overwrites them.
	 */
	private int mwidth = 200;
	private int mheight = 200;
	private MediaMessageCompose.uploadMediaListener mListener;
	/**
	 * Queue for the batch flow: a copy of the constructor's list, walked in order using index.
	 */
	List<RecordFileBean> records = new ArrayList<RecordFileBean>();
	/**
	 * Records whose media and image URLs are filled in, handed to mListener.onSuccess after the
	 * last one completes.
	 */
	List<RecordFileBean> outrecords = new ArrayList<RecordFileBean>();
	/**
	 * Position in records of the record being uploaded; mediaUpload advances it only after a
	 * record's .jpg image succeeds.
	 */
	int index = 0;

	/**
	 * Batch constructor for mediaUploadReady/mediaUpload; account must be non-null because its
	 * email is read at once to build the cookie header.
	 */
	public FileTransferUtil(Context context, String url, Account account,
			List<RecordFileBean> records, MediaMessageCompose.uploadMediaListener listener) {
		this.mContext = context;
		this.url = url;
		this.mAccount = account;
		cookieMap = GroupInfoControl.buildHttpHeader(context,
				mAccount.getEmail());
		this.records.addAll(records);
		this.mListener = listener;
	}

	/**
	 * Single-file constructor for uploadReady and commonUploadReady; filePath must point to a
	 * readable file before either one runs.
	 */
	public FileTransferUtil(Context context, String url, String filePath,
			Account account) {
		this.mContext = context;
		this.url = url;
		this.filePath = filePath;
		this.mAccount = account;
		cookieMap = GroupInfoControl.buildHttpHeader(context,
				mAccount.getEmail());
	}

	/**
	 * Builds the sid query value from the account email; every disk:upload URL appends it.
	 */
	public String getUid() {
		String email = mAccount.getEmail();
		String uId = LibCommon.buildHttpSid(mContext, email);
		return uId;
	}

	/**
	 * Asks the service to prepare an upload of filePath (upType "2", with the file's MD5) and on
	 * success passes the response to upload; if the MD5 cannot be read, the request goes out
	 * without it.
	 */
	public void uploadReady() {
		UploadFileTransferReq req = new UploadFileTransferReq();
		req.setAppFileId("");
		req.setComeFrom("1");
		req.setUpType("2");
		req.setParentId("-1");
		req.setFileSize(getFileSize());
		req.setObjectName(getFileName());
		try {
			req.setFileMd5(MD5FileUtil
					.getFileMD5String(new File(filePath)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		AsyncHttpUtil
				.simpleJsonRequest(
						mContext,
						url + "/webmail/service/disk/userdisk.do?func=disk:upload&sid=" + getUid(),
						req,
						UploadFileTransferRsp.class,
						0,
						null,
						cookieMap,
						new ISimpleJsonRequestListener<FileTransferUtil.UploadFileTransferRsp>() {

							public void onSuccess(UploadFileTransferRsp rsp) {
								Log.e("FileTransferUtil",
										"成功:---->" + rsp.toString());
								upload(rsp);
							}

							// Failure in this flow is only logged; no listener or handler is told.
							public void onFailed(int statusCode,
									String errorMessage) {
								Log.e("FileTransferUtil", "请求失败" + statusCode);
								Log.e("FileTransferUtil", errorMessage);
							}

							public void onStart() {
							}
						});

	}

	/**
	 * Streams filePath to var.getFastUploadUrl() as multipart data: first one form part per entry
	 * from getParams, then the file part named "filedata", then the closing boundary. A 200 reply
	 * is only printed; a non-200 status or an I/O error is sent to handler.
	 */
	private void upload(UploadFileTransferRsp rsp) {
		UploadFileTransferRsp.Var var = rsp.getVar();
		int timeOut = 30000;
		String charset = "UTF-8";
		// Message.what value that marks a failed upload in handler messages.
		int msg_upload_error = 101;
		File file = new File(filePath);// 需要上传的文件
		if (file != null) {
			// The same boundary must appear in the Content-Type header and in every part
			// delimiter. Each part opens with "--" + BOUNDARY + CRLF, and the body ends with "--"
			// + BOUNDARY + "--" + CRLF.
			String BOUNDARY = "----WebKitFormBoundarySGNo4fu2qR3BtBoH";
			String PREFIX = "--";
			String LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data"; // 内容类型

			StringBuffer requestURL = new StringBuffer(var.getFastUploadUrl());
			Log.e("FileTransferUtil", "" + requestURL);
			Map<String, String> params = getParams(var);
			try {
				URL uri = new URL(requestURL.toString());
				HttpURLConnection conn;

				conn = (HttpURLConnection) uri.openConnection();

				conn.setReadTimeout(timeOut);// 发送消息溢出时间
				conn.setConnectTimeout(timeOut);
				conn.setDoInput(true); // 允许输入
				conn.setDoOutput(true); // 允许输出
				conn.setUseCaches(false); // 不允许使用缓存
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Charset", charset); // 设置编码
				// If cookieMap has no "Cookie" entry, this passes null as the header value.
				conn.setRequestProperty("Cookie", cookieMap.get("Cookie"));// 设置cookie
				conn.setRequestProperty("connection", "keep-alive");
				String submitData = "" + requestURL.length();
				conn.setRequestProperty("Content-Type", CONTENT_TYPE
						+ ";boundary=" + BOUNDARY);

				// 首先组拼文本类型的参数
				if (file != null) {
					/** 
					* 当文件不为空，把文件包装并且上传 
					*/
					DataOutputStream dos = new DataOutputStream(
							conn.getOutputStream());
					StringBuffer sb = new StringBuffer();
					// Text fields must be written before the file part; setParams receives the
					// full "--" + BOUNDARY delimiter as its PREFIX argument.
					setParams(params, sb, PREFIX + BOUNDARY, LINE_END);
					sb.append(PREFIX + BOUNDARY + LINE_END);
					sb.append("Content-Disposition: form-data; name=\"filedata\"; filename=\""
							+ file.getName() + "\"" + LINE_END);
					sb.append("Content-Type: application/octet-stream"
							+ LINE_END);

					// The empty line ends the part headers; the raw file bytes follow right after
					// it.
					sb.append(LINE_END);
					dos.write(sb.toString().getBytes());
					InputStream is = new FileInputStream(file);

					// Copies the file in 1024-byte chunks, so memory use does not grow with file
					// size.
					byte[] bytes = new byte[1024];
					int len = 0;
					try {
						while ((len = is.read(bytes)) != -1) {
							dos.write(bytes, 0, len);
						}
					} catch (Exception e) {
						e.printStackTrace();
						is.close();
						throw new IOException(e);
					}
					is.close();
					// CRLF that ends the file content, before the closing boundary.
					dos.write(LINE_END.getBytes());
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
							.getBytes();
					dos.write(end_data);
					dos.flush();
					/** 
					* 获取响应码 200=成功 当响应成功，获取响应的流 
					*/
					int res = conn.getResponseCode();
					if (res == 200) {
						InputStream input = conn.getInputStream();
						BufferedReader bf = new BufferedReader(
								new InputStreamReader(input, "UTF-8"));
						StringBuffer buffer = new StringBuffer();
						String line = "";
						while ((line = bf.readLine()) != null) {
							buffer.append(line);
						}
						String result = buffer.toString();
						if (!result.equals("")) {
							System.out.println("upload result is :" + result);
						}
					} else {
						if (handler != null) {
							Message message = handler.obtainMessage();
							message.what = msg_upload_error;	//上传失败
							handler.sendMessage(message);
						}
					}

				}
			} catch (MalformedURLException e1) {
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = msg_upload_error;	//上传失败
					handler.sendMessage(message);
				}
				e1.printStackTrace();
			} catch (IOException e1) {
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = msg_upload_error;	//上传失败
					handler.sendMessage(message);
				}
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Collects the form fields for upload. Most values are copied from the prepare response;
	 * filesize and filename are computed locally. range covers the whole file in one piece: a
	 * 5000-byte file gives "0-4999". Because this is a HashMap, the order in which the fields are
	 * written is not fixed.
	 */
	private Map<String, String> getParams(UploadFileTransferRsp.Var var) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", var.getCmd());
		params.put("type", var.getType());
		params.put("version", var.getVersion());
		params.put("comefrom", var.getComeFrom());
		params.put("taskno", var.getTaskNo());
		params.put("fileid", var.getFileId());
		params.put("middleurl", var.getMiddleUrl());
		params.put("filesize", getFileSize());
		params.put("timestamp", var.getTimestamp());
		params.put("ssoid", var.getSsoid());
		params.put("flowtype", var.getFlowType());
		params.put("userlevel", var.getUserLevel());
		params.put("usernumber", var.getUserNumber());
		params.put("filemd5", var.getFileMd5());
		params.put("filename", getFileName());
		// getFileSize always returns digits, so parseInt succeeds here.
		params.put("range", "0-" + (Integer.parseInt(getFileSize()) - 1));
		params.put("fingerprint", var.getFingerPrint());
		return params;
	}

	/**
	 * Appends one form-data part per map entry: delimiter, CRLF, Content-Disposition with the key,
	 * an empty line, the value, CRLF. A null value is appended as the text "null".
	 */
	private void setParams(Map<String, String> params, StringBuffer sb,
			String PREFIX, String LINE_END) {
		for (String key : params.keySet()) {
			sb.append(PREFIX);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"" + key + "\"");
			sb.append(LINE_END);
			sb.append(LINE_END);
			sb.append(params.get(key));
			sb.append(LINE_END);
		}
	}

	/**
	 * 获取文件名
	 * 
	 * @return
	 */
	private String getFileName() {
		// Takes the text after the last '/'; "/sdcard/a/b.mp4" gives "b.mp4", and a path with no
		// '/' comes back whole because lastIndexOf returns -1.
		int index = filePath.lastIndexOf("/");
		return filePath.substring(index + 1, filePath.length());
	}

	/**
	 * Reports the size as the stream's available() count; if the file cannot be opened, the result
	 * is "0".
	 */
	private String getFileSize() {
		File file = new File(filePath);
		FileInputStream fis;
		int fileLen = 0;
		try {
			fis = new FileInputStream(file);
			fileLen = fis.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return String.valueOf(fileLen);
	}

	/**
	 * Prepares an upload of filePath without an MD5 (upType "1") and hands the response to
	 * commonUpload. It is called again for the thumbnail, so the cookie header is rebuilt on each
	 * pass. Prepare failures go straight to listener.onFailure with the server message.
	 */
	public void commonUploadReady(final MessageCompose.UploadListener listener) {
		UploadFileTransferReq req = new UploadFileTransferReq();
		req.setComeFrom("1");
		req.setUpType("1");
		req.setParentId("-1");
		req.setFileSize(getFileSize());
		req.setObjectName(getFileName());
		cookieMap = GroupInfoControl.buildHttpHeader(mContext,
				mAccount.getEmail());
		AsyncHttpUtil
				.simpleJsonRequest(
						mContext,
						url + "/webmail/service/disk/userdisk.do?func=disk:upload&sid=" + getUid(),
						req,
						CommonUploadFileTransferRsp.class,
						0,
						null,
						cookieMap,
						new ISimpleJsonRequestListener<FileTransferUtil.CommonUploadFileTransferRsp>() {

							public void onSuccess(CommonUploadFileTransferRsp rsp) {
								Log.e("FileTransferUtil",
										"成功:---->" + rsp.toString());
								commonUpload(rsp,listener);
							}

							public void onFailed(int statusCode,
									String errorMessage) {
								Log.e("FileTransferUtil", "请求失败");
								Log.e("FileTransferUtil", errorMessage);
								listener.onFailure(errorMessage);
							}

							public void onStart() {
							}
						});

	}

	/**
	 * Uploads filePath to the URL in rsp.getVar() as a single "filedata" part, then branches on
	 * the extension of filePath. For .mp4 or .mp3 it stores the media URL, builds a thumbnail and
	 * runs commonUploadReady again. For .jpg it reports success. Files with any other extension
	 * finish without a listener call.
	 */
	private void commonUpload(CommonUploadFileTransferRsp rsp, final MessageCompose.UploadListener listener) {
		int timeOut = 30000;
		String charset = "UTF-8";
		int msg_upload_error = 101;
		File file = new File(filePath);// 需要上传的文件
		if (file != null) {
			String BOUNDARY = "----WebKitFormBoundarySGNo4fu2qR3BtBoH";
			String PREFIX = "--";
			String LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data"; // 内容类型

			// In this response var is the upload URL itself, not an object of fields as in
			// uploadReady.
			StringBuffer requestURL = new StringBuffer(rsp.getVar());
			try {
				URL uri = new URL(requestURL.toString());
				HttpURLConnection conn;

				conn = (HttpURLConnection) uri.openConnection();

				conn.setReadTimeout(timeOut);// 发送消息溢出时间
				conn.setConnectTimeout(timeOut);
				conn.setDoInput(true); // 允许输入
				conn.setDoOutput(true); // 允许输出
				conn.setUseCaches(false); // 不允许使用缓存
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Charset", charset); // 设置编码
				conn.setRequestProperty("Cookie", cookieMap.get("Cookie"));// 设置cookie
				conn.setRequestProperty("connection", "keep-alive");
				String submitData = "" + requestURL.length();
				conn.setRequestProperty("Content-Type", CONTENT_TYPE
						+ ";boundary=" + BOUNDARY);

				if (file != null) {
					/** 
					* 当文件不为空，把文件包装并且上传 
					*/
					DataOutputStream dos = new DataOutputStream(
							conn.getOutputStream());
					StringBuffer sb = new StringBuffer();
					sb.append(PREFIX + BOUNDARY + LINE_END);
					sb.append("Content-Disposition: form-data; name=\"filedata\"; filename=\""
							+ file.getName() + "\"" + LINE_END);
					sb.append("Content-Type: application/octet-stream"
							+ LINE_END);

					sb.append(LINE_END);
					dos.write(sb.toString().getBytes());
					InputStream is = new FileInputStream(file);

					byte[] bytes = new byte[1024];
					int len = 0;
					try {
						while ((len = is.read(bytes)) != -1) {
							dos.write(bytes, 0, len);
						}
					} catch (Exception e) {
						e.printStackTrace();
						is.close();
						throw new IOException(e);
					}
					is.close();
					dos.write(LINE_END.getBytes());
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
							.getBytes();
					dos.write(end_data);
					dos.flush();
					/** 
					* 获取响应码 200=成功 当响应成功，获取响应的流 
					*/
					Log.e("FileTransferUtil", "1111");
					int res = conn.getResponseCode();
					Log.e("FileTransferUtil", "2222");
					if (res == 200) {
						InputStream input = conn.getInputStream();
						Log.e("FileTransferUtil", "3333");
						BufferedReader bf = new BufferedReader(
								new InputStreamReader(input, "UTF-8"));
						Log.e("FileTransferUtil", "4444");
						StringBuffer buffer = new StringBuffer();
						String line = "";
						Log.e("FileTransferUtil", "5555");
						while ((line = bf.readLine()) != null) {
							buffer.append(line);
						}
						String result = buffer.toString();
						if (!result.equals("")) {
							System.out.println("common upload result is :" + result);
							// Video step: keeps the share URL and builds a thumbnail from the
							// first frame. filePath becomes the thumbnail path, so the next pass
							// takes the .jpg branch.
							if (filePath.endsWith(".mp4")) {
								mtype = "video";
								mediaurl = getDownloadUrl(result);
								Log.e("getDownloadUrl","videoUrl: "+mediaurl);
								filePath = getVideoThumbnailPath(filePath, 1);
								commonUploadReady(listener);
								return;
							}
							// Audio step: there is no frame to grab, so the play icon is
							// composited over a fixed background and saved as the thumbnail; the
							// flow then continues as for video.
							if (filePath.endsWith(".mp3")) {
								mtype = "audio";

								mediaurl = getDownloadUrl(result);
								Log.e("getDownloadUrl","audioUrl: "+mediaurl);
								//音频缩略图生成
								Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
										R.drawable.record_audio_bg);
								Bitmap bmp = BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.audio_play);
								bitmap = createBitmap(bitmap, bmp);
								filePath = getAudioThumbnailPath(filePath,bitmap);
                                commonUploadReady(listener);
                                
								return;
							}
							// Final step of the chain, for example x.mp4 then x.jpg. The image URL
							// and the stored media URL are each turned into their download forms
							// by swapping isDownload=0 for isDownload=1. A .jpg that reaches here
							// with no media upload before it reports the fields' starting values
							// for mediaurl and mtype.
							if (filePath.endsWith(".jpg")) {
								String imgResult = getDownloadUrl(result);
								// If either URL is missing, the chain fails with an empty message
								// instead of reporting partial results.
								if (imgResult == null || mediaurl == null) {
									listener.onFailure("");
									return;
								}
								mediaimgurl = imgResult.replace("isDownload=0", "isDownload=1");
								Log.e("getDownloadUrl","mediaimgurl: "+mediaimgurl);
								final String palyurl = mediaurl, imgurl = mediaimgurl;
								String downloadurl = mediaurl.replace("isDownload=0", "isDownload=1");
								listener.onSuccess(palyurl,imgurl,downloadurl,mtype,mwidth,mheight);
							}
						}
					} else {
						Log.e("FileTransferUtil", "cccc");
						// A non-200 status notifies both the listener and the handler, when one is
						// set.
						listener.onFailure("");
						if (handler != null) {
							Message message = handler.obtainMessage();
							message.what = msg_upload_error;	//上传失败
							handler.sendMessage(message);
						}
					}

				}
			} catch (MalformedURLException e) {
				listener.onFailure("");
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = msg_upload_error;	//上传失败
					handler.sendMessage(message);
				}
				e.printStackTrace();
			} catch (IOException e) {
				listener.onFailure("");
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = msg_upload_error;	//上传失败
					handler.sendMessage(message);
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上传多媒体
	 */
	public void mediaUploadReady(final String filesize, final String filename,
			final String filepath, final RecordFileBean record) {
		int timeOut = 300000;
		AsyncHttpClient aclient = null;
		UploadFileTransferReq req = new UploadFileTransferReq();
		req.setComeFrom("1");
		req.setUpType("1");
		req.setParentId("-1");
		req.setFileSize(filesize);
		req.setObjectName(filename);
		Gson gson = new Gson();
		String reqJson = gson.toJson(req);
		
		try {
			// 网络请求异步线程启动
			HttpClientManager.getHttpClient();
			//网络请求
			aclient = new AsyncHttpClient();
			//设置超时时间
			aclient.setTimeout(timeOut);
			//设置请求方式
			aclient.removeHeader("Content-Type");
			aclient.addHeader("Content-Type", "application/json");
			aclient.addHeader("Cookie", cookieMap.get("Cookie"));
			//异步请求
			aclient.post(null,
					url + "/webmail/service/disk/userdisk.do?func=disk:upload&sid=" + getUid(),
					new StringEntity(reqJson), null,
					new AsyncHttpResponseHandler() {

						@SuppressLint("DefaultLocale")
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Decodes the reply with the platform default charset.
							String response = new String(responseBody);
							try {
								Object result = new JSONTokener(response).nextValue();
								// A reply whose top-level JSON is not an object ends the step with
								// no listener call.
								if (result instanceof JSONObject) {
									JSONObject data = (JSONObject) result;
									// A missing "code" or "var" key throws JSONException, which
									// reaches mListener.onFailure through the catch below.
									String respondCode = data.getString("code");
									if (TextUtils.isEmpty(respondCode)
											|| !respondCode.toLowerCase()
											.trim().equals("s_ok")) {
										mListener.onFailure(respondCode);
										return;
									}
									// 获取到返回结果
									String var = data.getString("var");
									// The response object is built by hand so mediaUpload can
									// share its signature with the other response type.
									CommonUploadFileTransferRsp cuftr = new CommonUploadFileTransferRsp();
									cuftr.var = var;
									Log.e("FileTransferUtil",
											"成功bbb:---->" + var);
									mediaUpload(cuftr,filepath,filesize,record);
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								mListener.onFailure(e1.toString());
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable e) {
							Log.e("FileTransferUtil", "请求失败bbb");
							Log.e("FileTransferUtil", e.getMessage());
							mListener.onFailure(e.toString());
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Uploads filepath, a parameter rather than the filePath field, to rsp.getVar() as one
	 * "filedata" part. For media files it tags mediaurl with "&video" or "&audio" and then uploads
	 * the same record's image. When an image finishes, the record gets its URLs, index moves
	 * forward, and the next record starts or outrecords is reported. For example, with records
	 * [A.mp4, B.mp3]: A.mp4, A.jpg, B.mp3, B.jpg, then onSuccess with [A, B]. The caller must
	 * start the chain with records.get(0), because index begins at 0.
	 */
	private void mediaUpload(CommonUploadFileTransferRsp rsp,String filepath,String filesize,final RecordFileBean record) {
		int timeOut = 300000;
		String charset = "UTF-8";
		int msg_upload_error = 101;
		File file = new File(filepath);// 需要上传的文件
		String BOUNDARY = "----WebKitFormBoundarySGNo4fu2qR3BtBoH";
		String PREFIX = "--";
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		
		StringBuffer requestURL = new StringBuffer(rsp.getVar());
		try {
			URL uri = new URL(requestURL.toString());
			HttpURLConnection conn;
			conn = (HttpURLConnection) uri.openConnection();
			conn.setReadTimeout(timeOut);// 发送消息溢出时间
			conn.setConnectTimeout(timeOut);
			conn.setDoInput(true); // 允许输入
			conn.setDoOutput(true); // 允许输出
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", charset); // 设置编码
			conn.setRequestProperty("Cookie", cookieMap.get("Cookie"));// 设置cookie
			conn.setRequestProperty("connection", "keep-alive");
			String submitData = "" + requestURL.length();
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);
			
			if (file != null) {
				/** 
				 * 当文件不为空，把文件包装并且上传 
				 */
				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX + BOUNDARY + LINE_END);
				sb.append("Content-Disposition: form-data; name=\"filedata\"; filename=\""
						+ file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream"
						+ LINE_END);
				
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				
				byte[] bytes = new byte[1024];
				int len = 0;
				try {
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
				} catch (Exception e) {
					e.printStackTrace();
					is.close();
					throw new IOException(e);
				}
				is.close();
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				/** 
				 * 获取响应码 200=成功 当响应成功，获取响应的流 
				 */
				int res = conn.getResponseCode();
				Log.e("FileTransferUtil", "2222");
				if (res == 200) {
					InputStream input = conn.getInputStream();
					BufferedReader bf = new BufferedReader(
							new InputStreamReader(input, "UTF-8"));
					StringBuffer buffer = new StringBuffer();
					String line = "";
					Log.e("FileTransferUtil", "5555");
					while ((line = bf.readLine()) != null) {
						buffer.append(line);
					}
					String result = buffer.toString();
					if (!result.equals("")) {
						if (filepath.endsWith(".mp4")) {
							// The suffix is added after the share URL is extracted, so it also
							// ends up inside the download URL made from it.
							mediaurl = getDownloadUrl(result) + "&video";
							Log.e("getDownloadUrl","videoUrl: "+mediaurl);

							mediaUploadReady(record.getImgSize(),record.getImgName(),record.getImgPath(),record);
							return;
						}
						if (filepath.endsWith(".mp3")) {
							mediaurl = getDownloadUrl(result) + "&audio";
							Log.e("getDownloadUrl","audioUrl: "+mediaurl);

							mediaUploadReady(record.getImgSize(),record.getImgName(),record.getImgPath(),record);
							return;
						}
						if (filepath.endsWith(".jpg")) {
							// Image step: its download-form URL becomes imgUrl, and the stored
							// mediaurl supplies both the play URL and its download form.
							final String imgurl = getDownloadUrl(result).replace("isDownload=0", "isDownload=1"), palyurl = mediaurl;
							String downloadurl = mediaurl.replace("isDownload=0", "isDownload=1");
							Log.e("listener","[downloadurl]"+downloadurl);
							record.setImgUrl(imgurl);
							record.setPlayUrl(palyurl);
							record.setDownloadUrl(downloadurl);
							outrecords.add(record);
							index++;
							Log.e("listener","[index]"+index);
							Log.e("listener","[records]"+records.size());
							// More records remain, so the next record's media file is uploaded
							// through a new prepare request.
							if(index < records.size()){
								RecordFileBean temp = records.get(index);
								Log.e("listener","[temp.getFilePath()]"+temp.getFilePath());
								mediaUploadReady(temp.getFileSize(),temp.getFileName(),temp.getFilePath(),temp);
								return;
							}
							mListener.onSuccess(outrecords);
							Log.e("listener","[upload end]");
							return;
						}
					}
				} else {
					Log.e("FileTransferUtil", "cccc");
					// A non-200 status stops the batch; records already in outrecords are not
					// reported.
					mListener.onFailure("");
					if (handler != null) {
						Message message = handler.obtainMessage();
						message.what = msg_upload_error;	//上传失败
						handler.sendMessage(message);
					}
				}
				
			}
		} catch (MalformedURLException e) {
			Log.e("listener","[onFailure1]"+e);
			mListener.onFailure("");
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = msg_upload_error;	//上传失败
				handler.sendMessage(message);
			}
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("listener","[onFailure2]"+e);
			mListener.onFailure("");
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = msg_upload_error;	//上传失败
				handler.sendMessage(message);
			}
			e.printStackTrace();
		}
	}
	
	//下载URL地址
	public String getDownloadUrl(String response) {

		String DownloadUrl=null;
		//获取一个输入流
		InputStream inputStream=new ByteArrayInputStream(response.getBytes());
		//解析
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		// 禁止 DOCTYPE 声明，防止外部实体注入
		try {
			// If the parser rejects this feature, entity reference expansion is turned off
			// instead.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			factory.setExpandEntityReferences(false);
		}
		DocumentBuilder builder;
		try {
			boolean isSuccess = false;
			builder = factory.newDocumentBuilder();
			//解析成文件
			Document document=builder.parse(inputStream);
			//获取根元素
			Element root=document.getDocumentElement();
			//获取根元素下面的所有节点
			NodeList nodelist=root.getChildNodes();
			
			for(int i=0;i<nodelist.getLength();i++){

				Node query=nodelist.item(i);
				String tagName=query.getNodeName();
				Node childNode = query.getFirstChild();
				if(tagName.equals("retcode") && query.getFirstChild().getNodeValue().equals("0")) {
					isSuccess = true;
				}
				if(isSuccess) {
					if (tagName.equals("middleret")) {
						DownloadUrl =query.getFirstChild().getNodeValue();
						DownloadUrl = URLDecoder.decode(DownloadUrl, "UTF-8");
						JSONObject allresponse = new JSONObject(DownloadUrl);
						String code = allresponse.get("code").toString();
						// This comparison is case-sensitive, unlike the s_ok check in
						// mediaUploadReady.
						if (code.equals("S_OK")) {
							String var=allresponse.get("var").toString();
							JSONObject jvar=new JSONObject(var);
							DownloadUrl=jvar.getString("shareUrl");

						}
					}
				}
		}
		
	} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return DownloadUrl;
	}

	@SuppressLint("NewApi")
	private String getVideoThumbnailPath(String videoPath, int kind) {
		
		String imgPath = videoPath.replace(".mp4",".jpg");
		try {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(videoPath);
			Bitmap bitmap = media.getFrameAtTime(0);
			Bitmap bmp = BitmapFactory.decodeResource(
					mContext.getResources(),
					R.drawable.audio_play_small);
			bitmap = createBitmap(bitmap, bmp);
			msize = bitmap.getWidth() + "_" + bitmap.getHeight();
			mwidth = bitmap.getWidth();
			mheight = bitmap.getHeight();
			File mFile = FileManage.createNewFile(imgPath);
			FileOutputStream out = new FileOutputStream(mFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return imgPath;
	}
	
	@SuppressLint("NewApi")
	public String getAudioThumbnailPath(String audioPath,Bitmap bitmap) {
		
		String imgPath = audioPath.replace(".mp3",".jpg");
		try {
			mwidth = bitmap.getWidth()/3;
			mheight = bitmap.getHeight()/3;
			msize = bitmap.getWidth() + "_" + bitmap.getHeight();
			File mFile = FileManage.createNewFile(imgPath);
			FileOutputStream out = new FileOutputStream(mFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			
			out.flush();
			out.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return imgPath;
	}
	
	/**
	 * Returns a new ARGB_8888 copy of src with watermark drawn centered: a 400x300 src and a
	 * 100x50 watermark put the watermark's top-left at (150, 125). A null src returns null;
	 * watermark must be non-null because its size is read.
	 */
	public static Bitmap createBitmap(Bitmap src, Bitmap watermark) {
		Log.d("createBitmap", "create a new bitmap");
		if (src == null) {
			return null;
		}
		
		int w = src.getWidth();
		int h = src.getHeight();
		int ww = watermark.getWidth();
		int wh = watermark.getHeight();
		// create the new blank bitmap 创建一个新的和SRC长度宽度一样的位图
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		 // draw src into 在 0,0坐标开始画入src
		cv.drawBitmap(src, 0, 0, null);
		// draw watermark into 在src的中心位置开始画入水印
		cv.drawBitmap(watermark, w / 2 - ww / 2, h / 2 - wh / 2, null);
		// save all clip 保存
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		
		return newb;
	}

	/**
	 * Prepare response for uploadReady; its var carries the fast-upload URL and the values that
	 * getParams turns into form fields.
	 */
	class UploadFileTransferRsp extends BaseNetDiskResponse<UploadFileTransferRsp> {

		private static final long serialVersionUID = 1L;

		private Var var;

		public Var getVar() {
			return var;
		}

		public void setVar(Var var) {
			this.var = var;
		}

		public class Var implements Serializable {

			private static final long serialVersionUID = 1L;

			private String cmd;
			private String type;
			private String version;
			private String comeFrom;
			private String taskNo;
			private String fileId;
			private String middleUrl;
			private String timestamp;
			private String ssoid;
			private String flowType;
			private String userLevel;
			private String userNumber;
			private String range;
			private String fastUploadUrl;
			private String appFileId;
			private String fingerPrint;
			private String fileMd5;

			@Override
			public String toString() {
				// Joins the URL and file id with no separator; used only for display.
				return fastUploadUrl +  fileId;
			}

			public String getAppFileId() {
				return appFileId;
			}

			public void setAppFileId(String appFileId) {
				this.appFileId = appFileId;
			}

			public String getCmd() {
				return cmd;
			}

			public void setCmd(String cmd) {
				this.cmd = cmd;
			}

			public String getComeFrom() {
				return comeFrom;
			}

			public void setComeFrom(String comeFrom) {
				this.comeFrom = comeFrom;
			}

			public String getFastUploadUrl() {
				return fastUploadUrl;
			}

			public void setFastUploadUrl(String fastUploadUrl) {
				this.fastUploadUrl = fastUploadUrl;
			}

			public String getFileId() {
				return fileId;
			}

			public void setFileId(String fileId) {
				this.fileId = fileId;
			}

			public String getFingerPrint() {
				return fingerPrint;
			}

			public void setFingerPrint(String fingerPrint) {
				this.fingerPrint = fingerPrint;
			}

			public String getFlowType() {
				return flowType;
			}

			public void setFlowType(String flowType) {
				this.flowType = flowType;
			}

			public String getMiddleUrl() {
				return middleUrl;
			}

			public void setMiddleUrl(String middleUrl) {
				this.middleUrl = middleUrl;
			}

			public String getRange() {
				return range;
			}

			public void setRange(String range) {
				this.range = range;
			}

			public String getSsoid() {
				return ssoid;
			}

			public void setSsoid(String ssoid) {
				this.ssoid = ssoid;
			}

			public String getTaskNo() {
				return taskNo;
			}

			public void setTaskNo(String taskNo) {
				this.taskNo = taskNo;
			}

			public String getTimestamp() {
				return timestamp;
			}

			public void setTimestamp(String timestamp) {
				this.timestamp = timestamp;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			public String getUserLevel() {
				return userLevel;
			}

			public void setUserLevel(String userLevel) {
				this.userLevel = userLevel;
			}

			public String getUserNumber() {
				return userNumber;
			}

			public void setUserNumber(String userNumber) {
				this.userNumber = userNumber;
			}

			public String getVersion() {
				return version;
			}

			public void setVersion(String version) {
				this.version = version;
			}

			public String getFileMd5() {
				return fileMd5;
			}

			public void setFileMd5(String fileMd5) {
				this.fileMd5 = fileMd5;
			}

		}

	}

	/**
	 * Request body for disk:upload, filled by all three prepare methods; appFileId and fileMd5 are
	 * set only in uploadReady, so in the other flows they stay null.
	 */
	class UploadFileTransferReq extends
			BaseRequest<UploadFileTransferReq> {

		private static final long serialVersionUID = 1L;

		String appFileId;
		String comeFrom;
		String upType;
		String parentId;
		String objectName;
		String fileSize;
		String fileMd5;

		public String getAppFileId() {
			return appFileId;
		}

		public void setAppFileId(String appFileId) {
			this.appFileId = appFileId;
		}

		public String getComeFrom() {
			return comeFrom;
		}

		public void setComeFrom(String comeFrom) {
			this.comeFrom = comeFrom;
		}

		public String getUpType() {
			return upType;
		}

		public void setUpType(String upType) {
			this.upType = upType;
		}

		public String getParentId() {
			return parentId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public String getFileSize() {
			return fileSize;
		}

		public void setFileSize(String fileSize) {
			this.fileSize = fileSize;
		}

		public String getObjectName() {
			return objectName;
		}

		public void setObjectName(String objectName) {
			this.objectName = objectName;
		}

		public String getFileMd5() {
			return fileMd5;
		}

		public void setFileMd5(String fileMd5) {
			this.fileMd5 = fileMd5;
		}

	}

	/**
	 * Prepare response for the common and batch flows, where var is just the upload URL string;
	 * mediaUploadReady fills it by hand from the raw JSON.
	 */
	class CommonUploadFileTransferRsp extends BaseNetDiskResponse<CommonUploadFileTransferRsp> {

		private static final long serialVersionUID = 1L;

		private String var;

		public String getVar() {
			return var;
		}

		public void setVar(String var) {
			this.var = var;
		}

	}

}
