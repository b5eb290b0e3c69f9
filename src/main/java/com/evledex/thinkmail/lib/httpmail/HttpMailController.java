/*
 * Turns each mail operation into one HTTP request. A method builds a request-control object for
 * that operation, adds a func name and a session id built from an email as GET parameters, and
 * passes the operation's values to setBodyParams. It then registers the caller's Observer and
 * sends. Login and registration-name lookups instead queue Volley requests directly and answer
 * through listener interfaces. The shared instance holds no per-request state, and login and
 * automatic content downloads carry fixed tags so their requests can be cancelled as a group.
 */
package com.evledex.thinkmail.lib.httpmail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HTTPSTrustManager;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.AliasControl;
import com.evledex.thinkmail.lib.httpmail.control.AttachmentControl;
import com.evledex.thinkmail.lib.httpmail.control.AttrsControl;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.CreateFolderControl;
import com.evledex.thinkmail.lib.httpmail.control.DelMessageControl;
import com.evledex.thinkmail.lib.httpmail.control.DeleteFolderControl;
import com.evledex.thinkmail.lib.httpmail.control.GetAllFolersControl;
import com.evledex.thinkmail.lib.httpmail.control.GetComposeIdControl;
import com.evledex.thinkmail.lib.httpmail.control.ListHasDateMessageControl;
import com.evledex.thinkmail.lib.httpmail.control.ListHasMoreMessageControl;
import com.evledex.thinkmail.lib.httpmail.control.ListMessagesControl;
import com.evledex.thinkmail.lib.httpmail.control.ListMoreMessagesControl;
import com.evledex.thinkmail.lib.httpmail.control.ListNewMessageUidsControl;
import com.evledex.thinkmail.lib.httpmail.control.MessageAddLabelControl;
import com.evledex.thinkmail.lib.httpmail.control.MessageAttachInfoControl;
import com.evledex.thinkmail.lib.httpmail.control.MessageCallBackControl;
import com.evledex.thinkmail.lib.httpmail.control.MessageContentControl;
import com.evledex.thinkmail.lib.httpmail.control.MessageStarredStateControl;
import com.evledex.thinkmail.lib.httpmail.control.MessagesLabelControl;
import com.evledex.thinkmail.lib.httpmail.control.ModifyFolderInfoControl;
import com.evledex.thinkmail.lib.httpmail.control.MoveMessageControl;
import com.evledex.thinkmail.lib.httpmail.control.PersonalDetailControl;
import com.evledex.thinkmail.lib.httpmail.control.QueryVipControl;
import com.evledex.thinkmail.lib.httpmail.control.RestoreDraftControl;
import com.evledex.thinkmail.lib.httpmail.control.SearchMessagesControl;
import com.evledex.thinkmail.lib.httpmail.control.SendMessageControl;
import com.evledex.thinkmail.lib.httpmail.control.SetThreadModeControl;
import com.evledex.thinkmail.lib.httpmail.control.TaskMessagesControl;
import com.evledex.thinkmail.lib.httpmail.control.UpdateMeettingStatusControl;
import com.evledex.thinkmail.lib.httpmail.control.UpdateMessagesStatusControl;
import com.evledex.thinkmail.lib.httpmail.control.UpdateMsgLabelControl;
import com.evledex.thinkmail.lib.httpmail.control.UploadAttachmentControl;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachment;
import com.evledex.thinkmail.lib.httpmail.request.GetRegisterMailNameRequest;
import com.evledex.thinkmail.lib.httpmail.request.GetRegisterMailNameRequestListener;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.util.RecordLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observer;

public class HttpMailController {

    public static final String HTTP_MAIL_HOST_PORT = "";
    public static final String HTTP_MAIL_DOMAIN = "mail.corp.example";
    public static final String HTTP_MAIL_LOGIN_URL = "";

    private final String tag = HttpMailController.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static HttpMailController instance;

    private HttpMailController() {
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances; the Context
     * argument is not read, so any Context returns the same object.
     */
    public static synchronized HttpMailController getInstance(Context context) {
        if (instance == null) {
            instance = new HttpMailController();
        }
        return instance;
    }

    /**
     * 请求撰写邮件的composeid
     */
    public void requestGetComposeId(Context c, Account account, Observer observer) {
        // Only func and sid are sent; this control is given no body values.
        BaseRequestControl brc = new GetComposeIdControl(c, account);
        brc.addGetParam("func", "mbox:getComposeId");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 上传附件
     */
    public void requestUploadAttachment(Context c, String composeId, String rmkey, String fileName, String url, String timestamp, Account account, Observer observer) {
        BaseRequestControl brc = new UploadAttachmentControl(c,  account);
        brc.addGetParam("func", "attach:upload2");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        // composeId travels in the query string, while the file name, url and timestamp go to the
        // body through the control.
        brc.addGetParam("composeId", composeId);
        brc.setBodyParams(fileName, url, timestamp);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 发送邮件
     */
    public void requestSendMessage(Context c, Account account, String composeId, String from,
                                   String to, String cc, String bcc, String subject, String content,
                                   ArrayList<UploadAttachment> att, ArrayList<String> multipleTarget, Observer observer, String guid, String priority, String type) {
        BaseRequestControl brc = new SendMessageControl(c, account);
        brc.addGetParam("func", "mbox:compose");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        // The query guid is the current millisecond clock as text, e.g. a reading of 123456789
        // becomes "123456789"; the guid argument is a separate value that goes into the body.
        brc.addGetParam("guid", System.currentTimeMillis() + "");
        brc.setBodyParams(composeId, from, to, cc, bcc, subject, content, att, guid, priority, type);
        // Post progress reporting is switched on for sends only; no other request in this class
        // sets it.
        brc.setIsShowPostProgress(true);
        brc.addObserver(observer);
        brc.sendRequest();

        // After sending, the control's params are serialized through buildNode so the outgoing
        // body can be written to the record log.
        final String paramString = brc.buildNode(brc.params).toString();
        // A failure while writing the record log is printed and swallowed, so it cannot interrupt
        // a send that is already queued.
        try {
            RecordLogUtil.getInstance().addToLog(paramString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置会话视图
     */
    public void requestSetSessionEnabled(Context c, Account account, Observer observer) {
        BaseRequestControl brc = new SetThreadModeControl(c, account);
        brc.addGetParam("func", "mbox:setSessionMode");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        // The body carries the single value "1" for the session-mode setting.
        brc.setBodyParams("1");
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 下拉刷新去得到新Mids
     */
    public void requestNewMailMids(Context c, Account account, String folderId, int listNum, Observer observer) {
        // Delegates with a null flag, which asks for mails of every flag.
        requestNewMailMids(c, account, folderId, listNum, null, observer);
    }

    /**
     * 下拉刷新去得到新Mids, 只要带此标记 (starFlag, taskFlag) 的邮件; null 为全部
     */
    public void requestNewMailMids(Context c, Account account, String folderId, int listNum, String flag, Observer observer) {
        BaseRequestControl brc = new ListNewMessageUidsControl(c, account);
        brc.addGetParam("func", "mbox:searchMessages");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        // folderId, listNum and flag all go to the body; the control turns them into the search.
        brc.setBodyParams(folderId, listNum, flag);
        brc.addObserver(observer);
        // Sent through the boolean overload of sendRequest with false, as are the other list
        // requests that follow.
        brc.sendRequest(false);
    }

    /**
     * 下拉刷新根据mid得到新邮件
     */
    public void requestListMessages(Context c, Account account, HashSet<String> mids, Observer observer) {
        BaseRequestControl brc = new ListMessagesControl(c, account);
        brc.addGetParam("func", "mbox:getMessageInfo");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        // Because mids is a HashSet, each mid appears once, so a mid the caller added twice is
        // requested only once.
        brc.setBodyParams(mids);
        // Result handling is marked to run in a thread; only this method and requestMoveMessage
        // set this flag.
        brc.setHandleInThread(true);
        brc.addObserver(observer);
        brc.sendRequest(false);
    }

    /**
     * 上滑得到更多邮件
     */
    public void requestMoreMail(Context c, Account account, String folderId, long date, Observer observer) {
        // Same func as the other searchMessages requests; the control class and its body values,
        // folderId and date, decide which search is made.
        BaseRequestControl brc = new ListMoreMessagesControl(c, account);
        brc.addGetParam("func", "mbox:searchMessages");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(folderId, date);
        brc.addObserver(observer);
        brc.sendRequest(false);
    }

    /**
     * 上滑界面，得到是否还有更多邮件
     */
    public void requestHasMoreMail(Context c, Account account, String folderId, long serverDate, long localDate, Observer observer) {
        // The body is the folder id and two timestamps; which search this becomes is set by
        // ListHasMoreMessageControl.
        BaseRequestControl brc = new ListHasMoreMessageControl(c, account);
        brc.addGetParam("func", "mbox:searchMessages");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(folderId, serverDate, localDate);
        brc.addObserver(observer);
        brc.sendRequest(false);
    }


    /**
     * 下滑界面，上方有是否还有更多邮件
     */
    public void requestHasDateMail(Context c, Account account, String folderId, long mostMailDate, long localDate, Observer observer) {
        // Takes the same body shape as requestHasMoreMail, a folder plus two timestamps, but goes
        // through ListHasDateMessageControl instead.
        BaseRequestControl brc = new ListHasDateMessageControl(c, account);
        brc.addGetParam("func", "mbox:searchMessages");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(folderId, mostMailDate, localDate);
        brc.addObserver(observer);
        brc.sendRequest(false);
    }

    /**
     * 获取文件夹列表
     */
    public void requestGetAllFolers(Context c, Account account, Observer observer) {
        BaseRequestControl brc = new GetAllFolersControl(c, account);
        brc.addGetParam("func", "mbox:getAllFolders");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        // The single body value 0 is fixed for every folder-list request.
        brc.setBodyParams(0);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 创建文件夹
     */
    public void requestCreateFolder(Context c, Account account, Observer observer, Object... params) {
        // The varargs are handed to setBodyParams as one array, so their count and order must
        // match what CreateFolderControl reads; nothing here checks them.
        BaseRequestControl brc = new CreateFolderControl(c, account);
        brc.addGetParam("func", "mbox:createUserFolder");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 删除文件夹
     */
    public void requestDeleteFolder(Context c, Account account, Observer observer, Object... params) {
        // Same shape as requestCreateFolder; the varargs layout belongs to DeleteFolderControl.
        BaseRequestControl brc = new DeleteFolderControl(c, account);
        brc.addGetParam("func", "mbox:deleteFolders");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.addObserver(observer);
        brc.setBodyParams(params);
        brc.sendRequest();
    }

    /**
     * 修改文件夹
     */
    public void requestModifyFolderInfo(Context c, Account account, Observer observer, Object... params) {
        // The varargs layout for the update belongs to ModifyFolderInfoControl and is passed
        // through unchecked.
        BaseRequestControl brc = new ModifyFolderInfoControl(c, account);
        brc.addGetParam("func", "mbox:updateFolders");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * Uses the same func as updateMessagesLabel and requestMessageAddLabel; the difference is the
     * control class, UpdateMsgLabelControl, that builds the body.
     */
    public void requestUpdateMessagesLabel(Context c, Account account, Observer observer, Object... params) {
        BaseRequestControl brc = new UpdateMsgLabelControl(c, account);
        brc.addGetParam("func", "mbox:updateMessagesLabel");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 移动邮件
     */
    public void requestMoveMessage(Context c, Account account, Observer observer, Object... params) {
        // As with requestListMessages, the results of a move are marked to be handled in a thread.
        BaseRequestControl brc = new MoveMessageControl(c, account);
        brc.addGetParam("func", "mbox:moveMessages");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setHandleInThread(true);
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 删除邮件
     */
    public void requestDelMessage(Context c, Account account, Observer observer, Object... params) {
        BaseRequestControl brc = new DelMessageControl(c, account);
        brc.addGetParam("func", "mbox:deleteMessages");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        // The fixed comefrom value "103" is sent with every delete.
        brc.addGetParam("comefrom", "103");
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 更新邮件状态
     */
    public void requestUpdateMessageStatus(Context c, Account account, String[] mid, Integer[] threadId, Flag flag, int isToFlag, Observer observer) {
        BaseRequestControl brc = new UpdateMessagesStatusControl(c, account);
        brc.addGetParam("func", "mbox:updateMessagesStatus");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        // With no thread ids the body holds flag, isToFlag and mid; otherwise threadId is appended
        // as a fourth value. An empty threadId array still takes the four-value branch, because
        // only null selects the shorter body.
        if (threadId == null) {
            brc.setBodyParams(flag, isToFlag, mid);
        } else {
            brc.setBodyParams(flag, isToFlag, mid, threadId);
        }
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 更新会议状态
     */
    public void requestUpdateMeettingStatus(Context c, Account account, String to, String subject, String guid, String boolstatus, Observer observer) {
        BaseRequestControl brc = new UpdateMeettingStatusControl(c, account);
        // Meeting replies go out through the compose func, like requestSendMessage, with comefrom
        // "3", categroyId "0" and a millisecond-clock guid in the query string.
        brc.addGetParam("func", "mbox:compose");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.addGetParam("comefrom","3");
        brc.addGetParam("categroyId","0");
        brc.addGetParam("guid", System.currentTimeMillis() + "");
        // The account's own email is added as the last body value, after the caller's to, subject,
        // guid and boolstatus.
        brc.setBodyParams(to, subject, guid, boolstatus, account.getEmail());
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 设置星标状态
     */
    public void requestMessageStarredState(Context c, Account account, Observer observer, Object params) {
        // The parameter is a single Object rather than varargs, so whatever the caller passes
        // reaches setBodyParams as one element.
        BaseRequestControl brc = new MessageStarredStateControl(c, account);
        brc.addGetParam("func", "mbox:updateMessagesStatus");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 增加邮件标签状态
     */
    public void requestMessageAddLabel(Context c, Account account, String mid) {
        BaseRequestControl brc = new MessageAddLabelControl(c, account);
        brc.addGetParam("func", "mbox:updateMessagesLabel");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.sendRequest();
    }

    /**
     * Shared by requestLogin, which tags its request with it, and cancelLogin, which cancels by
     * it.
     */
    private static final String LOGIN_REQUEST_TAG = "login request";

    /**
     * 请求登录
     */
    public void requestLogin(final Context context, final Account account, final LoginRequestListener listener) {
        // The wrapper forwards each of the three callbacks to the caller's listener unchanged; a
        // null listener throws a NullPointerException at the first callback.
        final LoginRequestListener listenerTemp = new LoginRequestListener() {

            @Override
            public void onLoginSpNeedVerifyCode() {
                listener.onLoginSpNeedVerifyCode();
            }

            @Override
            public void onLoginResponse(HashMap<String, String> map) {
                listener.onLoginResponse(map);
            }

            @Override
            public void onLoginErrorResponse(VolleyError error) {
                listener.onLoginErrorResponse(error);
            }
        };

        boolean isHttpsLogin = ThinkMailAppSetting.getInstance(context)
                .isHttpsLogin();
        if (LibCommon.isChongQingOAMailType() && isHttpsLogin) {
            HTTPSTrustManager.allowAllSSL();
        }

        final LoginRequest loginRequest = new LoginRequest(context, account, listenerTemp, "0");
        // The tag is set on the request and also passed to addRequest, so cancelLogin can match it
        // by LOGIN_REQUEST_TAG.
        loginRequest.setTag(LOGIN_REQUEST_TAG);
        VolleyConnectManager.addRequest(loginRequest, LOGIN_REQUEST_TAG);
    }

    /**
     * Cancels every queued request under the login tag, not only the most recent one.
     */
    public void cancelLogin() {
        VolleyConnectManager.cancelAllRequest(LOGIN_REQUEST_TAG);
    }

    /**
     * 获取富信注册邮件帐号
     */
    public void requestRegisterMailName(final Context context, final Account account, final GetRegisterMailNameRequestListener listener) {
    	// When isNevelLogin is true for this email, a login runs first and the lookup is retried
    	// from its success callback; otherwise the registration-name request is queued at once.
    	if(LibCommon.isNevelLogin(context, account.getEmail())){
    		requestRegisterMailNameLogin(context, account, listener);
    	}else{
			VolleyConnectManager.addRequest(new GetRegisterMailNameRequest(context, account, listener));
    	}
    }

	private void  requestRegisterMailNameLogin(final Context context, final Account account, final GetRegisterMailNameRequestListener listener){
        // Login errors reach the caller as registration-name errors, so the caller has one error
        // path for both steps.
        final LoginRequest loginRequest = new LoginRequest(context, account, new LoginRequestListener() {
			@Override
			public void onLoginErrorResponse(VolleyError error) {
				listener.onGetRegisterMailNameErrorResponse(error);
			}

			@Override
			public void onLoginResponse(HashMap<String, String> map) {
				// A non-empty sid counts as success and re-enters requestRegisterMailName; a null
				// or empty sid is only logged under the tag "test", and the listener receives no
				// callback.
				String sid = map.get("sid");
				if(!TextUtils.isEmpty(sid)){
					requestRegisterMailName(context, account, listener);
				}else{
					Log.e("test", "login failed");
				}
			}

			@Override
			public void onLoginSpNeedVerifyCode() {
			}
        	
        }, "0");
        // Unlike requestLogin, no tag is set on this login request.
        VolleyConnectManager.addRequest(loginRequest);
	}

    /**
     * 检索邮件
     */
    public void requestSearchMessages(Context c, Account account, String filter, long searchDate, Observer observer) {
        // The filter text goes to the control's constructor rather than the body; the body is 0
        // followed by the search date.
        BaseRequestControl brc = new SearchMessagesControl(c, account, filter);
        brc.addGetParam("func", "mbox:searchMessages");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(0, searchDate);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 获取邮件内容
     */
    public void requestMessageContent(Context c, Account account, Observer observer, Object... params) {
       	// Varargs go straight to the body; requestAutoDownloadMsgContent builds the same request
       	// and differs only in the tag it is sent with.
       	BaseRequestControl brc = new MessageContentControl(c, account);
        brc.addGetParam("func", "mbox:readMessage");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest();
    }
    
    /**
     * 邮件召回
     */
    public void requestMessageCallBack(Context c, Account account, Observer observer, Object... params) {
       	// Recall has the same control-and-send shape as reading; the varargs layout is fixed by
       	// MessageCallBackControl.
       	BaseRequestControl brc = new MessageCallBackControl(c, account);
        brc.addGetParam("func", "mbox:recallMessage");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 还原草稿箱的草稿邮件内容
     *
     */
    public void requestDraftContent(Context c, Account account, Observer observer, Object... params) {
       	BaseRequestControl brc = new RestoreDraftControl(c, account);
        // Restoring a draft uses its own func, mbox:restoreDraft, rather than mbox:readMessage.
        brc.addGetParam("func", "mbox:restoreDraft");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest();
    }


    /**
     * 自动下载时，获取邮件内容
     */
    private static final String AUTO_MSGCONTENT_REQUEST_TAG = "automsgcontent request";

    /**
     * Sent under AUTO_MSGCONTENT_REQUEST_TAG so background downloads can be cancelled together by
     * cancelAutoDownloadMsgContent; requests from requestMessageContent are sent without this tag.
     */
    public void requestAutoDownloadMsgContent(final Context context, final Account account, final Observer observer, Object... params) {
       	BaseRequestControl brc = new MessageContentControl(context, account);
        brc.addGetParam("func", "mbox:readMessage");
        brc.addGetParam("sid", LibCommon.buildHttpSid(context, account.getEmail()));
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest(AUTO_MSGCONTENT_REQUEST_TAG);
    }

    /**
     * Cancels all queued requests under the auto-download tag.
     */
    public void cancelAutoDownloadMsgContent() {
        VolleyConnectManager.cancelAllRequest(AUTO_MSGCONTENT_REQUEST_TAG);
    }

    /**
     * 下载附件
     */
    public Request requestAttachment(Context c, Account account, Observer observer, Object... params) {
       	BaseRequestControl brc = new AttachmentControl(c, account);
        brc.addGetParam("func", "attach:download");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));

        // params must hold at least eight values in this order: mid, offset, size, name, type,
        // isRange, encoding, savetype. Fewer values throw ArrayIndexOutOfBoundsException, and a
        // non-String in a cast slot throws ClassCastException.
        String mid = (String) params[0];
        String offset = (String) params[1];
        // size and isRange are turned into text by concatenation, so numbers or booleans are
        // accepted there; e.g. a Long 2048 becomes "2048" and a null becomes "null".
        String size = params[2] + "";
        String name = (String) params[3];
        String type = (String) params[4];
        String isRange = params[5] + "";
        String encoding= (String) params[6];
        String savetype= (String) params[7];
        
        
        // All eight values go in the query string; downloads make no setBodyParams call.
        brc.addGetParam("mid", mid);
        brc.addGetParam("offset", offset);
        brc.addGetParam("size", size);
        brc.addGetParam("name", name);
        brc.addGetParam("type", type);
        brc.addGetParam("isRange", isRange);
        brc.addGetParam("encoding", encoding);
        brc.addGetParam("savetype", savetype);
        
        brc.addObserver(observer);
		brc.sendRequest();
		// Returns the request that sendRequest produced, so the caller keeps a handle to the
		// download.
		return brc.getCurrentRequest();
    }

    /**
     * 附件更新
     */
    public void requestMssageAttachinfos(Context c, Account account, HashSet<String> mids, Observer observer) {
       	BaseRequestControl brc = new MessageAttachInfoControl(c, account);
        brc.addGetParam("func", "attach:refresh");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        // The set of mids goes to the body in one batch, as with requestListMessages.
        brc.setBodyParams(mids);
        brc.addObserver(observer);
        brc.sendRequest();
    }


    /**
     * 获取别名
     */
    public void requestAlias(Context c, Account account, String email, Observer observer) {
        BaseRequestControl brc = new AliasControl(c, account);
        brc.addGetParam("func", "user:alias");
        // The sid is built from the email argument rather than from account.getEmail(), so the
        // session id can belong to an address other than the account's.
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, email));
        brc.addObserver(observer);
        brc.setBodyParams("list");
        brc.sendRequest();
    }

    /**
     * 用户详细信息
     */
    public void requestPersonalDetail(Context c, Account account, String accountString, Observer observer) {
        BaseRequestControl brc = new PersonalDetailControl(c, account);
        // No func parameter is added, unlike the other methods that call addGetParam; the query
        // carries only sid and formattype json.
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.addGetParam("formattype", "json");
        brc.addObserver(observer);
        brc.setBodyParams(accountString);
        brc.sendRequest();
    }

    /**
     * 任务邮件打标
     */
    public void setTaskMessages(Context c, Account account, Observer observer, Object... params) {
        BaseRequestControl brc = new TaskMessagesControl(c, account);
        // The varargs that mark task mails are passed to TaskMessagesControl unchecked.
        brc.addGetParam("func", "mbox:setTaskMessages");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 批量更新邮件标签(打标, 去标签)
     */
    public void updateMessagesLabel(Context c, Account account, Observer observer, Object... params) {
        // Adding and removing labels both go through this one func; the varargs decide which.
        BaseRequestControl brc = new MessagesLabelControl(c, account);
        brc.addGetParam("func", "mbox:updateMessagesLabel");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(params);
        brc.addObserver(observer);
        brc.sendRequest();
    }


    /**
     * vip查询
     */
    public void queryVip(Context c, Account account, Response.Listener listener, Response.CommonListener listener2, Observer observer, Object... senders) {
    	// QueryVipControl receives the sid, both listeners and the senders through its constructor
    	// instead of through addGetParam and setBodyParams.
    	QueryVipControl brc = new QueryVipControl(c, account, LibCommon.buildHttpSid(c, account.getEmail()), listener, listener2, senders);
        brc.sendRequest();
    }
    
    public void getAttrs(Context c, Account account, Observer observer, Object... senders) {
    	// The senders varargs become the body, and the func user:getAttrs names the operation.
    	BaseRequestControl brc = new AttrsControl(c, account);
        brc.addGetParam("func", "user:getAttrs");
        brc.addGetParam("sid", LibCommon.buildHttpSid(c, account.getEmail()));
        brc.setBodyParams(senders);
        brc.addObserver(observer);
        brc.sendRequest();
    }
}
