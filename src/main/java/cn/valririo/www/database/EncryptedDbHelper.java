/*
 * Keeps one static WCDB database handle for the app's ValririoNew.db file and holds the schema,
 * maintenance and sync helpers that act on it. open() creates the handle, copies an old
 * Valririo.db into it if one exists, and sets the locale. upgradeSchema() then runs
 * DatabaseUpgrader, records version 58 and creates tables, with a reduced set when
 * AppSettings.resetDefaults is true. Entity classes go into syncEntities through registerEntity(),
 * and that list decides which tables backupMappedTables() and restoreOrDropBackups() copy and
 * restore, what uploadEntities() sends and which caches refreshCachedSettings() reloads. Many
 * helpers read the database field directly, so open() has to run before them.
 */
package cn.valririo.www.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.garravan.valririo.sync.configuration.MappingCollection;
import cn.garravan.valririo.sync.configuration.SyncConfigurationContainer;
import cn.garravan.valririo.sync.entity.Entity;
import cn.garravan.valririo.sync.entity.SyncCustomPayMethod;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncLabelPrintingTemplate;
import cn.garravan.valririo.sync.entity.SyncPassProduct;
import cn.garravan.valririo.sync.entity.SyncPayMethodSwitch;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncPromotionCoupon;
import cn.garravan.valririo.sync.entity.SyncRestaurantArea;
import cn.garravan.valririo.sync.entity.SyncUserFixedPayMethod;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;
import cn.garravan.valririo.sync.mapping.Mapping;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.FlagConstants;
import cn.valririo.www.http.AccountSyncer;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.ListUtil;

import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one process-wide handle to the database file ValririoNew.db, and all of its state is static.
 * Methods marked synchronized lock on the class. The table helpers and the backup and restore
 * helpers do not take that lock.
 */
public class EncryptedDbHelper {
	/**
	 * The shared handle. open() and getDatabase() set it, close() resets it to null, and methods
	 * that use it directly need a prior open().
	 */
	private static SQLiteDatabase database;

	private static boolean keyReady;

	/**
	 * Set by the first open() that creates a handle. getDatabase() uses it to reopen the file
	 * after close().
	 */
	private static Context context;

	/**
	 * Entity classes registered for sync, with no duplicates and kept in insertion order. The
	 * backup, restore, upload and cache-refresh methods below all walk this list.
	 */
	public static List<Class<? extends Entity>> syncEntities = new ArrayList<Class<? extends Entity>>(4);

	public static long lastSyncTime;

	// Copies an existing plain-text database into the encrypted one, then deletes the old file.
	public static void migratePlainTextDatabase(SQLiteDatabase database) {
		// The old file is looked up through the application instance, not the Context passed to
		// open(), and is checked before anything is attached.
		File oldDatabase = PosApplication.getInstance().getDatabasePath("Valririo.db");
		if (oldDatabase.exists()) {
			Log.i("EncryptedDBHelper", "Migrating plain-text database to encrypted one.");
			// The path goes through sqlEscapeString so that quotes in it cannot break the
			// statement. The old file is attached under the schema name old.
			database.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';", DatabaseUtils.sqlEscapeString(oldDatabase.getPath())));
			try {
				database.beginTransaction();
				try {
					// sqlcipher_export('main', 'old') copies the attached schema and its rows into
					// the main database. It is a SELECT, so it runs through stringForQuery, and
					// the result value is discarded.
					DatabaseUtils.stringForQuery(database, "SELECT sqlcipher_export('main', 'old');", null);
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			} finally {
				// DETACH sits in a finally so the old file is released even when the export
				// throws. That exception then leaves this method before the delete below runs, so
				// the old file stays and the copy is tried again on the next open.
				database.execSQL("DETACH DATABASE old;");
			}

			// Reached only after the export commits and the detach succeeds.
			oldDatabase.delete();
		} else {
			Log.i("EncryptedDBHelper", "Creating new encrypted database.");
		}
	}

	/**
	 * Does nothing while a handle already exists, so a later call with another Context replaces
	 * neither the handle nor the stored context.
	 */
	public synchronized static void open(Context ctx) {
		if (database == null) {
			context = ctx;
			// The key is a fixed byte array when FlagConstants.showTips is true, and null
			// otherwise.
			byte[] password = FlagConstants.showTips ? "DB_PASSWORD_PLACEHOLDER".getBytes() : null;
			File newDatabase = ctx.getDatabasePath("ValririoNew.db");
			File newDbDir = newDatabase.getParentFile();
			// The databases directory may be missing on a fresh install, and the file cannot be
			// created without it.
			if (!newDbDir.exists()) {
				newDbDir.mkdirs();
			}
			database = SQLiteDatabase.openOrCreateDatabase(newDatabase.getAbsolutePath(), password, null, null);
			// Runs on every open that creates a handle. When no old file exists it only logs.
			migratePlainTextDatabase(database);
			// Collation follows the device locale taken from the current resource configuration.
			database.setLocale(ctx.getResources().getConfiguration().locale);
		}
	}

	/**
	 * Reopens lazily after close(), using the stored context and the same key rule. Unlike open(),
	 * it does not create the directory, migrate or set the locale, and it needs open() to have run
	 * once so that context is set.
	 */
	public synchronized static SQLiteDatabase getDatabase() {
		if (database == null) {
			byte[] password = FlagConstants.showTips ? "DB_PASSWORD_PLACEHOLDER".getBytes() : null;
			File newDatabase = context.getDatabasePath("ValririoNew.db");
			database = SQLiteDatabase.openOrCreateDatabase(newDatabase.getAbsolutePath(), password, null, null);
		}
		return database;
	}

	/**
	 * Nulling the field lets the next open() or getDatabase() build a fresh handle.
	 */
	public synchronized static void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Clears all four tables only when countSentTickets() returns exactly 0. A positive count, or
	 * -1 from a failed query, leaves every row in place.
	 */
	public synchronized static void clearTicketData() {
		if (EncryptedDbHelper.countSentTickets() == 0) {
			database.delete("ticket", null, null);
			database.delete("ticketitem", null, null);
			database.delete("shoppingcardusage", null, null);
			database.delete("saleProductHistory", null, null);
		}
	}

	/**
	 * setVersion() resets this to -1 after every version change.
	 */
	private static int cachedVersion = -1;

	/**
	 * Order matters here: DatabaseUpgrader runs first against the existing tables, then version 58
	 * is stored, then the table set for the current mode is created.
	 */
	public static void upgradeSchema() {
		DatabaseUpgrader.upgradeDatabase();
		database.setVersion(58);
		flushAllCaches();
	}

	// Creates the tables needed by the current mode.
	private static void flushAllCaches() {
		// In this mode only the eleven tables below are created, and the method returns before the
		// full list.
		if (AppSettings.resetDefaults) {
			UserConfigDao.getInstance().createTable();
			PrinterJobDao.getInstance().createTable();
			UsbInfoDao.getInstance().createTable();
			SyncLogDao.getInstance().createTable();
			SyncDao.getInstance().createTable();
			SyncRecordDao.getInstance().createTable();
			QueueNumberRecordDao.getInstance().createTable();
			QueueNumberTypeSettingDao.getInstance().createTable();
			QueueNumberSettingDao.getInstance().createTable();
			BroadcastVoiceDao.getInstance().createTable();
			SystemBroadcastDao.getInstance().createTable();
			return;
		}

		// The full table set for normal mode. A DAO that appears more than once in the list is
		// simply called again.
		CategoryDao.getInstance().createTable();
		ProductDao.getInstance().createTables();
		ProductImageDao.getInstance().createTable();
		AuthDao.getInstance().createTable();
		CashierDao.getInstance().createTable();
		CashierAuthDao.getInstance().createTable();
		GuiderDao.getInstance().createTable();
		TicketDao.getInstance().createTable();
		TicketItemDao.getInstance().createTable();
		ProductCkDb.getInstance().createTables();
		ProductCheckDao.getInstance().createTable();
		SyncDao.getInstance().createTable();
		CustomerTable.getInstance().createTable();
		PromotionGiftTable.getInstance().createTable();
		PromotionProductDiscountTable.getInstance().createTable();
		PromotionProductRedemptionTable.getInstance().createTable();
		PromotionSecondProductHalfPriceDao.getInstance().createTable();
		PromotionSecondProductHalfPriceGroupDao.getInstance().createTable();
		PromotionComboGroupTable.getInstance().createTable();
		PromotionComboDao.getInstance().createTable();
		PromotionCashBackDao.getInstance().createTable();
		PromotionRuleDao.getInstance().createTable();
		PromotionCouponTable.getInstance().createTable();
		SocketOrderDao.getInstance().createTable();
		SocketOrderItemDao.getInstance().createTable();
		CategoryOptionDao.getInstance().createTable();
		HangReceiptDao.getInstance().createTable();
		HangOrderItemDao.getInstance().createTable();
		FlowRequestDao.getInstance().createTable();
		ProductRequestItemDao.getInstance().createTable();
		RestaurantAreaDao.getInstance().createTable();
		RestaurantTableDao.getInstance().createTable();
		CreateCouponTable.getInstance().createTable();
		ProductAttributeDao.getInstance().createTable();
		ProductAttributeMappingDao.getInstance().createTable();
		SdkCaseProductItemDao.getInstance().createTable();
		CurrentPriceTable.getInstance().createTable();
		UserOptionDao.getInstance().createTable();
		HandoverDao.getInstance().createTable();
		PaymentDao.getInstance().createTable();
		PaymentSwitchDao.getInstance().createTable();
		ProductQuickAddDao.getInstance().createTable();
		ProductCheckDao.getInstance().createTable();
		CheckHistoryDao.getInstance().createTable();
		PassProductDao.getInstance().createTable();
		CustomerPointRuleDao.getInstance().createTable();
		CustomerPointExchangeProductDao.getInstance().createTable();

		ProductOptionDao.getInstance().createTable();
		CustomPayMethodTable.getInstance().createTable();
		CustomerPassProductTable.getInstance().createTable();
		PromotionOptionPackageTable.getInstance().createTable();
		SaleProductHistoryDao.getInstance().createTable();
		UserPrinterDao.getInstance().createTable();
		CateDao.getInstance().createTable();
		ThirdPartyPaymentDao.getInstance().createTable();
		ProductAttributePackageDao.getInstance().createTable();
		ProductUnitDao.getInstance().createTable();
		ProductUnitExchangeDao.getInstance().createTable();
		ClearCheckTable.getInstance().createTable();

		ChargeRuleTable.getInstance().createTable();
		ShoppingCardBasisDao.getInstance().createTable();
		ShoppingCardRuleDao.getInstance().createTable();
		ShoppingCardUsageDao.getInstance().createTable();

		DiscardReasonDao.getInstance().createTable();
		UserConfigDao.getInstance().createTable();

		CustomerTagDao.getInstance().createTable();

		SecondScreenAdDao.getInstance().createTable();
		MessageStatusDao.getInstance().createTable();
		PromotionProductRedemptionGroupTable.getInstance().createTable();
		PaymentConfigDao.getInstance().createTable();
		PrinterImageDao.getInstance().createTable();
		RecommendationRuleDao.getInstance().createTable();
		RecommendationProductDao.getInstance().createTable();
		RecommendationCriteriaDao.getInstance().createTable();
		ProductTagDao.getInstance().createTable();
		ProductTagMappingDao.getInstance().createTable();
		PromotionProductSelectionRuleTable.getInstance().createTable();
		PromotionProductSelectionRuleItemTable.getInstance().createTable();
		CategoryPointRuleTable.getInstance().createTable();
		PromotionProductRedemptionNewTable.getInstance().createTable();
		ProductCommonAttributeDao.getInstance().createTable();
		ProductCustomerPriceDao.getInstance().createTable();
		TakeoutOrderDao.getInstance().createTable();
		CashierExtDao.getInstance().createTable();
		OperateLogDao.getInstance().createTable();
		ProductTagExtDao.getInstance().createTable();
		ChargeRuleGiftItemTable.getInstance().createTable();
		CaseProductItemForRetailDao.getInstance().createTable();
		CaseProductItemForOfflineDao.getInstance().createTable();
		UserTicketTagGroupDao.getInstance().createTable();
		UserTicketTagDao.getInstance().createTable();

		CashIncomeExpenseStyleDao.getInstance().createTable();
		CashIncomeExpenseRecordDao.getInstance().createTable();

		UserFixedPayMethodDao.getInstance().createTable();

		HangOrderDao.getInstance().createTable();
		HangOrderExtDao.getInstance().createTable();
		HangOrderItemAttributeDao.getInstance().createTable();
		OperateDtoDao.getInstance().createTable();
		PetTypeDao.getInstance().createTable();
		TempProductDao.getInstance().createTable();
		PetTypeDao.getInstance().createTable();
		PickNumberSettingDao.getInstance().createTable();
		SyncLogDao.getInstance().createTable();
		PassProductPromotionDao.getInstance().createTable();
		LabelPrintTemplateDao.getInstance().createTable();
		SyncApiConfigDao.getInstance().createTable();
		SyncRecordDao.getInstance().createTable();
		SupplierDao.getInstance().createTable();
		PrepaidCardRuleDao.getInstance().createTable();
		PrepaidCardCostDao.getInstance().createTable();
		CustomerCategoryFestivalPointRuleTable.getInstance().createTable();
		CustomerCategoryPointRuleTable.getInstance().createTable();
		CustomerManagementTable.getInstance().createTable();

		PromotionGradientDiscountTable.getInstance().createTable();
		PromotionGradientDiscountItemTable.getInstance().createTable();
		PromotionRuleCustomerCategoryDao.getInstance().createTable();
		AiRecommendDao.getInstance().createTable();
		PrinterJobDao.getInstance().createTable();
		UsbInfoDao.getInstance().createTable();
		CustomerPointExchangeAmountDao.getInstance().createTable();
		AiOperateLogDao.getInstance().createTable();
		AiImageLogDao.getInstance().createTable();
		ProductColorSizeDao.getInstance().createTable();
		ProductColorSizeGroupDao.getInstance().createTable();
		ProductColorSizeBaseDao.getInstance().createTable();
		NutrientDao.getInstance().createTable();
		ProductNutrientDao.getInstance().createTable();
		AiQuickCashCategoryDao.getInstance().createTable();
		NoBarcodeProductDao.getInstance().createTable();

		SelfServiceOrderDao.getInstance().createTable();
		SelfServiceOrderItemDao.getInstance().createTable();
		SelfServiceOrderItemAttributeDao.getInstance().createTable();
		AppointmentDao.getInstance().createTable();
		OrderPayInfoDao.getInstance().createTable();
		LogisticsOrderDistributionDao.getInstance().createTable();
		UserLabelPrinterDao.getInstance().createTable();
		UserCustomerAttributeDao.getInstance().createTable();
		UserOptionExtDao.getInstance().createTable();
		SceneMarketingRuleDao.getInstance().createTable();
		SceneMarketingRuleCustomerCategoryDao.getInstance().createTable();
		SceneMarketingRewardRuleDao.getInstance().createTable();
		SceneMarketingProductSelectionRuleItemDao.getInstance().createTable();
		ProducerDao.getInstance().createTable();
		ServiceProjectTypeDao.getInstance().createTable();
		ProductBrandDao.getInstance().createTable();
		ProductOrderRefundRequestDao.getInstance().createTable();
		SelfServiceSettingDao.getInstance().createTable();

		// Default modes are only inserted when the table did not exist before
		boolean packageLabelModeTableExists = tableExists("packageLabelMode");
		// tableExists() was checked on the line above because this call makes the table exist.
		// Checking afterwards would always return true and the defaults would never be inserted.
		PackageLabelModeDao.getInstance().createTable();
		PackageLabelTextDao.getInstance().createTable();
		if (!packageLabelModeTableExists) {
			PackageLabelModeDao.getInstance().insertDefaultModes();
		}
		GiftPackageDao.getInstance().createTable();
		GiftPackageItemDao.getInstance().createTable();
		ProductReminderDao.getInstance().createTable();
		AiCalculateRodsTable.getInstance().createTable();

		XmsmkTicketDao.getInstance().createTable();
		XmsmkCommDataDao.getInstance().createTable();
		XmsmkWhiteListDao.getInstance().createTable();
	}

	/**
	 * Builds a fixed list of table names and runs DROP TABLE IF EXISTS for each one, outside any
	 * transaction. Names with no table are no-ops, and a name listed twice just drops nothing the
	 * second time.
	 */
	public synchronized static void dropAllTables() {
		LogUtil2.printLong("XXXXXXX dropAllTables");
		// 64 is only the starting capacity, and the list grows past it.
		List<String> allTableNames = new ArrayList<String>(64);
		allTableNames.add("product");
		allTableNames.add("cashier");
		allTableNames.add("category");
		allTableNames.add("productimage");
		allTableNames.add("ticket");
		allTableNames.add("ticketitem");
		allTableNames.add("discount");
		allTableNames.add("customer");
		allTableNames.add("cashierauth");
		allTableNames.add("product_ck");
		allTableNames.add("product_check");
		allTableNames.add("promotionrule");
		allTableNames.add("promotiongift");
		allTableNames.add("promotionproductdiscount");
		allTableNames.add("promotionsecondproducthalfprice");
		allTableNames.add("promotionproductredemption");
		allTableNames.add("promotionsecondproducthalfpricegroup");
		allTableNames.add("promotioncombo");
		allTableNames.add("promotioncombogroup");
		allTableNames.add("promotionCashBack");
		allTableNames.add("promotionCoupon");
		allTableNames.add("auth");
		allTableNames.add("guider");
		allTableNames.add("sync");
		allTableNames.add("socketorder");
		allTableNames.add("socketorderitem");
		allTableNames.add("categoryOption");
		allTableNames.add("hangOrder");
		allTableNames.add("hangOrderItem");
		allTableNames.add("flow_request");
		allTableNames.add("flow_request_item");
		allTableNames.add("restaurantArea");
		allTableNames.add("restaurantTable");
		allTableNames.add("createCoupon");
		allTableNames.add("productAttr");
		allTableNames.add("productAttr_mapping");
		allTableNames.add("caseproductitem");
		allTableNames.add("currentPrice");
		allTableNames.add("UserOption");
		allTableNames.add("checkHistory");
		allTableNames.add("handover");
		allTableNames.add("payment");
		allTableNames.add("paymentswitch");
		allTableNames.add("passproduct");
		allTableNames.add("customerpointrule");
		allTableNames.add("CustomerPointExchangeProduct");
		allTableNames.add("productoption");
		allTableNames.add("productquickadd");
		allTableNames.add("custompaymethod");
		allTableNames.add("customerPassProduct");
		allTableNames.add("printerJob");
		allTableNames.add("printe");
		allTableNames.add("promotionoptionpackage");
		allTableNames.add("saleProductHistory");
		// For the two company values checked here, userprinter is left out of the list, so that
		// table and its rows survive the drop.
		if (!AppSettings.company.equals("elc") && !"tyro".equals(AppSettings.company)) {
			allTableNames.add("userprinter");
		}

		allTableNames.add("cate");
		allTableNames.add("productAttributePackage");
		allTableNames.add("productUnit");
		allTableNames.add("productUnitExchange");
		allTableNames.add("clearCheck");

		allTableNames.add("chargerule");
		allTableNames.add("shoppingcardbasis");
		allTableNames.add("shoppingcardrule");
		allTableNames.add("shoppingcardusage");

		allTableNames.add("discardreason");
		allTableNames.add("userconfig");

		allTableNames.add("customertag");
		allTableNames.add("secondscreenad");

		allTableNames.add("msgStatus");
		allTableNames.add("promotionproductredemptiongroup");
		allTableNames.add("iboxPayConfig");
		allTableNames.add("paymentConfig");
		allTableNames.add("printerImage");
		allTableNames.add("recommendationrule");
		allTableNames.add("recommendationproduct");
		allTableNames.add("recommendationcriteria");
		allTableNames.add("producttag");
		allTableNames.add("producttagmapping");
		allTableNames.add("promotionproductselectionrule");
		allTableNames.add("promotionproductselectionruleitem");
		allTableNames.add("categorypointrule");
		allTableNames.add("promotionproductredemptionnew");
		allTableNames.add("productcommonattribute");
		allTableNames.add("productcustomerprice");
		allTableNames.add("takeoutorder");
		allTableNames.add("cashierExt");
		allTableNames.add("operateLogs");
		allTableNames.add("producttagext");
		allTableNames.add("chargeRuleGiftItem");
		allTableNames.add("caseProductItemForRetail");
		allTableNames.add("caseProductItemForOffline");
		allTableNames.add("userTicketTag");

		allTableNames.add("cashIncomeExpenseStyle");
		allTableNames.add("cashIncomeExpenseRecord");

		allTableNames.add("userFixedPayMethod");

		allTableNames.add("hangOrder");
		allTableNames.add("hangOrderItemRecord");
		allTableNames.add("hangOrderItemAttribute");
		allTableNames.add("operateDto");
		allTableNames.add("petType");
		allTableNames.add("tempProduct");
		allTableNames.add("syncLog");
		allTableNames.add("passProductPromotion");
		allTableNames.add("labelPrintTemplate");
		allTableNames.add("apiconfig");
		allTableNames.add("syncRecords");
		allTableNames.add("supplier");
		allTableNames.add("prepaidcardrule");
		allTableNames.add("prepaidcardcost");
		allTableNames.add("customercategoryfestivalpointrule");
		allTableNames.add("customercategorypointrule");
		allTableNames.add("customermanagement");
		allTableNames.add("promotiongradientdiscount");
		allTableNames.add("promotiongradientdiscountitem");
		allTableNames.add("promotionrulecustomercategory");
		allTableNames.add("CustomerPointExchangeAmount");
		allTableNames.add("aiOperateLog");
		allTableNames.add("queuenumberrecord");
		allTableNames.add("pickNumberSetting");
		allTableNames.add("queuenumbertypesetting");
		allTableNames.add("queuenumbersetting");
		allTableNames.add("broadcastvoice");
		allTableNames.add("nutrient");
		allTableNames.add("productNutrient");
		allTableNames.add("productColorSize");
		allTableNames.add("productColorSizeGroup");
		allTableNames.add("productColorSizeBase");
		allTableNames.add("tempSummaryStockTakingAdjust");
		allTableNames.add("appointment");
		allTableNames.add("systembroadcast");
		allTableNames.add("selfServiceOrder");
		allTableNames.add("selfServiceOrderItem");
		allTableNames.add("selfServiceOrderItemAttribute");
		allTableNames.add("logisticsorderdistributioninfo");
		allTableNames.add("orderPayInfos");
		allTableNames.add("userlabelprinter");
		allTableNames.add("UserCustomerAttribute");
		allTableNames.add("UserOptionExt");
		allTableNames.add("SceneMarketingRule");
		allTableNames.add("SceneMarketingRuleCustomerCategory");
		allTableNames.add("SceneMarketingRewardRule");
		allTableNames.add("SceneMarketingProductSelectionRuleItem");
		allTableNames.add("producer");
		allTableNames.add("serviceProjectType");
		allTableNames.add("productBrand");
		allTableNames.add("productOrderRefundRequest");
		allTableNames.add("selfServiceSetting");
		allTableNames.add("packageLabelMode");
		allTableNames.add("packageLabelText");
		allTableNames.add("productreminder");
		allTableNames.add("giftPackage");
		allTableNames.add("giftPackageItem");
		allTableNames.add("tableAiCalculateRods");

		for (String name : allTableNames) {
			String sql = "DROP TABLE IF EXISTS " + name;
			database.execSQL(sql);
		}
		LogUtil2.printLong("XXXXXXX dropAllTables end");
	}

	/**
	 * The name is concatenated into the SQL, so it must be a bare, valid table identifier.
	 */
	public synchronized static void dropTable(String table) {
		String sql = "DROP TABLE IF EXISTS " + table;
		database.execSQL(sql);
	}

	/**
	 * Returns false instead of throwing for a null name or a missing or closed handle. Otherwise
	 * it counts sqlite_master rows of type table with exactly this name, both bound as arguments.
	 */
	public static boolean tableExists(String table) {
		if (table == null || database == null || !database.isOpen()) {
			return false;
		}

		Cursor cursor = database.query("sqlite_master", new String[] {"COUNT(*)"}, "type = ? AND name = ?", new String[] {"table", table}, null, null, null);

		if (!cursor.moveToFirst()) {
			return false;
		}

		// COUNT(*) returns one row, so count is 0 for a missing table and 1 for a present one.
		int count = cursor.getInt(0);
		cursor.close();
		return count > 0;
	}

	/**
	 * Writes the SQLite user_version through the handle.
	 */
	public static void setVersion(int version) {
		database.setVersion(version);
		cachedVersion = -1;
	}

	/**
	 * Returns false when the table is missing.
	 */
	public static final boolean columnExists(String table, String column) {
		if (tableExists(table)) {
			// The limit "0,1" means offset 0 and at most one row. Column names come from the
			// cursor's metadata, so the check also works on an empty table.
			Cursor cursor = database.query(table, null, null, null, null, null, null, "0,1");
			// getColumnIndex gives -1 when the column name is not in the result set.
			int index = cursor.getColumnIndex(column);
			cursor.close();
			return (index != -1);
		}

		return false;
	}

	/**
	 * Returns true only when the ALTER actually runs. It returns false when the table is missing,
	 * when the column already exists, or when the ALTER throws, and the exception is printed.
	 * defVal is inserted verbatim, so a text default must carry its own quotes. For example,
	 * ("product", "stock", "INTEGER", "0") runs ALTER TABLE product ADD COLUMN stock INTEGER
	 * DEFAULT 0.
	 */
	public static final boolean addColumnIfMissing(String table, String col, String colType, String defVal) {
		if (tableExists(table)) {
			try {
				if (!columnExists(table, col)) {
					database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + col + " " + colType + " DEFAULT " + defVal);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public static long countRows(String table, String whereClause, String[] whereArgs){

		// queryNumEntries runs a COUNT(*) over the table, and a null whereClause counts every row.
		return DatabaseUtils.queryNumEntries(database, table, whereClause, whereArgs);
	}

	/**
	 * Counts tickets whose sentState is one of the six listed values. Any exception, such as a
	 * missing ticket table, is printed and reported as -1.
	 */
	public static final long countSentTickets() {
		long c = 0;
		try {
			// The six placeholders bind in order to the six strings, so a ticket with sentState 2
			// or 4 is not counted.
			c = countRows("ticket", "sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=?",
					new String[] { "1", "3", "5", "6", "7", "8"});
		}
		catch (Exception e) {
			e.printStackTrace();
			c = -1;
		}
		return c;
	}

	/**
	 * contains() compares Class objects, so registering the same class twice keeps one entry at
	 * its first position.
	 */
	public static void registerEntity(Class<? extends Entity> entity) {
		if (!syncEntities.contains(entity)) {
			syncEntities.add(entity);
		}
	}

	/**
	 * Reads the stored CREATE TABLE text from sqlite_master, or returns null when no such table
	 * exists. The name is inlined in single quotes, and getDatabase() reopens the handle if it was
	 * closed.
	 */
	private static String getCreateTableSql(String tabName) {

		String sql = null;
		Cursor cursor = getDatabase().query("sqlite_master", new String[]{"sql"}, "type='table' AND name='" + tabName + "'", null, null, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The loop body always ends in break, so at most the first row's sql value is
				// read.
				while (!cursor.isAfterLast()) {
					int columnIndex = cursor.getColumnIndex("sql");
					if (columnIndex > -1) {
						sql = cursor.getString(columnIndex);
					}
					break;
				}
			}

			cursor.close();
		}

		LogUtil2.printLong("tableName = " + tabName + ", getTabCreateSql = " + sql);
		return sql;
	}

	// Renames the table to <name>_backup and recreates it empty with the same schema
	public static final void backupTable(String tableName) {
		// An old backup is dropped first so that the RENAME below cannot collide with a leftover
		// table of that name.
		getDatabase().execSQL("DROP TABLE IF EXISTS " + tableName + "_backup");
		if (tableExists(tableName)) {
			// The CREATE text is captured before the rename, because afterwards sqlite_master
			// lists the table under its backup name.
			String sql = getCreateTableSql(tableName);
			// If the table is missing, only the stale backup drop above happens and no new backup
			// is made.
			getDatabase().execSQL("alter table " + tableName + " RENAME TO " + tableName + "_backup");
			getDatabase().execSQL(sql);
		}
	}

	/**
	 * The current table is dropped unconditionally. When no backup exists, this leaves the table
	 * gone rather than restored.
	 */
	public static final void restoreTable(String tableName) {
		getDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
		if (tableExists(tableName + "_backup")) {
			getDatabase().execSQL("alter table " + tableName + "_backup RENAME TO " + tableName);
		}
	}

	/**
	 * The tableExists() guard makes this a no-op after restoreTable() has already renamed the
	 * backup back.
	 */
	public static final void dropBackupTable(String tableName) {
		if (tableExists(tableName + "_backup")) {
			getDatabase().execSQL("DROP TABLE IF EXISTS " + tableName + "_backup");
		}
	}

	/**
	 * For each registered entity, the mapping list is looked up by the class's simple name, and
	 * only the first mapping's table is backed up. Entities with no mapping are skipped. Pair this
	 * with restoreOrDropBackups() afterwards.
	 */
	public static void backupMappedTables() {
		MappingCollection mappingConfiguration = SyncConfigurationContainer.getInstance().getMappingCollection();
		for (Class entityClass : syncEntities) {
			List<Mapping> mappingList = mappingConfiguration.get(entityClass.getSimpleName());
			if (ListUtil.isNotEmpty(mappingList)) {
				EncryptedDbHelper.backupTable(mappingList.get(0).getTableName());
			}
		}
	}

	/**
	 * With restore true, each mapped table is replaced by its backup, and the drop that follows
	 * then finds nothing. With restore false, the current tables stay and only the backups are
	 * discarded. Table lookup is the same as in backupMappedTables().
	 */
	public static void restoreOrDropBackups(boolean restore) {
		MappingCollection mappingConfiguration = SyncConfigurationContainer.getInstance().getMappingCollection();
		for (Class entityClass : syncEntities) {
			List<Mapping> mappingList = mappingConfiguration.get(entityClass.getSimpleName());
			if (ListUtil.isNotEmpty(mappingList)) {
				if (restore) {
					EncryptedDbHelper.restoreTable(mappingList.get(0).getTableName());
				}
				EncryptedDbHelper.dropBackupTable(mappingList.get(0).getTableName());
			}
		}
	}

	public static void uploadEntities() {
		// Passes the shared syncEntities list itself together with the account held in
		// GlobalState.valririoAccount.
		AccountSyncer.syncEntities(GlobalState.valririoAccount, EncryptedDbHelper.syncEntities, true, null);
	}

	/**
	 * Reloads an in-memory cache only when the sync type that feeds it is registered. Caches for
	 * unregistered types are left as they are.
	 */
	public static void refreshCachedSettings() {
		if (syncEntities.contains(SyncProductAttributePackage.class)) {
			GlobalState.productAttributePackages = ProductAttributePackageDao.getInstance().query(null, null);
		}

		// Any one of the three pay-method types triggers a single reload of all pay methods.
		if (syncEntities.contains(SyncUserFixedPayMethod.class) || syncEntities.contains(SyncCustomPayMethod.class) || syncEntities.contains(SyncPayMethodSwitch.class)) {
			GlobalState.loadPayMethods();
		}

		if (syncEntities.contains(SyncUserOption.class)) {
			AppSettings.loadTicketTemplates();
			// Uses GlobalState.userOption as it currently stands, because this method does not
			// reload it.
			GlobalState.applyRoundingType(GlobalState.userOption);
		}

		if (syncEntities.contains(SyncLabelPrintingTemplate.class)) {
			AppSettings.loadLabelTemplates();
		}

		if (syncEntities.contains(SyncPromotionCoupon.class)) {
			GlobalState.promotionCoupons = PromotionCouponTable.getInstance().queryCoupons(null, null);
		}

		if (syncEntities.contains(SyncPassProduct.class)) {
			GlobalState.passProducts = PassProductDao.getInstance().queryWithNames();
		}

		if (syncEntities.contains(SyncCustomerPointExchangeAmount.class)) {
			GlobalState.pointExchangeAmounts = CustomerPointExchangeAmountDao.getInstance().query(null, null);
		}

		if (EncryptedDbHelper.syncEntities.contains(SyncRestaurantArea.class)) {
			// Keeps areas whose areaType is null or "0". The hang-receipt cache is refreshed only
			// when at least one such area is found.
			GlobalState.sdkRestaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});

			if (GlobalState.sdkRestaurantAreas.size() > 0) {
				HangReceiptDao.getInstance().refreshCache();
			}
		}

		// Either tag type triggers one combined reload of ticket tags.
		if (syncEntities.contains(SyncUserTicketTag.class) || syncEntities.contains(SyncUserTicketTagGroup.class)) {
			GlobalState.loadTicketTags();
		}
	}
}
