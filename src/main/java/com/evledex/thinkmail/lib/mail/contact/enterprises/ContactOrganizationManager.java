/*
 * Syncs a mail account's contact structure from the server into local storage. The enterprise path
 * logs in, then either checks the current corporation's change sequence or clears a named
 * corporation outright, and then pages through department lists 100 at a time, inserting each page
 * and reporting progress until a page comes back empty or fails. The personal path posts once with
 * a stored session id, then parses the groups and saves them on an AsyncTask. Both paths share
 * mOrganizations as a per-response buffer and report through the listener, which falls back to a
 * logging stub once cleared.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactCorp;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.manager.CorpContactDBManager;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.provider.AddressManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("DefaultLocale")
public class ContactOrganizationManager {

    /**
     * One static client is shared by every instance, so the Cookie header set before each post
     * applies to all requests sent through it.
     */
    private static AsyncHttpClient client = HttpClientManager.getHttpClient();

    private Context mContext;
    private Account mAccount;
    private ContactOrganizationManagerListener mContactInfoUpdateListener;

    /**
     * Scratch buffer refilled for each response: it is cleared before parsing, filled by the
     * per-item parsers, then written out by saveDataToDb or savePersonalDataToDb.
     */
    private ArrayList<ContactOrganization> mOrganizations = new ArrayList<ContactOrganization>();
    /**
     * Holds the corporation read by parseIsChangedJson, or null if that response lacked
     * struct_modify_seq; requestIsChanged reads its id only when the parse returned true.
     */
    private ContactCorp mCorp = new ContactCorp();
    /**
     * Total department count from the latest page, never left at zero because the list parser
     * substitutes 20000; it is the divisor in the progress formula.
     */
    private int mtatol = 0;
    /**
     * Set only when a login in updateContactInfo succeeds; it stays null until then. It is stamped
     * on every parsed record and used as the key for corporation lookups in the database.
     */
    private String mHostMail;

    /**
     * Callbacks are invoked from the HTTP handlers or from a background AsyncTask, so implementers
     * must not assume they run on the UI thread.
     */
    public interface ContactOrganizationManagerListener {
        void requestProgress(int current);

        void requestSucceed();

        void requestFailed();
    }

    /**
     * Once clearManagerListener has nulled the real listener, late network callbacks land on a
     * fresh stub that only logs that the caller is gone, instead of throwing a
     * NullPointerException.
     */
    private ContactOrganizationManagerListener getManagerListener() {
        if (mContactInfoUpdateListener != null) {
            return mContactInfoUpdateListener;
        } else {
            return new ContactOrganizationManagerListener() {
                @Override
                public void requestSucceed() {
                    Log.e("ContactUserManagerListener", "调用者已经销毁，不处理");
                }

                @Override
                public void requestProgress(int current) {
                    Log.e("ContactUserManagerListener", "调用者已经销毁，不处理");
                }

                @Override
                public void requestFailed() {
                    Log.e("ContactUserManagerListener", "调用者已经销毁，不处理");
                }
            };
        }
    }

    /**
     * 初始化联系人管理
     *
     * @param context                 activity 上下文
     * @param account                 用户信息
     * @param contactInfoUpdateListener 回调监听
     */
    public ContactOrganizationManager(Context context, Account account,
                                      ContactOrganizationManagerListener contactInfoUpdateListener) {
        mContext = context;
        mAccount = account;
        mContactInfoUpdateListener = contactInfoUpdateListener;
    }

    /**
     * 清理管理类防止内存泄露
     */
    public void clearManagerListener() {
        // Call this when the owning screen is destroyed so that pending requests no longer reach
        // it.
        mContactInfoUpdateListener = null;
    }

    /**
     * 更新用户信息 用户界面调用
     */
    public void updateContactInfo(final String corpid) {
        // Each call logs in again, and the session id from that login is reused for every page
        // request of this update.
        final ContactLoginManager manager = new ContactLoginManager();
        manager.requestLogin(mContext, mAccount,
                new ContactLoginManager.ContactLoginListrener() {

                    @Override
                    public void loginSuccess(ContactLoginManager.LoginResult loginResult, String hostMail) {
                        String sid = loginResult.getSid();
                        mHostMail = hostMail;
                        // A null corpid means only refetch if the current corporation changed on
                        // the server; a given corpid forces a full reload of that corporation from
                        // offset 0.
                        if (corpid == null) {
                            requestIsChanged(sid);
                        } else {
                            String mAddress = mAccount.getEmail();
                            AddressManager addressManager = AddressManager.getInstance(ThinkMailSDKManager.instance.getApplication());
                            // Stored departments for this corporation are removed before paging
                            // starts, so pages inserted afterwards rebuild the structure rather
                            // than merging with old rows.
                            addressManager.clearOrganization(corpid,mAddress);
                            requestOrganization(sid, corpid, 0);
                        }
                    }

                    @Override
                    public void loginFailed() {
                        // A failed login ends the flow through requestSucceed, so the caller gets
                        // the same completion signal as in the unchanged case.
                        getManagerListener().requestSucceed();
                    }
                });
    }

    /**
     * 判断是否有更新
     */
    private void requestIsChanged(final String mSid) {
        try {
            // The cookie must be set before post, because the header is read when the request is
            // built.
            client.addHeader("Cookie", LibCommon.getCookie(mAccount));
            client.post(null, ContactServer.getOrganizationIsChangeUrl(mAccount)
                            + "&sid=" + mSid,
                    new StringEntity(
                            ContactRequestXMLBuilder.buildIsChangedXml()),
                    null,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                            String result = new String(bytes);
                            // True only when the server's struct_modify_seq is greater than the
                            // stored one; in that case the corporation row has already been
                            // upserted and mCorp is non-null.
                            if (parseIsChangedJson(result, true)) {
                                String mAddress = mAccount.getEmail();
                                AddressManager addressManager = AddressManager.getInstance(ThinkMailSDKManager.instance.getApplication());
                                // This overload takes just the account address, unlike the
                                // corpid-scoped call in updateContactInfo, and runs before the
                                // first page is fetched.
                                addressManager.clearOrganization(mAddress);
                                requestOrganization(mSid, mCorp.getId(), 0);
                            } else {
                                getManagerListener().requestSucceed();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                            // Network failure is reported as completion, the same as no change.
                            getManagerListener().requestSucceed();
                        }

                    });
        } catch (UnsupportedEncodingException e) {
            // StringEntity throws this only if the request body cannot be encoded; no request is
            // sent and the flow ends.
            getManagerListener().requestSucceed();
            e.printStackTrace();
        }
    }

    /**
     * 分页更新企业组织结构
     */
    private void requestOrganization(final String sid, final String corpid, final int start) {
        try {
            client.addHeader("Cookie", LibCommon.getCookie(mAccount));
            client.post(null, ContactServer.getExternalOrganizationUrl(mAccount) + "&sid=" + sid,
                    new StringEntity(ContactRequestXMLBuilder.buildExternalOrganizationXml(corpid, start)),
                    null,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                            String result = new String(bytes);
                            // Parsing also inserts this page's departments and refreshes mtatol,
                            // so the progress below uses the count from the page just received.
                            if (parseContactOrganizationJson(result, corpid)) {
                                // When the global stop flag is set, paging halts here and no
                                // further listener callback is made for this update. Worked
                                // example for the progress value: with mtatol 1000 and start 200,
                                // 200*100 = 20000, /1000 = 20, /5 = 4, giving 84. Integer division
                                // keeps it between 80 and 100 while start stays at or below
                                // mtatol.
                                if (!LibCommon.isContactsStop) {

                                    // 进度从80开始，按已请求的部门数递增
                                    int cur = 80 + start * 100 / mtatol / 5;
                                    getManagerListener().requestProgress(cur);
                                    // Pages advance by 100 departments; recursion runs through the
                                    // async callback, so the stack does not grow with the page
                                    // count.
                                    requestOrganization(sid, corpid, start + 100);
                                }
                            } else {
                                //接口判断组织结构为空，则更新数据库的modify
                                if(result.endsWith("\"deptList\": []}}")){
                                    // This branch runs only when the raw text ends exactly with an
                                    // empty deptList; the stored corporation's own sequence is
                                    // written back as its modify value. It relies on getCorpById
                                    // finding a row for this corpid and host.
                                    CorpContactDBManager corpContactDBManager = new CorpContactDBManager(mContext, mAccount);
                                    ContactCorp corp = corpContactDBManager.getCorpById(corpid, mHostMail);
                                    corpContactDBManager.updateCorpModify(corp.getStruct_modify_seq(), corpid, mHostMail);
                                }
                                // A false parse is the normal end of paging (empty page) as well
                                // as the path for a bad response code, and both report success.
                                getManagerListener().requestSucceed();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                            // A failed page ends the update as success; pages already received
                            // stay in the database.
                            getManagerListener().requestSucceed();
                        }

                    });

        } catch (UnsupportedEncodingException e) {
            getManagerListener().requestSucceed();
            e.printStackTrace();
        }
    }

    /**
     * 更新个人组织结构
     */
    public void requestPersonalOrganization() {
        // No login is performed here, so the sid comes from previously stored login values for
        // this email, and the request relies on that session still being valid.
        String mSid = LibCommon.getLoginStringValueMap(mContext,
                mAccount.getEmail()).get("sid");
        try {
            client.addHeader("Cookie", LibCommon.getCookie(mAccount));
            client.post(null, ContactServer.getPersonalOrganizationUrl(mAccount)
                            + "&sid=" + mSid,
                    new StringEntity(ContactRequestXMLBuilder.buildPersonalOrganizationXml()),
                    null,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                            String result = new String(bytes);
                            // Parsing and database writes are moved off the HTTP callback onto an
                            // AsyncTask.
                            SavePersonalOrganizationDbTask task = new SavePersonalOrganizationDbTask(result);
                            task.execute();
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                            getManagerListener().requestFailed();
                        }
                    });

        } catch (UnsupportedEncodingException e) {
            getManagerListener().requestFailed();
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it reads the outer mOrganizations, mHostMail and listener.
     */
    private class SavePersonalOrganizationDbTask extends
            AsyncTask<Void, Void, Void> {

        String mData = "";

        public SavePersonalOrganizationDbTask(String data) {
            mData = data;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Listener callbacks come from doInBackground, so they run on the AsyncTask worker
            // thread and not on the main thread.
            if (parsePersonalGroupJson(mData)) {
                getManagerListener().requestSucceed();
            } else {
                getManagerListener().requestFailed();
            }
            return null;
        }
    }

    /**
     * Writes the string to the given path, overwriting any existing content, and returns the File
     * even if writing failed partway; exceptions are only printed.
     */
    public static File getFileFromBytes(String b, String outputFile) {
        BufferedOutputStream stream = null;
        File file = null;
        // Uses the platform default charset for the conversion.
        byte[] bytes = b.getBytes();
        try {
            file = new File(outputFile);
            if (!file.exists()) {
                // FileOutputStream would create the file anyway; this step only matters when its
                // parent directory exists.
                file.createNewFile();
            }
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 解析组织结构是否有更新的json
     *
     * @param result
     */
    private boolean parseIsChangedJson(String result, boolean current) {
        // Reset first, so on any early return mCorp is null rather than a stale corporation from a
        // previous call.
        mCorp = null;
        boolean flag = false;
        // 判断返回的俄json文件是否合法
        if (TextUtils.isEmpty(result))
            return flag;
        // 获取json对象
        Object jsonObject;
        try {
            jsonObject = new JSONTokener(result).nextValue();
            if (!(jsonObject instanceof JSONObject))
                return flag;
            JSONObject newContactObject = (JSONObject) jsonObject;
            // 判断接口返回是否成功
            String code = newContactObject.getString("code");
            if (!TextUtils.isEmpty(code)
                    && code.toLowerCase().trim().equals("s_ok")) {

                // 解析企业信息
                JSONObject object = newContactObject.getJSONObject("var");
                // Without struct_modify_seq the method returns false and mCorp stays null, even if
                // the code was S_OK.
                if (object.has("struct_modify_seq")) {
                    String corp_id = object.getString("corp_id");
                    String corp_name = object.getString("corp_name");
                    long struct_modify_seq = object.getLong("struct_modify_seq");
                    CorpContactDBManager corpContactDBManager = new CorpContactDBManager(mContext, mAccount);
                    // Stored sequence for the corporation under this host; the comparison below
                    // decides whether a reload is needed.
                    long newSeq = corpContactDBManager.getCorpModifySeqById(corp_id, mHostMail);
                    mCorp = new ContactCorp();
                    mCorp.setId(corp_id);
                    mCorp.setName(corp_name);
                    mCorp.setStruct_modify_seq(struct_modify_seq);
                    mCorp.setHostMail(mHostMail);
                    // The current flag is stored as the string "1" or "0" on the corporation
                    // record.
                    if (current) {
                        mCorp.setCurrentCorp("1");
                    } else {
                        mCorp.setCurrentCorp("0");
                    }
                    // Example: server sequence 12 against stored 10 inserts the corporation row
                    // and returns true; server sequence 10 against stored 10 skips the insert and
                    // returns false.
                    if (struct_modify_seq > newSeq) {
                        ArrayList<ContactCorp> corplist = new ArrayList<ContactCorp>();
                        corplist.add(mCorp);
                        corpContactDBManager.insertCorp(corplist);
                        flag = true;
                    } else {
                        flag = false;
                    }
                }

            } else {
                flag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    /**
     * 解析企业组织结构json
     *
     * @param result
     */
    private boolean parseContactOrganizationJson(String result, String corpid) {
        boolean flag = false;

        // 判断返回的俄json文件是否合法
        if (TextUtils.isEmpty(result))
            return flag;

        // 获取json对象
        Object jsonObject;
        try {
            jsonObject = new JSONTokener(result).nextValue();
            if (!(jsonObject instanceof JSONObject))
                return flag;

            JSONObject newContactObject = (JSONObject) jsonObject;

            // 判断接口返回是否成功
            String code = newContactObject.getString("code");
            if (!TextUtils.isEmpty(code)
                    && code.toLowerCase().trim().equals("s_ok")) {

                // 解析部门列表

                JSONObject object = newContactObject.getJSONObject("var");
                // Cleared per page so each insert holds only this page's departments, not all
                // pages so far.
                mOrganizations.clear();
                // The result is false when deptList is empty or missing, which is what stops
                // paging in requestOrganization.
                flag = parseContactOrganizationJsonList(object, corpid);
                long time = System.currentTimeMillis();
                // Runs after parsing whether or not the list parse succeeded, so a partially
                // parsed page is still inserted.
                saveDataToDb();
                long usetime = System.currentTimeMillis();
                Log.e("耗时", "耗时" + (usetime - time));

            } else {
                flag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }


    /**
     * 解析个人组织结构json
     *
     * @param result
     */
    private boolean parsePersonalGroupJson(String result) {
        boolean flag = false;

        // 判断返回的俄json文件是否合法
        if (TextUtils.isEmpty(result))
            return flag;

        // 获取json对象
        Object jsonObject;
        try {
            jsonObject = new JSONTokener(result).nextValue();
            if (!(jsonObject instanceof JSONObject))
                return flag;

            JSONObject newContactObject = (JSONObject) jsonObject;

            // 判断接口返回是否成功
            String code = newContactObject.getString("code");
            if (!TextUtils.isEmpty(code)
                    && code.toLowerCase().trim().equals("s_ok")) {

                // 解析分组列表

                mOrganizations.clear();
                // Its return value is ignored: an empty or missing var array still leads to
                // saving, and the method reports true.
                parsePersonalGroupJsonList(newContactObject);
                savePersonalDataToDb();
                // Any S_OK response counts as success, even one with zero groups, in which case
                // only the ungrouped entry is stored.
                flag = true;
            } else {
                flag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    /**
     * 解析json列表
     *
     * @param jsonObject
     */
    public boolean parsePersonalGroupJsonList(JSONObject jsonObject) {

        JSONArray resList = null;
        boolean flag = false;
        try {
            Log.d("parseContactOrganizationJsonList", jsonObject.toString());
            resList = jsonObject.getJSONArray("var");

            // An empty array yields false before any item is parsed.
            if (resList == null || resList.length() == 0) {
                return false;
            }

            for (int i = 0; i < resList.length(); i++) {
                JSONObject temp = resList.getJSONObject(i);
                parsePersonalGroupfromJsonObject(temp);
            }
            flag = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 解析json列表
     *
     * @param jsonObject
     */
    public boolean parseContactOrganizationJsonList(JSONObject jsonObject, String corpId) {
        JSONArray resList = null;
        boolean flag = false;
        try {
            // A missing or zero dept_count becomes 20000 so the progress formula never divides by
            // zero; with 20000 and start 100, 100*100/20000/5 is 0 and progress stays at 80.
            if (jsonObject.has("dept_count")) {
                mtatol = jsonObject.getInt("dept_count");
                if (mtatol == 0)
                    mtatol = 20000;
            } else {
                mtatol = 20000;
            }
            // getJSONArray throws when deptList is absent, which is caught below and returns
            // false, the same result as an empty list.
            resList = jsonObject.getJSONArray("deptList");
            if (resList == null || resList.length() == 0) {
                return false;
            }


            for (int i = 0; i < resList.length(); i++) {
                JSONObject temp = resList.getJSONObject(i);

                // A department that fails to parse is skipped inside the called method, so one bad
                // entry does not stop the rest of the page.
                parseContactOrganizationfromJsonObject(temp, corpId);
            }
            flag = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 解析每一个企业组织结构信息
     *
     * @param jsonObjcet
     */
    public void parseContactOrganizationfromJsonObject(JSONObject jsonObjcet, String corpId) {
        try {
            // id, name, parent_id, dept_count, user_count and sort_seq are required; if any one is
            // missing, the whole department is dropped and the error is logged.
            ContactOrganization contactOrganization = new ContactOrganization();

            // 列表id 联系人 或者分组id
            contactOrganization.setId(jsonObjcet.getString("id"));

            // 联系人信息或者分组名称
            contactOrganization.setName(jsonObjcet.getString("name"));
            contactOrganization.setCorp_id(corpId);
            // 父部门id
            contactOrganization.setParent_id(jsonObjcet.getString("parent_id"));

            // 包含子部门的数量，如果没有子部门，则为0
            contactOrganization.setDept_count(jsonObjcet.getInt("dept_count"));

            // 包含人员(包括下级)的数量，如果没有人员则为0
            contactOrganization.setUser_count(jsonObjcet.getInt("user_count"));
            contactOrganization.setSort_seq(jsonObjcet.getInt("sort_seq"));
            contactOrganization.setHostMail(mHostMail);
            contactOrganization.setFirstChar("");
            // Optional fields are set only when present, so a missing key leaves the model's
            // default value rather than throwing.
            if (jsonObjcet.has("auto_mail_group")) {
                contactOrganization.setDept_address(jsonObjcet.getString("auto_mail_group"));
            }

            if (jsonObjcet.has("name_first_char")) {
                contactOrganization.setNameFirstChar(jsonObjcet.getString("name_first_char"));
            }

            if (jsonObjcet.has("name_full_char")) {
                contactOrganization.setNameFullChar(jsonObjcet.getString("name_full_char"));
            }

            mOrganizations.add(contactOrganization);

        } catch (JSONException e) {
            Log.e("ContactOrganizationManager",
                    "解析企业通讯录组织结构失败" + e.getMessage());
        }
    }

    public void parsePersonalGroupfromJsonObject(JSONObject jsonObjcet) {
        try {
            ContactOrganization contactOrganization = new ContactOrganization();

            // 列表id 联系人 或者分组id
            contactOrganization.setId(jsonObjcet.getString("id"));

            // 联系人信息或者分组名称
            contactOrganization.setName(jsonObjcet.getString("name"));

            contactOrganization.setUser_count(jsonObjcet
                    .getInt("linkman_count"));

            // Personal groups are flat, so each gets parent "-1", and the corporation, department
            // count and sort fields stay unset.
            contactOrganization.setParent_id("-1");
            contactOrganization.setHostMail(mHostMail);
            contactOrganization.setFirstChar("");
            mOrganizations.add(contactOrganization);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each buffered group to a group bean, with id, name and member count, then replaces the
     * account's stored personal groups.
     */
    private void savePersonalDataToDb() {
        PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext, mAccount);

        ArrayList<ContactGroupInfoBean> contactGroupInfoArray = new ArrayList<ContactGroupInfoBean>();
        for (int i = 0; i < mOrganizations.size(); i++) {
            ContactGroupInfoBean cgib = new ContactGroupInfoBean();
            ContactOrganization co = mOrganizations.get(i);
            cgib.setGd(co.getId());
            cgib.setGn(co.getName());
            cgib.setCn(co.getUser_count());
            contactGroupInfoArray.add(cgib);
        }

        // A synthetic ungrouped entry with id "-1" and count 0 is always appended after the
        // server's groups.
        ContactGroupInfoBean cgib = new ContactGroupInfoBean();
        cgib.setGd("-1");
        cgib.setGn("未分组");
        cgib.setCn(0);
        contactGroupInfoArray.add(cgib);

        // Because of the appended entry the list is never empty here, so the existing groups are
        // always deleted and the new list inserted.
        if (contactGroupInfoArray.size() > 0) {
            personalContactDBManager.deleteGroup();
            personalContactDBManager.insertGroup(contactGroupInfoArray);
        }
        contactGroupInfoArray.clear();
    }

    /**
     * Inserts only the current page's departments; clearing old rows is done earlier, in
     * updateContactInfo or requestIsChanged.
     */
    private void saveDataToDb() {
        AddressManager addressManager = AddressManager.getInstance(ThinkMailSDKManager.instance.getApplication());
        addressManager.insertOrganizations(mOrganizations);
    }
}
