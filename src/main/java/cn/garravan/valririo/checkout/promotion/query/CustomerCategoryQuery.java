/*
 * Reads every row of the rule-to-customer-category link table into PromotionRuleCredential
 * objects, one per row. Each object holds the link's own uid, the rule uid and the customer
 * category uid. The cursor is opened, walked from first to last and closed before the list
 * returns.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.PromotionRuleCredential;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销规则与会员分类的关联查询。
 */
public class CustomerCategoryQuery extends BaseQuery {

    public List<PromotionRuleCredential> loadCustomerCategoryRules() {
        List<PromotionRuleCredential> list = new ArrayList<>();
        String sql = "select * from promotionrulecustomercategory";
        Cursor cursor = getDatabase().rawQuery(sql, null);
        // A null or empty cursor skips the loop, so the method then returns an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PromotionRuleCredential rule = new PromotionRuleCredential();
                rule.setCustomerCategoryUid(getLongColumn(cursor,"CustomerCategoryUid"));
                rule.setUid(getLongColumn(cursor,"uid"));
                rule.setPromotionRuleUid(getLongColumn(cursor,"ruleUid"));
                list.add(rule);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
