/*
 * Handles Bluetooth broadcasts registered by BluetoothConnection.startDiscovery. Found devices
 * with a name are added to the owner's foundDevices and reported to the discovery listener. A
 * finished scan notifies that listener and cancels discovery. Other registered actions reach
 * onReceive but change no state.
 */
package com.zalbenor.shuffleboard.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeviceReceiver extends BroadcastReceiver {

	final BluetoothConnection owner;
	
	DeviceReceiver(BluetoothConnection parent) {
		owner = parent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			// Unnamed devices are skipped, so they never become connect targets. Without a
			// listener, found devices are not recorded either.
			if (device == null || device.getName() == null) return;
			if (owner.discoveryListener != null) {
				owner.foundDevices.add(device);
				owner.discoveryListener.onDeviceFound(device.getName(), device.getAddress());
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			if (owner.discoveryListener != null) {
				owner.discoveryListener.onDiscoveryFinished();
			}
			owner.cancelDiscovery();
		} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			int stt = device.getBondState();
		} else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
		}
	}
	
}
