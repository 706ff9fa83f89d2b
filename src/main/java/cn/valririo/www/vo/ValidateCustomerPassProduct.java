/*
 * Holds the result of checking a customer's pass product. It has the pass uid, an int can-use
 * flag, a counting start time as text, and how many times the pass has been used since that time.
 */
package cn.valririo.www.vo;

public class ValidateCustomerPassProduct {
    private long customerPassproductUid;
    /**
     * An int flag rather than a boolean, so callers must agree on which values mean usable. It
     * defaults to 0 when unset.
     */
    private int canUse;
    private String countStartTime;
    /**
     * This count only has meaning together with countStartTime, since it counts uses from that
     * moment. This class does not check the pairing.
     */
    private int useTimesFromCountStartTime;

    public long getCustomerPassproductUid() {
        return customerPassproductUid;
    }

    public void setCustomerPassproductUid(long customerPassproductUid) {
        this.customerPassproductUid = customerPassproductUid;
    }

    public int getCanUse() {
        return canUse;
    }

    public void setCanUse(int canUse) {
        this.canUse = canUse;
    }

    public String getCountStartTime() {
        return countStartTime;
    }

    public void setCountStartTime(String countStartTime) {
        this.countStartTime = countStartTime;
    }

    public int getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }

    public void setUseTimesFromCountStartTime(int useTimesFromCountStartTime) {
        this.useTimesFromCountStartTime = useTimesFromCountStartTime;
    }
}
