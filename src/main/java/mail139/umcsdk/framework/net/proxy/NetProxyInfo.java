/*
 * Host and port pair; port stays -1 until it is set.
 */
package mail139.umcsdk.framework.net.proxy;

/**
 * 代理地址
 */
public class NetProxyInfo {
	public String host;
	public int port = -1;
}
