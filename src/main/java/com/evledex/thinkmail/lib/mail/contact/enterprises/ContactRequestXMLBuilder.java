/*
 * Assembles XML request bodies for enterprise contact operations by string concatenation: login,
 * change checks, department and user listing, personal groups, contact edits and moves. Every
 * method is static and returns finished text. Only buildLoginXml does more than formatting: it
 * chooses whether to send the password as typed or as an MD5 digest, and may DES-encrypt the
 * account before inserting both. Values are inserted verbatim; only the login password is wrapped
 * in CDATA.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.content.Context;
import android.util.Log;

import com.evledex.thinkmail.lib.MD5;
import com.evledex.thinkmail.lib.commonutil.DesHelp;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.security.NoSuchAlgorithmException;

public class ContactRequestXMLBuilder {

    /**
     * 组旨企业邮箱登录报文
     *
     * @param hostmail 邮箱账号
     * @param password 邮箱 密码
     */
    public static String buildLoginXml(String hostmail, String password) {
        // On every path through the main return, authType and passType are both 0; this fragment
        // is placed after the password element.
        String autType="\t<string name=\"authType\">0</string>"+"\t<string name=\"passType\">0</string>";
        try {
            // For this mail type neither the password nor the account is transformed.
            if (LibCommon.isSuNingWorkMailType()) {
                autType="\t<string name=\"authType\">0</string>"+"\t<string name=\"passType\">0</string>";
            } else {
                // Otherwise the password is replaced by its MD5 digest, unless the account
                // contains the substring tested here, in which case it is sent as typed.
                if (!hostmail.contains("chinamobile")) {
                    password = MD5.getMD5(password);
                }
                // For accounts accepted by isQCOAMailAccount, the account is DES-encrypted with
                // the fixed key; if encryption throws, the error is logged and the plain account
                // is sent.
                if (LibCommon.isQCOAMailAccount(hostmail)){
                    try {
                        hostmail=DesHelp.encryptDES(hostmail, "AfscyuJT");
                    } catch (Exception e){
                        Log.e("loginreq", "==encrypterror===");
                    }
                }
            }
            // Inside CDATA, characters such as < or & in the password need no entity escaping.
            String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<object>"
                    + "\t<string name=\"userId\">" + hostmail + "</string>"
                    + "\t<string name=\"password\">" + String.format("<![CDATA[%s]]>", password) + "</string>"
                    + autType
                    + "\t<string name=\"verifyCode\"></string>"
                    + "\t<boolean name=\"ipCheck\">0</boolean>"
                    + "\t<boolean name=\"cookieCheck\">0</boolean>"
                    + "\t<string name=\"locale\"></string>"
                    + "\t<string name=\"style\"></string>"
                    + "\t<string name=\"attrs\"></string>"
                    + "</object>";
            return xmlString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<object>"
                + "\t<string name=\"userId\">" + hostmail + "</string>"
                + "\t<string name=\"password\">" + String.format("<![CDATA[%s]]>", password) + "</string>"
                + "\t<string name=\"authType\">0</string>"
                + "\t<string name=\"passType\">0</string>"
                + "\t<string name=\"verifyCode\"></string>"
                + "\t<boolean name=\"ipCheck\">0</boolean>"
                + "\t<boolean name=\"cookieCheck\">0</boolean>"
                + "\t<string name=\"locale\"></string>"
                + "\t<string name=\"style\"></string>"
                + "\t<string name=\"attrs\"></string>"
                + "</object>";
    }



    /**
     * An empty object with no corp filter.
     */
    public static String buildIsChangedXml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><object></object>";
    }

    /**
     * corpid is placed as text inside an int element, so it should hold only digits.
     */
    public static String buildIsChangedXml(String corpid) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<object>" +
                "<int name=\"corp_id\">" + corpid + "</int>" +
                "</object>";
    }

    /**
     * 构建获取部门列表的APIXml
     */
    public static String buildOrganizationXml(String corpid, int deptstart) {
        // Starts from deptId 0 at depth 0 with dataType 1; the page size is fixed at 100, so only
        // deptstart changes from one page request to the next.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<object>" +
                "<int name=\"corpId\">" + corpid + "</int>" +
                "<int name=\"deptId\">0</int>" +
                "<int name=\"depth\">0</int>" +
                "<int name=\"dept_start\">" + deptstart + "</int>" +
                "<int name=\"dept_total\">100</int>" +
                "<int name=\"dataType\">1</int>" +
                "</object>";
    }

    /**
     * Same paging as buildOrganizationXml but without deptId, depth or dataType.
     */
    public static String buildExternalOrganizationXml(String corpid, int deptstart) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<object>" +
                "<int name=\"corpId\">" + corpid + "</int>" +
                "<int name=\"dept_start\">" + deptstart + "</int>" +
                "<int name=\"dept_total\">100</int>" +
                "</object>";
    }

    /**
     * 个人通讯录
     */
    public static String buildPersonalOrganizationXml() {
        // The opType text includes literal double quotes, so the element content is "all" with the
        // quotes.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<object>" +
                "<string name=\"opType\">\"all\"</string>" +
                "</object>";
    }

    /**
     * 构建获取XMl
     *
     * @param context context 上下文
     * @param uid             企业id
     * @param allSeq          最新的用户更新序号
     */
    public static String buildUserXml(Context context, String hostmail, String uid, long allSeq) {
        // start_modify_seq is one past allSeq, so the request begins after the last stored
        // sequence: allSeq 41 gives 42. Each request starts at 1 with total 200.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?> " +
                "<object>" +
                "  <int name=\"sort_type\">7</int>" +
                "  <int name=\"fix_corp_search\">1</int>" +
                "  <int name=\"corpId\">" + uid + "</int>" +
                "  <int name=\"start_modify_seq\">" + (allSeq + 1) + "</int>" +
                "  <int name=\"start\">1</int>" +
                "  <int name=\"total\">200</int>" +
                "  <int name=\"search_flag\">1</int>" +
                "</object>";
    }

    /**
     * 增量即时通讯录删除联系人
     */
    public static String buildRemoveUserXml(long allSeq) {
        // start_modify_seq is always 1, whatever allSeq holds.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?> " +
                "<object> " +
                "  <int name=\"start_modify_seq\">1</int> " +
                "</object>";

    }
    /**
     * Same body with a corpId element added; start_modify_seq is again fixed at 1.
     */
    public static String buildRemoveUserXml(long allSeq,String corpId) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?> " +
                "<object> " +
                "  <int name=\"start_modify_seq\">1</int> " +
                "  <int name=\"corpId\">" + corpId + "</int> " +
                "</object>";

    }

    /**
     * 构建获取苏宁需要获取所有联系人的报文
     */
    public static String suNingbuildUserXml(Context context, String hostmail) {
        // Fixed body: group_id 0 and start 1.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?> " +
                "<object>" +
                "  <int name=\"group_id\">0</int>" +
                "  <int name=\"start\">1</int>" +
                "</object>";
    }

    /**
     * 构建获取部门用户信息报文
     *
     * @param uid      用户识别码
     */
    public static String buildUserInfoXml(Context context, String uid) {
        // Uses named elements, QueryUserInfo and UserNumber, instead of the object and
        // typed-element layout used elsewhere.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?> " +
                "<QueryUserInfo>" +
                "  <UserNumber>" + uid + "</UserNumber>" +
                "</QueryUserInfo>";
    }

    /**
     * 创建删除组
     *
     * @param context   上下文
     * @param groupName 组名称
     * @param id        组id
     */
    public static String buildGroupMangerXml(Context context, String opType, String groupName, String id) {
        // No XML declaration is prepended; id goes into a number element, so it should be numeric
        // text.
        return "<object> \n" +
                "  <string name=\"opType\">" + opType + "</string> " + " \n" +
                "  <string name=\"group_name\">" + groupName + "</string> " + " \n" +
                "  <number name=\"group_id\">" + id + "</number>" + " \n" +
                "</object>";
    }

    /**
     * 重命名消息 ，  增加好友， 编辑好友 ， 删除好友
     *
     * @param mobile_number 手机号码
     */
    public static String buildContactMagagerXml(String opType, int groupId, String first_name, String email, String mobile_number, String id) {
        // The body is split into three fragments so the group_id array can be left out; email and
        // mobile_number each go in as a one-element array.
        String one = "<object> \n" +
                "  <string name=\"opType\">" + opType + "</string> " + " \n" +
                "  <array name=\"users\"> \n" +
                "    <object> \n" +
                "      <string name=\"first_name\">" + first_name + "</string> " + " \n" +
                "      <array name=\"email\"> \n" +
                "        <string>" + email + "</string> \n" +
                "      </array> " + " \n" +
                "      <array name=\"mobile_number\"> \n" +
                "        <string>" + mobile_number + "</string> \n" +
                "      </array> " + " \n";
        String two = "      <array name=\"group_id\"> \n" +
                "        <int>" + groupId + "</int> \n" +
                "      </array> " + " \n";
        // repeat_operate_type is always 1, and id is inserted as an int element.
        String three = "      <int name=\"repeat_operate_type\">1</int> \n" +
                "      <int name=\"id\">" + id + "</int> \n" +
                "    </object> \n" +
                "  </array> \n" +
                "</object>";
        StringBuilder sb = new StringBuilder();
        sb.append(one);
        // Any groupId above -2 adds the group array, so -1 and 0 are sent, while -2 or lower drops
        // it; groupId 3 gives <int>3</int> inside group_id.
        if (groupId > -2) {
            sb.append(two);
        }
        sb.append(three);
        return sb.toString();
    }

    /**
     * 移动联系人
     * @param oldId  原分组中的联系人id
     * @param newId  新分组中的联系人id
     * @param oldGroupId 原分组id
     * @param newGroupId 新的分组id
     */
    public static String buildContactMoveXml(int oldId , int newId ,int oldGroupId ,int newGroupId){
        // A move is two batched groupMemberAdmin items in order: delete oldId from oldGroupId,
        // then add newId to newGroupId. The first var tag closes its > on a later line, which XML
        // allows.
        String result ="<object>\n" +
                "\t<array name=\"items\">\n" +
                "\t\t<object>\n" +
                "\t\t\t<string name=\"func\">addr:groupMemberAdmin</string>\n" +
                "\t\t\t<object name=\"var\"\n\n" +
                "\t\t\t>\n" +
                "\t\t\t\t<string name=\"opType\">delete</string>\n" +
                "\t\t\t\t<array name=\"linkman_list\">\n" +
                "\t\t\t\t\t<int>"+oldId+"</int>\n" +
                "\t\t\t\t</array>\n" +
                "\t\t\t\t<int name=\"group_id\">"+oldGroupId+"</int>\n" +
                "\t\t\t</object>\n" +
                "\t\t</object>\n" +
                "\t\t<object>\n" +
                "\t\t\t<string name=\"func\">addr:groupMemberAdmin</string>\n" +
                "\t\t\t<object name=\"var\">\n" +
                "\t\t\t\t<string name=\"opType\">add</string>\n" +
                "\t\t\t\t<array name=\"linkman_list\">\n" +
                "\t\t\t\t\t<int>"+newId+"</int>\n" +
                "\t\t\t\t</array>\n" +
                "\t\t\t\t<int name=\"group_id\">"+newGroupId+"</int>\n" +
                "\t\t\t</object>\n" +
                "\t\t</object>\n" +
                "\t</array>\n" +
                "</object>";

        return result;
    }

}
