/*
 * Pairs a source table uid with a target table uid for an exchange; both are set by setter and
 * read 0 until then.
 */
package cn.valririo.www.mo;

public class SocketHangTableExchange {
    private long fromTableUid;
    private long toTableUid;

    public SocketHangTableExchange() {
    }

    public long getFromTableUid() {
        return fromTableUid;
    }

    public void setFromTableUid(long fromTableUid) {
        this.fromTableUid = fromTableUid;
    }

    public long getToTableUid() {
        return toTableUid;
    }

    public void setToTableUid(long toTableUid) {
        this.toTableUid = toTableUid;
    }
}
