/*
 * Holds an int type and an int status, both 0 until set, since no constructor is declared.
 */
package cn.valririo.www.otto;

public class InitEvent {
    private int type;
    private int status;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
