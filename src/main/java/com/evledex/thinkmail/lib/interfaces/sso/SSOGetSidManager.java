/*
 * Fetches the SSO session data for one account: the constructor stores the request values, and
 * startRequest fills them into the GetSidByUser URL and sends it as an asynchronous GET through
 * the shared HTTP client. The XML reply goes through parseSidFromRequest into an
 * SSOGetSidResponse. The listener is told startGetSid before the request goes out, then later gets
 * either getSidSuccess or getSidFailed from the response handler. Nothing is retried or cached;
 * each startRequest call issues a new request.
 */
package com.evledex.thinkmail.lib.interfaces.sso;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 单点登录微邮获取关键数据管理类
 */
public class SSOGetSidManager {
    /**
     * SSO获取 关键信息
     */
    public static final String SSO_GET_ID_URL_FORMAT = "http://%s/SSOInterface/GetSidByUser?clientid=%s&account=%s&timestamp=%s&skey=%s";



    /**
     * The request values are set once by the constructor and read only when startRequest builds
     * the URL, so changing them means creating a new manager.
     */
    String mClinentId;

    String mAccount;
    String mTimestamp;
    String mCookiesid;
    String mSkey;

    String mSsoDomail;

    SSOLoginListener mLoginListener;


    /**
     *
     *@param clinentId 客户端标志（单点分配）
     *@param account 用户账号（email）
     *@param timestamp 13位时间戳
     *@param cookiesid
     *@param skey 邮箱key
     *@param ssoDomail Sso登录服务器
     *@param loginListener 登录回调
     *
     */
    public SSOGetSidManager(String clinentId, String account, String timestamp, String cookiesid, String skey, String ssoDomail, SSOLoginListener loginListener) {

        mClinentId = clinentId;
        mAccount = account;
        mTimestamp = timestamp;
        mCookiesid = cookiesid;
        mSkey = skey;
        mSsoDomail = ssoDomail;
        mLoginListener = loginListener;

    }

    /**
     * startGetSid runs synchronously on the caller's thread before the request is issued, while
     * success or failure arrives later through the handler callbacks.
     */
    public void startRequest(){
        if(mLoginListener != null) {
            mLoginListener.startGetSid();
        }

        AsyncHttpClient client = HttpClientManager.getHttpClient();

        client.get(String.format(SSO_GET_ID_URL_FORMAT, mSsoDomail, mClinentId, mAccount, mTimestamp, mSkey), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The bytes are decoded with the platform default charset, and parseSidFromRequest
                // re-encodes them the same way before parsing.
                String responseBodyStr = new String(responseBody);

                SSOGetSidResponse sidResponse = null;

                try {

                    // Success is reported whenever the XML parses, whatever returncode says and
                    // even if sid is absent, so the listener must check those fields itself.
                    sidResponse = parseSidFromRequest(responseBodyStr);
                    if(sidResponse != null){
                        if(mLoginListener != null){
                            mLoginListener.getSidSuccess(sidResponse);
                        }
                    }

                } catch (ParserConfigurationException e) {
                    // When parsing throws, the assignment never completed, so sidResponse is still
                    // null here and the failure callback always fires.
                    if(sidResponse == null){
                        if(mLoginListener != null){
                            mLoginListener.getSidFailed(e);
                        }
                    }
                    e.printStackTrace();
                } catch (SAXException e) {
                    if(sidResponse == null){
                        if(mLoginListener != null){
                            mLoginListener.getSidFailed(e);
                        }
                    }
                    e.printStackTrace();
                } catch (IOException e) {
                    if(sidResponse == null){
                        if(mLoginListener != null){
                            mLoginListener.getSidFailed(e);
                        }
                    }
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(mLoginListener != null){
                    // Transport errors and non-success HTTP statuses reach the listener through
                    // the same getSidFailed hook as parse errors.
                    mLoginListener.getSidFailed((Exception) error);
                }
            }
        });


    }


    /**
     * 解析xml请求sid相应xml
     *
     * @param request
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static SSOGetSidResponse parseSidFromRequest(String request)
            throws ParserConfigurationException, SAXException, IOException {

        InputStream mailStream = new ByteArrayInputStream(request.getBytes());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE与外部实体，防止XXE
        try {
            // With this feature on, any reply that carries a DOCTYPE fails with SAXException, and
            // that surfaces as getSidFailed.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时仅依赖下方的实体设置
        }
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(mailStream);
        // 得到xml的根节点
        Element rootElement = doc.getDocumentElement();

        SSOGetSidResponse response = new SSOGetSidResponse();

        // getElementsByTagName searches every descendant in document order, so the first account
        // element anywhere under the root is used. If the tag is missing, the field stays null.
        NodeList accounts = rootElement.getElementsByTagName("account");
        if (accounts != null && accounts.getLength() > 0) {
            response.setAccountValue(accounts.item(0).getTextContent());
        }

        NodeList aliasnames = rootElement.getElementsByTagName("aliasname");
        if (aliasnames != null && aliasnames.getLength() > 0) {
            response.setAliasnameValue((aliasnames.item(0).getTextContent()));
        }

        NodeList returncodes = rootElement.getElementsByTagName("returncode");
        if (returncodes != null && returncodes.getLength() > 0) {
            response.setReturncodeValue(returncodes.item(0).getTextContent());
        }

        NodeList partids = rootElement.getElementsByTagName("partid");
        if (partids != null && partids.getLength() > 0) {
            response.setPartidValue(partids.item(0).getTextContent());
        }

        NodeList sids = rootElement.getElementsByTagName("sid");
        if (sids != null && sids.getLength() > 0) {
            response.setSidValue(sids.item(0).getTextContent());
        }

        NodeList mailsids = rootElement.getElementsByTagName("mailsid");
        if (mailsids != null && mailsids.getLength() > 0) {
            response.setMailsidValue(mailsids.item(0).getTextContent());
        }

        NodeList guids = rootElement.getElementsByTagName("guid");
        if (guids != null && guids.getLength() > 0) {
            response.setGuidValue(guids.item(0).getTextContent());
        }

        // The result is never null; it may hold only some fields, or none, if the reply lacks the
        // expected tags.
        return response;
    }

}
