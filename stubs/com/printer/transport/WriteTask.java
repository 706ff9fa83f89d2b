// Stand-in for the ZQ printer SDK (com.printer), which is not served: writes a buffer to the BLE port's characteristic.
package com.printer.transport;

import java.util.concurrent.Callable;

public class WriteTask implements Callable<Integer> {
    private final BlePort port;
    private final byte[] buffer;

    public WriteTask(BlePort port, byte[] buffer) {
        this.port = port;
        this.buffer = buffer;
    }

    @Override
    public Integer call() throws Exception {
        return port.writeGatt(buffer, 0, buffer.length);
    }
}
