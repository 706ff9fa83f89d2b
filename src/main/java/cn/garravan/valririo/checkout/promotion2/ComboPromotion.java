/*
 * Holds a combo: its price and name, a list of fixed items and a list of groups, each group again
 * carrying its own items. Both lists start empty and setters replace them by reference. The name
 * can be set but has no getter in this class.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 套餐
 * </p>
 *
 */
public class ComboPromotion extends PromotionRule2 {
    private long uid;
    /**
     * No default value, so getComboPrice returns null until setComboPrice runs.
     */
    private BigDecimal comboPrice;
    /**
     * 套餐名称
     */
    private String comboName;

    /**
     * 子项商品
     */
    private List<ComboProductItem> comboItems = new ArrayList<>();

    /**
     * 分组商品信息
     */
    private List<ComboGroup> comboGroups = new ArrayList<>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getComboPrice() {
        return comboPrice;
    }

    public void setComboPrice(BigDecimal comboPrice) {
        this.comboPrice = comboPrice;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public List<ComboProductItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboProductItem> comboItems) {
        this.comboItems = comboItems;
    }

    /**
     * Returns the live list, so adding to it changes this combo directly.
     */
    public List<ComboGroup> getComboGroups() {
        return comboGroups;
    }

    public void setComboGroups(List<ComboGroup> comboGroups) {
        this.comboGroups = comboGroups;
    }
}
