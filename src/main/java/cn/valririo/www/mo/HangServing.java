/*
 * HangJob subclass that adds a list of SocketHangServing entries, held by reference and null until
 * it is set.
 */
package cn.valririo.www.mo;

import java.util.List;

public class HangServing extends HangJob {
    private List<SocketHangServing> socketHangServings;

    public HangServing() {
    }

    public List<SocketHangServing> getSocketHangServings() {
        return socketHangServings;
    }

    public void setSocketHangServings(List<SocketHangServing> socketHangServings) {
        this.socketHangServings = socketHangServings;
    }
}
