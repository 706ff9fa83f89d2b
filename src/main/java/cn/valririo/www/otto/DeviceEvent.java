/*
 * Describes one device state change: an int type, an int device code, a name, a long index and a
 * display name. Equality and hashing cover only the device code, name and index, so a hash set of
 * these events keeps one entry per device whatever its type or showName.
 */
package cn.valririo.www.otto;

public class DeviceEvent {
    private int type;
    private int device;
    private String deviceName;
    private long index;
    private String showName;

    public DeviceEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * 同一台设备（设备类型、名称和序号相同）的事件相等，状态（type）不参与：GlobalState.deviceEvents 每台设备只留一条
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceEvent)) {
            return false;
        }
        DeviceEvent another = (DeviceEvent) o;
        // showName is also left out; deviceName is compared null-safely, so two events with null
        // names and equal device and index are equal.
        return device == another.device && index == another.index
                && (deviceName == null ? another.deviceName == null : deviceName.equals(another.deviceName));
    }

    @Override
    public int hashCode() {
        // Leaving deviceName out keeps equal events hashing alike. For example, device 2 and index
        // 5 give 2*31+5 = 67, and the cast keeps only the low 32 bits of the long index.
        return device * 31 + (int) index;
    }
}
