/*
 * Contract for a named device that is opened, checked for readiness and read as bytes.
 */
package cn.valririo.www.hardware.device;

public interface BasicDevice {
    byte[] EMPTY_BYTES = new byte[0];

    void closeDevice();

    String getName();

    boolean openDevice();

    boolean isReady();

    byte[] readData();
}
