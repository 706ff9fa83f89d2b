// Stand-in for the ZQ printer SDK (com.printer), which is not served: tracks the BLE connection state and the data notified by the printer.
package com.printer.transport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

public class GattCallback extends BluetoothGattCallback {
    private final BlePort port;

    public GattCallback(BlePort port) {
        this.port = port;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        } else {
            BlePort.state = 0;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BlePort.state = status == BluetoothGatt.GATT_SUCCESS ? 1 : 0;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BlePort.readBuffer = characteristic.getValue();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        BlePort.busy = false;
    }
}
