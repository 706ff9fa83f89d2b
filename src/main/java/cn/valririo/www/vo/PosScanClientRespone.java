/*
 * Links an external order number to a local one. Both are plain strings set independently, so
 * nothing here checks that they match or that either is present.
 */
package cn.valririo.www.vo;

public class PosScanClientRespone {
    private String externalOrderNo;
    private String localOrderNo;

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }
}
