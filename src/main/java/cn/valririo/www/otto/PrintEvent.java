/*
 * Carries print details: a long uid, an int status, a Class object, a BigDecimal quantity and an
 * int index, each set by its setter after the empty constructor. Until set, uid, status and index
 * read 0, while clazz and qty are null. clazz holds a type token rather than an instance of that
 * type.
 */
package cn.valririo.www.otto;

import java.math.BigDecimal;

public class PrintEvent {
    private long uid;
    private int status;
    private Class<?> clazz;
    private BigDecimal qty;
    private int index;

    public PrintEvent() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
