package cn.valririo.www.vo;

public class PayCancelData {
    private String payResult;
    private boolean payed;

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public boolean isPayed() {
        return payed;
    }
}
