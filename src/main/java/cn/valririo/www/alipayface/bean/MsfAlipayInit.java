/*
 * Response bean for the Msf channel's initialisation call: a result string plus return_code and
 * return_msg, all strings that stay null until set. The zimId pair is held by MsfResult, not here.
 */
package cn.valririo.www.alipayface.bean;

public class MsfAlipayInit {
    private String result;
    private String return_code;
    private String return_msg;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }
}
