/*
 * Loads the items of one product selection rule as EntityBinding objects. Each holds the entity
 * key and type, the include type, the owning selection rule uid as anchor key, and the item's own
 * uid.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.EntityBinding;

import java.util.ArrayList;
import java.util.List;

public class ProductSelectionRuleQuery extends BaseQuery {

    public List<EntityBinding> loadProductSelectionRuleItems(Long anchorKey) {
        List<EntityBinding> list = new ArrayList<>();
        // A null or 0 anchor key returns an empty list at once, without touching the database.
        if (anchorKey == null || anchorKey == 0) {
            return list;
        }
        String sql = "select * from PromotionProductSelectionRuleItem where productSelectionRuleUid = ?";
        // The key is bound as its decimal text; for example, 57 becomes "57".
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{Long.toString(anchorKey)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                EntityBinding entity = new EntityBinding();
                entity.setEntityKey(getLongColumn(cursor,"EntityKey"));
                entity.setEntityType(getStringColumn(cursor,"EntityType"));
                entity.setIncludeType(getIntColumn(cursor,"IncludeType"));
                entity.setAnchorKey(getLongColumn(cursor,"productSelectionRuleUid"));
                entity.setUid(getLongColumn(cursor,"uid"));
                list.add(entity);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
