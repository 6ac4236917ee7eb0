/*
 * Defines a transport-neutral contract for finding peers, acting as server or client, and passing
 * the resulting byte streams on. Callers set listeners, then start discovery or a server, or
 * connect to an address. Results arrive through the three nested listener interfaces rather than
 * as return values.
 */
package com.zalbenor.shuffleboard.connection;

import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {


	interface ServerListener
	{
		public void onStreamError(); 
		public void onAccepted(InputStream is, OutputStream os);
		public void onClose();
	}
	
	interface ClientListener
	{
		public void onStreamError(); 
		public void onConnected(InputStream is, OutputStream os);
		public void onConnectFailed();
		public void onClose();
	}
	
	interface DiscoveryListener
	{
		public void onDiscoveryFinished();
		public void onDeviceFound(String deviceName, String deviceAddress); 
	}
	
	void		startDiscovery(int seconds);
	void		setClientListener(ClientListener listener);
	void		setDiscoveryListener(DiscoveryListener listener);
	void		setServerListener(ServerListener s);
	void		connect(String server, String address);
	boolean		isEnabled();
	void		requestDiscoverable(int code);
	boolean		isAvailable();
	String		getName();
	void		requestEnable(int code);
	void		close();
	void		cancelDiscovery();
	void		startServer();
	void		disconnectClient();
	void		stopServer();
}
