/*
 * Serializable holder for two string settings, an API key and a signing key, each set and read
 * through plain accessors with no checks.
 */
package cn.valririo.www.alipayface.bean;

import java.io.Serializable;

public class KxAlipayFaceConfig implements Serializable {

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    private String apikey;
    private String signkey;

    public String getApikey() {
        return apikey;
    }

    public String getSignkey() {
        return signkey;
    }

    public void setSignkey(String signkey) {
        this.signkey = signkey;
    }
}
