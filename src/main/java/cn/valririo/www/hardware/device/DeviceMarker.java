/*
 * Empty marker interface that adds no methods to the types implementing it.
 */
package cn.valririo.www.hardware.device;

public interface DeviceMarker {
}
