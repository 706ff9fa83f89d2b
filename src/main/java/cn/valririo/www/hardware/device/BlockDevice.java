/*
 * Contract for a named device that is read in blocks with a timeout and can be flushed.
 */
package cn.valririo.www.hardware.device;

public interface BlockDevice {
    byte[] EMPTY_BYTES = new byte[0];

    void closeDevice();

    void flush();

    String getName();

    boolean openDevice();

    boolean isReady();

    byte[] readBlock(int timeout);

}
