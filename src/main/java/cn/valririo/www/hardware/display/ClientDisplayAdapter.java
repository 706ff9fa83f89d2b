/*
 * Base display device whose lifecycle calls only toggle a running flag: init and stop set or clear
 * it, while start and clear do nothing.
 */
package cn.valririo.www.hardware.display;

import cn.valririo.www.otto.ClientDisplayEvent;

import java.util.ArrayDeque;
import java.util.Queue;

public class ClientDisplayAdapter implements ClientDisplayDevice {

    /**
     * Static, so one queue is shared by every instance and subclass.
     */
    protected static Queue<ClientDisplayEvent> eventQueue = new ArrayDeque<>();
    protected boolean isRunning = true;

    public ClientDisplayAdapter() {
    }

    @Override
    public void init() {
        isRunning = true;
    }

    @Override
    public void stop() {
        isRunning = false;
    }

    @Override
    public void start() {

    }

    @Override
    public void clear() {
    }

}
