/*
 * Declares the lifecycle operations a client-facing display device must provide.
 */
package cn.valririo.www.hardware.display;

public interface ClientDisplayDevice {
    public void init();

    public void stop();

    public void start();

    public void clear();
}
