/*
 * Pairs an online pay result with a payed flag, which starts false and is read through isPayed.
 */
package cn.valririo.www.vo;

public class PayCancelData {
    private SdkOnlinePayResult payResult;
    private boolean payed;

    public SdkOnlinePayResult getPayResult() {
        return payResult;
    }

    public void setPayResult(SdkOnlinePayResult payResult) {
        this.payResult = payResult;
    }

    public boolean isPayed() {
        return payed;
    }
}
