/*
 * Carries one sync payload: the JSON as raw text, the next query time as a String, and a message
 * type string, none of which is parsed or validated here.
 */
package cn.valririo.www.vo;

public class SdkSyncWrap {
    private String json;
    private String nextQueryTime;
    private String msgType;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getNextQueryTime() {
        return nextQueryTime;
    }

    public void setNextQueryTime(String nextQueryTime) {
        this.nextQueryTime = nextQueryTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
