/*
 * Serializable link row that ties one customer uid to one customer tag uid, with an int userId
 * alongside.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class CustomerTagMapping implements Serializable {
    private static final long serialVersionUID = 1L;

    private long customerTagUid;
    /**
     * All three ids read 0 when unset, and the class does not check that they are filled in before
     * use.
     */
    private int userId;
    private long customerUid;

    public CustomerTagMapping() {
    }

    public long getCustomerTagUid() {
        return customerTagUid;
    }

    public void setCustomerTagUid(long customerTagUid) {
        this.customerTagUid = customerTagUid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }
}
