/*
 * Supplies the HTTP proxy to use, or null for none. An explicitly set NetProxyInfo is used if it
 * has a host and a port other than -1. If nothing was set, the proxy is built from the
 * http.proxyHost and http.proxyPort system properties.
 */
package mail139.umcsdk.framework.net.proxy.impl;

import mail139.umcsdk.framework.lang.StringUtils;
import mail139.umcsdk.framework.net.proxy.ANetProxyInfoFactory;
import mail139.umcsdk.framework.net.proxy.NetProxyInfo;

public class GeneralNetProxyInfoFactory extends ANetProxyInfoFactory {
  private NetProxyInfo netProxyInfo;

  public GeneralNetProxyInfoFactory() {
  }

  public GeneralNetProxyInfoFactory(NetProxyInfo info) {
    this.netProxyInfo = info;
  }

  public void setNetProxyInfo(NetProxyInfo netProxyInfo) {
    this.netProxyInfo = netProxyInfo;
  }

  @Override
  public NetProxyInfo getNetProxyInfo() {
    NetProxyInfo info = null;
    // Only an unset info falls back to system properties; a set info with a null host or port -1
    // returns null.
    if (this.netProxyInfo == null) {
      info = getDefaultNetProxyInfo();
    } else if ((this.netProxyInfo.host == null) || (this.netProxyInfo.port == -1)) {
      info = null;
    } else {
      info = this.netProxyInfo;
    }
    return info;
  }

  private NetProxyInfo getDefaultNetProxyInfo() {
    String host = getDefaultHost();
    int port = getDefaultPort();
    NetProxyInfo info = null;
    if ((host == null) || (port == -1)) {
      info = null;
    } else {
      info = new NetProxyInfo();
      info.port = port;
      info.host = host;
    }
    return info;
  }

  private final String getDefaultHost() {
    String host = System.getProperty("http.proxyHost");
    if (StringUtils.isEmpty(host))
      host = null;
    return host;
  }

  /**
   * Gives -1 unless a host is present and http.proxyPort parses; for example, "8080" gives 8080,
   * while a missing property makes parseInt throw and gives -1.
   */
  private final int getDefaultPort() {
    int port = -1;
    if (getDefaultHost() != null) {
      try {
        String portstr = System.getProperty("http.proxyPort");
        port = Integer.parseInt(portstr);
      } catch (NumberFormatException e) {
        port = -1;
      }
    }

    return port;
  }
}
