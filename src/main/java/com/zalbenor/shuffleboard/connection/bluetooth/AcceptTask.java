/*
 * Waits on the owner's server socket for one incoming connection, closes the listening socket, and
 * hands the accepted streams to the owner's server listener. It shares state with the owner
 * through package-private fields.
 */
package com.zalbenor.shuffleboard.connection.bluetooth;

import java.io.IOException;

class AcceptTask implements Runnable {

	final BluetoothConnection owner;
	
	AcceptTask(BluetoothConnection parent) {
		owner = parent;
	}
	
	@Override
	public void run() {
		owner.accepting = true;
		loop: while (owner.accepting) {
			try {
				owner.acceptedSocket = owner.serverSocket.accept();
				owner.serverSocket.close();
				owner.serverSocket = null;
				owner.accepting = false;
			} catch (IOException e) {
				// An accept failure ends the task without notifying any listener, including when
				// stopServer closes the socket.
				break loop;
			}
			owner.onClosed();
			if (owner.acceptedSocket != null) {
				if (owner.serverListener != null) {
					try {
						owner.serverListener.onAccepted(owner.acceptedSocket.getInputStream(), owner.acceptedSocket.getOutputStream());
					} catch (IOException e1) {
						owner.serverListener.onStreamError();
					}
				}
			}
		}
	}

}
