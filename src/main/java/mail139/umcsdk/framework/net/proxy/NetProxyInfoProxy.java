/*
 * Process-wide holder of one factory, asked again on every call. Replacing the factory affects the
 * next send, and with no factory set the answer is null.
 */
package mail139.umcsdk.framework.net.proxy;

/**
 * 发送时查询代理的入口，把查询交给设置的工厂；未设置工厂时不用代理。
 */
public class NetProxyInfoProxy {
	private static final NetProxyInfoProxy instance = new NetProxyInfoProxy();
	private ANetProxyInfoFactory factory;

	private NetProxyInfoProxy() {
	}

	public static NetProxyInfoProxy getInstance() {
		return instance;
	}

	public void setNetProxyInfoFactory(ANetProxyInfoFactory factory) {
		this.factory = factory;
	}

	public NetProxyInfo getNetProxyInfo() {
		return factory == null ? null : factory.getNetProxyInfo();
	}
}
