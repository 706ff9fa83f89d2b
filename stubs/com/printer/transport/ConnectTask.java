// Stand-in for the ZQ printer SDK (com.printer), which is not served: waits until the BLE port reports itself connected; returns the state.
package com.printer.transport;

import java.util.concurrent.Callable;

public class ConnectTask implements Callable<Integer> {
    private final BlePort port;

    public ConnectTask(BlePort port) {
        this.port = port;
    }

    @Override
    public Integer call() throws Exception {
        while (BlePort.state != 1) {
            Thread.sleep(20);
        }
        return BlePort.state;
    }
}
