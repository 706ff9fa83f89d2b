/*
 * DeviceMarker implementation with no state and only a no-argument constructor.
 */
package cn.valririo.www.hardware.device;

public class PlainDevice implements DeviceMarker {
    public PlainDevice() {
        super();
    }
}
