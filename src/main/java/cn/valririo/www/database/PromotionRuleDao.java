/*
 * Creates and reads the promotionrule table of the database from EncryptedDbHelper through a
 * single, lazily created instance. createTable fixes the column order that query depends on,
 * because query selects all columns and reads them by position into SdkPromotionRule objects.
 * During that read it converts the decimal quantity cap with NumberUtil and keeps an unset sort
 * value as null. updateTypeByUid changes one rule's type in place. None of the instance methods
 * are synchronized.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkPromotionRule;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 促销规则表数据库类
 */
public class PromotionRuleDao {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static PromotionRuleDao inst;
    private SQLiteDatabase database;

    private PromotionRuleDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot create two instances.
     */
    public synchronized static PromotionRuleDao getInstance() {
        if (inst == null) {
            inst = new PromotionRuleDao();
        }
        return inst;
    }

    /**
     * 创建表
     *
     * @return 创建是否成功
     */
    public boolean createTable() {
        // Re-reads the handle from EncryptedDbHelper, so later queries on this instance use the
        // database it returns now.
        database = EncryptedDbHelper.getDatabase();
        // Column positions are part of the contract: query reads index 2 as type through index 21
        // as sortValue. Adding or reordering a column here means changing those indexes too.
        // UNIQUE(uid) allows one row per rule uid.
        String sql = "CREATE TABLE IF NOT EXISTS promotionrule "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "type TEXT,"
                + "enable INTEGER DEFAULT 1,"
                + "name TEXT,"
                + "startDatetime TEXT,"
                + "endDatetime TEXT,"
                + "uid INTEGER,"
                + "promotionCouponUid INTEGER DEFAULT null,"
                + "forRShop INTEGER DEFAULT 0,"
                + "forEShop INTEGER DEFAULT 0,"
                + "forCustomer INTEGER default 0,"
                + "cronExpression VARCHAR(200) DEFAULT NULL,"
                + "excludeDatetime VARCHAR(500) DEFAULT NULL,"
                + "enjoyCustomerDiscount TINYINT(1) DEFAULT NULL,"
                + "maxDiscountableQuantity DECIMAL(10,5) DEFAULT NULL,"
                + "discountHighPriceProductFirst TINYINT(1) DEFAULT NULL,"
                + "shoppingCardRuleUserId INT(10) DEFAULT NULL,"
                + "shoppingCardRuleUid BIGINT(19) DEFAULT NULL,"
                + "promotionImageUrl VARCHAR(255) DEFAULT NULL,"
                + "useType INT(2) DEFAULT 0,"
                + "sortValue INTEGER DEFAULT NULL,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * 根据条件查询出符合条件的SdkPromotionRule对象
     *
     * @param condition     条件语句 （例如: uid=10 AND name="xxx" ）
     * @param conditionArgs 参数列表，代替条件语句中的 ? (例如：new String[]{"10", "xxx"}，注意List中的顺序与条件语句中? 的顺序对应)
     * @return 符合条件的ArrayList<SdkPromotionRule>对象；如果未查到数据则返回的list的size为0
     */
    public ArrayList<SdkPromotionRule> query(String condition, String[] conditionArgs) {
        ArrayList<SdkPromotionRule> promotionRules = new ArrayList<SdkPromotionRule>();

        // No ordering clause is given, so rules come back in whatever order the database yields
        // them.
        Cursor c = database.query("promotionrule", null, condition, conditionArgs, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    // Index 0 (id) and index 1 (userId) are not read; the mapping starts at type.
                    String type = c.getString(2);
                    int enable = c.getInt(3);
                    String name = c.getString(4);
                    String startDatetime = c.getString(5);
                    String endDatetime = c.getString(6);
                    long uid = c.getLong(7);
                    long promotionCouponUid = c.getLong(8);

                    int forRShop = c.getInt(9);
                    int forEShop = c.getInt(10);
                    int forCustomer = c.getInt(11);
                    String cronExpression = c.getString(12);
                    String excludeDatetime = c.getString(13);
                    int enjoyCustomerDiscount = c.getInt(14);  //参与会员折扣,1:参与
                    // Read as text from the DECIMAL(10,5) column and turned into a number later
                    // through NumberUtil.toDecimal.
                    String maxDiscountableQuantity = c.getString(15);
                    int discountHighPriceProductFirst = c.getInt(16);  //优先高价商品优惠,1:优先
                    int shoppingCardRuleUserId = c.getInt(17);
                    long shoppingCardRuleUid = c.getLong(18);
                    String promotionImageUrl = c.getString(19);
                    // Logs the raw schedule strings for each row read.
                    LogUtil2.printLong("cronExpression = " + cronExpression);
                    LogUtil2.printLong("excludeDatetime = " + excludeDatetime);

                    int useType = c.getInt(20); // 活动使用方式
                    // Unlike the integer columns above, sortValue checks isNull first, so an unset
                    // value stays null instead of becoming a number.
                    Integer sortValue = c.isNull(21) ? null : c.getInt(21); //排序值

                    // The constructor takes the core fields plus the coupon uid at the end. The
                    // nine nulls leave the positions between them empty, and the remaining columns
                    // are applied through the setters that follow.
                    SdkPromotionRule sdkPromotionRule = new SdkPromotionRule(uid, name, type, enable, startDatetime,
                            endDatetime, null, null, null, null, null, null, null, null, null, promotionCouponUid);
                    sdkPromotionRule.setForCustomer(forCustomer);
                    sdkPromotionRule.setCronExpression(cronExpression);
                    sdkPromotionRule.setExcludeDateTime(excludeDatetime);
                    sdkPromotionRule.setEnjoyCustomerDiscount(enjoyCustomerDiscount);
                    sdkPromotionRule.setMaxDiscountableQuantity(NumberUtil.toDecimal(maxDiscountableQuantity));
                    sdkPromotionRule.setDiscountHighPriceProductFirst(discountHighPriceProductFirst);
                    // The forRShop column feeds setForShop.
                    sdkPromotionRule.setForShop(forRShop);
                    sdkPromotionRule.setForEShop(forEShop);
                    sdkPromotionRule.setShoppingCardRuleUserId(shoppingCardRuleUserId);
                    sdkPromotionRule.setShoppingCardRuleUid(shoppingCardRuleUid);
                    sdkPromotionRule.setPromotionImageUrl(promotionImageUrl);
                    sdkPromotionRule.setUseType(useType);
                    sdkPromotionRule.setSortValue(sortValue);
                    promotionRules.add(sdkPromotionRule);


                    c.moveToNext();
                }
            }

            c.close();
        }

        return promotionRules;
    }

    /**
     * Matches on uid and writes the same uid back together with the new type. When no row has this
     * uid, nothing changes.
     */
    public void updateTypeByUid(long uid, String type) {
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("type", type);
        database.update("promotionrule", cv, "uid=?", new String[]{"" + uid});
    }

}
