/*
 * Settings page fragment that mirrors store, scanner, printer, payment and display options between
 * SettingsStore and the widgets of fragment_setting_general. onCreateView binds the views,
 * registers for bus events, then calls loadSettings to copy stored values into private fields and
 * refreshViews to push those fields into the widgets. Index-valued options are edited in
 * ValueSelector screens opened from onClick. Each is started with a type code that onSettingEvent
 * later matches to update the index and its label. saveSettings reads the widgets back and writes
 * every option to SettingsStore, and does nothing until loadSettings has run.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.ActivityNavigator;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.LaneIDSettingParam;

/**
 * Each index field below selects an entry in the string array for the same topic, loaded in
 * loadSettings. Every index must stay within its array, or refreshViews and onSettingEvent throw
 * ArrayIndexOutOfBoundsException.
 */
public class General extends BaseSettingFragment {

    @Bind(R.id.store_name_et)
    EditText storeNameEt;
    @Bind(R.id.store_address_et)
    EditText storeAddressEt;
    @Bind(R.id.store_phone_et)
    EditText storePhoneEt;
    @Bind(R.id.store_promotion_et)
    EditText storePromotionEt;
    @Bind(R.id.combine_cb)
    CheckBox combineCb;
    @Bind(R.id.net_order_rewarning_cb)
    CheckBox netOrderRewarningCb;
    @Bind(R.id.scan_cb)
    CheckBox scanCb;
    @Bind(R.id.guider_cb)
    CheckBox guiderCb;
    @Bind(R.id.need_barcode_cb)
    CheckBox needBarcodeCb;
    @Bind(R.id.search_auto_add_cb)
    CheckBox searchAutoAddCb;
    @Bind(R.id.online_pay_use_scanner_cb)
    CheckBox onlinePayUseScannerCb;
    @Bind(R.id.use_revolving_cb)
    CheckBox useRevolvingCb;
    @Bind(R.id.symbol_tv)
    TextView symbolTv;
    @Bind(R.id.check_net_printer_by_cmd_cb)
    CheckBox checkNetPrinterByCmdCb;
    @Bind(R.id.receipt_feedback_cb)
    CheckBox receiptFeedbackCb;
    @Bind(R.id.net_type_tv)
    TextView netTypeTv;
    @Bind(R.id.scale_digit_tv)
    TextView scaleDigitTv;
    @Bind(R.id.symbol_ll)
    LinearLayout symbolLl;
    @Bind(R.id.net_type_ll)
    LinearLayout netTypeLl;
    @Bind(R.id.scale_digit_ll)
    LinearLayout scaleDigitLl;
    @Bind(R.id.notify_interval_tv)
    TextView notifyIntervalTv;
    @Bind(R.id.notify_interval_ll)
    LinearLayout notifyIntervalLl;
    @Bind(R.id.product_show_type_tv)
    TextView productShowTypeTv;
    @Bind(R.id.main_product_show_type_ll)
    LinearLayout mainProductShowTypeLl;
    @Bind(R.id.textView)
    TextView textView;
    @Bind(R.id.payment_config_tv)
    TextView paymentConfigTv;
    @Bind(R.id.payment_config_ll)
    LinearLayout paymentConfigLl;
    @Bind(R.id.guider_notice_cb)
    CheckBox guiderNoticeCb;

    @Bind(R.id.customer_birthday_tv)
    TextView customerBirthdayTv;
    @Bind(R.id.customer_birthday_cb)
    CheckBox customerBirthdayCb;

    @Bind(R.id.shelf_life_tv)
    TextView shelfLifeTv;
    @Bind(R.id.shelf_life_cb)
    CheckBox shelfLifeCb;

    @Bind(R.id.use_external_scan_ll)
    LinearLayout useExternalScanLl;
    @Bind(R.id.external_scan_cb)
    CheckBox euseExternalScanCb;

    @Bind(R.id.customer_birthday_ll)
    LinearLayout customerBirthdayLl;

    @Bind(R.id.shelf_life_ll)
    LinearLayout shelfLifeLl;
    @Bind(R.id.max_error_amount_tv)
    TextView maxErrorAmountTv;
    @Bind(R.id.max_error_amount_ll)
    LinearLayout maxErrorAmountLl;

    @Bind(R.id.tyro_ll)
    LinearLayout tyroLl;
    @Bind(R.id.tyro_cb)
    CheckBox tyroCb;
    @Bind(R.id.tyro_pair_ll)
    LinearLayout tyroPairLl;

    @Bind(R.id.tyro_surcharge_cb)
    CheckBox tyroSurchargeCb;

    @Bind(R.id.tyro_logging_ll)
    LinearLayout tyroLoggingLl;

    @Bind(R.id.tyro_surcharge_ll)
    LinearLayout tyroSurchargeLl;

    @Bind(R.id.world_pay_ll)
    LinearLayout world_pay_ll;
    @Bind(R.id.laneId_tv)
    TextView laneId_tv;
    @Bind(R.id.ticket_save_time_ll)
    LinearLayout ticketSaveTimeLl;
    @Bind(R.id.ticket_save_time_tv)
    TextView ticketSaveTimeTv;
    @Bind(R.id.alipay_brush_face_cb)
    CheckBox alipayBrushFaceCb;
    @Bind(R.id.alipay_brush_face_ll)
    LinearLayout alipayBrushFaceLl;

    @Bind(R.id.wholesale_mode_ll)
    LinearLayout wholesaleModeLl;
    @Bind(R.id.wholesale_mode_cb)
    CheckBox wholesaleModeCb;

    @Bind(R.id.pay_voice_ll)
    LinearLayout payVoiceLl;
    @Bind(R.id.pay_voice_cb)
    CheckBox payVoiceCb;

    @Bind(R.id.tyro_receipt_ll)
    LinearLayout tyro_receipt_ll;
    @Bind(R.id.tyro_receipt_cb)
    CheckBox tyro_receipt_cb;

    @Bind(R.id.tyro_report_ll)
    LinearLayout tyroReportLl;

    @Bind(R.id.pay_on_main_ll)
    LinearLayout payOnMainLl;

    @Bind(R.id.pay_on_main_cb)
    CheckBox payOnMainCb;


    /**
     * Set by loadSettings and never cleared in this class. saveSettings checks it so it cannot
     * read widgets or write default field values before the first load.
     */
    private boolean isInited = false;
    private int pageIndex = 0;

    /**
     * These are working copies of the settings. loadSettings fills them from SettingsStore and
     * refreshViews shows them. saveSettings overwrites the checkbox and text ones from the widgets
     * before writing all of them back.
     */
    private String storeName;
    private String storeAddress;
    private String storePhone;
    private String storePromotion;
    private boolean combine;
    private boolean guider;
    private boolean needBarcode;
    private boolean guiderNotice;
    /**
     * Kept as an int but shown as a checkbox. 0 shows unchecked and any other value shows checked,
     * and saveSettings writes back 1 or 0. For example, a stored 2 shows checked and is saved as
     * 1.
     */
    private int scanIndex;
    private boolean searchAutoAdd;
    /**
     * Also an int flag, but the checkbox is checked only when the value equals exactly 1. A stored
     * 2 shows unchecked and is saved as 0 unless the user checks the box.
     */
    private int onlinePayUseScanner;
    private boolean useRevolving;
    private boolean netPrinterByCmd;
    private boolean receiptFeedback;
    private boolean customerBirthday;
    private boolean shelfLife;
    /**
     * Loaded from SettingsStore only for the company value that shows its row; otherwise it keeps
     * false. saveSettings still writes the checkbox state either way.
     */
    private boolean externalScan;
    private boolean tyro;
    private boolean tyroSurcharge;
    private boolean tyroReceipt;
    private boolean wholesaleMode;
    private boolean payVoice;
    private boolean payOnMain;

    /**
     * The index fields change only through loadSettings and onSettingEvent, never from a widget,
     * so saveSettings writes whatever the last of those left. autoPrintFlag has no widget here: it
     * is loaded and written back unchanged.
     */
    private int currencySymbolIndex;
    private int netTypeIndex;
    private boolean autoPrintFlag;
    private int scaleDigitIndex;
    private int notifyIntervalIndex;
    private int ticketSaveTimeIndex;
    private int productShowTypeIndex;
    private int customerBirthdayRangeIndex;
    private int shelfLifeWarnIndex;
    private boolean alipayBrushFace;

    /**
     * Loaded from resources in loadSettings. The same array is passed to ValueSelector together
     * with the current index, so an index in a SettingEvent refers to the same positions.
     */
    private String[] currencySymbols;
    private String[] netTypes;
    private String[] scaleDigitTypes;
    private String[] notifyIntervalTimes;
    private String[] ticketSaveTimes;
    private String[] productShowTypes;
    private String[] customerBirthdayRanges;
    private String[] shelfLifeWarnRanges;

    public boolean allowsBack() {
        return true;
    }

    @Override
    public void saveSettings() {
        // Until loadSettings runs, the fields hold Java defaults. Returning early keeps those
        // defaults from overwriting stored settings.
        if (!isInited) {
            return;
        }

        // Widgets are read first so the fields match what the user sees. Index fields are left
        // alone because onSettingEvent has already updated them.
        storeName = storeNameEt.getText().toString();
        storeAddress = storeAddressEt.getText().toString();
        storePhone = storePhoneEt.getText().toString();
        storePromotion = storePromotionEt.getText().toString();
        combine = combineCb.isChecked();
        needBarcode = needBarcodeCb.isChecked();
        guider = guiderCb.isChecked();
        guiderNotice = guiderNoticeCb.isChecked();
        scanIndex = scanCb.isChecked() ? 1 : 0;
        searchAutoAdd = searchAutoAddCb.isChecked();
        onlinePayUseScanner = onlinePayUseScannerCb.isChecked() ? 1 : 0;
        useRevolving = useRevolvingCb.isChecked();
        netPrinterByCmd = checkNetPrinterByCmdCb.isChecked();
        receiptFeedback = receiptFeedbackCb.isChecked();
        customerBirthday = customerBirthdayCb.isChecked();
        shelfLife = shelfLifeCb.isChecked();
        externalScan = euseExternalScanCb.isChecked();
        tyro = tyroCb.isChecked();
        tyroSurcharge = tyroSurchargeCb.isChecked();
        alipayBrushFace = alipayBrushFaceCb.isChecked();
        wholesaleMode = wholesaleModeCb.isChecked();
        payVoice = payVoiceCb.isChecked();
        tyroReceipt = tyro_receipt_cb.isChecked();
        payOnMain = payOnMainCb.isChecked();

        // Every option is written, including those whose rows are hidden. Hidden options therefore
        // keep the checkbox state that refreshViews gave them.
        SettingsStore.setStoreName(storeName);
        SettingsStore.setStoreAddress(storeAddress);
        SettingsStore.setStorePhone(storePhone);
        SettingsStore.setStorePromotion(storePromotion);
        SettingsStore.setCombine(combine);
        SettingsStore.setGuider(guider);
        SettingsStore.setGuiderNotice(guiderNotice);
        SettingsStore.setNeedBarcode(needBarcode);
        SettingsStore.setScanIndex(scanIndex);
        SettingsStore.setSearchAutoAdd(searchAutoAdd);
        SettingsStore.setOnlinePayUseScanner(onlinePayUseScanner);
        SettingsStore.setUseRevolving(useRevolving);
        SettingsStore.setCurrencySymbolIndex(currencySymbolIndex);
        SettingsStore.setNetPrinterByCmd(netPrinterByCmd);
        SettingsStore.setReceiptFeedback(receiptFeedback);
        SettingsStore.setNetTypeIndex(netTypeIndex);
        SettingsStore.setAutoPrintFlag(autoPrintFlag);
        SettingsStore.setScaleDigitIndex(scaleDigitIndex);
        SettingsStore.setNotifyIntervalIndex(notifyIntervalIndex);
        SettingsStore.setTicketSaveTimeIndex(ticketSaveTimeIndex);
        SettingsStore.setProductShowTypeIndex(productShowTypeIndex);
        SettingsStore.setCustomerBirthdayRangeIndex(customerBirthdayRangeIndex);
        SettingsStore.setCustomerBirthday(customerBirthday);
        SettingsStore.setShelfLifeWarnIndex(shelfLifeWarnIndex);
        SettingsStore.setShelfLife(shelfLife);
        SettingsStore.setExternalScan(externalScan);
        // Turning combine off also clears the combine sub-option in SettingsStore. Turning it on
        // leaves the sub-option as it was.
        if (!combine) {
            SettingsStore.setCombineSubOption(false);
        }
        SettingsStore.setTyro(tyro);
        SettingsStore.setTyroSurcharge(tyroSurcharge);
        SettingsStore.setAlipayBrushFace(alipayBrushFace);
        SettingsStore.setWholesaleMode(wholesaleMode);
        SettingsStore.setPayVoice(payVoice);
        SettingsStore.setTyroReceipt(tyroReceipt);
        SettingsStore.setCurrencySymbolIndex(currencySymbolIndex);
        SettingsStore.setPayOnMain(payOnMain);


    }

    @Override
    protected void loadSettings() {
        // Retaining the instance keeps these fields while the view is rebuilt. isInited is set
        // here so saveSettings works from this point on.
        this.setRetainInstance(true);
        isInited = true;

        // The arrays must be loaded before refreshViews indexes them with the values read below.
        currencySymbols = getResources().getStringArray(R.array.currency_symbol);
        netTypes = getResources().getStringArray(R.array.net_type);
        scaleDigitTypes = getResources().getStringArray(R.array.scale_digit_type);
        notifyIntervalTimes = getResources().getStringArray(R.array.notify_interval_times);
        ticketSaveTimes = getResources().getStringArray(R.array.ticket_save_times);
        productShowTypes = getResources().getStringArray(R.array.product_show_types);
        customerBirthdayRanges = getResources().getStringArray(R.array.customer_birthday_range);
        shelfLifeWarnRanges = getResources().getStringArray(R.array.shelf_life_warn_range);

        storeName = SettingsStore.getStoreName();
        storeAddress = SettingsStore.getStoreAddress();
        storePhone = SettingsStore.getStorePhone();
        storePromotion = SettingsStore.getStorePromotion();
        combine = SettingsStore.isCombine();
        guider = SettingsStore.isGuider();
        guiderNotice = SettingsStore.isGuiderNotice();
        needBarcode = SettingsStore.isNeedBarcode();
        scanIndex = SettingsStore.getScanIndex();
        searchAutoAdd = SettingsStore.isSearchAutoAdd();
        onlinePayUseScanner = SettingsStore.getOnlinePayUseScanner();
        useRevolving = SettingsStore.isUseRevolving();
        currencySymbolIndex = SettingsStore.getCurrencySymbolIndex();
        netPrinterByCmd = SettingsStore.isNetPrinterByCmd();
        receiptFeedback = SettingsStore.isReceiptFeedback();
        netTypeIndex = SettingsStore.getNetTypeIndex();
        autoPrintFlag = SettingsStore.getAutoPrintFlag();
        scaleDigitIndex = SettingsStore.getScaleDigitIndex();
        notifyIntervalIndex = SettingsStore.getNotifyIntervalIndex();
        ticketSaveTimeIndex = SettingsStore.getTicketSaveTimeIndex();
        productShowTypeIndex = SettingsStore.getProductShowTypeIndex();
        customerBirthdayRangeIndex = SettingsStore.getCustomerBirthdayRangeIndex();
        customerBirthday = SettingsStore.isCustomerBirthday();
        shelfLifeWarnIndex = SettingsStore.getShelfLifeWarnIndex();
        shelfLife = SettingsStore.isShelfLife();

        //sunmiT1mini 独立扫码头
        if (AppSettings.company.equals("sunmiT1mini")) {
            // Touching this view means loadSettings must run after ButterKnife.bind. refreshViews
            // later checks this visibility to decide whether to apply externalScan.
            useExternalScanLl.setVisibility(View.VISIBLE);
            externalScan = SettingsStore.isExternalScan();
        }

        // These three are loaded for every company, although refreshViews shows their widgets for
        // only one company value.
        tyro = SettingsStore.isTyro();
        tyroSurcharge = SettingsStore.isTyroSurcharge();
        tyroReceipt = SettingsStore.isTyroReceipt();

        //WorldPay
        if (AppSettings.company.equals("worldpay")) {
            // For this company value, the row is shown and a JSON string from SettingsStore is
            // parsed into LaneIDSettingParam. Its lane id is turned into text by concatenation
            // with an empty string.
            world_pay_ll.setVisibility(View.VISIBLE);
            String laneIdSettings = SettingsStore.getLaneIdSettings();


            LaneIDSettingParam laneIDSettingParam = JsonUtil.getInstance().fromJson(laneIdSettings, LaneIDSettingParam.class);
            laneId_tv.setText("" + laneIDSettingParam.getLaneId());
        }

        alipayBrushFace = SettingsStore.isAlipayBrushFace();
        wholesaleMode = SettingsStore.isWholesaleMode();
        payVoice = SettingsStore.isPayVoice();
        payOnMain = SettingsStore.isPayOnMain();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters. The views are bound before loadSettings touches one, and loadSettings
        // fills the arrays and fields before refreshViews reads them. Registering here lets
        // onSettingEvent update the widgets of this view.
        rootView = inflater.inflate(R.layout.fragment_setting_general, container, false);
        ButterKnife.bind(this, rootView);

        registerBus();

        loadSettings();
        refreshViews();

        if ("vellerelERP".equals(AppSettings.company)) {
            // The payment config row is hidden for this company value, so its onClick case cannot
            // be reached from the screen.
            paymentConfigLl.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Pushes the fields into the widgets. It runs on every new view, so a retained fragment shows
     * its unsaved index choices again.
     */
    protected void refreshViews() {
        storeNameEt.setText(storeName);
        storeAddressEt.setText(storeAddress);
        storePhoneEt.setText(storePhone);
        storePromotionEt.setText(storePromotion);
        combineCb.setChecked(combine);
        guiderCb.setChecked(guider);
        guiderNoticeCb.setChecked(guiderNotice);
        needBarcodeCb.setChecked(needBarcode);
        searchAutoAddCb.setChecked(searchAutoAdd);
        onlinePayUseScannerCb.setChecked(onlinePayUseScanner == 1);
        useRevolvingCb.setChecked(useRevolving);

        // These labels index their arrays directly with stored values. A stored index of 3 into a
        // three-entry array throws here.
        symbolTv.setText(currencySymbols[currencySymbolIndex]);
        checkNetPrinterByCmdCb.setChecked(netPrinterByCmd);
        receiptFeedbackCb.setChecked(receiptFeedback);
        netTypeTv.setText(netTypes[netTypeIndex]);
        scaleDigitTv.setText(scaleDigitTypes[scaleDigitIndex]);

        if (scanIndex == 0) {
            scanCb.setChecked(false);
        } else {
            scanCb.setChecked(true);
        }

        productShowTypeTv.setText(productShowTypes[productShowTypeIndex]);

        notifyIntervalTv.setText(notifyIntervalTimes[notifyIntervalIndex]);

        ticketSaveTimeTv.setText(ticketSaveTimes[ticketSaveTimeIndex]);

        // The label is rebuilt with its value highlighted, and the checkbox state is applied
        // separately.
        refreshCustomerBirthdayText();
        customerBirthdayCb.setChecked(customerBirthday);

        refreshShelfLifeText();
        shelfLifeCb.setChecked(shelfLife);

        // The checkbox is set only when loadSettings made the row visible, so for other companies
        // it keeps its layout default.
        if (useExternalScanLl.getVisibility() == View.VISIBLE) {
            euseExternalScanCb.setChecked(externalScan);
        }

        alipayBrushFaceCb.setChecked(alipayBrushFace);

        // For this company value, the related rows appear and three checkboxes get listeners that
        // write to SettingsStore on every change, so these persist at once instead of waiting for
        // saveSettings. The listeners are attached after setChecked, so setting the initial state
        // triggers no write.
        if ("tyro".equals(AppSettings.company)) {
            tyroReportLl.setVisibility(View.VISIBLE);
            tyroLl.setVisibility(View.VISIBLE);
            tyroPairLl.setVisibility(View.VISIBLE);
            tyroCb.setChecked(tyro);
            tyroLoggingLl.setVisibility(View.VISIBLE);
            tyroSurchargeLl.setVisibility(View.VISIBLE);
            tyroSurchargeCb.setChecked(tyroSurcharge);
            tyro_receipt_ll.setVisibility(View.VISIBLE);
            tyro_receipt_cb.setChecked(tyroReceipt);
            tyroCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsStore.setTyro(isChecked);
                }
            });

            tyroSurchargeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsStore.setTyroSurcharge(isChecked);
                }
            });

            tyro_receipt_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsStore.setTyroReceipt(isChecked);
                }
            });
        }


        // The wholesale mode row is shown for industry indices 0, 2, 4 and 5 and hidden for every
        // other index; index 3, for example, hides it. The checkbox state is set either way.
        if (AppSettings.industryIndex == 0 || AppSettings.industryIndex == 2 || AppSettings.industryIndex == 4 || AppSettings.industryIndex == 5) {
            wholesaleModeLl.setVisibility(View.VISIBLE);
        } else {
            wholesaleModeLl.setVisibility(View.GONE);
        }
        wholesaleModeCb.setChecked(wholesaleMode);

        payVoiceCb.setChecked(payVoice);
        payOnMainCb.setChecked(payOnMain);
        payOnMainLl.setVisibility(AppSettings.industryIndex == 0 ? View.VISIBLE : View.GONE);



    }

    public General() {
        // Required empty public constructor
    }

    @OnClick({R.id.symbol_ll, R.id.net_type_ll, R.id.scale_digit_ll, R.id.notify_interval_ll, R.id.main_product_show_type_ll, R.id.payment_config_ll
            , R.id.customer_birthday_ll, R.id.shelf_life_ll, R.id.max_error_amount_ll, R.id.tyro_pair_ll, R.id.world_pay_ll, R.id.tyro_logging_ll, R.id.ticket_save_time_ll
            , R.id.tyro_receipt_ll, R.id.tyro_report_ll})
    public void onClick(View v) {
        // Each selector row sets the title and swaps in a ValueSelector with a type code, the
        // choices and the current index. onSettingEvent handles the same codes: 7 currency, 8 net
        // type, 9 scale digit, 16 notify interval, 32 ticket save time, 20 product show type, 25
        // birthday range, 26 shelf life. The casts require the host activity to be a
        // SettingActivity.
        switch (v.getId()) {
            //币种符号
            case R.id.symbol_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.currency_symbol);
                ValueSelector currencySymbolSelectFragment = ValueSelector.newInstance(7, currencySymbols, currencySymbolIndex);
                ((SettingActivity) getActivity()).replaceFragment(currencySymbolSelectFragment);
                break;
            case R.id.net_type_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.net_type);
                ValueSelector netTypeSelectFragment = ValueSelector.newInstance(8, netTypes, netTypeIndex);
                ((SettingActivity) getActivity()).replaceFragment(netTypeSelectFragment);

                break;
            //秤 数字
            case R.id.scale_digit_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.scale_digit);
                ValueSelector scaleDigitFragment = ValueSelector.newInstance(9, scaleDigitTypes, scaleDigitIndex);
                ((SettingActivity) getActivity()).replaceFragment(scaleDigitFragment);
                break;
            case R.id.notify_interval_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.notify_interval);
                ValueSelector notifyIntervalFragment = ValueSelector.newInstance(16, notifyIntervalTimes, notifyIntervalIndex);
                ((SettingActivity) getActivity()).replaceFragment(notifyIntervalFragment);
                break;
            case R.id.ticket_save_time_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.local_ticket_save_datetime);
                ValueSelector ticketSaveTimeFragment = ValueSelector.newInstance(32, ticketSaveTimes, ticketSaveTimeIndex);
                ((SettingActivity) getActivity()).replaceFragment(ticketSaveTimeFragment);
                break;
            case R.id.main_product_show_type_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.product_show_type);
                ValueSelector productShowTypeSelectFragment = ValueSelector.newInstance(20, productShowTypes, productShowTypeIndex);
                ((SettingActivity) getActivity()).replaceFragment(productShowTypeSelectFragment);
                break;

            //支付相关
            case R.id.payment_config_ll:
                // When OEM pay methods are configured, the method list opens. Otherwise a toast
                // appears only if the version name is at or above the literal, compared part by
                // part, and nothing happens below it.
                if(ListUtil.isNotEmpty(PosApplication.hardwareManager.getPayMethods())) {
                    ((SettingActivity) getActivity()).setTitle(R.string.payment_config);
                    OemPayMethodSetFragment oemPayMethodSetFragment = new OemPayMethodSetFragment();
                    ((SettingActivity) getActivity()).replaceFragment(oemPayMethodSetFragment);
                } else if (KeyboardUtil.compareVersions(KeyboardUtil.getVersionName(), "2.5.8.2")>=0){
                    showToast(getString(R.string.payment_setting));
                }
                break;
            case R.id.customer_birthday_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.customer_birthday_notification);
                ValueSelector customerBirthdayRangeFragment = ValueSelector.newInstance(25, customerBirthdayRanges, customerBirthdayRangeIndex);
                ((SettingActivity) getActivity()).replaceFragment(customerBirthdayRangeFragment);
                break;
            case R.id.shelf_life_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.customer_birthday_notification);
                ValueSelector shelfLifeWarnRangeFragment = ValueSelector.newInstance(26, shelfLifeWarnRanges, shelfLifeWarnIndex);
                ((SettingActivity) getActivity()).replaceFragment(shelfLifeWarnRangeFragment);
                break;
            case R.id.max_error_amount_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.max_amount_error_warn);
                MaxAmountErrorSetFragment maxAmountErrorSetFragment = new MaxAmountErrorSetFragment();
                ((SettingActivity) getActivity()).replaceFragment(maxAmountErrorSetFragment);
                break;
            // These three rows open the same fragment class. They differ only in the mode passed
            // (1, 2 or 3) and the title.
            case R.id.tyro_pair_ll:
                ((SettingActivity) getActivity()).setTitle("Pairing a Tyro terminal with iClient");
                TyroPairTerminalFragment tyroPairTerminalFragment = TyroPairTerminalFragment.newInstance(1);
                ((SettingActivity) getActivity()).replaceFragment(tyroPairTerminalFragment);
                break;

            case R.id.tyro_logging_ll:
                ((SettingActivity) getActivity()).setTitle("Access to Tyro logging page");
                TyroPairTerminalFragment tyroLoggingFragment = TyroPairTerminalFragment.newInstance(2);
                ((SettingActivity) getActivity()).replaceFragment(tyroLoggingFragment);
                break;

            case R.id.tyro_report_ll:
                ((SettingActivity) getActivity()).setTitle("End of Day Tyro Reporting");
                TyroPairTerminalFragment tyroReportFragment = TyroPairTerminalFragment.newInstance(3);
                ((SettingActivity) getActivity()).replaceFragment(tyroReportFragment);
                break;

            case R.id.world_pay_ll:

                // Opens a separate activity through ActivityNavigator, with no title change. A
                // later type 31 event updates the lane id label in onSettingEvent.
                ActivityNavigator.openWorldpaySettings((BaseActivity) this.getActivity());

                break;
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Formats the chosen range into the template string and colors the value inside it. The start
     * is the first occurrence of the value in the formatted text.
     */
    private void refreshCustomerBirthdayText() {
        String day = customerBirthdayRanges[customerBirthdayRangeIndex];
        String d = getString(R.string.customer_birthday_range_set, day);
        SpannableStringBuilder str = new SpannableStringBuilder(d);

        int keyStartIndex = d.indexOf(day);
        // The highlight covers one character for indices 0 to 7 and two characters from index 8
        // up. For example, index 9 with the value at offset 4 colors offsets 4 and 5.
        int keyLength = customerBirthdayRangeIndex >= 8 ? 2 : 1;
        str.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.pp_blue)), keyStartIndex, keyStartIndex + keyLength, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        customerBirthdayTv.setText(str);
    }

    /**
     * Builds the label the same way as refreshCustomerBirthdayText, with its own template and
     * color.
     */
    private void refreshShelfLifeText() {
        String day = shelfLifeWarnRanges[shelfLifeWarnIndex];
        String d = getString(R.string.shelf_life_range_set, day);
        SpannableStringBuilder str = new SpannableStringBuilder(d);

        int keyStartIndex = d.indexOf(day);
        // Here the two-character highlight starts at index 7, so index 6 colors one character and
        // index 7 colors two.
        int keyLength = shelfLifeWarnIndex >= 7 ? 2 : 1;
        str.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.pp_blue)), keyStartIndex, keyStartIndex + keyLength, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        shelfLifeTv.setText(str);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are cleared after the base class teardown. With a retained instance, the next
        // onCreateView binds them again to a fresh view.
        ButterKnife.unbind(this);
    }

    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        LogUtil2.printLong("General onSettingEvent");
        int type = event.getType();
        if (type == 7) {
            currencySymbolIndex = event.getValueInt();
            symbolTv.setText(currencySymbols[currencySymbolIndex]);
        }

        if (type == 8) {
            netTypeIndex = event.getValueInt();
            netTypeTv.setText(netTypes[netTypeIndex]);
        }

        if (type == 9) {
            scaleDigitIndex = event.getValueInt();
            scaleDigitTv.setText(scaleDigitTypes[scaleDigitIndex]);
        }

        if (type == 16) {
            notifyIntervalIndex = event.getValueInt();
            notifyIntervalTv.setText(notifyIntervalTimes[notifyIntervalIndex]);
        }
        if (type == 32) {
            ticketSaveTimeIndex = event.getValueInt();
            ticketSaveTimeTv.setText(ticketSaveTimes[ticketSaveTimeIndex]);
        }
        if (type == 20) {
            productShowTypeIndex = event.getValueInt();
            productShowTypeTv.setText(productShowTypes[productShowTypeIndex]);
        }

        // Types 25 and 26 rebuild the highlighted label instead of setting plain text.
        if (type == 25) {
            customerBirthdayRangeIndex = event.getValueInt();
            refreshCustomerBirthdayText();
        }

        if (type == 26) {
            shelfLifeWarnIndex = event.getValueInt();
            refreshShelfLifeText();
        }

        // Type 31 carries a string that is shown as the lane id label as-is. It updates no field,
        // so saveSettings does not write it.
        if (type == 31) {
            laneId_tv.setText(event.getValueString());
        }
    }

}
