package com.zalbenor.shuffleboard.connection.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

/**
 * Run by startServer to answer each discovery query with the service name, host name and port.
 */
class AnswerTask implements Runnable {

	final DiscoveryConnectionManager owner;
	final DatagramSocket socket;

	AnswerTask(DiscoveryConnectionManager parent, DatagramSocket socket) {
		owner = parent;
		this.socket = socket;
	}

	@Override
	public void run() {
		byte[] reply = (owner.serviceName + "\n" + owner.getName() + "\n" + DiscoveryConnectionManager.STREAM_PORT).getBytes(StandardCharsets.UTF_8);
		DatagramPacket query = new DatagramPacket(new byte[512], 512);
		try {
			while (true) {
				query.setLength(512);
				socket.receive(query);
				if (owner.serviceName.equals(new String(query.getData(), 0, query.getLength(), StandardCharsets.UTF_8))) {
					socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
				}
			}
		} catch (IOException e) {
			// The socket was closed: a peer was accepted or the server stopped.
		}
	}

}
