/*
 * Adapts the JVM's default SSLSocketFactory to Apache HttpClient's LayeredSocketFactory. A socket
 * can be made by a direct connect or by layering TLS over an existing socket. Both ways end in
 * verify, which completes the handshake and checks the host name against the session before the
 * socket is returned.
 */
package cn.evledex.common.http.asynchttp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https sockets of the shared client: the platform's default TLS socket factory and trust
 * store, with the platform's host name verification.
 */
public class HttpsSocketFactory implements LayeredSocketFactory {

	private final SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

	private final HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();

	public HttpsSocketFactory() {
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslFactory.createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		// Reuses a socket the client already created; otherwise creates a new unconnected one.
		SSLSocket socket = (SSLSocket) (sock != null ? sock : createSocket());
		// Binds only when a local address or port is asked for; a negative port becomes 0, which
		// lets the system choose.
		if (localAddress != null || localPort > 0) {
			socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		// Connect and read timeouts come from the client's HttpParams, and 0 means wait without
		// limit.
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		verify(host, socket);
		return socket;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return sock instanceof SSLSocket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket ssl = (SSLSocket) sslFactory.createSocket(socket, host, port, autoClose);
		verify(host, ssl);
		return ssl;
	}

	private void verify(String host, SSLSocket socket) throws IOException {
		// The handshake must finish first so that the session holds the peer certificate. On a
		// mismatch the socket is closed before the exception is thrown, so it does not leak.
		socket.startHandshake();
		if (!verifier.verify(host, socket.getSession())) {
			socket.close();
			throw new SSLException("host name " + host + " does not match the certificate");
		}
	}
}
