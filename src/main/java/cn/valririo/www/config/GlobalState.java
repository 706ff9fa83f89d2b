/*
 * Holds the point-of-sale app's process-wide state in static fields and rebuilds it from local
 * database tables. reloadRamData refreshes areas, hang-receipt caches, guiders, pass products,
 * coupons, point rules, printers, ads and ticket tags. It then registers the checkout pass-product
 * filter and ends with loadPayMethods. loadPayMethods builds payMethods from built-in,
 * hardware-supplied, online, takeout and custom entries, applies stored settings, exclusions and
 * ordering, and deep-copies the result into payMethodSnapshot. The snapshot feeds the scan-pay
 * lists and getAvailablePayMethods, while collectPayMethods reads payMethods directly. The other
 * helpers read these fields and AppSettings for industry and mode checks, customer pricing, sale
 * quantity, locale, label printing and attribute text.
 */
package cn.valririo.www.config;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.checkout.promotion2.PointRule;
import cn.garravan.valririo.checkout.promotion2.ProductPointExchange;
import cn.garravan.valririo.checkout.promotion.PromotionProviderRegistry;
import cn.garravan.valririo.checkout.impl.DefaultPromotionRepository;
import cn.garravan.valririo.checkout.promotion.query.BaseQuery;
import cn.garravan.valririo.checkout.promotion.query.PassProductFilter;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;
import cn.valririo.www.alipayface.FaceAlipayPay;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.CustomPayMethodTable;
import cn.valririo.www.database.CustomerPointExchangeAmountDao;
import cn.valririo.www.database.CustomerPointExchangeProductDao;
import cn.valririo.www.database.CustomerPointRuleDao;
import cn.valririo.www.database.DiscardReasonDao;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.database.PassProductDao;
import cn.valririo.www.database.PaymentSwitchDao;
import cn.valririo.www.database.PrepaidCardRuleDao;
import cn.valririo.www.database.PrinterImageDao;
import cn.valririo.www.database.ProductAttributePackageDao;
import cn.valririo.www.database.ProductCustomerPriceDao;
import cn.valririo.www.database.ProductUnitDao;
import cn.valririo.www.database.PromotionCouponTable;
import cn.valririo.www.database.PromotionOptionPackageTable;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.database.SecondScreenAdDao;
import cn.valririo.www.database.UsbInfoDao;
import cn.valririo.www.database.UserFixedPayMethodDao;
import cn.valririo.www.database.UserLabelPrinterDao;
import cn.valririo.www.database.UserPrinterDao;
import cn.valririo.www.database.UserTicketTagDao;
import cn.valririo.www.database.UserTicketTagGroupDao;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.device.DeviceMarker;
import cn.valririo.www.hardware.device.NullValueMapper;
import cn.valririo.www.hardware.device.PlainDevice;
import cn.valririo.www.hardware.device.ValueMapper;
import cn.valririo.www.hardware.display.ClientDisplayAdapter;
import cn.valririo.www.hardware.display.ClientDisplayDevice;
import cn.valririo.www.hardware.led.LedDisplay;
import cn.valririo.www.hardware.receipt.TemplateTicketPrintStrings;
import cn.valririo.www.hardware.scale.ScaleDriver;
import cn.valririo.www.helper.image.ImageDownloader;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.library.R;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoMessageData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.AllianceDistributeInfo;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPrinterImage;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.SdkUserLabelPrinter;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every member apart from the nested SaleSession holder is static, so callers share one copy of
 * each field per process. Several lists start empty rather than null, so code that iterates them
 * before the first load sees nothing instead of failing.
 */
public class GlobalState {

    public static LedDisplay hardwareDevice;
    public static ScaleDriver cardReaderDevice;

    public static ValririoAccount valririoAccount;
    public static CashierData cashierData;
    public static SdkHandover handover;
    public static SdkUser loginUser;
    /**
     * Replaced with UserLabelPrinterDao rows by reloadRamData. printProductLabels prints only to
     * printers whose uid appears here, so an empty list means no label job is sent.
     */
    public static List<SdkUserLabelPrinter> labelPrinters = new ArrayList<>(0);
    public static List<LocalUserPrinter> localUserPrinters = new ArrayList<>(0);

    public static SellingManager checkoutContext;

    public static String cashierName;
    public static int cashierSeq;
    public static int cashierRole;
    public static int loginCashierNum = -1;
    /** 界面使用的屏幕密度(dpi)，-1 表示不改，BaseActivity 创建时从设置读取 */
    public static int targetDensityDpi = -1;

    /**
     * The master payment list. loadPayMethods clears and refills this same list object instead of
     * replacing it, so references held elsewhere see the new contents. collectPayMethods reads it
     * directly. The combined wxpay/alipay entry and the scan-pair reordering are never applied
     * here; they exist only in payMethodSnapshot.
     */
    public static List<SdkCustomerPayMethod> payMethods = new ArrayList<>();
    public static List<SdkCustomerPayMethod> onlinePayMethods = new ArrayList<>();
    public static List<SdkCustomerPayMethod> clientScanPayMethods = new ArrayList<>();
    /**
     * Filled with deep copies of payMethods after sorting. adjustScanPayOrder then edits these
     * copies, so getAvailablePayMethods, which reads this list, can differ from payMethods in
     * enable states, surcharges and order.
     */
    public static List<SdkCustomerPayMethod> payMethodSnapshot = new ArrayList<>();
    /**
     * Both lists are recomputed from payMethodSnapshot on every loadPayMethods. findScanPayMethod
     * searches posScanMethods.
     */
    public static List<SdkCustomerPayMethod> clientScanEnabledMethods = new ArrayList<>();
    public static List<SdkCustomerPayMethod> posScanMethods = new ArrayList<>();
    /**
     * Final, so it is edited in place. updateDeviceEvent replaces or prepends entries, and
     * reloadRamData clears it as its last step.
     */
    public static final List<DeviceEvent> deviceEvents = new ArrayList<>();

    public static List<SyncUserTicketTag> ticketTags;
    public static List<SyncUserTicketTagGroup> ticketTagGroups;

    public static List<PrintEvent> printEvents = new LinkedList<>();

    /**
     * excludePayCodes is read by removeExcludedPayMethods. rechargeExcludeCodes is read by
     * collectPayMethods, where a listed code counts as allowed for positive amounts, and by
     * getAvailablePayMethods, where a listed code is dropped for charges.
     */
    public static List<Integer> excludePayCodes = new ArrayList<>(4);
    public static List<Integer> rechargeExcludeCodes = new ArrayList<>(4);

    public static SyncUserOption userOption;
    public static SyncUserOptionExt userOptionExt;

    public static String[] dstValues;
    public static String[] labelNames;
    public static int printCopies = 1;

    public static List<AllianceDistributeInfo> allianceDistributeInfos;

    public static List<Product> cachedProducts = new ArrayList<>(5);
    public static List<SdkProduct> cachedSdkProducts = new ArrayList<>(10);

    public static List<SdkCategoryOption> categoryOptions = new ArrayList<>(16);
    public static Map<Long, List<SdkCategoryOption>> categoryOptionMap = new HashMap<>(8);
    public static Map<Long, Long> uidPairMap = new HashMap<>(16);
    public static ArrayList<Product> pendingProducts = new ArrayList<>(16);

    public static List<SdkRestaurantArea> sdkRestaurantAreas;
    public static List<SdkGuider> sdkGuiders;
    public static List<SdkPrinterImage> printerImages;
    public static List<SyncProductUnit> productUnits;

    public static List<SdkUsbInfo> usbInfos;
    public static List<SdkProductCheckHistory> productCheckHistories;
    public static ArrayList<SyncProductAttributePackage> productAttributePackages;

    public static List<SyncCustomerPointExchangeAmount> pointExchangeAmounts;

    public static List<HangReceipt> hangReceipts;
    public static List<SyncDiscardReason> discardReasons;

    public static List<CustomerPassProduct> passProducts;

    public static BluetoothSocket bluetoothSocket;
    public static List<SyncSecondScreenAD> secondScreenAds;

    public static long lastSyncTime;
    public static String sessionTag;

    public static boolean autoPrintEnabled;
    public static boolean cloudSyncEnabled;
    public static Locale locale;
    public static int pendingSyncCount;

    public static boolean noLogin;
    public static boolean paySuccess;
    /**
     * Stays ROUNDING_FEN only until applyRoundingType first runs. That method resets it to NONE
     * before checking the option flags.
     */
    public static RoundingType roundingType = RoundingType.ROUNDING_FEN;

    public static Integer defaultPrintMode = 1;

    public static PointRule pointSetting;
    public static List<ProductPointExchange> pointRules;

    public static List<SdkPromotionCoupon> promotionCoupons;
    public static List<SyncPromotionOptionPackage> promotionOptionPackages;

    /**
     * Both fields start as NullValueMapper and PlainDevice instances, so they are non-null before
     * any other assignment.
     */
    public static ValueMapper printerAdapter = new NullValueMapper();
    public static DeviceMarker printerProvider = new PlainDevice();

    public static int retryCount;

    /**
     * Emptied by resetCashierData after the cashier totals are saved.
     */
    public static ValririoMessageData pendingMessages = new ValririoMessageData();

    public static ClientDisplayDevice displayDevice = new ClientDisplayAdapter();

    public static ArrayList<DeliverBean> deliverBeans = new ArrayList<>();

    /**
     * Assigned fresh empty maps by reloadRamData only when AppSettings.managerCommFunction is
     * non-zero. In the other branches they are left to whatever the HangReceiptDao cache calls
     * set.
     */
    public static Map<Long, List<HangReceipt>> sameIdMap;
    public static Map<Long, List<Long>> tableUidMap;

    /**
     * The same instance is reused; resetSaleSession clears its fields instead of creating a new
     * one.
     */
    public static SaleSession saleSession = new SaleSession();

    /** 当前分类下的商品，loadCategoryProducts 每次清空后重填 */
    public static List<Product> categoryProducts = new ArrayList<>();
    /** 界面状态标记 */
    public static boolean inSalePage;
    public static boolean mainActivityCreated;
    public static boolean selfSaleActive;
    public static boolean sessionActive;
    public static boolean flagPl;
    /** 挂单任务带上账号和密码，供主机校验 */
    public static boolean accountAuthEnabled = true;
    /** 同步到调入/调出单时通知收银主界面 */
    public static boolean productFlowEnabled = true;

    /**
     * Loads the enabled guiders (enable=1) and inserts a placeholder guider with uid 0 at index 0,
     * whose name and job number are both the null_str resource. A list therefore always has at
     * least one entry, and real guiders start at index 1. The list returned by the DAO must be
     * mutable, because add is called on it.
     */
    public static void loadGuiders() {
        sdkGuiders = GuiderDao.getInstance().query("enable=?", new String[]{"1"});
        SdkGuider nullSdkGuider = new SdkGuider(0);
        nullSdkGuider.setName(PosApplication.getInstance().getString(R.string.null_str));
        nullSdkGuider.setJobNumber(PosApplication.getInstance().getString(R.string.null_str));
        sdkGuiders.add(0, nullSdkGuider);
    }

    /**
     * Rebuilds the cached configuration from the tables; reInit is only logged. The order matters:
     * printerImages is assigned before downloadPrinterImages reads it, and the pay-method rebuild
     * comes last. deviceEvents is cleared at the end, so device status has to be reported again
     * after each reload.
     */
    public static void reloadRamData(boolean reInit) {
        LogUtil2.printLong("RamStatic intRamData reInit = " + reInit);
        Context context = PosApplication.getInstance();
        // Uses whatever userOption holds at this moment. If it has not been loaded yet, rounding
        // becomes NONE.
        applyRoundingType(userOption);

        sdkRestaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
        // Areas whose areaType is null or 0 are loaded first. A non-zero managerCommFunction skips
        // the hang-receipt DAO and starts with empty maps and list. Otherwise refreshCache runs
        // when any area exists, and initCache runs when none does.
        if (AppSettings.managerCommFunction != 0) {
            tableUidMap = new HashMap<>();
            sameIdMap = new LinkedHashMap<>();
            hangReceipts = new LinkedList<>();
        } else if (sdkRestaurantAreas.size() > 0) {
            HangReceiptDao.getInstance().refreshCache();
        } else {
            HangReceiptDao.getInstance().initCache();
        }

        loadGuiders();
        dstValues = context.getResources().getStringArray(R.array.dst_values);

        passProducts = PassProductDao.getInstance().queryWithNames();

        promotionCoupons = PromotionCouponTable.getInstance().queryCoupons(null, null);

        // Only the first row of the point-rule table is used. Exchange products are loaded only
        // when that rule has exchangeLimitTimes 1 and pointExchangeType 2. Every other case,
        // including an empty table, leaves pointRules as an empty list, so it is never null after
        // a reload.
        List<PointRule> pointRuleList = CustomerPointRuleDao.getInstance().query(null, null);
        if (pointRuleList.size() > 0) {
            pointSetting = pointRuleList.get(0);
            if (pointSetting.getExchangeLimitTimes() == 1 && pointSetting.getPointExchangeType() == 2) {
                pointRules = CustomerPointExchangeProductDao.getInstance().query(null, null);
            } else {
                pointRules = new ArrayList<>();
            }

        } else {
            pointRules = new ArrayList<>();
        }

        pointExchangeAmounts = CustomerPointExchangeAmountDao.getInstance().query(null, null);

        localUserPrinters = UserPrinterDao.getInstance().queryUserPrinters(null, null);
        labelPrinters = UserLabelPrinterDao.getInstance().query(null, null);
        promotionOptionPackages = PromotionOptionPackageTable.getInstance().queryOptionPackages(null, null);

        discardReasons = DiscardReasonDao.getInstance().query("enable=?", new String[]{"1"});

        productUnits = ProductUnitDao.getInstance().queryProductUnits(null, null);

        // A single "now" string is used for both bounds. A null start or end leaves that side
        // open. For example, an enabled ad with no start and an end earlier than now is excluded.
        // The bounds are compared as values in the query, so stored dates need the same format as
        // DateUtils produces to order correctly.
        String nowDatetime = DateUtils.getNowDateTimeString();
        secondScreenAds = SecondScreenAdDao.getInstance().query("enabled=? AND (startDateTime IS NULL OR startDateTime<=?) AND (endDateTime IS NULL OR endDateTime>=?)", new String[]{"1", nowDatetime, nowDatetime});

        printerImages = PrinterImageDao.getInstance().query(null, null);
        productAttributePackages = ProductAttributePackageDao.getInstance().query(null, null);
        LogUtil2.printLong("RamStatic.productAttributePackages = " + productAttributePackages);
        downloadPrinterImages();

        loadTicketTags();

        // Runs on every reload, creating and registering a new repository each time.
        initCheckoutPassFilter();

        loadPayMethods();

        deviceEvents.clear();
    }

    /**
     * Loads all ticket-tag groups and only the enabled tags. It then drops every group that has no
     * enabled tag and appends a synthetic default group for tags whose groupUid is 0.
     */
    public static void loadTicketTags() {
        ticketTagGroups = UserTicketTagGroupDao.getInstance().queryUserTicketTagGroups(null, null);
        ticketTags = UserTicketTagDao.getInstance().queryUserTicketTags("enable=?", new String[]{"1"});

        int tagSize = ticketTagGroups.size();
        // Iterates from the end so that remove(i) never shifts an index that is still to be
        // visited. Each group is kept as soon as one tag with its uid is found.
        for (int i = tagSize - 1; i >= 0; i--) {
            SyncUserTicketTagGroup tempSyncUserTicketTagGroup = ticketTagGroups.get(i);
            boolean has = false;
            for (SyncUserTicketTag ticketTag : ticketTags) {
                if (ticketTag.getGroupUid() == tempSyncUserTicketTagGroup.getUid()) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                ticketTagGroups.remove(i);
            }
        }

        // The break adds the default group at most once, even when several tags have groupUid 0.
        // It goes at the end of the list, uses uid 0 and the default_str name, and is not
        // required.
        for (SyncUserTicketTag ticketTag : ticketTags) {
            if (ticketTag.getGroupUid() == 0) {
                SyncUserTicketTagGroup tagGroup = new SyncUserTicketTagGroup();
                tagGroup.setUid(0);
                tagGroup.setName(PosApplication.getInstance().getString(R.string.default_str));
                tagGroup.setIsRequired((short) 0);
                tagGroup.setGroupType(Constants.SHORT_ZERO);
                ticketTagGroups.add(tagGroup);
                break;
            }
        }
    }

    /**
     * Binds BaseQuery to the encrypted database, then builds a promotion repository. Its release
     * hook logs a value only when debug logging is on, and its toText hook converts a value to
     * JSON, returning null for null. The repository gets the pass-product filter below and is then
     * registered with PromotionProviderRegistry, so registration has to follow initHelper.
     */
    public static void initCheckoutPassFilter() {
        BaseQuery.initHelper(EncryptedDbHelper.getDatabase());
        DefaultPromotionRepository repository = new DefaultPromotionRepository() {
            @Override
            public void release(Object value) {
                if (!LogUtil2.debugEnabled) {
                    return;
                }
                if (value != null) {
                    LogUtil2.printLong(value);
                }
            }

            @Override
            public String toText(Object value) {
                if (value == null) {
                    return null;
                }
                return JsonUtil.getInstance().toJson(value);
            }
        };
        repository.registerHandler(new PassProductFilter() {
            @Override
            public List<CustomerPassProduct> filter(List<CustomerPassProduct> passProducts) {
                // Reads checkoutContext each time the filter runs, so checkoutContext must be set
                // by then. When no pass products have been checked, the input list is returned
                // unchanged.
                if (ListUtil.isEmpty(checkoutContext.sellingData.checkedPassProducts)) {
                    return passProducts;
                }
                ArrayList<CustomerPassProduct> result = new ArrayList<>(passProducts.size());
                for (CustomerPassProduct customerPassProduct : passProducts) {
                    boolean has = false;
                    for (CheckedPassProduct checkedPassProduct : checkoutContext.sellingData.checkedPassProducts) {
                        // Products are matched by customerPassProduct uid. Usage type 0 is kept as
                        // it is. Limited products are kept only when canUse is 1, and their
                        // available times are capped to the limit minus the uses in the count
                        // period. Example: limit 5, used 3, available 4 gives diff 2, and
                        // available times is set to 2. Limited products with canUse other than 1
                        // are dropped, and unmatched products are kept. The cap is written into
                        // the input object itself.
                        if (customerPassProduct.getCustomerPassProductUid() == checkedPassProduct.getPassProduct().getCustomerPassProductUid()) {
                            if (customerPassProduct.getUsageLimitType() == 0) {
                                result.add(customerPassProduct);
                            } else if (checkedPassProduct.getCanUse() == 1) {
                                //计数周期内使用情况 和 限制情况
                                int diff = checkedPassProduct.getPassProduct().getUsageLimitTimes() - (checkedPassProduct.getUseTimesFromCountStartTime());
                                if (customerPassProduct.getAvailableTimes() > diff) {
                                    customerPassProduct.setAvailableTimes(diff);
                                }
                                result.add(customerPassProduct);
                            }
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        result.add(customerPassProduct);
                    }
                }
                return result;
            }
        });

        PromotionProviderRegistry.register(repository);
    }

    /**
     * The flags are checked in the order fen, jiao, yuan, wipe-zero fen, wipe-zero jiao, and the
     * first flag equal to 1 wins. For example, an option with both jiao and yuan set gives
     * ROUNDING_JIAO. A null option, or one with no flag set, gives NONE.
     */
    public static void applyRoundingType(SyncUserOption userOption) {
        roundingType = RoundingType.NONE;
        if (userOption != null) {
            if (userOption.getBalanceRoundingFen() == 1) {
                roundingType = RoundingType.ROUNDING_FEN;
            } else if (userOption.getBalanceRoundingJiao() == 1) {
                roundingType = RoundingType.ROUNDING_JIAO;
            } else if (userOption.getBalanceRoundingYuan() == 1) {
                roundingType = RoundingType.ROUNDING_YUAN;
            } else if (userOption.getBalanceWipeZeroFen() == 1) {
                roundingType = RoundingType.WIPE_ZERO_FEN;
            } else if (userOption.getBalanceWipeZeroJiao() == 1) {
                roundingType = RoundingType.WIPE_ZERO_JIAO;
            }
        }
    }

    /**
     * Builds a new list of built-in pay methods on every call. Cash, stored value, union card and
     * prepaid card are enabled and usable for recharge. The hanging entry is added only in the
     * wholesale industry. The brush-face entry is added last, and only when FaceAlipayPay reports
     * a configuration. The name holds the display text, while apiName and displayNameId are set
     * separately for each entry.
     */
    public static List<SdkCustomerPayMethod> buildDefaultPayMethods() {
        List<SdkCustomerPayMethod> allPayMethods = new ArrayList<>();

        SdkCustomerPayMethod method;
        method = new SdkCustomerPayMethod();
        method.setName("现金");
        method.setDisplayNameId(R.string.pay_type_cash);
        method.setApiName("\u73b0\u91d1");
        method.setCode(SdkCustomerPayMethod.CODE_CASH);
        method.setEnable(SdkCustomerPayMethod.ENABLE_EN);
        method.setUseForRecharge(1);
        method.setShowInClient(1);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("储值卡");
        method.setDisplayNameId(R.string.pay_type_customer);
        method.setApiName("\u50a8\u503c\u5361");
        method.setCode(SdkCustomerPayMethod.CODE_CUSTOMER);
        method.setEnable(SdkCustomerPayMethod.ENABLE_EN);
        method.setUseForRecharge(1);
        method.setShowInClient(1);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("银联卡");
        method.setDisplayNameId(R.string.pay_type_uion);
        method.setApiName("\u94f6\u8054\u5361");
        method.setCode(SdkCustomerPayMethod.CODE_UNION);
        method.setEnable(SdkCustomerPayMethod.ENABLE_EN);
        method.setUseForRecharge(1);
        method.setShowInClient(1);
        allPayMethods.add(method);

        if (isWholesaleIndustry()) {
            method = new SdkCustomerPayMethod();
            method.setName("挂账");
            method.setDisplayNameId(R.string.pay_type_hanging);
            method.setApiName("\u6302\u8d26");
            method.setCode(SdkCustomerPayMethod.CODE_HANGING);
            method.setEnable(SdkCustomerPayMethod.ENABLE_EN);
            method.setUseForRecharge(1);
            method.setShowInClient(1);
            allPayMethods.add(method);
        }

        method = new SdkCustomerPayMethod();
        method.setName("预付卡");
        method.setDisplayNameId(R.string.pay_type_prepaidcard);
        method.setApiName("\u9884\u4ed8\u5361");
        method.setCode(SdkCustomerPayMethod.CODE_PREPAID_CARD);
        method.setEnable(SdkCustomerPayMethod.ENABLE_EN);
        method.setUseForRecharge(1);
        method.setShowInClient(1);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        if (AppSettings.company.equals("koolpos")) {
            method.setName("收银通");
            method.setDisplayNameId(R.string.pay_type_koolpos);
            method.setApiName("\u6536\u94f6\u901a");
            method.setCode(SdkCustomerPayMethod.CODE_KOOLPOS);
        } else if (AppSettings.company.equals("cesller")) {
            method.setName("第三方支付");
            method.setDisplayNameId(R.string.pay_type_tp);
            method.setApiName("第三方支付");
            method.setCode(SdkCustomerPayMethod.CODE_UNION);
            method.setEnable(SdkCustomerPayMethod.ENABLE_EN);
            allPayMethods.add(method);
        }

        // Pass product and shopping card use ENABLE_NOT_PAY. getAvailablePayMethods offers the
        // non-enabled shopping card only when enableAmountRound is on and the payment is not a
        // charge.
        method = new SdkCustomerPayMethod();
        method.setName("次卡");
        method.setDisplayNameId(R.string.pay_type_pass_product);
        method.setApiName("\u6b21\u5361");
        method.setCode(SdkCustomerPayMethod.CODE_PASS_PRODUCT);
        method.setEnable(SdkCustomerPayMethod.ENABLE_NOT_PAY);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("购物卡");
        method.setDisplayNameId(R.string.pay_type_shopping_card);
        method.setApiName("\u8d2d\u7269\u5361");
        method.setCode(SdkCustomerPayMethod.CODE_SHOPPING_CARD);
        method.setEnable(SdkCustomerPayMethod.ENABLE_NOT_PAY);
        allPayMethods.add(method);

        // The online-store, point-exchange and prepay entries below are ENABLE_HIDE. They stay in
        // the list so that tickets can name these codes, but the enabled-only filters do not offer
        // them.
        method = new SdkCustomerPayMethod();
        method.setName("网店现金");
        method.setDisplayNameId(R.string.pay_type_estore_cash);
        method.setApiName("\u7f51\u5e97\u73b0\u91d1");
        method.setCode(SdkCustomerPayMethod.CODE_ESHOP_CASH);
        method.setEnable(SdkCustomerPayMethod.ENABLE_HIDE);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("网店会员储值");
        method.setDisplayNameId(R.string.pay_type_estore_customer);
        method.setApiName("\u7f51\u5e97\u4f1a\u5458\u50a8\u503c");
        method.setCode(SdkCustomerPayMethod.CODE_ESHOP_CUSTOMER);
        method.setEnable(SdkCustomerPayMethod.ENABLE_HIDE);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("网店支付宝");
        method.setDisplayNameId(R.string.pay_type_estore_alipay);
        method.setApiName("\u7f51\u5e97\u652f\u4ed8\u5b9d");
        method.setCode(SdkCustomerPayMethod.CODE_ESHOP_ALIPAY);
        method.setEnable(SdkCustomerPayMethod.ENABLE_HIDE);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("网店微信");
        method.setDisplayNameId(R.string.pay_type_estore_weixin);
        method.setApiName("\u7f51\u5e97\u5fae\u4fe1");
        method.setCode(SdkCustomerPayMethod.CODE_ESHOP_WEIXIN);
        method.setEnable(SdkCustomerPayMethod.ENABLE_HIDE);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("积分兑换");
        method.setDisplayNameId(R.string.customer_point_exchange_product_discount);
        method.setApiName("\u79ef\u5206\u5151\u6362");
        method.setCode(SdkCustomerPayMethod.CODE_POINT_EX_PRODUCT);
        method.setEnable(SdkCustomerPayMethod.ENABLE_HIDE);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("积分抵现");
        method.setDisplayNameId(R.string.customer_point_exchange_money_discount);
        method.setApiName("\u79ef\u5206\u62b5\u73b0");
        method.setCode(SdkCustomerPayMethod.CODE_POINT_EX_MONEY);
        method.setEnable(SdkCustomerPayMethod.ENABLE_HIDE);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("预定金");
        method.setDisplayNameId(R.string.prepay_amount);
        method.setApiName("\u9884\u5b9a\u91d1");
        method.setCode(SdkCustomerPayMethod.CODE_PREPAY);
        method.setEnable(SdkCustomerPayMethod.ENABLE_HIDE);

        allPayMethods.add(method);

        if (FaceAlipayPay.hasAlipayFaceConfig()) {
            method = new SdkCustomerPayMethod();
            method.setName("支付宝刷脸");
            method.setDisplayNameId(R.string.alipay_brush_face);
            method.setApiName("\u652f\u4ed8\u5b9d\u5237\u8138");
            method.setCode(SdkCustomerPayMethod.CODE_ALIPAY_BRUSH_FACE);
            method.setEnable(SdkCustomerPayMethod.ENABLE_EN);
            allPayMethods.add(method);
        }

        return allPayMethods;
    }

    /**
     * Returns the payment-switch rows with enable=1. Each row is marked usable for recharge, given
     * a display name and apiName for known names, and disabled or hidden according to the rules
     * below. The DAO objects are edited in place and returned; loadPayMethods adds them to
     * payMethods and uses them for clientScanPayMethods.
     */
    public static List<SdkCustomerPayMethod> loadOnlinePayMethods() {
        List<SdkCustomerPayMethod> onlinePayMethods = PaymentSwitchDao.getInstance().query("enable=?", new String[]{"1"});
        int enabledOnlinePayCount = onlinePayMethods.size();
        for (int i = 0; i < enabledOnlinePayCount; i++) {
            SdkCustomerPayMethod onlinePayMethod = onlinePayMethods.get(i);
            onlinePayMethod.setUseForRecharge(1);
            LogUtil2.printLong("onlinePayMethod = " + onlinePayMethod.getName());
            // The first four mappings need both the expected name and the matching code constant.
            // The three clientScan mappings check the name only.
            if (onlinePayMethod.getName().equals("alipayInStore")
                    && onlinePayMethod.getCode() == SdkCustomerPayMethod.CODE_ALIPAY) {
                onlinePayMethod.setDisplayNameId(R.string.alipay);
                onlinePayMethod.setApiName("\u652f\u4ed8\u5b9d");
            }
            if (onlinePayMethod.getName().equals("wxpayInStore")
                    && onlinePayMethod.getCode() == SdkCustomerPayMethod.CODE_WXPAY) {
                onlinePayMethod.setDisplayNameId(R.string.wxpay);
                onlinePayMethod.setApiName("\u5fae\u4fe1");
            }
            if (onlinePayMethod.getName().equals("jdpayInStore")
                    && onlinePayMethod.getCode() == SdkCustomerPayMethod.CODE_JDPAY) {
                onlinePayMethod.setDisplayNameId(R.string.jdpay);
                onlinePayMethod.setApiName("\u4eac\u4e1c\u652f\u4ed8");
            }
            if (onlinePayMethod.getName().equals("posScanJdPay")
                    && onlinePayMethod.getCode() == SdkCustomerPayMethod.CODE_JDPAY_SCAN) {
                onlinePayMethod.setDisplayNameId(R.string.jdpay);
                onlinePayMethod.setApiName("\u4eac\u4e1c\u652f\u4ed8");
            }
            if (onlinePayMethod.getName().equals("clientScanAliPay")) {
                onlinePayMethod.setDisplayNameId(R.string.alipay_csb);
                onlinePayMethod.setApiName("\u652f\u4ed8\u5b9d\u4e3b\u626b");
            }
            if (onlinePayMethod.getName().equals("clientScanWxPay")) {
                onlinePayMethod.setDisplayNameId(R.string.wxpay_csb);
                onlinePayMethod.setApiName("\u5fae\u4fe1\u4e3b\u626b");
            }
            if (onlinePayMethod.getName().equals("clientScanJdPay")) {
                onlinePayMethod.setDisplayNameId(R.string.jdpay);
                onlinePayMethod.setApiName("\u4eac\u4e1c\u652f\u4ed8");
            }

            // For a name with this prefix, splitting on dots must give exactly three parts, and
            // the middle part becomes the apiName. For example, "<prefix>.Foo.bar" gets the
            // apiName "Foo". With any other number of parts, the apiName falls through to the
            // defaulting below.
            if (onlinePayMethod.getName().startsWith("pospalopenpay")) {
                String[] arr = onlinePayMethod.getName().split("\\.");
                if (arr.length == 3) {
                    LogUtil2.logError("chl", ">>>> " + arr[1]);
                    onlinePayMethod.setApiName(arr[1]);
                }
            }

            // Names ending in "webpay" are set to ENABLE_DIS and skip the null-apiName fallback.
            // For every other method, a missing apiName becomes the raw name.
            if (onlinePayMethod.getName().endsWith("webpay")) {
                onlinePayMethod.setEnable(SdkCustomerPayMethod.ENABLE_DIS);
            } else {
                if (onlinePayMethod.getApiName() == null) {
                    onlinePayMethod.setApiName(onlinePayMethod.getName());
                }
            }
        }

        // When local backup is on and the company is not the excluded value, every client-scan
        // name is hidden. Both the camel-case and the lowercase spellings are checked.
        if (AppSettings.enableLocalBackup && !"elc".equalsIgnoreCase(AppSettings.company)) {
            for (SdkCustomerPayMethod onlinePayMethod : onlinePayMethods) {
                if (onlinePayMethod.getName().contains("clientScan")
                        || onlinePayMethod.getName().contains("clientscanpos")
                ) {
                    onlinePayMethod.setEnable(SdkCustomerPayMethod.ENABLE_HIDE);
                }
            }
        }

        return onlinePayMethods;
    }

    /**
     * Collects every method whose name contains "clientScan" or "clientscanpos", keeping its
     * enable state. The two substrings differ in case, so "clientscanpos" does not match
     * "clientScan" and is checked separately. Hidden and disabled entries are included.
     */
    public static List<SdkCustomerPayMethod> filterClientScanMethods(List<SdkCustomerPayMethod> onlinePayMethods) {
        List<SdkCustomerPayMethod> clientScanPayMethods = new ArrayList<>();
        for (SdkCustomerPayMethod onlinePayMethod : onlinePayMethods) {

            String name = onlinePayMethod.getName();

            if (name.contains("clientScan")) {
                clientScanPayMethods.add(onlinePayMethod);
            }

            if (name.contains("clientscanpos")) {
                clientScanPayMethods.add(onlinePayMethod);
            }
        }

        return clientScanPayMethods;
    }

    /**
     * Any name containing "clientScan" is kept whatever its enable state. Names containing
     * "clientscanpos" are kept only when they are ENABLE_EN. loadPayMethods calls this with the
     * snapshot copies.
     */
    public static List<SdkCustomerPayMethod> filterClientScanEnabled(List<SdkCustomerPayMethod> clientScanPayMethods) {
        List<SdkCustomerPayMethod> methods = new ArrayList<>();
        for (SdkCustomerPayMethod onlinePayMethod : clientScanPayMethods) {

            String name = onlinePayMethod.getName();
            int enable = onlinePayMethod.getEnable();

            if (name.contains("clientScan") || (name.contains("clientscanpos") && enable == SdkCustomerPayMethod.ENABLE_EN)) {
                methods.add(onlinePayMethod);
            }
        }

        return methods;
    }

    /**
     * Keeps enabled methods whose name contains "posscanclient" or "InStore", such as the
     * alipayInStore and wxpayInStore rows named by loadOnlinePayMethods. The result is the list
     * findScanPayMethod searches.
     */
    public static List<SdkCustomerPayMethod> filterPosScanMethods(List<SdkCustomerPayMethod> payMethods) {
        List<SdkCustomerPayMethod> methods = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : payMethods) {

            String name = payMethod.getName();
            int enable = payMethod.getEnable();

            if ((name.contains("posscanclient") || name.contains("InStore")) && enable == SdkCustomerPayMethod.ENABLE_EN) {
                methods.add(payMethod);
            }

        }

        return methods;
    }

    /**
     * Reads custom-table rows with enable=1 and isOem=0. The merged hardware methods saved by
     * loadPayMethods are stored with isOem=1, so they are not returned here.
     */
    public static List<SdkCustomerPayMethod> loadOemPayMethods() {
        return CustomPayMethodTable.getInstance().queryPayMethods("enable=? AND isOem=?", new String[]{"1", "0"});
    }

    /**
     * Rebuilds payMethods in a fixed order: built-ins, then merged hardware methods, then online
     * methods, then takeout entries. Stored settings are applied next, and custom rows are
     * appended after that. Excluded codes are removed, the list is sorted, and it is deep-copied
     * into the snapshot. The scan lists are derived from the snapshot, and adjustScanPayOrder
     * rewrites it.
     */
    public static void loadPayMethods() {
        payMethods.clear();
        List<SdkCustomerPayMethod> allPayMethods = buildDefaultPayMethods();
        payMethods.addAll(allPayMethods);

        // When a merged hardware method carries CODE_MINSHENG_BANK, the first non-hidden
        // union-card built-in is hidden. Every merged method is saved back to the custom table, so
        // the next mergeOemPayMethods finds it as a local row.
        List<SdkCustomerPayMethod> oemPayMethods = mergeOemPayMethods();
        for (SdkCustomerPayMethod sdkCustomerPayMethod : oemPayMethods) {
            if (sdkCustomerPayMethod.getCode() == SdkCustomerPayMethod.CODE_MINSHENG_BANK) {
                for (SdkCustomerPayMethod method : allPayMethods) {
                    if (method.getCode() == SdkCustomerPayMethod.CODE_UNION && method.getEnable() != SdkCustomerPayMethod.ENABLE_HIDE) {
                        method.setEnable(SdkCustomerPayMethod.ENABLE_HIDE);
                        break;
                    }
                }
            }
            CustomPayMethodTable.getInstance().save(sdkCustomerPayMethod);
        }
        // When the hardware default code is "0", hardware methods join the list here and go
        // through settings, exclusion and sorting. For any other code they are held back and
        // prepended at the end. They then lead the list whatever their orderNum, and neither the
        // stored settings nor the exclusions touch them.
        if (PosApplication.hardwareManager.getDefaultCode().equals("0")) {
            payMethods.addAll(oemPayMethods);
        }
        onlinePayMethods = loadOnlinePayMethods();
        payMethods.addAll(onlinePayMethods);

        List<SdkCustomerPayMethod> takeoutPayMethods = buildTakeoutPayMethods();
        payMethods.addAll(takeoutPayMethods);

        clientScanPayMethods = filterClientScanMethods(onlinePayMethods);

        // Settings are applied before the custom rows are appended, so those rows keep their own
        // orderNum and enable state. clientScanPayMethods already holds the same objects, so it
        // sees the changes.
        applyPayMethodSettings();

        if (AppSettings.managerCommFunction != 4) {
            List<SdkCustomerPayMethod> methods = loadOemPayMethods();
            payMethods.addAll(methods);
        }

        LogUtil2.printLong("sdkCustomerPayMethods.size() = " + payMethods.size());
        for (SdkCustomerPayMethod method : payMethods) {
            LogUtil2.printLong("payMethod OrderNum = " + method.getOrderNum() + ",name =" + method.getName() + ", apiName = " + method.getApiName() + ",enable= " + method.getEnable());
        }

        // Exclusion runs before sorting, and the snapshot is taken after the final prepend. The
        // snapshot therefore matches the final order of payMethods.
        GlobalState.removeExcludedPayMethods();

        GlobalState.sortPayMethods();

        if (!PosApplication.hardwareManager.getDefaultCode().equals("0")) {
            payMethods.addAll(0, oemPayMethods);
        }

        // Both filters and adjustScanPayOrder work on the deep copies, which leaves payMethods
        // itself free of the combined wxpay/alipay entry.
        GlobalState.snapshotPayMethods();

        clientScanEnabledMethods = filterClientScanEnabled(payMethodSnapshot);
        posScanMethods = filterPosScanMethods(payMethodSnapshot);

        adjustScanPayOrder(payMethodSnapshot);
    }

    /**
     * Finds an existing event by equals. A match is replaced in its slot; a new event is inserted
     * at index 0, so unmatched events are listed newest first.
     */
    public static void updateDeviceEvent(DeviceEvent deviceEvent) {
        int pos = deviceEvents.indexOf(deviceEvent);
        LogUtil2.printLong("sendNetStatusBroadcast pos = " + pos);
        if (pos > -1) {
            deviceEvents.set(pos, deviceEvent);
        } else {
            deviceEvents.add(0, deviceEvent);
        }


    }

    /**
     * Starts a new cashier shift. It zeroes the sale, charge, back, gift, online, pass-product and
     * credit totals, along with every ticket and recharge payment line. The revolving amount and
     * the cashier's identity are reloaded from settings, and the login time is set to now. Finally
     * the data is saved and pending messages are cleared. cashierData must already be set.
     */
    public static void resetCashierData() {
        GlobalState.cashierData.setSaleAmount(BigDecimal.ZERO);
        for (CashierTicketPayment item : GlobalState.cashierData.getCashierTicketPayments()) {
            item.setAmount(BigDecimal.ZERO);
        }
        GlobalState.cashierData.setChargeAmount(BigDecimal.ZERO);
        GlobalState.cashierData.setChargeCashAmount(BigDecimal.ZERO);
        GlobalState.cashierData.setChargeUnionAmount(BigDecimal.ZERO);
        GlobalState.cashierData.setChargeAlipayAmount(BigDecimal.ZERO);
        GlobalState.cashierData.setChargeWxPayAmount(BigDecimal.ZERO);
        GlobalState.cashierData.setRevolvingAmount(SettingsStore.getRevolvingAmount());
        GlobalState.cashierData.setBackAmount(BigDecimal.ZERO);
        GlobalState.cashierData.setOddNum(0);
        GlobalState.cashierData.setGiftAmount(BigDecimal.ZERO);
        GlobalState.cashierData.setOnlinePayAmount(BigDecimal.ZERO);
        GlobalState.cashierData.setBuyPassProductCashAmount(BigDecimal.ZERO);
        GlobalState.cashierData.setCreditAmount(BigDecimal.ZERO);
        GlobalState.cashierData.setLoginDatetime(DateUtils.getNowDateTimeString());

        // The stored cashier sequence must be a decimal integer string; otherwise Integer.parseInt
        // throws and the settings after it are not reloaded.
        GlobalState.cashierSeq = Integer.parseInt(SettingsStore.getCashierSeq());
        GlobalState.cashierName = SettingsStore.getCashierName();
        GlobalState.cashierRole = SettingsStore.getCashierRole();
        for (CashierTicketPayment item : GlobalState.cashierData.getRechargePayments()) {
            item.setAmount(BigDecimal.ZERO);
        }

        // Prepay payments may be null or empty, so they are checked before being zeroed, unlike
        // the ticket and recharge lists.
        if (GlobalState.cashierData.getPrepayPayments() != null && GlobalState.cashierData.getPrepayPayments().size() > 0) {
            for (CashierTicketPayment item : GlobalState.cashierData.getPrepayPayments()) {
                item.setAmount(BigDecimal.ZERO);
            }
        }


        CashierData.saveCashierData();
        pendingMessages.clear();
    }

    /**
     * For each excluded code, removes only the first entry in payMethods with that code, then
     * moves on. A second entry with the same code stays. Because of the break, removing by index
     * never skips an element.
     */
    public static final void removeExcludedPayMethods() {
        for (int excludePayCode : excludePayCodes) {
            LogUtil2.printLong("loadCustomerPayments excludePayCode = " + excludePayCode);
            for (int i = 0; i < payMethods.size(); i++) {
                if (payMethods.get(i).getCode() == excludePayCode) {
                    payMethods.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Matches each pay method to a stored fixed-method row by code value. A match copies
     * showInClient, recharge use, surcharge and orderNum, and a showInClient other than 1 becomes
     * ENABLE_CONFIG_HIDE. A method with no stored row gets orderNum 100, so it sorts after
     * configured methods that have lower numbers.
     */
    public static final void applyPayMethodSettings() {
        List<SdkCustomerPayMethod> fixedPayMethods = UserFixedPayMethodDao.getInstance().query(null, null);
        for (SdkCustomerPayMethod sdkCustomerPayMethod : payMethods) {
            boolean find = false;
            for (SdkCustomerPayMethod fixedPayMethod : fixedPayMethods) {
                if (sdkCustomerPayMethod.getCode().intValue() == fixedPayMethod.getCode().intValue()) {
                    sdkCustomerPayMethod.setShowInClient(fixedPayMethod.getShowInClient());
                    sdkCustomerPayMethod.setUseForRecharge(fixedPayMethod.getUseForRecharge());
                    sdkCustomerPayMethod.setSurcharge(fixedPayMethod.getSurcharge());
                    sdkCustomerPayMethod.setOrderNum(fixedPayMethod.getOrderNum());

                    if (1 != fixedPayMethod.getShowInClient()) {
                        sdkCustomerPayMethod.setEnable(SdkCustomerPayMethod.ENABLE_CONFIG_HIDE);
                    }
                    find = true;
                    break;
                }
            }

            if (!find) {
                sdkCustomerPayMethod.setOrderNum(100);
            }
        }

    }

    /**
     * Sorts ascending by orderNum. Collections.sort is stable, so methods with equal orderNum,
     * such as every unconfigured one at 100, keep the order in which they were added.
     */
    private static void sortPayMethods() {
        Collections.sort(payMethods, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareOrderNum((SdkCustomerPayMethod) obj1, (SdkCustomerPayMethod) obj2);
            }

            public int compareOrderNum(SdkCustomerPayMethod sdkCustomerPayMethod1, SdkCustomerPayMethod sdkCustomerPayMethod2) {
                return sdkCustomerPayMethod1.getOrderNum() - sdkCustomerPayMethod2.getOrderNum();
            }
        });
    }

    /**
     * Deep copies keep the later edits by adjustScanPayOrder, and by consumers of the snapshot,
     * out of payMethods.
     */
    private static void snapshotPayMethods() {
        //构造待使用的方式
        payMethodSnapshot.clear();
        for (SdkCustomerPayMethod payMethod : payMethods) {
            payMethodSnapshot.add(payMethod.deepCopy());
        }
    }

    /**
     * With a correct account, the table rows are reloaded and the hardware manager's USB list is
     * placed in front of them. Without one, a list is created, seeded with the hardware entries,
     * only when usbInfos is still null. An existing list is then left untouched.
     */
    public static void loadUsbInfos() {
        if (valririoAccount != null && valririoAccount.isCorrect()) {
            usbInfos = UsbInfoDao.getInstance().query(null, null);
            if (PosApplication.hardwareManager.getUsbInfos() != null) {
                usbInfos.addAll(0, PosApplication.hardwareManager.getUsbInfos());
            }
        } else if (usbInfos == null) {
            usbInfos = new ArrayList<>();
            if (PosApplication.hardwareManager.getUsbInfos() != null) {
                usbInfos.addAll(PosApplication.hardwareManager.getUsbInfos());
            }
        }
    }

    /**
     * For each printer image with a non-empty path, the local file is PathConfig.imageDir plus
     * that path. An existing file is skipped. Otherwise a new thread downloads the store image URL
     * plus the same path to that file. One thread starts per missing image, and this method
     * returns without waiting for any of them.
     */
    public static void downloadPrinterImages() {
        if (printerImages != null) {
            for (SdkPrinterImage printerImage : printerImages) {
                String imageName = printerImage.getImagePath();
                if (!TextUtils.isEmpty(imageName)) {
                    String filePath = PathConfig.imageDir + imageName;
                    LogUtil2.logError("chl", " >>> " + filePath);
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            LogUtil2.logError("chl", printerImage.getImageName() + "has existed!!!");
                            continue;
                        }
                    }

                    String url = ApiUrlConfig.getStoreImageUrl() + imageName;
                    String path = filePath;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil2.logError("chl", "PicManager load printer image success!!!");
                            ImageDownloader.download(url, path);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Returns false when there is no cashier data or no logged-in cashier. Otherwise the logged-in
     * cashier's hasAuth result is returned.
     */
    public static boolean checkCashierAuth(long authCode) {
        if (cashierData == null || cashierData.getLoginCashier() == null) {
            return false;
        }
        return cashierData.getLoginCashier().hasAuth(authCode);
    }

    /**
     * Appends qualifying entries from payMethods, not from the snapshot, to the caller's list and
     * returns that same list. Methods are first skipped by code or name, as below. When useAmount
     * is positive, a method is kept if its code is in rechargeExcludeCodes or it is marked for
     * recharge, and it is enabled or config-hidden. When useAmount is zero or negative, a
     * recharge-marked OEM method must be enabled, while any other may also be config-hidden.
     */
    public static List<SdkCustomerPayMethod> collectPayMethods(BigDecimal useAmount, List<SdkCustomerPayMethod> usePayMethods, boolean isCharge) {
        for (SdkCustomerPayMethod payMethod : payMethods) {
            int code = payMethod.getCode();
            Integer useForCharge = payMethod.getUseForRecharge();
            int enable = payMethod.getEnable();
            // Always skipped: stored value, hanging, prepaid, the two scan-pair codes, brush face,
            // and names containing "clientscanpos". For a charge while the user option sends
            // customer recharges to headquarters, every method that is not an open pay method is
            // skipped as well.
            if (code == SdkCustomerPayMethod.CODE_CUSTOMER
                    || code == SdkCustomerPayMethod.CODE_HANGING
                    || code == SdkCustomerPayMethod.CODE_PREPAID_CARD
                    || code == SdkCustomerPayMethod.CODE_ALIPAY_SCAN
                    || code == SdkCustomerPayMethod.CODE_WXPAY_SCAN
                    || code == SdkCustomerPayMethod.CODE_ALIPAY_BRUSH_FACE
                    || (isCharge && userOption.getCustomerRechargeToHeadquarter() == 1 && !isOpenPayMethod(payMethod))
                    || payMethod.getName().contains("clientscanpos")) {

                continue;
            }

            if (useAmount.compareTo(BigDecimal.ZERO) > 0) {
                if ((rechargeExcludeCodes.contains(code) || useForCharge != null && useForCharge == 1) && (enable == SdkCustomerPayMethod.ENABLE_EN || enable == SdkCustomerPayMethod.ENABLE_CONFIG_HIDE)) {
                    usePayMethods.add(payMethod);
                }
            } else {
                if (useForCharge != null && useForCharge == 1) {
                    if (payMethod.getIsOem() == 1) {
                        if (enable == SdkCustomerPayMethod.ENABLE_EN) {
                            usePayMethods.add(payMethod);
                        }
                    } else {
                        if (enable == SdkCustomerPayMethod.ENABLE_EN || enable == SdkCustomerPayMethod.ENABLE_CONFIG_HIDE) {
                            usePayMethods.add(payMethod);
                        }
                    }
                }
            }
        }
        return usePayMethods;
    }

    /**
     * A method counts as an open pay method when its code is CODE_ALIPAY or CODE_WXPAY, or when it
     * reports isGeneralOpenPay.
     */
    private static boolean isOpenPayMethod(SdkCustomerPayMethod payMethod) {
        return payMethod.getCode() == SdkCustomerPayMethod.CODE_ALIPAY || payMethod.getCode() == SdkCustomerPayMethod.CODE_WXPAY || payMethod.isGeneralOpenPay();
    }

    /**
     * Builds a new list from payMethodSnapshot, so it includes the combined wxpay/alipay entry and
     * the pair changes. In mode 4, only the enabled alipay, wxpay and the two jdpay codes are
     * offered. Otherwise, for a charge, every online, union, scan, brush-face, combined, prepaid,
     * recharge-excluded and general open method is removed. For a sale, prepaid card appears only
     * when an enabled card rule exists.
     */
    public static List<SdkCustomerPayMethod> getAvailablePayMethods(boolean isCharge) {
        List<SdkCustomerPayMethod> usePayMethods = new ArrayList<>(10);
        for (SdkCustomerPayMethod payMethod : payMethodSnapshot) {
            int code = payMethod.getCode();
            if (payMethod.getEnable() == SdkCustomerPayMethod.ENABLE_EN) {
                if (AppSettings.managerCommFunction != 4) {
                    if (isCharge) {
                        if (code != SdkCustomerPayMethod.CODE_ALIPAY
                                && code != SdkCustomerPayMethod.CODE_WXPAY
                                && code != SdkCustomerPayMethod.CODE_JDPAY
                                && code != SdkCustomerPayMethod.CODE_JDPAY_SCAN
                                && code != SdkCustomerPayMethod.CODE_UNION
                                && code != SdkCustomerPayMethod.CODE_ALIPAY_SCAN
                                && code != SdkCustomerPayMethod.CODE_ALIPAY_BRUSH_FACE
                                && code != SdkCustomerPayMethod.CODE_WXPAY_SCAN
                                && code != SdkCustomerPayMethod.CODE_WX_ALIPAY
                                && code != SdkCustomerPayMethod.CODE_PREPAID_CARD
                                && !rechargeExcludeCodes.contains(code)
                                && !payMethod.isGeneralOpenPay()) {
                            usePayMethods.add(payMethod);
                        }
                    } else {
                        if (code != SdkCustomerPayMethod.CODE_PREPAID_CARD || hasEnabledCardRules()) {
                            usePayMethods.add(payMethod);
                        }
                    }
                } else {
                    if (code == SdkCustomerPayMethod.CODE_ALIPAY
                            || code == SdkCustomerPayMethod.CODE_WXPAY
                            || code == SdkCustomerPayMethod.CODE_JDPAY
                            || code == SdkCustomerPayMethod.CODE_JDPAY_SCAN) {
                        usePayMethods.add(payMethod);
                    }
                }
            } else {
                // The one non-enabled entry ever offered is the shopping card. This happens only
                // outside mode 4, with amount rounding on, for a sale.
                if (AppSettings.managerCommFunction != 4 && AppSettings.enableAmountRound && !isCharge && code == SdkCustomerPayMethod.CODE_SHOPPING_CARD) {
                    usePayMethods.add(payMethod);
                }
            }
        }

        return usePayMethods;
    }

    /**
     * Returns a price only when customer display is enabled and both arguments are non-null. The
     * customer-specific row, queried with category 0 and the customer uid, wins. Otherwise the row
     * for the customer's category is used, queried with customer 0, provided the category uid is
     * non-zero. If neither exists, null is returned.
     */
    public static SyncProductCustomerPrice getCustomerPrice(SdkProduct sdkProduct, SdkCustomer sdkCustomer) {

        if (AppSettings.enableCustomerDisplay && sdkProduct != null && sdkCustomer != null) {
            SyncProductCustomerPrice customerPrice;
            SdkCustomerCategory sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();
            long customerUid = sdkCustomer.getUid();
            long productUid = sdkProduct.getUid();
            customerPrice = ProductCustomerPriceDao.getInstance().queryPrice(productUid, 0, customerUid);

            if (customerPrice != null) {
                return customerPrice;
            }

            if (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0) {
                customerPrice = ProductCustomerPriceDao.getInstance().queryPrice(productUid, sdkCustomerCategory.getUid(), 0);
                if (customerPrice != null) {
                    return customerPrice;
                }
            }

        }

        return null;
    }

    /**
     * Starts at 1. In the wholesale industry with a logged-in member, a customer price's base
     * quantity above 1 replaces it; for example 6 gives 6, while 0.5 keeps 1. When stock may go
     * below zero, or no user option is loaded, a stock strictly between 0 and 1 overrides the
     * result; for example a stock of 0.3 gives 0.3. checkoutContext must be set.
     */
    public static BigDecimal getSaleQuantity(SdkProduct sdkProduct) {
        BigDecimal saleQuantity = BigDecimal.ONE;
        if (checkoutContext.sellingData.loginMember != null && sdkProduct != null) {
            if (isWholesaleIndustry()) {
                SyncProductCustomerPrice customerPrice = getCustomerPrice(sdkProduct, checkoutContext.sellingData.loginMember);
                if (customerPrice != null && customerPrice.getBaseQuantity() != null) {
                    saleQuantity = BigDecimal.ONE.compareTo(customerPrice.getBaseQuantity()) < 0 ? customerPrice.getBaseQuantity() : BigDecimal.ONE;
                }
            }
        }

        if (userOption == null || userOption.getStockBelowZero() == 1) {
            BigDecimal currentStock = sdkProduct.getStock();
            if (currentStock != null && currentStock.compareTo(BigDecimal.ZERO) > 0 && currentStock.compareTo(BigDecimal.ONE) < 0) {
                saleQuantity = currentStock;
            }
        }
        return saleQuantity;
    }

    /**
     * Each industry check compares the logged-in user's industry string with one fixed value,
     * ignoring case. The wholesale and shoe/hat checks also require enableLocalBackup, while the
     * beauty check does not.
     */
    public static boolean isWholesaleIndustry() {
        return AppSettings.enableLocalBackup && loginUser != null && "\u6279\u53d1\u884c\u4e1a".equalsIgnoreCase(loginUser.getIndustry());
    }

    public static boolean isShoeHatIndustry() {
        return AppSettings.enableLocalBackup && loginUser != null && "\u670d\u88c5\u978b\u5e3d".equalsIgnoreCase(loginUser.getIndustry());
    }

    public static boolean isBeautyIndustry() {
        return loginUser != null && "\u7f8e\u4e1a\u4f11\u95f2".equalsIgnoreCase(loginUser.getIndustry());
    }

    /**
     * True for industryIndex 0, 2, 3 or 4.
     */
    public static boolean isFullFeatureMode() {
        return AppSettings.industryIndex == 0
                || AppSettings.industryIndex == 4
                || AppSettings.industryIndex == 3
                || AppSettings.industryIndex == 2;
    }

    /**
     * Needs industryIndex 0, 2, 4 or 5, with member card enabled and hanging enabled in settings.
     * Index 3 qualifies for isFullFeatureMode but not here.
     */
    public static boolean isSpecialMode() {
        return (AppSettings.industryIndex == 2
                || AppSettings.industryIndex == 4
                || AppSettings.industryIndex == 0
                || AppSettings.industryIndex == 5)
                && AppSettings.enableMemberCard && SettingsStore.isHangingEnabled();
    }

    /**
     * Maps the stored language tag to a locale by comparing it, ignoring case, with language plus
     * country. TRADITIONAL_CHINESE matches "zhTW", and ENGLISH, which has no country, matches
     * "en". Unknown tags fall back to SIMPLIFIED_CHINESE. The resource configuration is then
     * updated. Currency index 0 takes the symbol from KeyboardUtil, and any other index picks that
     * element of the currency_symbol array.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void loadLocalLanguage(Context context) {
        LogUtil2.printLong("loadLocalLanguage context = " + context);

        String language = SettingsStore.getLanguageTag();
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        Configuration conf = res.getConfiguration();
        locale = Locale.SIMPLIFIED_CHINESE;

        if (language.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage() + Locale.TRADITIONAL_CHINESE.getCountry())) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (language.equalsIgnoreCase(Constants.hongKongLocale.getLanguage() + Constants.hongKongLocale.getCountry())) {
            locale = Constants.hongKongLocale;
        } else if (language.equalsIgnoreCase(Locale.ENGLISH.getLanguage() + Locale.ENGLISH.getCountry())) {
            locale = Locale.ENGLISH;
        } else if (language.equalsIgnoreCase(Constants.russianLocale.getLanguage() + Constants.russianLocale.getCountry())) {
            locale = Constants.russianLocale;
        } else if (language.equalsIgnoreCase(Constants.brazilLocale.getLanguage() + Constants.brazilLocale.getCountry())) {
            locale = Constants.brazilLocale;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
            LogUtil2.printLong("loadLocalLanguage densityDpi = " + conf.densityDpi);
        } else {
            conf.locale = locale;
        }
        res.updateConfiguration(conf, dm);

        int currencyIndex = SettingsStore.getCurrencyIndex();
        if (currencyIndex == 0) {
            Constants.currencySymbol = KeyboardUtil.getCurrencySymbol(PosApplication.getInstance());
        } else {
            Constants.currencySymbol = res.getStringArray(R.array.currency_symbol)[currencyIndex];
        }
    }

    /**
     * Clears the pending coupon and zeroes the ticket and customer uids on the shared saleSession
     * instance.
     */
    public static void resetSaleSession() {
        saleSession.pendingCoupon = null;
        saleSession.ticketUid = 0;
        saleSession.customerUid = 0;
    }

    /**
     * Does nothing when local backup is on. Otherwise it records the index of each enabled wxpay
     * and alipay method, and of its scan-pair code. It enables each pair that has a present main
     * method, moves each pair next to its main method, and, when both wxpay and alipay are
     * enabled, inserts a combined entry and hides the two originals. It is called with
     * payMethodSnapshot.
     */
    private static void adjustScanPayOrder(List<SdkCustomerPayMethod> methods) {
        if (AppSettings.enableLocalBackup) {
            return;
        }

        BigDecimal scanSurcharge = BigDecimal.ZERO;
        BigDecimal wxpaySurcharge = BigDecimal.ZERO;
        BigDecimal alipaySurcharge = BigDecimal.ZERO;
        // code 15 follows the alipay method, code 14 follows the wxpay method
        SdkCustomerPayMethod alipayPairMethod = null;
        SdkCustomerPayMethod wxpayPairMethod = null;
        SdkCustomerPayMethod wxpayMethod = null;
        SdkCustomerPayMethod alipayMethod = null;
        boolean hasAlipay = false;
        int alipayIndex = -1;
        boolean hasWxpay = false;
        int wxpayIndex = -1;
        int wxpayPairIndex = -1;
        int alipayPairIndex = -1;
        for (int i = 0; i < methods.size(); i++) {
            SdkCustomerPayMethod payMethod = methods.get(i);
            if (payMethod.getEnable() == SdkCustomerPayMethod.ENABLE_EN) {
                if (payMethod.getCode() == SdkCustomerPayMethod.CODE_WXPAY) {
                    // Both branches write scanSurcharge, so the combined entry takes the surcharge
                    // of whichever enabled main method appears later in the list.
                    scanSurcharge = payMethod.getSurcharge();
                    wxpaySurcharge = payMethod.getSurcharge();
                    wxpayIndex = i;
                    wxpayMethod = payMethod;
                    hasWxpay = true;
                } else if (payMethod.getCode() == SdkCustomerPayMethod.CODE_ALIPAY) {
                    scanSurcharge = payMethod.getSurcharge();
                    alipaySurcharge = payMethod.getSurcharge();
                    alipayIndex = i;
                    alipayMethod = payMethod;
                    hasAlipay = true;
                }
            }

            // Pair methods are found whatever their enable state. If a code occurs more than once,
            // the last occurrence is kept.
            if (payMethod.getCode() == SdkCustomerPayMethod.CODE_WXPAY_SCAN) {
                wxpayPairIndex = i;
                wxpayPairMethod = payMethod;
            }
            if (payMethod.getCode() == SdkCustomerPayMethod.CODE_ALIPAY_SCAN) {
                alipayPairIndex = i;
                alipayPairMethod = payMethod;
            }
        }

        // A pair becomes enabled, is excluded from recharge and copies its main method's
        // surcharge, but only when that main method is enabled and present.
        if (hasAlipay && alipayPairMethod != null) {
            alipayPairMethod.setEnable(SdkCustomerPayMethod.ENABLE_EN);
            alipayPairMethod.setUseForRecharge(0);
            alipayPairMethod.setSurcharge(alipaySurcharge);
        }

        if (hasWxpay && wxpayPairMethod != null) {
            wxpayPairMethod.setEnable(SdkCustomerPayMethod.ENABLE_EN);
            wxpayPairMethod.setUseForRecharge(0);
            wxpayPairMethod.setSurcharge(wxpaySurcharge);
        }

        // The combined entry is inserted at wxpay's recorded index, pushing wxpay and everything
        // after it one place down. Both originals are hidden, so only the combined entry and the
        // pairs remain offered. The index checks below use the positions recorded before this
        // insert.
        if (hasAlipay && hasWxpay) {
            SdkCustomerPayMethod method = new SdkCustomerPayMethod();
            method.setDisplayNameId(R.string.wx_ali_pay);
            method.setApiName("\u5fae\u4fe1&\u652f\u4ed8\u5b9d");
            method.setName("微信&支付宝");
            method.setCode(SdkCustomerPayMethod.CODE_WX_ALIPAY);
            method.setEnable(SdkCustomerPayMethod.ENABLE_EN);
            method.setSurcharge(scanSurcharge);
            methods.add(wxpayIndex, method);

            wxpayMethod.setEnable(SdkCustomerPayMethod.ENABLE_HIDE);
            alipayMethod.setEnable(SdkCustomerPayMethod.ENABLE_HIDE);

            if (wxpayPairIndex > 0 && alipayPairIndex > 0) {
                if (wxpayIndex < wxpayPairIndex - 1) {
                    if (wxpayPairIndex < alipayPairIndex) {
                        methods.remove(wxpayPairMethod);
                        methods.remove(alipayPairMethod);
                        methods.add(wxpayIndex + 1, wxpayPairMethod);
                        methods.add(wxpayIndex + 2, alipayPairMethod);
                    } else if (wxpayIndex < alipayPairIndex - 1 && alipayPairIndex < wxpayPairIndex) {
                        methods.remove(wxpayPairMethod);
                        methods.remove(alipayPairMethod);
                        methods.add(wxpayIndex + 1, wxpayPairMethod);
                        methods.add(wxpayIndex + 2, alipayPairMethod);
                    }
                }
            } else if (wxpayPairIndex > 0) {
                if (wxpayIndex < wxpayPairIndex - 1) {
                    methods.remove(wxpayPairMethod);
                    methods.add(wxpayIndex + 1, wxpayPairMethod);
                } else if (wxpayPairIndex < wxpayIndex - 1) {
                    methods.remove(wxpayMethod);
                    methods.add(wxpayPairIndex + 1, wxpayMethod);
                }
            } else if (alipayPairIndex > 0) {
                if (alipayIndex < alipayPairIndex - 1) {
                    methods.remove(alipayPairMethod);
                    methods.add(alipayIndex + 1, alipayPairMethod);
                } else if (alipayPairIndex < alipayIndex - 1) {
                    methods.remove(alipayMethod);
                    methods.add(alipayPairIndex + 1, alipayMethod);
                }
            }

        } else if (hasWxpay) {
            // Wxpay alone example: wxpay at 3 and its pair at 6 gives 3 < 5, so the pair is
            // removed and reinserted at 4. With the pair at 1 and wxpay at 5, wxpay itself is
            // moved instead. Adjacent positions are left as they are.
            if (wxpayPairIndex > -1) {
                if (wxpayIndex < wxpayPairIndex - 1) {
                    methods.remove(wxpayPairMethod);
                    methods.add(wxpayIndex + 1, wxpayPairMethod);
                } else if (wxpayPairIndex < wxpayIndex - 1) {
                    methods.remove(wxpayMethod);
                    methods.add(wxpayPairIndex, wxpayMethod);
                }
            }
        } else if (hasAlipay && alipayPairIndex > -1) {
            if (alipayIndex < alipayPairIndex - 1) {
                methods.remove(alipayPairMethod);
                methods.add(alipayIndex + 1, alipayPairMethod);
            } else if (alipayPairIndex < alipayIndex - 1) {
                methods.remove(alipayMethod);
                methods.add(alipayPairIndex, alipayMethod);
            }
        }
    }

    /**
     * Starts from the custom-table rows with isOem=1, or from an empty list when the company
     * matches the one fixed value. Each hardware method is flagged as OEM and usable for recharge.
     * In the cleared case it is appended directly. Otherwise a local row with the same code takes
     * the hardware display name id and apiName, and codes not yet present are appended.
     */
    public static List<SdkCustomerPayMethod> mergeOemPayMethods() {
        List<SdkCustomerPayMethod> localOemPayMethods = CustomPayMethodTable.getInstance().queryPayMethods("isOem=?", new String[]{"1"});

        boolean isVellerelErp = "vellerelERP".equals(AppSettings.company);
        if (isVellerelErp) {
            localOemPayMethods.clear();
        }

        for (SdkCustomerPayMethod oemPayMethod : PosApplication.hardwareManager.getPayMethods()) {
            oemPayMethod.setIsOem(1);
            oemPayMethod.setUseForRecharge(1);

            if (isVellerelErp) {
                localOemPayMethods.add(oemPayMethod);
                continue;
            }

            boolean find = false;
            for (SdkCustomerPayMethod localOemPayMethod : localOemPayMethods) {

                if (localOemPayMethod.getCode().equals(oemPayMethod.getCode())) {
                    localOemPayMethod.setDisplayNameId(oemPayMethod.getDisplayNameId());
                    localOemPayMethod.setApiName(oemPayMethod.getApiName());
                    find = true;
                    break;
                }
            }

            if (!find) {
                localOemPayMethods.add(oemPayMethod);
            }
        }

        return localOemPayMethods;
    }

    /**
     * Returns four new takeout entries, all ENABLE_DIS and without a display name id. Their name
     * doubles as their apiName.
     */
    public static List<SdkCustomerPayMethod> buildTakeoutPayMethods() {
        List<SdkCustomerPayMethod> allPayMethods = new ArrayList<>(3);

        SdkCustomerPayMethod method;

        method = new SdkCustomerPayMethod();
        method.setName("美团外卖");
        method.setApiName("美团外卖");
        method.setCode(SdkCustomerPayMethod.CODE_MEITUAN);
        method.setEnable(SdkCustomerPayMethod.ENABLE_DIS);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("饿了么外卖");
        method.setApiName("饿了么外卖");
        method.setCode(SdkCustomerPayMethod.CODE_ELEME);
        method.setEnable(SdkCustomerPayMethod.ENABLE_DIS);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("百度外卖");
        method.setApiName("百度外卖");
        method.setCode(SdkCustomerPayMethod.CODE_BAIDU);
        method.setEnable(SdkCustomerPayMethod.ENABLE_DIS);
        allPayMethods.add(method);

        method = new SdkCustomerPayMethod();
        method.setName("口碑外卖");
        method.setApiName("口碑外卖");
        method.setCode(SdkCustomerPayMethod.CODE_KOUBEI);
        method.setEnable(SdkCustomerPayMethod.ENABLE_DIS);
        allPayMethods.add(method);

        return allPayMethods;
    }

    /**
     * True before any SellingManager is assigned. The pass-product filter and getSaleQuantity both
     * read checkoutContext without this check.
     */
    public static boolean isCheckoutUnset() {
        return checkoutContext == null;
    }

    /**
     * Queries the prepaid-card rule table on every call and is true when at least one enabled rule
     * exists.
     */
    private static boolean hasEnabledCardRules() {
        return PrepaidCardRuleDao.getInstance().query("enable=?", new String[]{"1"}).size() > 0;
    }

    /**
     * Builds "android_pos_phone_" or "android_pos_pad_" depending on local backup, then the
     * company, then "_V" and the version name. For example: android_pos_pad_<company>_V<version>.
     */
    public static String getEdition() {
        String edition = "";
        if (AppSettings.enableLocalBackup) {
            edition += "android_pos_phone_";
        } else {
            edition += "android_pos_pad_";
        }
        edition += AppSettings.company;
        edition += "_V" + KeyboardUtil.getVersionName();

        return edition;
    }

    /**
     * Any code shorter than 16 or longer than 24 characters is "other". Within that range, the six
     * two-digit prefixes from 25 to 30 give "alipay" at any length. Next, an 18-character code
     * starting 10 to 15 gives "wexin", and a 19-character code starting 62 gives "unionpay". For
     * example, an 18-character code starting "13" gives "wexin", and a 20-character one gives
     * "other".
     */
    public static String classifyPayCode(String payCode) {
        if (payCode.length() < 16 || payCode.length() > 24) {
            return "other";
        }
        if (payCode.startsWith("25") || payCode.startsWith("26") || payCode.startsWith("27") || payCode.startsWith("28") || payCode.startsWith("29") || payCode.startsWith("30")) {
            return "alipay";
        }
        if (payCode.length() == 18 && (payCode.startsWith("10") || payCode.startsWith("11") || payCode.startsWith("12") || payCode.startsWith("13") || payCode.startsWith("14") || payCode.startsWith("15"))) {
            return "wexin";
        }
        if (payCode.length() == 19 && payCode.startsWith("62")) {
            return "unionpay";
        }

        return "other";
    }

    /**
     * Takes the label returned by classifyPayCode. For "wexin" and "alipay" it tries three name
     * matches in order: the InStore name, then a fixed name fragment, then any "posscanclient"
     * method. The first hit of the earliest successful pass is returned. For "unionpay" it looks
     * for either of two name fragments. Other modes, or an empty posScanMethods, return null.
     */
    public static SdkCustomerPayMethod findScanPayMethod(String mode) {
        if (posScanMethods.size() > 0) {
            if ("wexin".equals(mode)) {
                for (SdkCustomerPayMethod posScanMethod : posScanMethods) {
                    if (posScanMethod.getName().contains("wxpayInStore")) {
                        return posScanMethod;
                    }
                }
                for (SdkCustomerPayMethod posScanMethod : posScanMethods) {
                    if (posScanMethod.getName().contains("微信")) {
                        return posScanMethod;
                    }
                }

                for (SdkCustomerPayMethod posScanMethod : posScanMethods) {
                    if (posScanMethod.getName().contains("posscanclient")) {
                        return posScanMethod;
                    }
                }
            } else if ("alipay".equals(mode)) {
                for (SdkCustomerPayMethod posScanMethod : posScanMethods) {
                    if (posScanMethod.getName().contains("alipayInStore")) {
                        return posScanMethod;
                    }
                }
                for (SdkCustomerPayMethod posScanMethod : posScanMethods) {
                    if (posScanMethod.getName().contains("支付宝")) {
                        return posScanMethod;
                    }
                }
                for (SdkCustomerPayMethod posScanMethod : posScanMethods) {
                    if (posScanMethod.getName().contains("posscanclient")) {
                        return posScanMethod;
                    }
                }
            } else if ("unionpay".equals(mode)) {
                for (SdkCustomerPayMethod posScanMethod : posScanMethods) {
                    if (posScanMethod.getName().contains("银联扫码") || posScanMethod.getName().contains("银联支付")) {
                        return posScanMethod;
                    }
                }
            }
        }

        return null;
    }

    /**
     * These counters are only zeroed by reportSaleCounters, after being logged.
     */
    public static int saleCountA, saleCountB, saleCountC;

    private static void resetSaleCounters() {
        saleCountA = 0;
        saleCountB = 0;
        saleCountC = 0;
    }

    /**
     * Only when enableTakeoutCash is on: logs the three counters through OperateLogger, then
     * resets both the stored counters and these fields. Otherwise nothing is logged or reset.
     */
    public static void reportSaleCounters() {
        if (AppSettings.enableTakeoutCash) {
            OperateLogger.logFaceDetect(saleCountA, saleCountB, saleCountC);
            SettingsStore.resetSaleCounters();
            resetSaleCounters();
        }
    }

    public static StringBuffer getAttributeText(List<SdkProductAttribute> productAttributes) {
        return buildAttributeText(productAttributes, true, ",");
    }

    public static StringBuffer getAttributeTextPriced(List<SdkProductAttribute> productAttributes, boolean hasValue) {
        return buildAttributeText(productAttributes, hasValue, ",");
    }

    /**
     * Joins attribute names with the separator and adds nothing after the last one. When hasValue
     * is set, each value is parsed with new BigDecimal, so a non-numeric value throws, and any
     * non-zero value is appended in parentheses after the currency symbol. For example, "Large"=2
     * and "Ice"=0 give "Large(<symbol>2),Ice". A null or empty list returns an empty buffer.
     */
    public static StringBuffer buildAttributeText(List<SdkProductAttribute> attributeList, boolean hasValue, String separator) {
        StringBuffer buffer = new StringBuffer(20);

        if (ListUtil.isNotEmpty(attributeList)) {
            int size = attributeList.size();
            for (int i = 0; i < size; i++) {
                SdkProductAttribute sdkProductAttribute = attributeList.get(i);
                if (hasValue) {
                    BigDecimal d = new BigDecimal(sdkProductAttribute.getAttributeValue());
                    String symbol = "";
                    if (d.signum() == 1) {
                        symbol = "(" + Constants.currencySymbol + NumberUtil.formatNumber(d) + ")";
                    } else if (d.signum() == -1) {
                        symbol = "(" + Constants.currencySymbol + NumberUtil.formatNumber(d) + ")";
                    }
                    buffer.append(sdkProductAttribute.getAttributeName() + symbol);
                } else {
                    buffer.append(sdkProductAttribute.getAttributeName());
                }
                if (i != size - 1) {
                    buffer.append(separator);
                }
            }
        }

        return buffer;
    }

    public static StringBuffer getItemAttributeText(List<ItemAttribute> productAttributes) {
        return getItemAttributeTextPriced(productAttributes, true);
    }

    /**
     * Follows the same rules as buildAttributeText, but for ItemAttribute entries and with a fixed
     * comma separator.
     */
    public static StringBuffer getItemAttributeTextPriced(List<ItemAttribute> attributeList, boolean hasValue) {
        StringBuffer buffer = new StringBuffer(20);

        if (ListUtil.isNotEmpty(attributeList)) {
            int size = attributeList.size();
            for (int i = 0; i < size; i++) {
                ItemAttribute sdkProductAttribute = attributeList.get(i);
                if (hasValue) {
                    BigDecimal d = new BigDecimal(sdkProductAttribute.getAttributeValue());
                    String symbol = "";
                    if (d.signum() == 1) {
                        symbol = "(" + Constants.currencySymbol + NumberUtil.formatNumber(d) + ")";
                    } else if (d.signum() == -1) {
                        symbol = "(" + Constants.currencySymbol + NumberUtil.formatNumber(d) + ")";
                    }
                    buffer.append(sdkProductAttribute.getAttributeName() + symbol);
                } else {
                    buffer.append(sdkProductAttribute.getAttributeName());
                }
                if (i != size - 1) {
                    buffer.append(",");
                }
            }
        }

        return buffer;
    }

    /**
     * True whenever member points are enabled. Otherwise, with local backup on, the user's
     * industry must equal one of three fixed values. With local backup off, industryIndex must be
     * 0, 2 or 4.
     */
    public static boolean isFashionMode() {
        return AppSettings.enableMemberPoints || (AppSettings.enableLocalBackup
                ? (loginUser != null && ("\u6bcd\u5a74\u884c\u4e1a".equalsIgnoreCase(loginUser.getIndustry()) || "\u670d\u88c5\u978b\u5e3d".equalsIgnoreCase(loginUser.getIndustry()) || "\u96f6\u552e\u884c\u4e1a".equalsIgnoreCase(loginUser.getIndustry())))
                : (AppSettings.industryIndex == 0 || AppSettings.industryIndex == 4 || AppSettings.industryIndex == 2));
    }

    /**
     * Groups products by label-printer uid, taken from the comma-separated uids on each category
     * linked to the product. Each part must parse as a long. A category listing "3,7" puts the
     * product into both groups, and two categories naming the same printer add it twice. Each
     * group is printed once, with the given copies, on the matching label printer. Uids not found
     * in labelPrinters are skipped.
     */
    public static void printProductLabels(Ticket ticket, List<Product> productList, int copies) {
        CateDao cateDao = CateDao.getInstance();
        Map<Long, List<Product>> printProductMap = new HashMap<>();
        for (Product product : productList) {
            List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{product.getSdkProduct().getUid() + ""});
            if (cates.size() > 0) {
                for (SyncCate c : cates) {
                    String labelPrinterUids = c.getLabelPrinterUids();
                    if (!TextUtils.isEmpty(labelPrinterUids)) {
                        String[] uidArr = labelPrinterUids.split(",");
                        for (String s : uidArr) {
                            Long uid = Long.parseLong(s);
                            List<Product> products = printProductMap.get(uid);
                            if (products == null) {
                                products = new ArrayList<>(5);
                            }
                            products.add(product);
                            printProductMap.put(uid, products);
                        }
                    }
                }
            }
        }

        Set<Long> printerUidSet = printProductMap.keySet();
        for (Long uid : printerUidSet) {
            List<Product> products = printProductMap.get(uid);
            if (products != null && products.size() != 0) {
                for (SdkUserLabelPrinter printer : labelPrinters) {
                    if (printer.getUid() == uid.longValue()) {
                        TemplateTicketPrintStrings strings = new TemplateTicketPrintStrings(ticket, products, uid.longValue());
                        strings.setCopies(copies);
                        PrintService.getInstance().print(strings, uid.longValue());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Mutable holder for the current sale's pending coupon, customer uid and ticket uid.
     * resetSaleSession clears all three fields.
     */
    public static class SaleSession {
        public Coupon pendingCoupon;
        public long customerUid;
        public long ticketUid;
    }

}
