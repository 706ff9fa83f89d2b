/*
 * Serializable record of a uid, an int user id and a name. Only uid has accessors, so userId and
 * name keep their constructor values.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkRecommenDationRule implements Serializable {
    private static final long serialVersionUID = 1L;

    private long uid;
    private int userId;
    private String name;

    public SdkRecommenDationRule(long uid, int userId, String name) {
        this.uid = uid;
        this.userId = userId;
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
