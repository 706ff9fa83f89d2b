/*
 * Wraps an SdkSocketOrder with an int state and a saved sn string; all three arrive through the
 * one constructor and can be replaced later by setters.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkSocketOrder;

public class SocketOrder {
    private SdkSocketOrder sdkSocketOrder;
    private int state;
    private String savedSn;

    /**
     * Arguments run order, sn, state, unlike the field order; since sn is a String and state an
     * int, swapping them fails to compile rather than mixing silently.
     */
    public SocketOrder(SdkSocketOrder sdkSocketOrder, String savedSn, int state) {
        this.sdkSocketOrder = sdkSocketOrder;
        this.savedSn = savedSn;
        this.state = state;
    }

    public SdkSocketOrder getSdkSocketOrder() {
        return sdkSocketOrder;
    }

    public void setSdkSocketOrder(SdkSocketOrder sdkSocketOrder) {
        this.sdkSocketOrder = sdkSocketOrder;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSavedSn() {
        return savedSn;
    }

    public void setSavedSn(String savedSn) {
        this.savedSn = savedSn;
    }
}
