/*
 * Defines the chargerule table and turns its rows into ChargeRule objects. readRules reads each
 * row, then checks it against shopping card rules through ShoppingCardRuleDao. A rule with
 * inconsistent charge or gift settings is dropped, as is one that points at a card rule that
 * cannot be found. Rules hidden from RShop are also dropped. Card rule names that are found are
 * copied onto the rules that remain.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChargeRuleTable {

    private SQLiteDatabase database;

    private static ChargeRuleTable instance;

    private ChargeRuleTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ChargeRuleTable getInstance() {
        if (instance == null) {
            instance = new ChargeRuleTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // expiredDate is stored as 19-character date-time text and parsed on read. When an insert
        // omits them, chargeType and giftType default to 0 and enable defaults to 1.
        final String SQL_STR = "CREATE TABLE IF NOT EXISTS chargerule (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "customerCategoryUid INTEGER,"
                + "requireAmount DECIMAL(10,2),"
                + "chargeType INT(2) DEFAULT '0',"
                + "chargeShoppingCardRuleUid INTEGER,"
                + "giftAmount DECIMAL(10,2),"
                + "giftType INT(2) DEFAULT '0',"
                + "giftShoppingCardRuleUid INTEGER,"
                + "expiredDate CHAR(19),"
                + "enable INT(2) DEFAULT '1',"
                + "giftPoint DECIMAL(10,2),"
                + "giftCouponUid INTEGER,"
                + "showInEshop TINYINT(4),"
                + "showInRshop TINYINT(4),"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(SQL_STR);
        return true;
    }

    /**
     * Closes the cursor it consumes and returns only the rules that pass validation, so the list
     * can be shorter than the row count. Null or empty input gives an empty list.
     */
    public List<ChargeRule> readRules(Cursor cursor) {
        List<ChargeRule> rules = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int userId;
                long uid;
                long customerCategoryUid;
                BigDecimal requireAmount;
                int chargeType;
                long chargeShoppingCardRuleUid;
                BigDecimal giftAmount;
                int giftType;
                long giftShoppingCardRuleUid;
                Date expiredDate;
                int enable;
                BigDecimal giftPoint;
                long giftCouuponUid;
                int showInEshop;
                int showInRshop;
                // Fetched once before the loop, because each row may need up to two card rule
                // lookups.
                ShoppingCardRuleDao shoppingCardRuleDao = ShoppingCardRuleDao.getInstance();
                while (!cursor.isAfterLast()) {
                    userId = cursor.getInt(1);
                    uid = cursor.getLong(2);
                    customerCategoryUid = cursor.getLong(3);
                    requireAmount = NumberUtil.parseDecimal(cursor.getString(4));
                    chargeType = cursor.getInt(5);
                    chargeShoppingCardRuleUid = cursor.getLong(6);
                    giftAmount = NumberUtil.parseDecimal(cursor.getString(7));
                    giftType = cursor.getInt(8);
                    giftShoppingCardRuleUid = cursor.getLong(9);
                    // A missing or empty expiry leaves expiredDate null instead of handing an
                    // empty string to the parser.
                    String expiredDateStr = cursor.getString(10);
                    if (expiredDateStr == null || expiredDateStr.equals("")) {
                        expiredDate = null;
                    } else {
                        expiredDate = DateUtils.parseDateTime(
                                expiredDateStr);
                    }
                    enable = cursor.getInt(11);
                    giftPoint = NumberUtil.parseDecimal(cursor.getString(12));
                    giftCouuponUid = cursor.getLong(13);
                    // A NULL visibility flag counts as 1, so such rows stay visible and pass the
                    // RShop check below.
                    showInEshop = cursor.isNull(14) ? 1 : cursor.getInt(14);
                    showInRshop = cursor.isNull(15) ? 1 : cursor.getInt(15);

                    // Set by any failed check below. An illegal rule is still built but never
                    // added.
                    boolean illegalRule = false;
                    ChargeRule rule = new ChargeRule();
                    rule.setUid(uid);
                    rule.setCustomerCategoryUid(customerCategoryUid);
                    rule.setRequireAmount(requireAmount);
                    rule.setChargeType(chargeType);
                    rule.setChargeShoppingCardRuleUid(chargeShoppingCardRuleUid);
                    rule.setGiftAmount(giftAmount);
                    rule.setGiftType(giftType);
                    rule.setGiftShoppingCardRuleUid(giftShoppingCardRuleUid);
                    rule.setExpiredDate(expiredDate);
                    rule.setEnable(enable);
                    rule.setGiftPoint(giftPoint);
                    rule.setGiftCouponUid(giftCouuponUid);
                    rule.setShowInEShop(showInEshop);
                    rule.setShowInRShop(showInRshop);

                    List<SyncShoppingCardRule> cardRules;
                    // chargeType 1 with a nonzero card rule uid needs that card rule to exist, and
                    // chargeType 0 with uid 0 passes as is. Any other pair is rejected: chargeType
                    // 1 with uid 0, chargeType 0 with uid 7, or chargeType 2.
                    if (chargeType == 1 && chargeShoppingCardRuleUid != 0) {
                        cardRules = shoppingCardRuleDao.query("uid=?",
                                new String[]{chargeShoppingCardRuleUid + ""});
                        if (cardRules.size() == 0) {
                            illegalRule = true;
                        } else {
                            // 获取充值的卡级名称
                            rule.setChargeShoppingCardRuleName(cardRules.get(0).getName());
                        }
                    } else if (chargeType != 0 || chargeShoppingCardRuleUid != 0) {
                        illegalRule = true;
                    }

                    if (!illegalRule) {
                        // Only reached when the charge side passed. giftType 1 with a nonzero card
                        // rule uid needs that card rule to exist. giftType 0, 2, 3 and 4 pass
                        // whatever giftShoppingCardRuleUid holds. giftType 1 with uid 0 falls to
                        // the else branch and fails, since 1 is not in that set.
                        if (giftType == 1 && giftShoppingCardRuleUid != 0) {
                            cardRules = shoppingCardRuleDao.query("uid=?",
                                    new String[]{giftShoppingCardRuleUid + ""});
                            if (cardRules.size() == 0) {
                                illegalRule = true;
                            } else {
                                // 获取赠送的卡级名称
                                rule.setGiftShoppingCardRuleName(cardRules.get(0).getName());
                            }
                        } else if (!(giftType == 0 || giftType == 2 || giftType == 3 || giftType == 4)) {
                            illegalRule = true;
                        }
                    }

                    if (!illegalRule) {
                        // Hidden rules are skipped without being added. The cursor must advance
                        // before continue, or the loop would read the same row forever.
                        if (showInRshop == 0) {
                            // in RShop don't show this rule
                            cursor.moveToNext();
                            continue;
                        }

                        rules.add(rule);
                    }

                    // Runs for every row that did not take the continue above, whether or not it
                    // was added.
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return rules;
    }

}
