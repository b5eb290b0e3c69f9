/*
 * Sends the entity's data as a UTF-8 POST body over HttpURLConnection, optionally through the HTTP
 * proxy reported by NetProxyInfoProxy, and writes the outcome back onto the same entity. send()
 * opens the connection, copies the entity's headers, writes the body and reads the response code.
 * On a 200 or 302 response, the body is read, gunzipped when the headers say gzip, decoded as
 * UTF-8 and handed to entity.decodeReceiveData(). Any other code marks the entity ERROR_SERVER.
 * catchException() turns an IOException message into TIMEOUT, ERROR_SERVER or ERROR_NET, and the
 * streams and connection are released in a finally block whatever happens.
 */
package mail139.umcsdk.framework.net.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import mail139.umcsdk.framework.lang.IOUtils;
import mail139.umcsdk.framework.lang.StringUtils;
import mail139.umcsdk.framework.net.ACommunication;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.NetLogs;
import mail139.umcsdk.framework.net.proxy.NetProxyInfo;
import mail139.umcsdk.framework.net.proxy.NetProxyInfoProxy;

public class PostCommunication302 extends ACommunication {
  /**
   * Connect and read timeouts are in milliseconds, so 30000 is 30 seconds for each phase.
   */
  private static int DEFAULT_CONNECT_TIMEOUT = 30000;
  private static int DEFAULT_READ_TIMEOUT = 30000;

  public PostCommunication302(AEntity entity) {
    super(entity);
  }

  @Override
  protected void send() throws IOException {
    InputStream is = null;
    OutputStream os = null;
    HttpURLConnection httpconn = null;
    int respcode;
    try {
      System.out.println("URL====="+entity.url);
      URL url = new URL(entity.url);

      NetProxyInfo netProxyInfo = NetProxyInfoProxy.getInstance().getNetProxyInfo();

      NetLogs.d_netstep(this.entity, "PostCommunication302", "", "Start->openConn");
       // A proxy is used only when one is returned and its host is non-empty; its port is passed
       // on unchecked.
       if ((netProxyInfo != null) && (!StringUtils.isEmpty(netProxyInfo.host))) {
          Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(netProxyInfo.host, netProxyInfo.port));
          httpconn = (HttpURLConnection) url.openConnection(proxy);
          System.out.println("Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(");          
       } else {
          httpconn = (HttpURLConnection) url.openConnection();
          System.out.println("httpconn = (HttpURLConnection) url.openConnection();");          
       }

      NetLogs.d_netstep(this.entity, "PostCommunication302", "", "openConn->Send");
      if (this.entity.httpHeaders != null) {
        NetLogs.d_netstep(this.entity, "PostCommunication302", "", "openConn->Send:set header");
        Map<String, String> httpmap = this.entity.httpHeaders;
        for (String key : httpmap.keySet()) {
          httpconn.addRequestProperty(key, httpmap.get(key));
        }
      }
      // addRequestProperty appends rather than replaces, so an Accept-Encoding value supplied in
      // the entity headers is kept alongside this one.
      httpconn.addRequestProperty("Accept-Encoding", "gzip,deflate");
      httpconn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
      httpconn.setReadTimeout(DEFAULT_READ_TIMEOUT);
      httpconn.setRequestMethod("POST");
      httpconn.setDoOutput(true);

      // Obtaining the output stream starts the request, so the headers, timeouts and method must
      // all be set before this call.
      os = httpconn.getOutputStream();
      byte abyte0[] = entity.getSendData().getBytes("UTF-8");
      os.write(abyte0, 0, abyte0.length);
      os.flush();

      NetLogs.d_netstep(this.entity, "PostCommunication302", "", "Send->Get");
      respcode = httpconn.getResponseCode();
      entity.http_ResponseCode = respcode;
      // Both 200 and 302 count as success here. For any other code the body is not read and
      // receiveData keeps its previous value.
      if (respcode != HttpURLConnection.HTTP_MOVED_TEMP && respcode != HttpURLConnection.HTTP_OK) {
        entity.sentStatus = "ERROR_SERVER";
      } else {
        entity.receiveHeaders = httpconn.getHeaderFields();
        is = httpconn.getInputStream();
        boolean iscompress = false;
        // Gzip is detected by searching the upper-cased string form of the header map; for example
        // {Content-Encoding=[gzip]} becomes CONTENT-ENCODING=[GZIP] and matches.
        String headerstr = entity.receiveHeaders.toString();
        if (headerstr != null) {
          headerstr = headerstr.toUpperCase();
          if (headerstr.indexOf("CONTENT-ENCODING=[GZIP]") != -1)
            iscompress = true;
        }
        byte abyte1[] = null;
        if (iscompress) {
          abyte1 = IOUtils.getGZipBytes(is);
        } else {
          abyte1 = IOUtils.getByteByStream(is);
        }
        // A null result from IOUtils is treated as an empty body, so receiveData becomes an empty
        // string.
        if (abyte1 == null)
          abyte1 = new byte[0];

        entity.receiveData = new String(abyte1, "UTF-8");
        // If decodeReceiveData throws, the SUCCESS status below is never set.
        entity.decodeReceiveData();

        entity.sentStatus = "SUCCESS";
      }
      NetLogs.d_netstep(this.entity, "PostCommunication302", "respcode:" + respcode, "Get->Finish");
    } finally {
      // Each close is guarded on its own, so a failure closing the input stream still lets the
      // output stream close and the connection disconnect.
      if (is != null)
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      if (os != null)
        try {
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      if (httpconn != null) {
        httpconn.disconnect();
      }
    }
  }

  @Override
  protected void catchException(IOException e) {
    e.printStackTrace();
    String msg = e.getMessage();
    if ((msg != null) && (msg.indexOf("Connection timed out") > -1)) {
      entity.sentStatus = "TIMEOUT";
    } else if ((msg != null) && (msg.indexOf("Connection refused") > -1)) {
      entity.sentStatus = "ERROR_SERVER";
    } else {
      entity.sentStatus = "ERROR_NET";
    }
  }

}
