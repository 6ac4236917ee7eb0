/*
 * Waits for one TCP peer on the server socket and stores it in the owner's acceptedSocket with
 * Nagle's algorithm off. It then closes both listening sockets, whether or not accept succeeded,
 * and hands the peer's streams to the server listener.
 */
package com.zalbenor.shuffleboard.connection.discovery;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;

/**
 * Only one peer is accepted; listening and answering stop after it.
 */
class AcceptTask implements Runnable {

	final DiscoveryConnectionManager owner;
	final ServerSocket server;
	final DatagramSocket answers;

	AcceptTask(DiscoveryConnectionManager parent, ServerSocket server, DatagramSocket answers) {
		owner = parent;
		this.server = server;
		this.answers = answers;
	}

	@Override
	public void run() {
		try {
			owner.acceptedSocket = server.accept();
			owner.acceptedSocket.setTcpNoDelay(true);
		} catch (IOException e) {
			// stopServer closed the socket.
			return;
		} finally {
			DiscoveryConnectionManager.closeQuietly(server);
			// Closing this socket makes the blocked receive in AnswerTask throw, which ends its
			// loop.
			DiscoveryConnectionManager.closeQuietly(answers);
		}
		if (owner.serverListener != null) {
			try {
				owner.serverListener.onAccepted(owner.acceptedSocket.getInputStream(), owner.acceptedSocket.getOutputStream());
			} catch (IOException e) {
				owner.serverListener.onStreamError();
			}
		}
	}

}
