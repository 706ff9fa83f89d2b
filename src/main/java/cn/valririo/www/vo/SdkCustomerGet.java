/*
 * Wrapper holding a single SdkCustomer, which is null until setSdkCustomer is called.
 */
package cn.valririo.www.vo;

public class SdkCustomerGet {
    private SdkCustomer sdkCustomer;

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }
}
