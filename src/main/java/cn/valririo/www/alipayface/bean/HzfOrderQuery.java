/*
 * Response bean for an Hzf order query, shaped like HzfAlipayFacePay: an int error code that reads
 * 0 until set, an error message and nested HzfTradeInfo.
 */
package cn.valririo.www.alipayface.bean;

public class HzfOrderQuery {
    private int errCode;
    private HzfTradeInfo tradeInfo;
    private String errMsg;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public HzfTradeInfo getTradeInfo() {
        return tradeInfo;
    }

    public void setTradeInfo(HzfTradeInfo tradeInfo) {
        this.tradeInfo = tradeInfo;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
