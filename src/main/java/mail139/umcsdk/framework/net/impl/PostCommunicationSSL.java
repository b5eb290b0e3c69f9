/*
 * Sends the entity's data as a UTF-8 POST over HTTPS and records the result on the entity, with
 * TLS setup done first. Each send() installs process-wide HttpsURLConnection defaults: a socket
 * factory from an SSLContext built around MyX509TrustManager, and the MyHostnameVerifier instance.
 * Both of these only forward to the platform's default trust manager and hostname verifier. Only a
 * 200 response is read; its body is gunzipped when flagged, decoded as UTF-8 and passed to
 * decodeReceiveData(). A blank send body is not written, and an IOException is mapped to a status
 * string by catchException().
 */
package mail139.umcsdk.framework.net.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import mail139.umcsdk.framework.lang.IOUtils;
import mail139.umcsdk.framework.lang.StringUtils;
import mail139.umcsdk.framework.net.ACommunication;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.NetLogs;
import mail139.umcsdk.framework.net.proxy.NetProxyInfo;
import mail139.umcsdk.framework.net.proxy.NetProxyInfoProxy;

public class PostCommunicationSSL extends ACommunication {
  private static int DEFAULT_CONNECT_TIMEOUT = 30000;
  private static int DEFAULT_READ_TIMEOUT = 30000;

  /**
   * Wraps the platform's default X509 trust manager and forwards every check to it. If no default
   * was found, each check throws CertificateException instead of passing.
   */
  static class MyX509TrustManager implements X509TrustManager {
    // Platform trust manager that all certificate checks are delegated to
    private final X509TrustManager defaultTrustManager = findDefaultTrustManager();

    /**
     * Initialising the factory with a null KeyStore makes it use the platform's default trust
     * store. The first X509TrustManager returned is used, and null is returned if there is none or
     * the lookup throws.
     */
    private static X509TrustManager findDefaultTrustManager() {
      try {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
          if (manager instanceof X509TrustManager) {
            return (X509TrustManager) manager;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    public void checkClientTrusted(
        X509Certificate[] x509Certificates, String s)
        throws CertificateException {
      if (defaultTrustManager == null) {
        throw new CertificateException("No default trust manager");
      }
      defaultTrustManager.checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(
        X509Certificate[] x509Certificates, String s)
        throws CertificateException {
      if (defaultTrustManager == null) {
        throw new CertificateException("No default trust manager");
      }
      defaultTrustManager.checkServerTrusted(x509Certificates, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      // With no delegate, an empty array is returned rather than null.
      return defaultTrustManager == null ? new X509Certificate[0] : defaultTrustManager.getAcceptedIssuers();
    }
  }

  /**
   * Forwards to the captured default verifier; if that was null, verify returns false for every
   * host.
   */
  static class MyHostnameVerifier implements HostnameVerifier {
    // Verifier that was the default before this class replaced it
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String s, SSLSession sslsession) {
      return defaultVerifier != null && defaultVerifier.verify(s, sslsession);
    }
  }

  /**
   * Both are created when the class initialises, which comes before any send() can run
   * initHostnameVerifier, so MyHostnameVerifier captures the verifier in place before the
   * replacement.
   */
  private static final MyX509TrustManager myX509TrustManager = new MyX509TrustManager();
  private static final MyHostnameVerifier myHostnameVerifier = new MyHostnameVerifier();

  /**
   * Sets JVM-wide HttpsURLConnection defaults, which affect every HTTPS connection opened
   * afterwards in the process, not only this one. If creating or initialising the SSLContext
   * fails, the socket factory stays as it was, but the hostname verifier is still replaced.
   */
  private static void initHostnameVerifier() {
    SSLContext sslcontext = null;
    try {
      sslcontext = SSLContext.getInstance("SSL");
      sslcontext.init(null, new X509TrustManager[] { myX509TrustManager }, new SecureRandom());
    } catch (Exception e) {
    }
    if (sslcontext != null) {
      HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
    }
    HttpsURLConnection.setDefaultHostnameVerifier(myHostnameVerifier);
  }

  public PostCommunicationSSL(AEntity entity) {
    super(entity);
  }

  @Override
  protected void send() throws IOException {
    InputStream is = null;
    // Runs on every send and before openConnection, because each HttpsURLConnection copies the
    // default socket factory and verifier when it is created.
    initHostnameVerifier();
    OutputStream os = null;
    HttpURLConnection httpconn = null;
    int respcode;
    try {
      URL url = new URL(entity.url);
      NetProxyInfo netProxyInfo = NetProxyInfoProxy.getInstance().getNetProxyInfo();
      NetLogs.d_netstep(this.entity, "PostCommunication", "", "Start->openConn");

      // The same proxy rule applies here: a returned proxy with a non-empty host, with the port
      // used as given.
      if ((netProxyInfo != null) && (!StringUtils.isEmpty(netProxyInfo.host))) {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(netProxyInfo.host, netProxyInfo.port));
        httpconn = (HttpURLConnection) url.openConnection(proxy);
      } else {
        httpconn = (HttpURLConnection) url.openConnection();
      }

      NetLogs.d_netstep(this.entity, "PostCommunication", "", "openConn->Send");
      if (this.entity.httpHeaders != null) {
        NetLogs.d_netstep(this.entity, "PostCommunication", "", "openConn->Send:set header");
        Map<String, String> httpmap = this.entity.httpHeaders;
        for (String key : httpmap.keySet()) {
          httpconn.addRequestProperty(key, httpmap.get(key));
        }
      }
      httpconn.addRequestProperty("Accept-Encoding", "gzip,deflate");
      httpconn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
      httpconn.setReadTimeout(DEFAULT_READ_TIMEOUT);
      httpconn.setRequestMethod("POST");
      httpconn.setDoOutput(true);
      // The output stream is opened even when nothing is written, so a blank body still goes out
      // as a POST with no content.
      os = httpconn.getOutputStream();
      // A body such as "  " is skipped by the trim check, while a non-blank body is written
      // untrimmed, surrounding spaces included.
      if ((this.entity.getSendData() != null) && (!"".equals(this.entity.getSendData().trim()))) {
        byte abyte0[] = entity.getSendData().getBytes("UTF-8");
        os.write(abyte0, 0, abyte0.length);
        os.flush();
      }

      NetLogs.d_netstep(this.entity, "PostCommunication", "", "Send->Get");
      respcode = httpconn.getResponseCode();
      entity.http_ResponseCode = respcode;
      // A 302 is ERROR_SERVER here; only 200 leads to reading the body.
      if (respcode != HttpURLConnection.HTTP_OK) {
        entity.sentStatus = "ERROR_SERVER";
      } else {
        entity.receiveHeaders = httpconn.getHeaderFields();
        is = httpconn.getInputStream();
        boolean iscompress = false;
        // As in the plain sender, gzip is detected when the upper-cased header map text contains
        // CONTENT-ENCODING=[GZIP].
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
        // A null read result becomes an empty body, giving an empty receiveData.
        if (abyte1 == null)
          abyte1 = new byte[0];

        entity.receiveData = new String(abyte1, "UTF-8");
        // SUCCESS is set before decoding, so the status stays SUCCESS even if decodeReceiveData
        // throws.
        entity.sentStatus = "SUCCESS";
        entity.decodeReceiveData();
      }
      NetLogs.d_netstep(this.entity, "PostCommunication", "respcode:" + respcode, "Get->Finish");
    } finally {
      // Separate guards let the output stream close and the connection disconnect even if closing
      // the input stream fails.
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
      if (httpconn != null)
        httpconn.disconnect();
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
