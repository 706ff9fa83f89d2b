/*
 * Holds two time strings, one for the server time and one for the system time.
 */
package cn.valririo.www.vo;

public class SystemDatetime {
    private String serverTime;
    /**
     * The field keeps the spelling systeTime, and its getter and setter follow it. Renaming the
     * field or those accessors changes the property name seen by any code that maps it by name.
     */
    private String systeTime;

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getSysteTime() {
        return systeTime;
    }

    public void setSysteTime(String systeTime) {
        this.systeTime = systeTime;
    }
}
