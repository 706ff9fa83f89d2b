/*
 * Reads the items of gift packages from giftPackageItem and gives each a display name built from a
 * localized label. For coupons, shopping cards and pass products, the name also includes the
 * referenced record's name. Names are resolved through PromotionCouponTable, ShoppingCardRuleDao
 * and PassProductDao, and rows whose gift cannot be resolved are left out of the result.
 * GiftPackageDao calls query once per package with a giftPackageUid filter.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkGiftPackageItem;
import cn.valririo.www.vo.SdkPromotionCoupon;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GiftPackageItemDao {

    private SQLiteDatabase database;

    private static GiftPackageItemDao instance;

    private GiftPackageItemDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized GiftPackageItemDao getInstance() {
        if (instance == null) {
            instance = new GiftPackageItemDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("giftPackageItem");
        // No UNIQUE constraint is declared, so a package can hold several item rows, including
        // repeats of the same gift. giftType defaults to 0 when an insert leaves it out.
        sql.append(" (")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("userId").append(" INTEGER,")
                .append("giftPackageUid").append(" INTEGER,")
                .append("giftType").append(" INT(2) NOT NULL DEFAULT 0,")
                .append("giftUserId").append(" INTEGER,")
                .append("giftUid").append(" INTEGER,")
                .append("quantity").append(" decimal(10,5)")
                .append(");");

        database.execSQL(sql.toString());

        return true;
    }

    public ArrayList<SdkGiftPackageItem> query(String conditon, String[] args) {
        ArrayList<SdkGiftPackageItem> list = new ArrayList<>();
        // All columns are selected, so indices follow createTable's order: 0 id through 6
        // quantity.
        Cursor cursor = database.query("giftPackageItem", null, conditon, args, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long giftPackageUid = cursor.getLong(2);

                    int giftType = cursor.getInt(3);
                    int giftUserId = cursor.getInt(4);
                    long giftUid = cursor.getLong(5);
                    BigDecimal quantity = NumberUtil.toBigDecimal(cursor.getString(6));
                    // Depending on giftType, each row may trigger one more query against the
                    // coupon, shopping card or pass product table.
                    String name = getItemName(giftType, giftUid);
                    if (name == null) {
                        // continue still runs the loop's moveToNext, so a skipped row does not
                        // stall the cursor; the item is simply absent from the list.
                        continue;
                    }

                    SdkGiftPackageItem item = new SdkGiftPackageItem();

                    item.setId(id);
                    item.setUserId(userId);
                    item.setGiftPackageUid(giftPackageUid);

                    item.setGiftType(giftType);
                    item.setGiftUserId(giftUserId);
                    item.setGiftUid(giftUid);
                    item.setQuantity(quantity);
                    item.setName(name);

                    list.add(item);
                }
            }

            cursor.close();
        }

        return list;
    }

    // Gift types: 0 balance, 1 points, 2 coupon, 3 shopping card, 4 pass product.
    // Returns null when the referenced gift is missing or disabled.
    private String getItemName(int type, long giftUid) {
        // Types 0 and 1 return a fixed label without looking at giftUid. For types 2 to 4, the
        // first match's name or description is appended directly after the label with no
        // separator. For example, type 2 with an enabled coupon named X gives the coupon label
        // followed by X. Any type outside 0 to 4 falls through to null.
        switch (type) {
            case 0: {
                return PosApplication.getInstance().getString(R.string.gift_package_balance);
            }
            case 1: {
                return PosApplication.getInstance().getString(R.string.gift_package_point);
            }
            case 2: {
                List<SdkPromotionCoupon> coupones = PromotionCouponTable.getInstance().queryCoupons("uid=? And enable=1", new String[]{"" + giftUid});
                if (coupones.size() > 0) {
                    return PosApplication.getInstance().getString(R.string.gift_package_coupon) + coupones.get(0).getName();
                }
                break;
            }
            case 3: {
                List<SyncShoppingCardRule> rules = ShoppingCardRuleDao.getInstance().query("uid=? And enable=1", new String[]{"" + giftUid});
                if (rules.size() > 0) {
                    return PosApplication.getInstance().getString(R.string.gift_package_shopping_card) + rules.get(0).getName();
                }
                break;
            }
            case 4: {
                List<CustomerPassProduct> passProducts = PassProductDao.getInstance().query("uid=? And enable=1", new String[]{"" + giftUid});
                if (passProducts.size() > 0) {
                    return PosApplication.getInstance().getString(R.string.gift_package_pass_product) + passProducts.get(0).getDescription();
                }
                break;
            }
        }

        return null;
    }
}
