/*
 * Subclasses decide which proxy each send uses; NetProxyInfoProxy forwards to whichever one is
 * set.
 */
package mail139.umcsdk.framework.net.proxy;

/**
 * 提供当前要用的代理，没有代理时返回null
 */
public abstract class ANetProxyInfoFactory {
	public abstract NetProxyInfo getNetProxyInfo();
}
