/*
 * Manages sessions and file operations for two cloud-disk backends, called 139 and Thinkdrive, on
 * behalf of mail accounts. Each public operation first gets a session id through get139Sid or
 * getThinkdriveSid. Those methods reuse the sid held in the current NetDiskCache or log in once.
 * The operation then builds a request (an XML body for 139, JSON for Thinkdrive), appends the sid
 * to the URL and reports the outcome to a caller-supplied listener. The init methods must run
 * first, because they pick the per-account cache object that every other method reads. When a
 * reply signals an expired session, check139Sid or checkThinkdriveSid clears the cached sid so the
 * next call logs in again. Listing and search methods page through results by calling blocking
 * page fetchers in a loop until an empty or short page arrives.
 */
package com.evledex.thinkmail.lib.netdisk.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IDeleteListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IFolderListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetDownloadUrlListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetFileListListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetOutLinkBeanListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetOutLinkListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetRootFileIdListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IInitListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IMoveListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.interfaces.ISaveAttachToNetDiskListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.ISidCheckListener;
import com.evledex.thinkmail.lib.netdisk.request.AddChainReq;
import com.evledex.thinkmail.lib.netdisk.request.AttachUploadReq;
import com.evledex.thinkmail.lib.netdisk.request.FileMoveOrCpyReq;
import com.evledex.thinkmail.lib.netdisk.request.GetDownloadURLRequest;
import com.evledex.thinkmail.lib.netdisk.request.GetUserDiskFileListReq;
import com.evledex.thinkmail.lib.netdisk.response.AddChainRsp;
import com.evledex.thinkmail.lib.netdisk.response.AttachUploadRsp;
import com.evledex.thinkmail.lib.netdisk.response.FileMoveOrCpyRsp;
import com.evledex.thinkmail.lib.netdisk.response.Get139OutLinkRsp;
import com.evledex.thinkmail.lib.netdisk.response.GetDownloadUrlRsp;
import com.evledex.thinkmail.lib.netdisk.response.GetUserDiskFileListRsp;
import com.evledex.thinkmail.lib.netdisk.response.NetDiskInitRsp;
import com.evledex.thinkmail.lib.netdisk.response.SaveAttachRsp;
import com.evledex.thinkmail.lib.netdisk.response.UserLoginRsp;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskCache;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds mutable per-instance state: the two account maps and the two current caches. Callers must
 * use the same instance for the init call and for every later operation, otherwise the current
 * caches are still null.
 */
public class NetDiskManager implements INetDiskManager {
	
	/**
	 * Used as the page size in every listing and search request, and also as the stop signal for
	 * the paging loops: a page with fewer than 20 items ends paging. For example, 45 matching
	 * items take three requests returning 20, 20 and 5 items.
	 */
	private static final int PAGE_SIZE=20;
	public static final String URL_SUB_PATH ="/drive";
	public static final String URL_USERLOGIN = "/userlogin.do";
	private static final String URL_OAMAIL_DISK_SVR_DEBUG = "http://192.168.9.235/drive";
	
	/**
	 * The Thinkdrive paths are relative and are joined to the account's service address by
	 * getFullUrl. Each path already carries a ?func= query, so callers append sid and rmkey with &
	 * rather than ?.
	 */
	private static final String API_URL_TDV_USERDISK_LIST = "/service/disk/search.do?func=disk:search";
	private static final String API_URL_TDV_ATTACH_UPLOAD ="/service/common/file.do?func=common:attachUpload";
	private static final String API_URL_TDV_FILE_DOWNLOAD ="/service/common/file.do?func=common:download";
	/**
	 * The %s receives the service address with its last path segment removed, as computed in
	 * searchThinkDriveFileAsync. For example, an address "h/drive" becomes "h", and the result is
	 * "h/drive/service/disk/search.do?func=disk:searchIndex".
	 */
	private static final String API_URL_THINKDRIVE_SEARCH ="%s/drive/service/disk/search.do?func=disk:searchIndex";

	private static final String API_URL_TDV_GET_OUT_LINK ="/service/share/fileshare.do?func=share:addChain";
	
	private static final String API_URL_TDV_NEW_FOLDER = "/service/common/file.do?func=common:createFolder";
	
	private static final String API_URL_TDV_RENAME_FOLDER = "/service/common/file.do?func=common:rename";
	
	private static final String API_URL_TDV_DELETE_FILEORFOLDER = "/service/common/file.do?func=common:deleteFile";
	
	private static final String API_URL_TDV_MOVE_FILE ="/service/common/file.do?func=common:mvOrCp";

	/**
	 * The 139 endpoints are absolute URLs whose host is always passed through url139 before use,
	 * so the host written here is only the default.
	 */
	private static final String API_URL_139_USER_LOGIN = "http://mail.10086.cn/Login/VirtualDiskLogin.ashx";
	private static final String API_URL_139_INIT = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:init";
	private static final String API_URL_139_GET_OUT_LINK = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:getOutLink";
	private static final String API_URL_139_GET_DOWNLOAD_URL = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:download";
	private static final String API_URL_139_FILE_LIST_PAGE = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:fileListPage";
	private static final String API_URL_139_SEARCH = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:search";

	private static final String API_URL_139_SAVE_MAIL_ATTACHMENT = "http://smsrebuild1.mail.10086.cn/file/disk?func=disk:attachUpload";
	/**
	 * Evaluated once, when the class loads, from the external storage root and the app name. It
	 * ends with a slash, so NETDISK_DOWNLOAD only needs to append "download/".
	 */
	public static final String NETDISK_HOME=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+AppTypeManager.getAppName() +"/netdisk/";
	public static final String NETDISK_DOWNLOAD=NETDISK_HOME+"download/";
	
	/**
	 * Entries are added only in init139NetDisk and are never removed here. Each entry also keeps
	 * the account's password, so that a later init with a different password can drop the stale
	 * sid.
	 */
	private Map<String, NetDiskCache> netDiskCache139Map = new HashMap<String, NetDiskCache>();  // 按账号缓存网盘会话信息（含sid）
	private Map<String, NetDiskCache> netDiskCacheThinkdriveMap = new HashMap<String, NetDiskCache>();  // 按账号缓存网盘会话信息（含sid）

	/**
	 * The 139 cache selected by the last init139NetDisk call. The other 139 methods dereference it
	 * without a null check, so init139NetDisk must have run first. netDiskCacheThinkdrive plays
	 * the same role for initThinkdriveNetDisk; when it is still null, getThinkdriveSid returns
	 * without calling its listener at all.
	 */
	private NetDiskCache netDiskCache139 = null;
	private NetDiskCache netDiskCacheThinkdrive = null;
	
	/**
	 * Sent as comeFrom in every Thinkdrive request body and as the from parameter of the SSO login
	 * URL.
	 */
	public static final int COMEFROM = 21;

	/**
	 * 139网盘接口地址：主机按设置（LibCommon.getServerHost）替换，默认为地址中写的主机
	 */
	private static String url139(String url) {
		int start = url.indexOf("://") + 3;
		int end = url.indexOf('/', start);
		return url.substring(0, start) + LibCommon.getServerHost(url.substring(start, end)) + url.substring(end);
	}
	
	
	/**
	 * Moves or copies the listed Thinkdrive files into toFolderId; isCopy selects the mode and is
	 * passed through unchanged. Only a reply code of S_OK counts as success. Any other code runs
	 * checkThinkdriveSid, so SESSION_TIMEOUT clears the cached sid for the next call, but this
	 * listener still gets NETWORK_ERROR with a null message. Nothing is retried here.
	 */
	@Override
	public void moveOrCpyFileorDir(final Context context, final String toFolderId, final String groupId, final int creatorUsn, final int isCopy, final String diskType, final List<FileMoveOrCpyReq.FileIdListBean> mList, final IMoveListener listener) {
		getThinkdriveSid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(String sid, String rmKey) {
				// A null sid means no Thinkdrive session could be obtained: the login failed, or a
				// login is still in flight.
				if(sid!=null) {
					FileMoveOrCpyReq req = new FileMoveOrCpyReq();
					req.setComeFrom(COMEFROM);
					req.setCreatorUsn(creatorUsn);
					req.setDiskType(diskType);
					req.setFileIdList(mList); 
					req.setGroupId(groupId);
					req.setIsCopy(isCopy);
					req.setToFolderId(toFolderId);
					String apiUrl = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_MOVE_FILE);
					// Both values come from the callback. When the sid was cached they come from
					// netDiskCacheThinkdrive; otherwise they come fresh from the SSO login reply.
					apiUrl += "&sid=" + sid+"&rmkey="+rmKey;
					AsyncHttpUtil.simpleJsonRequest(context, apiUrl, req, FileMoveOrCpyRsp.class, new ISimpleJsonRequestListener<FileMoveOrCpyRsp>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFailed(int errorCode, String errorMsg) {
							if (listener != null) {
								listener.onCallBackFail( NetDiskErrorCode.NETWORK_ERROR,
										errorMsg);
							}
						}
						
						@Override
						public void onSuccess(FileMoveOrCpyRsp rsp) {
							if ("S_OK".equals(rsp.getCode())) {
								if (listener != null) {
									listener.onCallBackSuc();
								}
							} else {
								checkThinkdriveSid(rsp.getCode(), rsp.getSummary());
								if (listener != null) {
									listener.onCallBackFail( NetDiskErrorCode.NETWORK_ERROR,
											null);
								}
							}
						}
					});
				}else {
					if (listener != null) {
						listener.onCallBackFail( NetDiskErrorCode.NETWORK_ERROR,
								null);
					}
				}
			}
		});
		
	}

	/**
	 * Makes the cache for userName the current netDiskCache139, creating and registering it on
	 * first use. A sid cached from an earlier init is reused, so the listener hears true at once.
	 * A login is made only when no sid is cached or the password changed.
	 */
	@Override
	public void init139NetDisk(final Context context, String userName,
			String password, final IInitListener listener) {
		// 优先取当前用户已缓存的会话信息，有的话就是上次已经初始化过的
		if ((netDiskCache139 = netDiskCache139Map.get(userName)) == null) {
				netDiskCache139 = new NetDiskCache();
				netDiskCache139.setAccount(userName);
				netDiskCache139.setPassword(password);
				netDiskCache139Map.put(userName, netDiskCache139);
		}
			
		// A changed password invalidates the cached session. For example, if the cache holds "a"
		// and the caller passes "b", the password becomes "b", the sid is cleared and the branch
		// below logs in again. A null password always clears the sid, so every such init forces a
		// login.
		if (password == null || !password.equals(netDiskCache139.getPassword())) {
			netDiskCache139.setPassword(password);
			netDiskCache139.setSid(null);
		}
		if (netDiskCache139.getSid() == null) {
			get139Sid(context, new ISidCheckListener() {

				@Override
				public void checkCallback(String sid, String rmKey) {
					if (sid != null) {
						// get139Sid has already stored this value in the cache before the callback
						// runs; the result reaches the caller only as a boolean, with null code
						// and message.
						netDiskCache139.setSid(sid);
						if (listener != null) {
							listener.onCallbackResult(true, null, null);
						}
					} else {
						if (listener != null) {
							listener.onCallbackResult(false, null, null);
						}
					}
				}

			});
		} else {
			if (listener != null) {
				listener.onCallbackResult(true, null, null);
			}
		}
	}

	/**
	 * Selects or creates the Thinkdrive cache for userName in the same way as init139NetDisk.
	 * serviceAddress is stored only when the cache is first created, so a later init for the same
	 * account with a different address keeps the original one.
	 */
	@Override
	public void initThinkdriveNetDisk(final Context context, String serviceAddress,String userName,
			String password, final IInitListener listener) {
		// 优先取当前用户已缓存的会话信息，有的话就是上次已经初始化过的
		if ((netDiskCacheThinkdrive = netDiskCacheThinkdriveMap.get(userName)) == null) {
				netDiskCacheThinkdrive = new NetDiskCache();
				netDiskCacheThinkdrive.setAccount(userName);
				netDiskCacheThinkdrive.setPassword(password);
				netDiskCacheThinkdrive.setServiceAddress(serviceAddress);
				netDiskCacheThinkdriveMap.put(userName, netDiskCacheThinkdrive);
		}
			
		if (password == null || !password.equals(netDiskCacheThinkdrive.getPassword())) {
			netDiskCacheThinkdrive.setPassword(password);
			netDiskCacheThinkdrive.setSid(null);
		}
		if (netDiskCacheThinkdrive.getSid() == null) {
			getThinkdriveSid(context, new ISidCheckListener() {

				@Override
				public void checkCallback(String sid, String rmKey) {
					if (sid != null) {
						// getThinkdriveSid does not write its login result back to the cache, so
						// this callback is the only place the Thinkdrive sid and rmKey are stored.
						// After checkThinkdriveSid clears the sid, each operation logs in again on
						// its own until init runs once more.
						netDiskCacheThinkdrive.setSid(sid);
						netDiskCacheThinkdrive.setRmKey(rmKey);
						if (listener != null) {
							listener.onCallbackResult(true, null, null);
						}
					} else {
						if (listener != null) {
							listener.onCallbackResult(false, null, null);
						}
					}
				}

			});
		} else {
			if (listener != null) {
				listener.onCallbackResult(true, null, null);
			}
		}
		
	}

	/**
	 * Clears the 139 sid only when the reply summary equals that exact server message; the code
	 * argument is ignored, and every caller in this class passes null for it.
	 */
	@Override
	public void check139Sid(String code, String summary) {
		if("服务端校验不通过".equals(summary)) {
			netDiskCache139.setSid(null);
		}
	}

	/**
	 * Returns false, and clears the cached sid, only when the code is SESSION_TIMEOUT; any other
	 * code returns true. Callers use the result to choose between SID_INVALID and NETWORK_ERROR.
	 */
	@Override
	public boolean checkThinkdriveSid(String code,String summary) {
		boolean isVaild = true;
		if("SESSION_TIMEOUT".equals(code)) {
			netDiskCacheThinkdrive.setSid(null);
			isVaild = false;
		}
		return isVaild;
	}
	
	/**
	 * Logs in only when no sid is cached and no login is marked as running. Otherwise it answers
	 * at once with the cached sid, which is null while a login is in progress. It always passes
	 * null as rmKey. Any exception, for example from a null netDiskCache139, is written to the log
	 * file and the listener is not called.
	 */
	@Override
	public void get139Sid(final Context context,final ISidCheckListener sidCheckListener) {
		try {
			if (netDiskCache139.getSid() == null && !netDiskCache139.isGettingSid()) {
				String apiUrl = url139(API_URL_139_USER_LOGIN);
				String account = netDiskCache139.getAccount();
				String password = netDiskCache139.getPassword();
				StringBuilder xmlBuilder = new StringBuilder();
				// The login request is a small XML document. Account and password are HTML-escaped
				// before insertion. A null value goes through StringBuilder.append as the text
				// "null".
				xmlBuilder.append("<?xml version=\"1.0\" encoding=\"utf8\"?>");
				xmlBuilder.append("<request><cmd>login</cmd>").append(
						"<clientType>login</clientType>");
				xmlBuilder.append("<userName>").append(account == null ? null : TextUtils.htmlEncode(account))
						.append("</userName>");
				xmlBuilder.append("<password>")
						.append(password == null ? null : TextUtils.htmlEncode(password)).append("</password>");
				xmlBuilder.append("</request>");
				String xmlBody = xmlBuilder.toString();
				AsyncHttpUtil.simplePostRequest(context, apiUrl, xmlBody,
						new ISimpleHttpRequestListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onFailed(int errorCode, String errorMsg) {
								// The flag is reset on both outcomes so that a later call can try
								// to log in again.
								netDiskCache139.setGettingSid(false);
								if (sidCheckListener != null) {
									sidCheckListener.checkCallback(null, null);
								}

							}

							@Override
							public void onSuccess(String responseInfo) {
								netDiskCache139.setGettingSid(false);
								if (responseInfo != null) {
									// Takes the text between <ssoid> and </ssoid>. For
									// "<r><ssoid>abc</ssoid></r>", indexOf gives 3, start becomes
									// 10, end is 13, and the sid is "abc". With no opening tag,
									// start becomes -1 + 7 = 6, and the start < end test then
									// depends on where the closing tag is.
									int start = responseInfo.indexOf("<ssoid>"), end = responseInfo
											.indexOf("</ssoid>");
									start += "<ssoid>".length();
									if (start > 0 && start < end) {
										String sid = responseInfo.substring(
												start, end);
										netDiskCache139.setSid(sid);
									}
								}
								// Reports the cached sid, which is still null when the reply
								// carried no usable ssoid, so callers treat that as a failed
								// login.
								if (sidCheckListener != null) {
									sidCheckListener.checkCallback(
											netDiskCache139.getSid(), null);
								}
							}
						});
			}else if(sidCheckListener != null) {
				sidCheckListener.checkCallback(netDiskCache139.getSid(), null);
			}
		} catch (Exception e) {
			EvtLogUtil.writeExceptionToFile(e, "NetDiskManager");
		}
	}

	/**
	 * Builds an SSO login URL from the sid and cookie that LibCommon.getLoginInfo returns for the
	 * account, then sends it through Volley. On S_OK it hands the new sid and rmKey to the
	 * listener; every other outcome yields nulls. When a sid is already cached, or a login is
	 * marked as running, it answers at once with the cached values.
	 */
	@Override
	public void getThinkdriveSid(final Context context,final ISidCheckListener sidCheckListener) {
		if (netDiskCacheThinkdrive != null) {
			if (netDiskCacheThinkdrive.getSid() == null && !netDiskCacheThinkdrive.isGettingSid()) {
				String domain = "";
				if (netDiskCacheThinkdrive.getAccount() != null) {
					int pos = netDiskCacheThinkdrive.getAccount().indexOf("@");
					if (pos > 0) {
						domain = netDiskCacheThinkdrive.getAccount().substring(pos + 1);
					}
				}

				// The returned map must contain a "cookie" entry, because its value is lower-cased
				// and appended to the URL below.
				HashMap<String, String> ssoInfosMap = LibCommon.getLoginInfo(LibCommon.getAccount(context, netDiskCacheThinkdrive.getAccount()), context);
				
				String sid = ssoInfosMap.get("sid");
				String sidInfo = "?sid=" + sid;
				String cookieInfo = ssoInfosMap.get("cookie");
				cookieInfo = "&" + cookieInfo.toLowerCase();
				String url = netDiskCacheThinkdrive.getServiceAddress()+"/ssologin.do";
				// The resulting URL has the form
				// serviceAddress/ssologin.do?sid=S&<cookie>&from=21&returnType=json.
				url += sidInfo + cookieInfo + "&from="+NetDiskManager.COMEFROM+"&returnType=json";
				// 0 为 GET 请求
				StringRequest request = new StringRequest(0, url, null, null, new Response.Listener<String> () {

		        	@Override
		        	public void onResponse(String response) {
		        		LogUtil.i("NetDisk", "onResponse"); 
						Gson gson = new Gson();
						// The reply is parsed as JSON into UserLoginRsp. The sid and rmKey read
						// from var.user are passed on but not cached here.
						UserLoginRsp responseInfo = gson.fromJson(response, UserLoginRsp.class);
						// The running flag is cleared before the reply is inspected, so the next
						// call can start a new login whatever this reply contained.
						netDiskCacheThinkdrive.setGettingSid(false);

						UserLoginRsp.Var var = responseInfo.getVar();
						if(var != null && "S_OK".equals(responseInfo.getCode())) {
							UserLoginRsp.User user = responseInfo.getVar().getUser();
							if (sidCheckListener != null) {
								sidCheckListener.checkCallback(user.getSid(), user.getRmKey());
							}
						}else {
							if (sidCheckListener != null) {
								sidCheckListener.checkCallback(null, null);
							}
						}
		        	}
		        	
		        }, new Response.CommonListener(){

		        	@Override
		        	public void onErrorResponse(VolleyError error) {
		        		LogUtil.i("NetDisk", "onErrorResponse "+error.getMessage());	 
						// A Volley error is reported as a failed login with null sid and rmKey.
						netDiskCacheThinkdrive.setGettingSid(false);
						if (sidCheckListener != null) {
							sidCheckListener.checkCallback(null, null);
						}
		        	}

					@Override
					public void onProccessResponse(int allSize) {
		        		LogUtil.i("NetDisk", "onProccessResponse "+allSize);	 
					}

					@Override
					public void onProccessPost(int totalSize, int currentSize) {
		        		LogUtil.i("NetDisk", "onProccessPost "+totalSize+" "+currentSize);	 
					}
		        	
		        	
		        }, false, false);
				// The request is queued under the tag "drive login", and the listener fires later
				// from the Volley callbacks.
				VolleyConnectManager.addRequest(request, "drive login");
			}else if (sidCheckListener != null) {
				// Returns the cached pair. While a login is marked as running, the sid here is
				// null and the caller reports failure.
				sidCheckListener.checkCallback(netDiskCacheThinkdrive.getSid(), netDiskCacheThinkdrive.getRmKey());
			}
		}
	}
	
	/**
	 * Returns the cached 139 root folder when known. Otherwise it posts an empty body to the init
	 * endpoint and reads var.baseInfo.rootId. Both paths build the same item, with id, type 1 and
	 * display name "网盘". A non-S_OK reply runs check139Sid and always reports SID_INVALID.
	 */
	@Override
	public void get139NetDiskRootFileIdAsync(final Context context,
			final IGetRootFileIdListener listener) {
		if (netDiskCache139.getRootFileId() != null) {
			NetDiskFileItem item = new NetDiskFileItem();
			item.setId(netDiskCache139.getRootFileId());
			item.setType(1);
			item.setName("网盘");
			if (listener != null) {
				listener.onCallbackSuc(item);
			}
		} else {
			get139Sid(context, new ISidCheckListener() {

				@Override
				public void checkCallback(String sid, String rmKey) {
					if (sid != null) {
						String apiUrl = url139(API_URL_139_INIT);
						apiUrl += "&sid=" + sid;
						AsyncHttpUtil.simplePostRequest(context, apiUrl, "",
								new ISimpleHttpRequestListener() {

									@Override
									public void onStart() {

									}

									@Override
									public void onFailed(int errorCode,
											String errorMsg) {
										if (listener != null) {
											listener.onCallbackFail(
													NetDiskErrorCode.NETWORK_ERROR,
													errorMsg);
										}
									}

									@Override
									public void onSuccess(String responseInfo) {
										Gson gson = new Gson();
										NetDiskInitRsp rsp = gson.fromJson(
												responseInfo,
												NetDiskInitRsp.class);
										if ("S_OK".equals(rsp
												.getCode())) {
											String netdiskRootId = rsp.getVar()
													.getBaseInfo().getRootId();
											// Caching the root id means later calls skip the
											// network entirely, until a new cache object is
											// created for the account.
											netDiskCache139
													.setRootFileId(netdiskRootId);
											NetDiskFileItem item = new NetDiskFileItem();
											item.setId(netdiskRootId);
											item.setType(1);
											item.setName("网盘");
											if (listener != null) {
												listener.onCallbackSuc(item);
											}
										} else {
											check139Sid(null, rsp.getSummary());
											if (listener != null) {
												listener.onCallbackFail(
														NetDiskErrorCode.SID_INVALID,
														null);
											}
										}
									}
								});
					} else {
						if (listener != null) {
							listener.onCallbackFail(
									NetDiskErrorCode.NETWORK_ERROR, null);
						}
					}
				}

			});
		}
	}

	/**
	 * The Thinkdrive disk has no init call here. Instead it asks for one entry (page size 1, page
	 * 1) of the listing under parentId "-2", sorted by create_date descending, and takes that
	 * entry's parentId as the root id. If the listing is empty, the item is returned without an id
	 * and nothing is cached, so the next call asks again.
	 */
	@Override
	public void getThinkdriveNetDiskRootFileIdAsync(final Context context,final IGetRootFileIdListener listener) {
		if (netDiskCacheThinkdrive.getRootFileId() != null) {
			NetDiskFileItem item = new NetDiskFileItem();
			item.setId(netDiskCacheThinkdrive.getRootFileId());
			item.setType(1);
			item.setName("网盘");
			if (listener != null) {
				listener.onCallbackSuc(item);
			}
		}else {
			getThinkdriveSid(context,new ISidCheckListener() {

				@Override
				public void checkCallback(String sid, String rmKey) {
					if (sid != null) {
						String url = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_USERDISK_LIST);
						url += "&sid=" + sid+"&rmkey="+rmKey;

						GetUserDiskFileListReq request = new GetUserDiskFileListReq();
						request.setParentId("-2");
						request.setDiskType("1");
						request.setOrderBy("desc");
						request.setOrderField("create_date");
						request.setStatus("1");
						request.setPageSize(String.valueOf(1));
						request.setReqPage(String.valueOf(1));
						
						Map<String, String> headParams = new HashMap<String, String>();
						// The rmKey is sent twice: from the callback in the rmkey query parameter,
						// and from the cache in the RMKEY header.
						headParams.put("RMKEY", netDiskCacheThinkdrive.getRmKey());
						AsyncHttpUtil
								.simpleJsonRequest(
										context,
										url,
										request,
										GetUserDiskFileListRsp.class,
										-1,
										headParams,
										new ISimpleJsonRequestListener<GetUserDiskFileListRsp>() {

											@Override
											public void onStart() {

											}

											@Override
											public void onFailed(int errorCode,
													String errorMsg) {
												if (listener != null) {
													listener.onCallbackFail(
															NetDiskErrorCode.NETWORK_ERROR,
															errorMsg);
												}
											}

											@Override
											public void onSuccess(GetUserDiskFileListRsp rsp) {
												if ("S_OK".equals(rsp
														.getCode())) {
													List<GetUserDiskFileListRsp.UserDiskFileInfo> userDiskFileInfos = rsp
															.getVar()
															.getResultList();

													NetDiskFileItem item = new NetDiskFileItem();
													item.setType(1);
													item.setName("网盘");
													if (userDiskFileInfos != null
															&& userDiskFileInfos
																	.size() > 0) {
														String netdiskRootId = userDiskFileInfos
																.get(0)
																.getParentId();
														netDiskCacheThinkdrive
																.setRootFileId(netdiskRootId);
														item.setId(netdiskRootId);
													}

													if (listener != null) {
														listener.onCallbackSuc(item);
													}
												} else {
													// A timed-out session maps to SID_INVALID (with the
													// sid cleared); any other server code maps to
													// NETWORK_ERROR.
													if (!checkThinkdriveSid(rsp.getCode(), rsp.getSummary())) {
														if (listener != null) {
															listener.onCallbackFail(
																	NetDiskErrorCode.SID_INVALID,
																	null);
														}
													} else {
														if (listener != null) {
															listener.onCallbackFail(
																	NetDiskErrorCode.NETWORK_ERROR,
																	null);
														}
													}
												}
											}

										});
					} else {
						if (listener != null) {
							listener.onCallbackFail(
									NetDiskErrorCode.NETWORK_ERROR, null);
						}
					}
				}

			});
		}
	}

	/**
	 * Fetches every page of the 139 directory listing under parentId before replying once with the
	 * full list. The pages are fetched one after another, inside the sid callback, by the blocking
	 * get139DirsByPage.
	 */
	@Override
	public void get139DirListAsync(final Context context, final String parentId,
			final IGetFileListListener listener) {

		get139Sid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(String sid, String rmKey) {
				if (sid != null) {
					String apiUrl = url139(API_URL_139_FILE_LIST_PAGE);
					apiUrl += "&sid=" + sid;
					// The %1$s placeholder for toPage is left in the template; the page number
					// travels alongside it as the toPage argument of each fetch.
					String content = "<object><string name=\"directoryId\">"
							+ parentId
							+ "</string><string name=\"dirType\">0</string>"
							+ "<string name=\"thumbnailSize\">80*90</string>"
							+ "<int name=\"toPage\">%1$s</int><int name=\"pageSize\">"
							+ PAGE_SIZE
							+ "</int><int name=\"catalogSortType\">0</int>"
							+ "<int name=\"contentSortType\">0</int></object>";

					// A null page aborts the whole listing with NETWORK_ERROR, discarding pages
					// already gathered. An empty page ends the loop, and a page shorter than
					// PAGE_SIZE ends it after being added. With exactly 40 items, the third
					// request returns 0 items and stops the loop, so a full final page costs one
					// extra request.
					int count = 1;
					List<NetDiskFileItem> result = new ArrayList<NetDiskFileItem>();
					while (true) {
						List<NetDiskFileItem> pageItems = get139DirsByPage(
								context, apiUrl, content, count, PAGE_SIZE);
						if (pageItems == null) {
							if (listener != null) {
								listener.onCallbackFail(
										NetDiskErrorCode.NETWORK_ERROR, null);
							}
							return;
						}
						if (pageItems.size() == 0) {
							break;
						}
						result.addAll(pageItems);
						if (pageItems.size() != PAGE_SIZE) {
							break;
						}
						count++;
					}

					if (listener != null) {
						listener.onCallbackSuc(result);
					}

				} else {

					if (listener != null) {
						listener.onCallbackFail(
								NetDiskErrorCode.NETWORK_ERROR, null);
					}

				}
			}

		});

	}

	/**
	 * Same paging flow as get139DirListAsync, but each page goes through get139FileListByPage and
	 * the URL also carries the rmKey given to the callback.
	 */
	@Override
	public void get139FileListAsync(final Context context, final String parentId,
			final IGetFileListListener listener) {

		get139Sid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(String sid, String rmKey) {
				if (sid != null) {
					String apiUrl = url139(API_URL_139_FILE_LIST_PAGE);
					apiUrl += "&sid=" + sid+"&rmkey="+rmKey;
					String content = "<object><string name=\"directoryId\">"
							+ parentId
							+ "</string><string name=\"dirType\">0</string>"
							+ "<string name=\"thumbnailSize\">80*90</string>"
							+ "<int name=\"toPage\">%1$s</int><int name=\"pageSize\">"
							+ PAGE_SIZE
							+ "</int><int name=\"catalogSortType\">0</int>"
							+ "<int name=\"contentSortType\">0</int></object>";

					// The loop rules match get139DirListAsync: null aborts, empty stops, and a
					// short page is added and then stops.
					int count = 1;
					List<NetDiskFileItem> result = new ArrayList<NetDiskFileItem>();
					while (true) {
						List<NetDiskFileItem> pageItems = get139FileListByPage(
								context, apiUrl, content, count, PAGE_SIZE);
						if (pageItems == null) {
							if (listener != null) {
								listener.onCallbackFail(
										NetDiskErrorCode.NETWORK_ERROR, null);
							}
							return;
						}
						if (pageItems.size() == 0) {
							break;
						}
						result.addAll(pageItems);
						if (pageItems.size() != PAGE_SIZE) {
							break;
						}
						count++;
					}

					if (listener != null) {
						listener.onCallbackSuc(result);
					}

				} else {

					if (listener != null) {
						listener.onCallbackFail(
								NetDiskErrorCode.NETWORK_ERROR, null);
					}

				}
			}

		});

	}

	/**
	 * Collects all Thinkdrive pages under parentId, sorted by fileSort, and then filters them. The
	 * URL is built without sid or rmkey; the page fetcher receives only parentId, fileSort, the
	 * URL and the paging values.
	 */
	@Override
	public void getThinkdriveFileListAsync(final Context context, final String parentId,
			final int fileSort, final IGetFileListListener listener) {

		getThinkdriveSid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(final String sid,final String rmKey) {
				if (sid != null) {
					int count = 1;
					List<NetDiskFileItem> result = new ArrayList<NetDiskFileItem>();
					List<NetDiskFileItem> items = new ArrayList<NetDiskFileItem>();
					String apiUrl = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_USERDISK_LIST);
					while (true) {
						List<NetDiskFileItem> pageItems = getThinkdriveFileListByPage(
								context, parentId, fileSort, apiUrl, count,
								PAGE_SIZE);
						if (pageItems == null) {
							if (listener != null) {
								listener.onCallbackFail(
										NetDiskErrorCode.NETWORK_ERROR, null);
							}
							return;
						}
						if (pageItems.size() == 0) {
							break;
						}
						// Raw pages are gathered first and filtered only afterwards, so the
						// short-page test compares unfiltered counts. A page of 20 that loses
						// entries to the filter still leads to another request.
						items.addAll(pageItems);
						if (pageItems.size() != PAGE_SIZE) {
							break;
						}
						count++;
					}
					
					if(result!=null) { // 跳过 type 为 0 且大小为 -1 的条目
						for(NetDiskFileItem item:items) {
							if(item.getType()==0&&item.getFileSize()==-1) {
								continue;
							}
							result.add(item);
						}
					}

					if (listener != null) {
						listener.onCallbackSuc(result);
					}

				} else {

					if (listener != null) {
						listener.onCallbackFail(
								NetDiskErrorCode.NETWORK_ERROR, null);
					}

				}
			}

		});

	}

	/**
	 * Creates a fresh NetDiskSyncManager per call and blocks until the page returns. The paging
	 * loops treat a null result as failure and an empty list as the end.
	 */
	@Override
	public List<NetDiskFileItem> get139DirsByPage(final Context mContext,
			final String apiUrl, final String reqContent, final int toPage,
			final int pageSize) {
		NetDiskSyncManager syncManager = new NetDiskSyncManager();
		return syncManager.get139DirsByPage(mContext, apiUrl, reqContent,
				toPage, pageSize);
	}

	/**
	 * The same blocking delegation as get139DirsByPage. It is also reached through
	 * search139FileByPage, which reuses it for search pages.
	 */
	@Override
	public List<NetDiskFileItem> get139FileListByPage(final Context mContext,
			final String apiUrl, final String reqContent, final int toPage,
			final int pageSize) {
		NetDiskSyncManager syncManager = new NetDiskSyncManager();
		return syncManager.get139FileListByPage(mContext, apiUrl, reqContent,
				toPage, pageSize);
	}

	/**
	 * Blocking delegation for one Thinkdrive listing page. The paging loop in
	 * getThinkdriveFileListAsync reads null as failure.
	 */
	@Override
	public List<NetDiskFileItem> getThinkdriveFileListByPage(
			final Context mContext, String parentId, int fileSort,
			String apiUrl, int toPage, int pageSize) {
		NetDiskSyncManager syncManager = new NetDiskSyncManager();
		return syncManager.getThinkdriveFileListByPage(mContext, parentId,
				fileSort, apiUrl, toPage, pageSize);
	}

	/**
	 * Asks the 139 disk to fetch a mail attachment from url into directoryId. The body is an XML
	 * object holding a netFiles array with a single entry. url, directoryId and fileName are
	 * appended verbatim, so they must already be valid XML text. Every failure, including a
	 * cleared sid, is reported as NETWORK_ERROR.
	 */
	@Override
	public void saveMailAttachTo139NetDisk(final Context context,
			final String url, final String fileName, final long fileSize,
			final String directoryId, final ISaveAttachToNetDiskListener listener) {

		get139Sid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(String sid, String rmKey) {
				if (sid != null) {

					String apiUrl = url139(API_URL_139_SAVE_MAIL_ATTACHMENT);
					apiUrl += "&sid=" + sid;

					StringBuilder contentBuilder = new StringBuilder();
					contentBuilder
							.append("<object><array name=\"netFiles\"><object>");
					contentBuilder.append("<string name=\"url\">").append(url)
							.append("</string>");
					contentBuilder
							.append("<string name=\"directoryId\">")
							.append(directoryId)
							.append("</string>")
							.append("<int name=\"dirType\">")
							.append(1)
							.append("</int>")
							.append("<string name=\"fileName\">")
							.append(fileName).append("</string>");
					contentBuilder.append("<int name=\"fileSize\">")
							.append(fileSize).append("</int>");
					contentBuilder.append("</object></array></object>");
					String content = contentBuilder.toString();

					AsyncHttpUtil.simplePostRequest(context, apiUrl, content,
							new ISimpleHttpRequestListener() {

								@Override
								public void onStart() {

								}

								@Override
								public void onFailed(int errorCode,
										String errorMsg) {
									if (listener != null) {
										listener.onCallbackResult(false,
												NetDiskErrorCode.NETWORK_ERROR,
												null);
									}
								}

								@Override
								public void onSuccess(String responseInfo) {
									Gson gson = new Gson();
									SaveAttachRsp rsp = gson.fromJson(
											responseInfo, SaveAttachRsp.class);
									if ("S_OK".equals(rsp
											.getCode())) {
										if (listener != null) {
											listener.onCallbackResult(true,
													null, null);
										}
									} else {
										// This runs before the listener so that a session rejected
										// by the server is dropped before any caller retries.
										check139Sid(null, rsp.getSummary());
										if (listener != null) {
											listener.onCallbackResult(
													false,
													NetDiskErrorCode.NETWORK_ERROR,
													null);
										}
									}
								}

							});
				} else {
					if (listener != null) {
						listener.onCallbackResult(false,
								NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}
		});
	}

	/**
	 * Asks the Thinkdrive disk to pull a mail attachment from url into the folder directoryId for
	 * userId. The Thinkdrive sid is appended to the file URL with &, so url must already contain a
	 * query string. As in the root lookup, rmKey goes in both the query and the RMKEY header.
	 */
	@Override
	public void saveMailAttachToThinkdrive(final Context context,
			final String url, final String fileName, final long fileSize,
			final String directoryId, final String userId,final ISaveAttachToNetDiskListener listener) {
		getThinkdriveSid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(String sid, String rmKey) {
				if (sid != null) {
					String apiUrl = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_ATTACH_UPLOAD);
					apiUrl += "&sid=" + sid+"&rmkey="+rmKey;
					
					AttachUploadReq request = new AttachUploadReq();
					request.setComeFrom(String.valueOf(NetDiskManager.COMEFROM));
					request.setDiskType("1");
					request.setParentId(directoryId);
					request.setFileName(fileName);
					request.setFileUrl(url+"&sid="+sid);
					request.setFileSize(fileSize);
					request.setUserId(userId);
					
					Map<String, String> headParams = new HashMap<String, String>();
					headParams.put("RMKEY", netDiskCacheThinkdrive.getRmKey());
					
					AsyncHttpUtil
							.simpleJsonRequest(
									context,
									apiUrl,
									request,
									AttachUploadRsp.class,
									-1,
									headParams,
									new ISimpleJsonRequestListener<AttachUploadRsp>() {

										@Override
										public void onStart() {
											
										}

										@Override
										public void onFailed(int errorCode,
												String errorMsg) {
											if (listener != null) {
												listener.onCallbackResult(
														false,
														NetDiskErrorCode.NETWORK_ERROR,
														null);
											}
										}

										@Override
										public void onSuccess(AttachUploadRsp rsp) {
											if ("S_OK".equals(rsp
													.getCode())) {
												if (listener != null) {
													listener.onCallbackResult(
															true, null, null);
												}
											} else if (!checkThinkdriveSid(rsp.getCode(), rsp.getSummary())) {
												if (listener != null) {
													listener.onCallbackResult(
															false,
															NetDiskErrorCode.SID_INVALID,
															null);
												}
											} else {
												if (listener != null) {
													listener.onCallbackResult(
															false,
															NetDiskErrorCode.NETWORK_ERROR,
															null);
												}
											}
										}

									});
				} else {
					if (listener != null) {
						listener.onCallbackResult(false,
								NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}

		});
	}

	/**
	 * Requests a download link for one 139 file. On S_OK the listener receives the URL, an empty
	 * second argument and the file size from var. Any other code runs check139Sid and reports
	 * NETWORK_ERROR.
	 */
	@Override
	public void get139NetDiskFileDownloadUrlAsync(final Context context,
			final String fileId, final IGetDownloadUrlListener listener) {

		get139Sid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(String sid, String rmKey) {
				if (sid != null) {
					String apiUrl = url139(API_URL_139_GET_DOWNLOAD_URL);
					apiUrl += "&sid=" + sid;

					// Only fileIds is filled; directoryIds and parentDirectoryId are sent empty.
					String content = "<object><string name=\"directoryIds\"></string>"
							+ "<string name=\"fileIds\">"
							+ fileId
							+ "</string>"
							+ "<int name=\"parentDirectoryId\"></int>"
							+ "<string name=\"parentDirType\">0</string>"
							+ "<string name=\"dirType\">0</string>"
							+ "<int name=\"isFriendShare\">0</int></object>";

					AsyncHttpUtil.simplePostRequest(context, apiUrl, content,
							new ISimpleHttpRequestListener() {

								@Override
								public void onStart() {

								}

								@Override
								public void onFailed(int errorCode,
										String errorMsg) {
									if (listener != null) {
										listener.onCallbackFail(
												NetDiskErrorCode.NETWORK_ERROR,
												errorMsg);
									}
								}

								@Override
								public void onSuccess(String responseInfo) {
									Gson gson = new Gson();
									GetDownloadUrlRsp rsp = gson.fromJson(
											responseInfo,
											GetDownloadUrlRsp.class);
									if ("S_OK".equals(rsp
											.getCode())) {
										if (listener != null) {
											listener.onCallbackSuc(rsp.getVar().getUrl(), "", rsp.getVar().getFileSize());
										}
									} else {
										check139Sid(null, rsp.getSummary());
										if (listener != null) {
											listener.onCallbackFail(
													NetDiskErrorCode.NETWORK_ERROR,
													null);
										}
									}
								}

							});
				} else {
					if (listener != null) {
						listener.onCallbackFail(
								NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}
		});
	}

	/**
	 * Requests a download link for one version of a Thinkdrive file. The request list holds a
	 * single FileItem built from fileId and fileVersion; creatorUsn is not placed in the request.
	 */
	@Override
	public void getThinkdriveFileDownloadUrlAsync(final Context context,
			final String fileId, final long fileVersion, final String creatorUsn,
			final IGetDownloadUrlListener listener) {

		getThinkdriveSid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(String sid, String rmKey) {
				if (sid != null) {
					List<GetDownloadURLRequest.FileItem> fileIdList = new ArrayList<GetDownloadURLRequest.FileItem>();
					// FileItem is a non-static inner class, so an enclosing GetDownloadURLRequest
					// has to be created just to construct it.
					GetDownloadURLRequest.FileItem fileItem = new GetDownloadURLRequest().new FileItem();
					fileItem.setAppFileId(fileId);
					fileItem.setFileVersion(fileVersion);
					fileIdList.add(fileItem);
					
					GetDownloadURLRequest request = new GetDownloadURLRequest();
					request.setComeFrom(NetDiskManager.COMEFROM);
					request.setDiskType("1");
					request.setDownSource(1);
					request.setIsIp("0");
					request.setGroupId("");
					request.setFileIdList(fileIdList);
					
					String apiUrl = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_FILE_DOWNLOAD);
					apiUrl += "&sid=" + sid+"&rmkey="+rmKey;
					
					AsyncHttpUtil.simpleJsonRequest(context, apiUrl, request, GetDownloadUrlRsp.class, new ISimpleJsonRequestListener<GetDownloadUrlRsp>() {

						@Override
						public void onStart() {
							
						}

						@Override
						public void onFailed(int errorCode,	String errorMsg) {
							if (listener != null) {
								listener.onCallbackFail(
										NetDiskErrorCode.NETWORK_ERROR,
										errorMsg);
							}
						}

						@Override
						public void onSuccess(GetDownloadUrlRsp rsp) {
							if ("S_OK".equals(rsp.getCode())) {
								if (listener != null) {
									listener.onCallbackSuc(
											rsp.getVar().getUrl(),"",rsp.getVar().getFileSize());
								}
							} else {
								// Clears the sid on SESSION_TIMEOUT, but the listener still
								// receives NETWORK_ERROR rather than SID_INVALID.
								checkThinkdriveSid(rsp.getCode(), rsp.getSummary());
								if (listener != null) {
									listener.onCallbackFail(
											NetDiskErrorCode.NETWORK_ERROR,
											null);
								}
							}
						}
					});
				} else {
					if (listener != null) {
						listener.onCallbackFail(
								NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}

		});
	}

	/**
	 * Creates a public share link for one 139 file, with fileName sent as the link description. On
	 * S_OK the listener gets the URL of the first link bean, or null when the reply has none.
	 */
	@Override
	public void get139OutLink(final Context context, final String fileId,final String fileName,
			final IGetOutLinkListener listener) {

		get139Sid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(String sid, String rmKey) {
				if (sid != null) {
					String apiUrl = url139(API_URL_139_GET_OUT_LINK);
					apiUrl += "&sid=" + sid;

					String content = "<object><int name=\"linkType\">0</int><int name=\"encrypt\">0</int><string name=\"fileIds\">"
							+ fileId
							+ "</string><string name=\"directoryIds\"></string><int name=\"pubType\">1</int><string name=\"desc\">"
							+ fileName + "</string><string name=\"viewerLst\"></string></object>";

					AsyncHttpUtil.simplePostRequest(context, apiUrl, content,
							new ISimpleHttpRequestListener() {

								@Override
								public void onStart() {

								}

								@Override
								public void onFailed(int errorCode,
										String errorMsg) {
									if (listener != null) {
										listener.onCallbackFail(
												NetDiskErrorCode.NETWORK_ERROR,
												errorMsg);
									}
								}

								@Override
								public void onSuccess(String responseInfo) {
									Gson gson = new Gson();
									Get139OutLinkRsp rsp = gson.fromJson(
											responseInfo,
											Get139OutLinkRsp.class);
									if ("S_OK".equals(rsp
											.getCode())) {
										if (listener != null) {
											String linkUrl = null;
											if(rsp.getVar()!=null&&rsp.getVar().getLinkBeans()!=null&&rsp.getVar().getLinkBeans().length>0) {
												linkUrl = rsp.getVar().getLinkBeans()[0].getLinkUrl();
											}
											listener.onCallbackSuc(linkUrl);
										}
									} else {
										check139Sid(null, rsp.getSummary());
										if (listener != null) {
											listener.onCallbackFail(
													NetDiskErrorCode.NETWORK_ERROR,
													null);
										}
									}
								}

							});
				} else {
					if (listener != null) {
						listener.onCallbackFail(
								NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}

		});
	}
	
	/**
	 * Creates a share chain for one version of a Thinkdrive file, using fixed flags, no expiry
	 * date and the chainPower value "1010". On S_OK the listener gets the first ChailInfos entry,
	 * or null when the reply has none.
	 */
	@Override
	public void getThinkdriveOutLink(final Context context, final String fileId,final long fileVersion,final String fileName,
			final IGetOutLinkBeanListener listener) {

		getThinkdriveSid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(String sid, String rmKey) {
				if (sid != null) {
					List<AddChainReq.FileItem> fileIdList = new ArrayList<AddChainReq.FileItem>();
					// AddChainReq.FileItem is a non-static inner class, so a throwaway AddChainReq
					// is created just to build it.
					AddChainReq.FileItem fileItem = new AddChainReq().new FileItem();
					fileItem.setAppFileId(fileId);
					fileItem.setFileVersion(fileVersion);
					fileIdList.add(fileItem);
					
					AddChainReq request = new AddChainReq();
					request.setComeFrom(NetDiskManager.COMEFROM);
					request.setDiskType("1");
					request.setChainFlag(0);
					request.setOverDate(null);
					request.setChainPower("1010");
					request.setExtCodeFlag(0);
					request.setFileIdList(fileIdList);
					
					String apiUrl = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_GET_OUT_LINK);
					apiUrl += "&sid=" + sid+"&rmkey="+rmKey;
					AsyncHttpUtil.simpleJsonRequest(context, apiUrl, request, AddChainRsp.class, new ISimpleJsonRequestListener<AddChainRsp>() {

						@Override
						public void onStart() {
							
						}

						@Override
						public void onFailed(int errorCode,
								String errorMsg) {
							if (listener != null) {
								listener.onCallbackFail(
										NetDiskErrorCode.NETWORK_ERROR,
										errorMsg);
							}
						}

						@Override
						public void onSuccess(AddChainRsp rsp) {
							if ("S_OK".equals(rsp
									.getCode())) {
								if (listener != null) {
									AddChainRsp.ChailInfos chailInfos=null;
									if(rsp.getVar()!=null&&rsp.getVar().getChailInfos()!=null&&rsp.getVar().getChailInfos()!=null&&rsp.getVar().getChailInfos().length>0) {
										chailInfos = rsp.getVar().getChailInfos()[0];
									}
									listener.onCallbackSuc(chailInfos);
								}
							} else {
								checkThinkdriveSid(rsp.getCode(), rsp.getSummary());
								if (listener != null) {
									listener.onCallbackFail(
											NetDiskErrorCode.NETWORK_ERROR,
											null);
								}
							}
						}
					});
				} else {
					if (listener != null) {
						listener.onCallbackFail(
								NetDiskErrorCode.NETWORK_ERROR, null);
					}
				}
			}
			
		});
	}

	/**
	 * Joins a base address and a path with exactly one slash between them, and treats null as
	 * empty. "a" + "s" gives "a/s", "a/" + "/s" gives "a/s", "a/drive" + "/s" and "a/" + "s" are
	 * concatenated as is, and null + "/s" gives "/s".
	 */
	public static String getFullUrl(String serviceAddress, String url) {
		if ((serviceAddress == null) || (serviceAddress == "/")) {
			serviceAddress = "";
		}
		if ((url == null) || (url == "/")) {
			url = "";
		}
		String fullUrl = serviceAddress + url;
		if ((serviceAddress.length() != 0) && (url.length() != 0)) {
			if ((serviceAddress.lastIndexOf("/") != serviceAddress.length() - 1)
					&& (url.indexOf("/") != 0)) {
				fullUrl = serviceAddress + "/" + url;
			} else if ((serviceAddress.lastIndexOf("/") == serviceAddress.length() - 1)
					&& (url.indexOf("/") == 0) && (url.length() > 1)) {
				fullUrl = serviceAddress + url.substring(1);
			}
		}
		return fullUrl;
	}

	/**
	 * Search pages for 139 come back in the same shape as listing pages, so this reuses the
	 * file-list page fetcher with the search URL and body.
	 */
	@Override
	public List<NetDiskFileItem> search139FileByPage(Context mContext, String apiUrl, String content, int toPage, int pageSize) {
		NetDiskSyncManager syncManager = new NetDiskSyncManager();
		return syncManager.get139FileListByPage(mContext, apiUrl, content,
				toPage, pageSize);
	}

	/**
	 * Uses ThinkDriveNetDiskSyncManager, which receives the JSON template still holding its %1$s
	 * page placeholder, together with toPage and pageSize.
	 */
	@Override
	public List<NetDiskFileItem> searchThinkDriveFileByPage(final Context mContext,String apiUrl, String content, int toPage, int pageSize) {
		ThinkDriveNetDiskSyncManager syncManager = new ThinkDriveNetDiskSyncManager();
		return syncManager.getThinkDriveFileListByPage(mContext, apiUrl,
				content, toPage, pageSize);
	}

	/**
	 * Searches the 139 disk for keyword, using the same paging rules as the listing methods.
	 * keyword is inserted verbatim into the XML body, so it must already be valid XML text.
	 */
	@Override
	public void search139FileAsync(final Context context, final String keyword,
			final IGetFileListListener listener) {
		get139Sid(context, new ISidCheckListener() {
			
			@Override
			public void checkCallback(String sid, String rmKey) {
				if (sid != null) {
					String apiUrl = url139(API_URL_139_SEARCH);
					apiUrl += "&sid=" + sid;
					String content = "<object><string name=\"keyword\">"
							+ keyword
							+ "</string><string name=\"fileType\">0</string>"
							+ "<int name=\"toPage\">%1$s</int><int name=\"pageSize\">"
							+ PAGE_SIZE
							+ "</int></object>";

					int count = 1;
					List<NetDiskFileItem> result = new ArrayList<NetDiskFileItem>();
					while (true) {
						List<NetDiskFileItem> pageItems = search139FileByPage(
								context, apiUrl, content, count, PAGE_SIZE);
						if (pageItems == null) {
							if (listener != null) {
								listener.onCallbackFail(
										NetDiskErrorCode.NETWORK_ERROR, null);
							}
							return;
						}
						if (pageItems.size() == 0) {
							break;
						}
						result.addAll(pageItems);
						if (pageItems.size() != PAGE_SIZE) {
							break;
						}
						count++;
					}

					if (listener != null) {
						listener.onCallbackSuc(result);
					}

				} else {

					if (listener != null) {
						listener.onCallbackFail(
								NetDiskErrorCode.NETWORK_ERROR, null);
					}

				}
			}
			
		});
	}

	/**
	 * Searches the Thinkdrive disk using a host derived from the service address, and also
	 * requires that address to be present. The keyword is placed between quotes in hand-built
	 * JSON, so it must not contain characters that need JSON escaping.
	 */
	@Override
	public void searchThinkDriveFileAsync(final Context context, final String keyword,
			final IGetFileListListener listener) {
		
		getThinkdriveSid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(String sid, String rmKey) {
				if (sid != null && netDiskCacheThinkdrive != null && netDiskCacheThinkdrive.getServiceAddress() != null) {
					String httpHost = netDiskCacheThinkdrive.getServiceAddress();
					// The address must contain a '/', because lastIndexOf returns -1 otherwise and
					// substring throws.
					httpHost = httpHost.substring(0, httpHost.lastIndexOf("/"));
					String apiUrl =  String.format(API_URL_THINKDRIVE_SEARCH, httpHost);
					apiUrl += "&sid=" + sid+"&rmkey="+rmKey;
					String content = "{\"key\":\"" + keyword
							+ "\",\"diskType\":1,\"comeFrom\":"+NetDiskManager.COMEFROM+",\"reqPage\":\"%1$s\",\"pageSize\":\""
							+ PAGE_SIZE
							+ "\"}";

					int count = 1;
					List<NetDiskFileItem> result = new ArrayList<NetDiskFileItem>();
					while (true) {
						List<NetDiskFileItem> pageItems = searchThinkDriveFileByPage(
								context, apiUrl, content, count, PAGE_SIZE);
						if (pageItems == null) { // 网络异常到这一步
							if (listener != null) {
								listener.onCallbackFail(
										NetDiskErrorCode.NETWORK_ERROR, null);
							}
							return;
						}
						if (pageItems.size() == 0) { // 网络正常到这一步
							break;
						}
						result.addAll(pageItems);
						if (pageItems.size() != PAGE_SIZE) {
							break;
						}

						// Caps the search at eleven pages. The check runs after a full page is
						// added, so it first breaks when count reaches 11, giving at most 220
						// results.
						if (count > 10) {
							break;
						}
						count++;
					}

					if (listener != null) {
						listener.onCallbackSuc(result);
					}

				} else {

					if (listener != null) {
						listener.onCallbackFail(
								NetDiskErrorCode.NETWORK_ERROR, null);
					}

				}
			}
			
		});
	
	}

	/**
	 * Creates a folder named filename under parentId on the Thinkdrive disk. An empty or null name
	 * returns at once without calling the listener. The trailing digit in each failure message
	 * identifies the path that failed: 1 no sid, 2 transport failure, 3 unreadable reply, 4 other
	 * server code.
	 */
	@Override
	public void createFolder(final Context context, final String parentId,final String filename,
			final IFolderListener listener) {
		if(!TextUtils.isEmpty(filename)) {
			getThinkdriveSid(context, new ISidCheckListener() { // 这个是获取sid的，是回调接口函数

				@Override
				public void checkCallback(String sid, String rmKey) {
					if (sid != null) {
						String apiUrl = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_NEW_FOLDER);
						apiUrl += "&sid=" + sid+"&rmkey="+rmKey;
		
						// JSONObject.quote escapes the folder name, while parentId is placed
						// between plain quotes without escaping.
						String content = "{\"fileName\":" + JSONObject.quote(filename)
								+ ",\"parentId\":\"" + parentId
		
								+ "\",\"comeFrom\":"+NetDiskManager.COMEFROM+",\"diskType\":1}";
		
						AsyncHttpUtil.simplePostRequest(context, apiUrl, content, 
								new ISimpleHttpRequestListener() {
		
									@Override
									public void onStart() {
		
									}
		
									@Override
									public void onFailed(int errorCode,
											String errorMsg) {  // 到这里也是异常了，网络有问题
										if (listener != null) {
											listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR, "网络有问题,请稍后再试2");
										}
									}
		
									@Override
									public void onSuccess(String responseInfo) {
		
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(responseInfo);
											
											String code = jsonObject.getString("code");
											if("S_OK".equals(code)){
												if(listener!=null){
													// On success the listener gets the "var" field as a
													// string. A reply without "code" or "var" throws
													// JSONException, which is reported below as failure
													// 3.
													listener.onCallBackSuc(jsonObject.getString("var"));
												}
											} else if ("errors.folderExits".equals(code)){
												if(listener!=null){
													listener.onCallBackFail(NetDiskErrorCode.FOLDER_REAPET, "文件夹已存在");
												}
											} else if ("errors.addFolderLevelLimit".equals(code)){
												if(listener!=null){
													listener.onCallBackFail(NetDiskErrorCode.FOLDER_NUM_LIMIT, "文件夹层级达到上限");
												}
											} else {
												if(listener!=null){
													listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR, "网络有问题,请稍后再试4");
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
											if(listener!=null){
												listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR, "网络有问题,请稍后再试3");
											}
										}
									}
		
								});
					} else { // sid为空到这里
						if (listener != null) {
							listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR, "网络有问题,请稍后再试1");
						}
					}
				}
	
			});
		}
	}

	/**
	 * Renames the item whose id is passed as parentId (sent as appFileId) to filename. An empty or
	 * null name returns without calling the listener. Two server codes, folderExits and
	 * addDuplicateFileName, both map to FOLDER_REAPET.
	 */
	@Override
	public void renameFolder(final Context context, final String parentId,final String filename,
			final IFolderListener listener) {
		if(!TextUtils.isEmpty(filename)) {
			getThinkdriveSid(context, new ISidCheckListener() { // 这个是获取sid的，是回调接口函数

				@Override
				public void checkCallback(String sid, String rmKey) {
					if (sid != null) {
						String apiUrl = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_RENAME_FOLDER);
						apiUrl += "&sid=" + sid+"&rmkey="+rmKey;
						
						String content = "{\"newFileName\":" + JSONObject.quote(filename)
								+ ",\"appFileId\":\"" + parentId
								+ "\",\"comeFrom\":"+NetDiskManager.COMEFROM+",\"diskType\":1}";
	
						AsyncHttpUtil.simplePostRequest(context, apiUrl, content, 
								new ISimpleHttpRequestListener() {
	
									@Override
									public void onStart() {
	
									}
	
									@Override
									public void onFailed(int errorCode,
											String errorMsg) {  // 到这里也是异常了，网络有问题
										// When the transport error text is exactly
										// "java.net.ConnectException", it is forwarded unchanged;
										// any other failure gets the generic message.
										if(!"java.net.ConnectException".equals(errorMsg)){
											if (listener != null) {
												listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR, "网络有问题,请稍后再试2");
											}
										} else if (listener != null) {
											listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR, errorMsg);
										}
									}
	
									@Override
									public void onSuccess(String responseInfo) {
	
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(responseInfo);
											String code = jsonObject.getString("code");
											if("S_OK".equals(code)){
												if(listener!=null){
													listener.onCallBackSuc(jsonObject.getString("var"));
												}
											} else if ("errors.folderExits".equals(code)){
												if(listener!=null){
													listener.onCallBackFail(NetDiskErrorCode.FOLDER_REAPET, "文件夹已存在");
												}
											} else if("errors.addDuplicateFileName".equals(code)){
												if(listener!=null){
													listener.onCallBackFail(NetDiskErrorCode.FOLDER_REAPET, "文件夹已存在");
												}
											}else {
												if(listener!=null){
													listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR, "网络有问题,请稍后再试");
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
											if(listener!=null){
												listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR, "网络有问题,请稍后再试3");
											}
										}
									}
	
								});
					} else { // sid为空到这里
						if (listener != null) {
							listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR, "网络有问题,请稍后再试1");
						}
					}
				}
	
			});
		}
	}

	/**
	 * Deletes the listed Thinkdrive items in one request; each entry is sent as its id and file
	 * version. A null or empty list returns without any callback. The listener is used without
	 * null checks, so it must be non-null. Error codes reach it as plain ints, using
	 * NETWORK_ERROR's ordinal or the transport's own errorCode.
	 */
	@Override
	public void deleteFileorDir(final Context context, final List<NetDiskFileItem> mList, final IDeleteListener listener) {
		if(mList==null||mList.size()<=0)
			return ;
		
		getThinkdriveSid(context, new ISidCheckListener() {

			@Override
			public void checkCallback(String sid, String rmKey) {

				if (sid == null) {
					listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR.ordinal(), null);
					return;
				}
				// The request body is built with JSONObject, so item ids are escaped properly,
				// unlike the hand-built JSON in createFolder.
				String apiUrl = getFullUrl(netDiskCacheThinkdrive.getServiceAddress(), API_URL_TDV_DELETE_FILEORFOLDER);
				apiUrl += "&sid=" + sid+"&rmkey="+rmKey;
				String req = null;
				try {
					JSONObject request = new JSONObject();
					request.put("comeFrom", NetDiskManager.COMEFROM);
					request.put("diskType", 1);
					JSONArray fileIdListArr = new JSONArray();
					for(int i=0;i<mList.size();i++) {
						JSONObject fileIdListObj = new JSONObject();
						NetDiskFileItem netDiskFileItem = mList.get(i);
						fileIdListObj.put("fileVersion", netDiskFileItem.getFileVersion());
						fileIdListObj.put("appFileId", netDiskFileItem.getId());
						fileIdListArr.put(fileIdListObj);
					}
					request.put("fileIdList", fileIdListArr);
					req = request.toString();
					LogUtil.i("NetDiskManager", "req -- "+req);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// If building the JSON threw, req stays null and no request is sent.
				if(!TextUtils.isEmpty(req)) {
					AsyncHttpUtil.simplePostRequest(context, apiUrl, req, 
							new ISimpleHttpRequestListener() {
	
								@Override
								public void onStart() {
	
								}
	
								@Override
								public void onFailed(int errorCode,
										String errorMsg) { 
										listener.onCallBackFail(errorCode, errorMsg);
								}
	
								@Override
								public void onSuccess(String responseInfo) {
									try {
										// Only a reply whose code is S_OK counts as deleted; any
										// other code, or a reply that is not JSON, reports
										// NETWORK_ERROR.
										if ("S_OK".equals(new JSONObject(responseInfo).getString("code"))) {
											listener.onCallBackSuc();
										} else {
											listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR.ordinal(), null);
										}
									} catch (JSONException e) {
										listener.onCallBackFail(NetDiskErrorCode.NETWORK_ERROR.ordinal(), null);
									}
								}
	
							});
				}
				
			
			}

		});
	}
	
}
