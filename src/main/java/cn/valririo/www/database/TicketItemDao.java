/*
 * Stores line items of sales tickets in the encrypted "ticketitem" table and rebuilds them as rich
 * ticket-item objects or as flatter add-item payloads. Rows are written from SdkTicketItem through
 * toContentValues, inside a transaction in insertItems. Readers rebuild each row by joining in
 * data from other DAOs: the ticket, the product, the promotion rule and the product attributes.
 * Most columns are read by fixed position, so the column order in createTable and the indexes in
 * readItem and queryAddItems must stay in step. The currentTicket field is shared across rows
 * while a query runs and is cleared when each query finishes.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketAddItemAttribute;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TicketItemRemark;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One shared instance per process; its public query and insert methods are synchronized on that
 * instance, so only one of them touches the shared currentTicket cache at a time.
 */
public class TicketItemDao {

    /**
     * Lazily created by getInstance and never reset, so every caller shares the same database
     * handle and cache.
     */
    private static TicketItemDao instance;
    /**
     * Handle used for the queries, inserts and updates; taken from EncryptedDbHelper in the
     * constructor and taken again in createTable.
     */
    private SQLiteDatabase database;
    /**
     * Shared Gson instance that turns the JSON text columns (tags, discountTypes, guiders,
     * discount details and others) into object lists and back.
     */
    private Gson gson = JsonUtil.getInstance();

    /**
     * Private so that instances come only from getInstance.
     */
    private TicketItemDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized so two threads calling at once cannot each build their own instance.
     */
    public static synchronized TicketItemDao getInstance() {
        if (instance == null) {
            instance = new TicketItemDao();
        }

        return instance;
    }

    /**
     * Creates the table only when it is absent, so later runs keep existing rows. readItem reads
     * columns id through saleGuiderList by position (id is 0, userId 1, up to saleGuiderList 33),
     * so new columns must go after saleGuiderList and be read by name.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ");
        stringBuilder.append("ticketitem");
        stringBuilder.append(" (");
        // The autoincrement id is the row's local key and sits at position 0; the uid column is
        // the item's own key, and UNIQUE(uid) makes it unique.
        stringBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        stringBuilder.append("userId INTEGER,");
        stringBuilder.append("name TEXT,");
        stringBuilder.append("buyPrice TEXT,");
        stringBuilder.append("sellPrice TEXT,");
        stringBuilder.append("customerPrice TEXT,");
        stringBuilder.append("quantity TEXT,");
        stringBuilder.append("discount TEXT,");
        stringBuilder.append("customerDiscount TEXT,");
        stringBuilder.append("isCustomerDiscount INTEGER,");
        stringBuilder.append("datetime TEXT,");
        stringBuilder.append("totalAmount TEXT,");
        stringBuilder.append("totalProfit TEXT,");

        stringBuilder.append("ticketUid INTEGER,");
        stringBuilder.append("productUid INTEGER,");
        // guiderUid sits at position 15; readItem and queryAddItems skip it, and toContentValues
        // never writes it; guiders are kept as JSON in the guiders column instead.
        stringBuilder.append("guiderUid INTEGER,");
        stringBuilder.append("promotionRuleUid INTEGER,");
        stringBuilder.append("uid INTEGER,");
        stringBuilder.append("productAttribute1 TEXT,");
        stringBuilder.append("productAttribute2 TEXT,");
        stringBuilder.append("remarks TEXT,");
        stringBuilder.append("tags TEXT,");
        stringBuilder.append("discountTypes TEXT,");
        stringBuilder.append("passProductCost TEXT,");
        // Stored as 0 or 1; readItem maps only the value 1 to true.
        stringBuilder.append("hasRefund INTEGER DEFAULT '0',");
        stringBuilder.append("kitchenOrderItemUid INTEGER,");
        stringBuilder.append("guiders TEXT,");
        stringBuilder.append("taxFee DECIMAL(10,5) DEFAULT '0',");
        stringBuilder.append("disableMergeAndSplit INT(2) DEFAULT '0',");
        // 折扣明细
        stringBuilder.append("discountDetails TEXT,");
        // Default 0 means the item is not linked to a promoted pass product.
        stringBuilder.append("promotionPassProductUid INT(19) DEFAULT 0,");
        stringBuilder.append("serviceFee DECIMAL(10,5) DEFAULT '0',");
        stringBuilder.append("packageUid CHAR(256) DEFAULT NULL,");
        stringBuilder.append("saleGuiderList TEXT DEFAULT NULL,");
        // 生产日期
        stringBuilder.append("productionDate TEXT,");
        // 保质期
        stringBuilder.append("shelfLife INTEGER,");
        //营销规则
        stringBuilder.append("matchSceneMarketingRuleList TEXT DEFAULT NULL,");
        // Read only by queryAddItems, by column name, so tables without this column still load.
        stringBuilder.append("ticketItemNextConsumptionReminder TEXT,");

        // A second insert with the same uid violates this constraint, so that row is not stored.
        stringBuilder.append("UNIQUE(uid)");
        stringBuilder.append(");");

        database.execSQL(stringBuilder.toString());

        return false;
    }

    /**
     * Does nothing for an empty or null list. Otherwise it writes every item in one transaction,
     * so a batch is committed in one step rather than row by row.
     */
    public synchronized void insertItems(List<SdkTicketItem> items) {
        if (ListUtil.isNotEmpty(items)) {
            // The transaction is opened on the helper's current database while the inserts use the
            // database field; both are expected to be the same encrypted connection.
            EncryptedDbHelper.getDatabase().beginTransaction();
            for (SdkTicketItem item : items) {
                BigDecimal ticketDiscount = item.getDiscount();
                // Items without their own discount are stored with NumberUtil.DEFAULT_DISCOUNT, so
                // the discount column is never written from a null.
                if (ticketDiscount == null) {
                    ticketDiscount = NumberUtil.DEFAULT_DISCOUNT;
                }

                ContentValues values = toContentValues(item, ticketDiscount);

                // The conflict algorithm is not set, so an insert that breaks UNIQUE(uid) does not
                // throw here; that row is left out and the loop goes on.
                database.insert("ticketitem", null, values);
            }
            // Marking success before endTransaction is what makes the batch commit; without it
            // endTransaction would roll back every insert.
            EncryptedDbHelper.getDatabase().setTransactionSuccessful();
            EncryptedDbHelper.getDatabase().endTransaction();
        }
    }

    /**
     * Cache of the ticket that owns the row being read. Rows from one ticket come in a run, so
     * readItem looks up the ticket only when ticketUid changes. Each query resets it to null at
     * the end, so a later call never reuses a stale ticket.
     */
    SdkTicket currentTicket = null;

    /**
     * selection and selectionArgs go straight to the query as a WHERE clause with placeholders; a
     * null selection returns every row. The result is a new list, empty when nothing matches.
     */
    public synchronized List<SdkTicketItem> queryItems(String selection, String[] selectionArgs) {
        List<SdkTicketItem> ticketItems = new LinkedList<>();

        Cursor cursor = database.query("ticketitem", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                ProductDao.getInstance();
                while (!cursor.isAfterLast()) {
                    SdkTicketItem item = readItem(cursor);
                    ticketItems.add(item);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        // Clears the ticket cache so the next query fetches the ticket again instead of reusing
        // this call's ticket.
        currentTicket = null;

        return ticketItems;
    }

    /**
     * Turns the row under the cursor into an SdkTicketItem. Positions 1 to 33 follow the column
     * order in createTable; the later columns are found by name. The cursor must include every
     * ticketitem column first, which holds for a plain query and for the SELECT * in
     * queryNetItemsByTicketUid.
     */
    private SdkTicketItem readItem(Cursor cursor) {
        // userId at position 1 is read and thrown away; toContentValues always writes 0 there.
        cursor.getLong(1);
        String name = cursor.getString(2);
        BigDecimal buyPrice = NumberUtil.toBigDecimal(cursor.getString(3));
        BigDecimal sellPrice = NumberUtil.toBigDecimal(cursor.getString(4));
        BigDecimal customerPrice = null;
        // An empty string in customerPrice means the item had no customer price, so it stays null
        // rather than being parsed.
        if (!cursor.getString(5).equals("")) {
            customerPrice = NumberUtil.toBigDecimal(cursor.getString(5));
        }
        BigDecimal quantity = NumberUtil.toBigDecimal(cursor.getString(6));
        BigDecimal discount = NumberUtil.toBigDecimal(cursor.getString(7));
        BigDecimal customerDiscount = null;
        if (!cursor.getString(8).equals("")) {
            customerDiscount = NumberUtil.toBigDecimal(cursor.getString(8));
        }
        // isCustomerDiscount is kept as an int and passed on unchanged to the product and the
        // item.
        int isCustomerDiscount = cursor.getInt(9);
        cursor.getString(10);
        BigDecimal totalAmount = NumberUtil.toBigDecimal(cursor.getString(11));
        BigDecimal totalProfit = NumberUtil.toBigDecimal(cursor.getString(12));
        long ticketUid = cursor.getLong(13);
        long productUid = cursor.getLong(14);
        // Position 15 (guiderUid) is skipped; position 17 is the item's own uid, used as tiid.
        long promotionRuleUid = cursor.getLong(16);
        long tiid = cursor.getLong(17);
        String productAttribute1 = cursor.getString(18);
        String productAttribute2 = cursor.getString(19);
        String remarks = cursor.getString(20);
        String tags = cursor.getString(21);
        String discountTypes = cursor.getString(22);
        String passProductCostStr = cursor.getString(23);
        int hasRefund = cursor.getInt(24);
        long kitchenOrderItemUid = cursor.getLong(25);
        String guiders = cursor.getString(26);
        BigDecimal taxFee = NumberUtil.toBigDecimal(cursor.getString(27));
        int disableMergeAndSplit = cursor.getInt(28);
        String discountDetails = cursor.getString(29);
        long promotionPassProductUid = cursor.getLong(30);
        BigDecimal serviceFee = NumberUtil.toBigDecimal(cursor.getString(31));
        String packageUid = cursor.getString(32);
        String saleGuiderList = cursor.getString(33);

        String productionDate = null;
        // getColumnIndex returns -1 when a column is missing, so a table created before this
        // column existed yields null here instead of failing.
        int productionDatePosition = cursor.getColumnIndex("productionDate");
        if (productionDatePosition > -1) {
            productionDate = cursor.getString(productionDatePosition);
        }

        int shelfLife = 0;
        int shelfLifePosition = cursor.getColumnIndex("shelfLife");
        if (shelfLifePosition > -1) {
            shelfLife = cursor.getInt(shelfLifePosition);
        }

        String matchSceneMarketingRuleListStr = null;
        int matchSceneMarketingRuleListPosition = cursor.getColumnIndex("matchSceneMarketingRuleList");
        if (matchSceneMarketingRuleListPosition > -1) {
            matchSceneMarketingRuleListStr = cursor.getString(matchSceneMarketingRuleListPosition);
        }

        // Queries TicketDao only when no ticket is cached or the row belongs to another ticket.
        // For example, rows with ticketUid 7, 7, 9 cost two lookups. A missing ticket leaves
        // currentTicket null, and the item is built with a null ticket.
        if (currentTicket == null
                || currentTicket.getUid() != ticketUid) {
            List<Ticket> tickets = TicketDao.getInstance().queryTickets("uid=?", new String[]{ticketUid + ""});
            if (ListUtil.isNotEmpty(tickets)) {
                currentTicket = tickets.get(0).getSdkTicket();
            } else {
                currentTicket = null;
            }
        }

        SdkProduct product = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{"" + productUid});
        if (product == null) {
            product = new SdkProduct(productUid);
            product.setName(name);
            product.setBuyPrice(buyPrice);
            product.setSellPrice(sellPrice);
            product.setCustomerPrice(customerPrice);
            product.setIsCustomerDiscount(isCustomerDiscount);
            product.setAttribute1(productAttribute1);
            product.setAttribute2(productAttribute2);
            product.setBarcode("");
        }

        // The stored sell price, production date and shelf life are applied even to a product
        // found in the catalog, so the item keeps the values it was sold with, not today's.
        product.setSellPrice(sellPrice);
        product.setProductionDate(productionDate);
        product.setShelfLife(shelfLife);

        Type listType = new TypeToken<List<SdkGuider>>() {
        }.getType();
        // guiders was written by toContentValues as JSON of the item's guider list and is parsed
        // back into that list here.
        List<SdkGuider> guiderList = JsonUtil.getInstance().fromJson(guiders, listType);

        SdkPromotionRule rule = null;
        PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
        // A promotionRuleUid of 0 means no rule, and rule stays null. A non-zero uid with no match
        // gives a placeholder rule with uid 0, so the item still shows that a rule was applied.
        if (promotionRuleUid != 0) {
            ArrayList<SdkPromotionRule> promotionRules = promotionRuleDao.query("uid=?", new String[]{promotionRuleUid + ""});
            if (promotionRules.size() > 0) {
                rule = promotionRules.get(0);
            } else {
                rule = new SdkPromotionRule(0L);
            }
        }

        SdkTicketItem item = new SdkTicketItem(tiid, currentTicket, guiderList, product, rule, name, buyPrice, sellPrice, customerPrice, quantity, discount, customerDiscount, totalAmount, totalProfit, isCustomerDiscount, productAttribute1, productAttribute2);
        item.setRemarks(remarks);
        Type type = new TypeToken<ArrayList<SdkProductAttribute>>() {
        }.getType();
        // tags holds the JSON array that toContentValues writes, "[]" when the item had no
        // attributes, so an item saved here yields an empty list rather than no list.
        ArrayList<SdkProductAttribute> tickeItemTags = gson.fromJson(tags, type);

        // 缺少原始属性值时从商品属性表补全，查不到则使用当前属性值
        for (SdkProductAttribute sdkProductAttribute : tickeItemTags) {
            // Attributes saved without an original value get one from the product attribute table,
            // with its package uid. When that lookup finds nothing, the current attribute value is
            // used as the original.
            if (StringUtils.isBlank(sdkProductAttribute.getOriginalAttributeValue())) {
                ArrayList<SdkProductAttribute> productAttributes = ProductAttributeDao.getInstance().query("uid=?", new String[]{sdkProductAttribute.getUid() + ""});
                if (ListUtil.isNotEmpty(productAttributes)) {
                    SdkProductAttribute productAttribute = productAttributes.get(0);
                    sdkProductAttribute.setOriginalAttributeValue(productAttribute.getOriginalAttributeValue());
                    sdkProductAttribute.setPackageUid(productAttribute.getPackageUid());
                } else {
                    sdkProductAttribute.setOriginalAttributeValue(sdkProductAttribute.getAttributeValue());
                }
            }
        }

        item.setSdkProductAttributes(tickeItemTags);
        // Any stored value other than 1 reads as not refunded.
        item.setHasRefund(hasRefund == 1);
        if (discountTypes != null && !"".equals(discountTypes)) {
            Type typeT = new TypeToken<List<String>>() {
            }.getType();
            List<String> types = gson.fromJson(discountTypes, typeT);
            item.setDiscountTypes(types);
        }
        LogUtil2.printLong("passProductCostStr = " + passProductCostStr);
        // passProductCost is written only when the item had one, so a SQL NULL here gives the item
        // no pass-product cost.
        item.setSdkCustomerPassProductCost(gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class));
        item.setKitchenOrderItemUid(kitchenOrderItemUid);
        item.setTaxFee(taxFee);
        item.setServiceFee(serviceFee);
        item.setDisableMergeAndSplit(disableMergeAndSplit);
        if (!TextUtils.isEmpty(discountDetails)) {
            Type discountDetailsType = new TypeToken<ArrayList<SdkDiscountDetail>>() {
            }.getType();
            item.setDiscountDetails(gson.fromJson(discountDetails, discountDetailsType));
        }
        item.setPromotionPassProductUid(promotionPassProductUid);
        item.setPackageUid(packageUid);
        // Sale guiders are parsed only when the text passes StringUtils.isValidString; otherwise
        // the item keeps whatever default its constructor set.
        if (StringUtils.isValidString(saleGuiderList)) {
            Type type2 = new TypeToken<ArrayList<SdkSaleGuider>>() {
            }.getType();
            ArrayList<SdkSaleGuider> sdkSaleGuiders = gson.fromJson(saleGuiderList, type2);
            item.setSdkSaleGuiders(sdkSaleGuiders);
        }
        item.setProductionDate(productionDate);
        item.setShelfLife(shelfLife);
        // This column is written only for a non-empty rule list, so an empty or missing value
        // leaves the item's list unset.
        if (!TextUtils.isEmpty(matchSceneMarketingRuleListStr)) {
            Type ruleListType = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
            }.getType();
            ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = gson.fromJson(matchSceneMarketingRuleListStr, ruleListType);
            item.setMatchSceneMarketingRuleList(matchSceneMarketingRuleList);
        }

        return item;
    }


    /**
     * Reads the same rows as queryItems but builds SdkTicketAddItem objects. These carry uids
     * (product, promotion rule, guiders) instead of looked-up objects and skip the ticket, product
     * and rule queries. The columns read by position match those in readItem.
     */
    public synchronized List<SdkTicketAddItem> queryAddItems(String selection, String[] selectionArgs) {
        List<SdkTicketAddItem> sdkTicketAddItems = new LinkedList<>();

        Cursor cursor = database.query("ticketitem", null, selection, selectionArgs, null, null, null);
        LogUtil2.printLong("searchAddDatas cursor = " + cursor);
        if (cursor != null) {
            LogUtil2.printLong("searchAddDatas cursor.count = " + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                ProductDao.getInstance();
                while (!cursor.isAfterLast()) {
                    cursor.getLong(1);//userId忽略
                    String name = cursor.getString(2);
                    BigDecimal buyPrice = NumberUtil.toBigDecimal(cursor.getString(3));
                    BigDecimal sellPrice = NumberUtil.toBigDecimal(cursor.getString(4));
                    BigDecimal customerPrice = null;
                    // As in readItem, an empty customerPrice or customerDiscount stays null rather
                    // than becoming a number.
                    if (!cursor.getString(5).equals("")) {
                        customerPrice = NumberUtil.toBigDecimal(cursor.getString(5));
                    }
                    BigDecimal quantity = NumberUtil.toBigDecimal(cursor.getString(6));
                    BigDecimal discount = NumberUtil.toBigDecimal(cursor.getString(7));
                    BigDecimal customerDiscount = null;
                    if (!cursor.getString(8).equals("")) {
                        customerDiscount = NumberUtil.toBigDecimal(cursor.getString(8));
                    }
                    int isCustomerDiscount = cursor.getInt(9);
                    cursor.getString(10);//datetime
                    BigDecimal totalAmount = NumberUtil.toBigDecimal(cursor.getString(11));
                    BigDecimal totalProfit = NumberUtil.toBigDecimal(cursor.getString(12));
                    cursor.getLong(13);//ticketUid
                    long productUid = cursor.getLong(14);
                    // The raw promotion rule uid goes straight onto the add item; 0 means no rule,
                    // with no lookup or placeholder as in readItem.
                    long promotionRuleUid = cursor.getLong(16);
                    cursor.getLong(17);//tiid
                    String productAttribute1 = cursor.getString(18);
                    String productAttribute2 = cursor.getString(19);
                    String remarks = cursor.getString(20);
                    String tags = cursor.getString(21);
                    String discountTypes = cursor.getString(22);
                    String passProductCostStr = cursor.getString(23);
                    String guiders = cursor.getString(26);
                    NumberUtil.toBigDecimal(cursor.getString(27));//taxFee
                    String discountDetails = cursor.getString(29);
                    long promotionPassProductUid = cursor.getLong(30);
                    NumberUtil.toBigDecimal(cursor.getString(31));//serviceFee
                    String packageUid = cursor.getString(32);
                    String saleGuiderList = cursor.getString(33);

                    String matchSceneMarketingRuleListStr = null;
                    int matchSceneMarketingRuleListPosition = cursor.getColumnIndex("matchSceneMarketingRuleList");
                    if (matchSceneMarketingRuleListPosition > -1) {
                        matchSceneMarketingRuleListStr = cursor.getString(matchSceneMarketingRuleListPosition);
                    }

                    // Read by name, so tables without this column yield null and the add item gets
                    // no reminder.
                    String ticketItemNextConsumptionReminderStr = null;
                    int ticketItemNextConsumptionReminderPosition = cursor.getColumnIndex("ticketItemNextConsumptionReminder");
                    if (ticketItemNextConsumptionReminderPosition > -1) {
                        ticketItemNextConsumptionReminderStr = cursor.getString(ticketItemNextConsumptionReminderPosition);
                    }

                    SdkNextConsumptionReminder ticketItemNextConsumptionReminder = null;
                    // The reminder is parsed only from non-empty text; an empty value leaves it
                    // null.
                    if (ticketItemNextConsumptionReminderStr != null && !TextUtils.isEmpty(ticketItemNextConsumptionReminderStr)) {
                        Type type = new TypeToken<SdkNextConsumptionReminder>() {
                        }.getType();
                        ticketItemNextConsumptionReminder = gson.fromJson(ticketItemNextConsumptionReminderStr, type);
                    }

                    List<SdkTicketAddItemAttribute> sdkTicketAddItemAttributes = null;
                    // Each stored product attribute becomes an add-item attribute carrying group,
                    // name, value and the product attribute uid. Empty or missing tags leave the
                    // list null rather than empty.
                    if (tags != null && !"".equals(tags)) {
                        Type type = new TypeToken<List<SdkProductAttribute>>() {
                        }.getType();
                        List<SdkProductAttribute> attributes = gson.fromJson(tags, type);
                        sdkTicketAddItemAttributes = new ArrayList<>();
                        for (SdkProductAttribute attribute : attributes) {
                            SdkTicketAddItemAttribute ticketItemAttribute = new SdkTicketAddItemAttribute();
                            ticketItemAttribute.setAttributeGroup(attribute.getAttributeGroup());
                            ticketItemAttribute.setAttributeName(attribute.getAttributeName());
                            ticketItemAttribute.setAttributeValue(attribute.getAttributeValue());
                            ticketItemAttribute.setProductAttributeUid(attribute.getUid());
                            sdkTicketAddItemAttributes.add(ticketItemAttribute);
                        }
                    }
                    if (discountTypes != null && !"".equals(discountTypes)) {
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> discountTypeList = gson.fromJson(discountTypes, type);
                    }
                    SdkCustomerPassProductCost passProductCost = null;
                    // A pass-product cost with useTime 0 is dropped to null, so only costs that
                    // used the pass at least once reach the add item.
                    if (passProductCostStr != null && !"".equals(passProductCostStr)) {
                        passProductCost = gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class);
                        if (passProductCost != null && passProductCost.getUseTime() == 0) {
                            passProductCost = null;
                        }
                    }

                    Type listType = new TypeToken<List<SdkGuider>>() {
                    }.getType();
                    List<SdkGuider> guiderList = JsonUtil.getInstance().fromJson(guiders, listType);
                    // Guiders are reduced to their uids in list order, for example guiders with
                    // uids 4 and 9 become [4, 9]. An empty or missing list leaves the array null.
                    Long[] guiderUidLong = null;
                    if (ListUtil.isNotEmpty(guiderList)) {
                        guiderUidLong = new Long[guiderList.size()];
                        for (int i = 0; i < guiderList.size(); i++) {
                            guiderUidLong[i] = guiderList.get(i).getUid();
                        }
                    }

                    // totalAmount and totalProfit are copied as stored; the net figures that
                    // queryNetItemsByTicketUid computes do not apply here.
                    SdkTicketAddItem ticketAddItem = new SdkTicketAddItem();
                    ticketAddItem.setBuyPrice(buyPrice);
                    ticketAddItem.setCustomerDiscount(customerDiscount);
                    ticketAddItem.setCustomerPrice(customerPrice);
                    ticketAddItem.setDiscount(discount);
                    ticketAddItem.setIsCustomerDiscount(isCustomerDiscount);
                    ticketAddItem.setName(name);
                    ticketAddItem.setProductAttribute1(productAttribute1);
                    ticketAddItem.setProductAttribute2(productAttribute2);
                    ticketAddItem.setProductUid(productUid);
                    ticketAddItem.setPromotionRuleUid(promotionRuleUid);
                    ticketAddItem.setQuantity(quantity);
                    ticketAddItem.setSdkcustomerPassProductCost(passProductCost);
                    ticketAddItem.setSellPrice(sellPrice);
                    ticketAddItem.setTicketItemAttributes(sdkTicketAddItemAttributes);
                    ticketAddItem.setTotalAmount(totalAmount);
                    ticketAddItem.setTotalProfit(totalProfit);
                    ticketAddItem.setGuiderUidList(guiderUidLong);
                    ticketAddItem.setPackageUid(packageUid);
                    if (StringUtils.isValidString(saleGuiderList)) {
                        Type type2 = new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType();
                        ArrayList<SdkSaleGuider> sdkSaleGuiders = gson.fromJson(saleGuiderList, type2);
                        ticketAddItem.setSdkSaleGuiders(sdkSaleGuiders);
                    }
                    if (!TextUtils.isEmpty(discountDetails)) {
                        Type discountDetailsType = new TypeToken<ArrayList<SdkDiscountDetail>>() {
                        }.getType();
                        ticketAddItem.setDiscountDetails(gson.fromJson(discountDetails, discountDetailsType));
                    }
                    ticketAddItem.setPromotionPassProductUid(promotionPassProductUid);

                    if (!TextUtils.isEmpty(matchSceneMarketingRuleListStr)) {
                        Type type = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
                        }.getType();
                        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = gson.fromJson(matchSceneMarketingRuleListStr, type);
                        ticketAddItem.setMatchSceneMarketingRuleList(matchSceneMarketingRuleList);
                    }

                    // A remark wrapper is attached only for non-empty remarks, so items without
                    // remarks carry no remark object.
                    if (!TextUtils.isEmpty(remarks)) {
                        TicketItemRemark ticketItemRemark = new TicketItemRemark();
                        ticketItemRemark.setRemark(remarks);
                        ticketAddItem.setRemark(ticketItemRemark);
                    }

                    ticketAddItem.setTicketItemNextConsumptionReminder(ticketItemNextConsumptionReminder);

                    sdkTicketAddItems.add(ticketAddItem);

                    // Advancing after each row is what ends the loop once the cursor passes the
                    // last row.
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        LogUtil2.printLong("searchAddDatas getSdkTicketAddItems.size = " + sdkTicketAddItems.size());
        return sdkTicketAddItems;
    }

    /**
     * Runs a full queryItems first only to check that a row with this uid exists; when none does,
     * nothing is written.
     */
    public void updateRefundState(SdkTicketItem item) {
        if (queryItems("uid=?", new String[]{item.getUid() + ""}).size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        // Writes "1" or "0" into the INTEGER column; SQLite's integer affinity stores them as
        // numbers, and readItem maps 1 to true.
        values.put("hasRefund", item.isHasRefund() ? "1" : "0");

        database.update("ticketitem", values, "uid=?", new String[]{item.getUid() + ""});
    }

    /**
     * Returns the items of a sale ticket minus what its refund tickets took back, keeping only
     * items with quantity still left. The net quantity, amount and profit replace the row's own
     * values, and the row's own amount is kept as the old total.
     */
    public synchronized List<SdkTicketItem> queryNetItemsByTicketUid(long ticketUid) {
        List<SdkTicketItem> sdkTicketItems = new ArrayList<SdkTicketItem>();

        // The inner query takes the sale ticket's rows with positive quantity, amount and profit.
        // UNION adds rows from tickets whose sellTicketUid is this ticket and whose refund is 1 or
        // 3, with all three negated. Grouping by productUid and kitchenOrderItemUid sums them. For
        // example, sold 3 for 30.00 and refunded 1 for 10.00 gives lastQty 2 and lta 20.00; a full
        // refund gives 0 and HAVING drops the item.
        String sql = "SELECT *, SUM(qty) AS lastQty, SUM(ta) AS lta, SUM(tp) AS ltp "
                + "FROM (SELECT *,(cast(quantity AS DECIMAL)) AS qty,(cast(totalAmount AS DECIMAL)) AS ta,(cast(totalProfit AS DECIMAL)) AS tp"
                + " FROM ticketitem WHERE ticketUid=" + ticketUid
                + " UNION SELECT ticketitem.*,(-1 * cast(quantity AS DECIMAL)) AS qty,(-1 * cast(ticketitem.totalAmount AS DECIMAL)) AS ta,(-1 * cast(ticketitem.totalProfit AS DECIMAL)) AS tp FROM ticketitem JOIN ticket ON ticketitem.ticketUid=ticket.uid"
                + " WHERE (ticket.sellTicketUid=" + ticketUid + " AND (ticket.refund=1" + " OR ticket.refund=3))"
                + ") GROUP BY productUid,kitchenOrderItemUid" + " HAVING lastQty>0";

        // For two company settings the combined rows are sorted by id, newest first, before
        // grouping, which changes which row of each group supplies the columns that are not
        // summed.
        if ("fuiou".equals(AppSettings.company) || "vellerelERP".equals(AppSettings.company)) {
            // 订单明细倒序
            sql = "SELECT *, SUM(qty) AS lastQty, SUM(ta) AS lta, SUM(tp) AS ltp "
                    + "FROM (SELECT * FROM(SELECT *,(cast(quantity AS DECIMAL)) AS qty,(cast(totalAmount AS DECIMAL)) AS ta,(cast(totalProfit AS DECIMAL)) AS tp"
                    + " FROM ticketitem WHERE ticketUid=" + ticketUid
                    + " UNION SELECT ticketitem.*,(-1 * cast(quantity AS DECIMAL)) AS qty,(-1 * cast(ticketitem.totalAmount AS DECIMAL)) AS ta,(-1 * cast(ticketitem.totalProfit AS DECIMAL)) AS tp FROM ticketitem JOIN ticket ON ticketitem.ticketUid=ticket.uid"
                    + " WHERE (ticket.sellTicketUid=" + ticketUid + " AND (ticket.refund=1" + " OR ticket.refund=3)))"
                    + " ORDER BY id desc" + ") GROUP BY productUid,kitchenOrderItemUid" + " HAVING lastQty>0";
        }

        // ticketUid is a long joined into the SQL as a number, so no selection arguments are
        // needed.
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    // readItem fills the item from the ticketitem columns of the row that
                    // represents the group; the summed columns come after them, so the fixed
                    // positions still line up.
                    SdkTicketItem ticketItem = readItem(cursor);

                    // The aliases are looked up by name because their positions come after however
                    // many columns ticketitem has.
                    BigDecimal quantity = NumberUtil.toBigDecimal(cursor.getString(cursor.getColumnIndex("lastQty")));
                    BigDecimal totalAmount = NumberUtil.toBigDecimal(cursor.getString(cursor.getColumnIndex("lta")));
                    BigDecimal totalProfit = NumberUtil.toBigDecimal(cursor.getString(cursor.getColumnIndex("ltp")));

                    // The grouped row's own stored amount is kept as oldTotalAmount before being
                    // replaced by the net amount after refunds.
                    ticketItem.setOldTotalAmount(ticketItem.getTotalAmount());
                    ticketItem.setQuantity(quantity);
                    ticketItem.setTotalAmount(totalAmount);
                    ticketItem.setTotalProfit(totalProfit);

                    sdkTicketItems.add(ticketItem);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        // Clears the ticket cache that readItem filled, as queryItems does.
        currentTicket = null;

        return sdkTicketItems;
    }

    /**
     * Maps an item onto the table's columns. Numbers are stored as text through NumberUtil, and
     * lists and objects as JSON. The item must have a ticket and a product, since their uids and
     * the ticket datetime are read without null checks. The discount comes from the caller rather
     * than the item, so insertItems can supply a default.
     */
    public ContentValues toContentValues(SdkTicketItem item, BigDecimal ticketDiscount) {
        ContentValues values = new ContentValues();
        // userId is always 0; readers skip this column.
        values.put("userId", 0);
        values.put("name", item.getName());
        values.put("buyPrice", NumberUtil.toDbString(item.getBuyPrice()));
        values.put("sellPrice", NumberUtil.toDbString(item.getSellPrice()));
        values.put("customerPrice", NumberUtil.toDbString(item.getCustomerPrice()));
        values.put("quantity", NumberUtil.toDbString(item.getQuantity()));
        values.put("discount", NumberUtil.toDbString(ticketDiscount));
        values.put("customerDiscount", NumberUtil.toDbString(item.getCustomerDiscount()));
        values.put("isCustomerDiscount", item.getIsCustomerDiscount());
        values.put("datetime", item.getSdkTicket().getDatetime());
        values.put("totalAmount", NumberUtil.toDbString(item.getTotalAmount()));
        values.put("totalProfit", NumberUtil.toDbString(item.getTotalProfit()));
        values.put("ticketUid", item.getSdkTicket().getUid());
        values.put("productUid", item.getSdkProduct().getUid());
        // A missing promotion rule is stored as 0, which readItem and queryAddItems read as no
        // rule.
        if (item.getSdkPromotionRule() != null) {
            values.put("promotionRuleUid", item.getSdkPromotionRule().getUid());
        } else {
            values.put("promotionRuleUid", 0);
        }
        values.put("uid", item.getUid());
        values.put("productAttribute1", item.getProductAttribute1());
        values.put("productAttribute2", item.getProductAttribute2());
        values.put("remarks", item.getRemarks());
        List<SdkProductAttribute> sdkProductAttributes = item.getSdkProductAttributes();
        // A null attribute list is stored as "[]" so readItem always parses a list from tags.
        values.put("tags", sdkProductAttributes == null ? "[]" : gson.toJson(sdkProductAttributes));
        values.put("discountTypes", gson.toJson(item.getDiscountTypes()));
        // Left out when null, so a new row keeps NULL in passProductCost and readers see no
        // pass-product cost.
        if (item.getSdkCustomerPassProductCost() != null) {
            values.put("passProductCost", gson.toJson(item.getSdkCustomerPassProductCost()));
        }
        values.put("hasRefund", item.isHasRefund() ? "1" : "0");
        values.put("kitchenOrderItemUid", item.getKitchenOrderItemUid());
        values.put("guiders", JsonUtil.getInstance().toJson(item.getSdkGuiders()));
        // taxFee and serviceFee go through toDbDecimal into the DECIMAL columns, unlike the prices
        // and totals, which are stored as text.
        values.put("taxFee", NumberUtil.toDbDecimal(item.getTaxFee()));
        values.put("serviceFee", NumberUtil.toDbDecimal(item.getServiceFee()));
        values.put("disableMergeAndSplit", item.getDisableMergeAndSplit());
        values.put("discountDetails", gson.toJson(item.getDiscountDetails()));
        values.put("promotionPassProductUid", item.getPromotionPassProductUid());
        values.put("packageUid", item.getPackageUid());
        values.put("saleGuiderList", gson.toJson(item.getSdkSaleGuiders()));
        values.put("productionDate", item.getProductionDate());
        values.put("shelfLife", item.getShelfLife());

        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = item.getMatchSceneMarketingRuleList();
        // Written only for a non-empty list; otherwise the column keeps its NULL default, which
        // readers skip.
        if (ListUtil.isNotEmpty(matchSceneMarketingRuleList)) {
            values.put("matchSceneMarketingRuleList", gson.toJson(matchSceneMarketingRuleList));
        }

        SdkNextConsumptionReminder ticketItemNextConsumptionReminder = item.getTicketItemNextConsumptionReminder();

        // Written only when a reminder is set, so rows without one leave the column NULL and
        // queryAddItems gives no reminder.
        if (ticketItemNextConsumptionReminder != null) {
            values.put("ticketItemNextConsumptionReminder", gson.toJson(ticketItemNextConsumptionReminder));
        }

        return values;
    }
}
