/*
 * Response bean for the Hzf channel's face-session initialisation, carrying the zimId and
 * zimInitClientData pair alongside an int error code and a message.
 */
package cn.valririo.www.alipayface.bean;

public class HzfAlipayInit {
    /**
     * Null until set; it belongs with zimInitClientData from the same response.
     */
    private String zimId;
    private String zimInitClientData;
    private int errCode;
    private String errMsg;

    public String getZimId() {
        return zimId;
    }

    public void setZimId(String zimId) {
        this.zimId = zimId;
    }

    public String getZimInitClientData() {
        return zimInitClientData;
    }

    public void setZimInitClientData(String zimInitClientData) {
        this.zimInitClientData = zimInitClientData;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
