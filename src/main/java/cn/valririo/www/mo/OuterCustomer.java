/*
 * Serializable holder for a mobile number, a full name and a code, all Strings with plain getters
 * and setters.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class OuterCustomer implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable across compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String mobile;
    private String fullName;
    private String code;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
