/*
 * Discovery callbacks for the joining side. Each found device with a non-null name and address is
 * added once, by that pair, to connectedDevices and posted as a new radio option. When discovery
 * finishes, discovery is cancelled on the main thread.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.connection.Connection;

class DiscoveryEventHandler implements Connection.DiscoveryListener {

    final MultiPlayerMainActivity activity;

	DiscoveryEventHandler(MultiPlayerMainActivity activity) { 
        super();
        this.activity = activity;
	}

	@Override
	public void onDiscoveryFinished() {
		activity.connectButton.post(new StartDiscoveryRunnable(this));
	}

	@Override
	public void onDeviceFound(String name, String address) {
		if (name != null && address != null) {
			addDevice(name, address);
		}
	}
	protected void addDevice(String name, String address) {
        if (activity.connectedDevices.contains(activity.new DeviceInfo(name, address))) return;
        this.activity.connectedDevices.add(activity.new DeviceInfo(name, address));
		activity.connectButton.post(new AddDeviceRunnable(this, name, address));
	}
}
