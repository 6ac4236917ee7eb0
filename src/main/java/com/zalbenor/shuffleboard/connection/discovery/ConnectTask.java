/*
 * Opens the owner's clientSocket to the address with a five-second timeout and Nagle's algorithm
 * off. It then tells the client listener: onConnected with the streams, onConnectFailed on any
 * failure (a malformed address included), or onStreamError when the streams cannot be had.
 */
package com.zalbenor.shuffleboard.connection.discovery;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Run by connect to open the TCP connection to address, given as "host:port".
 */
class ConnectTask implements Runnable {

	final DiscoveryConnectionManager owner;
	final String address;

	ConnectTask(DiscoveryConnectionManager parent, String address) {
		owner = parent;
		this.address = address;
	}

	@Override
	public void run() {
		try {
			int colon = address.lastIndexOf(':');
			owner.clientSocket = new Socket();
			owner.clientSocket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 5000);
			owner.clientSocket.setTcpNoDelay(true);
		} catch (Exception e) {
			DiscoveryConnectionManager.closeQuietly(owner.clientSocket);
			if (owner.clientListener != null) {
				owner.clientListener.onConnectFailed();
			}
			return;
		}
		if (owner.clientListener != null) {
			try {
				owner.clientListener.onConnected(owner.clientSocket.getInputStream(), owner.clientSocket.getOutputStream());
			} catch (IOException e) {
				owner.clientListener.onStreamError();
			}
		}
	}

}
