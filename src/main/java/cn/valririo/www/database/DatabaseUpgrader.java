/*
 * Brings an existing on-device database up to the schema the running app expects, in one static
 * pass. It reads the app version last stored in SettingsStore and treats "0.00" with no ticket
 * table as a fresh install. Otherwise it walks a long run of independent version-guarded blocks in
 * file order. Each block adds columns through EncryptedDbHelper.addColumnIfMissing, or drops a
 * table and lets a DAO or Table singleton create it again, usually followed by registerEntity for
 * the matching Sync entity class. At the end the stored version and sync time are rewritten only
 * when EncryptedDbHelper.syncEntities is non-empty.
 */
package cn.valririo.www.database;

import android.os.Build;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.garravan.valririo.sync.entity.SyncCaseProductItem;
import cn.garravan.valririo.sync.entity.SyncCaseProductItemForRetail;
import cn.garravan.valririo.sync.entity.SyncCashier;
import cn.garravan.valririo.sync.entity.SyncCashierExt;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCategoryPointRule;
import cn.garravan.valririo.sync.entity.SyncChargeRule;
import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;
import cn.garravan.valririo.sync.entity.SyncCustomPayMethod;
import cn.garravan.valririo.sync.entity.SyncCustomerCategoryFestivalPointRule;
import cn.garravan.valririo.sync.entity.SyncCustomerCategoryPointRule;
import cn.garravan.valririo.sync.entity.SyncCustomerManagement;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncCustomerPointRule;
import cn.garravan.valririo.sync.entity.SyncGiftPackage;
import cn.garravan.valririo.sync.entity.SyncGiftPackageItem;
import cn.garravan.valririo.sync.entity.SyncIncomeExpensesType;
import cn.garravan.valririo.sync.entity.SyncLabelPrintingTemplate;
import cn.garravan.valririo.sync.entity.SyncNutrient;
import cn.garravan.valririo.sync.entity.SyncPassProduct;
import cn.garravan.valririo.sync.entity.SyncPassProductPromotion;
import cn.garravan.valririo.sync.entity.SyncPetType;
import cn.garravan.valririo.sync.entity.SyncPrepaidCardRule;
import cn.garravan.valririo.sync.entity.SyncPrinterImage;
import cn.garravan.valririo.sync.entity.SyncProducer;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductBrand;
import cn.garravan.valririo.sync.entity.SyncProductColorSize;
import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase;
import cn.garravan.valririo.sync.entity.SyncProductColorSizeGroup;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.garravan.valririo.sync.entity.SyncProductNutrient;
import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.garravan.valririo.sync.entity.SyncProductTag;
import cn.garravan.valririo.sync.entity.SyncProductTagExt;
import cn.garravan.valririo.sync.entity.SyncProductTagMapping;
import cn.garravan.valririo.sync.entity.SyncPromotionCashBack;
import cn.garravan.valririo.sync.entity.SyncPromotionCombo;
import cn.garravan.valririo.sync.entity.SyncPromotionComboGroup;
import cn.garravan.valririo.sync.entity.SyncPromotionCoupon;
import cn.garravan.valririo.sync.entity.SyncPromotionGift;
import cn.garravan.valririo.sync.entity.SyncPromotionGradientDiscount;
import cn.garravan.valririo.sync.entity.SyncPromotionGradientDiscountItem;
import cn.garravan.valririo.sync.entity.SyncPromotionProductDiscount;
import cn.garravan.valririo.sync.entity.SyncPromotionProductRedemption;
import cn.garravan.valririo.sync.entity.SyncPromotionProductRedemptionGroup;
import cn.garravan.valririo.sync.entity.SyncPromotionProductRedemptionNew;
import cn.garravan.valririo.sync.entity.SyncPromotionProductSelectionRule;
import cn.garravan.valririo.sync.entity.SyncPromotionProductSelectionRuleItem;
import cn.garravan.valririo.sync.entity.SyncPromotionRule;
import cn.garravan.valririo.sync.entity.SyncPromotionRuleCustomerCategory;
import cn.garravan.valririo.sync.entity.SyncPromotionSecondProductHalfPrice;
import cn.garravan.valririo.sync.entity.SyncPromotionSecondProductHalfPriceGroup;
import cn.garravan.valririo.sync.entity.SyncRecommenDationCriteria;
import cn.garravan.valririo.sync.entity.SyncRecommenDationProduct;
import cn.garravan.valririo.sync.entity.SyncRecommenDationRule;
import cn.garravan.valririo.sync.entity.SyncRestaurantArea;
import cn.garravan.valririo.sync.entity.SyncSceneMarketingProductSelectionRuleItem;
import cn.garravan.valririo.sync.entity.SyncSceneMarketingRewardRule;
import cn.garravan.valririo.sync.entity.SyncSceneMarketingRule;
import cn.garravan.valririo.sync.entity.SyncSceneMarketingRuleCustomerCategory;
import cn.garravan.valririo.sync.entity.SyncServiceProjectType;
import cn.garravan.valririo.sync.entity.SyncSupplier;
import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute;
import cn.garravan.valririo.sync.entity.SyncUserFixedPayMethod;
import cn.garravan.valririo.sync.entity.SyncUserLabelPrinter;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.LogisticsOrderDistributionInfo;

/**
 * Holds no state of its own. Everything it reads or writes lives in SettingsStore, AppSettings,
 * EncryptedDbHelper and the DAO and Table singletons, so the order of calls inside upgradeDatabase
 * is the whole contract.
 */
public class DatabaseUpgrader {

    /**
     * Needs the database reachable through EncryptedDbHelper, since both the first-install check
     * and every block use it. Blocks are separate if statements, not an else-if chain, so an
     * install several versions behind runs every block whose threshold sorts above its stored
     * version, oldest first. Later blocks therefore meet tables already altered or rebuilt by
     * earlier ones, and a new block belongs at the end in ascending version order.
     */
    public static void upgradeDatabase() {
        String oldVersion = SettingsStore.getLocalVersion();
        // Writes the stored version to System.out before any branch is taken, so the output shows
        // it on every path, including the fresh-install return.
        System.out.println("oldVersion = " + oldVersion);

        // 首次安装时，只记录当前版本
        if (oldVersion.equals("0.00")
                && !EncryptedDbHelper.tableExists("ticket")) {

            // Both conditions are needed: "0.00" alone would also match a database that already
            // has a ticket table. Such a database falls through to the blocks below, where "0.00"
            // sorts before every threshold string, so every block runs.
            SettingsStore.setLocalVersion(KeyboardUtil.getVersionName());
            // A fresh install starts with sync time 0, unlike the end of the method, which copies
            // EncryptedDbHelper.lastSyncTime instead.
            SettingsStore.setSyncTime(0L);
            // Records Build.VERSION.SDK_INT, the Android API level of the device, next to the app
            // version; the upgrade path below never writes this value.
            SettingsStore.setSdkVersion(Build.VERSION.SDK_INT);
            // Returning here skips the temp-table drop, every versioned block and the closing
            // syncEntities check, so no schema step runs on a fresh install.
            return;
        }

        // This runs on every upgrade before any versioned block, so no step starts with a
        // tempValririoTable already present. IF EXISTS makes it a no-op when the table is absent.
        EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS tempValririoTable");

        // This guard reads the schema version stored in the database file through getVersion, not
        // the app version string, so it can fire independently of oldVersion. Any database whose
        // stored version is below 58 gets these four columns, whatever app version it came from.
        if (EncryptedDbHelper.getDatabase().getVersion() < 58) {
            // The ticket columns default to the quoted literal '0.00', while the two UserOption
            // columns default to NULL, so existing UserOption rows have no value there until
            // something writes one.
            EncryptedDbHelper.addColumnIfMissing("ticket", "taxFee", "DECIMAL(10,5)", "'0.00'");
            EncryptedDbHelper.addColumnIfMissing("ticket", "serviceFee", "DECIMAL(10,5)", "'0.00'");
            EncryptedDbHelper.addColumnIfMissing("UserOption", "taxFeeRate", "DECIMAL(10,5)", "NULL");
            EncryptedDbHelper.addColumnIfMissing("UserOption", "serviceFee", "DECIMAL(10,5)", "NULL");
        }

        if (oldVersion.compareTo("2.0.8") < 0) {
            // First of the app-version blocks. It runs when the stored version sorts before
            // "2.0.8", for example "2.0.7", or "0.00" with an existing ticket table.
            EncryptedDbHelper.addColumnIfMissing("handover", "chargeWxPayAmount", "DECIMAL(10,4)", "'0.00'");
        }

        // 如果本地APP版本小于2.1.1需添加以下数据库字段
        if (oldVersion.compareTo("2.1.1") < 0) {
            EncryptedDbHelper.addColumnIfMissing("promotionCoupon", "printable", "INT(2)", "'1'");
            EncryptedDbHelper.addColumnIfMissing("hangOrder", "expectedPromotionRuleMap", "TEXT", "NULL");
        }

        // 如果本地APP版本小于2.2.2需添加以下数据库字段
        if (oldVersion.compareTo("2.2.2") < 0) {
            EncryptedDbHelper.addColumnIfMissing("ticket", "peopleNum", "INTEGER", "NULL");
            EncryptedDbHelper.addColumnIfMissing("ticket", "spendOutStore", "INT(2)", "'0'");
        }

        // 如果本地APP版本小于2.2.6需添加以下数据库字段
        if (oldVersion.compareTo("2.2.6") < 0) {
            EncryptedDbHelper.addColumnIfMissing("product_ck", "productUnitUid", "INTEGER", "NULL");
            EncryptedDbHelper.addColumnIfMissing("product_check", "productUnitUid", "INTEGER", "NULL");
            EncryptedDbHelper.addColumnIfMissing("product_check", "productUnitName", "TEXT", "NULL");
        }

        // 如果本地APP版本小于2.2.7需添加以下数据库字段
        if (oldVersion.compareTo("2.2.7") < 0) {
            EncryptedDbHelper.addColumnIfMissing("ticket", "sdkGuider", "TEXT", "NULL");
            // ticketitem.guiders defaults to the text [] rather than NULL, unlike the two
            // sdkGuider columns in this block.
            EncryptedDbHelper.addColumnIfMissing("ticketitem", "guiders", "TEXT", "'[]'");
            EncryptedDbHelper.addColumnIfMissing("hangOrder", "sdkGuider", "TEXT", "NULL");
        }

        // 如果本地APP版本小于2.2.8需添加以下数据库字段
        if (oldVersion.compareTo("2.2.8") < 0) {
            EncryptedDbHelper.addColumnIfMissing("custompaymethod", "useForRecharge", "INT", "'0'");
            // rechargePayments sets the pattern used for later handover list columns
            // (buyPassProductPayments, prepayPayments, prepaidCardPayments,
            // buyGiftPackagePayments): VARCHAR(1024) with default '[]'.
            EncryptedDbHelper.addColumnIfMissing("handover", "rechargePayments", "VARCHAR(1024)", "'[]'");
        }

        // 如果本地APP版本小于2.3.2需添加以下数据库字段
        if (oldVersion.compareTo("2.3.2") < 0) {
            // The template columns default to the empty string, so existing UserOption rows get ''
            // in all four. The kitchen pair is VARCHAR(1024) and the chit pair VARCHAR(2048).
            EncryptedDbHelper.addColumnIfMissing("UserOption", "kitchenPrinterTemplate58", "VARCHAR(1024)", "''");
            EncryptedDbHelper.addColumnIfMissing("UserOption", "kitchenPrinterTemplate80", "VARCHAR(1024)", "''");
            EncryptedDbHelper.addColumnIfMissing("UserOption", "chitPrinterTemplate58", "VARCHAR(2048)", "''");
            EncryptedDbHelper.addColumnIfMissing("UserOption", "chitPrinterTemplate80", "VARCHAR(2048)", "''");
            // hangOrder gets the same two columns that ticket got in the database-version block,
            // but with default '0' and the type written in lower case.
            EncryptedDbHelper.addColumnIfMissing("hangOrder", "taxFee", "decimal(10,5)", "'0'");
            EncryptedDbHelper.addColumnIfMissing("hangOrder", "serviceFee", "decimal(10,5)", "'0'");
        }

        // 如果本地APP版本小于2.3.3需添加以下数据库字段
        if (oldVersion.compareTo("2.3.3") < 0) {
            // The same column is requested again in the 2.3.8 block, so an install older than
            // 2.3.3 asks for it twice in one call. The call must accept a column that already
            // exists.
            EncryptedDbHelper.addColumnIfMissing("handover", "buyPassProductPayments", "VARCHAR(1024)", "'[]'");
        }

        // 本地APP版本小于2.3.8需要重新创建以下表
        if (oldVersion.compareTo("2.3.8") < 0) {
            EncryptedDbHelper.addColumnIfMissing("handover", "buyPassProductPayments", "VARCHAR(1024)", "'[]'");
            EncryptedDbHelper.addColumnIfMissing("hangOrder", "expectedPromotions", "TEXT", "'[]'");
            EncryptedDbHelper.addColumnIfMissing("ticketitem", "taxFee", "DECIMAL(10,5)", "'0'");
            // enjoyDiscount is added here, and the same table is dropped a few lines below and
            // rebuilt through ProductAttributePackageDao.createTable. The table's final columns
            // are whatever that createTable defines; the 2.4.1 block requests enjoyDiscount once
            // more afterwards.
            EncryptedDbHelper.addColumnIfMissing("productAttributePackage", "enjoyDiscount", "INT(2)", "NULL");

            // Drop-then-create pattern: DROP TABLE IF EXISTS removes the table with all its rows,
            // and the matching createTable call builds it again. The IF EXISTS clause keeps the
            // drop harmless when the table was never created.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS productAttributePackage");
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionrule");
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionCashBack");
            ProductAttributePackageDao.getInstance().createTable();
            PromotionRuleDao.getInstance().createTable();
            PromotionCashBackDao.getInstance().createTable();

            // Each rebuilt table here is paired with registerEntity for a Sync entity class.
            // Several classes registered in this run, such as SyncPrinterImage and the three
            // recommendation classes, have no table step in this block.
            EncryptedDbHelper.registerEntity(SyncPrinterImage.class);
            EncryptedDbHelper.registerEntity(SyncRecommenDationRule.class);
            EncryptedDbHelper.registerEntity(SyncRecommenDationCriteria.class);
            EncryptedDbHelper.registerEntity(SyncRecommenDationProduct.class);
            EncryptedDbHelper.registerEntity(SyncProductTag.class);
            EncryptedDbHelper.registerEntity(SyncProductTagMapping.class);
            EncryptedDbHelper.registerEntity(SyncPromotionProductSelectionRule.class);
            EncryptedDbHelper.registerEntity(SyncPromotionProductSelectionRuleItem.class);
            EncryptedDbHelper.registerEntity(SyncCategoryPointRule.class);
            EncryptedDbHelper.registerEntity(SyncPromotionProductRedemptionNew.class);
            EncryptedDbHelper.registerEntity(SyncProductCommonAttribute.class);
            EncryptedDbHelper.registerEntity(SyncProductCustomerPrice.class);
            EncryptedDbHelper.registerEntity(SyncProductAttributePackage.class);
            EncryptedDbHelper.registerEntity(SyncPromotionRule.class);
            EncryptedDbHelper.registerEntity(SyncPromotionCashBack.class);
        }

        // For an install older than 2.3.8 this runs after the 2.3.8 block has rebuilt
        // productAttributePackage, so the enjoyDiscount request at the end goes to the newly
        // created table.
        if (oldVersion.compareTo("2.4.1") < 0) {
            // 日交接添加以下字段
            EncryptedDbHelper.addColumnIfMissing("handover", "taxAmount", "DECIMAL(10,4)", "'0'");
            EncryptedDbHelper.addColumnIfMissing("handover", "serviceAmount", "DECIMAL(10,4)", "'0'");

            EncryptedDbHelper.addColumnIfMissing("productAttributePackage", "enjoyDiscount", "INT(2)", "NULL");
        }

        if (oldVersion.compareTo("2.4.2") < 0) {
            // 日交接添加以下字段
            EncryptedDbHelper.addColumnIfMissing("handover", "takeOutOrderAmount", "DECIMAL(10,4)", "'0.00'");
            EncryptedDbHelper.addColumnIfMissing("handover", "realAmount", "decimal(10,5)", "'0'");
            EncryptedDbHelper.addColumnIfMissing("handover", "isBlindHandover", "INTEGER", "'0'");

            // The takeout table is created before the socketorder check. syncSocketOrders is
            // therefore called only once that table exists, and only on databases that still have
            // a socketorder table.
            TakeoutOrderDao.getInstance().createTable();

            if (EncryptedDbHelper.tableExists("socketorder")) {
                TakeoutOrderDao.getInstance().syncSocketOrders();
            }

            // promotioncombogroup is rebuilt here and again in the 2.6.4 block. An install older
            // than 2.4.2 goes through both in one call, so the 2.6.4 rebuild decides its final
            // shape.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotioncombogroup");
            PromotionComboGroupTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionComboGroup.class);
        }

        if (oldVersion.compareTo("2.4.5") < 0) {
            // 2.4.5
            EncryptedDbHelper.registerEntity(SyncCashierExt.class);

            EncryptedDbHelper.addColumnIfMissing("ticketitem", "disableMergeAndSplit", "INT(2)", "'0'");
        }

        if (oldVersion.compareTo("2.4.6") < 0) {
            // 2.4.6
            EncryptedDbHelper.addColumnIfMissing("payment", "payName", "TEXT", "NULL");

            // promotionproductdiscount is rebuilt here and again in the 2.6.4, 3.0.2 and 3.0.5
            // blocks. Only the last rebuild reached in a given run decides its columns.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionproductdiscount");
            PromotionProductDiscountTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionProductDiscount.class);
            EncryptedDbHelper.registerEntity(SyncProductTagExt.class);
        }

        if (oldVersion.compareTo("2.4.8") < 0) {
            // 2.4.8
            EncryptedDbHelper.addColumnIfMissing("product_check", "planUid", "BIGINT(19)", "NULL");
            EncryptedDbHelper.addColumnIfMissing("product_check", "participantUid", "BIGINT(19)", "NULL");
            EncryptedDbHelper.addColumnIfMissing("hangOrder", "webOrderNo", "TEXT", "NULL");

            // cate is rebuilt here and again in the 2.9.7 block. For an install older than 2.9.7,
            // that later rebuild replaces the table to which the 2.9.0 block added sellState.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS cate");
            CateDao.getInstance().createTable();
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS chargerule");
            ChargeRuleTable.getInstance().createTable();

            EncryptedDbHelper.registerEntity(SyncCate.class);
            EncryptedDbHelper.registerEntity(SyncChargeRule.class);
            EncryptedDbHelper.registerEntity(SyncChargeRuleGiftItem.class);
        }

        if (oldVersion.compareTo("2.4.9") < 0) {
            // 2.4.9
            EncryptedDbHelper.addColumnIfMissing("ticketitem", "discountDetails", "TEXT", "NULL");

            // Two case-product tables are created in this block, but only the retail one is
            // followed by a registerEntity call.
            CaseProductItemForRetailDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCaseProductItemForRetail.class);
            CaseProductItemForOfflineDao.getInstance().createTable();
        }

        if (oldVersion.compareTo("2.5.6") < 0) {
            // 2.5.6
            UserTicketTagDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncUserTicketTag.class);
            EncryptedDbHelper.addColumnIfMissing("ticket", "userTicketTagUids", "TEXT", "NULL");

            CashIncomeExpenseStyleDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncIncomeExpensesType.class);
            CashIncomeExpenseRecordDao.getInstance().createTable();
            // incomeExpenseAmount is a TEXT column with the bare default 0 rather than a quoted
            // '0'; prepayTotalAmount in the 2.6.9 block follows the same pattern.
            EncryptedDbHelper.addColumnIfMissing("handover", "incomeExpenseAmount", "TEXT", "0");
        }

        if (oldVersion.compareTo("2.5.8") < 0) {
            // 2.5.8
            EncryptedDbHelper.addColumnIfMissing("ticket", "surchargeAmount", "DECIMAL(10,5)", "'0'");
        }

        if (oldVersion.compareTo("2.5.9") < 0) {
            // custompaymethod is dropped before orderNum is added at the end of this block, so the
            // added column lands on the rebuilt table. The isOem column from the 2.7.1 block comes
            // after both rebuilds of this table.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS custompaymethod");
            CustomPayMethodTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCustomPayMethod.class);
            UserFixedPayMethodDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncUserFixedPayMethod.class);

            // 2.5.9
            EncryptedDbHelper.addColumnIfMissing("product_ck", "giftQuantity", "TEXT", "0");
            EncryptedDbHelper.addColumnIfMissing("product_ck", "actualGiftQuantity", "TEXT", "0");
            EncryptedDbHelper.addColumnIfMissing("custompaymethod", "orderNum", "INT", "'100'");
        }

        if (oldVersion.compareTo("2.6.1") < 0) {
            // 2.6.1
            PetTypeDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPetType.class);

            EncryptedDbHelper.addColumnIfMissing("hangOrder", "showName", "TEXT", "NULL");
        }

        if (oldVersion.compareTo("2.6.2") < 0) {
            // Repeats the 2.5.9 block step for step. An install older than 2.5.9 runs both copies,
            // so custompaymethod is dropped and rebuilt twice and the three columns are requested
            // twice in one call. Installs from 2.5.9 up to 2.6.2 run only this copy.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS custompaymethod");
            CustomPayMethodTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCustomPayMethod.class);
            UserFixedPayMethodDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncUserFixedPayMethod.class);

            // 2.6.2
            EncryptedDbHelper.addColumnIfMissing("product_ck", "giftQuantity", "TEXT", "0");
            EncryptedDbHelper.addColumnIfMissing("product_ck", "actualGiftQuantity", "TEXT", "0");
            EncryptedDbHelper.addColumnIfMissing("custompaymethod", "orderNum", "INT", "'100'");
        }

        if (oldVersion.compareTo("2.6.3") < 0) {
            // Creates a table with no drop and no registerEntity. On a database that already has
            // the table, the outcome rests on how createTable handles an existing table.
            SyncLogDao.getInstance().createTable();
        }

        if (oldVersion.compareTo("2.6.4") < 0) {
            // Large rebuild: each promotion table, and UserOption at the end, is dropped, created
            // again and registered as a triple, in this fixed order. Each drop removes all rows of
            // that table.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotioncombo");
            PromotionComboDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionCombo.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionrule");
            PromotionRuleDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionRule.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionCashBack");
            PromotionCashBackDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionCashBack.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotioncombogroup");
            PromotionComboGroupTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionComboGroup.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionCoupon");
            PromotionCouponTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionCoupon.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotiongift");
            PromotionGiftTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionGift.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionproductdiscount");
            PromotionProductDiscountTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionProductDiscount.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionproductredemption");
            PromotionProductRedemptionTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionProductRedemption.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionproductredemptiongroup");
            PromotionProductRedemptionGroupTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionProductRedemptionGroup.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionsecondproducthalfprice");
            PromotionSecondProductHalfPriceDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionSecondProductHalfPrice.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionsecondproducthalfpricegroup");
            PromotionSecondProductHalfPriceGroupDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionSecondProductHalfPriceGroup.class);

            // Dropping UserOption also removes every column earlier blocks added to it, such as
            // the four template columns from 2.3.2, unless UserOptionDao.createTable defines them
            // again.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS UserOption");
            UserOptionDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncUserOption.class);
        }

        if (oldVersion.compareTo("2.6.4.3") < 0) {
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS productcustomerprice");
            ProductCustomerPriceDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncProductCustomerPrice.class);
        }

        if (oldVersion.compareTo("2.6.5.2") < 0) {
            // stockFlowType is requested again in the 2.6.9 block with the same type and default.
            // The same holds for warehouseUserId from the 2.6.7 block.
            EncryptedDbHelper.addColumnIfMissing("ticket", "stockFlowType", "INT", "'1'");
        }

        if (oldVersion.compareTo("2.6.6") < 0) {
            EncryptedDbHelper.addColumnIfMissing("shoppingcardusage", "categoryUid", "INTEGER", "'0'");

            // UserOption is rebuilt again only a few blocks after the 2.6.4 rebuild, so an install
            // older than 2.6.4 drops and creates it twice in one call.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS UserOption");
            UserOptionDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncUserOption.class);
        }

        if (oldVersion.compareTo("2.6.7") < 0) {
            // product.noStock defaults to '0', so every existing product row starts with 0 in this
            // column.
            EncryptedDbHelper.addColumnIfMissing("product", "noStock", "INTEGER", "'0'");
            PassProductPromotionDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPassProductPromotion.class);

            EncryptedDbHelper.addColumnIfMissing("ticketitem", "promotionPassProductUid", "INT", "'0'");
            EncryptedDbHelper.addColumnIfMissing("handover", "promotionPassProductData", "TEXT", "NULL");

            EncryptedDbHelper.addColumnIfMissing("ticket", "prePay", "INTEGER", "'0'");
            EncryptedDbHelper.addColumnIfMissing("ticket", "warehouseUserId", "INTEGER", "NULL");
        }

        if (oldVersion.compareTo("2.6.9") < 0) {
            EncryptedDbHelper.addColumnIfMissing("ticket", "stockFlowType", "INT", "'1'");
            EncryptedDbHelper.addColumnIfMissing("handover", "prepayPayments", "VARCHAR(1024)", "'[]'");
            EncryptedDbHelper.addColumnIfMissing("handover", "prepayTotalAmount", "TEXT", "0");
            EncryptedDbHelper.addColumnIfMissing("ticket", "warehouseUserId", "INTEGER", "NULL");

            // SyncApiConfigDao creates a table that did not exist before, so there is no drop
            // step; registration follows the create as in the other pairs.
            SyncApiConfigDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncApiConfig.class);

            // productcommonattribute is rebuilt here, again in the 2.7.6 block and once more in
            // the 3.0.1 block.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS productcommonattribute");
            ProductCommonAttributeDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncProductCommonAttribute.class);
        }

        if (oldVersion.compareTo("2.7.0") < 0) {
            // productUnit.enable defaults to '1', so existing units read 1 once the column
            // appears, while orderIndex starts NULL.
            EncryptedDbHelper.addColumnIfMissing("productUnit", "enable", "INTEGER", "'1'");
            EncryptedDbHelper.addColumnIfMissing("productUnit", "orderIndex", "INTEGER", "NULL");

            LabelPrintTemplateDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncLabelPrintingTemplate.class);

            EncryptedDbHelper.addColumnIfMissing("product", "attribute5", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("product", "attribute6", "TEXT", "''");
        }

        if (oldVersion.compareTo("2.7.1") < 0) {
            // SyncRecordDao's table is created with no drop and no registerEntity, unlike the
            // create-and-register pairs around it.
            SyncRecordDao.getInstance().createTable();
            EncryptedDbHelper.addColumnIfMissing("ticketitem", "serviceFee", "decimal(10,5)", "'0'");
            EncryptedDbHelper.addColumnIfMissing("custompaymethod", "isOem", "INT", "'0'");
        }

        if (oldVersion.compareTo("2.7.6") < 0) {
            // Creates new tables first and then rebuilds existing ones. Every created or rebuilt
            // table in this block is followed by its registerEntity call.
            SupplierDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncSupplier.class);

            CustomerCategoryFestivalPointRuleTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCustomerCategoryFestivalPointRule.class);
            CustomerCategoryPointRuleTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCustomerCategoryPointRule.class);
            CustomerManagementTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCustomerManagement.class);
            PromotionGradientDiscountTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionGradientDiscount.class);
            PromotionGradientDiscountItemTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionGradientDiscountItem.class);
            PromotionRuleCustomerCategoryDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionRuleCustomerCategory.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionCashBack");
            PromotionCashBackDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionCashBack.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotiongift");
            PromotionGiftTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionGift.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionproductredemptiongroup");
            PromotionProductRedemptionGroupTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionProductRedemptionGroup.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS passproduct");
            PassProductDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPassProduct.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS productcommonattribute");
            ProductCommonAttributeDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncProductCommonAttribute.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS customerpointrule");
            CustomerPointRuleDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCustomerPointRule.class);
        }

        // Second block with the 2.7.6 threshold. It always runs together with the one above, after
        // all of its rebuilds, so the two act as one block.
        if (oldVersion.compareTo("2.7.6") < 0) {
            EncryptedDbHelper.addColumnIfMissing("ticketitem", "packageUid", "CHAR(256)", "NULL");
        }

        if (oldVersion.compareTo("2.7.7") < 0) {
            // 2.7.7 销售员
            EncryptedDbHelper.addColumnIfMissing("ticketitem", "saleGuiderList", "TEXT", "NULL");

            // 2.7.7 重建通票表
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS passproduct");
            PassProductDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPassProduct.class);

            // 2.7.7 添加充值卡消费信息
            EncryptedDbHelper.addColumnIfMissing("shoppingcardusage", "balance", "DECIMAL(10,2)", "NULL");
            EncryptedDbHelper.addColumnIfMissing("shoppingcardusage", "startUseDateTime", "CHAR(19)", "NULL");
            EncryptedDbHelper.addColumnIfMissing("shoppingcardusage", "expireDateTime", "CHAR(19)", "NULL");
        }

        if (oldVersion.compareTo("2.7.8") < 0) {
            // 2.7.8
            EncryptedDbHelper.addColumnIfMissing("shoppingcardusage", "name", "VARCHAR(200)", "''");
        }

        // Registers SyncPrepaidCardRule with no table step in this method.
        if (oldVersion.compareTo("2.7.9") < 0) {
            // 2.7.9
            EncryptedDbHelper.registerEntity(SyncPrepaidCardRule.class);
        }

        if (oldVersion.compareTo("2.8.0") < 0) {
            //2.8.0
            EncryptedDbHelper.addColumnIfMissing("ticket", "warehouseUserName", "TEXT", "NULL");

            // stackableQuantity is added to promotionCashBack here, but the 2.8.3 block drops and
            // rebuilds that table. For an install older than 2.8.0, the rebuilt table has whatever
            // columns PromotionCashBackDao.createTable creates.
            EncryptedDbHelper.addColumnIfMissing("promotionCashBack", "stackableQuantity", "INTEGER", "NULL");

            // externalOrderNo, localOrderNo and warehouseUserName are requested again in the 2.8.5
            // block, which also covers installs from 2.8.0 up to 2.8.5.
            EncryptedDbHelper.addColumnIfMissing("ticket", "externalOrderNo", "TEXT", "NULL");
            EncryptedDbHelper.addColumnIfMissing("ticket", "localOrderNo", "TEXT", "NULL");

            // The new product and product_check attribute columns all default to the empty string,
            // not NULL.
            EncryptedDbHelper.addColumnIfMissing("product", "attribute7", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("product", "attribute8", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("product", "attribute9", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("product", "attribute10", "TEXT", "''");

            EncryptedDbHelper.addColumnIfMissing("product_check", "attribute5", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("product_check", "attribute6", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("product_check", "attribute7", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("product_check", "attribute8", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("product_check", "attribute9", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("product_check", "attribute10", "TEXT", "''");
        }

        // Two blocks share the 2.8.3 threshold. This one runs first, so the token is cleared
        // before any table work for that version.
        if (oldVersion.compareTo("2.8.3") < 0) {
            AppSettings.clearValririoToken();
        }

        if (oldVersion.compareTo("2.8.3") < 0) {
            // Last rebuild of promotionCashBack, after those in the 2.3.8, 2.6.4 and 2.7.6 blocks.
            // SyncCustomerPointExchangeAmount is registered with no table step.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionCashBack");
            PromotionCashBackDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionCashBack.class);
            EncryptedDbHelper.registerEntity(SyncCustomerPointExchangeAmount.class);
        }

        if (oldVersion.compareTo("2.8.5") < 0) {
            EncryptedDbHelper.addColumnIfMissing("ticket", "warehouseUserName", "TEXT", "NULL");
            EncryptedDbHelper.addColumnIfMissing("ticket", "externalOrderNo", "TEXT", "NULL");
            EncryptedDbHelper.addColumnIfMissing("ticket", "localOrderNo", "TEXT", "NULL");
            // secondscreenad.rangeType uses the bare default 0, while the two takeoutorder reason
            // columns default to ''.
            EncryptedDbHelper.addColumnIfMissing("secondscreenad", "rangeType", "INT(2)", "0");
            EncryptedDbHelper.addColumnIfMissing("takeoutorder", "cancelReason", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("takeoutorder", "refundReason", "TEXT", "''");

            // resetScaleFlag runs after this block's column work, and only for installs older than
            // 2.8.5.
            AppSettings.resetScaleFlag();
        }

        if (oldVersion.compareTo("2.9.0") < 0) {
            // Creates and registers the nutrient tables, then the three color-size tables, each
            // time creating before registering.
            NutrientDao.getInstance().createTable();
            ProductNutrientDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncNutrient.class);
            EncryptedDbHelper.registerEntity(SyncProductNutrient.class);
            EncryptedDbHelper.addColumnIfMissing("ticket", "isHangReceipt", "INT(1)", "0");
            EncryptedDbHelper.addColumnIfMissing("takeoutorder", "restaurantAreaName", "TEXT", "NULL");
            EncryptedDbHelper.addColumnIfMissing("takeoutorder", "restaurantTableName", "TEXT", "NULL");

            ProductColorSizeDao.getInstance().createTable();
            ProductColorSizeGroupDao.getInstance().createTable();
            ProductColorSizeBaseDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncProductColorSize.class);
            EncryptedDbHelper.registerEntity(SyncProductColorSizeGroup.class);
            EncryptedDbHelper.registerEntity(SyncProductColorSizeBase.class);

            // passproduct and cate get a new column followed by a fresh registerEntity of their
            // entity, without being dropped. The column is therefore added to the existing table
            // and its rows are kept.
            EncryptedDbHelper.addColumnIfMissing("passproduct", "timeLimitable", "INT(1)", "1");
            EncryptedDbHelper.registerEntity(SyncPassProduct.class);

            EncryptedDbHelper.addColumnIfMissing("cate", "sellState", "INT", "0");
            EncryptedDbHelper.registerEntity(SyncCate.class);

        }

        if (oldVersion.compareTo("2.9.2") < 0) {
            EncryptedDbHelper.addColumnIfMissing("aiOperateLog", "replaceProduct", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("aiOperateLog", "overlayClick", "TEXT", "''");

            // cashier and restaurantArea are dropped and built again, so all their rows are
            // removed in this step.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS cashier");
            CashierDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCashier.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS restaurantArea");
            RestaurantAreaDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncRestaurantArea.class);
        }

        if (oldVersion.compareTo("2.9.2.3") < 0) {
            // shelfLife takes the bare default 0, while productionDate starts NULL.
            EncryptedDbHelper.addColumnIfMissing("ticketitem", "productionDate", "TEXT", "NULL");
            EncryptedDbHelper.addColumnIfMissing("ticketitem", "shelfLife", "INTEGER", "0");
            //储值卡消费加卡号，卡剩余余额字段
            EncryptedDbHelper.addColumnIfMissing("prepaidcardcost", "cardNumber", "TEXT", "''");
            // prepaidcardcost.balance is DECIMAL(10,9), a different scale from the DECIMAL(10,2)
            // used for shoppingcardusage.balance in the 2.7.7 block.
            EncryptedDbHelper.addColumnIfMissing("prepaidcardcost", "balance", "DECIMAL(10,9)", "NULL");
        }

        if (oldVersion.compareTo("2.9.3.2") < 0) {
            EncryptedDbHelper.addColumnIfMissing("ticket", "shippingFee", "DECIMAL(10,2)", "'0'");
            EncryptedDbHelper.addColumnIfMissing("ticket", "pickupType", "TINYINT", "'0'");
            EncryptedDbHelper.addColumnIfMissing("saleProductHistory", "attr", "TEXT", "''");
            EncryptedDbHelper.addColumnIfMissing("secondscreenad", "startDateTime", "DATETIME", "NULL");
            EncryptedDbHelper.addColumnIfMissing("secondscreenad", "endDateTime", "DATETIME", "NULL");

            // caseproductitem is dropped and rebuilt through SdkCaseProductItemDao, then
            // registered with SyncCaseProductItem.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS caseproductitem");
            SdkCaseProductItemDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCaseProductItem.class);
        }

        if (oldVersion.compareTo("2.9.5") < 0) {
            // The three self-service tables are created without registerEntity. The 3.0.3 block
            // later adds columns to selfServiceOrderItem, so this create must come first in any
            // run that reaches both blocks.
            SelfServiceOrderDao.getInstance().createTable();
            SelfServiceOrderItemDao.getInstance().createTable();
            SelfServiceOrderItemAttributeDao.getInstance().createTable();

            EncryptedDbHelper.addColumnIfMissing("productoption", "hideFromSelfService", "INTEGER", "0");

            EncryptedDbHelper.addColumnIfMissing("hangOrder", "appointmentUid", "INTEGER", "0");
            EncryptedDbHelper.addColumnIfMissing("handover", "customerReturnAmount", "DECIMAL(10,4)", "'0.00'");

            // 套餐
            EncryptedDbHelper.addColumnIfMissing("hangOrderItem", "groupUid", "INTEGER", "'0'");
            EncryptedDbHelper.addColumnIfMissing("hangOrderItem", "groupBatchUid", "INTEGER", "'0'");
            EncryptedDbHelper.addColumnIfMissing("hangOrderItem", "package", "TEXT", "NULL");
        }

        if (oldVersion.compareTo("2.9.6") < 0) {
            EncryptedDbHelper.addColumnIfMissing("takeoutorder", "logisticsOrderUid", "INTEGER", "0");
            EncryptedDbHelper.addColumnIfMissing("takeoutorder", "logisticsPlatform", "TEXT", "NULL");
            EncryptedDbHelper.addColumnIfMissing("takeoutorder", "logisticsOrderType", "INTEGER", "'0'");

            LogisticsOrderDistributionDao.getInstance().createTable();
            // Registers LogisticsOrderDistributionInfo, a class from the vo package rather than a
            // Sync entity, once its table has been created.
            EncryptedDbHelper.registerEntity(LogisticsOrderDistributionInfo.class);
        }

        if (oldVersion.compareTo("2.9.7") < 0) {
            EncryptedDbHelper.addColumnIfMissing("takeoutorder", "webOrderNo", "TEXT", "NULL");

            // OrderPayInfoDao's table is created with no drop and no registration.
            OrderPayInfoDao.getInstance().createTable();

            // showInEshop and showInRshop are TINYINT(4) with a NULL default on chargerule, the
            // table last rebuilt in the 2.4.8 block.
            EncryptedDbHelper.addColumnIfMissing("chargerule", "showInEshop", "TINYINT(4)", "NULL");
            EncryptedDbHelper.addColumnIfMissing("chargerule", "showInRshop", "TINYINT(4)", "NULL");

            // Final rebuild of cate in this method. It comes after the 2.9.0 block that added
            // sellState, so for older installs cate ends up with the columns from
            // CateDao.createTable.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS cate");
            CateDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCate.class);

            UserLabelPrinterDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncUserLabelPrinter.class);
        }

        if (oldVersion.compareTo("2.9.8") < 0) {
            UserCustomerAttributeDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncUserCustomerAttribute.class);
            EncryptedDbHelper.addColumnIfMissing("handover", "prepaidCardPayments", "VARCHAR(1024)", "'[]'");
        }

        if (oldVersion.compareTo("2.9.9") < 0) {
            // UserOptionExt is created here and dropped and created again in the 3.0.2 block, so
            // for an install older than 2.9.9 the table is built twice in one call.
            UserOptionExtDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncUserOptionExt.class);

            EncryptedDbHelper.addColumnIfMissing("ticketitem", "matchSceneMarketingRuleList", "TEXT", "NULL");

            // Four scene-marketing entities are registered here with no table step in this method.
            EncryptedDbHelper.registerEntity(SyncSceneMarketingRule.class);
            EncryptedDbHelper.registerEntity(SyncSceneMarketingRuleCustomerCategory.class);
            EncryptedDbHelper.registerEntity(SyncSceneMarketingRewardRule.class);
            EncryptedDbHelper.registerEntity(SyncSceneMarketingProductSelectionRuleItem.class);
        }

        if (oldVersion.compareTo("2.9.9.1") < 0) {
            ProducerDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncProducer.class);
        }

        if (oldVersion.compareTo("3.0.0") < 0) {
            ServiceProjectTypeDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncServiceProjectType.class);
        }

        if (oldVersion.compareTo("3.0.1") < 0) {
            // ticket.saleGuiderList uses the same name, type and NULL default as the ticketitem
            // column added in the 2.7.7 block.
            EncryptedDbHelper.addColumnIfMissing("ticket", "saleGuiderList", "TEXT", "NULL");

            EncryptedDbHelper.addColumnIfMissing("takeoutorder", "subscribeHangReceipt", "INT", "0");
            EncryptedDbHelper.addColumnIfMissing("takeoutorder", "subscribeKdsPrint", "INT", "0");

            ProductBrandDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncProductBrand.class);

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS productcommonattribute");
            ProductCommonAttributeDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncProductCommonAttribute.class);
        }

        if (oldVersion.compareTo("3.0.2") < 0) {
            // ProductOrderRefundRequestDao creates a new table with no drop. After it,
            // UserOptionExt, promotionrule and promotionproductdiscount are each dropped, created
            // and registered in turn.
            ProductOrderRefundRequestDao.getInstance().createTable();
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS UserOptionExt");
            UserOptionExtDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncUserOptionExt.class);
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionrule");
            PromotionRuleDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionRule.class);
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionproductdiscount");
            PromotionProductDiscountTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionProductDiscount.class);
        }

        if (oldVersion.compareTo("3.0.2.2") < 0) {
            // userTicketTagGroup is created before userTicketTag is rebuilt. cashierExt gets its
            // first drop and rebuild here, although SyncCashierExt was already registered in the
            // 2.4.5 block.
            UserTicketTagGroupDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncUserTicketTagGroup.class);
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS userTicketTag");
            UserTicketTagDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncUserTicketTag.class);
            EncryptedDbHelper.addColumnIfMissing("createCoupon", "sendCnt", "TINYINT", "0");

            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS cashierExt");
            CashierExtDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCashierExt.class);
        }

        if (oldVersion.compareTo("3.0.3") < 0) {
            // hangOrder.paymentInfo starts NULL and payFlag takes the bare default 0.
            EncryptedDbHelper.addColumnIfMissing("hangOrder", "paymentInfo", "VARCHAR(256)", "NULL");
            EncryptedDbHelper.addColumnIfMissing("hangOrder", "payFlag", "INT", "0");

            // These columns need selfServiceOrderItem to exist. For installs older than 2.9.5, the
            // 2.9.5 block creates it earlier in the same run.
            EncryptedDbHelper.addColumnIfMissing("selfServiceOrderItem", "packageNo", "INTEGER", "0");
            EncryptedDbHelper.addColumnIfMissing("selfServiceOrderItem", "packageUid", "INTEGER", "0");
            EncryptedDbHelper.addColumnIfMissing("selfServiceOrderItem", "packageCount", "DECIMAL(10,5)", "0");
            EncryptedDbHelper.addColumnIfMissing("selfServiceOrderItem", "packageGroupUid", "INTEGER", "0");

            EncryptedDbHelper.addColumnIfMissing("hangOrder", "customerPromotionInfo", "TEXT", "NULL");

            SelfServiceSettingDao.getInstance().createTable();
        }

        if (oldVersion.compareTo("3.0.4") < 0) {
            EncryptedDbHelper.addColumnIfMissing("ticket", "gratuity", "DECIMAL(10,2)", "'0'");

            GiftPackageDao.getInstance().createTable();
            GiftPackageItemDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncGiftPackage.class);
            EncryptedDbHelper.registerEntity(SyncGiftPackageItem.class);
            // buyGiftPackagePayments follows the handover list pattern: VARCHAR(1024) with default
            // '[]'.
            EncryptedDbHelper.addColumnIfMissing("handover", "buyGiftPackagePayments", "VARCHAR(1024)", "'[]'");

            ProductReminderDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncProductReminder.class);
            // The same reminder column is added to both ticketitem and hangOrderItem, keeping the
            // two item tables in step.
            EncryptedDbHelper.addColumnIfMissing("ticketitem", "ticketItemNextConsumptionReminder", "TEXT", "NULL");
            EncryptedDbHelper.addColumnIfMissing("hangOrderItem", "ticketItemNextConsumptionReminder", "TEXT", "NULL");
        }

        if (oldVersion.compareTo("3.0.5") < 0) {
            EncryptedDbHelper.addColumnIfMissing("flow_request", "userId", "INTEGER", "'0'");

            EncryptedDbHelper.addColumnIfMissing("flow_request_item", "productRequestId", "INTEGER", "'0'");
            EncryptedDbHelper.addColumnIfMissing("flow_request_item", "productRequestItemId", "INTEGER", "'0'");
            EncryptedDbHelper.addColumnIfMissing("flow_request_item", "sortingQty", "DECIMAL(10,5)", "'0'");
            EncryptedDbHelper.addColumnIfMissing("flow_request_item", "sortingProductUnitUid", "INTEGER", "'0'");
            EncryptedDbHelper.addColumnIfMissing("flow_request_item", "userId", "INTEGER", "'0'");

            // hangOrder.discount defaults to '100', unlike the '0' defaults of the other numeric
            // columns in this block.
            EncryptedDbHelper.addColumnIfMissing("hangOrder", "discount", "DECIMAL(10,5)", "'100'");

            EncryptedDbHelper.addColumnIfMissing("ticket", "hangOrderTempUids", "TEXT", "NULL");

            // AiCalculateRodsTable creates its table with no drop and no registration.
            AiCalculateRodsTable.getInstance().createTable();

            // These are the last rebuilds in the method of promotionrule,
            // promotionsecondproducthalfpricegroup, promotiongradientdiscountitem,
            // promotionproductdiscount and customerpointrule. Each is registered right after its
            // create.
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionrule");
            PromotionRuleDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionRule.class);
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionsecondproducthalfpricegroup");
            PromotionSecondProductHalfPriceGroupDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionSecondProductHalfPriceGroup.class);
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotiongradientdiscountitem");
            PromotionGradientDiscountItemTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionGradientDiscountItem.class);
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS promotionproductdiscount");
            PromotionProductDiscountTable.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncPromotionProductDiscount.class);
            EncryptedDbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS customerpointrule");
            CustomerPointRuleDao.getInstance().createTable();
            EncryptedDbHelper.registerEntity(SyncCustomerPointRule.class);

            EncryptedDbHelper.addColumnIfMissing("ticket", "creditAmount", "DECIMAL(10,2)", "'0'");
        }

        if (oldVersion.compareTo("3.0.7") < 0) {
            // The three Xmsmk tables are created with no drop and no registerEntity.
            XmsmkWhiteListDao.getInstance().createTable();
            XmsmkTicketDao.getInstance().createTable();
            XmsmkCommDataDao.getInstance().createTable();

            // promotionrule was last rebuilt in the 3.0.5 block, which runs before this one.
            // sortValue therefore goes onto the table in its final shape, and no later step in the
            // same call drops it.
            EncryptedDbHelper.addColumnIfMissing("promotionrule", "sortValue", "INTEGER", "NULL");

            EncryptedDbHelper.addColumnIfMissing("takeoutorder", "taxpayerId", "VARCHAR(64)", "NULL");

            // delOddNum defaults to '0', and delSaleAmount uses DECIMAL(10,4) like the other
            // handover amount columns.
            EncryptedDbHelper.addColumnIfMissing("handover", "delOddNum", "INTEGER", "'0'");
            EncryptedDbHelper.addColumnIfMissing("handover", "delSaleAmount", "DECIMAL(10,4)", "'0'");

            // setUpgradeFlag(-1) runs only for installs older than 3.0.7, after every schema step
            // above has finished.
            SettingsStore.setUpgradeFlag(-1);
        }

        // The version and sync time are written only when syncEntities is non-empty. When it is
        // empty, this method leaves both as they were, so a later call reads the same oldVersion
        // and re-enters the same blocks; that is why every block has to stay repeatable.
        if (ListUtil.isNotEmpty(EncryptedDbHelper.syncEntities)) {
            // KeyboardUtil.getVersionName supplies the current app version both here and on the
            // fresh-install path, so the next call's compareTo checks run against this string.
            SettingsStore.setLocalVersion(KeyboardUtil.getVersionName());
            // Unlike the fresh-install path, which writes 0, the sync time stored here comes from
            // EncryptedDbHelper.lastSyncTime.
            SettingsStore.setSyncTime(EncryptedDbHelper.lastSyncTime);
        }
    }
}
