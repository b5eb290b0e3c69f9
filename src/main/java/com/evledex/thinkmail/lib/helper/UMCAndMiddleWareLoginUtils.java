/*
 * Builds XML login payloads from request beans, posts them over HTTP, parses JSON login replies
 * into LoginReturnBean objects, and fills and saves Account objects from provider templates held
 * in an XML resource. The string from buildMiddleWareXML matches the sendData parameter of
 * sendMiddlewareLogin, and a JSON body returned by that call can be parsed with analysisLoginJson.
 * findProviderForDomain yields the Provider whose incoming and outgoing templates
 * mail139LoginSetup copies into an Account, and save139LoginAccount persists such an account. The
 * only fields are the two timeout constants, so the class shares no mutable state;
 * findProviderForDomain and mail139LoginSetup are instance methods, and the rest are static.
 */
package com.evledex.thinkmail.lib.helper;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.httpmail.control.entity.LoginReturnAliases;
import com.evledex.thinkmail.lib.httpmail.control.entity.LoginReturnBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.LoginReturnConfig;
import com.evledex.thinkmail.lib.httpmail.control.entity.LoginReturnConfigs;
import com.evledex.thinkmail.lib.httpmail.control.entity.Mail139AuthBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.MiddleWareBean;
import com.evledex.thinkmailsdk.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * 统一认证账户登录
 * 中间件登录
 */
public class UMCAndMiddleWareLoginUtils {
	/**
	 * Connect timeout in milliseconds (10 seconds), shared by sendMiddlewareLogin and
	 * sendOauthToken.
	 */
	private static final int		HTTP_TIMEOUT			= 10000;
	/**
	 * Read timeout in milliseconds (8 seconds) for each blocking read on the response stream of
	 * both HTTP methods.
	 */
	private static final int		HTTP_READ_TIMEOUT		= 8000;

    /**
	 * buildMiddleWareXML	封装信息进去
	 * 
	 * @param middleWareBean
	 * @return
	 */
	public static String buildMiddleWareXML(MiddleWareBean middleWareBean) {
		// The serializer writes straight into strWriter, so the returned text is whatever was
		// written before any exception; such exceptions are only printed, and in that case a
		// partial document comes back instead of an exception reaching the caller.
		StringWriter strWriter = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(strWriter);
			// Emits an XML declaration with encoding utf-8 and standalone set, before the root
			// object element that holds one named string element per bean field, in the order
			// below.
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "object");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "clientId");
			serializer.text(middleWareBean.getClientId());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "timeToken");
			serializer.text(middleWareBean.getTimeToken());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "_lv");
			serializer.text(middleWareBean.get_lv());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "version");
			serializer.text(middleWareBean.getVersion());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "loginType");
			serializer.text(middleWareBean.getLoginType());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "loginName");
			serializer.text(middleWareBean.getLoginName());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "loginPassword");
			serializer.text(middleWareBean.getLoginPassword());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "createAutoLoginSecretKey");
			serializer.text(middleWareBean.getCreateAutoLoginSecretKey());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "autoSecretKey");
			serializer.text(middleWareBean.getAutoSecretKey());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "sid");
			serializer.text(middleWareBean.getSid());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "rmkey");
			serializer.text(middleWareBean.getRmkey());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "verifyCode");
			serializer.text(middleWareBean.getVerifyCode());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "verifyAgentId");
			serializer.text(middleWareBean.getVerifyAgentId());
			serializer.endTag(null, "string");

			// endDocument flushes the serializer, so every written tag has reached strWriter by
			// the time it is read at the return.
			serializer.endTag(null, "object");
			serializer.endDocument();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println(serializer.toString());

		return strWriter.toString();
	}

	/**
	 * Uses the same object and named-string layout as buildMiddleWareXML, for ten fields. Some
	 * element names differ from their getters: passId comes from getPassid and extContent from
	 * getExParam. The mobileNumber and userId set by initializeMail139AuthBean are not written.
	 */
	public static String build139AuthXML(Mail139AuthBean mail139AuthBean) {
		StringWriter strWriter = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(strWriter);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "object");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "uid");
			serializer.text(mail139AuthBean.getUid());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "passId");
			serializer.text(mail139AuthBean.getPassid());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "artifact");
			serializer.text(mail139AuthBean.getArtifact());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "needLogin");
			serializer.text(mail139AuthBean.getNeedLogin());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "checkType");
			serializer.text(mail139AuthBean.getCheckType());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "channel");
			serializer.text(mail139AuthBean.getChannel());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "successfulUrl");
			serializer.text(mail139AuthBean.getSuccessfulUrl());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "failedUrl");
			serializer.text(mail139AuthBean.getFailedUrl());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "extContent");
			serializer.text(mail139AuthBean.getExParam());
			serializer.endTag(null, "string");

			serializer.startTag(null, "string");
			serializer.attribute(null, "name", "checkResultType");
			serializer.text(mail139AuthBean.getCheckResultType());
			serializer.endTag(null, "string");

			serializer.endTag(null, "object");
			serializer.endDocument();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println(serializer.toString());

		return strWriter.toString();
	}

	/**
	 * 中间件登录
	 * 
	 * @param url
	 *            URL地址
	 * @param sendData
	 *            发送的内容
	 * @return 返回的json
	 */
	public static String sendMiddlewareLogin(String url, String sendData) {
		// Returns the body only for HTTP 200, with each line ending in "\n". A reply of "a\r\nb"
		// therefore comes back as "a\nb\n". It returns null for any other status, a malformed URL,
		// or any IOException, timeouts included.
		URL requestUrl;
		OutputStream outputStream = null;
		BufferedReader responseReader = null;
		try {
			requestUrl = new URL(url);
			System.out.println("middleware_login_url = " + url);
			HttpURLConnection httpconn = (HttpURLConnection) requestUrl.openConnection();
			httpconn.setConnectTimeout(HTTP_TIMEOUT);// 设置连接超时时间
			httpconn.setReadTimeout(HTTP_READ_TIMEOUT);// 设置读取数据超时时间
			httpconn.setDoOutput(true);// 需要输出
			httpconn.setDoInput(true);// 需要输入
			httpconn.setUseCaches(false);// 不允许缓存
			httpconn.setRequestProperty("Content-Type", "application/xml");
			httpconn.setRequestMethod("POST");// 设置POST方式连接
			// getOutputStream connects and commits the request headers, so the timeouts, content
			// type and method above must all be set before this call.
			outputStream = httpconn.getOutputStream();
			// 发送内容
			if (sendData != null) {
				// When sendData is null, nothing is written and the POST goes out with an empty
				// body.
				byte[] datas = sendData.getBytes("UTF-8");
				outputStream.write(datas, 0, datas.length);
				outputStream.flush();
			}
			// Closing the stream ends the request body before getResponseCode waits for the
			// server's reply.
			outputStream.close();
			// 如果请求响应码是200，则表示成功
			if (HttpURLConnection.HTTP_OK == httpconn.getResponseCode()) {
				// 得到响应流
				StringBuffer sb = new StringBuffer();
				// 将响应流转换成字符串
				responseReader = new BufferedReader(
						new InputStreamReader(httpconn.getInputStream(), "utf-8"));
				
				
				String line;
				// readLine drops each line terminator, and the append puts back a single "\n".
				while ((line = responseReader.readLine()) != null) {
					sb.append(line).append("\n");
				}
				
				responseReader.close();
				
				return sb.toString();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes whatever is still open on every exit path; responseReader is non-null only
			// when the 200 branch was reached.
			try {
				if (outputStream != null)
					outputStream.close();
				if (responseReader != null)
					responseReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 139邮箱accessToken 获取
	 *
	 * @param url
	 * @return
	 */
	public static String sendOauthToken(String url) {
		// No request method is set, but with setDoOutput(true) the call to getOutputStream makes
		// HttpURLConnection send a POST with an empty body. It returns the whole body decoded as
		// UTF-8 for HTTP 200, and null otherwise or on a malformed URL or IOException.
		URL sendUrl = null;
		InputStream inputStream = null;
		ByteArrayOutputStream bufferStream = null;
		String result = null;
		try {
			sendUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) sendUrl.openConnection();
			conn.setConnectTimeout(HTTP_TIMEOUT);// 设置连接超时时间
			conn.setReadTimeout(HTTP_READ_TIMEOUT);// 设置读取数据超时时间
			conn.setDoInput(true);// 需要输入
			conn.setDoOutput(true);// 需要输出
			// Opening and closing the output stream sends the empty body and completes the request
			// before the response code is read.
			conn.getOutputStream().flush();
			conn.getOutputStream().close();

			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				// 得到响应流
				inputStream = conn.getInputStream();
				// 将响应流转换成字符串
				result = "";
				int len = 0;
				byte[] buffer = new byte[1024];
				bufferStream = new ByteArrayOutputStream();
				// Copies the stream in chunks of up to 1024 bytes until read returns -1. A
				// 2500-byte body is read as 1024, 1024 and 452 bytes. Decoding runs once over the
				// full array, so multibyte characters split across chunks still decode correctly.
				while (true) {
					if ((len = inputStream.read(buffer)) == -1) {
						break;
					}
					bufferStream.write(buffer, 0, len);
				}
				bufferStream.close();
				inputStream.close();
				byte[] fileByte = bufferStream.toByteArray();
				result = new String(fileByte, "UTF-8");
				return result;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferStream != null)
					bufferStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 139邮箱 初始化Mail139AuthBean类
	 *
	 * @return Mail139AuthBean
	 */
	public static Mail139AuthBean initializeMail139AuthBean(String mobileNumber,
															String passid, String uid, String userId, String artifact,
															String exParam) {
		// Sets only these six fields. The needLogin, checkType, channel, successfulUrl, failedUrl
		// and checkResultType values that build139AuthXML writes stay at the bean's own values
		// unless they are set elsewhere.
		Mail139AuthBean bean = new Mail139AuthBean();
		bean.setMobileNumber(mobileNumber);
		bean.setPassid(passid);
		bean.setUid(uid);
		bean.setUserId(userId);
		bean.setArtifact(artifact);
		bean.setExParam(exParam);
		return bean;
	}

	/**
	 * Fills in the account from the provider templates (the store URI's host read through the
	 * "server_hosts" setting) and folder names from resources. It always returns true.
	 */
	public boolean mail139LoginSetup(Context context, Provider mProvider, Account mAccount, String email, String smsCode) {
		String storeUri;
        String host = mProvider.incomingUriTemplate.getHost();
        storeUri = mProvider.incomingUriTemplate.toString().replace(host, LibCommon.getServerHost(host)) + "::::" + email + "::::" + smsCode;
        mAccount.setEmail(email);
        mAccount.setStoreUri(storeUri);
        mAccount.setTransportUri(mProvider.outgoingUriTemplate.toString());
        mAccount.setFolderDisplayMode(Account.FolderMode.ALL);
        mAccount.setDraftsFolderName(context.getString(R.string.special_mailbox_name_drafts));
        mAccount.setTrashFolderName(context.getString(R.string.special_mailbox_name_trash));
        mAccount.setArchiveFolderName(context.getString(R.string.special_mailbox_name_archive));
        mAccount.setSpamFolderName(context.getString(R.string.special_mailbox_name_spam));
        mAccount.setSentFolderName(context.getString(R.string.special_mailbox_name_sent));
        mAccount.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
        return true;
    }

    /**
     * The result depends on the reply. It is a fully filled bean when code is "S_OK", and a bean
     * with no fields set when code is any other value or an empty string. It is null when the text
     * is not JSON or a required key is missing. A numeric field whose text does not parse throws
     * NumberFormatException out of this method, because only JSONException is caught.
     */
    public static LoginReturnBean analysisLoginJson(String loginReturnJsonString) {
        LoginReturnBean bean = null;
        try {
            bean = new LoginReturnBean();
            LoginReturnAliases loginReturnAliases = new LoginReturnAliases();
            LoginReturnConfigs loginReturnConfigs = new LoginReturnConfigs();
            List<LoginReturnConfig> loginConfigs = new ArrayList<LoginReturnConfig>();
            JSONObject jsonObject = new JSONObject(loginReturnJsonString);
            // getString throws JSONException when "code" is absent, which sends control to the
            // catch and yields null.
            String code = jsonObject.getString("code");
            if (code != null && !code.equals("")) {
                if (code.equals("S_OK")) {
                    JSONObject vJsonObject = (JSONObject) jsonObject.get("var");
                    bean.setUin(vJsonObject.getString("uin"));
                    bean.setUerNumber(vJsonObject.getString("userNumber"));
                    bean.setPartid(vJsonObject.getString("partid"));
                    bean.setSid(vJsonObject.getString("sid"));
                    bean.setRmkey(vJsonObject.getString("rmkey"));
                    bean.setMaildomain(vJsonObject.getString("maildomain"));
                    // getString returns the text of a JSON number too, so "prov": 1 and "prov":
                    // "1" both parse to 1.
                    bean.setProv(Integer.parseInt(vJsonObject.getString("prov")));
                    bean.setAreacode(Integer.parseInt(vJsonObject.getString("areacode")));
                    bean.setServiceItem(vJsonObject.getString("serviceItem"));
                    bean.setCardType(Integer.parseInt(vJsonObject.getString("cardType")));
                    bean.setServiceIds(vJsonObject.getString("serviceIds"));
                    bean.setServiceItems(vJsonObject.getString("serviceitems"));
                    bean.setDefaultSender(Integer.parseInt(vJsonObject.getString("defaultSender")));
                    bean.setLastlonginttime(vJsonObject.getString("lastlogintime"));
                    bean.setLastlonginip(vJsonObject.getString("lastloginip"));
                    bean.setUserLevel(vJsonObject.getString("userLevel"));
                    bean.setLevelimg(vJsonObject.getString("levelimg"));
                    bean.setEffectIntergal(Integer.parseInt(vJsonObject.getString("effectIntergal")));
                    bean.setWeathercode(Integer.parseInt(vJsonObject.getString("weathercode")));
                    bean.setUserType(Integer.parseInt(vJsonObject.getString("userType")));
                    bean.setUserAttrType(Integer.parseInt(vJsonObject.getString("userAttrType")));
                    bean.setTrueName(vJsonObject.getString("trueName"));
                    JSONObject aJsonObject = vJsonObject.getJSONObject("aliases");
                    loginReturnAliases.setAliasName(aJsonObject.getString("aliasName"));
                    loginReturnAliases.setAliasFetion(aJsonObject.getString("alaisFetion"));
                    JSONArray cJsonArray = vJsonObject.getJSONArray("configs");
                    // Each array entry becomes one LoginReturnConfig, kept in array order; an
                    // empty "configs" array gives an empty list.
                    int count = cJsonArray.length();
                    for (int index = 0; index < count; index++) {
                        LoginReturnConfig loginReturnConfig = new LoginReturnConfig();
                        JSONObject jObject = cJsonArray.getJSONObject(index);
                        loginReturnConfig.setId(Integer.parseInt(jObject.getString("id")));
                        loginReturnConfig.setVall(jObject.getString("val1"));
                        loginReturnConfig.setVal2(jObject.getString("val2"));
                        loginReturnConfig.setType(Integer.parseInt(jObject.getString("type")));
                        loginConfigs.add(loginReturnConfig);
                    }
                    loginReturnConfigs.setLoginReturnConfig(loginConfigs);
                    bean.setLoginReturnAliases(loginReturnAliases);
                    bean.setLoginReturnConfigs(loginReturnConfigs);
                }
            }
        } catch (JSONException e) {
            bean = null;
            e.printStackTrace();
        }
        return bean;
    }

	public static void save139LoginAccount(final Context context, final Account mAccount) {
		// The description is taken from the email, so the email must already be set on the
		// account, as mail139LoginSetup does.
		mAccount.setDescription(mAccount.getEmail());
		mAccount.setAutomaticCheckIntervalMinutes(30);
		// This first save runs before the controller is created, so the account is stored even if
		// controller creation or the server check fails.
		mAccount.save(Preferences.getPreferences(context));
		ThinkMailSDKManager.setServicesEnabled(context);
		Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(mAccount);
		IMessagingController controller = null;
		try {
			controller = IMessagingControllerFactory
					.create(mAccount, ThinkMailSDKManager.instance.getApplication());
			controller.updateAccountIsOurServer(mAccount, new MessagingListener() {
				public void searchAccountOurServerStarted(Account account) {
					super.searchAccountOurServerStarted(account);
				}

				public void searchAccountOurServerFailed(Account account) {
					super.searchAccountOurServerFailed(account);
				}

				public void searchAccountOurServerSucceed(Account account) {

					// Only a result of exactly 1 takes this branch. It turns off the interval with
					// -1 and binds the uid; any other value restores the 30-minute interval and
					// unbinds. Both branches then save again.
					if (mAccount.isOurServer(Preferences.getPreferences(
							ThinkMailSDKManager.instance.getApplication()))==1) {
						mAccount.setAutomaticCheckIntervalMinutes(-1);
						LibCommon.bindUid(mAccount);
					} else {
						mAccount.setAutomaticCheckIntervalMinutes(30);
						LibCommon.unBindUid(mAccount);
					}
					mAccount.save(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
					super.searchAccountOurServerSucceed(account);
				}
			});
		} catch (Exception ex) {
			// Failures from the factory or the update call are written to a file with the
			// controller, which is still null if creation failed, and the store URI.
			EvtLogUtil
					.writeExceptionToFile(ex, "[save139LoginAccount]controller:" + controller + "//storeuri:"
							+ (mAccount != null ? mAccount.getStoreUri(): null));
		}
	}

	/**
	 * Scans the resource for the first provider element whose domain matches without regard to
	 * case, so "Example.COM" matches domain="example.com". That element's incoming and outgoing
	 * children fill the templates, and the method returns at its closing tag. It returns null when
	 * no provider matches or on any exception.
	 */
	public Provider findProviderForDomain(Context context ,String domain, int providersId) {
		try {
			XmlResourceParser xml = context.getResources().getXml(providersId);
			int xmlEventType;
			Provider provider = null;
			while ((xmlEventType = xml.next()) != XmlResourceParser.END_DOCUMENT) {
				if (xmlEventType == XmlResourceParser.START_TAG && "provider".equals(xml.getName())
						&& domain.equalsIgnoreCase(getXmlAttribute(xml, "domain",context))) {
					provider = new Provider();
					provider.id = getXmlAttribute(xml, "id",context);
					provider.label = getXmlAttribute(xml, "label",context);
					provider.domain = getXmlAttribute(xml, "domain",context);
					provider.note = getXmlAttribute(xml, "note",context);
				} else if (xmlEventType == XmlResourceParser.START_TAG && "incoming".equals(xml.getName()) && provider != null) {
					// A missing uri attribute gives null here, and the resulting exception from
					// the URI constructor is caught below, so the method returns null.
					provider.incomingUriTemplate = new URI(getXmlAttribute(xml, "uri",context));
					provider.incomingUsernameTemplate = getXmlAttribute(xml, "username",context);

				} else if (xmlEventType == XmlResourceParser.START_TAG && "outgoing".equals(xml.getName()) && provider != null) {
					provider.outgoingUriTemplate = new URI(getXmlAttribute(xml, "uri",context));
					provider.outgoingUsernameTemplate = getXmlAttribute(xml, "username",context);
				} else if (xmlEventType == XmlResourceParser.END_TAG && "provider".equals(xml.getName()) && provider != null) {
					return provider;
				}
			}
		} catch (Exception e) {
			LogUtil.e("ThinkMail", "Error while trying to load provider settings.", e);
		}
		return null;
	}

	private String getXmlAttribute(XmlResourceParser xml, String name, Context context) {
		// A resource reference such as a string resource gives a non-zero id, which is resolved
		// through the context. A literal attribute gives 0 and is returned as written; a missing
		// attribute also gives 0 and then null.
		int resId = xml.getAttributeResourceValue(null, name, 0);

		if (resId == 0) {
			return xml.getAttributeValue(null, name);
		} else {
			return context.getString(resId);
		}
	}

	/**
	 * 去掉86
	 * 
	 * @param telNumber
	 * @return
	 */
	private static String defuseTelNumber86(String telNumber) {
		// Input that is empty or no longer than 2 characters yields "". A leading "86" is removed
		// only from longer input, so "86123" becomes "123", while "86" and "12" both become "". A
		// null argument throws NullPointerException.
		String _telPhoneNumber = "";
		if (!(telNumber.equals("")) && telNumber.length() > 2) {
			if (telNumber.substring(0, 2).equals("86")){
				_telPhoneNumber = telNumber.substring(2,telNumber.length());
			}
			else{
				_telPhoneNumber = telNumber;
			}
				
		}
		return _telPhoneNumber;
	}

}
