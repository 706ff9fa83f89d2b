/*
 * Carries an int type code and an optional long uid; the one-argument constructor leaves uid at 0,
 * so a receiver cannot tell it from a stored 0.
 */
package cn.valririo.www.otto;

public class AppointmentEvent {
    private int type;
    private long uid;

    public AppointmentEvent(int type) {
        this.type = type;
    }

    public AppointmentEvent(int type, long uid) {
        this.type = type;
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
