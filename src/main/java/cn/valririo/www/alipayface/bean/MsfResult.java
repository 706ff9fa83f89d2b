/*
 * Holds the zimId and zimInitClientData pair for the Msf channel; both strings stay null until set
 * and are returned as given.
 */
package cn.valririo.www.alipayface.bean;

public class MsfResult {
    private String zimId;
    private String zimInitClientData;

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
