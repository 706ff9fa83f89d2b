/*
 * Holds one page of service project results together with a page size. The list is kept by
 * reference, and pageSize reads 0 until set.
 */
package cn.valririo.www.vo;

import java.util.List;

public class QueryCustomerServiceProjectsResult {
    private List<ServiceProject> result;
    private int pageSize;

    public List<ServiceProject> getResult() {
        return result;
    }

    public void setResult(List<ServiceProject> result) {
        this.result = result;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
