/*
 * Describes one product slot in a promotion combo: its uid, the product and its quantity, the rule
 * and combo group it belongs to, an option package and an extra amount of money. It holds
 * references only and runs no logic. Nothing ties the rule stored here to the group's own rule, so
 * each one is set separately.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;

import java.math.BigDecimal;

public class SdkPromotionCombo {
    private long uid;
    private BigDecimal productQuantity;
    private SdkProduct sdkProduct;
    private SdkPromotionRule sdkPromotionRule;
    private SdkPromotionComboGroup sdkPromotionComboGroup;
    /**
     * Read and written through getSyncPromotionOptionPackage and setSyncPromotionOptionPackage,
     * not accessors named after this field.
     */
    private SyncPromotionOptionPackage sdkPromotionOptionPackage;
    /**
     * Null until set, with no default of zero, so readers need a null check before doing
     * arithmetic.
     */
    private BigDecimal additionMoney;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public SdkPromotionComboGroup getSdkPromotionComboGroup() {
        return sdkPromotionComboGroup;
    }

    public void setSdkPromotionComboGroup(SdkPromotionComboGroup sdkPromotionComboGroup) {
        this.sdkPromotionComboGroup = sdkPromotionComboGroup;
    }

    public SyncPromotionOptionPackage getSyncPromotionOptionPackage() {
        return sdkPromotionOptionPackage;
    }

    public void setSyncPromotionOptionPackage(SyncPromotionOptionPackage sdkPromotionOptionPackage) {
        this.sdkPromotionOptionPackage = sdkPromotionOptionPackage;
    }

    public BigDecimal getAdditionMoney() {
        return additionMoney;
    }

    public void setAdditionMoney(BigDecimal additionMoney) {
        this.additionMoney = additionMoney;
    }
}
