/*
 * Plain holder for one group within a combo: a group price, a list of fixed items and a list of
 * selectable products. The price starts at zero and both lists start empty rather than null, so
 * callers can sum or iterate without null checks unless a setter stores null.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 组合套餐分组
 * </p>
 *
 */
public class ComboGroup {

    private long uid;

    /**
     * 分组价格
     */
    private BigDecimal groupPrice = BigDecimal.ZERO;

    // 子项商品
    private List<ComboProductItem> comboItems = new ArrayList<>();

    // 分组商品
    private List<OptionProduct> optionItems = new ArrayList<>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getGroupPrice() {
        return groupPrice;
    }

    public void setGroupPrice(BigDecimal groupPrice) {
        this.groupPrice = groupPrice;
    }

    public List<ComboProductItem> getComboItems() {
        return comboItems;
    }

    /**
     * Setters store the given list reference as is, so later changes made by the caller show
     * through this group.
     */
    public void setComboItems(List<ComboProductItem> comboItems) {
        this.comboItems = comboItems;
    }

    public List<OptionProduct> getOptionItems() {
        return optionItems;
    }

    public void setOptionItems(List<OptionProduct> optionItems) {
        this.optionItems = optionItems;
    }
}
