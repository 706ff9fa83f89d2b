/*
 * Serializable holder for one extra customer value, a lunar birthday string, with a no-argument
 * constructor and plain accessors.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCustomerExt implements Serializable {
    private static final long serialVersionUID = 1L;

    private String lunarBirthday;

    public SdkCustomerExt() {
    }

    public String getLunarBirthday() {
        return lunarBirthday;
    }

    public void setLunarBirthday(String lunarBirthday) {
        this.lunarBirthday = lunarBirthday;
    }
}
