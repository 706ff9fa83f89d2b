/*
 * HangJob subclass that adds a list of SocketHangItemChange entries; the list is null until
 * setSocketHangItemChanges is called.
 */
package cn.valririo.www.mo;

import java.util.List;

public class HangItemChange extends HangJob {
    private List<SocketHangItemChange> socketHangItemChanges;

    public HangItemChange() {
    }

    public List<SocketHangItemChange> getSocketHangItemChanges() {
        return socketHangItemChanges;
    }

    public void setSocketHangItemChanges(List<SocketHangItemChange> socketHangItemChanges) {
        this.socketHangItemChanges = socketHangItemChanges;
    }
}
