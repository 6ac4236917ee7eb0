/*
 * Performs the blocking client connect on the owner's clientSocket from the executor thread, then
 * reports to the client listener. A failed connect closes the socket and reports failure; a
 * successful one hands over the socket's streams.
 */
package com.zalbenor.shuffleboard.connection.bluetooth;

import java.io.IOException;

class ConnectTask implements Runnable {

	final BluetoothConnection owner;
	private int retries;
	
	ConnectTask(BluetoothConnection parent) {
		owner = parent;
		retries = 0;
	}
	
	@Override
	public void run() {
		try {
			owner.clientSocket.connect();
		} catch (IOException e) {
			try {
			    owner.clientSocket.close();
			} catch (IOException e2) { }
			if (owner.clientListener != null) {
				owner.clientListener.onConnectFailed();
			}
			return;
		}
		if (owner.clientListener != null) {
			try {
				owner.clientListener.onConnected(owner.clientSocket.getInputStream(), owner.clientSocket.getOutputStream());
			} catch (IOException e1) {
				owner.clientListener.onStreamError();
			}
		}
	}

}
