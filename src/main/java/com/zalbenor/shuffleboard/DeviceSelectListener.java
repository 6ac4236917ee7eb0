/*
 * Click handler for one device option: it records that option's name and address as the activity's
 * selected device and enables the connect button; onConnect acts only once a device is selected.
 */
package com.zalbenor.shuffleboard;

import android.view.View;

class DeviceSelectListener implements View.OnClickListener {
    final AddDeviceRunnable owner;
    DeviceSelectListener(AddDeviceRunnable owner) {
        super(); this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MultiPlayerMainActivity.DeviceInfo device = owner.listener.activity.new DeviceInfo();
        device.name = owner.deviceName;
        owner.listener.activity.selectedDevice = device;
        owner.listener.activity.selectedDevice.address = owner.deviceAddress;
        owner.listener.activity.findViewById(R.id.connect_btn).setEnabled(true);
    }
}
