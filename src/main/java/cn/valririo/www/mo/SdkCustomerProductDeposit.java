/*
 * Serializable record of a customer's deposited product quantity, with a store name, a remark and
 * uids for the deposit, the customer, two user ids and the product. Only sdkProduct has a setter;
 * no code in this class writes the other fields, so they keep 0 or null unless they are filled
 * from outside it.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerProductDeposit implements Serializable {
    private static final long serialVersionUID = -3103862770901590508L;
    private long uid;
    private int chargeUserId;
    private int customerUserId;
    private long customerUid;
    private long productUid;
    private BigDecimal quantity;
    private String depositStoreName;
    private String remark;

    /**
     * Held apart from productUid; nothing here keeps the two in step.
     */
    private SdkProduct sdkProduct;

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public long getUid() {
        return uid;
    }

    public int getChargeUserId() {
        return chargeUserId;
    }

    public int getCustomerUserId() {
        return customerUserId;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getDepositStoreName() {
        return depositStoreName;
    }

    public String getRemark() {
        return remark;
    }
}
