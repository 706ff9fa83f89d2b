/*
 * Pairs a commission rule source type with a guider type as two strings in a Serializable bean;
 * SdkSaleGuider holds these in a list.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkSchemeCommission implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both strings stay null until set, and nothing here validates them.
     */
    private String commissionRuleSourceType;
    private String guiderType;

    public SdkSchemeCommission() {
    }

    public String getCommissionRuleSourceType() {
        return commissionRuleSourceType;
    }

    public void setCommissionRuleSourceType(String commissionRuleSourceType) {
        this.commissionRuleSourceType = commissionRuleSourceType;
    }

    public String getGuiderType() {
        return guiderType;
    }

    public void setGuiderType(String guiderType) {
        this.guiderType = guiderType;
    }
}
