/*
 * Collects trigger items, each of which pairs a PromotionSchedule with a list of basket items; the
 * class holds no logic of its own.
 */
package cn.garravan.valririo.checkout.promotion2;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

public class PromotionTrigger {
    /**
     * Starts empty and has no setter, so callers add through getItems.
     */
    private List<TriggerItem> items = new ArrayList();

    public PromotionTrigger() {
    }

    public List<TriggerItem> getItems() {
        return this.items;
    }

    public static class TriggerItem {
        private PromotionSchedule schedule;
        /**
         * Stays null, unlike the outer items list, until setBasketItems is called.
         */
        private List<BasketItem> basketItems;

        public TriggerItem() {
        }

        public PromotionSchedule getSchedule() {
            return this.schedule;
        }

        public void setSchedule(PromotionSchedule schedule) {
            this.schedule = schedule;
        }

        public List<BasketItem> getBasketItems() {
            return this.basketItems;
        }

        public void setBasketItems(List<BasketItem> basketItems) {
            this.basketItems = basketItems;
        }
    }
}
