/*
 * Serializable value holder for one stored-value card: its uid, the rule uid it follows and its
 * balance.
 */
package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.math.BigDecimal;

// 会员的储值卡（购物卡）
public class ShoppingCard implements Serializable {
    /**
     * Fixed at 1, so serialized forms stay readable while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private long uid;
    private long shoppingCardRuleUid;
    /**
     * The setter takes any value, null or negative included.
     */
    private BigDecimal balance;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }
}
