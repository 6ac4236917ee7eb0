package com.zalbenor.shuffleboard.connection.discovery;

import android.os.Build;

import com.zalbenor.shuffleboard.connection.Connection;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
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

    private final String serviceName;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private ServerListener serverListener = null;
    private ClientListener clientListener = null;
    private DiscoveryListener discoveryListener = null;
    private ServerSocket serverSocket = null;
    private DatagramSocket answerSocket = null;
    private DatagramSocket querySocket = null;
    private Socket acceptedSocket = null;
    private Socket clientSocket = null;

    public DiscoveryConnectionManager(String serviceName) {
        this.serviceName = serviceName;
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void startDiscovery(int seconds) {
        try {
            DatagramSocket socket = querySocket = new DatagramSocket();
            executor.execute(() -> discover(socket, seconds));
        } catch (SocketException e) {
            if (discoveryListener != null) discoveryListener.onDiscoveryFinished();
        }
    }

    private void discover(DatagramSocket socket, int seconds) {
        Set<String> found = new HashSet<>();
        byte[] query = serviceName.getBytes(StandardCharsets.UTF_8);
        DatagramPacket answer = new DatagramPacket(new byte[512], 512);
        long end = System.currentTimeMillis() + seconds * 1000L, nextQuery = 0, left;
        try {
            InetAddress target = InetAddress.getByName(System.getProperty(ADDRESS_PROPERTY, "255.255.255.255"));
            socket.setBroadcast(true);
            while ((left = end - System.currentTimeMillis()) > 0) {
                if (System.currentTimeMillis() >= nextQuery) {
                    socket.send(new DatagramPacket(query, query.length, target, DISCOVERY_PORT));
                    nextQuery = System.currentTimeMillis() + 1000;
                }
                socket.setSoTimeout((int) Math.max(1, Math.min(left, nextQuery - System.currentTimeMillis())));
                try {
                    answer.setLength(512);
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String[] parts = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).split("\n");
                if (parts.length == 3 && parts[0].equals(serviceName)) {
                    String address = answer.getAddress().getHostAddress() + ":" + parts[2];
                    if (found.add(address) && discoveryListener != null) discoveryListener.onDeviceFound(parts[1], address);
                }
            }
        } catch (IOException e) {
            // cancelDiscovery closed the socket, or the query could not be sent.
        }
        closeQuietly(socket);
        if (discoveryListener != null) discoveryListener.onDiscoveryFinished();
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
        executor.execute(() -> {
            try {
                int colon = address.lastIndexOf(':');
                clientSocket = new Socket();
                clientSocket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 5000);
                clientSocket.setTcpNoDelay(true);
            } catch (Exception e) {
                closeQuietly(clientSocket);
                if (clientListener != null) clientListener.onConnectFailed();
                return;
            }
            if (clientListener != null) {
                try {
                    clientListener.onConnected(clientSocket.getInputStream(), clientSocket.getOutputStream());
                } catch (IOException e) {
                    clientListener.onStreamError();
                }
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void requestDiscoverable(int duration) {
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
     * If either port cannot be opened, nothing is started.
     */
    @Override
    public void startServer() {
        try {
            ServerSocket server = serverSocket = new ServerSocket(STREAM_PORT);
            DatagramSocket answers = answerSocket = new DatagramSocket(DISCOVERY_PORT);
            executor.execute(() -> accept(server, answers));
            executor.execute(() -> answer(answers));
        } catch (IOException e) {
            closeQuietly(serverSocket);
        }
    }

    private void answer(DatagramSocket socket) {
        byte[] reply = (serviceName + "\n" + getName() + "\n" + STREAM_PORT).getBytes(StandardCharsets.UTF_8);
        DatagramPacket query = new DatagramPacket(new byte[512], 512);
        try {
            while (true) {
                query.setLength(512);
                socket.receive(query);
                if (serviceName.equals(new String(query.getData(), 0, query.getLength(), StandardCharsets.UTF_8))) {
                    socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // The socket was closed: a peer was accepted or the server stopped.
        }
    }

    /**
     * Only one peer is accepted; listening and answering stop after it.
     */
    private void accept(ServerSocket server, DatagramSocket answers) {
        try {
            acceptedSocket = server.accept();
            acceptedSocket.setTcpNoDelay(true);
        } catch (IOException e) {
            // stopServer closed the socket.
            return;
        } finally {
            closeQuietly(server);
            closeQuietly(answers);
        }
        if (serverListener != null) {
            try {
                serverListener.onAccepted(acceptedSocket.getInputStream(), acceptedSocket.getOutputStream());
            } catch (IOException e) {
                serverListener.onStreamError();
            }
        }
    }

    @Override
    public void disconnectClient() {
        // The listener is told before the socket is closed.
        if (clientListener != null) clientListener.onClose();
        closeQuietly(clientSocket);
    }

    @Override
    public void stopServer() {
        if (serverListener != null) serverListener.onClose();
        closeQuietly(serverSocket);
        closeQuietly(answerSocket);
        closeQuietly(acceptedSocket);
    }
}
