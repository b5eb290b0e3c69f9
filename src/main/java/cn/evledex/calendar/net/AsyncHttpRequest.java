/*
 * Runs one HTTP request for an entity on whatever thread executes this Runnable and records the
 * outcome on that entity. run() calls the inherited sendEntity(); send() and catchException()
 * override ACommunication hooks. send() retries makeRequest() under the client's retry handler and
 * wraps the final failure in a ConnectException. catchException() turns an IOException message
 * into a status. Thread interruption is checked before and after the call, so an interrupted
 * request leaves the entity untouched.
 */
package cn.evledex.calendar.net;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.framework.net.ACommunication;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.NetConstants;
import cn.evledex.library.app.BaseApplication;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

class AsyncHttpRequest extends ACommunication implements Runnable {
	private final AbstractHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    
    /**
     * Kept as a field so the retry handler sees a running total; the first retry is asked with 1.
     */
    private int executionCount;

    public AsyncHttpRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request, AEntity entity) {
    	super(entity);
    	this.client = client;
    	this.context = context;
        this.request = request;
    }

    @Override
    public void run() {
    	sendEntity();
    }

    /**
     * Performs the service invocation in the HTTP client.
     * @throws IOException
     */
    private void makeRequest() throws IOException {
    	if(!Thread.currentThread().isInterrupted()) {
    		try {
				HttpResponse response = client.execute(request, context);
				// A response that arrives after interruption is dropped without touching the
				// entity.
				if(!Thread.currentThread().isInterrupted()){
					if(null != entity){
                        StatusLine status = response.getStatusLine();
                        String responseBody = null;
                        HttpEntity temp = response.getEntity();
                        if (temp != null) {
                            // The body is buffered and read as UTF-8. It stays null when the
                            // response has no entity, for example a typical 204.
                            responseBody = EntityUtils.toString(new BufferedHttpEntity(temp), "UTF-8");
                        }

                        // 200, 201, 204 and 207 count as success. 401 becomes an authorization
                        // error, and every other code becomes a server error.
                        if (status.getStatusCode() == 200 || status.getStatusCode() == 201 ||
                                status.getStatusCode() == 204 || status.getStatusCode() == 207) {
                            // 登录请求时从Set-Cookie中取出RMKEY保存
                            if (CalendarHttpApiV1.isLoginRequest(request.getURI().getPath())) {
                                Header[] mCookies = response.getHeaders("Set-Cookie");
                                for (Header header: mCookies) {
                                    if (header.getValue().contains("RMKEY")) {
                                        String value = header.getValue();
                                        // Takes the text between the first '=' and the first ';';
                                        // "RMKEY=abc; Path=/" yields "abc". Only the first
                                        // matching header is used.
                                        String rmkey = value.substring(value.indexOf("=") + 1, value.indexOf(";"));
                                        CalendarSDK.getInstance(BaseApplication.CONTEXT).getCalAccount().setRmkey(rmkey);
                                        break;
                                    }
                                }
                            }

                            entity.receiveData = responseBody;
                            entity.sentStatus = NetConstants.SENT_STATUS_SUCCESS;
                            // receiveData and sentStatus are set before decoding because
                            // subclasses such as BaseDavAddCalendarEntity derive success from
                            // sentStatus inside decodeReceiveData.
                            entity.decodeReceiveData(responseBody);
                        } else if (status.getStatusCode() == 401) {
                            entity.sentStatus = NetConstants.SENT_STATUS_ERROR_AUTHORIZATION;
                        } else {
                            entity.sentStatus = NetConstants.SENT_STATUS_ERROR_SERVER;
                        }
					}
				}
			} catch(IOException e) {
				e.printStackTrace();
				// Once the thread is interrupted, an IOException is swallowed and makeRequest
				// returns normally.
				if(!Thread.currentThread().isInterrupted()) {
					throw e;
				}
			}
    	}
	}

	/**
     * Performs the service invocation in the HTTP client and handles the retry logic.
     * 
     * @throws ConnectException
     *             is wrapped by caller.
     */
	private void makeRequestWithRetries() throws ConnectException {
	    // Unknown-host, socket and socket-timeout failures end the loop at once (ConnectException
	    // is a SocketException). Any other IOException, or an NPE wrapped as one, lets the
	    // client's retry handler decide. A successful makeRequest returns directly.
	    boolean retry = true;
	    IOException cause = null;
	    HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
	    while (retry ) {
	        try {
	             makeRequest();
	             return;
	        } catch (UnknownHostException e) {
	            cause = e;
	        	retry = false;
	        } catch(SocketException e) {
	            cause = e;
	            retry = false;
	        } catch(SocketTimeoutException e) {
	            cause = e;
	        	retry = false;
	        } catch(IOException e) {
	            cause = e;
	            //connection issues and malformed request
	            retry = retryHandler.retryRequest(cause, ++executionCount, context);
	        } catch(NullPointerException e) {
	            // HttpClient may throw an NPE on some occasions, treat it as an IOException
	            cause = new IOException("NPE in HttpClient" + e.getMessage());
	            retry = retryHandler.retryRequest(cause, ++executionCount, context);
	        }
	    }

	    // Reached only after retries stop. The last failure is kept as the cause, and the new
	    // exception itself has no message.
	    ConnectException ex = new ConnectException();
	    ex.initCause(cause);
	    throw ex;
	}
	
	@Override
    protected void send() throws IOException {
    	makeRequestWithRetries();
	}
	
	@Override
	protected void catchException(IOException exception) {
		// A message containing "Connection timed out" gives TIMEOUT and "Connection refused" gives
		// a server error. Anything else, including a null message, gives a network error.
		String tmp = exception.getMessage();
		if (null != tmp && tmp.indexOf("Connection timed out") > -1) {
			this.entity.sentStatus = NetConstants.SENT_STATUS_TIMEOUT;
		} else if(null != tmp && tmp.indexOf("Connection refused") > -1){
			this.entity.sentStatus = NetConstants.SENT_STATUS_ERROR_SERVER;
		} else {
			this.entity.sentStatus = NetConstants.SENT_STATUS_ERROR_NET;
		}
	}
}
