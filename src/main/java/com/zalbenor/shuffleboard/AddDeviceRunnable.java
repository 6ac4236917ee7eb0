/*
 * UI-thread task that adds one discovered device to the device radio group as a new option, and
 * clicking that option selects the device.
 */
package com.zalbenor.shuffleboard;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class AddDeviceRunnable implements Runnable {
    final DiscoveryEventHandler listener;
    final String deviceName;
    final String deviceAddress;
    AddDeviceRunnable(DiscoveryEventHandler listener, String name, String address) {
        super(); this.listener = listener; this.deviceName = name; this.deviceAddress = address;
    }

    @Override
    public void run() {
        RadioGroup group = (RadioGroup) listener.activity.findViewById(R.id.deviceGroup);
        RadioButton button = new RadioButton(listener.activity);
        // Margins go on the layout params and padding on the button itself; both values are in
        // pixels.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(15, 0, 0, 0);
        button.setPadding(80, 0, 0, 0);
        // The label reads name & (address), so a device named "Tab" at address "X" shows as "Tab &
        // (X)".
        button.setText(deviceName + " & " + "(" + deviceAddress + ")");
        // The click listener reads deviceName and deviceAddress back from this runnable.
        button.setOnClickListener(new DeviceSelectListener(this));
        group.addView(button);
    }
}
