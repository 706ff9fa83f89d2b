/*
 * One page of customer search results: a list of SdkCustomer objects plus totalSize and pageSize
 * counts, all stored as given without checks.
 */
package cn.valririo.www.vo;

import java.util.List;

public class SdkCustomerSearch {
    /**
     * Null until set; the setter keeps the caller's list by reference and does not copy it.
     */
    private List<SdkCustomer> sdkCustomers;
    private int totalSize;
    private int pageSize;

    public List<SdkCustomer> getSdkCustomers() {
        return sdkCustomers;
    }

    public void setSdkCustomers(List<SdkCustomer> sdkCustomers) {
        this.sdkCustomers = sdkCustomers;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
