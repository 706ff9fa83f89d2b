/*
 * Response bean for the Kx channel's face-session initialisation: a message plus the zimId and
 * zimInitClientData pair. Unlike HzfAlipayInit, it has no numeric error code, only the message
 * string.
 */
package cn.valririo.www.alipayface.bean;

public class KxAlipayInit {
    private String message;
    private String zimId;
    private String zimInitClientData;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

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
}
