/*
 * Builds JSON and XML request bodies for enterprise contact calls. Most public build methods fill
 * one of the nested holder classes through its setters and pass it to a fresh Gson instance, so
 * each JSON key is exactly a Java field name, such as userUid or corpId. Two methods skip Gson and
 * join strings directly: one makes a one-key JSON object and one makes an XML fragment. Every
 * method is static and builds its own objects, so no state is shared between calls.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import com.google.gson.Gson;

public class ContactRequestJsonBuilder {

    /**
     * Field names are the wire keys, so renaming a field changes the JSON. With Gson's default
     * settings a null String field is left out, while corpId is always written, as 0 if it was
     * never set.
     */
    public static class Body {
        String userUid;
        String deptId;
        int corpId;

        public String getUserUid() {
            return userUid;
        }

        public void setUserUid(String userUid) {
            this.userUid = userUid;
        }

        public String getDeptId() {
            return deptId;
        }

        public void setDeptId(String deptId) {
            this.deptId = deptId;
        }

        public int getCorpId() {
            return corpId;
        }

        public void setCorpId(int corpId) {
            this.corpId = corpId;
        }
    }

    /**
     * Private holder used only by buildGetMobileJsonBody; it serializes to the keys deptId and
     * email.
     */
    private static class GetMobileBody {
        String deptId;
        String email;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getDeptId() {
            return deptId;
        }

        public void setDeptId(String deptId) {
            this.deptId = deptId;
        }
    }

    /**
     * Private holder for buildGetUserRelativeDeptListJsonBody; userUid and userId are separate
     * keys and are both sent.
     */
    private static class GetUserRelativeDeptListBody {

        String userUid;
        int corpId;
        String userId;

        public String getUserUid() {
            return userUid;
        }

        public void setUserUid(String userUid) {
            this.userUid = userUid;
        }

        public int getCorpId() {
            return corpId;
        }

        public void setCorpId(int corpId) {
            this.corpId = corpId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Because corpId and total are primitive ints, they are written even when they are zero.
     */
    public static class SearchBody {
        int corpId;
        String keyword;
        int total;

        public int getCorpId() {
            return corpId;
        }

        public void setCorpId(int corpId) {
            this.corpId = corpId;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

    }

    /**
     * Underscored fields such as recursive_flag and true_name go into JSON unchanged, which is why
     * their getters and setters keep the underscores too.
     */
    public static class MixSearchBody {

        int corpId;// 企业id
        int deptId;
        int dataType;
        int recursive_flag;
        int start;//从哪一条开始检索
        String true_name;//用户搜索关键字
        String email;
        String content;//用于搜索外部联系人关键字
        int total;
        String keyword;//搜索模糊匹配关键词

        public int getCorpId() {
            return corpId;
        }

        public void setCorpId(int corpId) {
            this.corpId = corpId;
        }

        public int getDeptId() {
            return deptId;
        }

        public void setDeptId(int deptId) {
            this.deptId = deptId;
        }

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        public int getRecursive_flag() {
            return recursive_flag;
        }

        public void setRecursive_flag(int recursive_flag) {
            this.recursive_flag = recursive_flag;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public String getTrue_name() {
            return true_name;
        }

        public void setTrue_name(String true_name) {
            this.true_name = true_name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    /**
     * Serializes a Body that the caller has filled in; any String field left unset is dropped, and
     * corpId is sent as 0.
     */
    public static String buildJsonBody(Body body) {
        return new Gson().toJson(body,Body.class);
    }

    /**
     * Example: ("u1", "d2", 5) yields an object with userUid "u1", deptId "d2" and corpId 5; a
     * null deptId is simply absent from the result.
     */
    public static String buildDeptAndUserJsonBody(String userUid, String deptId, int corpId) {
        Body b = new Body();
        b.setUserUid(userUid);
        b.setDeptId(deptId);
        b.setCorpId(corpId);
        return new Gson().toJson(b, Body.class);
    }

    /**
     * The parameters come email first, but the setters run in the other order; passing them
     * swapped would send the email under deptId.
     */
    public static String buildGetMobileJsonBody(String email, String deptId) {
        GetMobileBody b = new GetMobileBody();
        b.setDeptId(deptId);
        b.setEmail(email);
        return new Gson().toJson(b, GetMobileBody.class);
    }

    public static String buildGetUserRelativeDeptListJsonBody(String userUid,int corpId,String userId) {
        GetUserRelativeDeptListBody b = new GetUserRelativeDeptListBody();
        b.setUserUid(userUid);
        b.setCorpId(corpId);
        b.setUserId(userId);
        return new Gson().toJson(b, GetUserRelativeDeptListBody.class);
    }

    public static String buildGetSmapUserDept(String mailAddr) {
        return "{\"email\":\"" + mailAddr + "\"}";
    }

    /**
     * searchValue is sent under the key keyword, and total is passed through unchanged.
     */
    public static String buildSearchAddrUserJsonBody(String searchValue,int corpId,int total){
        SearchBody b = new SearchBody();
        b.setKeyword(searchValue);
        b.setCorpId(corpId);
        b.setTotal(total);
        return new Gson().toJson(b, SearchBody.class);
    }

    /**
     * Returns XML, not JSON, with CRLF after each child element. corpId goes into a string element
     * while dataType and total are int elements, and searchValue fills content.
     */
    public static String buildMixSearchAddrUserXmlBody(String userNumber, String searchValue, int corpId, int total, int dataType) {
        return "  <object>" +
                "<string name=\"userId\">" + userNumber + "</string>\r\n" +
                "<string name=\"corpId\">" + String.valueOf(corpId) + "</string>\r\n" +
                "<int name=\"dataType\">" + dataType + "</int>\r\n" +
                "<int name=\"total\">" + total + "</int>\r\n" +
                "<string name=\"content\">" + searchValue + "</string>\r\n" +
                "   </object>";

    }
}
