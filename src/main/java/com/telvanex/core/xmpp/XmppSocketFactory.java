/*
 * Socket factory for the XMPP connection. It asks the platform default factory for each socket,
 * then turns TCP keep-alive off, sets a 300-second read timeout and leaves Nagle's algorithm on.
 * The most recently created socket is kept in lastSocket.
 */
package com.telvanex.core.xmpp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class XmppSocketFactory extends SocketFactory {

	private static SocketFactory DEFAULT_FACTORY = SocketFactory.getDefault();

	private Socket lastSocket;

	public XmppSocketFactory() {

	}

	private static void configureSocket(Socket socket) throws IOException {
		socket.setKeepAlive(false);
		// A read that waits 300000 ms with no data throws SocketTimeoutException.
		socket.setSoTimeout(300 * 1000);
		socket.setTcpNoDelay(false);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		lastSocket = DEFAULT_FACTORY.createSocket(host, port);
		XmppSocketFactory.configureSocket(lastSocket);
		return lastSocket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException {
		lastSocket = DEFAULT_FACTORY.createSocket(host, port, localHost,
				localPort);
		XmppSocketFactory.configureSocket(lastSocket);
		return lastSocket;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		lastSocket = DEFAULT_FACTORY.createSocket(host, port);
		XmppSocketFactory.configureSocket(lastSocket);
		return lastSocket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		lastSocket = DEFAULT_FACTORY.createSocket(address, port, localAddress,
				localPort);
		XmppSocketFactory.configureSocket(lastSocket);
		return lastSocket;
	}

}
