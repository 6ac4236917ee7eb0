/*
 * Implements Connection over Android Bluetooth RFCOMM sockets. Discovery gathers bonded devices,
 * plus broadcasts handled by DeviceReceiver, into foundDevices. A CancelDiscoveryTask on a
 * separate scheduler stops the scan after the requested seconds. connect looks the address up in
 * foundDevices, so it proceeds only for devices gathered by startDiscovery. The blocking connect
 * and accept run as ConnectTask and AcceptTask on a single-thread executor, which read and write
 * this object's package-private socket and listener fields. close shuts down both executors, so
 * later connect or startServer calls are rejected.
 */
package com.zalbenor.shuffleboard.connection.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalbenor.shuffleboard.connection.Connection;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BluetoothConnection implements Connection {

    public static final UUID serviceUuid = UUID.fromString("60001101-0000-1000-8000-00805F9B34FB");
 
    private Activity activity;
    private ScheduledExecutorService executor;
    private ScheduledExecutorService scheduler;

    /**
     * Set by startServer; AcceptTask closes and nulls it after the first accepted connection.
     */
    BluetoothServerSocket serverSocket = null;
    BluetoothSocket acceptedSocket = null;
    BluetoothSocket clientSocket = null;
    private BluetoothAdapter adapter;
    /**
     * Set as soon as enabling is requested, even if the user declines, so that close turns the
     * adapter off.
     */
    private boolean enabledByApp = false;
    /**
     * AcceptTask's loop condition; stopServer clears it.
     */
    boolean accepting = false;
    ServerListener serverListener = null;
    ClientListener clientListener = null;
    DiscoveryListener discoveryListener = null;
    /**
     * Candidates for connect, filled from bonded devices and discovery results; nothing shown here
     * clears it.
     */
    Set<BluetoothDevice> foundDevices = new HashSet<BluetoothDevice>();

    private boolean receiverRegistered = false;
    private BroadcastReceiver deviceReceiver = new DeviceReceiver(this);

    public BluetoothConnection(Activity activity) {
	    super();
    	this.activity = activity;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Runs connect and accept one at a time; the discovery timeout has its own scheduler, so a
        // blocking accept or connect does not delay it.
        executor = Executors.newSingleThreadScheduledExecutor();
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Reports paired devices before the radio scan starts, so known peers appear even if they are
     * not discoverable. When any device is paired, discoveryListener must already be set.
     */
    private void addBondedDevices() {
    	Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
    	if (pairedDevices.size() > 0) {
    		for (BluetoothDevice device : pairedDevices) {
    			foundDevices.add(device);
                discoveryListener.onDeviceFound(device.getName(), device.getAddress());
    		}
    	}
    }
    
	@Override
	public void startDiscovery(int seconds)
	{
        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        
        addBondedDevices(); 

        activity.registerReceiver(deviceReceiver, filter);
        receiverRegistered = true;
        adapter.startDiscovery();
		// With seconds 12, cancelDiscovery runs twelve seconds later. If the scan already
		// finished, it does nothing because the adapter is no longer discovering.
		scheduler.schedule(new CancelDiscoveryTask(this), seconds, TimeUnit.SECONDS);
   }
	
	@Override
	public void setClientListener(ClientListener listener)
	{
		clientListener = listener;
	}
	
	@Override
	public void setDiscoveryListener(DiscoveryListener listener)
	{
		discoveryListener = listener;
	}

	@Override
	public void setServerListener(ServerListener listener) {
		serverListener = listener;
	}

	@Override
	public void connect(String server, String address)
	{
		// Linear search by address; an unknown address returns without telling the client
		// listener.
		BluetoothDevice device = null;
		for (BluetoothDevice d : foundDevices) {
			if (d.getAddress().equals(address)) {
				device = d;
				break;
			}
		}
		if (device == null) {
			return;
		}
        try {
            clientSocket = device.createRfcommSocketToServiceRecord(serviceUuid);
		} catch (IOException e) {
			clientSocket = null;
		}
		// The blocking connect runs off the caller's thread, so its outcome reaches the client
		// listener on the executor thread.
		executor.execute(new ConnectTask(this));
	}

	@Override
	public boolean isEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	@Override
	public void requestDiscoverable(int code) {
		// Does nothing while Bluetooth is off. Otherwise, unless the device is already connectable
		// and discoverable, it asks the user for 120 seconds of discoverability; code comes back
		// in the activity's result callback.
		if (!adapter.isEnabled()) {
			return;
		}
		if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) { 
           Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
           discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
           activity.startActivityForResult(discoverableIntent, code);
		}
	}

	@Override
	public boolean isAvailable() {
		return adapter != null;
	}

	@Override
	public String getName() {
		return (adapter != null) ? adapter.getName() : "";
	}

	@Override
	public void requestEnable(int code) {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(enableBtIntent, code);
		enabledByApp = true;
	}

	@Override
	public void close() {
		// Bluetooth is turned off only if this object asked to turn it on.
		if (enabledByApp && adapter != null) {
			adapter.disable();
		}
		if (receiverRegistered) {
			activity.unregisterReceiver(deviceReceiver);
			receiverRegistered = false;
		}
		executor.shutdown();
		scheduler.shutdown();
	}

	@Override
	public void cancelDiscovery() {
        if (adapter.isDiscovering()) {
        	adapter.cancelDiscovery();
        }
	}

	@Override
	public void startServer() {
		try {
             // Clients see this name and UUID. If listening fails, no accept task is started and
             // the server listener is told.
             serverSocket = adapter.listenUsingRfcommWithServiceRecord("Shuffle-Board", serviceUuid);
             executor.execute(new AcceptTask(this));
         } catch (IOException e) {
             if (serverListener != null) {
                 serverListener.onStreamError();
             }
         }
	}

	/**
	 * AcceptTask calls this after a successful accept; it has no body.
	 */
	public void onClosed()
	{
	}
	@Override
	public void disconnectClient() {
		// The listener is told before the socket closes, and close failures are swallowed.
		try {
		   if (clientListener != null) {
			  clientListener.onClose();
		   }
		   if (clientSocket != null) {
		      clientSocket.close();
		   }
		} catch (IOException e)
	    {
	    }
	}

	@Override
	public void stopServer() {
		try {
		   if (serverListener != null) {
			  serverListener.onClose();
		   }
		   // Clearing the flag and closing the listening socket makes a blocked AcceptTask fail
		   // out of accept and stop.
		   accepting = false;
		   if (serverSocket != null) {
		      serverSocket.close();
		   }
		   if (acceptedSocket != null) {
		      acceptedSocket.close();
		   }
		} catch (IOException e)
	    {
	    }
	}
	
}
