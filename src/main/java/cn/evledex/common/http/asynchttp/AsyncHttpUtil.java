package cn.evledex.common.http.asynchttp;

import android.content.Context;

import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;
import cn.evledex.common.http.asynchttp.model.BaseResponse;
import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;
import cn.evledex.common.http.values.Priority;

import java.io.Serializable;
import java.util.Map;

/**
 * 异步请求包封装类
 *
 */
public class AsyncHttpUtil {

	/**
	 * 设置RequestHeader的User-Agent值
	 * @param userAgent
	 */ 
	public static void setUserAgent(String userAgent) {
		// The user agent is stored in HttpClientManager2, which also supplies the client for every
		// AsyncHttpRequest.
		HttpClientManager2.setUserAgent(userAgent);
	}
	
	/**
	 * 简单下载总入口
	 * @param url 文件下载URL
	 * @param filePath 下载后文件所保存路径
	 * @param fileName 文件存储名称
	 * @param downloadListener 下载回调的监听器
	 * @return 下载任务ID
	 */
	public static int simpleDownloadRequest(Context context, String url, String filePath,
			String fileName, IDownloadListener downloadListener) {
		// Downloads always run at normal priority. The returned id is the transfer id issued by
		// the file transfer manager.
		return FileTransferFactory.getFileTransferManager().simpleDownload(context, url, filePath, fileName, 
				Priority.normalPriority.getValue(), downloadListener);
	}
	
	/**
	 * 简单上传总入口
	 * @param url 文件上传到服务器的地址
	 * @param filePath 需要上传到服务器文件
	 * @param fileName 文件存储名称
	 * @param uploadListener 上传回调的监听器
	 * @return 上传任务ID
	 */
	public static int simpleUploadRequest(Context context, String url, String filePath,
			String fileName, IUploadListener uploadListener) {
		// Uploads always run at normal priority. The returned id is the transfer id issued by the
		// file transfer manager.
		return FileTransferFactory.getFileTransferManager().simpleUpload(context, url, filePath, fileName, 
				Priority.normalPriority.getValue(), uploadListener);
	}
	
	/**
	 * 发送Form表单请求（可设定http头，请求参数（包括url、body、form表单））
	 */
	public static AsyncHttpRequest simpleHttpFormRequest(Context context, String url, Map<String, String> postBodyParam, 
			Map<String, String> headParam, Map<String, String> formParams, int retryCount, ISimpleHttpRequestListener listener) {
		AsyncHttpRequest request = new AsyncHttpRequest();
		RequestParams2 param = new RequestParams2();
		// Body parameters go in through put and form parameters through putFormParam, both on the
		// same params object. How each kind is encoded is decided by RequestParams2.
		if (postBodyParam != null) {
			for (String key : postBodyParam.keySet()) {
				param.put(key, postBodyParam.get(key));
			}
		}
		if (headParam != null) {
			for (String key : headParam.keySet()) {
				request.addHeader(key, headParam.get(key));
			}
		}
		if (formParams != null) {
			for (String key : formParams.keySet()) {
				param.putFormParam(key, formParams.get(key));
			}
		}
		// Only a positive count overrides the thread default; 0 and -1 leave it unchanged.
		if (retryCount > 0) {
			request.setRetryCount(retryCount);
		}
		// This handler is passed directly to postWithHandler and is not stored in param.
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(listener);
		// The priority is fixed at 1 and set before posting, because execute reads it when it
		// creates the thread.
		request.setPriority(1);
		request.postWithHandler(url, param, handler);
		// The request has already started. The returned object is for cancel; headers added to it
		// now affect only later requests.
		return request;
	}
	

	/**
	 * 发送Form表单请求
	 */
	public static AsyncHttpRequest simpleHttpFormRequest(Context context, String url, Map<String, String> formParams, 
			int retryCount, ISimpleHttpRequestListener listener) {
		return simpleHttpFormRequest(context, url, null, null, formParams, retryCount, listener);
	}
	
	/**
	 * 发送Form表单请求
	 */
	public static AsyncHttpRequest simpleHttpFormRequest(Context context, String url, Map<String, String> formParams, 
			ISimpleHttpRequestListener listener) {
		// -1 means no retry override.
		return simpleHttpFormRequest(context, url, formParams, -1, listener);
	}
	
	/**
	 * get 请示 （异步）
	 * 
	 * @param url
	 *            请求地址
	 * @param listener
	 *            返回监听器
	 */
	public static AsyncHttpRequest simpleHttpRequest(Context context, String url,
			int retryCount, ISimpleHttpRequestListener listener) {
		// A null responseClass selects the plain-text handler path.
		return simpleHttpRequest(context, url, null, null, retryCount, null, listener, null);
	}
	
	/**
	 * get json 请示 （异步）
	 * 
	 * @param url
	 * 			请求地址
	 * @param responseClass
	 * 			返回类
	 * @param listener
	 * 			返回监听器
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleHttpRequest(Context context, String url,
			int retryCount, Class<M> responseClass, ISimpleJsonRequestListener<M> listener) {
		return simpleHttpRequest(context, url, null, null, retryCount, responseClass, null, listener);
	}
	
	/**
	 * get 请示 （异步）
	 * 
	 * @param url
	 *            请求地址
	 * @param listener
	 *            返回监听器
	 */
	public static AsyncHttpRequest simpleHttpRequest(Context context, String url, ISimpleHttpRequestListener listener) {
		return simpleHttpRequest(context, url, -1, listener);
	}
	
	/**
	 * get json 请示 （异步）
	 * 
	 * @param url
	 * 			请求地址
	 * @param responseClass
	 * 			返回类
	 * @param listener
	 * 			返回监听器
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleHttpRequest(Context context, String url,
			Class<M> responseClass, ISimpleJsonRequestListener<M> listener) {
		return simpleHttpRequest(context, url, null, null, -1, responseClass, null, listener);
	}
	
	/**
	 * get 请示 （异步）
	 * 
	 * @param url
	 *            请求地址
	 * @param getParam
	 *            请求参数
	 * @param headParam
	 *            http头
	 * @param retryCount
	 *            重试次数
	 * @param responseClass
	 *            返回类
	 * @param listener
	 *            返回监听器
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleHttpRequest(Context context, String url,
			Map<String, String> getParam, Map<String, String> headParam, int retryCount, Class<M> responseClass, 
			ISimpleHttpRequestListener listener, ISimpleJsonRequestListener<M> jsonListener) {
		AsyncHttpRequest request = new AsyncHttpRequest();
		AsyncHttpResponseHandler handler = null;
		RequestParams2 param = null;
		// A non-null responseClass selects JSON parsing with jsonListener and ignores listener. A
		// null responseClass uses listener and ignores jsonListener.
		if (responseClass != null) {
			handler = new JsonHttpResponseHandler<M>(responseClass, jsonListener);
			// For a GET these params carry only query parameters; no body is set.
			param = new JsonRequestParams<T>();
			param.setResponseHandler(handler);
		} else {
			handler = new AsyncHttpResponseHandler(listener);
			param = new RequestParams2();
		}
		if (getParam != null) {
			for (String key : getParam.keySet()) {
				param.put(key, getParam.get(key));
			}
		}
		if (headParam != null) {
			for (String key : headParam.keySet()) {
				request.addHeader(key, headParam.get(key));
			}
		}
		// Only a positive count overrides the thread default.
		if (retryCount > 0) {
			request.setRetryCount(retryCount);
		}
		request.setPriority(1);
		request.getWithHandler(url, param, handler);
		return request;
	}
	
	/**
	 * post 请示 （异步）
	 * 
	 * @param url
	 *            请求地址
	 * @param reqObj
	 *            请求参数对象（任意一个实现Serializable接口的对象）
	 * @param responseClass
	 *            返回类
	 * @param responseJsonListener
	 *            回调监听器
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleJsonRequest(Context context, 
			String url, T reqObj, Class<M> responseClass, int retryCount,
			ISimpleJsonRequestListener<M> responseJsonListener) {
		return simpleJsonRequest(context, url, reqObj, responseClass, retryCount, null, null, responseJsonListener);
	}
	
	/**
	 * post 请示 （异步）
	 * 
	 * @param url
	 *            请求地址
	 * @param reqObj
	 *            请求参数对象（任意一个实现Serializable接口的对象）
	 * @param responseClass
	 *            返回类
	 * @param headParam
	 *            http头
	 * @param responseJsonListener
	 *            回调监听器
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleJsonRequest(Context context, 
			String url, T reqObj, Class<M> responseClass,
			int retryCount, Map<String, String> headParam,
			ISimpleJsonRequestListener<M> responseJsonListener) {
		return simpleJsonRequest(context, url, reqObj, responseClass, retryCount, null, headParam, responseJsonListener);
	}
	
	/**
	 * post 请示 （异步）
	 * 
	 * @param url
	 *            请求地址
	 * @param reqObj
	 *            请求参数对象（任意一个实现Serializable接口的对象）
	 * @param responseClass
	 *            返回类
	 * @param getParam
	 *            get请求形式所带参数
	 * @param headParam
	 *            http头
	 * @param responseJsonListener
	 *            回调监听器
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleJsonRequest(Context context, 
			String url, T reqObj,  Class<M> responseClass,
			int retryCount, Map<String, String> getParam, Map<String, String> headParam,
			ISimpleJsonRequestListener<M> responseJsonListener) {
		AsyncHttpRequest request = new AsyncHttpRequest();
		// The JSON body comes from reqObj. The handler is stored in param and is also passed to
		// post.
		RequestParams2 param = new JsonRequestParams<T>();
		JsonHttpResponseHandler<M> handler = new JsonHttpResponseHandler<M>(
				responseClass, responseJsonListener);
		((JsonRequestParams<T>)param).setBody(reqObj);
		param.setResponseHandler(handler);
		if (getParam != null) {
			for (String key : getParam.keySet()) {
				param.put(key, getParam.get(key));
			}
		}
		if (headParam != null) {
			for (String key : headParam.keySet()) {
				request.addHeader(key, headParam.get(key));
			}
		}
		// Only a positive count overrides the thread default.
		if (retryCount > 0) {
			request.setRetryCount(retryCount);
		}
		request.setPriority(1);
		// execute sets Content-Type to application/json, but a Content-Type entry in headParam is
		// applied after it and wins.
		request.post(url, param, "application/json", handler);
		return request;
	}
	
	/**
	 * post 请示 （异步）
	 * 
	 * @param url
	 *            请求地址
	 * @param reqObj
	 *            请求参数对象（任意一个实现Serializable接口的对象）
	 * @param responseClass
	 *            返回类
	 * @param responseJsonListener
	 *            回调监听器
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleJsonRequest(Context context, 
			String url, T reqObj, Class<M> responseClass,
			ISimpleJsonRequestListener<M> responseJsonListener) {
		// -1 means no retry override.
		return simpleJsonRequest(context, url, reqObj, responseClass, -1, responseJsonListener);
	}
	
	/**
	 * post 请示 （异步）
	 * 
	 * @param url
	 *            请求地址
	 * @param reqObj
	 *            请求参数对象（任意一个实现Serializable接口的对象）
	 * @param responseClass
	 *            返回类
	 * @param headParam
	 *            http头
	 * @param responseJsonListener
	 *            回调监听器
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> AsyncHttpRequest simpleJsonRequest(Context context, 
			String url, T reqObj, Class<M> responseClass, Map<String, String> headParam,
			ISimpleJsonRequestListener<M> responseJsonListener) {
		// -1 means no retry override, and there are no query parameters.
		return simpleJsonRequest(context, url, reqObj, responseClass, -1, null, headParam, responseJsonListener);
	}
	
	/**
	 * post 请示 （异步）
	 * 
	 * @param url
	 *            请求地址
	 * @param reqObjStr
	 *            请求内容
	 * @param responseListener
	 *            回调监听器
	 */
	public static <T extends Serializable> AsyncHttpRequest simplePostRequest(Context context, 
			String url, String reqObjStr, int retryCount,
			ISimpleHttpRequestListener responseListener) {
		// No form parameters and no extra headers.
		return simplePostRequest(context, url, reqObjStr, retryCount, null, null, responseListener);
	}
	
	/**
	 * post 请示 （异步）
	 * 
	 * @param url
	 *            请求地址
	 * @param reqObjStr
	 *            请求内容
	 * @param responseListener
	 *            回调监听器
	 */
	public static <T extends Serializable> AsyncHttpRequest simplePostRequest(Context context, 
			String url, String reqObjStr,
			ISimpleHttpRequestListener responseListener) {
		// -1 means no retry override.
		return simplePostRequest(context, url, reqObjStr, -1, responseListener);
	}
	
	/**
	 * post 请示 （异步）
	 * 
	 * @param url
	 *            请求地址
	 * @param reqObjStr
	 *            请求内容
	 * @param postParam
	 *            post请求形式所带参数
	 * @param headParam
	 *            http头
	 * @param responseListener
	 *            回调监听器
	 */
	public static <T extends Serializable> AsyncHttpRequest simplePostRequest(Context context,
			String url, String reqObjStr, int retryCount, Map<String, String> postParam, 
			Map<String, String> headParam, ISimpleHttpRequestListener responseListener) {
		AsyncHttpRequest request = new AsyncHttpRequest();
		// reqObjStr is sent through SimplePostRequestParams. The casts below hold because param is
		// created with this type.
		RequestParams2 param = new SimplePostRequestParams();
		if (postParam != null) {
			for (String key : postParam.keySet()) {
				param.put(key, postParam.get(key));
			}
		}
		if (headParam != null) {
			for (String key : headParam.keySet()) {
				request.addHeader(key, headParam.get(key));
			}
		}
		// Only a positive count overrides the thread default.
		if (retryCount > 0) {
			request.setRetryCount(retryCount);
		}
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(responseListener);
		((SimplePostRequestParams) param).setResponseHandler(handler);
		((SimplePostRequestParams) param).setRequestStr(reqObjStr);
		request.setPriority(1);
		request.postWithHandler(url, param, handler);
		return request;
	}
}
