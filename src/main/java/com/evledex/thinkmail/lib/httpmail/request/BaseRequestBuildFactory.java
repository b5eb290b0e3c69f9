/*
 * Fluent builder for authenticated requests to the mail web interface. A Wizard is created for an
 * account, which seeds the Cookie header from the account's RmKey. Callers then set the function
 * name, URL parameters, body, response class and listeners, and sendRequest turns these into a
 * BaseRequest and queues it through VolleyConnectManager without waiting. Setters may be called in
 * any order but must come before sendRequest, which reads the state current at that moment.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.helper.net.HttpUrlHelper;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.entity.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class BaseRequestBuildFactory {
	public static final class Wizard<T extends BaseEntity> {
		/**
		 * Default server path, replaced by setDomain.
		 */
		private String domain = "http://mail.example/RmWeb/mail";
		private Account mAccount;
		private String func;
		private String body;
		private Map<String, String> head = new HashMap<String, String>();
		private Map<String, String> urlParame = new HashMap<String, String>();
		/**
		 * Unchecked cast; responses are parsed as BaseEntity until setClass supplies a subclass.
		 */
		private Class<T> class1 = (Class<T>) BaseEntity.class;
		private Response.Listener<T> listener;
		private Response.CommonListener commonListener;
		private Preferences preferences;

		/**
		 * Requires a non-null account and an initialized ThinkMailSDKManager application, since
		 * both are dereferenced here.
		 */
		public Wizard(Account account) {
			this.mAccount = account;
			// 获取Preferences对象
			preferences = Preferences
					.getPreferences(ThinkMailSDKManager.instance
							.getApplication());
			// 设置安全认证
			head.put("Cookie", mAccount.getRmKey(preferences));
		}

		/**
		 * The same key replaces the earlier value, so addHead("Cookie", ...) overrides the session
		 * cookie set in the constructor.
		 */
		public Wizard<T> addHead(String key, String value) {
			head.put(key, value);
			return this;
		}

		/**
		 * 设置服务器路径
		 * 
		 * @param domain
		 * @return
		 */
		public Wizard<T> setDomain(String domain) {
			this.domain = domain;
			return this;
		}

		public Wizard<T> addUrlParame(String key, String value) {
			this.urlParame.put(key, value);
			return this;
		}

		/**
		 * 设置功能名
		 * 
		 * @param func
		 *            功能名
		 * @return
		 */
		public Wizard<T> setFunc(String func) {
			this.func = func;
			return this;
		}

		/**
		 * 设置请求体
		 * 
		 * @param body
		 * @return
		 */
		public Wizard<T> setBody(String body) {
			this.body = body;
			return this;
		}

		/**
		 * 类名
		 * 
		 * @param class1
		 *            类名
		 * @return
		 */
		public Wizard<T> setClass(Class<T> class1) {
			this.class1 = class1;
			return this;
		}

		/**
		 * 设置事件
		 * 
		 * @param listener
		 * @return
		 */
		public Wizard<T> setListener(Response.Listener<T> listener) {
			this.listener = listener;
			return this;
		}

		public Wizard<T> setCommonListener(Response.CommonListener commonListener) {
			this.commonListener = commonListener;
			return this;
		}

		/**
		 * 调用此函数发起请求。请求到队列，不等待结果。
		 * 
		 * @return 请求的请求对象，在取消操作时会用到。不需要叫不用接。
		 */
		public Request<T> sendRequest() {
			// Domain, function name and urlParame are combined by HttpUrlHelper into the final
			// URL.
			String url = HttpUrlHelper.getUrlWithFuncAndValue(domain, func,
					urlParame);
			Request<T> request = new BaseRequest<T>(url, mAccount, class1, head,
					body, listener, commonListener);
			VolleyConnectManager.addRequest(request);
			return request;// 返回请求对象。
		}
	}

	/**
	 * Returns a raw Wizard typed for BaseEntity; callers narrow the response type with setClass.
	 */
	public static Wizard newInstance(Account account) {
		return new Wizard<BaseEntity>(account);
	}
}
