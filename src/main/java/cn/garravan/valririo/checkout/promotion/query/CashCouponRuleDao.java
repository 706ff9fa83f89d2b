/*
 * Reads every row of cashcouponrule through the helper's Table and copies its columns into one
 * PromotionActivity per row, in table order, with no filtering by enable flag or date.
 */
package cn.garravan.valririo.checkout.promotion.query;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.checkout.table.Row;
import cn.garravan.valririo.checkout.table.Table;
import cn.garravan.valririo.checkout.promotion2.PromotionActivity;

public class CashCouponRuleDao extends BaseQuery {

    /**
     * Returns an empty list when the table has no rows. The Enable value is copied onto each rule
     * and is not used to skip disabled ones.
     */
    public List<PromotionActivity> getCashCouponRules() {

        Table table = getHelper().queryBySql("select * from cashcouponrule");

        List<PromotionActivity> rules = new ArrayList<>();

        for (Row row : table.getRows()) {
            PromotionActivity cashCouponRule = new PromotionActivity();

            // The validity dates come from the avaliableBeginTime and avaliableEndTime columns,
            // which are separate from the StartDatetime and EndDatetime values read below.
            cashCouponRule.setValidTo(row.getValueByName("avaliableEndTime").asDate());
            cashCouponRule.setValidFrom(row.getValueByName("avaliableBeginTime").asDate());
            cashCouponRule.setCashAmount(row.getValueByName("CashAmount").asDecimal());
            cashCouponRule.setDescription(row.getValueByName("Description").asString());
            cashCouponRule.setEnable(row.getValueByName("Enable").asInteger());
            cashCouponRule.setEndDatetime(row.getValueByName("EndDatetime").asDate());
            cashCouponRule.setPromotionProductSelectionRuleUid(row.getValueByName("PromotionProductSelectionRuleUid").asLong());
            cashCouponRule.setStackableQuantity(row.getValueByName("StackableQuantity").asInteger());
            cashCouponRule.setStartDatetime(row.getValueByName("StartDatetime").asDate());
            cashCouponRule.setUid(row.getValueByName("Uid").asLong());
            cashCouponRule.setName(row.getValueByName("Name").asString());

            rules.add(cashCouponRule);
        }

        return rules;

    }

}
