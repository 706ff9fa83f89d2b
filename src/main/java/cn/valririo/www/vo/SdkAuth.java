/*
 * Holds a uid with an optional name. Both constructors take the uid, and the one-argument form
 * leaves name null. The class is Serializable with a fixed version.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkAuth implements Serializable {
    private static final long serialVersionUID = 1L;

    private long uid;
    private String name;

    public SdkAuth(long uid) {
        this.uid = uid;
    }

    public SdkAuth(long uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
