/*
 * Wraps a list of uids; the list is null until setUids is called.
 */
package cn.valririo.www.vo;

import java.util.List;

public class SdkRemovalEntity {
    private List<Long> uids;

    public List<Long> getUids() {
        return uids;
    }

    public void setUids(List<Long> uids) {
        this.uids = uids;
    }
}
