/*
 * Pairs a status string with an SdkSyncWrap result; neither is checked or interpreted here.
 */
package cn.valririo.www.vo;

public class SdkSyncMsg {
    private String status;
    private SdkSyncWrap result;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SdkSyncWrap getResult() {
        return result;
    }

    public void setResult(SdkSyncWrap result) {
        this.result = result;
    }
}
