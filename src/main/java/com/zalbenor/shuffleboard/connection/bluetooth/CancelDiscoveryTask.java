/*
 * Stops the owner's Bluetooth scan once startDiscovery's time limit passes.
 */
package com.zalbenor.shuffleboard.connection.bluetooth;

class CancelDiscoveryTask implements Runnable {

	final BluetoothConnection owner;
	
	CancelDiscoveryTask(BluetoothConnection parent) {
		owner = parent;
	}
	
	@Override
	public void run() {
		owner.cancelDiscovery();
	}

}
