/*
 * A serializable holder for a single response code string.
 */
package cn.valririo.www.vo.xmsmk;

import java.io.Serializable;

public class XmsmkCommResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String respCode;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }
}
