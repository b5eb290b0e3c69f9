/*
 * Loads a user's personal address book from the mail server and adds, changes, deletes or moves
 * its groups and contacts over HTTP. Loading is a chain. login gets a session id,
 * requestPersonalUsers posts for the contacts and parses them into personalUsers, then
 * requestPersonalGroup fetches the groups, which an AsyncTask parses into mOrganizations. Each
 * finished half sends a message to the shared handler, and only when both have arrived are the two
 * lists converted and passed to the LoadListener. The edit methods reuse the stored session id,
 * log in first when it is empty, and report to their own IManagerListener.
 */
package com.evledex.thinkmail.lib.mail.contact.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactGroupRelationShipBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactLoginManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactRequestXMLBuilder;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactServer;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 个人通讯录
 */
@SuppressLint("DefaultLocale")
public class ContactPersonalControl {
    public static String TAG = ContactPersonalControl.class.getSimpleName();
    long startAllSeq = 0;
    /**
     * Contacts parsed from the last user reply; isResponseSuccess refills it, and the handler
     * reads it only when both halves of a load have finished.
     */
    private List<ContactUserInfo> personalUsers = new ArrayList<ContactUserInfo>();
    /**
     * Groups parsed on the AsyncTask worker thread by parsePersonalGroupJson; the handler reads
     * them only after LOAD_GROUP_OK arrives, and they are cleared when the group step fails.
     */
    private ArrayList<ContactOrganization> mOrganizations = new ArrayList<ContactOrganization>();
    /**
     * May be null after clearControlListener; every use goes through getControlListener, which
     * substitutes a logging listener.
     */
    private LoadListener mContactInfoUpdateListener;  //通讯录加载后结果回调监听
    private Account mAccount;
    private Context mContext;
    /**
     * Session id from the last successful login; while it is empty the edit methods log in before
     * sending.
     */
    private String sid;
    /**
     * Address returned by login; it is copied as host mail into every parsed contact and group.
     */
    private String mHostMail;
    /**
     * Message codes sent to handler, one for each half of a load; the handler delivers results
     * only after it has seen both.
     */
    private static final int LOAD_USER_OK = 0;
    private static final int LOAD_GROUP_OK = 1;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object, which must have one; final formatting and requestSucceed run on that
     * thread.
     */
    Handler handler = new Handler() {
        // The completion flags live in the handler and persist between messages; they are reset
        // together once both are set, so the next load starts from false.
        boolean isUsersLoadFinish = false;
        boolean isGroupLoadFinish = false;

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case LOAD_USER_OK:
                    isUsersLoadFinish = true;
                    break;
                case LOAD_GROUP_OK:
                    isGroupLoadFinish = true;
                    break;
            }
            // Example: LOAD_USER_OK arrives first and only sets isUsersLoadFinish; the later
            // LOAD_GROUP_OK makes both true, so the lists are formatted and delivered once and
            // both flags return to false.
            if (isUsersLoadFinish && isGroupLoadFinish) {
                isUsersLoadFinish = false;
                isGroupLoadFinish = false;
                // Groups are formatted first because formatPersonalUser takes them; the formatted
                // list ends with the 未分组 entry whose id is -1.
                ArrayList<ContactGroupInfoBean> groupInfoBeen = formatPersonalGroup(mOrganizations);
                ArrayList<PersonalContactInfo> cotactInfo = formatPersonalUser(personalUsers, groupInfoBeen);
                getControlListener().requestSucceed(cotactInfo, groupInfoBeen);
            }

        }
    };


    /**
     * Only stores its arguments; nothing is requested until login or an edit method is called. The
     * handler field is created as part of construction, so construct this on a thread with a
     * Looper.
     */
    public ContactPersonalControl(Context context, Account account, LoadListener contactInfoUpdateListener) {
        mContext = context;
        mAccount = account;
        mContactInfoUpdateListener = contactInfoUpdateListener;
    }

    /**
     * When the caller has cleared its listener, returns a fresh listener that only logs, so late
     * network callbacks after clearControlListener do not dereference null.
     */
    private LoadListener getControlListener() {
        return mContactInfoUpdateListener != null ? mContactInfoUpdateListener : new LoadListener() {
            @Override
            public void startLoad() {
                Log.e(TAG, "调用者已经销毁，不处理");
            }

            @Override
            public void requestSucceed(List<PersonalContactInfo> userinfos, List<ContactGroupInfoBean> organizations) {
                Log.e(TAG, "调用者已经销毁，不处理");
            }

            @Override
            public void requestFailed() {
                Log.e(TAG, "调用者已经销毁，不处理");
            }
        };
    }


    /**
     * Detaches the caller; requests already in flight still complete, and their results reach the
     * logging listener from getControlListener.
     */
    public void clearControlListener() {
        mContactInfoUpdateListener = null;
    }

    /**
     * 登陆方法
     *
     * @param account
     */
    public void login(Account account) {
        // startLoad is signalled before the login request, so the caller sees the start even when
        // login then fails and requestFailed follows.
        getControlListener().startLoad();
        Log.e(TAG, "startLoad");
        ContactLoginManager loginManaer = new ContactLoginManager();
        // The login uses mAccount from the constructor, not the account argument.
        loginManaer.requestLogin(mContext, mAccount, new ContactLoginManager.ContactLoginListrener() {
            @Override
            public void loginSuccess(ContactLoginManager.LoginResult result, String email) {
                LogUtil.i(TAG, "requestLogin  --------------");
                // sid and mHostMail are stored before the user request because contact parsing
                // copies mHostMail and the edit methods reuse sid.
                sid = result.getSid();
                mHostMail = email;
                requestPersonalUsers(sid);
            }

            @Override
            public void loginFailed() {
                LogUtil.i(TAG, "loginFailed  --------------");
                getControlListener().requestFailed();

            }
        });

    }

    /**
     * 请求个人通讯录联系人
     *
     * @param sid
     */
    private void requestPersonalUsers(String sid) {
        // First network step of a load: posts the user XML for mHostMail to the contact URL with
        // the session id appended as a query parameter.
        try {
            LogUtil.w("AsyncHttpClient", "start");
            AsyncHttpClient aclient = HttpClientManager.getHttpClient();
            aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
            String strUrl = ContactServer.getUserCreateOrCUpdateUrlSuNing(mAccount) + "&sid=" + sid;
            String strBody = ContactRequestXMLBuilder.suNingbuildUserXml(mContext, mHostMail);
            // StringEntity(String) declares UnsupportedEncodingException, which the catch below
            // reports as a failed load.
            StringEntity entity = new StringEntity(strBody);
            aclient.post(null, strUrl, entity, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    LogUtil.w("AsyncHttpClient", "parseResponse");
                    // isResponseSuccess both checks the code and fills personalUsers, sending
                    // LOAD_USER_OK; only then does the group request start, so the two halves run
                    // one after the other.
                    if (isResponseSuccess(response)) {
                        requestPersonalGroup();
                    } else {
                        getControlListener().requestFailed();
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    e.printStackTrace();
                    getControlListener().requestFailed();
                }
            });
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("requestPersonalUsers", "加载用户失败！" + e.getMessage());
            getControlListener().requestFailed();
        }
    }

    /**
     * 通讯录分组管理（增删改）
     *
     * @param account       用户帐号信息
     * @param opType        操作类型
     * @param group_name    组名称
     * @param group_id      组Id
     * @param iManagerListener 操作回调结果监听器
     */
    public void groupManger(final Account account, final String opType, final String group_name, final String group_id, final IManagerListener iManagerListener) {
        // An empty sid means no login has succeeded on this object. The request is sent only after
        // a login succeeds, and a failed login goes straight to iManagerListener.onFailed.
        if (TextUtils.isEmpty(sid)) {
            LogUtil.d(TAG, " sid is empty ~~~");
            ContactLoginManager loginManaer = new ContactLoginManager();
            loginManaer.requestLogin(mContext, mAccount, new ContactLoginManager.ContactLoginListrener() {
                @Override
                public void loginSuccess(ContactLoginManager.LoginResult result, String email) {
                    Log.e(TAG, "loginSuccess");
                    sid = result.getSid();
                    mHostMail = email;
                    // The new sid is passed to the private overload, which takes it as a parameter
                    // instead of reading the field.
                    groupManger(sid,opType,group_name,group_id,iManagerListener);

                }

                @Override
                public void loginFailed() {
                    Log.e(TAG, "loginFailed");
                    iManagerListener.onFailed("登录服务器失败");
                }
            });
        }else{
            groupManger(sid,opType,group_name,group_id,iManagerListener);
        }
    }


    /**
     * Posts a group add, delete or rename request built from opType, name and id. The reply counts
     * as success only when its code is exactly S_OK, case-sensitive, unlike the trimmed lower-case
     * check in isResponseSuccess.
     */
    private void groupManger(String sid, String opType, String group_name, String group_id, final IManagerListener iManagerListener) {
        try {
            LogUtil.w("AsyncHttpClient", "start");
            AsyncHttpClient aclient = HttpClientManager.getHttpClient();
            aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
            String strUrl = ContactServer.getGroupManagerUrl(mAccount) + "&sid=" + sid;
            String strBody = ContactRequestXMLBuilder.buildGroupMangerXml(mContext, opType, group_name, group_id);
            StringEntity entity = new StringEntity(strBody, "utf-8");
            aclient.post(null, strUrl, entity, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    try {
                        // getString throws when code is absent, which is reported as bad server
                        // data rather than as a failed operation.
                        String code = response.getString("code");
                        if("S_OK".equals(code)){
                            if (iManagerListener != null) {
                                iManagerListener.onSuccess();
                            }
                        }else{
                            if (iManagerListener != null) {
                                iManagerListener.onFailed("操作分组失败");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (iManagerListener != null) {
                            iManagerListener.onFailed("服务端返回数据有误");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    e.printStackTrace();
                    if (iManagerListener != null) {
                        iManagerListener.onFailed("操作分组失败");
                    }
                }
            });
        } catch (UnsupportedCharsetException e) {
            LogUtil.e("requestPersonalUsers", "加载用户失败！" + e.getMessage());
            getControlListener().requestFailed();
        }
    }

    /**
     * 联系人管理（增删修）
     *
     * @param account       用户帐号信息
     * @param opType        操作类型
     * @param groupId       联系人分组id
     * @param first_name    联系人名称
     * @param mail          邮箱地址
     * @param mobile_number 手机号码
     * @param id            用户id
     * @param iManagerListener 操作回调结果监听器
     */
    public void contactManger(final Account account,final String opType, final int groupId, final String first_name, final String mail, final String mobile_number, final String id, final IManagerListener iManagerListener) {
        // Same login-first pattern as groupManger: an empty sid triggers a login whose success
        // resends the request with the new sid.
        if (TextUtils.isEmpty(sid)) {
            LogUtil.d(TAG, " sid is empty ~~~");
            ContactLoginManager loginManaer = new ContactLoginManager();
            loginManaer.requestLogin(mContext, mAccount, new ContactLoginManager.ContactLoginListrener() {
                @Override
                public void loginSuccess(ContactLoginManager.LoginResult result, String email) {
                    Log.e(TAG, "loginSuccess");
                    sid = result.getSid();
                    mHostMail = email;
                    contactManger(sid,opType,groupId,first_name,mail,mobile_number,id,iManagerListener);

                }

                @Override
                public void loginFailed() {
                    Log.e(TAG, "loginFailed");
                    iManagerListener.onFailed("登录服务器失败");
                }
            });
        }else{
            contactManger(sid,opType,groupId,first_name,mail,mobile_number,id,iManagerListener);
        }
    }


    /**
     * Posts a contact add, delete or edit request; groupId goes to the XML builder as an int, and
     * the reply is judged by an exact S_OK code as in the group variant.
     */
    private void contactManger(String sid, String opType, int groupId, String first_name, String mail, String mobile_number, String id,final IManagerListener iManagerListener) {
        try {
            LogUtil.w("AsyncHttpClient", "start");
            AsyncHttpClient aclient = HttpClientManager.getHttpClient();
            aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
            String strUrl = ContactServer.getContackManagerUrl(mAccount) + "&sid=" + sid;
            String strBody = ContactRequestXMLBuilder.buildContactMagagerXml(opType,groupId,first_name,mail,mobile_number,id);
            StringEntity entity = new StringEntity(strBody, "utf-8");
            aclient.post(null, strUrl, entity, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    try {
                        String code = response.getString("code");
                        if("S_OK".equals(code)){
                            if (iManagerListener != null) {
                                iManagerListener.onSuccess();
                            }
                        }else{
                            if (iManagerListener != null) {
                                iManagerListener.onFailed("操作联系人失败");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (iManagerListener != null) {
                            iManagerListener.onFailed("服务端返回数据有误");
                        }
                    }

                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    e.printStackTrace();
                    if (iManagerListener != null) {
                        iManagerListener.onFailed("操作联系人失败");
                    }
                }
            });
        } catch (UnsupportedCharsetException e) {
            LogUtil.e("requestPersonalUsers", "修改联系人失败！" + e.getMessage());
            getControlListener().requestFailed();
        }
    }

    /**
     * 通讯录分组间的联系人互相移动
     *
     * @param oldId          原先的联系人Id
     * @param newId          新的联系人Id
     * @param oldGroupId     老分组id
     * @param newGroupId     新的分组id
     * @param iManagerListener 操作回调结果监听器
     */
    public void moveContact(final int oldId, final int newId, final int oldGroupId, final int newGroupId, final IManagerListener iManagerListener) {
        // Unlike the other edit methods, the login callback calls doMoveContact, which reads the
        // sid field directly, so the callback must store sid before that call.
        if (TextUtils.isEmpty(sid)) {
            LogUtil.d(TAG, " sid is empty ~~~");
            ContactLoginManager loginManaer = new ContactLoginManager();
            loginManaer.requestLogin(mContext, mAccount, new ContactLoginManager.ContactLoginListrener() {
                @Override
                public void loginSuccess(ContactLoginManager.LoginResult result, String email) {
                    Log.e(TAG, "loginSuccess");
                    sid = result.getSid();
                    mHostMail = email;
                    doMoveContact(oldId,newId,oldGroupId,newGroupId,iManagerListener);

                }

                @Override
                public void loginFailed() {
                    Log.e(TAG, "loginFailed");
                    iManagerListener.onFailed("登录服务器失败");
                }
            });
        }else{
            doMoveContact(oldId, newId, oldGroupId, newGroupId, iManagerListener);
        }
    }

    /**
     * Moves a contact between groups; the request carries the old and new contact ids and the old
     * and new group ids, and the reply is judged like the other edit calls.
     */
    private void doMoveContact(int oldId, int newId, int oldGroupId, int newGroupId, final IManagerListener iManagerListener) {
        try {
            LogUtil.w("AsyncHttpClient", "start");
            AsyncHttpClient aclient = HttpClientManager.getHttpClient();
            aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
            String strUrl = ContactServer.getContackMoveUrl(mAccount) + "&sid=" + sid;
            String strBody = ContactRequestXMLBuilder.buildContactMoveXml(oldId, newId, oldGroupId, newGroupId);
            StringEntity entity = new StringEntity(strBody, "utf-8");
            aclient.post(null, strUrl, entity, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    try {
                        String code = response.getString("code");
                        if("S_OK".equals(code)){
                            if (iManagerListener != null) {
                                iManagerListener.onSuccess();
                            }
                        }else{
                            if (iManagerListener != null) {
                                iManagerListener.onFailed("操作联系人失败");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (iManagerListener != null) {
                            iManagerListener.onFailed("服务端返回数据有误");
                        }
                    }

                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    e.printStackTrace();
                    if (iManagerListener != null) {
                        iManagerListener.onFailed("操作联系人失败");
                    }
                }
            });
        } catch (UnsupportedCharsetException e) {
            LogUtil.e("requestPersonalUsers", "修改联系人失败！" + e.getMessage());
            getControlListener().requestFailed();
        }
    }

    /**
     * 联系人或者分组的操作回调结果监听器
     */
    public interface IManagerListener{
        /**
         * Called only when the server replies with code S_OK.
         */
        void onSuccess();
        /**
         * Called with a short user-facing message after a failed login, a network failure, a code
         * other than S_OK, or a reply without a readable code.
         */
        void onFailed(String msg);
    }

    /**
     * 判断是否请求成功
     *
     * @param body
     * @return
     */
    private boolean isResponseSuccess(JSONObject body) {
        // Returns true only for a non-null body whose code, trimmed and lower-cased, equals s_ok;
        // for example " S_OK " passes. On that path it also parses the var array into
        // personalUsers and sends LOAD_USER_OK, so it completes the user half of a load.
        boolean respondSuccess = false;
        if (body == null)
            return respondSuccess;

        // Any JSONException, from a missing code, a missing var or a contact without a required
        // field, makes the result false. Users parsed before the failing entry stay in
        // personalUsers, and LOAD_USER_OK is not sent.
        try {
            // 解析返回状态respondCode
            String respondCode = body.getString("code");
            // 如果返回信息不为空并且返回状态码不为空，则将状态码与“S_OK”对比，相等则返回“true”，否则为“false”
            if (!TextUtils.isEmpty(respondCode) && respondCode.toLowerCase().trim().equals("s_ok")) {
                respondSuccess = true;
                //解析用户详细信息（多个）
                JSONArray jsonArray = body.getJSONArray("var");
                // The old users are cleared, as the groups are, so a repeated load replaces the list.
                personalUsers.clear();
                long startp = System.currentTimeMillis();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ContactUserInfo user = parsePersonalContactUserfromJsonObject(object);
                    if (user != null)
                        personalUsers.add(user);
                }
                long endp = System.currentTimeMillis();
                Log.e("", "解析耗时：" + (endp - startp) + "数目" + jsonArray.length());
                // Sent only after the whole list has been parsed; the handler pairs it with
                // LOAD_GROUP_OK.
                handler.sendEmptyMessage(LOAD_USER_OK);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            respondSuccess = false;
        }

        return respondSuccess;
    }


    /**
     * 联系人保存到DB
     *
     * @param mUsers
     */
    private void savePersonalUsersToDb(List<ContactUserInfo> mUsers) {

        // Builds one ContactInfoBean per user and one relation row per user and group, then
        // replaces the stored tables. Everything sits in one catch, so a failure at any step is
        // only printed.
        try {
            PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext, mAccount);
            ArrayList<ContactInfoBean> contactInfoArray = new ArrayList<ContactInfoBean>();
            ArrayList<ContactGroupRelationShipBean> contactGroupRelationShipInfoArray = new ArrayList<ContactGroupRelationShipBean>();
            for (int i = 0; i < mUsers.size(); i++) {
                ContactUserInfo cu = mUsers.get(i);
                contactInfoArray.add(putCUItoCIB(cu));
                //拼接分组人员关联信息
                ContactGroupRelationShipBean cgrsb = new ContactGroupRelationShipBean();
                // group_id arrives bracketed: "[3,7]" becomes "3,7", and "[]" becomes "", which
                // the next check maps to -1.
                cgrsb.setGroupId(cu.getDept_id().replace("[", "").replace("]", ""));
                if (TextUtils.isEmpty(cgrsb.getGroupId())) {//如果获取无gid则给予关联到“未分组”分组
                    cgrsb.setGroupId("-1");
                }
                cgrsb.setUserId(cu.getId());
                if (cgrsb.getGroupId() != null && !cgrsb.getGroupId().equals("[]")) {
                    String[] gilist = cgrsb.getGroupId().split(",");
                    // A user in groups 3 and 7 yields two rows, (3, id) and (7, id); a user with
                    // one group adds cgrsb itself as the only row.
                    if (gilist.length > 1) {
                        for (int k = 0; k < gilist.length; k++) {
                            ContactGroupRelationShipBean temp = new ContactGroupRelationShipBean();
                            temp.setGroupId(gilist[k]);
                            temp.setUserId(cu.getId());
                            contactGroupRelationShipInfoArray.add(temp);
                        }
                    } else {
                        contactGroupRelationShipInfoArray.add(cgrsb);
                    }
                }
            }
            // 1、保存联系人
            if (contactInfoArray.size() > 0) {
                personalContactDBManager.deleteContacts();
                personalContactDBManager.insert(contactInfoArray);
            }
            // 2、保存分组人员关联关系
            if (contactGroupRelationShipInfoArray.size() > 0) {
                personalContactDBManager.deleteGroupRelationShip();
                personalContactDBManager.insertGroupRelationShip(contactGroupRelationShipInfoArray);
            }
            contactInfoArray.clear();
            contactGroupRelationShipInfoArray.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /////////////////////////////////////////////////////////////////////
    //////////////            通讯录（联系人）加载，保存模块 start           ////////////////////////
    /////////////////////////////////////////////////////////////////////

    public ContactUserInfo parsePersonalContactUserfromJsonObject(JSONObject jsonObject) throws JSONException {
        // Reads one contact object. id, uin, email, group_id, image_path, last_contact_time,
        // first_name, name_first_char, name_full_char and second_name are required, and a missing
        // one throws JSONException to the caller; sort_seq, telephone, bak_str_01 and
        // mobile_number_desc are optional.
        ContactUserInfo user = new ContactUserInfo("");
        user.setId(jsonObject.getString("id"));
        user.setRm_userid(jsonObject.getString("uin"));
        if (!jsonObject.isNull("sort_seq")) {
            user.setSort_seq(jsonObject.getLong("sort_seq"));
        }

        JSONArray jsonArray = jsonObject.getJSONArray("email");
        if (jsonArray.length() > 0) {
            // Only the first address in the email array is kept; an empty array leaves the email
            // unset.
            user.setEmail((String) jsonArray.get(0));
        }
        user.setDept_id(jsonObject.getString("group_id"));
        user.setImagePath(jsonObject.getString("image_path"));
        user.setModify_time(jsonObject.getString("last_contact_time"));

        String firstName = jsonObject.getString("first_name");
        user.setFirstName(firstName);
        user.setNameFirstChar(jsonObject.getString("name_first_char"));
        user.setNameFullChar(jsonObject.getString("name_full_char"));
        user.setSecondName(jsonObject.getString("second_name"));

        try {
            // charAt throws on an empty name_first_char, so such contacts get # as their index
            // letter.
            user.setFirstChar(String.valueOf(user.getNameFirstChar().charAt(0)));
        } catch (Exception e) {
            user.setFirstChar("#");
        }
        // The three phones are packed into one string. For example, telephone 555, no bak_str_01
        // and mobile 777 give homePhone:555;shortPhone:;mobilePhone:777. putCUItoCIB and
        // formatPersonalUser read the mobile part back by its label.
        String homePhone = null;
        if (jsonObject.has("telephone"))
            homePhone = jsonObject.getString("telephone");

        String shortPhone = null;
        if (!jsonObject.isNull("bak_str_01"))
            shortPhone = jsonObject.getString("bak_str_01");

        String mobilePhone = null;
        if (jsonObject.has("mobile_number_desc")) {
            JSONArray mobile_number_desc = jsonObject.getJSONArray("mobile_number_desc");
            if (mobile_number_desc.length() > 0) {
                // Only the first entry of mobile_number_desc is read; an empty mobile_number there
                // leaves the mobile blank.
                JSONObject mobile_number_desc_0 = mobile_number_desc.getJSONObject(0);
                if (mobile_number_desc_0.has("mobile_number")) {
                    String mobile_number = mobile_number_desc_0.getString("mobile_number");
                    if (!TextUtils.isEmpty(mobile_number))
                        mobilePhone = mobile_number;
                }
            }
        }
        if (TextUtils.isEmpty(homePhone))
            homePhone = "";
        if (TextUtils.isEmpty(shortPhone))
            shortPhone = "";
        if (TextUtils.isEmpty(mobilePhone))
            mobilePhone = "";
        String format = "homePhone:" + homePhone + ";shortPhone:" + shortPhone + ";" + "mobilePhone:" + mobilePhone;
        user.setTelephone(format);
        // mHostMail holds whatever the last login stored.
        user.setHostMail(mHostMail);
        return user;
    }

    /**
     * Maps a parsed contact onto the bean stored in the database, keeping only the mobile number
     * from the packed telephone string and only the first group id.
     */
    private ContactInfoBean putCUItoCIB(ContactUserInfo cui) {
        ContactInfoBean cib = new ContactInfoBean();
        cib.setSd(cui.getId());
        cib.setC(cui.getFirstName());
        cib.setD3(cui.getNameFirstChar());
        cib.setY(cui.getEmail());
        cib.setB3(cui.getFirstChar());
        cib.setD2(cui.getNameFullChar());
        // format = "homePhone:" + homePhone + ";shortPhone:" + shortPhone+";"+"mobilePhone:" + mobilePhone;
        String alltel = cui.getTelephone();
        // Takes the text after the last mobilePhone: label:
        // homePhone:555;shortPhone:;mobilePhone:777 gives 777, and an empty mobile gives "".
        cib.setP(alltel.substring(alltel.lastIndexOf("mobilePhone:") + "mobilePhone:".length()));
        cib.setCte(cui.getCreate_time());
        cib.setMte(cui.getModify_time());
        cib.setB2(cui.getModify_seq() + "");
        // For example, "[3,7]" becomes "3,7" and the bean gets group 3; "[5]" gives 5; "[]" gives
        // an empty group id.
        String groupid = cui.getDept_id().replace("[", "").replace("]", "");
        if (groupid != null && !groupid.equals("[]")) {
            String[] gilist = groupid.split(",");
            if (gilist.length > 1) {//如果存在多个分组情况下只取第一个分组字段
                cib.setGd(gilist[0]);
            } else {
                cib.setGd(groupid);
            }
        }

        return cib;
    }

    /////////////////////////////////////////////////////////////////////
    //////////////            通讯录（联系人）加载，保存模块 end           ////////////////////////
    /////////////////////////////////////////////////////////////////////

    /**
     * 请求个人通讯录分组（组织信息）
     */

    public void requestPersonalGroup() {
        // The group request takes its session id from the stored login values for the account's
        // email, not from the sid field set by login.
        String sid = LibCommon.getLoginStringValueMap(mContext, mAccount.getEmail()).get("sid");

        try {
            AsyncHttpClient client = HttpClientManager.getHttpClient();
            client.addHeader("Cookie", LibCommon.getCookie(mAccount));

            // The raw reply is handed to an AsyncTask so the group JSON is parsed off the callback
            // thread; the task then signals the handler.
            client.post(
                    null,
                    ContactServer.getPersonalOrganizationUrl(mAccount) + "&sid=" + sid,
                    new StringEntity(ContactRequestXMLBuilder.buildPersonalOrganizationXml()),
                    null,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            // new String(byte[]) decodes with the platform default charset.
                            new SavePersonalOrganizationDbTask(new String(responseBody)).execute();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // A failed group request reports requestFailed; LOAD_GROUP_OK is never
                            // sent, so the handler does not deliver the users parsed earlier.
                            getControlListener().requestFailed();
                        }
                    });

        } catch (UnsupportedEncodingException e) {
            getControlListener().requestFailed();
            LogUtil.e("requestPersonalGroup", "加载组织失败！" + e.getMessage());
        }
    }

    /**
     * Returns true when the body parses to a JSON object whose trimmed, lower-cased code is s_ok;
     * a body that parses to an array or a string gives false. The result of the var parse is not
     * checked, so an empty or missing var still counts as success and leaves only the 未分组 group
     * after formatting.
     */
    private boolean parsePersonalGroupJson(String body) {
        boolean respondSuccess = false;
        if (TextUtils.isEmpty(body))
            return respondSuccess;
        try {
            JSONTokener jt = new JSONTokener(body);
            Object result = jt.nextValue();
            if (result instanceof JSONObject) {
                JSONObject data = (JSONObject) result;
                // 解析返回状态respondCode
                String respondCode = data.getString("code");
                // 如果返回信息不为空并且返回状态码不为空，则将状态码与“S_OK”对比，相等则返回“true”，否则为“false”
                if (!TextUtils.isEmpty(respondCode) && respondCode.toLowerCase().trim().equals("s_ok")) {
                    // Cleared here because parsePersonalGroupJsonList only appends; without this,
                    // a repeated load would duplicate every group.
                    mOrganizations.clear();
                    parsePersonalGroupJsonList(data);
                    respondSuccess = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            respondSuccess = false;
        }
        return respondSuccess;
    }

    /**
     * 个人通讯录分组数据保存到DB
     */
    private void savePersonalGroupToDb() {
        // formatPersonalGroup always appends the 未分组 entry, so the stored group table is replaced
        // even when mOrganizations is empty.
        PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext, mAccount);
        ArrayList<ContactGroupInfoBean> contactGroupInfoArray = formatPersonalGroup(mOrganizations);
        if (contactGroupInfoArray.size() > 0) {
            personalContactDBManager.deleteGroup();
            personalContactDBManager.insertGroup(contactGroupInfoArray);
        }
        contactGroupInfoArray.clear();
    }


    /**
     * Carries the group reply body from the HTTP callback into doInBackground.
     */
    private class SavePersonalOrganizationDbTask extends AsyncTask<Void, Void, Void> {

        private String mData;

        public SavePersonalOrganizationDbTask(String data) {
            mData = data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread. Success and failure both reach the handler's
            // thread, through sendEmptyMessage and post. On failure the users already parsed are
            // dropped along with the groups.
            if (parsePersonalGroupJson(mData)) {
                handler.sendEmptyMessage(LOAD_GROUP_OK);
                Log.i(TAG, "个人通讯录数据保存完毕！");
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getControlListener().requestFailed();
                        personalUsers.clear();
                        mOrganizations.clear();
                    }
                });
            }
            return null;
        }
    }

    public interface LoadListener {
        /**
         * Called once at the start of login, before any request is sent.
         */
        void startLoad();

        /**
         * Called on the handler's thread once users and groups have both been parsed; a contact in
         * several groups appears once for each group.
         */
        void requestSucceed(List<PersonalContactInfo> userinfos, List<ContactGroupInfoBean> organizations);

        /**
         * Called after a failed login, a failed or non-S_OK user reply, a failed or unparsable
         * group reply, or an encoding error while building a load request.
         */
        void requestFailed();
    }


    /**
     * 个人通讯录分组信息JSON数组解析
     *
     * @param jsonObject
     * @return
     */
    public boolean parsePersonalGroupJsonList(JSONObject jsonObject) {

        // Appends one ContactOrganization per entry of var to mOrganizations without clearing it.
        // Returns false for a missing or empty array and true otherwise, even when some entries
        // were skipped.
        boolean result = false;
        try {
            JSONArray list = jsonObject.getJSONArray("var");

            if (list == null || list.length() == 0) {
                result = false;
            } else {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.getJSONObject(i);
                    parsePersonalGroupfromJsonObject(object);
                }
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 个人通讯录分组信息JSON格式解析
     *
     * @param jsonObjcet
     */
    public void parsePersonalGroupfromJsonObject(JSONObject jsonObjcet) {
        // A group missing id, name or linkman_count is skipped, and the groups before and after it
        // are kept; each kept group is marked top-level with parent -1.
        try {
            ContactOrganization organization = new ContactOrganization();

            organization.setId(jsonObjcet.getString("id"));
            organization.setName(jsonObjcet.getString("name"));
            organization.setUser_count(jsonObjcet.getInt("linkman_count"));
            organization.setParent_id("-1");
            organization.setHostMail(mHostMail);
            organization.setFirstChar("");
            mOrganizations.add(organization);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 格式化个人通迅录分组数据
     *
     * @return
     */
    private ArrayList<ContactGroupInfoBean> formatPersonalGroup(List<ContactOrganization> mOrganizations) {
        // The parameter shadows the field of the same name, and both callers pass the field
        // itself. Output keeps server order and appends the 未分组 group (id -1, count 0) last, so
        // two server groups give a list of three.
        ArrayList<ContactGroupInfoBean> contactGroupInfoArray = new ArrayList<>();
        for (int i = 0; i < mOrganizations.size(); i++) {
            ContactGroupInfoBean cgib = new ContactGroupInfoBean();
            ContactOrganization co = mOrganizations.get(i);
            cgib.setGd(co.getId());
            cgib.setGn(co.getName());
            cgib.setCn(co.getUser_count());
            contactGroupInfoArray.add(cgib);
        }
        //添加一个未分组信息
        ContactGroupInfoBean cgib = new ContactGroupInfoBean();
        cgib.setGd("-1");
        cgib.setGn("未分组");
        cgib.setCn(0);
        contactGroupInfoArray.add(cgib);

        return contactGroupInfoArray;
    }


    private ArrayList<PersonalContactInfo> formatPersonalUser(List<ContactUserInfo> cuis, ArrayList<ContactGroupInfoBean> groupInfoBeen) {
        ArrayList<PersonalContactInfo> users = new ArrayList<>();
        int size = cuis.size();
        for (int i = 0; i < size; i++) {
            ContactUserInfo cui = cuis.get(i);
            PersonalContactInfo user = new PersonalContactInfo();
            user.setSd(cui.getId());
            user.setgId(cui.getDept_id());
            user.setC(cui.getFirstName());
            user.setD3(cui.getNameFirstChar());
            user.setY(cui.getEmail());
            // format = "homePhone:" + homePhone + ";shortPhone:" + shortPhone+";"+"mobilePhone:" + mobilePhone;
            String alltel = cui.getTelephone();
            user.setP(alltel.substring(alltel.lastIndexOf("mobilePhone:") + "mobilePhone:".length()));
            user.setCte(cui.getCreate_time());
            user.setMte(cui.getModify_time());
            user.setB2(cui.getModify_seq() + "");
            // The pinyin fallbacks run only when the parsed fields are null.
            if (cui.getFirstChar() != null) {
                user.setB3(cui.getFirstChar());
            } else {
                user.setB3(PinYin4JUtil.getFirstLetter(cui.getNameFirstChar()));
            }

            if (cui.getNameFullChar() != null) {
                user.setD2(cui.getNameFullChar());
            } else {
                user.setD2(PinYin4JUtil.getPinYin(cui.getFirstName()));
            }

            // Example: "[3,7]" yields two records with gId 3 and 7; "[5]" yields one with gId 5;
            // "[]" yields one with gId -1, matching the 未分组 group from formatPersonalGroup.
            String groupId = cui.getDept_id().replace("[", "").replace("]", "");
            if(TextUtils.isEmpty(groupId)){
                groupId = "-1";
            }
            String[] gIdList = groupId.split(",");
            if (gIdList.length > 1) {//存在多个分组时，每个分组各生成一条联系人记录
                for (int j = 0; j < gIdList.length; j++) {
                    // user is reused and re-tagged on each pass, so each record must be a copy;
                    // adding user itself would leave every entry with the last group id.
                    user.setgId(gIdList[j]);
                    PersonalContactInfo tempUser = copyPersonalContactInfo(user);
                    users.add(tempUser);
                }
            } else {
                user.setgId(groupId);
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Scans in order and returns the name of the first group whose id equals id, or "" when
     * nothing matches or the list is null or empty.
     */
    private String getGroupNameById(ArrayList<ContactGroupInfoBean> groupInfoBeen, String id) {
        if (groupInfoBeen != null && groupInfoBeen.size() > 0) {
            for (ContactGroupInfoBean bean : groupInfoBeen) {
                if (id.equals(bean.getGd())) {
                    return bean.getGn();
                }
            }
        }
        return "";
    }


    private PersonalContactInfo copyPersonalContactInfo(PersonalContactInfo user) {

        // Copies the eleven fields that formatPersonalUser sets into a new object; a field added
        // there must also be added here, or multi-group records lose it.
        PersonalContactInfo cUser = new PersonalContactInfo();
        cUser.setSd(user.getSd());
        cUser.setgId(user.getgId());
        cUser.setC(user.getC());
        cUser.setD3(user.getD3());
        cUser.setY(user.getY());
        cUser.setP(user.getP());
        cUser.setCte(user.getCte());
        cUser.setMte(user.getMte());
        cUser.setB2(user.getB2());
        cUser.setB3(user.getB3());
        cUser.setD2(user.getD2());

        return cUser;
    }
}
