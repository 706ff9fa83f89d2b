/*
 * Records a single deposit into, or withdrawal from, a customer's stored drink: which product and
 * unit, how much, whether it added or removed stock, who handled it and when. depositType is meant
 * to hold one of the two TYPE_ constants, and the record can go through Java serialization
 * together with the cashier object it carries. Apart from those constants, the class is only
 * getters and setters with no validation.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCashier;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductDepositHistory implements Serializable {

    /**
     * Values for depositType: 1 adds to the stored quantity and 2 takes from it; the setter
     * accepts any other number too.
     */
    public static final int TYPE_DEPOSIT_ADD = 1;
    public static final int TYPE_DEPOSIT_TAKE = 2;

    /**
     * Kept fixed so that serialized instances still read back after the class changes; changing it
     * makes earlier serialized data fail to load.
     */
    private static final long serialVersionUID = 9095241054393531848L;
    private long depositUid;          //存酒记录标识
    private long customerDepositUid;  //顾客存酒标识
    private long cashierUid;          //收银员标识
    private long customerUid;         //顾客标识
    private String depositTime;       //存酒时间
    /**
     * Compare it with TYPE_DEPOSIT_ADD and TYPE_DEPOSIT_TAKE rather than literals; 0 means it was
     * never set.
     */
    private int depositType;          //存取酒类型，1-增加存酒量，2-减少存酒量
    /**
     * Holds the amount, while depositType gives the direction; it is null until set.
     */
    private BigDecimal depositQuantity; //存取酒量
    private long productUid;          //商品标识
    private String depositRemark;     //存取酒备注
    /**
     * Boxed so that null can mean no unit, unlike productUid, which reads 0 when unset.
     */
    private Long productUnitUid;      //商品单位标识，可空
    private String productName;       //商品名称
    /**
     * Serialized with the rest of the record, so its class must also implement Serializable or
     * writing the record throws NotSerializableException.
     */
    private SdkCashier sdkCashier;              //收银员
    private String remark;            //备注
    /**
     * These three int user ids are separate from the long cashierUid and customerUid, and each one
     * is set on its own.
     */
    private int chargeUserId;         //负责人id
    private int operateUserId;        //操作人id
    private int customerUserId;       //顾客操作人id
    /**
     * Company names are stored exactly as given and are independent of the ids above.
     */
    private String chargeUserCompany;  //存取酒负责人公司
    private String operateUserCompany; //存取酒操作人公司


    public long getDepositUid() {
        return depositUid;
    }

    public void setDepositUid(long depositUid) {
        this.depositUid = depositUid;
    }

    public long getCustomerDepositUid() {
        return customerDepositUid;
    }

    public void setCustomerDepositUid(long customerDepositUid) {
        this.customerDepositUid = customerDepositUid;
    }

    public int getChargeUserId() {
        return chargeUserId;
    }

    public void setChargeUserId(int chargeUserId) {
        this.chargeUserId = chargeUserId;
    }

    public int getOperateUserId() {
        return operateUserId;
    }

    public void setOperateUserId(int operateUserId) {
        this.operateUserId = operateUserId;
    }

    public int getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(int customerUserId) {
        this.customerUserId = customerUserId;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getDepositQuantity() {
        return depositQuantity;
    }

    public void setDepositQuantity(BigDecimal depositQuantity) {
        this.depositQuantity = depositQuantity;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getDepositTime() {
        return depositTime;
    }

    public void setDepositTime(String depositTime) {
        this.depositTime = depositTime;
    }

    public int getDepositType() {
        return depositType;
    }

    public void setDepositType(int depositType) {
        this.depositType = depositType;
    }

    public String getDepositRemark() {
        return depositRemark;
    }

    public void setDepositRemark(String depositRemark) {
        this.depositRemark = depositRemark;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public String getChargeUserCompany() {
        return chargeUserCompany;
    }

    public void setChargeUserCompany(String chargeUserCompany) {
        this.chargeUserCompany = chargeUserCompany;
    }

    public String getOperateUserCompany() {
        return operateUserCompany;
    }

    public void setOperateUserCompany(String operateUserCompany) {
        this.operateUserCompany = operateUserCompany;
    }
}
