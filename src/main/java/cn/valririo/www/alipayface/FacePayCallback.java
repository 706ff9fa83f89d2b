package cn.valririo.www.alipayface;

/**
 * tradeNo carries the channel transaction id; FaceAlipayPay forwards it as externalOrderNo.
 */
public interface FacePayCallback {

    /**
     * 支付失败的回调
     *
     * @param errorTips
     */
    void payFail(String errorTips);

    /**
     * 支付成功的回调
     * @param amount 支付金额
     * @param payMethod 支付方式
     * @param payTypeName 展示的支付方式名称
     * @param tradeNo 交易号
     */
    void paySuccess(String amount, String payMethod, String payTypeName, String tradeNo);


}
