/*
 * Holds one serving record for a hang order item: the order and item uids, an int flag and a
 * serving time kept as an unparsed String. It is filled through setters after the empty
 * constructor, and until then both uids and the flag read 0.
 */
package cn.valririo.www.mo;

public class SocketHangServing {
    private long hangOrderUid;
    private long hangOrderItemUid;
    private int flag;
    private String servingTime;

    public SocketHangServing() {
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }
}
