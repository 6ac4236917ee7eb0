/*
 * Sends the service name as a UDP query once a second and collects replies until the given seconds
 * run out or the socket is closed. A reply counts only if it has three lines and its first line is
 * the service name. Each such reply is reported once per "ip:port", with the second line as the
 * device name. At the end the socket is closed and onDiscoveryFinished is called, also after an
 * IOException.
 */
package com.zalbenor.shuffleboard.connection.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Run by startDiscovery to send the query and report the answering hosts until the time is up.
 */
class DiscoverTask implements Runnable {

	final DiscoveryConnectionManager owner;
	final DatagramSocket socket;
	final int seconds;

	DiscoverTask(DiscoveryConnectionManager parent, DatagramSocket socket, int seconds) {
		owner = parent;
		this.socket = socket;
		this.seconds = seconds;
	}

	@Override
	public void run() {
		// Keys are "ip:port", so a host that answers each repeated query is reported only the
		// first time.
		Set<String> found = new HashSet<>();
		byte[] query = owner.serviceName.getBytes(StandardCharsets.UTF_8);
		DatagramPacket answer = new DatagramPacket(new byte[512], 512);
		long end = System.currentTimeMillis() + seconds * 1000L, nextQuery = 0, left;
		try {
			InetAddress target = InetAddress.getByName(System.getProperty(DiscoveryConnectionManager.ADDRESS_PROPERTY, "255.255.255.255"));
			socket.setBroadcast(true);
			while ((left = end - System.currentTimeMillis()) > 0) {
				if (System.currentTimeMillis() >= nextQuery) {
					socket.send(new DatagramPacket(query, query.length, target, DiscoveryConnectionManager.DISCOVERY_PORT));
					nextQuery = System.currentTimeMillis() + 1000;
				}
				// Waits until the next query or the end, whichever is sooner, but at least 1 ms,
				// since setSoTimeout(0) would block forever. For example, 300 ms to the next query
				// and 5 s left gives 300.
				socket.setSoTimeout((int) Math.max(1, Math.min(left, nextQuery - System.currentTimeMillis())));
				try {
					answer.setLength(512);
					socket.receive(answer);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String[] parts = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).split("\n");
				if (parts.length == 3 && parts[0].equals(owner.serviceName)) {
					String address = answer.getAddress().getHostAddress() + ":" + parts[2];
					if (found.add(address) && owner.discoveryListener != null) {
						owner.discoveryListener.onDeviceFound(parts[1], address);
					}
				}
			}
		} catch (IOException e) {
			// cancelDiscovery closed the socket, or the query could not be sent.
		}
		DiscoveryConnectionManager.closeQuietly(socket);
		if (owner.discoveryListener != null) {
			owner.discoveryListener.onDiscoveryFinished();
		}
	}

}
