/*
 * HangJob subclass that carries one SocketHangTableExchange object rather than a list; it is null
 * until set.
 */
package cn.valririo.www.mo;

public class HangTableExchange extends HangJob {
    private SocketHangTableExchange socketHangTableExchange;

    public HangTableExchange() {
    }

    public SocketHangTableExchange getSocketHangTableExchange() {
        return socketHangTableExchange;
    }

    public void setSocketHangTableExchange(SocketHangTableExchange socketHangTableExchange) {
        this.socketHangTableExchange = socketHangTableExchange;
    }
}
