package com.zalbenor.shuffleboard.connection.discovery;

import android.os.Build;

import com.zalbenor.shuffleboard.connection.Connection;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local-network transport over plain sockets. The host answers UDP queries on DISCOVERY_PORT whose
 * text is the service name with "serviceName\nhostName\nSTREAM_PORT" and accepts one TCP peer on
 * STREAM_PORT. The joiner sends the query once a second to the address in the system property
 * ADDRESS_PROPERTY (default: the local broadcast address) and reports each answering host once, as
 * "ip:port". Listeners are called from background threads.
 */
public class DiscoveryConnectionManager implements Connection {

	public static final String ADDRESS_PROPERTY = "shuffleboard.discovery.address";
	public static final int DISCOVERY_PORT = 47654;
	public static final int STREAM_PORT = 47655;

	final String serviceName;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	ServerListener serverListener = null;
	ClientListener clientListener = null;
	DiscoveryListener discoveryListener = null;
	private ServerSocket serverSocket = null;
	private DatagramSocket answerSocket = null;
	private DatagramSocket querySocket = null;
	Socket acceptedSocket = null;
	Socket clientSocket = null;

	public DiscoveryConnectionManager(String serviceName) {
		this.serviceName = serviceName;
	}

	static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
		}
	}

	@Override
	public void startDiscovery(int seconds) {
		try {
			DatagramSocket socket = querySocket = new DatagramSocket();
			executor.execute(new DiscoverTask(this, socket, seconds));
		} catch (SocketException e) {
			if (discoveryListener != null) {
				discoveryListener.onDiscoveryFinished();
			}
		}
	}

	@Override
	public void setClientListener(ClientListener listener) {
		clientListener = listener;
	}

	@Override
	public void setDiscoveryListener(DiscoveryListener listener) {
		discoveryListener = listener;
	}

	@Override
	public void setServerListener(ServerListener listener) {
		serverListener = listener;
	}

	/**
	 * address is "host:port" as reported by onDeviceFound.
	 */
	@Override
	public void connect(String server, String address) {
		executor.execute(new ConnectTask(this, address));
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void requestDiscoverable(int code) {
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public String getName() {
		return Build.MODEL;
	}

	@Override
	public void requestEnable(int code) {
	}

	@Override
	public void close() {
		cancelDiscovery();
		executor.shutdown();
	}

	@Override
	public void cancelDiscovery() {
		closeQuietly(querySocket);
	}

	/**
	 * If either port cannot be opened, nothing is started and the server listener is told.
	 */
	@Override
	public void startServer() {
		try {
			ServerSocket server = serverSocket = new ServerSocket(STREAM_PORT);
			DatagramSocket answers = answerSocket = new DatagramSocket(DISCOVERY_PORT);
			executor.execute(new AcceptTask(this, server, answers));
			executor.execute(new AnswerTask(this, answers));
		} catch (IOException e) {
			closeQuietly(serverSocket);
			if (serverListener != null) {
				serverListener.onStreamError();
			}
		}
	}

	@Override
	public void disconnectClient() {
		// The listener is told before the socket is closed.
		if (clientListener != null) {
			clientListener.onClose();
		}
		closeQuietly(clientSocket);
	}

	@Override
	public void stopServer() {
		if (serverListener != null) {
			serverListener.onClose();
		}
		closeQuietly(serverSocket);
		closeQuietly(answerSocket);
		closeQuietly(acceptedSocket);
	}
}
