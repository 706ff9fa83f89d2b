/*
 * Pairs an SdkCustomer with an sn string. Both come from the constructor, customer first and sn
 * second, and either can be replaced later by its setter.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomer;

public class TicketCustomer {
    private String sn;
    private SdkCustomer sdkCustomer;

    public TicketCustomer(SdkCustomer sdkCustomer, String sn) {
        this.sdkCustomer = sdkCustomer;
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }
}
