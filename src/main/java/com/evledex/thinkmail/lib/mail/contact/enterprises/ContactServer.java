/*
 * Builds the endpoint URLs for one account's login, contact, organization, search and feedback
 * services. Every public getter sends a fixed template through initUrlTemplate, which switches the
 * scheme to https when the account logs in over https. The getter then replaces the template's
 * host text with account.getContactServer, read through the Preferences of the application held by
 * ThinkMailSDKManager.instance, so that instance must be set up before any getter runs. The class
 * keeps no mutable state, so the getters can be called in any order and from any caller; only
 * getLoginUrl adds a further scheme rule.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

public class ContactServer {

    private static final String GET_LOGIN_URL = "http://mail.corp.example/RmWeb/mail?func=user:login";
    private static final String GET_USER_GET_COMPANY_ID = "http://mail.corp.example/s?func=corp:accessListQuery";

    /**
     * The _SUNING template calls the linkmanQuery function while the one below calls searchUsers;
     * getUserCreateOrCUpdateUrlSuNing and getUserCreateOrCUpdateUrl choose between them.
     */
    private static final String GET_USER_GET_CRETE_UPDATE_ADDRESS_SUNING = "http://mail.corp.example/s?func=addr:linkmanQuery";
    private static final String GET_USER_GET_CRETE_UPDATE_ADDRESS = "http://mail.corp.example/s?func=addr:searchUsers";
    /**
     * Both of these templates call history query functions, one for internal users and one for
     * external ones, and they back getUserRemoveUrl and getUserRemoveExternalUrl.
     */
    private static final String GET_USER_REMOVE_ADDRESS = "http://mail.corp.example/s?func=addr:userHistoryQuery";
    private static final String GET_USER_REMOVE_ADDRESS_EXTERNAL = "http://mail.corp.example/s?func=addr:externalUserHistoryQuery";

    /*
     * 联系人 群组管理
     */
    private static final String GROUP_ADMIN_ADDRESS = "http://mail.corp.example/s?func=addr:groupAdmin";
    
    /*
     * 群移动
     */
    private static final String CONTACT_MOVE_ADDRESS = "http://mail.corp.example/s?func=global:sequential";

    /*
     * 联系人管理
     */
    private static final String CONTACT_MANAGER_ADDRESS = "http://mail.corp.example/s?func=addr:linkmanAdmin";

    //查询组织是否有变化
    private static final String GET_ORGANIZATION_IS_CHANGED_ADDRESS = "http://mail.corp.example/s?func=addr:corpQuery";

    //查询外部组织是否有变化
    private static final String GET_EXTERNAL_ORGANIZATION_IS_CHANGED_ADDRESS = "http://mail.corp.example/s?func=addr:externalCorpQuery";
    
    /**
     * Organization data comes from three functions: department user info here, external
     * departments next, and personal groups after that.
     */
    private static final String GET_ORGANIZATION_ADDRESS = "http://mail.corp.example/s?func=addr:listDeptUserInfo";
    
    private static final String GET_EXTERNAL_ORGANIZATION_ADDRESS = "http://mail.corp.example/s?func=addr:listDepts";
    
    private static final String GET_PERSONAL_ORGANIZATION_ADDRESS = "http://mail.corp.example/s?func=addr:groupQuery";
    
    /**
     * Templates from here on use the longer contacts service path instead of the short path above,
     * but the getters rewrite the scheme and host in exactly the same way.
     */
    private static final String GET_DEPTMENT_AND_USER_ADDRESS = "http://mail.corp.example/webmail/service/contacts?func=addr:listSmapDeptAndUser";

    private static final String GET_CONTACT_MOBILE_ADDRESS = "http://mail.corp.example/webmail/service/contacts?func=addr:getUserMobile";

    private static final String GET_EMAIL_RELATIVE_MOBILE_ADDRESS = "http://mail.corp.example/webmail/service/contacts?func=addr:getUidMobile";

    private static final String GET_USER_RELATIVE_DEPT_LIST_ADDRESS = "http://mail.corp.example/webmail/service/contacts?func=addr:listSmapParentDept";

    private static final String GET_SMAPUSERDEPT_ADDRESS = "http://mail.corp.example/webmail/service/contacts?func=addr:getSmapUserDept";
    private static final String GET_SEARCH_ADDR_USER_ADDRESS = "http://mail.corp.example/webmail/service/contacts?func=addr:searchAddrUser";
    /**
     * Unlike the search template just above, mixed search goes through the short path and a suite
     * function.
     */
    private static final String GET_MIX_SEARCH_ADDR_USER_ADDRESS = "http://mail.corp.example/s?func=suite:mix_search";



    /**
     * After the usual rewrite, an account that LibCommon.isOAMailAccount accepts is forced onto
     * https even when isHttpsLogin is false, unless its email ends with one excluded domain
     * suffix; for that suffix the scheme stays whatever initUrlTemplate chose.
     */
    public static String getLoginUrl(Account account) {
        String url = initUrlTemplate(account, GET_LOGIN_URL);
        // The host is swapped after the scheme step; replace rewrites every occurrence of the host
        // text, and each template contains it once.
        url = url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
        if(LibCommon.isOAMailAccount(account) && !account.getEmail().endsWith("jx.corp.example")){
            url = url.replace("http://", "https://");
        }
        return url;
    }

    /**
     * Every getter from here down repeats the two steps of getLoginUrl without its extra https
     * rule, so only the scheme and the host change and the path and func query stay exactly as
     * written in the template.
     */
    public static String getUserCompanyIdUrl(Account account) {
        String url = initUrlTemplate(account, GET_USER_GET_COMPANY_ID);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }

    public static String getUserCreateOrCUpdateUrl(Account account) {
        String url = initUrlTemplate(account, GET_USER_GET_CRETE_UPDATE_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }

    public static String getUserCreateOrCUpdateUrlSuNing(Account account) {
        String url = initUrlTemplate(account, GET_USER_GET_CRETE_UPDATE_ADDRESS_SUNING);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }

    public static String getGroupManagerUrl(Account account) {
        String url = initUrlTemplate(account, GROUP_ADMIN_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }
    
    public static String getContackManagerUrl(Account account) {
        String url = initUrlTemplate(account, CONTACT_MANAGER_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }
    
    /**
     * The move URL points at the global sequential function instead of an addr function.
     */
    public static String getContackMoveUrl(Account account) {
        String url = initUrlTemplate(account, CONTACT_MOVE_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }

    public static String getUserRemoveUrl(Account account) {
        String url = initUrlTemplate(account, GET_USER_REMOVE_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }
    public static String getUserRemoveExternalUrl(Account account) {
        String url = initUrlTemplate(account, GET_USER_REMOVE_ADDRESS_EXTERNAL);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }

    /**
     * This and the next getter build the change-check URLs for the internal and external
     * organizations; the lists themselves come from getOrganizationUrl and
     * getExternalOrganizationUrl.
     */
    public static String getOrganizationIsChangeUrl(Account account) {
        String url = initUrlTemplate(account, GET_ORGANIZATION_IS_CHANGED_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }

    public static String getExternalOrganizationIsChangeUrl(Account account) {
        String url = initUrlTemplate(account, GET_EXTERNAL_ORGANIZATION_IS_CHANGED_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }

    public static String getOrganizationUrl(Account account) {
        String url = initUrlTemplate(account, GET_ORGANIZATION_ADDRESS);        
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }
    
    public static String getExternalOrganizationUrl(Account account) {
        String url = initUrlTemplate(account, GET_EXTERNAL_ORGANIZATION_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }
    
    public static String getPersonalOrganizationUrl(Account account) {
        String url = initUrlTemplate(account, GET_PERSONAL_ORGANIZATION_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }
    
    public static String getDeptAndUserUrl(Account account) {
        String url = initUrlTemplate(account, GET_DEPTMENT_AND_USER_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }

    public static String geUserMobileUrl(Account account) {
        String url = initUrlTemplate(account, GET_CONTACT_MOBILE_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }
    public static String geUserEmailRelativeMobileUrl(Account account) {
        String url = initUrlTemplate(account, GET_EMAIL_RELATIVE_MOBILE_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }
    public static String geUserRelativeDeptListUrl(Account account) {
        String url = initUrlTemplate(account, GET_USER_RELATIVE_DEPT_LIST_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }

    /**
     * The two feedback templates are local strings rather than constants, but they pass through
     * the same scheme and host rewrite.
     */
    public static String getFeedbackCenterAccessUrl(Account account) {
        String feedbackCenterAccessUrl =  "http://mail.corp.example/feedBackUser/data.do?func=feedback:checkUserPower";
        String url = initUrlTemplate(account, feedbackCenterAccessUrl);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }
    /**
     * This template ends with "?" and carries no parameters, so callers append their query string
     * directly to the returned URL.
     */
    public static String getFeedbackCenterAccessPermissionUrl(Account account) {
        String feedbackCenterAccessUrl =  "http://mail.corp.example/feedBackUser_h5/index.html?";
        String url = initUrlTemplate(account, feedbackCenterAccessUrl);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }


    public static String getSmapUserDept(Account account) {
        String url = initUrlTemplate(account, GET_SMAPUSERDEPT_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }

    public static String getSearchUserUrl(Account account) {
        String url = initUrlTemplate(account, GET_SEARCH_ADDR_USER_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }
    public static String getMixSearchUserUrl(Account account) {
        String url = initUrlTemplate(account, GET_MIX_SEARCH_ADDR_USER_ADDRESS);
        return url.replace("mail.corp.example", account.getContactServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())));
    }
    private static String initUrlTemplate(Account account, String urlTemplate) {
        if (account.isHttpsLogin()) {
            return urlTemplate.replace("http://", "https://");
        }
        return urlTemplate;
    }
}
