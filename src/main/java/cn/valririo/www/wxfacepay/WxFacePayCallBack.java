/*
 * Receives the final outcome of a WeChat face payment from WxApiHelper.
 */
package cn.valririo.www.wxfacepay;

public interface WxFacePayCallBack {
    void paySuccess(String transactionId, String payWay, String payWayName, String orderNo);

    void payFail(String payFailReason);
}
