/*
 * Reads rows of promotioncombo and turns each into an SdkPromotionCombo with its related objects
 * filled in. For each row, the promotion rule, the enabled product and the combo group are loaded
 * by uid through their own DAOs. The option package is instead found in the in-memory
 * GlobalState.promotionOptionPackages list. Any link that cannot be found is left null, so callers
 * must handle a combo without a rule, product, group or package.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PromotionComboDao {
    private static PromotionComboDao instance;
    private SQLiteDatabase database;

    private PromotionComboDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized PromotionComboDao getInstance() {
        if (instance == null) {
            instance = new PromotionComboDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(uid, productUid) lets one combo uid list several products, one row each.
        // promotionOptionPackageUid defaults to 0, which the query treats as no package.
        String sql = "CREATE TABLE IF NOT EXISTS promotioncombo" +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "promotionRuleUid INTEGER," +
                "productUid INTEGER," +
                "productQuantity DECIMAL(10,5)," +
                "promotionComboGroupUid INTEGER," +
                "promotionOptionPackageUid INTEGER DEFAULT 0," +
                "additionMoney DECIMAL(10,5)," +
                "UNIQUE(uid, productUid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * @param searchKeywords selection clause
     * @param values         selection arguments; may be null when the clause has none
     * @return ArrayList<SdkPromotionCombo>
     */
    public ArrayList<SdkPromotionCombo> queryPromotionCombos(String searchKeywords, String[] values) {
        ArrayList<SdkPromotionCombo> promotionCombos = new ArrayList<>();
        // No ordering is given, so rows follow the database's own order.
        Cursor cursor = database.query("promotioncombo", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();

                // The rule and group DAOs are fetched once here and reused for every row in the
                // loop.
                PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
                ProductDao.getInstance();
                PromotionComboGroupTable promotionComboGroupTable = PromotionComboGroupTable.getInstance();
                PromotionOptionPackageTable.getInstance();

                while (!cursor.isAfterLast()) {
                    cursor.getLong(0);
                    // Positions follow the column order in createTable: 1 is uid, 3
                    // promotionRuleUid, 4 productUid, 5 productQuantity, 6 the group uid, 7 the
                    // option package uid and 8 additionMoney.
                    long uid = cursor.getLong(1);
                    cursor.getLong(2);
                    long promotionRuleUid = cursor.getLong(3);
                    long productUid = cursor.getLong(4);
                    String productQuantity = cursor.getString(5);
                    long promotionComboGroupUid = cursor.getLong(6);
                    long promotionOptionPackageUid = cursor.getLong(7);
                    String additionMoney = cursor.getString(8);

                    LogUtil2.printLong("promotionOptionPackageUid = " + promotionOptionPackageUid);

                    // Each row triggers one rule query, one product query and one group query, so
                    // the number of queries grows by three for every combo row.
                    ArrayList<SdkPromotionRule> sdkPromotionRules = promotionRuleDao.query("uid=?", new String[]{promotionRuleUid + ""});
                    SdkPromotionRule sdkPromotionRule = null;
                    // Only the first match is used; if no rule matches, the rule stays null.
                    if (sdkPromotionRules.size() > 0) {
                        sdkPromotionRule = sdkPromotionRules.get(0);
                    }

                    // The product must also be enabled. A disabled or missing product gives null
                    // here, and the combo is still built and returned without a product.
                    SdkProduct sdkProduct = ProductDao.getInstance().queryOneProduct("uid=? AND enable=?", new String[]{productUid + "", "1"});
                    LogUtil2.printLong("XXXXX productUid = " + productUid);
                    LogUtil2.printLong("XXXXX sdkProduct = " + sdkProduct);
                    if (sdkProduct != null) {
                        LogUtil2.printLong("XXXXXX name = " + sdkProduct.getName());
                    }

                    ArrayList<SdkPromotionComboGroup> sdkPromotionComboGroups = promotionComboGroupTable.queryComboGroups("uid=?", new String[]{promotionComboGroupUid + ""});
                    SdkPromotionComboGroup sdkPromotionComboGroup = null;
                    if (sdkPromotionComboGroups.size() > 0) {
                        // Only the first group match is used; if nothing matches, the group stays
                        // null.
                        sdkPromotionComboGroup = sdkPromotionComboGroups.get(0);
                    }

                    SyncPromotionOptionPackage syncPromotionOptionPackage = null;
                    // A uid of 0 skips the scan. Otherwise the first list entry with the same uid
                    // is used; for example, uid 12 picks the entry whose getUid() is 12. If no
                    // entry matches, the package stays null, so packages resolve only when that
                    // list already holds them.
                    if (promotionOptionPackageUid != 0) {
                        for (SyncPromotionOptionPackage item : GlobalState.promotionOptionPackages) {
                            if (promotionOptionPackageUid == item.getUid()) {
                                syncPromotionOptionPackage = item;
                                break;
                            }
                        }
                    }

                    SdkPromotionCombo sdkPromotionCombo = new SdkPromotionCombo();
                    sdkPromotionCombo.setUid(uid);
                    sdkPromotionCombo.setSdkPromotionRule(sdkPromotionRule);
                    sdkPromotionCombo.setSdkProduct(sdkProduct);
                    // productQuantity goes straight into new BigDecimal and must be non-null in
                    // stored rows. additionMoney is parsed through NumberUtil.parseDecimal
                    // instead.
                    sdkPromotionCombo.setProductQuantity(new BigDecimal(productQuantity));
                    sdkPromotionCombo.setSdkPromotionComboGroup(sdkPromotionComboGroup);
                    sdkPromotionCombo.setSyncPromotionOptionPackage(syncPromotionOptionPackage);
                    sdkPromotionCombo.setAdditionMoney(NumberUtil.parseDecimal(additionMoney));

                    promotionCombos.add(sdkPromotionCombo);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return promotionCombos;
    }
}
