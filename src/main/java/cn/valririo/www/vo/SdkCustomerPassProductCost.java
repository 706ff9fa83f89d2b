/*
 * Serializable pair of a use-time count and a uid, with a no-argument constructor and plain
 * accessors.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCustomerPassProductCost implements Serializable {
    private static final long serialVersionUID = 1L;

    private int useTime;
    /**
     * Boxed Long, so it can be null when unset, while the int useTime falls back to 0.
     */
    private Long uid;

    public SdkCustomerPassProductCost() {
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
