/*
 * HangJob subclass that carries one SocketHangOrder, stored in the field named sdkSocketOrder.
 */
package cn.valririo.www.mo;

public class HangTicket extends HangJob {
    private SocketHangOrder sdkSocketOrder;

    public HangTicket() {
    }

    public SocketHangOrder getSdkSocketOrder() {
        return sdkSocketOrder;
    }

    public void setSdkSocketOrder(SocketHangOrder sdkSocketOrder) {
        this.sdkSocketOrder = sdkSocketOrder;
    }
}
