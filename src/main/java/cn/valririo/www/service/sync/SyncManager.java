/*
 * Keeps the point-of-sale's local tables and in-memory GlobalState caches in step with sync
 * messages from the server, and runs the polling loop that fetches those messages and confirms
 * them. handleSync dispatches one SdkSync by its type number: most types parse JSON, write through
 * a DAO and post a RefreshEvent on the Otto bus. Type 140 instead carries a SyncDefinition whose
 * items are examined by entity name to choose which caches to reload and which events to post.
 * Polling is a chain of HTTP requests whose answers return through onHttpRespond: init data stores
 * a post-back key and a batch size, the entity-key query records pending keys, key batches fetch
 * the messages to apply, and a confirm timer reports applied keys. SdkSyncRecord rows carry each
 * key through states 0, 1 and 2, and handleSync, the key-batch response and the confirm task all
 * lock the same instance.
 */
package cn.valririo.www.service.sync;

import android.text.TextUtils;

import cn.garravan.valririo.checkout.promotion2.PointRule;
import cn.garravan.valririo.sync.SyncDSL;
import cn.garravan.valririo.sync.SyncDefinition;
import cn.garravan.valririo.sync.SyncDefinitionItem;
import cn.garravan.valririo.sync.SyncDefinitionItemExecuteResult;
import cn.garravan.valririo.sync.SyncService;
import cn.garravan.valririo.sync.entity.Entity;
import cn.garravan.valririo.sync.entity.SyncCategory;
import cn.garravan.valririo.sync.entity.SyncProductAttribute;
import cn.garravan.valririo.sync.entity.SyncProductAttributeMapping;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductOption;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.query.ConditionExpression;
import cn.garravan.valririo.sync.query.Expression;
import cn.garravan.valririo.sync.query.Field;
import cn.garravan.valririo.sync.query.QueryStep;
import cn.garravan.valririo.sync.query.SelectResult;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.CategoryOptionDao;
import cn.valririo.www.database.CustomerPointExchangeProductDao;
import cn.valririo.www.database.CustomerPointRuleDao;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.database.PassProductDao;
import cn.valririo.www.database.PaymentConfigDao;
import cn.valririo.www.database.PrinterImageDao;
import cn.valririo.www.database.ProductAttributeDao;
import cn.valririo.www.database.ProductAttributeMappingDao;
import cn.valririo.www.database.ProductAttributePackageDao;
import cn.valririo.www.database.ProductCkDb;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductOptionDao;
import cn.valririo.www.database.ProductOrderRefundRequestDao;
import cn.valririo.www.database.ProductUnitDao;
import cn.valririo.www.database.PromotionCouponTable;
import cn.valririo.www.database.PromotionOptionPackageTable;
import cn.valririo.www.database.PromotionRuleDao;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.database.SdkCaseProductItemDao;
import cn.valririo.www.database.SecondScreenAdDao;
import cn.valririo.www.database.SelfServiceOrderDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.database.SyncRecordDao;
import cn.valririo.www.database.SystemBroadcastDao;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.database.UserOptionDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.SyncApiRequest;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.http.vo.SyncData;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.sync.SdkSystemBroadcast;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkSystemNotification;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.ProductFlowEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCaseProductItem;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRemovalEntity;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkSyncRecord;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.SyncEntityKeys;
import cn.valririo.www.vo.SyncPollInitData;
import cn.valririo.www.vo.SyncProductOrderRefundRequest;

import com.android.volley.toolbox.RequestFuture;
import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteConstraintException;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步机管理器
 */
public class SyncManager {

    /**
     * Prefix for every request tag this class sends, for example
     * "SyncManager-querySyncEntityKeys". onHttpRespond compares each incoming tag with this prefix
     * plus one of the four suffixes below, so responses to other requests posted on the shared bus
     * fall through untouched.
     */
    private String tag = getClass().getSimpleName() + "-";

    /**
     * Created lazily by getInstance and set back to null by destroy, so the next getInstance call
     * builds a fresh manager, which registers itself on the bus again.
     */
    private static SyncManager instance;
    private Gson gson;
    private SyncDao syncDao;
    private ProductDao productDao;
    private RestaurantAreaDao restaurantAreaDao;
    private ProductAttributeDao productAttributeDao;
    private SdkCaseProductItemDao sdkCaseProductItemDao;

    /**
     * Set to true by startPolling or startConfirmPolling and cleared only by destroy;
     * startSyncIfEnabled reads it through isPolling so the timers are not started a second time
     * while this manager lives.
     */
    private boolean polling = false;
    /**
     * Records waiting for server confirmation. The confirm timer task replaces this list with the
     * state-1 records, sendSyncConfirmed sends their keys, and the addSyncConfirmed response
     * copies it to mark them state 2. All three steps hold the instance lock, so they see one
     * consistent list.
     */
    private List<SdkSyncRecord> pendingConfirmRecords;
    private Timer pollTimer;// 轮询定时器
    /**
     * Both timers are created anew on each start call and cancelled in destroy.
     */
    private Timer confirmTimer;// 轮询定时器

    /**
     * Public and mutable, but read only when startPolling schedules its timer, so a new value
     * affects only timers started after the change.
     */
    public static long pollIntervalMs = 300000L; // 默认5分钟；
    /**
     * Read only when startConfirmPolling schedules its timer; 600000 ms is ten minutes, twice the
     * default poll interval.
     */
    public static long confirmIntervalMs = 600000L;// 反馈的间隔时间；

    /**
     * Suffixes of the four request tags; each is joined to tag when a request is queued and
     * matched again in onHttpRespond to route the response.
     */
    public final String queryByKeysTag = "querySyncByEntityKeys";
    public final String pollInitTag = "getSyncPollInitData";
    public final String queryEntityKeysTag = "querySyncEntityKeys";
    public final String addConfirmedTag = "addSyncConfirmed";

    /**
     * Caches the DAO singletons used across handleSync and registers on the Otto bus so that
     * onHttpRespond receives ApiRespondData posts. Runs once per instance, through getInstance.
     */
    private SyncManager() {
        gson = JsonUtil.getInstance();
        syncDao = SyncDao.getInstance();
        productDao = ProductDao.getInstance();
        restaurantAreaDao = RestaurantAreaDao.getInstance();
        productAttributeDao = ProductAttributeDao.getInstance();
        sdkCaseProductItemDao = SdkCaseProductItemDao.getInstance();
        pendingConfirmRecords = new ArrayList<>();
        LogUtil2.logError("chl", "===================================register");
        BusProvider.getInstance().register(this);
    }

    /**
     * Double-checked creation under the class lock: the outer check skips locking once an instance
     * exists, and the inner check stops two threads that both saw null from each building a
     * manager, which would register twice on the bus.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    public boolean isPolling() {
        return polling;
    }

    /**
     * Applies one sync message. The method is synchronized on the instance, which the confirm
     * timer and the key-batch response also lock, so messages are applied one at a time and never
     * interleave with the refresh of pending confirmations. The key-batch response passes
     * isPolling as true; the flag changes only the duplicate check of type 140. Types with no case
     * reach default and change nothing.
     */
    public synchronized void handleSync(SdkSync sdkSync, boolean isPolling) {
        // While AppSettings.resetDefaults is set, every type other than 140 returns before any
        // parsing or writing.
        LogUtil2.printLong("XXXXXXX sdkSync.getSyncTypeNumber() = " + sdkSync.getSyncTypeNumber());
        // 无效的同步机消息；
        if (AppSettings.resetDefaults && sdkSync.getSyncTypeNumber() != 140) {
            return;
        }

        // The payload shape depends on the type: a JSON array for some cases, a single object for
        // others, and a serialized SyncDefinition for 140.
        String json = sdkSync.getJson();

        switch (sdkSync.getSyncTypeNumber()) {
            // Products are saved one by one as each element parses. A malformed element throws
            // JSONException: the rest of the array is skipped and no refresh is posted, while rows
            // saved before it stay. The local productDao shadows the field but holds the same
            // singleton.
            case 10:
            case 11: {//添加和更新商品
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    int max = jsonArray.length();
                    ProductDao productDao = ProductDao.getInstance();
                    for (int i = 0; i < max; i++) {
                        JSONObject productJsonObject = jsonArray.getJSONObject(i);
                        SdkProduct sdkProduct = gson.fromJson(productJsonObject.toString(), SdkProduct.class);
                        productDao.saveProduct(sdkProduct);
                    }

                    // A single TYPE_PRODUCT refresh is posted for the whole batch, not one per
                    // product.
                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(RefreshEvent.TYPE_PRODUCT);
                    BusProvider.getInstance().post(refreshEvent);
                } catch (JSONException e) {
                    LogUtil2.logException(e);
                }
                break;
            }
            // With managerCommFunction set to 2 the message is dropped before anything is stored.
            case 12:
            case 13: {// 库存调入，调出
                if (AppSettings.managerCommFunction == 2) {
                    return;
                }

                // The raw SdkSync is stored before its items so each saved SdkProductCK can point
                // back to it through setSyncUid; it is stored even when the item list turns out
                // empty.
                syncDao.insert(sdkSync);

                ProductCkDb productCkDb = ProductCkDb.getInstance();
                Type ckType = new TypeToken<List<SdkProductCK>>() {
                }.getType();
                List<SdkProductCK> ckList = gson.fromJson(json, ckType);
                if (ckList != null && ckList.size() > 0) {
                    for (SdkProductCK sdkProductCK : ckList) {
                        sdkProductCK.setSyncUid(sdkSync.getUid());
                        productCkDb.save(sdkProductCK);
                    }
                    // The flow event goes out only for a non-empty list, with productFlowEnabled
                    // on and managerCommFunction 0; its type is 0 for sync type 12 and 1 for type
                    // 13, and it carries the whole SdkSync.
                    if (GlobalState.productFlowEnabled && AppSettings.managerCommFunction == 0) {
                        ProductFlowEvent productFlowEvent = new ProductFlowEvent();
                        if (sdkSync.getSyncTypeNumber() == 12) {// 调入
                            productFlowEvent.setType(0);
                        } else {
                            productFlowEvent.setType(1);
                        }

                        productFlowEvent.setSdkSync(sdkSync);
                        BusProvider.getInstance().post(productFlowEvent);
                    }
                }
                break;
            }
            // All removal types share one payload, an SdkRemovalEntity holding a uid list, and the
            // inner switch picks the DAO by type number. Types 32 and 82 parse the payload but
            // change nothing.
            case 15://删除商品
            case 22://删除商品分类
            case 32:
            case 42://删除收银员
            case 52://删除销售员
            case 82:
            case 112://删除桌台
            case 122://删除属性
            case 132: {//删除条码与厂商多对一数据
                SdkRemovalEntity sdkRemovalEntity = gson.fromJson(json, SdkRemovalEntity.class);
                List<Long> uids = sdkRemovalEntity.getUids();
                switch (sdkSync.getSyncTypeNumber()) {
                    case 15:
                        for (Long uid : uids) {
                            SdkProduct sdkProduct = new SdkProduct(uid);
                            // Each product is passed to toggleEnable with 0 instead of a delete
                            // call; the refresh then carries isDelete and the uid list so
                            // listeners can act on just those products.
                            productDao.toggleEnable(sdkProduct, 0);
                        }
                        RefreshEvent refreshEvent1 = new RefreshEvent();
                        refreshEvent1.setType(RefreshEvent.TYPE_PRODUCT);
                        refreshEvent1.setIsDelete(true);
                        refreshEvent1.setUids(uids);
                        BusProvider.getInstance().post(refreshEvent1);
                        break;
                    case 22:
                        // Each category is removed through a SyncCategory that holds only its uid;
                        // the refresh marks deletion and lists the uids, like the product case.
                        CategoryDao categoryDao = CategoryDao.getInstance();
                        for (Long uid : uids) {
                            SyncCategory sdkCategory = new SyncCategory();
                            sdkCategory.setUid(uid);
                            categoryDao.deleteCategory(sdkCategory);
                        }
                        RefreshEvent refreshEvent2 = new RefreshEvent();
                        refreshEvent2.setType(RefreshEvent.TYPE_CTG);
                        refreshEvent2.setIsDelete(true);
                        refreshEvent2.setUids(uids);
                        BusProvider.getInstance().post(refreshEvent2);
                        break;
                    case 32:
                        break;
                    case 42:
                        // Cashiers are passed to toggleEnable with an SdkCashier built from the
                        // uid alone; no refresh event is posted for this type.
                        CashierDao cashierDao = CashierDao.getInstance();
                        for (Long uid : uids) {
                            SdkCashier sdkCashier = new SdkCashier(uid);
                            cashierDao.toggleEnable(sdkCashier);
                        }
                        break;
                    case 52:
                        GuiderDao guiderDao = GuiderDao.getInstance();
                        for (Long uid : uids) {
                            SdkGuider sdkGuider = new SdkGuider(uid);
                            guiderDao.toggleEnable(sdkGuider);
                        }
                        // The guider cache is reloaded once, after all toggles, rather than per
                        // uid.
                        GlobalState.loadGuiders();
                        break;
                    case 82:
                        break;
                    case 112: {
                        // 删除桌台；
                        for (Long uid : uids) {
                            // The area cache is reloaded after each deletion, keeping only rows
                            // whose areaType is null or "0". With an empty uid list the loop does
                            // not run and the cache stays as it was.
                            SdkRestaurantArea sdkRestaurantArea = new SdkRestaurantArea(uid);
                            restaurantAreaDao.delete(sdkRestaurantArea);
                            GlobalState.sdkRestaurantAreas = restaurantAreaDao.query(
                                    "areaType is null OR areaType=?",
                                    new String[]{"0"});
                        }

                        // 所有桌台被删除
                        if (GlobalState.sdkRestaurantAreas == null || GlobalState.sdkRestaurantAreas.size() == 0) {
                            // When the filtered area list ends up null or empty, the hang receipt
                            // cache is reloaded from its table with no filter.
                            HangReceiptDao hangReceiptDao = HangReceiptDao.getInstance();
                            GlobalState.hangReceipts = hangReceiptDao.query(null, null);
                        }
                        break;
                    }
                    case 122:
                        for (Long uid : uids) {
                            SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
                            sdkProductAttribute.setUid(uid);
                            productAttributeDao.delete(sdkProductAttribute);
                        }
                        // Unlike the product and category removals, this refresh carries no uid
                        // list, only the delete mark.
                        RefreshEvent refreshEvent3 = new RefreshEvent();
                        refreshEvent3.setType(RefreshEvent.TYPE_TAG);
                        refreshEvent3.setIsDelete(true);
                        BusProvider.getInstance().post(refreshEvent3);
                        break;
                    case 132:
                        for (Long uid : uids) {
                            SdkCaseProductItem sdkCaseProductItem = new SdkCaseProductItem();
                            sdkCaseProductItem.setUid(uid);
                            // Case items are deleted by uid through an item holding only the uid;
                            // nothing is posted afterwards.
                            sdkCaseProductItemDao.deleteByUid(sdkCaseProductItem);
                        }
                        break;
                }
                break;
            }
            case 16: {//同步产品选项设置表
                // Every option row is saved, and the parsed list itself travels on the
                // TYPE_PRODUCT_OPTION refresh so listeners need not requery it.
                Type productOptionType = new TypeToken<List<SyncProductOption>>() {
                }.getType();
                List<SyncProductOption> syncProductOptions = gson.fromJson(json, productOptionType);
                LogUtil2.printLong("XXXXXXXX syncProductOptions.size = " + syncProductOptions.size());
                for (SyncProductOption syncProductOption : syncProductOptions) {
                    ProductOptionDao.getInstance().save(syncProductOption);
                }

                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(RefreshEvent.TYPE_PRODUCT_OPTION);
                refreshEvent.setSyncProductOptions(syncProductOptions);
                BusProvider.getInstance().post(refreshEvent);
                break;
            }
            case 20:
            // Each category is saved and also collected, so the refresh carries exactly the
            // categories of this message. Parsing errors behave as in the product case: earlier
            // rows stay, later ones and the event are skipped.
            case 21: {//添加和更新商品分类
                try {
                    CategoryDao categoryDao = CategoryDao.getInstance();
                    List<SdkCategory> categories = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(json);
                    int max = jsonArray.length();
                    for (int i = 0; i < max; i++) {
                        JSONObject categoryJsonObject = jsonArray.getJSONObject(i);
                        SdkCategory sdkCategory = gson.fromJson(categoryJsonObject.toString(), SdkCategory.class);
                        categoryDao.saveCategory(sdkCategory);
                        categories.add(sdkCategory);
                    }

                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(RefreshEvent.TYPE_CTG);
                    refreshEvent.setSdkCategories(categories);
                    BusProvider.getInstance().post(refreshEvent);
                } catch (JSONException e) {
                    LogUtil2.logException(e);
                }

                break;
            }
            case 40:
            // The payload is one JSON object. When SdkCashier.equals matches it to the logged-in
            // cashier, the saved object replaces that cashier in GlobalState.cashierData and a
            // TYPE_CASHIER refresh follows; changes to other cashiers are stored without any
            // event.
            case 41: {//添加和更新收银员
                try {
                    CashierDao cashierDao = CashierDao.getInstance();
                    JSONObject jsonObject = new JSONObject(json);
                    SdkCashier sdkCashier = gson.fromJson(jsonObject.toString(), SdkCashier.class);
                    cashierDao.save(sdkCashier);

                    SdkCashier loginSdkCashier = GlobalState.cashierData.getLoginCashier();
                    if (loginSdkCashier != null && sdkCashier.equals(loginSdkCashier)) {
                        GlobalState.cashierData.setLoginCashier(sdkCashier);
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_CASHIER);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                } catch (JSONException e) {
                    LogUtil2.logException(e);
                }
                break;
            }
            case 50:
            case 51: {//添加和更新销售员
                try {
                    GuiderDao guiderDao = GuiderDao.getInstance();
                    JSONObject jsonObject = new JSONObject(json);
                    guiderDao.save(gson.fromJson(jsonObject.toString(), SdkGuider.class));
                    GlobalState.loadGuiders();
                } catch (JSONException e) {
                    LogUtil2.logException(e);
                }
                // This refresh sits outside the try, so it is posted even when the payload failed
                // to parse and nothing was saved.
                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(RefreshEvent.TYPE_GUIDER);
                BusProvider.getInstance().post(refreshEvent);
                break;
            }
            case 62: {
                // Coupons are upserted one by one, then the whole coupon cache is reloaded from
                // the table rather than patched in memory.
                PromotionCouponTable promotionCouponTable = PromotionCouponTable.getInstance();
                Type couponType = new TypeToken<List<SdkPromotionCoupon>>() {
                }.getType();
                List<SdkPromotionCoupon> sdkPromotionCoupons = gson.fromJson(json, couponType);
                for (SdkPromotionCoupon sdkPromotionCoupon : sdkPromotionCoupons) {
                    promotionCouponTable.insertOrUpdate(sdkPromotionCoupon);
                }

                GlobalState.promotionCoupons = PromotionCouponTable.getInstance().queryCoupons(null, null);

                break;
            }
            case 91: {
                // The new account and password reach three places: the settings store, the shared
                // GlobalState.valririoAccount, and ApiUrlConfig.extras. Every request in this
                // class copies extras into its params, so later requests carry the new account.
                SdkUser sdkUser = gson.fromJson(json, SdkUser.class);
                ValririoAccount valririoAccount = new ValririoAccount();
                valririoAccount.setAccount(sdkUser.getAccount());
                valririoAccount.setPassword(sdkUser.getPassword());
                SettingsStore.saveAccount(valririoAccount);

                GlobalState.valririoAccount.setAccount(valririoAccount.getAccount());
                GlobalState.valririoAccount.setPassword(valririoAccount.getPassword());
                ApiUrlConfig.extras.put("account", GlobalState.valririoAccount.getAccount());
                break;
            }
            case 92: {
                // Works on the raw JSON text. When it holds no escaped CR-LF pair, every escaped
                // LF becomes an escaped CR-LF, so after parsing the option's strings break lines
                // with CR-LF; the text a\nb becomes a\r\nb. A payload that already holds one
                // escaped CR-LF is left as it is, even if it also holds lone escaped LFs.
                if (!json.contains("\\r\\n")) {
                    json = json.replace("\\n", "\\r\\n");
                }
                SyncUserOption sdkUserOption = gson.fromJson(json, SyncUserOption.class);
                UserOptionDao.getInstance().saveUserOption(sdkUserOption);

                // Ticket templates and rounding are derived from the stored option, so both are
                // recomputed right after it is saved.
                AppSettings.loadTicketTemplates();
                GlobalState.applyRoundingType(sdkUserOption);
                break;
            }
            case 101: {
                // A null or empty list saves nothing, yet the TYPE_CTG_OPTION refresh is still
                // posted.
                CategoryOptionDao categoryOptionDao = CategoryOptionDao.getInstance();
                Type categoryType = new TypeToken<List<SdkCategoryOption>>() {
                }.getType();
                List<SdkCategoryOption> sdkCategoryOptions = gson.fromJson(json, categoryType);
                if (sdkCategoryOptions != null && sdkCategoryOptions.size() > 0) {
                    for (SdkCategoryOption sdkCategoryOption : sdkCategoryOptions) {
                        categoryOptionDao.saveOption(sdkCategoryOption);
                    }
                }

                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(RefreshEvent.TYPE_CTG_OPTION);
                BusProvider.getInstance().post(refreshEvent);
                break;
            }
            case 111: {// 保存桌台
                // After saving, the area cache is reloaded with the same areaType filter used when
                // tables are deleted, and table states are recomputed from it.
                SdkRestaurantArea restaurantTable = gson.fromJson(json, SdkRestaurantArea.class);
                restaurantAreaDao.save(restaurantTable);
                GlobalState.sdkRestaurantAreas = RestaurantAreaDao.getInstance().query(
                        "areaType is null OR areaType=?",
                        new String[]{"0"});
                ManagerHangReceipt.refreshTableStates();

                // The two table maps are created only when still null; existing maps keep their
                // contents.
                if (GlobalState.sameIdMap == null) {
                    GlobalState.sameIdMap = new HashMap<>();
                }

                if (GlobalState.tableUidMap == null) {
                    GlobalState.tableUidMap = new HashMap<>();
                }

                break;
            }
            case 121: {// 属性保存；
                SdkProductAttribute sdkProductAttribute = gson.fromJson(json, SdkProductAttribute.class);
                // A single attribute object is saved; the refresh carries no data, so listeners
                // reload the tags themselves.
                productAttributeDao.save(sdkProductAttribute);

                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(RefreshEvent.TYPE_TAG);
                BusProvider.getInstance().post(refreshEvent);
                break;
            }
            case 131: {
                Type sdkCaseProductItemType = new TypeToken<List<SdkCaseProductItem>>() {
                }.getType();
                List<SdkCaseProductItem> sdkCaseProductItems = gson.fromJson(json, sdkCaseProductItemType);
                // Case items are upserted one by one; this type posts no refresh event.
                for (SdkCaseProductItem sdkCaseProductItem : sdkCaseProductItems) {
                    sdkCaseProductItemDao.saveOrUpdate(sdkCaseProductItem);
                }
                break;
            }

            case 140: {
                // Duplicate-check key built from the message's id, toUserId and uid; for example
                // id 5, toUserId 7 and uid 9 give "id:5_toUserid:7_uid:9".
                String key = String.format("id:%1$d_toUserid:%2$d_uid:%3$d", sdkSync.getId(), sdkSync.getToUserId(), sdkSync.getUid());
                LogUtil2.logError("chl", "syncKey======" + key);

                List<SdkSyncRecord> sdkSyncRecords;
                // Outside polling, an existing state-2 record means the message was applied
                // already, so it is skipped. Otherwise a state-2 record is written before
                // applying: the confirm timer picks only state 1, so it never reports this key,
                // and a later poll of the same key sees state above 0 and skips it.
                if (!isPolling) {
                    sdkSyncRecords = SyncRecordDao.getInstance().query("key=? AND state=?", new String[]{key, "2"});
                    if (sdkSyncRecords.size() != 0) {
                        break;
                    }
                    SdkSyncRecord sdkSyncRecord = new SdkSyncRecord();
                    sdkSyncRecord.setId(sdkSync.getId());
                    sdkSyncRecord.setUid(sdkSync.getUid());
                    sdkSyncRecord.setUserId(sdkSync.getFromUserId());
                    sdkSyncRecord.setToUserId(sdkSync.getToUserId());
                    sdkSyncRecord.setKey(key);
                    sdkSyncRecord.setDatetime(sdkSync.getDatetime());
                    sdkSyncRecord.setState(2);
                    sdkSyncRecord.setCreateDate(DateUtils.getNowDateTimeString());
                    SyncRecordDao.getInstance().insert(sdkSyncRecord);
                } else {
                    // During polling the key already has a state-0 row inserted by the entity-key
                    // response, so only rows in state 1 or 2 count as already applied and make the
                    // message skip.
                    sdkSyncRecords = SyncRecordDao.getInstance().query("key=? AND state>?", new String[]{key, "0"});
                    if (sdkSyncRecords.size() > 0) {
                        break;
                    }
                }

                LogUtil2.logError("chl", "==========sync==========");

                // The definition is handed to SyncService.consumeWithoutException before the item
                // loop, so every DAO reload in the loop and after it runs after that call.
                SyncDefinition syncDefinition = gson.fromJson(json, SyncDefinition.class);
                LogUtil2.printLong("XXXXXXXXX syncDefinition = " + json);
                try {
                    SyncService.consumeWithoutException(syncDefinition);

                    // These flags gather what changed across all items, so each follow-up reload
                    // or event happens once per definition however many items name the same
                    // entity. selfServiceOrderCnt instead counts items and later serves as a query
                    // limit.
                    boolean promotionChanged = false;
                    boolean paymentChanged = false;// 支付方式；
                    boolean categroyChanged = false;// 分类变动
                    boolean cateChanged = false;// 菜谱变动
                    boolean productChanged = false;
                    boolean userOptionChanged = false;
                    int selfServiceOrderCnt = 0;
                    boolean secondScreenChanged = false;
                    boolean productUnitChanged = false;
                    boolean attributeChanged = false;
                    boolean couponChanged = false;
                    boolean updateArea = false;
                    boolean updateLabel = false; // 标签打印机；
                    boolean queueRecordsChanged = false;//叫号
                    boolean queueTypeChanged = false;//叫号
                    boolean queueSettingChanged = false;//叫号
                    boolean faceConfigChanged = false;//人脸同步
                    boolean selfServiceChanged = false;
                    boolean orderRefundChanged = false;

                    boolean cashierChanged = false;
                    // Items are matched by entity name, ignoring case. The first matching branch
                    // handles the item and continues, so branch order decides which one wins, and
                    // names with no branch pass without effect. Some branches reload a cache on
                    // the spot; others only set a flag for the steps after the loop.
                    Iterator<SyncDefinitionItem> it = syncDefinition.getSyncDefinitionItems().iterator();
                    while (it.hasNext()) {
                        SyncDefinitionItem item = it.next();
                        try {
                            String entityName = item.getEntityName();
                            LogUtil2.printLong("entityName = " + entityName);

                            // Combo changes only set promotionChanged; the option-package reload
                            // and TYPE_COMBO refresh come once after the loop.
                            if (entityName.equalsIgnoreCase("SyncPromotionComboGroup")
                                    || entityName.equalsIgnoreCase("SyncPromotionCombo")) {
                                promotionChanged = true;
                                continue;
                            }

                            // Any of the three payment entities sets one flag; the payment reload
                            // after the loop first deletes the stored payment config.
                            if (entityName.equalsIgnoreCase("SyncCustomPayMethod")
                                    || entityName.equalsIgnoreCase("SyncPayMethodSwitch")
                                    || entityName.equalsIgnoreCase("SyncUserFixedPayMethod")) {
                                paymentChanged = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncPassProduct")) {
                                // Pass products are reloaded immediately, once for every matching
                                // item in the definition.
                                GlobalState.passProducts = PassProductDao.getInstance().queryWithNames();
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncCashier")
                                    || entityName.equalsIgnoreCase("SyncCashierAuth")
                                    || entityName.equalsIgnoreCase("SyncCashierExt")) {
                                cashierChanged = true;
                                // Items that follow a cashier item in the same definition are still
                                // examined, and the post-loop steps run.
                                continue;
                            }

                            // Only the first stored point rule becomes GlobalState.pointSetting;
                            // with no rows the previous setting is kept. The list is untyped and
                            // its first element is cast to PointRule.
                            if (entityName.equalsIgnoreCase("SyncCustomerPointRule")) {
                                List pointRules = CustomerPointRuleDao.getInstance().query(null, null);
                                if (pointRules != null && pointRules.size() > 0) {
                                    GlobalState.pointSetting = (PointRule) pointRules.get(0);
                                }
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncCustomerPointExchangeProduct")) {
                                // Exchange products are loaded here without condition, but the
                                // cashier step after the loop may replace them with an empty list
                                // depending on pointSetting.
                                GlobalState.pointRules = CustomerPointExchangeProductDao.getInstance().query(null, null);
                                continue;
                            }


                            if (entityName.equalsIgnoreCase("SyncPromotionOptionPackage")) {
                                // The packages are reloaded here and, because promotionChanged is
                                // also set, once more after the loop.
                                GlobalState.promotionOptionPackages = PromotionOptionPackageTable.getInstance().queryOptionPackages(null, null);
                                LogUtil2.printLong("ManagerComm.promotionOptionPackages = " + GlobalState.promotionOptionPackages);
                                promotionChanged = true;
                                continue;
                            }

                            // Cate and category changes post separate refreshes, TYPE_CATE and
                            // TYPE_CTG, after the loop.
                            if (entityName.equalsIgnoreCase("SyncCate")) {
                                cateChanged = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncCategory")
                                    || entityName.equalsIgnoreCase("SyncCategoryOption")) {
                                categroyChanged = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncUserConfig")) {
                                // The takeout packaging setting is captured before the user
                                // configs are reloaded; if the reload flips it, a product refresh
                                // is added besides the user option refresh.
                                boolean addProductTemp = AppSettings.enableTakeoutPackaging;
                                AppSettings.loadUserConfigs();
                                LogUtil2.logError("chl", "addProductTemp = " + addProductTemp + ";;;;AppConfig.addProduct =" +
                                        AppSettings.enableTakeoutPackaging);
                                if (addProductTemp != AppSettings.enableTakeoutPackaging) {
                                    productChanged = true;
                                }
                                userOptionChanged = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncUserOption")) {
                                // Templates and rounding are recomputed from
                                // GlobalState.userOption as it stands; the option is not requeried
                                // here.
                                AppSettings.loadTicketTemplates();
                                GlobalState.applyRoundingType(GlobalState.userOption);

                                userOptionChanged = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncRestaurantArea")
                                    || entityName.equalsIgnoreCase("SyncRestaurantTable")) {
                                // Same area reload and map setup as type 111; updateArea then
                                // reloads coupons and posts TYPE_TABLE after the loop.
                                GlobalState.sdkRestaurantAreas = RestaurantAreaDao.getInstance().query(
                                        "areaType is null OR areaType=?",
                                        new String[]{"0"});
                                ManagerHangReceipt.refreshTableStates();

                                if (GlobalState.sameIdMap == null) {
                                    GlobalState.sameIdMap = new HashMap<>();
                                }
                                if (GlobalState.tableUidMap == null) {
                                    GlobalState.tableUidMap = new HashMap<>();
                                }

                                updateArea = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncProduct")
                                    || entityName.equalsIgnoreCase("SyncProductOption")) {
                                productChanged = true;
                                continue;
                            }

                            // 修改登录密码，使用修改后的密码去登录；
                            if (entityName.equalsIgnoreCase("SyncUser")
                                    || entityName.equalsIgnoreCase("SyncSystemNotification")) {
                                // Every assignment is scanned. A "password" field stores the new
                                // password under the current account and pushes it into
                                // GlobalState and ApiUrlConfig.extras, as type 91 does; a
                                // "typeNumber" field routes the item. One item can carry both.
                                Iterator<Expression> expressionIterator = item.getAssignExpressions().iterator();
                                while (expressionIterator.hasNext()) {
                                    Expression expression = expressionIterator.next();
                                    String name = expression.getField().getName();
                                    if (name.equals("password")) {
                                        ValririoAccount valririoAccountTemp = new ValririoAccount();
                                        valririoAccountTemp.setAccount(GlobalState.valririoAccount.getAccount());
                                        String newPassword = expression.getFinalParameter().toString();
                                        valririoAccountTemp.setPassword(newPassword);
                                        // 更新存储的密码；
                                        SettingsStore.saveAccount(valririoAccountTemp);

                                        // 同步到全局变量；
                                        GlobalState.valririoAccount.setAccount(valririoAccountTemp.getAccount());
                                        GlobalState.valririoAccount.setPassword(valririoAccountTemp.getPassword());
                                        ApiUrlConfig.extras.put("account", GlobalState.valririoAccount.getAccount());
                                    } else if ("typeNumber".equals(name)) {
                                        String typeNumber = expression.getFinalParameter().toString();
                                        // 处理属性相关的系统通知；
                                        if ("200".equals(typeNumber)) {
                                            // The comparison uses the string form of the final
                                            // parameter: "200" refetches the attribute tables
                                            // synchronously, inside this locked method, while any
                                            // other value posts TYPE_AREA_DOMAIN_CONFIG.
                                            handleAttributeNotification(item);
                                        } else {
                                            RefreshEvent refreshEvent = new RefreshEvent();
                                            refreshEvent.setType(RefreshEvent.TYPE_AREA_DOMAIN_CONFIG);
                                            BusProvider.getInstance().post(refreshEvent);
                                        }
                                        LogUtil2.logError("chl", "value === " + typeNumber);
                                    }
                                }
                                continue;
                            }

                            // Ads are requeried after the loop with a date window, not here.
                            if (entityName.equalsIgnoreCase("SyncSecondScreenAD")) {
                                secondScreenChanged = true;
                                continue;
                            }

                            // Either unit entity sets one flag; the unit cache is reloaded after
                            // the loop without posting an event.
                            if (entityName.equalsIgnoreCase("SyncProductUnit") ||
                                    entityName.equalsIgnoreCase("SyncProductUnitExchange")) {
                                productUnitChanged = true;
                                continue;
                            }

                            // Printer images are reloaded and downloaded on the spot, once for
                            // every matching item.
                            if (entityName.equalsIgnoreCase("SyncPrinterImage")) {
                                GlobalState.printerImages = PrinterImageDao.getInstance().query(null, null);
                                GlobalState.downloadPrinterImages();
                                continue;
                            }

                            // 属性包相关的修改
                            if (entityName.equalsIgnoreCase("SyncProductAttribute") ||
                                    entityName.equalsIgnoreCase("SyncProductAttributeMapping") ||
                                    entityName.equalsIgnoreCase("SyncProductAttributePackage")) {
                                // Any of the three attribute entities sets one flag; the package
                                // cache is reloaded and TYPE_TAG posted once after the loop.
                                attributeChanged = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncPromotionCoupon") ||
                                    entityName.equalsIgnoreCase("SyncPromotionCouponAlliance")) {
                                // Coupon changes only reload the coupon cache after the loop; no
                                // event is posted for them.
                                couponChanged = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncLabelPrintingTemplate")) {
                                // Label templates are reloaded after the loop; no event is posted.
                                updateLabel = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncQueueNumberRecord")) {
                                // Each queue record item is handled on its own so every call event
                                // names its own uid, while the tab refresh is posted once after
                                // the loop.
                                handleQueueNumber(item);
                                queueRecordsChanged = true;
                                continue;
                            }

                            // The three queue-related flags post three different refresh types
                            // after the loop.
                            if (entityName.equalsIgnoreCase("SyncQueueNumberTypeSetting")) {
                                queueTypeChanged = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncQueueNumberSetting")) {
                                queueSettingChanged = true;
                                continue;
                            }

                            // An API config change re-initialises face detection after the loop.
                            if (entityName.equalsIgnoreCase("SyncApiConfig")) {
                                faceConfigChanged = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncSelfServiceOrder")) {
                                // Counts items, not distinct orders; the count later caps how many
                                // orders the refresh carries.
                                selfServiceOrderCnt++;
                                selfServiceChanged = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("LogisticsOrderDistributionInfo")) {
                                // Logistics, broadcast and ticket-extension items are acted on
                                // immediately and set no flag.
                                handleLogisticsStatus(item);
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncSystemBroadcast")) {
                                handleSystemBroadcast(item);
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncUserOptionExt")) {
                                AppSettings.loadPreTicketTemplates();
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncProductOrderRefundRequest")) {
                                orderRefundChanged = true;
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncUserTicketTag")
                                    || entityName.equalsIgnoreCase("SyncUserTicketTagGroup")) {
                                // Ticket tags are reloaded on the spot, once for each matching
                                // item.
                                GlobalState.loadTicketTags();
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncHangOrder")) {
                                // Collects hangOrderUid and payMethodCode from the assignments,
                                // then marks the hang receipt paid under the channel name for that
                                // code.
                                Iterator<Expression> expressionIterator = item.getAssignExpressions().iterator();
                                long hangOrderUid = 0;
                                String payMethodCode = null;
                                while (expressionIterator.hasNext()) {
                                    Expression expression = expressionIterator.next();
                                    String name = expression.getField().getName();
                                    if ("hangOrderUid".equalsIgnoreCase(name)) {
                                        hangOrderUid = Long.parseLong(expression.getFinalParameter().toString());
                                    } else if ("payMethodCode".equalsIgnoreCase(name)) {
                                        payMethodCode = expression.getSerializedParameter();
                                    }
                                }

                                // payMethodCode stays null when the item has no such field.
                                // Integer.parseInt then throws, and the item's catch skips only this
                                // item; the rest of the definition and the refresh steps still run.
                                // hangOrderUid defaults to 0 when absent.
                                String paymentName = TicketUtil.getPaymentChannelName(Integer.parseInt(payMethodCode));
                                // The count returned by markReceiptPaid is only logged; the
                                // HangEvent carrying the uid and channel name is posted either
                                // way.
                                boolean res = ManagerHangReceipt.markReceiptPaid(hangOrderUid, paymentName) > 0;
                                LogUtil2.logError("chl", "updateHangReceiptPaymentInfo == " + res);
                                HangEvent hangEvent =new HangEvent();
                                hangEvent.setType(8);
                                hangEvent.setResult(112233);
                                hangEvent.setHangOrderUid(hangOrderUid);
                                hangEvent.setMsg(paymentName);
                                BusProvider.getInstance().post(hangEvent);
                                continue;
                            }

                            if (entityName.equalsIgnoreCase("SyncPromotionRule")) {
                                // Type and uid are collected over all assignments first, so their
                                // order does not matter. Only the type
                                // "ShoppingCardProductDiscount" rewrites the stored rule with that
                                // uid to "PromotionProductDiscount"; without a uid assignment the
                                // uid stays 0. Other rule changes post no refresh.
                                List<Expression> assignExpressions = item.getAssignExpressions();
                                if (ListUtil.isNotEmpty(assignExpressions)) {
                                    Iterator<Expression> expressionIterator = assignExpressions.iterator();
                                    long uid = 0L;
                                    boolean isDiscount = false;
                                    while (expressionIterator.hasNext()) {
                                        Expression expression = expressionIterator.next();
                                        String name = expression.getField().getName();
                                        if ("type".equalsIgnoreCase(name)) {
                                            String valueTemp = expression.getParameter().toString();
                                            if ("ShoppingCardProductDiscount".equals(valueTemp)) {
                                                isDiscount = true;
                                            }
                                        } else if ("uid".equalsIgnoreCase(name)) {
                                            uid = Long.parseLong(expression.getSerializedParameter());
                                        }
                                    }

                                    if (isDiscount) {
                                        PromotionRuleDao.getInstance().updateTypeByUid(uid, "PromotionProductDiscount");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failing item is skipped alone; the items after it and the refreshes
                            // below still run.
                            e.printStackTrace();
                        }
                    }

                    // From here each flag triggers its reload or event once for the whole
                    // definition.
                    if (promotionChanged) {
                        GlobalState.promotionOptionPackages = PromotionOptionPackageTable.getInstance().queryOptionPackages(null, null);
                        LogUtil2.printLong("ManagerComm.promotionOptionPackages = " + GlobalState.promotionOptionPackages);
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_COMBO);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    if (paymentChanged) {
                        // Stored payment config rows are deleted before the pay methods are
                        // reloaded and the logged-in cashier's payment list is updated from them.
                        PaymentConfigDao.getInstance().deleteAllData();
                        GlobalState.loadPayMethods();
                        GlobalState.cashierData.updatePayments();
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_CUSTOMER_PAYMETHOD);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    if (cateChanged) {
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_CATE);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    if (categroyChanged) {
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_CTG);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    if (cashierChanged) {
                        // 从数据库查询是否存在已登录的收银员；
                        if (GlobalState.cashierData != null && GlobalState.cashierData.getLoginCashier() != null) {
                            // Requeries the logged-in cashier by uid. When found, the old and new
                            // rows are compared for the auth change before the new row replaces
                            // the old one, so the comparison still sees both; when not found
                            // nothing changes.
                            ArrayList<SdkCashier> sdkCashiers = CashierDao.getInstance().query("uid=?", new String[]{GlobalState.cashierData.getLoginCashier().getUid() + ""});
                            if (sdkCashiers.size() > 0) {
                                checkCashierAuthChange(GlobalState.cashierData.getLoginCashier(), sdkCashiers.get(0));
                                // 更新收银员权限；
                                GlobalState.cashierData.setLoginCashier(sdkCashiers.get(0));

                                // Exchange products stay loaded only when pointSetting has
                                // exchangeLimitTimes 1 and pointExchangeType 2; otherwise,
                                // including a null pointSetting, the list is emptied.
                                if (GlobalState.pointSetting != null && GlobalState.pointSetting.getExchangeLimitTimes() == 1 && GlobalState.pointSetting.getPointExchangeType() == 2) {
                                    GlobalState.pointRules = CustomerPointExchangeProductDao.getInstance().query(null, null);
                                } else {
                                    GlobalState.pointRules = new ArrayList<>();
                                }
                            }
                        }
                    }

                    // Product and user option refreshes carry no data; listeners reload what they
                    // need.
                    if (productChanged) {
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_PRODUCT);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    if (userOptionChanged) {
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_USER_OPTION);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    if (secondScreenChanged) {
                        String now = DateUtils.getNowDateTimeString();
                        // Only enabled ads whose window covers the current time are cached; a null
                        // start or end counts as open on that side, and both bounds are compared
                        // with the same timestamp string.
                        GlobalState.secondScreenAds = SecondScreenAdDao.getInstance().query(
                                "enabled=? AND (startDateTime IS NULL OR startDateTime<=?) AND (endDateTime IS NULL OR endDateTime>=?)",
                                new String[]{"1", now, now});
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_AD);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    // The unit cache is reloaded silently; no event follows.
                    if (productUnitChanged) {
                        GlobalState.productUnits = ProductUnitDao.getInstance().queryProductUnits(null, null);
                    }

                    if (attributeChanged) {
                        // The package cache is reloaded before TYPE_TAG goes out, so listeners
                        // that read it get the new packages.
                        GlobalState.productAttributePackages = ProductAttributePackageDao.getInstance().query(null, null);
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_TAG);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    if (couponChanged) {
                        GlobalState.promotionCoupons = PromotionCouponTable.getInstance().queryCoupons(null, null);
                    }

                    if (updateArea) {
                        // Table changes reload the coupon cache as well as posting TYPE_TABLE.
                        GlobalState.promotionCoupons = PromotionCouponTable.getInstance().queryCoupons(null, null);
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_TABLE);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    if (updateLabel) {
                        // Label templates are reloaded without posting any event.
                        AppSettings.loadLabelTemplates();
                    }

                    if (queueRecordsChanged) {
                        // Queue record changes refresh all tabs, in addition to any call events
                        // posted during the loop.
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_REFRESH_ALL_TAB);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    if (queueTypeChanged) {
                        // Type-setting changes post a refresh distinct from the queue settings one
                        // below.
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_REFRESH_TYPE_SETTING);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    //叫号配置变更后更新
                    if (queueSettingChanged) {
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_REFRESH_SETTING);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    // 人脸同步
                    if (faceConfigChanged) {
                        // Face detection is re-initialised before the TYPE_UPDATE_TFLITE refresh
                        // is posted.
                        FaceController.faceDetectInit();
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_UPDATE_TFLITE);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    if (selfServiceChanged) {
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(RefreshEvent.TYPE_REFRESH_SELF_ORDER);
                        // Fetches at most selfServiceOrderCnt orders that have a restaurant table
                        // name, so the refresh carries no more orders than matching items in this
                        // definition.
                        List<SyncSelfServiceOrder> syncSelfServiceOrders = SelfServiceOrderDao.getInstance().queryWithLimit("restaurantTableName IS NOT NULL", null, selfServiceOrderCnt);
                        LogUtil2.logError("chl", "====selfServiceOrderCnt ==" + selfServiceOrderCnt);
                        refreshEvent.setSyncSelfServiceOrders(syncSelfServiceOrders);
                        BusProvider.getInstance().post(refreshEvent);
                    }

                    //退款申请更新
                    if (orderRefundChanged) {
                        // A WebOrderEvent of type 3 goes out only when the latest-request query
                        // returns rows.
                        List<SyncProductOrderRefundRequest> requests = ProductOrderRefundRequestDao.getInstance().queryLatest(null, null);
                        if (requests.size() > 0) {
                            WebOrderEvent orderEvent = new WebOrderEvent();
                            orderEvent.setType(3);
                            orderEvent.setProductOrderRefundRequests(requests);
                            BusProvider.getInstance().post(orderEvent);
                        }
                    }
                } catch (Exception e) {
                    // An exception from consuming the definition or from a step after the loop
                    // ends this message here; flags not yet acted on are dropped, while any state
                    // record written earlier stays.
                    e.printStackTrace();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Two passes over the assignments. The first finds the "uid" field, loads that broadcast and
     * marks it shown; if it was shown already the method returns, so its content is posted only
     * the first time. The second pass posts the first "content" value for playback. With no uid
     * assignment the first pass does nothing and the content is still posted.
     */
    public void handleSystemBroadcast(SyncDefinitionItem item) {
        List<Expression> expressions = item.getAssignExpressions();
        for (Expression expression : expressions) {
            String name = expression.getField().getName();
            if (!"uid".equals(name)) {
                continue;
            }

            long uid = (long) expression.getFinalParameter();
            SystemBroadcastDao systemBroadcastDao = SystemBroadcastDao.getInstance();
            List broadcasts = systemBroadcastDao.query("uid=?", new String[]{uid + ""});
            SdkSystemBroadcast broadcast = (SdkSystemBroadcast) broadcasts.get(0);
            if (broadcast.getShown() == 1) {
                return;
            }
            broadcast.setShown(1);
            SystemBroadcastDao.getInstance().updateRecord(broadcast);

            break;
        }


        for (Expression expression : expressions) {
            String name = expression.getField().getName();
            if (!"content".equals(name)) {
                continue;
            }

            // The content is taken as the string form of the final parameter and passed on
            // unchanged in the refresh event.
            String msg = expression.getFinalParameter().toString();

            RefreshEvent refreshEvent = new RefreshEvent();
            refreshEvent.setType(RefreshEvent.TYPE_PLAY_SYSTEM_BROADCAST);
            refreshEvent.setContent(msg);
            BusProvider.getInstance().post(refreshEvent);

            break;
        }
    }

    /**
     * Checks one fixed auth id on the old and the new cashier rows; when holding it changed either
     * way, a TYPE_CTG refresh is posted. Nothing is compared while AppSettings.enableLocalBackup
     * is set.
     */
    private void checkCashierAuthChange(SdkCashier oldCashier, SdkCashier newCashier) {
        if (AppSettings.enableLocalBackup) {
            return;
        }
        boolean oldAuthUpdateProduct = oldCashier.hasAuth(1393235727077015344L);
        boolean newAuthUpdateProduct = newCashier.hasAuth(1393235727077015344L);
        LogUtil2.logError("chl", "oldAuthUpdateProduct >>>>  " + oldAuthUpdateProduct);
        LogUtil2.logError("chl", "newAuthUpdateProduct >>>>  " + newAuthUpdateProduct);
        if (oldAuthUpdateProduct != newAuthUpdateProduct) {
            RefreshEvent refreshEvent1 = new RefreshEvent();
            refreshEvent1.setType(RefreshEvent.TYPE_CTG);
            BusProvider.getInstance().post(refreshEvent1);
        }
    }

    /**
     * Otto subscriber for every ApiRespondData on the bus. Only successful responses whose tag
     * equals this instance's prefix plus one of the four suffixes are used; failures are ignored,
     * so a failed poll just waits for the next timer tick.
     */
    @Subscribe
    public void onHttpRespond(final ApiRespondData respondData) {
        String tag = respondData.getTag();

        if (respondData.isSuccess()) {
            if (tag.equals(this.tag + queryByKeysTag)) {
                // The list is read from the "data" field of the raw JSON, because querySyncByKeys
                // passes no result class.
                List<SdkSync> sdkSyncs = JsonUtils.parseList(respondData.getRaw(), "data", SdkSync.class);
                for (SdkSync sdkSync : sdkSyncs) {
                    synchronized (this) {
                        // Each message is applied with isPolling true and its key then set to
                        // state 1, both under the instance lock, so the confirm task cannot reload
                        // pending records between the two steps.
                        handleSync(sdkSync, true);
                        // 处理成功的，对记录的标记；
                        SyncRecordDao.getInstance().updateState(sdkSync.getKey(), 1);
                    }
                }
            } else if (tag.equals(this.tag + pollInitTag)) {
                // A null result leaves polling unstarted. With data, the batch size and post-back
                // key are stored before the timers start, because both timers fire at once and
                // their first runs read these settings.
                SyncPollInitData pollInitData = (SyncPollInitData) respondData.getResult();
                if (pollInitData != null) {
                    // 保存maxSize
                    SettingsStore.setMaxSizeOfQuerySyncByEntityKeys(pollInitData.getMaxSizeOfQuerySyncByEntityKeys());
                    // 保存，轮询的key；
                    SettingsStore.setPostBackKey(pollInitData.getPostBackKey());
                    // 启动定时任务
                    startPolling();
                    startConfirmPolling();
                }
            } else if (tag.equals(this.tag + queryEntityKeysTag)) {
                // For each returned key without a state-1 record, a new state-0 record is inserted
                // and queued for fetching; keys already at state 1 are left for the confirm timer.
                SyncEntityKeys syncEntityKeys = (SyncEntityKeys) respondData.getResult();
                LogUtil2.logError("chl", "syncEntityKeys ====== getNeedQueryNextPage  " + syncEntityKeys.getNeedQueryNextPage());
                List<SyncEntityKeys.SyncEntityKeysBean> syncEntityKeysBeans = syncEntityKeys.getSyncEntityKeys();
                if (ListUtil.isNotEmpty(syncEntityKeysBeans)) {
                    int length = syncEntityKeysBeans.size();
                    List<SdkSyncRecord> sdkSyncRecords = new ArrayList<>(length);
                    for (SyncEntityKeys.SyncEntityKeysBean syncEntityKeysBean : syncEntityKeysBeans) {
                        List<SdkSyncRecord> records = SyncRecordDao.getInstance().query("key=? AND state=?", new String[]{syncEntityKeysBean.getKey(), "1"});
                        if (records.size() == 0) {
                            SdkSyncRecord sdkSyncRecord = new SdkSyncRecord();
                            sdkSyncRecord.setDatetime(syncEntityKeysBean.getDatetime());
                            sdkSyncRecord.setState(0);
                            sdkSyncRecord.setKey(syncEntityKeysBean.getKey());
                            sdkSyncRecord.setCreateDate(DateUtils.getNowDateTimeString());
                            SyncRecordDao.getInstance().insert(sdkSyncRecord);
                            sdkSyncRecords.add(sdkSyncRecord);
                        }
                    }
                    // Keys are fetched in chunks of maxSize. For example 250 keys with maxSize 100
                    // give needLoopTime 2 and left 50, so the loop requests 0 to 100 and 100 to
                    // 200, and the remainder request covers 200 to 250. When needSize does not
                    // exceed maxSize all keys go in one request.
                    int needSize = sdkSyncRecords.size();
                    int maxSize = SettingsStore.getMaxSizeOfQuerySyncByEntityKeys();
                    if (needSize > maxSize) {
                        int needLoopTime = needSize / maxSize;
                        int left = needSize % maxSize;
                        for (int i = 0; i < needLoopTime; i++) {
                            int from = maxSize * i;
                            int count = maxSize * (i + 1);
                            if (sdkSyncRecords.size() >= count && from <= count) {
                                querySyncByKeys(sdkSyncRecords.subList(from, count));
                            }
                        }

                        if (left != 0) {
                            int last = maxSize * needLoopTime;
                            if (sdkSyncRecords.size() >= needSize && last <= needSize) {
                                querySyncByKeys(sdkSyncRecords.subList(last, needSize));
                            }
                        }
                    } else {
                        querySyncByKeys(sdkSyncRecords);
                    }
                }
                // 保存，轮询的key；
                SettingsStore.setPostBackKey(syncEntityKeys.getPostBackKey());

                if (syncEntityKeys.getNeedQueryNextPage() == 1) {
                    queryEntityKeys();
                }
            } else if (tag.equals(this.tag + addConfirmedTag)) {
                // Records move from 1 to 2 only after the server accepted the confirmation. The
                // thread iterates a copy of pendingConfirmRecords taken when the response arrives.
                final List<SdkSyncRecord> confirmedRecords;
                // The copy is taken under the lock because the confirm task replaces
                // pendingConfirmRecords; the database updates then run on a new thread, so this
                // responder returns without waiting for them.
                synchronized (this) {
                    confirmedRecords = new ArrayList<>(pendingConfirmRecords);
                }
                if (ListUtil.isNotEmpty(confirmedRecords)) {
                    // 更新数据库，属于IO操作，
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (SdkSyncRecord sdkSyncRecord : confirmedRecords) {
                                sdkSyncRecord.setState(2);
                                SyncRecordDao.getInstance().update(sdkSyncRecord);
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Sets polling and schedules queryEntityKeys on a daemon timer: first run at once, then every
     * pollIntervalMs. Each call builds a new Timer and stores it in pollTimer.
     */
    public void startPolling() {
        polling = true;

        pollTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LogUtil2.logError("chl", "startPollQuery ========================== ");
                queryEntityKeys();
            }
        };
        pollTimer.schedule(task, 0, pollIntervalMs);
    }

    /**
     * Every confirmIntervalMs, starting at once, reloads the state-1 records into
     * pendingConfirmRecords and sends their keys, all under the instance lock, so key-batch
     * handling cannot change states between the reload and the send.
     */
    public void startConfirmPolling() {
        polling = true;

        confirmTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LogUtil2.logError("chl", "startPollConfirm ================== ");
                synchronized (SyncManager.this) {
                    pendingConfirmRecords.clear();
                    pendingConfirmRecords = SyncRecordDao.getInstance().query("state=?", new String[]{"1"});
                    sendSyncConfirmed();
                }
            }
        };
        // 默认10分钟
        confirmTimer.schedule(task, 0, confirmIntervalMs);
    }

    /**
     * Sends the keys of the given records in one request; nothing is sent unless
     * ListUtil.isNotEmpty accepts the list. The params map is a copy of ApiUrlConfig.extras, so
     * adding entityKeys leaves the shared map unchanged.
     */
    public void querySyncByKeys(List<SdkSyncRecord> syncRecords) {
        if (ListUtil.isNotEmpty(syncRecords)) {
            List<String> keys = new ArrayList<>(syncRecords.size());
            for (SdkSyncRecord syncRecord : syncRecords) {
                keys.add(syncRecord.getKey());
            }
            String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/sync/querySyncByEntityKeys");
            String tag = this.tag + queryByKeysTag;
            Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
            params.put("entityKeys", keys);

            ApiRequest apiRequest = new ApiRequest<>(url, params, null, tag);
            PosApplication.getRequestQueue().add(apiRequest);
        }
    }

    /**
     * Requests poll settings; the response is parsed as SyncPollInitData, and onHttpRespond stores
     * them and starts both timers.
     */
    public void fetchPollInitData() {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/sync/getSyncPollInitData");
        String tag = this.tag + pollInitTag;
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        ApiRequest apiRequest = new ApiRequest<>(url, params, SyncPollInitData.class, tag);
        PosApplication.getRequestQueue().add(apiRequest);
    }

    /**
     * Sends the stored post-back key, set earlier by the init data or by the previous key
     * response; the answer carries the next key and the page flag handled in onHttpRespond.
     */
    public void queryEntityKeys() {
        String postBackKey = SettingsStore.getPostBackKey();
        LogUtil2.logError("chl", " 11111111111111111querySyncEntityKeys postBackKey ======== " + postBackKey);
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/sync/querySyncEntityKeys");
        String tag = this.tag + queryEntityKeysTag;
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("postBackKey", postBackKey);

        ApiRequest apiRequest = new ApiRequest<>(url, params, SyncEntityKeys.class, tag);
        PosApplication.getRequestQueue().add(apiRequest);
    }

    /**
     * 确认需要的同步记录，这些同步已经消化完成；
     */
    public void sendSyncConfirmed() {
        // Called by the confirm timer while it holds the instance lock, right after it reloads
        // pendingConfirmRecords; the device number is sent along with the keys.
        LogUtil2.logError("chl", "=======================addSyncConfirmed===============");
        if (ListUtil.isNotEmpty(pendingConfirmRecords)) {
            List<String> keys = new ArrayList<>(pendingConfirmRecords.size());
            for (SdkSyncRecord syncRecord : pendingConfirmRecords) {
                keys.add(syncRecord.getKey());
            }

            String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/sync/addSyncConfirmed");
            String tag = this.tag + addConfirmedTag;
            Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
            params.put("deviceNumber", KeyboardUtil.getDeviceNumber());
            params.put("entityKeys", keys);

            ApiRequest apiRequest = new ApiRequest<>(url, params, null, tag);
            PosApplication.getRequestQueue().add(apiRequest);
        }
    }

    /**
     * Unregisters from the bus, clears the singleton and the polling flag, and cancels both
     * timers; a timer task already running still finishes its current run.
     */
    public void destroy() {
        LogUtil2.logError("chl", "===================================unregister");
        BusProvider.getInstance().unregister(this);
        instance = null;
        polling = false;

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        if (confirmTimer != null) {
            confirmTimer.cancel();
            confirmTimer = null;
        }
    }

    /**
     * Acts only when AppSettings.enableCashierShift is set. Without a stored post-back key it
     * requests init data, whose response starts the timers; with a key it starts both timers
     * unless polling is already set. It works through getInstance rather than this.
     */
    public void startSyncIfEnabled() {
        if (AppSettings.enableCashierShift) {
            String pollKey = SettingsStore.getPostBackKey();
            if (TextUtils.isEmpty(pollKey)) {
                getInstance().fetchPollInitData();
            } else {
                boolean isPolling = getInstance().isPolling();
                if (!isPolling) {
                    getInstance().startPolling();
                    getInstance().startConfirmPolling();
                }
            }
        }
    }

    /**
     * Builds an SdkSystemNotification from the item's assignments. For typeNumber 200 the content
     * names one attribute entity or a comma list of them;
     * "SyncProductAttribute,SyncProductAttributePackage" yields those two classes in that order,
     * and names matching none of the three entities are skipped. Each chosen table is then
     * refetched.
     */
    private void handleAttributeNotification(SyncDefinitionItem item) {
        List<Expression> expressions = item.getAssignExpressions();
        if (ListUtil.isNotEmpty(expressions)) {
            SdkSystemNotification notification = new SdkSystemNotification();

            for (Expression expression : expressions) {
                String name = expression.getField().getName();
                LogUtil2.logError("chl", "==== " + expression.getSerializedParameter());
                if ("uid".equals(name)) {
                    // uid and typeNumber are parsed from the serialized parameter; a non-numeric
                    // value throws out of this method, and the item catch in handleSync skips the
                    // item.
                    notification.setUid(Long.parseLong(expression.getSerializedParameter()));
                } else if ("typeNumber".equals(name)) {
                    notification.setTypeNumber(Integer.parseInt(expression.getSerializedParameter()));
                } else if ("title".equals(name)) {
                    notification.setTitle((String) expression.getParameter());
                } else if ("content".equals(name)) {
                    notification.setContent((String) expression.getParameter());
                } else if ("dateTime".equals(name)) {
                    notification.setDateTime((String) expression.getParameter());
                }
            }

            if (notification.getTypeNumber() == 200) {
                String content = notification.getContent();
                if (!TextUtils.isEmpty(content)) {
                    List<Class<? extends Entity>> entityList = new ArrayList<>();
                    if (content.contains(",")) {
                        String[] entityNameArray = content.split(",");
                        for (int i = 0; i < entityNameArray.length; i++) {
                            if (SyncProductAttribute.class.getSimpleName().equals(entityNameArray[i])) {
                                entityList.add(SyncProductAttribute.class);
                            } else if (SyncProductAttributeMapping.class.getSimpleName().equals(entityNameArray[i])) {
                                entityList.add(SyncProductAttributeMapping.class);
                            } else if (SyncProductAttributePackage.class.getSimpleName().equals(entityNameArray[i])) {
                                entityList.add(SyncProductAttributePackage.class);
                            }
                        }
                    } else {
                        if (SyncProductAttribute.class.getSimpleName().equals(content)) {
                            entityList.add(SyncProductAttribute.class);
                        } else if (SyncProductAttributeMapping.class.getSimpleName().equals(content)) {
                            entityList.add(SyncProductAttributeMapping.class);
                        } else if (SyncProductAttributePackage.class.getSimpleName().equals(content)) {
                            entityList.add(SyncProductAttributePackage.class);
                        }
                    }

                    refreshAttributeEntities(entityList);
                }
            }
        }
    }

    /**
     * Refetches each entity in turn. A result of exactly 2000 rows calls syncEntities again with
     * pageIndex raised by 2000, anything from 0 to 1999 moves to the next entity, and a negative
     * result abandons the remaining entities. Example: results 2000 then 300 mean two requests for
     * that entity.
     */
    private void refreshAttributeEntities(List<Class<? extends Entity>> entityList) {
        int size = entityList.size();
        for (int i = 0; i < size; i++) {
            Class<? extends Entity> entity = entityList.get(i);
            List<Class<? extends Entity>> entities = new ArrayList<>();
            entities.add(entity);

            int pageIndex = 0;
            while (true) {
                int result = syncEntities(GlobalState.valririoAccount, entities, pageIndex);
                LogUtil2.printLong("KKKKKK sync status result:" + result);
                if (result < 0) {// -1代表错误
                    return;
                }
                if (result == 2000) {
                    pageIndex += 2000;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Fetches all rows of the given entities, one select-all step each, and replaces the local
     * tables inside one transaction. Blocks the calling thread up to 45 seconds on the
     * RequestFuture. Returns the row count of the last result, 0 when the response has no results
     * and the tables stay untouched, or -1 on timeout, exception or an unsuccessful response.
     */
    private int syncEntities(ValririoAccount valririoAccount, List<Class<? extends Entity>> entities, int pageIndex) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/sync/sync");
        QueryStep[] getEntityArray = new QueryStep[entities.size()];

        for (int i = 0; i < entities.size(); i++) {
            getEntityArray[i] = SyncDSL.select(entities.get(i)).field(Field.field("*"));
        }

        SyncDefinition syncDefinition = SyncService.buildSyncDefinition(
                "android_pos_58",
                getEntityArray
        );
        Map<String, Object> params = new HashMap<>(3);
        params.put("account", valririoAccount.getAccount());
        params.put("syncDefinition", syncDefinition);

        Class<SyncData> dataTypeClass = SyncData.class;
        RequestFuture future = RequestFuture.newFuture();
        SyncApiRequest apiRequest = new SyncApiRequest<>(url, params, dataTypeClass, future,
                valririoAccount.getValririoTocken().getAccessToken());
        PosApplication.getRequestQueue().add(apiRequest);
        LogUtil2.printLong("updateEntities 444 = " + EncryptedDbHelper.syncEntities.size());
        try {
            ApiRespondData apiRespondData = (ApiRespondData) future.get(45L, TimeUnit.SECONDS);
            LogUtil2.printLong("updateEntities 555 = " + EncryptedDbHelper.syncEntities.size());
            if (apiRespondData.isSuccess()) {
                SyncData resultData = (SyncData) apiRespondData.getResult();
                List<SyncDefinitionItemExecuteResult> executeResults = resultData.getSyncDefinitionItemExecuteResults();

                if (executeResults == null || executeResults.size() <= 0) {
                    return 0;
                }

                int rowCount = 0;
                // 放在事务中执行
                SQLiteDatabase database = EncryptedDbHelper.getDatabase();
                database.beginTransaction();
                try {
                    for (int i = 0; i < entities.size(); i++) {
                        Class<? extends Entity> entity = entities.get(i);

                        // 清空表；
                        if (entity == SyncProductAttributePackage.class) {
                            ProductAttributePackageDao.getInstance().deleteAllData();
                        } else if (entity == SyncProductAttribute.class) {
                            ProductAttributeDao.getInstance().deleteAllData();
                        } else if (entity == SyncProductAttributeMapping.class) {
                            ProductAttributeMappingDao.getInstance().deleteAllData();
                        }
                    }
                    for (SyncDefinitionItemExecuteResult e : executeResults) {
                        SelectResult selectResult = e.getResult();
                        // getItemId is 1-based, so item 1 maps to entities.get(0). A constraint
                        // violation on one result is logged and does not stop the commit.
                        String entityName = entities.get(e.getItemId() - 1).getSimpleName();
                        try {
                            SyncService.persistSelectResult(entityName, selectResult);
                        } catch (SQLiteConstraintException e1) {
                            e1.printStackTrace();
                        }
                        // rowCount is overwritten for each result, so the returned count reflects
                        // the last one only.
                        rowCount = selectResult.getRowResults().size();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                LogUtil2.printLong("updateEntities 666 = " + EncryptedDbHelper.syncEntities.size());
                return rowCount;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads the first "currentStatus" assignment: "-1" sets cancel, "100" sets complete, and any
     * other value or no such field returns at once. Then every "logisticsOrderUid" assignment has
     * its takeout order loaded.
     */
    private void handleLogisticsStatus(SyncDefinitionItem item) {
        List<Expression> expressions = item.getAssignExpressions();
        Iterator<Expression> expressionIterator = expressions.iterator();
        boolean complete = false;
        boolean cancel = false;
        while (expressionIterator.hasNext()) {
            Expression expression = expressionIterator.next();
            String name = expression.getField().getName();
            if (!"currentStatus".equals(name)) {
                continue;
            }
            String valueTemp = expression.getFinalParameter().toString();
            if ("-1".equals(valueTemp)) {
                cancel = true;
            } else if ("100".equals(valueTemp)) {
                complete = true;
            }
            break;
        }

        if (!complete && !cancel) {
            return;
        }

        for (Expression expression : expressions) {
            String name = expression.getField().getName();
            if (!"logisticsOrderUid".equals(name)) {
                continue;
            }
            String logisticsOrderId = expression.getFinalParameter().toString();
            if (cancel) {
                List<ProductOrderAndItems> items =
                        TakeoutOrderDao.getInstance().queryList(
                                "logisticsOrderUid=?",
                                new String[]{logisticsOrderId + ""},
                                1
                        );
                // A cancel applies only when the first matching order's state is not 3 and its
                // logisticsOrderType is not 1; the order becomes state -1 with logisticsOrderType
                // 2, and a TYPE_DELIVER_CANCELED refresh is posted.
                if (ListUtil.isNotEmpty(items) && items.get(0).getState() != 3) {
                    ProductOrderAndItems order = items.get(0);
                    // 配送改为门店配送，就不需要取消订单了
                    if (order.getLogisticsOrderType() != 1) {
                        order.setState(-1);
                        order.setLogisticsOrderType(2);
                        TakeoutOrderDao.getInstance().update(order);
                        RefreshEvent refreshEvent1 = new RefreshEvent();
                        refreshEvent1.setType(RefreshEvent.TYPE_DELIVER_CANCELED);
                        BusProvider.getInstance().post(refreshEvent1);
                    }
                }
            }

            if (complete) {
                List<ProductOrderAndItems> items =
                        TakeoutOrderDao.getInstance().queryList(
                                "logisticsOrderUid=?",
                                new String[]{logisticsOrderId + ""},
                                1
                        );
                if (ListUtil.isNotEmpty(items)) {
                    final ProductOrderAndItems order = items.get(0);
                    // Completion asks the server to ship the order with status 5. Only on success
                    // is the returned state written locally and TYPE_DELIVER_COMPLETE posted with
                    // the logistics id; on error the order stays as it was.
                    OrderProcessHelper.shipOrder(order.getOrderNo(), 5, new ApiCallback() {
                        @Override
                        public void success(ApiRespondData rd) {
                            OrderStateResult orderStateResult = (OrderStateResult) rd.getResult();
                            order.setState(orderStateResult.getState());
                            TakeoutOrderDao.getInstance().updateState(order.getId(), order.getState());
                            RefreshEvent refreshEvent2 = new RefreshEvent();
                            refreshEvent2.setContent(logisticsOrderId);
                            refreshEvent2.setType(RefreshEvent.TYPE_DELIVER_COMPLETE);
                            BusProvider.getInstance().post(refreshEvent2);
                        }

                        @Override
                        public void error(ApiRespondData rd) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Acts only on "update" items and only on the first assignment named numberStatus or
     * callTimes, then returns. numberStatus "3", or any callTimes change, posts TYPE_CALL_NUMBER
     * with the first "uid" condition; other status values post nothing.
     */
    private void handleQueueNumber(SyncDefinitionItem item) {
        if ("update".equals(item.getActionName())) {
            List<Expression> expressions = item.getAssignExpressions();
            for (Expression expression : expressions) {
                String name = expression.getField().getName();
                if ("numberStatus".equals(name)) {
                    String valueTemp = expression.getFinalParameter().toString();
                    if ("3".equals(valueTemp)) {
                        // 发送排队消息
                        List<Long> uids = new ArrayList<>();
                        // The uid list holds just one uid, since the loop breaks right after
                        // posting the event.
                        ConditionExpression conditionExpression;
                        List<ConditionExpression> tempCondes = item.getCondition().getConditionExpressions();
                        Iterator<ConditionExpression> itCondes = tempCondes.iterator();
                        while (itCondes.hasNext()) {
                            conditionExpression = itCondes.next();
                            name = conditionExpression.getField().getName();
                            if ("uid".equals(name)) {
                                long uid = (long) conditionExpression.getFinalParameter();
                                uids.add(uid);

                                RefreshEvent refreshEvent = new RefreshEvent();
                                refreshEvent.setType(RefreshEvent.TYPE_CALL_NUMBER);
                                refreshEvent.setUids(uids);
                                BusProvider.getInstance().post(refreshEvent);
                                break;
                            }
                        }
                    }
                    return;
                }

                if ("callTimes".equals(name)) {
                    // Any callTimes assignment triggers the call event, whatever its value.
                    List<Long> uids = new ArrayList<>();
                    ConditionExpression conditionExpression;
                    List<ConditionExpression> tempCondes = item.getCondition().getConditionExpressions();
                    Iterator<ConditionExpression> itCondes = tempCondes.iterator();
                    while (itCondes.hasNext()) {
                        conditionExpression = itCondes.next();
                        name = conditionExpression.getField().getName();
                        if ("uid".equals(name)) {
                            long uid = (long) conditionExpression.getFinalParameter();
                            uids.add(uid);

                            RefreshEvent refreshEvent = new RefreshEvent();
                            refreshEvent.setType(RefreshEvent.TYPE_CALL_NUMBER);
                            refreshEvent.setUids(uids);
                            BusProvider.getInstance().post(refreshEvent);
                            break;
                        }
                    }
                    return;
                }
            }
        }
    }
}
