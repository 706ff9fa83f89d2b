/*
 * Pairs a SyncUserPrinter record with local details: an int device type and an IP address string.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncUserPrinter;

public class LocalUserPrinter {
    private SyncUserPrinter syncUserPrinter;
    /**
     * deviceType is a bare int with no constants in this class; it reads 0, and ip reads null,
     * until they are set.
     */
    private int deviceType;
    private String ip;

    public LocalUserPrinter() {
    }

    public SyncUserPrinter getSyncUserPrinter() {
        return syncUserPrinter;
    }

    public void setSyncUserPrinter(SyncUserPrinter syncUserPrinter) {
        this.syncUserPrinter = syncUserPrinter;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
