// Stand-in for the ZQ printer SDK (com.printer), which is not served: waits for the BLE notification that fills BlePort.readBuffer; returns
// the number of bytes received.
package com.printer.transport;

import java.util.concurrent.Callable;

public class ReadTask implements Callable<Integer> {
    private final BlePort port;

    public ReadTask(BlePort port) {
        this.port = port;
    }

    @Override
    public Integer call() throws Exception {
        while (BlePort.readBuffer == null) {
            Thread.sleep(10);
        }
        return BlePort.readBuffer.length;
    }
}
