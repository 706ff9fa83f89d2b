/*
 * Holds the point-of-sale app's runtime settings as public static fields and moves them between
 * persistent storage and memory. loadAllSettings is the main entry point. It reads SettingsStore
 * preferences and pulls print templates, label templates and synced user configs from the database
 * DAOs into the fields that other code reads directly. Its helpers can also be called alone to
 * refresh one group. resetSettings writes defaults back into SettingsStore and empties the
 * encrypted database, and stopAllServices shuts down background services. The fields are shared
 * mutable state with no locking, so a field is only as current as the last load call that set it.
 */
package cn.valririo.www.config;

import android.content.Context;
import android.content.Intent;

import cn.garravan.valririo.sync.entity.SyncUserConfig;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.LabelPrintTemplateDao;
import cn.valririo.www.database.PackageLabelModeDao;
import cn.valririo.www.database.UserConfigDao;
import cn.valririo.www.database.UserOptionDao;
import cn.valririo.www.database.UserOptionExtDao;
import cn.valririo.www.hang.OptionStore;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.config2.R;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.service.ServiceWarning;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.PrintFormatter;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.verify.OrderVerifyDispatcher;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.SdkConfiguration;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkUserOption;
import cn.valririo.www.wxfacepay.WxApiHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so the class is one process-wide settings holder. Its fields hold the
 * initializer defaults below until loadAllSettings or one of its helpers overwrites them.
 */
public class AppSettings {

    /**
     * None of the methods here reads enableOfflineMode or enableLocalBackup, so they keep these
     * initializers. enableAutoSync and enableRetryQueue are reloaded from SettingsStore in
     * loadAllSettings.
     */
    public static boolean enableOfflineMode = true;
    public static boolean enableLocalBackup = true;
    public static boolean enableAutoSync = true;
    public static boolean enableRetryQueue = true;
    public static boolean enablePrintReceiptAuto = true;
    public static boolean useDispatchPrinter = false;

    /**
     * Mapped in loadAllSettings from the stored manager function index rather than copied: stored
     * 0 gives 0, 1 gives 1, 2 gives 3, 3 gives 4 and 4 gives 2. hasDispatchPermission passes only
     * when this is 0 or 1.
     */
    public static int managerCommFunction = 0;
    public static boolean enableAutoSearch = false;
    public static boolean enableTableMode = false;
    public static boolean enableTicketPreview = true;
    public static boolean enableKitchenPrint = false;
    public static boolean enableDelayedPrint = true;
    public static boolean enableSeparateBill = false;

    public static boolean enableCashDrawer = false;
    public static boolean enableInvoiceNo = false;
    public static boolean enableMemberPoint = false;
    public static boolean enableCouponUse = false;
    public static boolean enableBarcodeScan = false;
    public static boolean enableQueueNumber = false;
    public static boolean enableReprint = false;

    public static int printCopies = 0;
    /**
     * These defaults match what resetSettings writes to SettingsStore: width 40, height 30 and gap
     * 2. A reset followed by loadAllSettings therefore leaves the label size unchanged.
     */
    public static int labelWidth = 40;
    public static int labelHeight = 30;
    public static int labelGap = 2;
    public static boolean enableW58Pack = false;
    public static boolean enableW58Label = false;
    /**
     * Left at the int default of 0 until loadAllSettings copies the stored offsets. resetSettings
     * also stores 0 for both.
     */
    public static int labelOffsetX;
    public static int labelOffsetY;
    /**
     * Controls the self-checkout block in resetSettings. When this is false, the stored
     * self-checkout title, logo, payment options and password survive a reset, although
     * self-checkout is still switched off.
     */
    public static boolean resetDefaults = true;
    /**
     * Overwritten from KeyboardUtil.getLanguage() near the start of every loadAllSettings call, so
     * this initializer only holds before the first load.
     */
    public static String languageCode = "zh_CN";
    public static String defaultPrinterName = null;
    public static String defaultCashierName = null;
    public static boolean useDispatch = false;
    public static boolean enableTouchDisplay = true;
    public static boolean enableLabelPrint = false;
    /**
     * loadAllSettings compares this with the literal "58mm" to derive isW58Kitchen and isW58Table
     * whenever their own paper mode is 0.
     */
    public static String paperWidth = "58mm";
    // 打印模板
    public static String ticketPrinterTemplate80 = null;
    /**
     * After loadTicketTemplates runs, none of the three receipt templates (58, 80 and 110 width)
     * is blank. A blank stored value is replaced by a built-in default, and with no user option
     * row all three get defaults.
     */
    public static String ticketPrinterTemplate = null;
    public static String ticketPrinterTemplate110 = null;
    /**
     * Unlike the receipt templates, the kitchen and chit templates get no built-in fallback. They
     * stay null or blank when the stored option has none, and they are not touched at all when no
     * option exists.
     */
    public static String kitchenPrinterTemplate = null;
    public static String chitPrinterTemplateText = null;
    /**
     * Filled by loadLabelTemplates. Each one is null when the label template table has no row of
     * its label type.
     */
    public static SdkLabelPrintingTemplate goodsLabelTemplate = null;
    public static SdkLabelPrintingTemplate barcodeLabelTemplate = null;
    public static String deliveryPrinterTemplate = null;
    /**
     * Holds the stored zero-based main printer index plus one, so stored index 0 gives 1.
     */
    public static int printerCountMain = 1;
    public static boolean enableAutoPrintOrder = false;
    public static boolean enableTakeoutPrint = true;
    /**
     * Derived in loadAllSettings. Table paper mode 0 follows the main paperWidth, and any other
     * mode uses the separately stored table flag.
     */
    public static boolean isW58Table = false;
    /**
     * Holds the stored zero-based table printer index plus one, in the same way as
     * printerCountMain.
     */
    public static int tableCountPrinter = 1;
    public static boolean enableScanPay = false;
    /**
     * Derived like isW58Table, from the kitchen paper mode and the main paperWidth.
     */
    public static boolean isW58Kitchen = false;
    public static boolean enableSelfCheckout = false;
    public static boolean enableStockCheck = true;
    public static boolean enableMemberPrice = true;
    public static boolean enableCustomerDisplay = false;
    public static boolean enableStockWarning = false;
    public static boolean enableMemberDiscount = false;
    public static boolean enableAutoClose = false;
    public static boolean enableDiscountBase = true;
    public static boolean enableServiceFee = true;
    public static boolean enableTakeoutAuto = true;
    public static boolean enablePrepayOnly = true;
    // 收银员登录前是否跳过服务器时间校验（默认不跳过）
    public static boolean skipSystemTimeCheck = false;
    public static boolean enableCashierShift = false;
    public static boolean enableTakeoutReceipt = false;
    public static boolean enableAmountRound = false;
    /**
     * Null until a config row of type 565 is loaded. loadUserConfigs does not reset it, so it
     * keeps the last loaded amount if that row later disappears.
     */
    public static BigDecimal customTakeOutAmount;
    public static int scaleDecimalPlaces = 0;
    /**
     * These are the default serial device paths. resetSettings writes the current values of these
     * fields into SettingsStore, not literals, so a changed field value is what gets stored.
     */
    public static String printerPortPath = "/dev/ttySerialPrinter";
    public static String ledDisplayPortPath = "/dev/ttySerialLedDisplay";
    public static String scalePortPath = "/dev/ttySerialScale";
    public static String defaultPriceTag = "0";
    public static String printerPortName = "";
    public static String ledPortName = "";
    public static String scalePortName = "";
    /**
     * Holds the text picked from PrintFormatter.getDefaultStrings() by the stored baud rate index,
     * not the index itself.
     */
    public static String scaleBaudRate = "";
    public static int pendingCount = 0;
    public static int serverPort = 2222;
    public static boolean enableWifiPrint = false;
    /**
     * Holds -1 until loadAllSettings copies the stored index. restaurantCanOrderSameDishMultiTime
     * compares it with 1.
     */
    public static int industryIndex = -1;
    public static int printerIndex = 1;
    public static int printerCopyCount = 0;
    public static boolean enableTicketCut = false;
    public static boolean enableBeepAlarm = false;
    public static boolean enableWeightCheck = true;
    public static boolean enableSplitPayment = false;
    public static int printerTypeFlag = 0;
    public static int printerTimeoutFlag = 0;

    public static boolean enableExtraCheck = true;
    public static boolean enableLogUpload = false;
    public static boolean enableKeyboardInput = false;
    /**
     * Empty when the stored table number is 0. Otherwise it is the number as text, for example 12
     * becomes "12".
     */
    public static String tableNoText;
    public static boolean enableHeadlessPrint = false;
    public static boolean enableMultiDisplay = false;
    public static boolean enableCustomerScreen = false;

    public static boolean enableQrPayment = false;
    public static boolean enableCardPayment = false;
    public static boolean enableFacePay = false;
    public static boolean enableFaceDetect = false;
    public static boolean enableCouponScan = false;
    /**
     * Holds the stored index plus two: index 0 gives 2 places and index 1 gives 3.
     */
    public static int decimalPlaces = 2;
    public static boolean enableAutoPrintTicket = false;
    public static boolean enableAutoPrintKitchen = false;
    public static int scanType = 0;
    public static boolean enableTakeoutDispatch = false;
    public static boolean enableCrossShop = false;
    public static boolean enableCashAndCard = false;
    public static int printerQueueCount = 0;
    public static boolean enableScaleSearch = false;
    public static boolean enableVipPrice = false;
    public static boolean enableTableOrder = false;
    public static boolean enableRefundCheck = false;
    /**
     * Stays null until loadAllSettings formats the R.string.wx_queue_qrcode_url resource with the
     * stored domain.
     */
    public static String queueQrcodeUrl;
    public static boolean enableWeighedTicket = false;
    public static boolean enableSpecialPrice = false;
    /**
     * Copied from SettingsStore in loadAllSettings. No method here applies a limit with it.
     */
    public static int maxOrderItems = 0;
    public static boolean enableDeliveryAutoAccept = false;
    public static boolean enableRoundDown = false;
    public static boolean enableMemberCard = false;
    public static boolean enableCloudSync = false;
    public static boolean enableAutoLogin = true;
    public static boolean enableSearchByCode = true;
    public static boolean enableOfflinePay = true;
    public static boolean enableTakeoutSync = false;
    public static String[] printerModelList;
    /**
     * Null when the stored package label mode index is -1 or no PackageLabelModeDao row has that
     * index.
     */
    public static PackageLabelMode currentPackageLabelMode = null;
    public static boolean enableLabelAutoPrint = false;
    public static boolean enableLabelPreview = false;
    public static boolean enableTableOpen = false;
    public static boolean enableCouponAutoApply = false;
    /**
     * 500 is both the initializer and the value loadUserConfigs restores at the start of each call
     * and after a type 602 value that fails to parse.
     */
    public static int takeoutAmountLimit = 500;
    public static boolean enablePrintAfterPay = false;
    public static boolean enableMultiTable = false;
    public static boolean enableDoubleCheck = false;
    public static int tableSplitCount = 0;
    public static boolean enableAutoWeigh = false;
    public static boolean enableSoundAlarm = false;
    /**
     * Copied as the array SettingsStore returns. No length or null check is done here.
     */
    public static boolean[] enabledPrinterSlots;
    public static String printerStatusText;
    public static int checkMode = 0;
    public static int checkCount = 0;
    public static boolean enableQuickPay = false;
    public static boolean enableCashierPrint = false;
    public static boolean enableMemberPrint = false;
    public static boolean enableReceiptEmail = false;

    public static boolean enableTakeoutCash = false;
    public static boolean enableAutoScan = false;
    public static int maxPrintCopies = 100;
    public static boolean enablePrintPreview = false;
    public static boolean enableScaleAutoRead = true;
    /**
     * Both strings hold raw config text (types 159 and 123) without any numeric check.
     * loadUserConfigs resets each to "0" at the start of every call.
     */
    public static String servicePercentText = "0";
    public static String deliveryFeeText = "0";
    public static boolean enableKitchenCopy = false;

    public static boolean enableServiceFeeBase = false;
    public static boolean enableDeliveryDiscount = false;
    public static boolean isScaleAccurateSearch = false;
    public static boolean enableDiscountAfterRound = false;
    public static boolean enableTakeoutPackaging = true;
    public static boolean enableMemberPoints = true;
    public static String chitPrinterTemplate80;
    public static String company = "ExampleSoft";
    public static String deliveryPrinterTemplate80;
    public static String domain;
    public static String kitchenPrinterTemplate80;
    public static String preTicketPrinterTemplate;
    public static String preTicketPrinterTemplate80;
    public static int scaleType = 0;
    /**
     * This flag is inverted: a config row of type 151 holding "0" makes it true, and any other
     * value makes it false. When there is no such row, the reset at the top of loadUserConfigs
     * leaves it true.
     */
    public static boolean serviceFeeBaseOnDiscountResult = true;

    /** 零售版也用厨房打印（功能设置里改） */
    public static boolean retailUseKitchen;
    /** 服装等货号行业在规格描述里显示货号 */
    public static boolean showArticleNo = false;
    /** 调拨、要货时点商品直接加 1，为 1 时不弹数量框 */
    public static int enableQuickFlowAdd = 0;
    /** 菜单里的新增商品、编辑商品可用 */
    public static boolean enableQuickAddProduct = true;
    /**
     * Copied from SettingsStore together with enableQuickAddProduct near the end of
     * loadAllSettings.
     */
    public static boolean enableQuickEditProduct = true;
    /** 标签打印的备注与各项内容的开关（标签备注页里改并保存） */
    public static String labelRemark = "";
    /**
     * After loadExtraSettings this array is not null, because a missing stored value is replaced
     * by an array of the label_content resource's length.
     */
    public static boolean[] labelContentFlags;

    /**
     * Shuts down background work in a fixed order: the warning service, takeout polling, at most
     * one order channel, and finally SystemService.
     */
    public static void stopAllServices() {
        PosApplication application = PosApplication.getInstance();
        application.stopService(new Intent(application, ServiceWarning.class));
        TakeOutPollingService.stopService(application);
        // Web order and order verify are exclusive here. When web order is enabled,
        // OrderVerifyDispatcher is not stopped even if its own flag is also set.
        if (SettingsStore.isWebOrderEnabled()) {
            WebOrderExecutor.getInstance().stop();
        } else if (SettingsStore.isOrderVerifyEnabled()) {
            OrderVerifyDispatcher.getInstance().stop();
        }
        // SystemService comes last and sits inside try/catch. A failure there is only logged and
        // does not reach the caller, and the services above have already been stopped.
        try {
            if (SystemService.getInstance() != null) {
                SystemService.getInstance().stopSelf();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    /**
     * Returns the device to a fresh-install state. It clears account and shop data, writes default
     * printer, scale, label, payment, self-checkout and face settings into SettingsStore, and
     * empties the encrypted database. It mostly writes the store and resets only a few static
     * fields directly, so the other fields keep their old values until loadAllSettings runs again.
     */
    public static void resetSettings() {
        SettingsStore.setFirstLaunch(true);
        SettingsStore.setAccount("");
        SettingsStore.setPassword("");
        SettingsStore.setCashierAccount("");
        SettingsStore.setCashierPassword("");
        SettingsStore.setRememberPassword(false);
        SettingsStore.setLoginType(0);
        SettingsStore.setShopIndex(0);
        SettingsStore.setShopName("");
        SettingsStore.setShopAddress("");
        SettingsStore.setShopPhone("");
        SettingsStore.setTicketHeader("");
        SettingsStore.setTicketFooter("");
        SettingsStore.setTicketRemark("");
        SettingsStore.setShowGuide(true);
        // The login info is cleared before the logged-in flag and account info are reset, so all
        // stored login state ends up empty.
        SettingsStore.clearLoginInfo();
        SettingsStore.setLoggedIn(false);
        SettingsStore.setLoginAccountInfo(null);
        SettingsStore.setHostIndex(0);
        SettingsStore.setServerIp("");
        SettingsStore.setClientIp("");
        SettingsStore.setServicePort("9315");
        SettingsStore.setManagePort("9315");
        SettingsStore.setHostIp("");
        SettingsStore.setSyncPort("9602");
        SettingsStore.setHostId("-1");
        SettingsStore.setWifiPrinterEnabled(false);
        SettingsStore.setWifiPrinterIp("");
        SettingsStore.setWifiPrinterPort("8899");
        SettingsStore.setUserOption((SdkUserOption) null);
        SettingsStore.setLedDisplayName("");
        SettingsStore.setLedDisplayEnabled(false);
        SettingsStore.setScaleName("");
        SettingsStore.setScaleEnabled(false);
        // These three are among the few static fields this method resets directly. Most fields are
        // reset only in SettingsStore and change in memory only on the next load.
        enableTouchDisplay = true;
        isW58Kitchen = false;
        isW58Table = false;
        SettingsStore.clearPrinterSettings();
        OptionStore.putString("clerk_serial", "0");
        OptionStore.putString("clerk_last", "");
        SettingsStore.setPrinterInfo(null);
        SettingsStore.setKitchenPrintEnabled(false);
        SettingsStore.setTablePrintEnabled(false);
        SettingsStore.setReceiptPrintEnabled(true);
        SettingsStore.setLabelGap(2);
        SettingsStore.setLabelWidth(40);
        SettingsStore.setLabelHeight(30);
        SettingsStore.setDecimalMode(2);
        SettingsStore.setLabelPrintEnabled(true);
        SettingsStore.setRoundingMode(0);
        SettingsStore.setCashDrawerEnabled(true);
        SettingsStore.setSoundEnabled(true);
        SettingsStore.setAutoPrintEnabled(true);
        SettingsStore.setCustomerDisplayEnabled(false);
        SettingsStore.setDiscountMode(0);
        SettingsStore.setAutoUpdateEnabled(true);
        SettingsStore.setPrintCopies(0);
        SettingsStore.setLabelOffsetX(0);
        SettingsStore.setLabelOffsetY(0);
        SettingsStore.setPrinterCopyCount(28);
        SettingsStore.clearLabelSettings();
        SettingsStore.setAutoSyncEnabled(true);
        SettingsStore.setPrintLogoEnabled(false);
        SettingsStore.setPrintQrcodeEnabled(false);
        SettingsStore.setPrintBarcodeEnabled(false);
        SettingsStore.setPrintProductEnabled(true);
        SettingsStore.setSerialPortEnabled(false);
        // The serial paths come from the static port path fields, which default to the device
        // paths declared above.
        SettingsStore.setSerialPortPath(printerPortPath);
        SettingsStore.setLedSerialPortPath(ledDisplayPortPath);
        SettingsStore.setSerialScalePort(scalePortPath);
        SettingsStore.setScaleTypeIndex(0);
        SettingsStore.clearSerialSettings();
        SettingsStore.clearSyncTime();
        SettingsStore.setExpireDate("3099-01-01 00:00:00");
        SettingsStore.setConfiguration((SdkConfiguration) null);
        SettingsStore.setConfigurationLoaded(false);
        SettingsStore.clearDeviceSettings();
        SettingsStore.setDeviceName("");
        SettingsStore.setKitchenPrintCopies(1);
        SettingsStore.setTablePrintCopies(1);
        SettingsStore.setTakeoutEnabled(false);
        SettingsStore.setTakeoutAutoAccept(false);
        SettingsStore.setSelfServiceEnabled(false);
        SettingsStore.setMaxPrintCopies(100);
        SettingsStore.setTableServiceEnabled(false);
        SettingsStore.clearTakeoutSettings();
        // Every table is dropped before the helper is closed. initAccountData runs only after
        // that, once the account preferences above have already been cleared.
        EncryptedDbHelper.dropAllTables();
        EncryptedDbHelper.close();
        PosApplication.initAccountData();
        SettingsStore.setLastSyncTime("");
        SettingsStore.setBluetoothPrintEnabled(false);
        SettingsStore.setNetPrintEnabled(false);
        SettingsStore.setUsbPrintEnabled(false);
        SettingsStore.setCloudPrintEnabled(false);
        SettingsStore.setCardReaderEnabled(false);
        SettingsStore.setKeyboardSoundEnabled(true);
        SettingsStore.setShowProductImage(true);
        SettingsStore.setShowStock(false);
        // These in-memory flags are cleared directly. loadUserConfigs can set them again from
        // synced config rows on the next load.
        enableStockWarning = false;
        enableMemberDiscount = false;
        enableAutoClose = false;
        SettingsStore.setGuiderEnabled(false);
        SettingsStore.setGuiderMode(0);
        SettingsStore.setMemberRequired(false);
        SettingsStore.setMemberMode(0);
        SettingsStore.setShiftRequired(false);
        enableCashierShift = false;
        SettingsStore.setPaymentMerchantId("");
        SettingsStore.setPaymentMode(1);
        SettingsStore.setShowPaymentDialog(true);
        // Cached in-memory state outside SettingsStore is also dropped, so stale values are not
        // kept after the reset: the WeChat auth info here, and the face config model and group id
        // list further down.
        WxApiHelper.authInfo = null;
        SettingsStore.setScaleFlag(true);
        SettingsStore.setFacePayEnabled(false);
        SettingsStore.setFaceLoginEnabled(false);
        SettingsStore.setFaceDetectIndex(0);
        SettingsStore.setWxFacePayEnabled(false);
        SettingsStore.setShowCategory(true);
        SettingsStore.setCompactLayout(false);
        SettingsStore.setFaceConfig(null);
        SettingsStore.setSelectedPrinterIndex(-1);
        SettingsStore.setVoiceBroadcast(false);
        SettingsStore.setAutoCloseDialog(true);
        SettingsStore.setDebugMode(false);
        // group_ids gets a new empty list instead of null, so code that iterates it after a reset
        // sees no ids rather than a null.
        FaceController.faceConfigModel = null;
        FaceController.group_ids = new ArrayList<>();
        // This block runs only when resetDefaults is true. When it is false, the stored
        // self-checkout layout and payment choices survive the reset.
        if (resetDefaults) {
            SettingsStore.setSelfCheckoutMode(2);
            SettingsStore.setSelfCheckoutTitle(null);
            SettingsStore.setSelfCheckoutSubtitle(null);
            SettingsStore.setSelfCheckoutLogo(null);
            SettingsStore.setSelfCheckoutAd(null);
            SettingsStore.setSelfCheckoutCash(true);
            SettingsStore.setSelfCheckoutCard(true);
            SettingsStore.setSelfCheckoutMember(true);
            SettingsStore.setSelfCheckoutPrinterIndex(-1);
            SettingsStore.setSelfCheckoutPassword(null);
            SettingsStore.setSelfCheckoutReceipt(false);
        }
        // These lines run whatever resetDefaults holds, so a reset always switches self-checkout
        // and training mode off.
        SettingsStore.setSelfCheckoutEnabled(false);
        SettingsStore.setTrainingModeType(0);
        SettingsStore.clearSelfCheckoutSettings();
        SettingsStore.setTrainingMode(false);
        // barcodeLabelTemplate is cleared here, but goodsLabelTemplate is not. loadLabelTemplates
        // sets both again from the emptied database.
        barcodeLabelTemplate = null;
        enableDeliveryAutoAccept = false;
        SettingsStore.setSyncExpireDate("3099-01-01 00:00:00");
        SettingsStore.setOfflineModeEnabled(false);
        SettingsStore.setPriceCheckEnabled(false);
        SettingsStore.setPrintPreviewEnabled(false);
        SettingsStore.setFaceDeviceId("");
    }

    /**
     * Applies synced user config rows from UserConfigDao to the static fields. Each row is
     * dispatched on its numeric config type, and most values count as on only when they equal "1".
     * It also rebuilds the delivery company list in GlobalState. loadAllSettings calls it, and it
     * can be called alone after a sync.
     */
    public static void loadUserConfigs() {
        // The defaults come first. Every field set in this block falls back to its default when
        // its config row is missing. Fields assigned only in the switch, such as
        // enableTakeoutDispatch, enableCrossShop, enableCashierShift and customTakeOutAmount, are
        // not reset and keep their previous values in that case.
        enableDiscountBase = true;
        enableServiceFee = true;
        enableTakeoutAuto = true;
        enablePrepayOnly = true;
        servicePercentText = "0";
        serviceFeeBaseOnDiscountResult = true;
        deliveryFeeText = "0";
        enableServiceFeeBase = false;
        enableDeliveryDiscount = false;
        enableDiscountAfterRound = false;
        enableTakeoutPackaging = true;
        enableStockWarning = false;
        enableVipPrice = false;
        enableTableOrder = false;
        enableMemberPoints = true;
        enableRefundCheck = false;
        enableDeliveryAutoAccept = false;
        enableTakeoutReceipt = false;
        enableCouponAutoApply = false;
        takeoutAmountLimit = 500;
        enableAmountRound = false;
        // deliverBeans is rebuilt on every call and always starts with the type 0 entry. Rows of
        // type 146 append to it.
        GlobalState.deliverBeans.clear();
        GlobalState.deliverBeans.add(new DeliverBean(OrderProcessHelper.getDeliverCompanyName(0), 0));
        // A null selection and null args read every stored row. For the single-value cases, a
        // later row of the same type overwrites an earlier one.
        List<SyncUserConfig> userConfigs = UserConfigDao.getInstance().query(null, null);
        if (ListUtil.isNotEmpty(userConfigs)) {
            for (SyncUserConfig config : userConfigs) {
                String value = config.getConfigValue();
                int configType = config.getConfigTypeNumber();
                // configType is the config type number of the synced user config
                switch (configType) {
                    // Most cases compare with the literal "1". Any other text, such as "true" or "
                    // 1", reads as false.
                    case 101:
                        enableTakeoutDispatch = value.equals("1");
                        break;
                    case 102:
                        enableDiscountBase = value.equals("1");
                        break;
                    case 106:
                        enableVipPrice = value.equals("1");
                        break;
                    // Several config types feed this one flag, and it is only ever set to true. It
                    // ends true if any of these rows holds "1" and otherwise stays false from the
                    // reset above.
                    case 113:
                    case 114:
                    case 115:
                    case 171:
                    case 501:
                        if (value.equals("1")) {
                            enableStockWarning = true;
                        }
                        break;
                    case 117:
                        enableMemberDiscount = value.equals("1");
                        break;
                    case 120:
                        enableServiceFee = value.equals("1");
                        break;
                    case 122:
                        enableRefundCheck = config.getConfigValue().equals("1");
                        break;
                    case 123:
                        // The text is stored as it is, without numeric parsing. Consumers of
                        // deliveryFeeText must handle non-numeric values themselves.
                        deliveryFeeText = value;
                        break;
                    case 126:
                        enableAutoClose = value.equals("1");
                        break;
                    case 128:
                        // This one is inverted: "0" turns enablePrepayOnly on and "1" turns it
                        // off. Without the row it stays true from the reset.
                        enablePrepayOnly = value.equals("0");
                        break;
                    case 130:
                        enableCustomerDisplay = value.equals("1");
                        break;
                    case 132:
                        enableCrossShop = value.equals("1");
                        break;
                    case 133:
                        enableCashAndCard = value.equals("1");
                        break;
                    case 137:
                        enableDeliveryAutoAccept = config.getConfigValue().equals("1");
                        break;
                    case 139:
                        enableDiscountAfterRound = value.equals("1");
                        break;
                    case 146:
                        // Worked example: "3,0,5" adds beans for types 3 and 5 after the seeded
                        // type 0, giving three entries. The 0 is skipped so the list does not get
                        // a second type 0 bean. Each item goes to Integer.parseInt, so the items
                        // must be plain integers with no spaces.
                        if (StringUtils.isValidString(value)) {
                            String[] values = value.split(",");
                            for (String type : values) {
                                int deliveryCompanyType = Integer.parseInt(type);
                                if (deliveryCompanyType != 0) {
                                    GlobalState.deliverBeans.add(new DeliverBean(OrderProcessHelper.getDeliverCompanyName(deliveryCompanyType), deliveryCompanyType));
                                }
                            }
                        }
                        break;
                    case 147:
                        enableTakeoutReceipt = config.getConfigValue().equals("1");
                        break;
                    case 148:
                        enableTakeoutAuto = value.equals("1");
                        break;
                    case 150:
                        enableServiceFeeBase = value.equals("1");
                        break;
                    case 151:
                        serviceFeeBaseOnDiscountResult = value.equals("0");
                        break;
                    case 159:
                        servicePercentText = value;
                        break;
                    case 163:
                        enableTakeoutPackaging = value.equals("1");
                        break;
                    case 169:
                        // This is a string comparison, not a numeric one. "5" and "0.5" compare
                        // greater than "0" and turn the discount on, while "0" gives 0 and "-1"
                        // sorts below "0", so both leave it off. Once turned on, it is only reset
                        // at the top of the method.
                        if (StringUtils.isValidString(value) && value.compareTo("0") > 0) {
                            enableDeliveryDiscount = true;
                        }
                        break;
                    case 174:
                        // This case uses endsWith rather than equals, so any value whose last
                        // character is 1, such as "1" or "01", turns rounding on.
                        enableAmountRound = config.getConfigValue().endsWith("1");
                        break;
                    case 175:
                        // labelNames is replaced only for a non-blank value. A blank value keeps
                        // whatever array GlobalState held before.
                        if (StringUtils.isValidString(value)) {
                            GlobalState.labelNames = value.split(",");
                        }
                        break;
                    case 181:
                        enableMemberPoints = config.getConfigValue().equals("1");
                        break;
                    case 185:
                        enableTableOrder = value.equals("1");
                        break;
                    case 506:
                        enableCashierShift = value.equals("1");
                        break;
                    case 565:
                        // The conversion is left to NumberUtil.toBigDecimal. The result is logged
                        // after the loop, whether or not a 565 row was found.
                        customTakeOutAmount = NumberUtil.toBigDecimal(config.getConfigValue());
                        break;
                    case 601:
                        enableCouponAutoApply = config.getConfigValue().equals("1");
                        break;
                    case 602:
                        // A value that does not parse, such as "abc", falls back to 500 and prints
                        // the stack trace instead of aborting the loop, so later rows are still
                        // applied.
                        try {
                            takeoutAmountLimit = Integer.parseInt(config.getConfigValue());
                        } catch (NumberFormatException e) {
                            takeoutAmountLimit = 500;
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
            // This runs only when at least one config row exists, because an empty table skips the
            // whole block.
            LogUtil2.logError("settings", "customTakeOutAmountCalculate >>> " + customTakeOutAmount);
        }
    }

    /**
     * Writes the default manage port only when the stored one is blank, so a port the user has set
     * is kept. loadAllSettings calls this first, so later readers of the store always see a value.
     */
    private static void applyDefaultPortIfEmpty() {
        if (StringUtils.isBlank(SettingsStore.getManagePort())) {
            SettingsStore.setManagePort("9315");
        }
    }

    /**
     * Copies persisted settings into the static fields in one pass. It mixes direct SettingsStore
     * reads with calls to the template, extra settings, user config, dispatch area, label and face
     * loaders. The order matters in a few places, noted below. It has to run again after settings
     * change, because the fields never refresh themselves.
     */
    public static void loadAllSettings() {
        applyDefaultPortIfEmpty();
        Context context = PosApplication.getInstance();
        // languageCode is refreshed before anything else that depends on locale.
        languageCode = KeyboardUtil.getLanguage();

        int currencyType = SettingsStore.getCurrencyIndex();
        // Index 0 takes the locale's currency symbol from KeyboardUtil. Any other index picks that
        // entry of R.array.currency_symbol, so index 2 uses the third symbol, and the stored index
        // must be less than the array length.
        if (currencyType == 0) {
            Constants.currencySymbol = KeyboardUtil.getCurrencySymbol(context);
        } else {
            String[] currencySymbols = context.getResources().getStringArray(R.array.currency_symbol);
            Constants.currencySymbol = currencySymbols[currencyType];
        }

        int managerFunction = SettingsStore.getManagerFunction();
        // Values outside 0 to 4 match no branch and leave managerCommFunction at its previous
        // value.
        if (managerFunction == 0) {
            managerCommFunction = 0;
        } else if (managerFunction == 1) {
            managerCommFunction = 1;
        } else if (managerFunction == 2) {
            managerCommFunction = 3;
        } else if (managerFunction == 3) {
            managerCommFunction = 4;
        } else if (managerFunction == 4) {
            managerCommFunction = 2;
        }
        enableAutoSearch = SettingsStore.isAutoSearch();

        // The template loaders run early. They read only the database, not the fields set later in
        // this method.
        loadTicketTemplates();
        loadPreTicketTemplates();
        enableTouchDisplay = SettingsStore.isTouchDisplay();
        paperWidth = SettingsStore.getPaperWidth();
        // Mode 0 follows the main paper, so paperWidth "58mm" gives true and "80mm" gives false.
        // Any other mode uses the kitchen flag stored on its own.
        if (SettingsStore.getKitchenPaperMode() == 0) {
            isW58Kitchen = paperWidth.equals("58mm");
        } else {
            isW58Kitchen = SettingsStore.isW58Kitchen();
        }
        LogUtil2.printLong("XXXX isW58Kichen = " + isW58Kitchen);
        if (SettingsStore.getTablePaperMode() == 0) {
            isW58Table = paperWidth.equals("58mm");
        } else {
            isW58Table = SettingsStore.isW58Table();
        }
        enableMultiTable = SettingsStore.isMultiTable();
        LogUtil2.printLong("XXXX isW58Table = " + isW58Table);
        enableTakeoutPrint = SettingsStore.isTakeoutPrint();
        enableAutoSync = SettingsStore.isAutoSync();
        enableRetryQueue = SettingsStore.isRetryQueue();
        // The stored printer indexes are zero-based and the fields are one-based, so index 0
        // becomes 1 and index 2 becomes 3.
        printerCountMain = SettingsStore.getMainPrinterIndex() + 1;
        useDispatchPrinter = SettingsStore.isUseDispatchPrinter();
        tableCountPrinter = SettingsStore.getTablePrinterIndex() + 1;
        enableDelayedPrint = SettingsStore.isDelayedPrint();
        enableSeparateBill = SettingsStore.isSeparateBill();
        labelWidth = SettingsStore.getLabelWidth();
        labelHeight = SettingsStore.getLabelHeight();
        labelGap = SettingsStore.getLabelGap();
        enableW58Pack = SettingsStore.isW58Pack();
        enableW58Label = SettingsStore.isW58Label();
        enableTicketCut = SettingsStore.isTicketCut();
        enableBeepAlarm = SettingsStore.isBeepAlarm();
        enableWeightCheck = SettingsStore.isWeightCheck();
        enableSplitPayment = SettingsStore.isSplitPayment();
        LogUtil2.printLong("ManagerComm.fun = " + managerCommFunction);
        enableKeyboardInput = SettingsStore.isKeyboardInput();
        printerTypeFlag = SettingsStore.getPrinterTypeFlag();
        enableStockCheck = SettingsStore.isStockCheck();
        scaleType = SettingsStore.getScaleType();
        printerPortName = SettingsStore.getPrinterPortName();
        ledPortName = SettingsStore.getLedPortName();
        scalePortName = SettingsStore.getScalePortName();
        // The stored baud rate index must be within the array returned by
        // PrintFormatter.getDefaultStrings().
        scaleBaudRate = PrintFormatter.getDefaultStrings()[SettingsStore.getScaleBaudRateIndex()];
        LogUtil2.printLong("XXXXXX scalePort = " + scalePortName);
        enablePrintReceiptAuto = SettingsStore.isPrintReceiptAuto();
        enableLabelPrint = SettingsStore.isLabelPrint();
        enableSelfCheckout = SettingsStore.isSelfCheckout();
        enableScanPay = SettingsStore.isScanPay();
        enableFaceDetect = SettingsStore.isFaceDetect();
        enableCustomerScreen = SettingsStore.isCustomerScreen();
        scaleDecimalPlaces = SettingsStore.getScaleDecimalPlaces();
        enableQrPayment = SettingsStore.isQrPayment();
        enableCardPayment = SettingsStore.isCardPayment();
        enableFacePay = SettingsStore.isFacePay();
        enableCouponScan = SettingsStore.isCouponScan();
        printCopies = SettingsStore.getPrintCopies();
        labelOffsetX = SettingsStore.getLabelOffsetX();
        labelOffsetY = SettingsStore.getLabelOffsetY();
        printerCopyCount = SettingsStore.getPrinterCopyCount();
        // For example, stored index 1 gives decimalPlaces 3.
        decimalPlaces = SettingsStore.getDecimalPlacesIndex() + 2;
        enableAutoPrintOrder = SettingsStore.isAutoPrintOrder();
        enableHeadlessPrint = SettingsStore.isHeadlessPrint();
        enableMultiDisplay = SettingsStore.isMultiDisplay();
        enableMemberPrice = SettingsStore.isMemberPrice();
        // The extra settings load here, between the store-backed flags. They set a separate group
        // of fields, so the position matters only in that it runs before loadUserConfigs.
        loadExtraSettings();
        enableWifiPrint = SettingsStore.isWifiPrint();
        industryIndex = SettingsStore.getIndustryIndex();
        printerIndex = SettingsStore.getPrinterIndex();
        // tableSplitCount reads the same stored table paper mode that chose isW58Table above.
        tableSplitCount = SettingsStore.getTablePaperMode();
        enableAutoWeigh = SettingsStore.isAutoWeigh();
        // The synced config rows are applied after the store-backed flags. Fields such as
        // enableStockWarning and enableCashierShift, which resetSettings also clears directly, get
        // their values from the config rows here.
        loadUserConfigs();
        enabledPrinterSlots = SettingsStore.getEnabledPrinterSlots();
        printerStatusText = SettingsStore.getPrinterStatusText();
        checkMode = SettingsStore.getCheckMode();
        checkCount = SettingsStore.getCheckCount();
        LogUtil2.printLong("checkMode = " + checkMode);
        enableQuickPay = SettingsStore.isQuickPay();
        enableCashierPrint = SettingsStore.isCashierPrint();
        enableMemberPrint = SettingsStore.isMemberPrint();
        enableReceiptEmail = SettingsStore.isReceiptEmail();
        enableAutoScan = SettingsStore.isAutoScan();
        maxPrintCopies = SettingsStore.getMaxPrintCopies();
        enablePrintPreview = SettingsStore.isPrintPreview();
        enableScaleAutoRead = SettingsStore.isScaleAutoRead();
        isScaleAccurateSearch = SettingsStore.isScaleAccurateSearch();
        // domain has to be read before the next line, because it is the format argument for the
        // queue QR code URL.
        domain = SettingsStore.getDomain();
        queueQrcodeUrl = PosApplication.getInstance().getString(R.string.wx_queue_qrcode_url, domain);
        LogUtil2.logError("settings", "isScaleAccurateSearch === " + isScaleAccurateSearch);
        enableScaleSearch = SettingsStore.isScaleSearch();
        enableWeighedTicket = SettingsStore.isWeighedTicket();
        enableSpecialPrice = SettingsStore.isSpecialPrice();
        maxOrderItems = SettingsStore.getMaxOrderItems();
        enableRoundDown = SettingsStore.isRoundDown();
        enableAutoLogin = SettingsStore.isAutoLogin();
        enableSearchByCode = SettingsStore.isSearchByCode();
        enableOfflinePay = SettingsStore.isOfflinePay();
        enableTakeoutSync = SettingsStore.isTakeoutSync();
        printerModelList = SettingsStore.getPrinterModelList();

        // The field is cleared first, so a stored index of -1 or a missing row leaves it null
        // rather than keeping the previous mode.
        currentPackageLabelMode = null;
        int packageLabelModeIndex = SettingsStore.getPackageLabelModeIndex();
        if (packageLabelModeIndex > -1) {
            // The index is passed as a string bind argument for the index_ column, and only the
            // first matching row is used.
            String[] args = new String[]{String.valueOf(packageLabelModeIndex)};
            ArrayList<PackageLabelMode> list = PackageLabelModeDao.getInstance().query("index_=?", args);
            if (ListUtil.isNotEmpty(list)) {
                currentPackageLabelMode = list.get(0);
            }
        }
        // This does nothing unless useDispatch is true.
        loadDispatchAreaConfigs();
        scanType = SettingsStore.getScanType();
        LogUtil2.printLong("scanType = " + scanType);
        enableSoundAlarm = SettingsStore.isSoundAlarm();
        String interceptValue = SettingsStore.getInterceptValue();
        // The default intercept value is written back to the store only. No static field holds it
        // here.
        if (StringUtils.isBlank(interceptValue)) {
            SettingsStore.setInterceptValue("1001");
        }
        loadLabelTemplates();
        enableKitchenCopy = SettingsStore.isKitchenCopy();
        printerQueueCount = SettingsStore.getPrinterQueueCount();
        enableMemberCard = SettingsStore.isMemberCard();
        enableCloudSync = SettingsStore.isCloudSync();
        enableTableOpen = SettingsStore.isTableOpen();
        enablePrintAfterPay = SettingsStore.isPrintAfterPay();
        retailUseKitchen = SettingsStore.isRetailUseKitchen();
        showArticleNo = SettingsStore.isShowArticleNo();
        enableQuickFlowAdd = SettingsStore.getQuickFlowAdd();
        enableQuickAddProduct = SettingsStore.isQuickAddProduct();
        enableQuickEditProduct = SettingsStore.isQuickEditProduct();
        // The face detect photo count is set last and goes into FaceController, not into this
        // class.
        loadFaceDetectCount();
    }

    /**
     * Maps the stored face detect mode to a photo count: mode 0 gives 0 and mode 2 gives 5. Mode 1
     * or any other value keeps the preset 3.
     */
    private static void loadFaceDetectCount() {
        int faceDetectMode = SettingsStore.getFaceDetectMode();
        int faceDetectCount = 3;
        switch (faceDetectMode) {
            case 0:
                faceDetectCount = 0;
                break;
            case 2:
                faceDetectCount = 5;
                break;
            default:
                break;
        }
        FaceController.DETECT_PHOTO_CNT = faceDetectCount;
    }

    /**
     * Takes the first synced user option row as GlobalState.userOption and copies its receipt,
     * kitchen and chit templates. When the table is empty, GlobalState.userOption keeps whatever
     * it held before, so an option from an earlier load still takes the first branch.
     */
    public static void loadTicketTemplates() {
        List<SyncUserOption> list = UserOptionDao.getInstance().queryUserOptions(null, null);
        if (list.size() > 0) {
            GlobalState.userOption = list.get(0);
        }

        if (GlobalState.userOption != null) {
            ticketPrinterTemplate = GlobalState.userOption.getTicketPrinterTemplate();
            ticketPrinterTemplate80 = GlobalState.userOption.getTicketPrinterTemplate80();
            ticketPrinterTemplate110 = GlobalState.userOption.getTicketPrinterTemplate110();
            kitchenPrinterTemplate = GlobalState.userOption.getKitchenPrinterTemplate();
            kitchenPrinterTemplate80 = GlobalState.userOption.getKitchenPrinterTemplate80();
            chitPrinterTemplateText = GlobalState.userOption.getChitPrinterTemplate();
            chitPrinterTemplate80 = GlobalState.userOption.getChitPrinterTemplate80();

            // Each blank stored receipt template falls back to a built-in default. The same three
            // default texts appear again in the else branch, so a change to one default must be
            // made in both places.
            if (StringUtils.isBlank(ticketPrinterTemplate)) {
                ticketPrinterTemplate = "" +
                        "[[          #{店名}]]\r\n" +
                        "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n" +
                        "牌号：#{牌号} 点送方式：#{点送方式}\r\n" +
                        "单号：#{单据号}\r\n" +
                        "时间：#{下单时间}\r\n" +
                        "--------------------------------\r\n" +
                        "商品名称      折后价  数量  小计\r\n" +
                        "#item\r\n" +
                        "#{商品名称}  #{折后价} #{数量} #{小计}\r\n" +
                        "#item\r\n" +
                        "--------------------------------\r\n" +
                        "原价：#{总计}      总数：#{总数}\r\n" +
                        "现价：#{应收}      支付：#{支付方式}\r\n" +
                        "实收：#{实收}      找零：#{找零}\r\n" +
                        "--------------------------------\r\n" +
                        "#{会员姓名} #{会员号}\r\n" +
                        "#{余额} #{积分}\r\n" +
                        "[[          欢迎光临]]\r\n";
            }
            // The 80 width default adds the unit price column, which the 58 width default above
            // leaves out.
            if (StringUtils.isBlank(ticketPrinterTemplate80)) {
                ticketPrinterTemplate80 = "" +
                        "[[                #{店名}]]\r\n" +
                        "\r\n" +
                        "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n" +
                        "单号：#{单据号}\r\n" +
                        "牌号：#{牌号}  点送方式：#{点送方式}\r\n" +
                        "时间：#{下单时间}\r\n" +
                        "-----------------------------------------------\r\n" +
                        "商品名称          原价   折后价  数量  小计\r\n" +
                        "#item\r\n" +
                        "#{商品名称}  #{单价} #{折后价}  #{数量} #{小计}\r\n" +
                        "#item\r\n" +
                        "-----------------------------------------------\r\n" +
                        "原价：#{总计}                 总数：#{总数}\r\n" +
                        "现价：#{应收}                 支付：#{支付方式}\r\n" +
                        "实收：#{实收}                 找零：#{找零}\r\n" +
                        "-----------------------------------------------\r\n" +
                        "#{会员姓名} #{会员号}\r\n" +
                        "#{余额}               #{积分}\r\n" +
                        "[[                  欢迎光临]]\r\n";
            }
            if (StringUtils.isBlank(ticketPrinterTemplate110)) {
                ticketPrinterTemplate110 =
                        "[[                       #{店名}]]\r\n" +
                                "单号：#{单据号}      日期：#{下单时间}\r\n" +
                                "开单人：#{收银员姓名}(#{收银员工号})               导购：#{导购员}\r\n" +
                                "#{客户姓名}\r\n" +
                                "#{会员电话}\r\n" +
                                "#{积分}\r\n" +
                                "#{欠款金额}\r\n" +
                                "#{预付款余额}\r\n" +
                                "----------------------------------------------------------------\r\n" +
                                "商品名称        货号        描述      单价      数量      小计\r\n" +
                                "#item\r\n" +
                                "#{商品名称}（#{条码})    #{颜色尺码}     #{折后价}    #{数量}    #{小计}\r\n" +
                                "#item\r\n" +
                                "----------------------------------------------------------------\r\n" +
                                "应收：#{应收}                            总数：#{总数}\r\n" +
                                "实收：#{实收}    找零：#{找零}          支付：#{支付方式}\r\n" +
                                "----------------------------------------------------------------\r\n" +
                                "地址：#{店址}\r\n" +
                                "----------------------------------------------------------------\r\n" +
                                "退换货说明：如有数量或价格有误，请在收到货后三天内与本店联系，\r\n" +
                                "否则概不负责；包装完好，不脏不影响二次销售的，可凭本单在7个日内\r\n" +
                                "调换，感谢您的支持与配合！\r\n" +
                                "----------------------------------------------------------------\r\n" +
                                "全国技术支持：400-000-0000                            ExampleSoft\r\n" +
                                "----------------------------------------------------------------\r\n";
            }
        } else {
            // With no user option at all, all three receipt templates get defaults. The kitchen
            // and chit templates keep whatever they held before.
            ticketPrinterTemplate = "" +
                    "[[          #{店名}]]\r\n" +
                    "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n" +
                    "牌号：#{牌号} 点送方式：#{点送方式}\r\n" +
                    "单号：#{单据号}\r\n" +
                    "时间：#{下单时间}\r\n" +
                    "--------------------------------\r\n" +
                    "商品名称      折后价  数量  小计\r\n" +
                    "#item\r\n" +
                    "#{商品名称}  #{折后价} #{数量} #{小计}\r\n" +
                    "#item\r\n" +
                    "--------------------------------\r\n" +
                    "原价：#{总计}      总数：#{总数}\r\n" +
                    "现价：#{应收}      支付：#{支付方式}\r\n" +
                    "实收：#{实收}      找零：#{找零}\r\n" +
                    "--------------------------------\r\n" +
                    "#{会员姓名} #{会员号}\r\n" +
                    "#{余额} #{积分}\r\n" +
                    "[[          欢迎光临]]\r\n";

            ticketPrinterTemplate80 = "" +
                    "[[                #{店名}]]\r\n" +
                    "\r\n" +
                    "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n" +
                    "单号：#{单据号}\r\n" +
                    "牌号：#{牌号}  点送方式：#{点送方式}\r\n" +
                    "时间：#{下单时间}\r\n" +
                    "-----------------------------------------------\r\n" +
                    "商品名称          原价   折后价  数量  小计\r\n" +
                    "#item\r\n" +
                    "#{商品名称}  #{单价} #{折后价}  #{数量} #{小计}\r\n" +
                    "#item\r\n" +
                    "-----------------------------------------------\r\n" +
                    "原价：#{总计}                 总数：#{总数}\r\n" +
                    "现价：#{应收}                 支付：#{支付方式}\r\n" +
                    "实收：#{实收}                 找零：#{找零}\r\n" +
                    "-----------------------------------------------\r\n" +
                    "#{会员姓名} #{会员号}\r\n" +
                    "#{余额}               #{积分}\r\n" +
                    "[[                  欢迎光临]]\r\n";

            ticketPrinterTemplate110 =
                    "[[                       #{店名}]]\r\n" +
                            "单号：#{单据号}      日期：#{下单时间}\r\n" +
                            "开单人：#{收银员姓名}(#{收银员工号})               导购：#{导购员}\r\n" +
                            "#{客户姓名}\r\n" +
                            "#{会员电话}\r\n" +
                            "#{积分}\r\n" +
                            "#{欠款金额}\r\n" +
                            "#{预付款余额}\r\n" +
                            "----------------------------------------------------------------\r\n" +
                            "商品名称        货号        描述      单价      数量      小计\r\n" +
                            "#item\r\n" +
                            "#{商品名称}（#{条码})    #{颜色尺码}     #{折后价}    #{数量}    #{小计}\r\n" +
                            "#item\r\n" +
                            "----------------------------------------------------------------\r\n" +
                            "应收：#{应收}                            总数：#{总数}\r\n" +
                            "实收：#{实收}    找零：#{找零}          支付：#{支付方式}\r\n" +
                            "----------------------------------------------------------------\r\n" +
                            "地址：#{店址}\r\n" +
                            "----------------------------------------------------------------\r\n" +
                            "退换货说明：如有数量或价格有误，请在收到货后三天内与本店联系，\r\n" +
                            "否则概不负责；包装完好，不脏不影响二次销售的，可凭本单在7个日内\r\n" +
                            "调换，感谢您的支持与配合！\r\n" +
                            "----------------------------------------------------------------\r\n" +
                            "全国技术支持：400-000-0000                            ExampleSoft\r\n" +
                            "----------------------------------------------------------------\r\n";
        }
    }

    /**
     * Takes the first UserOptionExt row and copies its pre-ticket and delivery templates, filling
     * blanks with defaults. Unlike loadTicketTemplates, it checks only whether rows exist now, not
     * GlobalState.userOptionExt. So with an empty table the defaults are used even if an older
     * option object is still held.
     */
    public static void loadPreTicketTemplates() {
        List<SyncUserOptionExt> list = UserOptionExtDao.getInstance().queryUserOptionExts(null, null);
        if (list.size() > 0) {
            GlobalState.userOptionExt = list.get(0);
            preTicketPrinterTemplate = GlobalState.userOptionExt.getPreTicketPrinterTemplate();
            preTicketPrinterTemplate80 = GlobalState.userOptionExt.getPreTicketPrinterTemplate80();
            deliveryPrinterTemplate = GlobalState.userOptionExt.getDeliveryPrinterTemplate();
            deliveryPrinterTemplate80 = GlobalState.userOptionExt.getDeliveryPrinterTemplate80();

            // The default pre-ticket texts are repeated in the else branch, so both copies must be
            // kept in step.
            if (StringUtils.isBlank(preTicketPrinterTemplate)) {
                preTicketPrinterTemplate = "   [[ #{店名}]]\r\n" +
                        "牌号：[%#{牌号}%]  人数：#{人数}\r\n" +
                        "--------------------------------\r\n" +
                        "商品名称     单价  数量   小计\r\n" +
                        "#item\r\n" +
                        "#{商品名称} #{单价}  #{数量} #{小计}\r\n" +
                        "#{备注}\r\n" +
                        "#item\r\n" +
                        "--------------------------------\r\n" +
                        "原价：#{总计}      总数：#{总数}\r\n" +
                        "现价：#{应收}      \r\n" +
                        "--------------------------------\r\n" +
                        "打印时间：#{打印时间}";
            }

            if (StringUtils.isBlank(preTicketPrinterTemplate80)) {
                preTicketPrinterTemplate80 =
                        "     [[ #{店名}]]\r\n" +
                                "牌号：[%#{牌号}%]           人数：#{人数}\r\n" +
                                "-----------------------------------------------\r\n" +
                                "商品名称            单价    数量      小计\r\n" +
                                "#item\r\n" +
                                "#{商品名称}        #{单价}    #{数量}     #{小计}\r\n" +
                                "#{备注}\r\n" +
                                "#item\r\n" +
                                "----------------------------------------------\r\n" +
                                "原价：#{总计}      总数：#{总数}\r\n" +
                                "现价：#{应收}                                  \r\n" +
                                "-----------------------------------------------\r\n" +
                                "打印时间：#{打印时间}";
            }

            // The delivery templates separate lines with \n alone, while the receipt and
            // pre-ticket templates use \r\n.
            if (StringUtils.isBlank(deliveryPrinterTemplate)) {
                deliveryPrinterTemplate = "     [[ #{店名}]]\n" +
                        "#{外卖平台}\n" +
                        "#{派单序号}\n" +
                        "收银员：#{收银员}\n" +
                        "流水号：#{流水号}\n" +
                        "收货人：[%#{收货人}%]\n" +
                        "#{外卖单号}\n" +
                        "#{送达时间}\n" +
                        "打印时间：#{打印时间}\n" +
                        "#{商品信息}\n" +
                        "总数量：#{总数量}\n" +
                        "#{配送费}\n" +
                        "#{打包费}\n" +
                        "#{其他费用}\n" +
                        "#{积分抵扣}\n" +
                        "付款方式：[[#{付款方式}]]\n" +
                        "合计金额：[[#{合计金额=总金额}]]\n" +
                        "#{分割线}\n" +
                        "[%#{客户电话}%]\n" +
                        "[%#{客户地址}%]\n" +
                        "#{备注}\n";
            }

            if (StringUtils.isBlank(deliveryPrinterTemplate80)) {
                deliveryPrinterTemplate80 = "     [[ #{店名}]]\n" +
                        "#{外卖平台}\n" +
                        "#{派单序号}\n" +
                        "收银员：#{收银员}\n" +
                        "流水号：#{流水号}\n" +
                        "收货人：[%#{收货人}%]\n" +
                        "#{外卖单号}\n" +
                        "#{送达时间}\n" +
                        "打印时间：#{打印时间}\n" +
                        "#{商品信息}\n" +
                        "总数量：#{总数量}\n" +
                        "#{配送费}\n" +
                        "#{打包费}\n" +
                        "#{其他费用}\n" +
                        "#{积分抵扣}\n" +
                        "付款方式：[[#{付款方式}]]\n" +
                        "合计金额：[[#{合计金额=总金额}]]\n" +
                        "#{分割线}\n" +
                        "[%#{客户电话}%]\n" +
                        "[%#{客户地址}%]\n" +
                        "#{备注}\n";
            }
        } else {
            // With no row, all four templates are set to defaults, and GlobalState.userOptionExt
            // is left unchanged.
            preTicketPrinterTemplate = "   [[ #{店名}]]\r\n" +
                    "牌号：[%#{牌号}%]  人数：#{人数}\r\n" +
                    "--------------------------------\r\n" +
                    "商品名称     单价  数量   小计\r\n" +
                    "#item\r\n" +
                    "#{商品名称} #{单价}  #{数量} #{小计}\r\n" +
                    "#{备注}\r\n" +
                    "#item\r\n" +
                    "--------------------------------\r\n" +
                    "原价：#{总计}      总数：#{总数}\r\n" +
                    "现价：#{应收}      \r\n" +
                    "--------------------------------\r\n" +
                    "打印时间：#{打印时间}";

            preTicketPrinterTemplate80 =
                    "     [[ #{店名}]]\r\n" +
                            "牌号：[%#{牌号}%]           人数：#{人数}\r\n" +
                            "-----------------------------------------------\r\n" +
                            "商品名称            单价    数量      小计\r\n" +
                            "#item\r\n" +
                            "#{商品名称}        #{单价}    #{数量}     #{小计}\r\n" +
                            "#{备注}\r\n" +
                            "#item\r\n" +
                            "----------------------------------------------\r\n" +
                            "原价：#{总计}      总数：#{总数}\r\n" +
                            "现价：#{应收}                                  \r\n" +
                            "-----------------------------------------------\r\n" +
                            "打印时间：#{打印时间}";
            deliveryPrinterTemplate = "     [[ #{店名}]]\n" +
                    "#{外卖平台}\n" +
                    "#{派单序号}\n" +
                    "收银员：#{收银员}\n" +
                    "流水号：#{流水号}\n" +
                    "收货人：[%#{收货人}%]\n" +
                    "#{外卖单号}\n" +
                    "#{送达时间}\n" +
                    "打印时间：#{打印时间}\n" +
                    "#{商品信息}\n" +
                    "总数量：#{总数量}\n" +
                    "#{配送费}\n" +
                    "#{打包费}\n" +
                    "#{其他费用}\n" +
                    "#{积分抵扣}\n" +
                    "付款方式：[[#{付款方式}]]\n" +
                    "合计金额：[[#{合计金额=总金额}]]\n" +
                    "#{分割线}\n" +
                    "[%#{客户电话}%]\n" +
                    "[%#{客户地址}%]\n" +
                    "#{备注}\n";

            deliveryPrinterTemplate80 = "     [[ #{店名}]]\n" +
                    "#{外卖平台}\n" +
                    "#{派单序号}\n" +
                    "收银员：#{收银员}\n" +
                    "流水号：#{流水号}\n" +
                    "收货人：[%#{收货人}%]\n" +
                    "#{外卖单号}\n" +
                    "#{送达时间}\n" +
                    "打印时间：#{打印时间}\n" +
                    "#{商品信息}\n" +
                    "总数量：#{总数量}\n" +
                    "#{配送费}\n" +
                    "#{打包费}\n" +
                    "#{其他费用}\n" +
                    "#{积分抵扣}\n" +
                    "付款方式：[[#{付款方式}]]\n" +
                    "合计金额：[[#{合计金额=总金额}]]\n" +
                    "#{分割线}\n" +
                    "[%#{客户电话}%]\n" +
                    "[%#{客户地址}%]\n" +
                    "#{备注}\n";
        }
    }

    /**
     * Loads a second group of store-backed flags, the table number text and the label remark
     * settings. loadAllSettings calls it, and it can also be called alone to refresh just this
     * group.
     */
    public static void loadExtraSettings() {
        enableCashDrawer = SettingsStore.isCashDrawer();
        enableInvoiceNo = SettingsStore.isInvoiceNo();
        enableMemberPoint = SettingsStore.isMemberPoint();
        enableCouponUse = SettingsStore.isCouponUse();
        enableBarcodeScan = SettingsStore.isBarcodeScan();
        enableDoubleCheck = SettingsStore.isDoubleCheck();
        enableAutoPrintTicket = SettingsStore.isAutoPrintTicket();
        enableAutoPrintKitchen = SettingsStore.isAutoPrintKitchen();
        enableTicketPreview = SettingsStore.isTicketPreview();
        int tableNum = SettingsStore.getTableNo();
        // A stored table number of 0 becomes an empty string rather than "0". Any other number,
        // for example 7, becomes "7".
        if (tableNum == 0) {
            tableNoText = "";
        } else {
            tableNoText = "" + tableNum;
        }
        enableLabelAutoPrint = SettingsStore.isLabelAutoPrint();
        enableLabelPreview = SettingsStore.isLabelPreview();
        // 标签备注页保存的备注与内容开关；未保存过时各项都不选（与 R.array.label_content 一一对应）
        labelRemark = SettingsStore.getLabelRemark();
        labelContentFlags = SettingsStore.getLabelContentFlags();
        // The fallback array has one false entry per label_content item, so code indexing
        // labelContentFlags by item position stays within range.
        if (labelContentFlags == null) {
            labelContentFlags = new boolean[PosApplication.getInstance().getResources().getStringArray(R.array.label_content).length];
        }
    }

    /**
     * Pushes the stored area domain configs into ApiUrlConfig, but only when useDispatch is true
     * and the store returns a non-empty list. Otherwise the current domains stay as they are.
     */
    public static void loadDispatchAreaConfigs() {
        LogUtil2.printLong("isUseDispatch = " + useDispatch);
        if (useDispatch) {
            List list = SettingsStore.getAreaDomainConfigs();
            if (ListUtil.isNotEmpty(list)) {
                LogUtil2.printLong("GGGGGG areaDomainConfigs:" + list);
                ApiUrlConfig.updateDomains(list);
            }
        }
    }

    /**
     * Rereads just these two print flags from the store, without running the whole loadAllSettings
     * pass.
     */
    public static void refreshDelayedPrintFlags() {
        enableDelayedPrint = SettingsStore.isDelayedPrint();
        enableSeparateBill = SettingsStore.isSeparateBill();
    }

    /**
     * Returns true only when all five conditions hold. Because && short-circuits from left to
     * right, the null check on the login cashier guards the hasAuth call, and a missing cashier
     * gives false instead of an exception. GlobalState.cashierData must itself be non-null. The
     * last test accepts stored manager function 0 or 1.
     */
    public static boolean hasDispatchPermission() {
        return enableTakeoutPackaging
                && GlobalState.cashierData.getLoginCashier() != null
                && GlobalState.cashierData.getLoginCashier().hasAuth(1393235727077015344L)
                && GlobalState.checkoutContext.sellMode == 1
                && (managerCommFunction == 0 || managerCommFunction == 1);
    }

    /**
     * 餐饮行业（行业 1）：同一道菜可多次点单，退货时收银页的分类要重新载入。
     */
    public static boolean restaurantCanOrderSameDishMultiTime() {
        // industryIndex is -1 until loadAllSettings runs, so this returns false before settings
        // are loaded.
        return industryIndex == 1;
    }

    /**
     * Fills goodsLabelTemplate from labelType 1 and barcodeLabelTemplate from labelType 0. Both
     * are cleared first, so a type with no rows leaves its field null.
     */
    public static void loadLabelTemplates() {
        goodsLabelTemplate = null;
        barcodeLabelTemplate = null;

        // A default template is preferred. If none is marked default, any template of that type is
        // accepted, and the first row returned is used. For example, two type 1 templates with
        // none marked default give the first of the two.
        String whereClause = "labelType=1 AND isDefault=1";
        List<SdkLabelPrintingTemplate> goodsTemplates = LabelPrintTemplateDao.getInstance().queryTemplates(whereClause, null);
        if (goodsTemplates.size() == 0) {
            whereClause = "labelType=1";
            goodsTemplates = LabelPrintTemplateDao.getInstance().queryTemplates(whereClause, null);
        }
        if (goodsTemplates.size() > 0) {
            goodsLabelTemplate = goodsTemplates.get(0);
        }

        // Same two-step lookup for labelType 0, reusing whereClause.
        whereClause = "labelType=0 AND isDefault=1";
        List<SdkLabelPrintingTemplate> barcodeTemplates = LabelPrintTemplateDao.getInstance().queryTemplates(whereClause, null);
        if (barcodeTemplates.size() == 0) {
            whereClause = "labelType=0";
            barcodeTemplates = LabelPrintTemplateDao.getInstance().queryTemplates(whereClause, null);
        }
        if (barcodeTemplates.size() > 0) {
            barcodeLabelTemplate = barcodeTemplates.get(0);
        }
    }

    /**
     * Clears only the in-memory token on the current account. With no account it does nothing.
     */
    public static void clearValririoToken() {
        if (GlobalState.valririoAccount != null) {
            GlobalState.valririoAccount.setValririoTocken(null);
            LogUtil2.logError("settings", "===========tokenUpdate==============");
        }
    }

    /**
     * Only a non-zero stored baud rate index turns the scale flag off. Index 0 leaves the flag as
     * it was, since this method never sets it to true.
     */
    public static void resetScaleFlag() {
        if (SettingsStore.getScaleBaudRateIndex() != 0) {
            SettingsStore.setScaleFlag(false);
        }
    }
}
