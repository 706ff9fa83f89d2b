/*
 * Bundles one SelfHangOrder with its list of SelfHangOrderItem entries. Both are stored by
 * reference and start null, and nothing here checks that each item's hangOrderUId matches the
 * order's uId.
 */
package cn.valririo.www.mo;

import java.util.List;

public class SelfHangOrderContent {
    private SelfHangOrder order;
    private List<SelfHangOrderItem> hangOrderItems;

    public SelfHangOrderContent() {
    }

    public SelfHangOrder getOrder() {
        return order;
    }

    public void setOrder(SelfHangOrder order) {
        this.order = order;
    }

    public List<SelfHangOrderItem> getHangOrderItems() {
        return hangOrderItems;
    }

    public void setHangOrderItems(List<SelfHangOrderItem> hangOrderItems) {
        this.hangOrderItems = hangOrderItems;
    }
}
