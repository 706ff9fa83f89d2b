/*
 * Runs the self-checkout sale screen. Scanned codes typed into keywordEt go through
 * searchKeywords, which adds products to GlobalState.checkoutContext, starts a scan-code payment,
 * or looks up a member. The shared cart in checkoutContext.sellingData drives refreshView and the
 * weight check. Payments end in doPayment, which builds a TicketUtil ticket and opens the success
 * or fail activity; onActivityResult then resets the sale. Network replies, cart recalculations,
 * scale weights and device states arrive as Otto events through the @Subscribe methods. When
 * isSinochemoil is set, a serial card reader is polled about once a second, and a reader thread
 * turns its replies into stored-value payments.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.cart.OperationCallback;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CashierHandover;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.serial.SerialPortManager;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.BlindHandoverDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.MessageDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.HandoverActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.activity.product.FlowSyncListActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.SoundPlayer;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.CircleImageView;
import cn.valririo.www.vo.CashierInputAmount;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.api.ApiRequestByteArray;
import com.android.volley.api.ApiRequestParams;
import com.squareup.otto.Subscribe;

import hardware.printer.PrinterRegistry;
import hardware.scale.HexWeightScale;
import hardware.scale.ScaleFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class SelfMainActivity extends BaseActivity {
    private SelfSaleProductAdapter saleAdapter;
    private SdkCustomer loginCustomer;
    /**
     * Set when a member's balance covers the cart. The next CaculateEvent seen by refrushResult
     * clears it and pays with the stored-value method instead of only refreshing the view.
     */
    private boolean storedValuePending = false;
    /**
     * Pay method name chosen in scanPosPay. onHttpRespond passes it to doPayment when the
     * scan-code check succeeds, so it carries the choice across the asynchronous request.
     */
    private String payName;
    /**
     * Time in milliseconds of the last touch or scan; scheduleFlushCheck measures idle time from
     * it.
     */
    private long lastActivityTime;
    private String logoutDatetime;
    /**
     * Keeps the TicketUtil of the latest doPayment so the asynchronous submitOnline callback can
     * print its receipts.
     */
    private TicketUtil payManager;
    /**
     * Ticket produced by the last checkout. goSuccessPage hands it to SelfPaySuccessActivity as
     * the soldTicket extra.
     */
    Ticket ticket;
    //实际的误差值
    BigDecimal diffWeight;
    //设置的误差值
    BigDecimal rangeWeight;
    private BigDecimal lastWeight = BigDecimal.ZERO; //电子秤读取的重量卫lastWeight   根据这个来计算误差值
    private HexWeightScale scale;
    /**
     * Set by checkWeightMismatch when the expected cart weight is below the scale reading. It
     * chooses CMD_SHOW_NEGATIVE over CMD_SHOW_OVER.
     */
    boolean negativeDiff = false;

    /**
     * Value decoded from a 13-character scale barcode. handleScaleBarcode sets it and
     * buildWeightedProduct reads it, and each successful path resets it to null once used.
     */
    public BigDecimal scaleAmount;

    @Bind(R.id.content_ll)
    LinearLayout contentLl;
    @Bind(R.id.title_ll)
    LinearLayout titleLl;
    @Bind(R.id.sinochemoil_ll)
    LinearLayout sinochemoilLl;
    @Bind(R.id.nothing_rl)
    RelativeLayout nothingRl;
    @Bind(R.id.sale_ls)
    ListView saleLs;
    @Bind(R.id.clear_tv)
    TextView clearTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.qupi_tv)
    TextView quPiTv;
    @Bind(R.id.test_ll)
    LinearLayout testLl;
    @Bind(R.id.buy_process_rl)
    RelativeLayout buyProcessRl;
    @Bind(R.id.total_num_tv)
    TextView totalNumTv;

    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.customer_civ)
    CircleImageView customerCir;
    @Bind(R.id.cutomer_name_tv)
    TextView customerNameTv;
    @Bind(R.id.customer_pay_amount)
    TextView customerPayAmount;
    @Bind(R.id.balance_tv)
    TextView balanceTv;
    @Bind(R.id.confirm_pay_tv)
    TextView confirmPayTv;
    @Bind(R.id.pay_step_ll)
    LinearLayout payStepLl;
    @Bind(R.id.vip_tv)
    TextView vipTv;
    @Bind(R.id.net_state_iv)
    ImageView netStateIv;
    @Bind(R.id.tv_test)
    TextView tv_test;
    @Bind(R.id.tv_test2)
    TextView tv_test2;

    private MenuPopup menuDialog;
    private AlphaAnimation blinkAnimation;

    /**
     * Handler message codes. msgScaleOn makes handler send CMD_SHOW_ITEM to the scale, and
     * msgScaleOff sends CMD_SHOW_TOTAL.
     */
    private final int msgScaleOn = 1322;
    private final int msgScaleOff = 1323;
    private LoadingDialog loadingDialog;

    /**
     * Guard flags so goSuccessPage and goFailPage each open their activity only once.
     * onActivityResult and resetSale clear them.
     */
    boolean payPending = false;
    boolean failPending = false;
    /**
     * True when AppSettings.company matches the literal checked in onCreate. It switches the
     * empty-cart panel, adds confirmation dialogs and sounds, and enables the serial card reader
     * and the idle reset.
     */
    boolean isSinochemoil = false;
    /**
     * Created with the constructing thread's looper. It turns the delayed messages queued by the
     * tare button into scale display commands.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgScaleOn:
                    sendScaleCommand(HexWeightScale.CMD_SHOW_ITEM);
                    break;
                case msgScaleOff:
                    sendScaleCommand(HexWeightScale.CMD_SHOW_TOTAL);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's restored flag ends setup before the layout is set, so none of the views,
        // listeners or scale below exist in that case.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_selfmain);
        ButterKnife.bind(this);
        registerBus();
        AppSettings.managerCommFunction = 5;
        // inSalePage marks this screen as the sale page. It is cleared when a finished handover
        // leaves for cashier login.
        GlobalState.inSalePage = true;

        if ("sinochemoil".equals(AppSettings.company)) {
            isSinochemoil = true;
            vipTv.setText(getString(R.string.employee_card));
        }

        // TYPE_NULL stops the soft keyboard from editing the field. Scanned text arrives as key
        // events, and the enter key handled below submits it.
        keywordEt.setInputType(InputType.TYPE_NULL);
        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any of the three enter keys submits. Both the down and up events are consumed so
                // enter never reaches the field, but only the down event triggers a search.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // While keys are locked or the master-sale check blocks, the key is
                        // swallowed and the typed text stays in the field until focusKeyword next
                        // clears it.
                        if (KeyboardUtil.isKeyLocked()) {
                            return true;
                        }

                        if (GlobalState.checkoutContext.checkMasterSaleBlocked()) {
                            showShortToastById(R.string.manager_account_can_not_sale);
                            return true;
                        }

                        // Quotes, line breaks and all spaces are stripped before escaping; for
                        // example, a scan of "69 012 345" followed by a newline becomes 69012345.
                        // Only a result that StringUtils.isValidString accepts is searched.
                        String keyword = keywordEt.getText().toString().trim().replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "").trim().replace(" ", "");
                        keyword = StringUtils.escapeSpecialChars(keyword);
                        if (StringUtils.isValidString(keyword)) {
                            searchKeywords(keyword);
                        }
                    }

                    return true;
                }

                return false;
            }
        });

        // Long-pressing either empty-cart panel refreshes the flow sync count and opens the admin
        // menu. Which panel is visible depends on isSinochemoil (see setEmptyState).
        nothingRl.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                MessageHelper.refreshFlowSyncCount();
                showMenu();
                return false;
            }
        });

        sinochemoilLl.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                MessageHelper.refreshFlowSyncCount();
                showMenu();
                return false;
            }
        });

        // Long press on the process banner toggles the weight debug panel and the tare button.
        // Each one flips its own current visibility.
        buyProcessRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                testLl.setVisibility(testLl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                quPiTv.setVisibility(quPiTv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return false;
            }
        });

        // The initial layout follows whatever the shared cart already holds, so items added
        // earlier show on arrival.
        setEmptyState(GlobalState.checkoutContext.sellingData.resultPlus.size() > 0 ? false : true);

        // Only scale type 8 creates a HexWeightScale. Otherwise scale stays null and
        // sendScaleCommand does nothing.
        if (AppSettings.scaleType == 8) {
            scale = (HexWeightScale) ScaleFactory.createScale();
            scale.startReading();
        }
    }


    @Override
    protected boolean onFirstWindowFocus() {
        // The serial card reader is opened only on the first window focus and only in
        // isSinochemoil mode.
        if (isSinochemoil) {
            initSerialPort();//初始化串口
        }
        return super.onFirstWindowFocus();
    }

    @Override
    public void onUserInteraction() {
        LogUtil2.printLong("ActivityMain onUserInteraction");
        // Every touch or key resets the idle clock used by scheduleFlushCheck.
        lastActivityTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets managerCommFunction on every resume and puts focus back on the scan field, so the
        // next scan lands there.
        AppSettings.managerCommFunction = 5;
        focusKeyword();
        applyImmersiveMode();
    }

    /*
     * 安卓平板 长时间无动作，刷新界面
     */
    private void scheduleFlushCheck(final int delayTime) {
        // Idle reset in isSinochemoil mode. After delayTime ms, if more than 179500 ms passed
        // since the last activity the sale is reset; otherwise it rechecks after the rest of
        // 180000 ms. Example: 60000 ms idle schedules the next check in 120000 ms. Each
        // searchKeywords call posts another chain, so several checks may be pending, and a check
        // stops without rescheduling while active is false.
        if (isSinochemoil) {
            contentLl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        long now = System.currentTimeMillis();
                        LogUtil2.printLong("checkFlushTime........" + (now - lastActivityTime));
                        if (now - lastActivityTime > 179500) {
                            resetSale();
                        } else {
                            int timeout = (int) (180000L - (now - lastActivityTime));
                            scheduleFlushCheck(timeout);
                        }
                    }
                }
            }, delayTime);
        }
    }

    @Subscribe
    public void onScaleEvent(ScaleEvent event) {
        // Stores each weight reported by the scale, then on the UI thread shows it in the debug
        // text and recomputes diffWeight, so the mismatch check works from the newest reading.
        lastWeight = event.getWeight();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_test2.setText("电子秤读取的重量:" + String.valueOf(lastWeight));
                LogUtil2.printLong("huiminscal....onScaleEvent...lastWeight=" + String.valueOf(lastWeight));
                updateWeightDiff();
            }
        });
    }

    /**
     * 校验误差值
     *
     * @return true 有误差值问题
     */
    private boolean checkWeightMismatch() {
        // Recomputes diffWeight from the cart and the last scale reading before judging it.
        updateWeightDiff();

        // The sign is read from the formatted text: a minus means the scale reads heavier than the
        // cart, and the stripped digits give the magnitude. Example: expected 1.200 with a scale
        // reading of 1.000 gives 0.200, positive, so negativeDiff is false.
        String weightDiffer =  NumberUtil.format(diffWeight);
        BigDecimal thisWeightDiffer = diffWeight;
        if (weightDiffer.contains("-")) {
            negativeDiff = true;
            weightDiffer = weightDiffer.replace("-", "");
            thisWeightDiffer = new BigDecimal(weightDiffer);
        } else {
            negativeDiff = false;
        }
        // Only a magnitude strictly above the configured range blocks. With a range of 0.050, a
        // diff of 0.200 sends CMD_SHOW_OVER, shows the warning and returns true, while exactly
        // 0.050 passes. Callers abandon the member or payment on true.
        if (thisWeightDiffer != null && thisWeightDiffer.compareTo(rangeWeight) > 0) {
            sendScaleCommand(negativeDiff ? HexWeightScale.CMD_SHOW_NEGATIVE : HexWeightScale.CMD_SHOW_OVER);

            WarningDialogFragment dialog = WarningDialogFragment.ofMessage("请将已扫码商品放置于结算台再付款!");
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent result) {

                }

                @Override
                public void onConfirmCancel() {

                }

                @Override
                public void onSkipCancel() {

                }
            });
            dialog.showInActivity(SelfMainActivity.this);
            return true;
        }
        return false;
    }

    /**
     * 更新误差值
     */
    private void updateWeightDiff() {
        //直接取的设置中的误差值
        String stringRange = SettingsStore.getWeightRange();
        // The range is read from SettingsStore on each call. A non-numeric setting makes the
        // BigDecimal constructor throw.
        rangeWeight = new BigDecimal(stringRange);
        LogUtil2.printLong("checkWeight....theRangeWeight=" + rangeWeight);
        List<Product> products = GlobalState.checkoutContext.sellingData.resultPlus;


        BigDecimal totalWeight = BigDecimal.ZERO;

        LogUtil2.printLong("checkWeight....lastWeight前面前面前面=" + lastWeight);

        // Expected weight sums attribute4 times quantity over the cart, and products with a blank
        // attribute4 add nothing. Example: attribute4 0.5 with qty 2 plus 0.3 with qty 1 gives
        // 1.3.
        for (Product product : products) {
            String weight = product.getSdkProduct().getAttribute4();
            if (weight != null && weight.length() > 0) {
                if (isNumericWeight(weight)){
                    BigDecimal preWeight = new BigDecimal(weight);
                    //当前商品的重量
                    BigDecimal pW = preWeight.multiply(product.getQty());
                    LogUtil2.printLong("checkWeight...." + pW);
                    totalWeight = totalWeight.add(pW);
                }else {
                    // One malformed weight stops the whole update, leaving diffWeight and tv_test
                    // at their previous values.
                    showShortToastText("商品重量只能是数字和小数点，请到云端后台修改");
                    return;
                }
            }
        }

        // A positive result means the cart expects more than the scale reads; checkWeightMismatch
        // uses the sign.
        diffWeight = totalWeight.subtract(lastWeight);
        LogUtil2.printLong("checkWeight....totalWeight=" + totalWeight);
        LogUtil2.printLong("checkWeight....lastWeight=" + lastWeight);
        LogUtil2.printLong("checkWeight....actualRangeWeight=" + diffWeight);
        tv_test.setText("商品总重量:" + totalWeight + " 实际的误差值:" + diffWeight + " 设置的误差值:" + rangeWeight);
    }

    /**
     * 判断是否是数字
     */
    public static boolean isNumericWeight(String weight) {
        // 先判断是否全是数字
        int count = 0;
        // 只能出现一个.
        int loc = weight.length();
        // Walks from the last character back. Digits pass, each '.' is counted, and any other
        // character rejects at once. Examples: 0.25 is true, 1.2.3 is false after the loop, 1,5 is
        // false, and an empty string is true because nothing is checked.
        while (--loc >= 0) {
            char point = weight.charAt(loc);
            if (Character.isDigit(point)) {
                continue;
            }
            if (point == '.') {
                count++;
            } else {
                return false;
            }
        }
        return count <= 1;
    }

    @Subscribe
    public void refrushResult(CaculateEvent event) {
        // Copies the recalculated list into both products and resultPlus, and a null list leaves
        // the cart and view untouched. When a member login has set storedValuePending, this event
        // finishes it with a stored-value payment instead of a refresh.
        List<Product> list = event.getResultPlus();
        if (list != null) {
            GlobalState.checkoutContext.sellingData.products.clear();
            GlobalState.checkoutContext.sellingData.products.addAll(list);
            GlobalState.checkoutContext.sellingData.resultPlus.clear();
            GlobalState.checkoutContext.sellingData.resultPlus.addAll(list);

            if (storedValuePending) {
                storedValuePending = false;
                doPayment("储值卡");
            } else {
                refreshView();
            }
        }
    }

    @Subscribe
    public void onSericeInitedOK(InitEvent event) {
        LogUtil2.printLong("DDDDDDDDD onSericeInitedOK");
        // Type 0 marks the service as ready for printer registration; other types are ignored
        // here.
        if (event.getType() == 0) {
            PrinterRegistry.registerPrinters();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without reaching super.onKeyDown, so the key is not passed on to the
        // default handling. F1 in sellMode 1 with items only warns, then still falls through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_F1) {
            if (GlobalState.checkoutContext.sellMode == 1) {
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    showShortToastById(R.string.selling_warning);
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onDeviceChange(DeviceEvent event) {
        // Finishing or destroyed activities are skipped both here and inside the posted runnable,
        // since the activity can finish between the two checks.
        if (isFinishing()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }

        if (event.getDevice() == 5) {
            final int type = event.getType();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    // Type 1 shows the connected icon. Types 3 and 5 show the disconnected icon
                    // and start it blinking.
                    if (type == 1) {
                        netStateIv.clearAnimation();
                        netStateIv.setImageResource(R.drawable.net_state_connect);
                    } else if (type == 3 || type == 5) {
                        netStateIv.clearAnimation();
                        netStateIv.setImageResource(R.drawable.net_state_disconnect);

                        // The animation fades alpha from 1 to 0 over 1000 ms and reverses forever.
                        // It is built once and reused on later disconnects.
                        if (blinkAnimation == null) {
                            blinkAnimation = new AlphaAnimation(1, 0);
                            blinkAnimation.setDuration(1000);
                            blinkAnimation.setFillAfter(true);
                            blinkAnimation.setRepeatMode(Animation.REVERSE);
                            blinkAnimation.setRepeatCount(Animation.INFINITE);
                        } else {
                            blinkAnimation.setDuration(1000);
                        }

                        netStateIv.startAnimation(blinkAnimation);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // Dispatches each API reply by tag. generalCodeCheckRequest means a scan-code payment and
        // accurateSearchCustomers a member lookup by scanned code; both are matched by substring.
        // Customer login needs an exact this.tag plus searchCustomers match.
        LogUtil2.printLong("data tag = " + respondData.getTag() + ", isSuccess = " + respondData.isSuccess() + ", msg = " + respondData.getAllErrorMessage());
        String tag = respondData.getTag();
        if (respondData.isSuccess()) {
            // dismissLoading runs before any tag check, so every successful reply closes the
            // default loading view.
            dismissLoading();
            if (tag.contains("generalCodeCheckRequest")) {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }

                // A successful scan-code check clears searching so scans are accepted again, then
                // pays with the payName saved by scanPosPay.
                searching = false;
                doPayment(payName);
                return;
            }

            // 根据code查询会员信息
            if (tag.contains("accurateSearchCustomers")) {
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) respondData.getResult();

                // A null result and an empty list both mean the code matched no member.
                if (sdkCustomerSearch == null) {
                    showShortToastById(R.string.invalid_code);
                    return;
                }

                List<SdkCustomer> customers = sdkCustomerSearch.getSdkCustomers();
                if (customers == null || customers.size() == 0) {
                    showShortToastById(R.string.invalid_code);
                    return;
                }

                // Only the first match is used.
                loginCustomer = customers.get(0);


                if (loginCustomer.getEnable() == 0) {
                    showShortToastById(R.string.customer_disable);
                    loginCustomer = null;
                    return;
                }

                String expireDateTime = loginCustomer.getExpiryDate();
                // Expiry compares strings lexicographically against DateUtils' current time, so
                // both must use the same sortable format. A blank expiry never expires.
                if (!StringUtils.isBlank(expireDateTime) && expireDateTime.compareTo(DateUtils.getNowDateTimeString()) < 0) {
                    showShortToastById(R.string.customer_expired);
                    loginCustomer = null;
                    return;
                }

                // A weight mismatch drops the member, so the code must be scanned again once the
                // goods are in place.
                if (checkWeightMismatch()) {
                    loginCustomer = null;
                    return;
                }

                boolean flagBalanceLess = false;
                // The balance counts as short only when credit is 0 and money does not exceed the
                // amount; equal values, such as 20.00 against 20.00, are still short. A short
                // member is still attached and the cart recalculated, but no payment is armed.
                if (loginCustomer.getCredit() == 0 && loginCustomer.getMoney().compareTo(GlobalState.checkoutContext.sellingData.amount) <= 0) {
                    showShortToastText(getString(R.string.hys_customer_balance_less) + NumberUtil.format(loginCustomer.getMoney()));

                    flagBalanceLess = true;
                }

                if (!flagBalanceLess) {
                    // In isSinochemoil mode the payment waits for confirmation in a dialog;
                    // otherwise it is armed at once. Arming attaches the member, takes a fresh
                    // externalOrderNo and recalculates, so the next CaculateEvent pays in
                    // refrushResult.
                    String strLogo = isSinochemoil ? getString(R.string.confirm_employees_card_pay) : getString(R.string.confirm_customer_card_pay);

                    if (isSinochemoil) {
                        SoundPlayer.playShort(this, "audio/confirm_pay.mp3");
                        final MessageDialog messageDialog = MessageDialog.withMessage(strLogo);
                        messageDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent result) {
                                storedValuePending = true;
                                GlobalState.checkoutContext.sellingData.loginMember = loginCustomer;
                                GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateId();
                                GlobalState.checkoutContext.recalculate();
                            }

                            @Override
                            public void onConfirmCancel() {

                            }

                            @Override
                            public void onSkipCancel() {

                            }
                        });
                        // The dialog cannot be dismissed by back or outside touch. Cancelling it
                        // arms nothing and leaves the member unattached.
                        messageDialog.setCancelable(false);
                        messageDialog.showDialog(getSupportFragmentManager());
                    } else {
                        storedValuePending = true;
                        GlobalState.checkoutContext.sellingData.loginMember = loginCustomer;
                        GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateId();
                        GlobalState.checkoutContext.recalculate();
                    }
                } else {
                    GlobalState.checkoutContext.sellingData.loginMember = loginCustomer;
                    GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateId();
                    GlobalState.checkoutContext.recalculate();
                }
            }

            // 顾客登陆
            if (tag.equals(this.tag + "searchCustomers")) {
                SdkCustomer sdkCustomer = (SdkCustomer) respondData.getResult();
                if (sdkCustomer == null) {
                    dismissLoading();
                    showShortToastById(R.string.search_no_customers);
                    return;
                }

                loginCustomer = sdkCustomer;
                showCustomer(sdkCustomer);
            }
        } else {
            // Every failure closes loading. A failed scan-code check also clears searching so
            // scanning resumes.
            dismissLoading();
            if (tag.contains("generalCodeCheckRequest")) {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                searching = false;
            }

            VolleyError volleyError = respondData.getVolleyError();
            // No VolleyError means the server answered with an error message. For a scan-code
            // payment that goes straight to the fail page.
            if (volleyError == null) {
                showShortToastText(respondData.getAllErrorMessage());

                if (tag.contains("generalCodeCheckRequest")) {
                    goFailPage();
                }
            } else {
                // Timeouts are told apart by exact class. A payment timeout goes to the fail page,
                // while the two lookups only toast.
                if (volleyError.getClass() == TimeoutError.class) {
                    if (tag.contains("accurateSearchCustomers")) {
                        showShortToastById(R.string.self_customer_timeout);
                    } else if (tag.contains("generalCodeCheckRequest")) {
                        goFailPage();
                    } else if (tag.equals(this.tag + "searchCustomers")) {
                        showShortToastById(R.string.self_customer_timeout);
                    }
                } else {
                    // With the network down, a failure of any tag shows NetWarningDialog, and each
                    // way out of it opens the fail page. With the network up, only a scan-code
                    // failure does.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        NetWarningDialog tipDialog = NetWarningDialog.newInstance();
                        tipDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent result) {
                                goFailPage();
                            }

                            @Override
                            public void onConfirmCancel() {
                                goFailPage();
                            }

                            @Override
                            public void onSkipCancel() {
                                goFailPage();
                            }
                        });

                        tipDialog.showInActivity(this);
                    } else {
                        if (tag.contains("generalCodeCheckRequest")) {
                            showShortToastText(volleyError.toString());
                            goFailPage();
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-runs the member checks at pay time from the confirm button. A disabled, expired or
     * weight-mismatched member clears loginCustomer and returns false. A short balance plays a
     * sound and returns false, but the member is still attached and the cart recalculated.
     * Otherwise storedValuePending makes the next CaculateEvent pay by stored value.
     */
    private boolean applyCustomer(SdkCustomer sdkCustomer) {
        loginCustomer = sdkCustomer;

        if (loginCustomer.getEnable() == 0) {
            showShortToastById(R.string.customer_disable);
            loginCustomer = null;
            return false;
        }

        String expireDateTime = loginCustomer.getExpiryDate();

        if (!StringUtils.isBlank(expireDateTime) && expireDateTime.compareTo(DateUtils.getNowDateTimeString()) < 0) {
            showShortToastById(R.string.customer_expired);
            loginCustomer = null;
            return false;
        }

        if (checkWeightMismatch()) {
            loginCustomer = null;
            return false;
        }

        boolean flagBalanceLess = false;
        if (loginCustomer.getCredit() == 0 && loginCustomer.getMoney().compareTo(GlobalState.checkoutContext.sellingData.amount) <= 0) {
            showShortToastText(getString(R.string.hys_customer_balance_less) + NumberUtil.format(loginCustomer.getMoney()));
            SoundPlayer.playShort(SelfMainActivity.this, "audio/lack_of_balance.mp3");

            flagBalanceLess = true;
        }


        if (!flagBalanceLess) {
            storedValuePending = true;
        }

        GlobalState.checkoutContext.sellingData.loginMember = loginCustomer;
        GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateId();
        GlobalState.checkoutContext.recalculate();

        return !flagBalanceLess;
    }

    /**
     * [回显结算界面的会员]
     */
    public void showCustomer(SdkCustomer sdkCustomer) {
        // Adding "" turns a null name into the text "null" instead of failing.
        customerNameTv.setText(sdkCustomer.getName() + "");

        BigDecimal balance = sdkCustomer.getMoney();
        balanceTv.setText("¥" + NumberUtil.format(balance));

        // Default and error images are set before loading, so a failed or blank photo falls back
        // to customer_img. The photo URL is ApiUrlConfig.imageUrl followed by the stored path.
        customerCir.setDefaultImageResId(R.drawable.customer_img);
        customerCir.setErrorImageResId(R.drawable.customer_img);
        String photoPath = sdkCustomer.getPhotoPath();
        if (StringUtils.isValidString(photoPath)) {
            customerCir.setImageUrl(ApiUrlConfig.imageUrl + photoPath, PosApplication.getImageLoader());
        } else {
            customerCir.setImageResource(R.drawable.customer_img);
        }
        // Showing the customer panel hides the payment step panel.
        customerLl.setVisibility(View.VISIBLE);
        payStepLl.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the launches in this class: 6666 success page, 6667 fail page, 12346
        // full handover, 12349 settings. Returning from the success page resets the scale display
        // and the sale whatever the result code.
        if (requestCode == 6666) {
            //重量恢复
            sendScaleCommand(HexWeightScale.CMD_SHOW_RESET);

            payPending = false;
            loginCustomer = null;
            resetSale();
        } else if (requestCode == 6667) {
            // From the fail page, RESULT_OK keeps the cart and member. Any other result drops the
            // member and clears the sale.
            failPending = false;
            if (resultCode != RESULT_OK) {
                loginCustomer = null;
                resetSale();
            }
        } else if (requestCode == 12346) {
            // A finished handover leaves the sale screen for cashier login with from=1.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, CashierLoginActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                finish();
                GlobalState.inSalePage = false;
            }
        } else if (requestCode == 12349) {
            // After settings return RESULT_OK, the scale is stopped and recreated so a changed
            // scaleType takes effect. A result of -12345 instead restarts at the welcome screen
            // with relogin.
            if (resultCode == RESULT_OK) {
                if (scale != null) {
                    scale.stopReading();
                    scale = null;
                }
                if (AppSettings.scaleType == 8) {
                    scale = (HexWeightScale) ScaleFactory.createScale();
                    if (scale != null) {
                        LogUtil2.printLong("huiminscal....startScale...ok");
                        scale.startReading();
                    }
                }
            }

            if (resultCode == -12345) {
                finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            }
        }
    }

    public void resetSale() {
        // Returns to an empty sale. It clears all pending and searching flags and cancels every
        // tracked request tag so late replies are not delivered. It then clears the selling data,
        // refreshes, and restarts card polling.
        payPending = false;
        failPending = false;
        searching = false;
        cardResponded = false;
        for (String tag : requestTags) {
            PosApplication.getRequestQueue().cancelAll(tag);
        }

        GlobalState.checkoutContext.clearSellingData(true);
        refreshView();

        scheduleSerialPoll();
    }

    private void goSuccessPage() {
        // payPending stops a second success from opening another page until onActivityResult(6666)
        // clears it. The scale shows CMD_SHOW_SUCCESS first.
        if (!payPending) {
            sendScaleCommand(HexWeightScale.CMD_SHOW_SUCCESS);

            payPending = true;
            Intent intent = new Intent(this, SelfPaySuccessActivity.class);
            intent.putExtra("soldTicket", ticket);
            startActivityForResult(intent, 6666);
        }
    }

    private void goFailPage() {
        // failPending likewise allows only one fail page until onActivityResult(6667).
        if (!failPending) {
            failPending = true;
            startActivityForResult(new Intent(this, SelfPayFailActivity.class), 6667);
        }
    }

    private void setEmptyState(boolean isEmptyCheckout) {
        // isSinochemoil picks which empty panel is used, and the other is always hidden. An empty
        // cart also closes any payment loading dialog.
        if (isSinochemoil) {
            sinochemoilLl.setVisibility(isEmptyCheckout ? View.VISIBLE : View.GONE);
            nothingRl.setVisibility(View.GONE);
        } else {
            sinochemoilLl.setVisibility(View.GONE);
            nothingRl.setVisibility(isEmptyCheckout ? View.VISIBLE : View.GONE);
        }
        contentLl.setVisibility(isEmptyCheckout ? View.GONE : View.VISIBLE);

        if (isEmptyCheckout && (loadingDialog != null)) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    private void refreshView() {
        // Redraws the cart from the shared selling data: amount, total quantity, scale display and
        // a new adapter. It then refocuses the scan field and recomputes the weight difference.
        // Example: quantities 1, 2 and 0.5 show a total of 3.5.
        String price = Constants.currencySymbol + NumberUtil.format(GlobalState.checkoutContext.sellingData.amount);
        customerPayAmount.setText(price);
        amountTv.setText(price);

        BigDecimal totalNum = BigDecimal.ZERO;
        for (Product product : GlobalState.checkoutContext.sellingData.resultPlus) {
            totalNum = totalNum.add(product.getQty());
        }

        totalNumTv.setText(getString(R.string.self_all_num, NumberUtil.format(totalNum)));

        setEmptyState(GlobalState.checkoutContext.sellingData.resultPlus.size() > 0 ? false : true);
        // The scale display changes only at exactly one item (CMD_SHOW_ITEM) or none
        // (CMD_SHOW_EMPTY). With two or more items it keeps the last command sent.
        if (GlobalState.checkoutContext.sellingData.resultPlus.size() == 1) {
            sendScaleCommand(HexWeightScale.CMD_SHOW_ITEM);
        } else if (GlobalState.checkoutContext.sellingData.resultPlus.size() <= 0) {
            sendScaleCommand(HexWeightScale.CMD_SHOW_EMPTY);
        }

        // A fresh adapter on each refresh rebinds the list to resultPlus, which refrushResult
        // refills in place.
        saleAdapter = new SelfSaleProductAdapter(this, GlobalState.checkoutContext.sellingData.resultPlus);
        saleLs.setAdapter(saleAdapter);
        focusKeyword();

        updateWeightDiff();
    }

    /*
     * 回去焦点
     */
    private void focusKeyword() {
        // Posting to saleLs runs the reset after the current UI work. The field is then empty and
        // focused for the next scanner burst, even when this is called mid-layout.
        saleLs.post(new Runnable() {
            @Override
            public void run() {
                keywordEt.setText("");
                keywordEt.requestFocus();
                keywordEt.setSelection(0);
                keywordEt.requestFocus();
            }
        });

        LogUtil2.printLong("keywordEtRequestFocus");
    }

    @OnClick({R.id.clear_tv, R.id.confirm_pay_tv, R.id.qupi_tv})
    public void onViewClicked(View view) {
        // Clear resets the sale. Confirm re-checks the member shown after a customer login, and
        // does nothing while keys are locked or no member is set. Tare sends CMD_SHOW_QUPI, then
        // asks handler for the item display twice, at 500 and 1000 ms.
        switch (view.getId()) {
            case R.id.clear_tv:
                resetSale();
                break;
            case R.id.confirm_pay_tv: {
                if (KeyboardUtil.isKeyLocked()) {
                    return;
                }
                if (loginCustomer != null) {
                    applyCustomer(loginCustomer);
                }
                break;
            }
            case R.id.qupi_tv:
                //重量置零
                sendScaleCommand(HexWeightScale.CMD_SHOW_QUPI);
                handler.sendEmptyMessageDelayed(msgScaleOn, 500);
                handler.sendEmptyMessageDelayed(msgScaleOn, 1000);
                break;
        }
    }

    /**
     * 发送命令getOutputStream
     *
     * @param command 指令
     */
    private void sendScaleCommand(byte[] command) {
        // Does nothing when there is no scale or no output stream, so callers need not check
        // scaleType. Write errors are only printed.
        if (scale != null && scale.getOutputStream() != null) {
            try {
                scale.getOutputStream().write(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 搜索商品
     *
     * @param serial 商品条码
     */
    public void searchKeywords(String serial) {
        // Every scan counts as activity and starts an idle check, even while another search is in
        // flight.
        lastActivityTime = System.currentTimeMillis();
        scheduleFlushCheck(180000);

        LogUtil2.printLong("searchKeywords keyword = " + serial);
        // searching is set by scanPosPay and cleared when its request ends or is cancelled, so
        // scans in between are dropped.
        if (searching) {
            return;
        }

        //条码不符合   支付宝和微信有自己的条码规则
        if (serial.length() >= 16 && serial.length() <= 24) {
            if (serial.startsWith("25") || serial.startsWith("26") || serial.startsWith("27") || serial.startsWith("28") || serial.startsWith("29") || serial.startsWith("30")) {
                scanPosPay(serial, "alipayInStore", "支付宝.posscanclient");
                return;
            } else if (serial.length() == 18 && (serial.startsWith("10") || serial.startsWith("11") || serial.startsWith("12") || serial.startsWith("13") || serial.startsWith("14") || serial.startsWith("15"))) {
                scanPosPay(serial, "wxpayInStore", "微信.posscanclient");
                return;
            }
        }

        // An exact barcode match adds one unit to the cart and reports the scan.
        SdkProduct product = ProductDao.getInstance().queryOneProduct("barcode=?", new String[]{serial});
        if (product != null) {

            Product p = new Product(product, BigDecimal.ONE);
            GlobalState.checkoutContext.addProduct(p);
            uploadSweepCode(p,SelfMainActivity.this);
        } else {
            // Otherwise the code is tried as a 13-character scale barcode. If that fails and the
            // cart has items, it is sent as a member number, and the reply arrives in
            // onHttpRespond under the accurateSearchCustomers tag. Cancelling that tag first keeps
            // only the latest lookup live.
            if (!handleScaleBarcode(serial)) {
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    // 不是商品条码时按会员号查询
                    String tag = this.tag + "accurateSearchCustomers";
                    PosApplication.getRequestQueue().cancelAll(tag);
                    CustomerApi.searchCustomerByEqualNumber(serial, tag);
                    addRequestTag(tag);
                    showDefaultLoading();
                } else {
                    showShortToastById(R.string.product_not_found);
                    SoundPlayer.playShort(this, "audio/scan_error.mp3");
                }
            }
        }

        // Clears the field for the next scan, whatever the outcome.
        focusKeyword();
    }


    /**
     * True from the moment scanPosPay picks a method until the scan-code reply, a dialog cancel or
     * resetSale. While true, searchKeywords ignores scans.
     */
    private boolean searching;

    private void scanPosPay(final String code, String payMethodCode, String normalPayMethodCode) {
        // Starts a scan-code payment for the payer's code, and needs a non-empty cart. It picks
        // the first posScanMethods entry whose name contains the requested code, its normal name
        // or one of two fixed .posscanclient names. After a weight check, it sends
        // requestPosScanPayment with a fresh externalOrderNo under the generalCodeCheckRequest
        // tag.
        if (GlobalState.checkoutContext.sellingData.resultPlus.size() <= 0) {
            focusKeyword();
            showShortToastById(R.string.pls_scan_plu);
            return;
        }
        // An empty method list only shows a toast. If no name in the list matches, nothing is sent
        // and payName keeps the last name examined.
        if (GlobalState.posScanMethods.size() > 0) {
            for (int i = 0; i < GlobalState.posScanMethods.size(); i++) {
                payName = GlobalState.posScanMethods.get(i).getName();
                LogUtil2.printLong("scanPayName......" + payName);
                if (payName.contains(payMethodCode) || payName.contains(normalPayMethodCode) || payName.contains("银联支付.posscanclient") || payName.contains("银联扫码.posscanclient")) {

                    //判断是否弹性有误    有场弹性误差在调用支付
                    if (checkWeightMismatch()) {
                        return;
                    }

                    LogUtil2.printLong("posScanPayments..." + payName);
                    searching = true;
                    // isSinochemoil mode asks for confirmation first, and cancelling clears
                    // searching so scanning resumes.
                    if (isSinochemoil) {
                        final MessageDialog messageDialog = MessageDialog.withMessage(getString(R.string.confirm_pay, payTypeName(code)));
                        messageDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent result) {
                                loadingDialog = LoadingDialog.newInstance(SelfMainActivity.this.tag + "waitPay", getString(R.string.pending_payment));
                                loadingDialog.showInActivity(SelfMainActivity.this);

                                GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateId();
                                String tag = SelfMainActivity.this.tag + "generalCodeCheckRequest";
                                OnlinePaymentService.requestPosScanPayment(GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, payName, code, tag, ApiRequest.createModerateRetryPolicy());

                                addRequestTag(tag);
                            }

                            @Override
                            public void onConfirmCancel() {
                                searching = false;
                            }

                            @Override
                            public void onSkipCancel() {

                            }
                        });
                        messageDialog.setCancelable(false);
                        messageDialog.showDialog(getSupportFragmentManager());
                    } else {
                        // The tag used for the loading dialog here is the activity's field,
                        // because the local tag is declared below.
                        loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.pending_payment));
                        loadingDialog.showInActivity(SelfMainActivity.this);

                        GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateId();
                        String tag = SelfMainActivity.this.tag + "generalCodeCheckRequest";
                        OnlinePaymentService.requestPosScanPayment(GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, payName, code, tag, ApiRequest.createModerateRetryPolicy());

                        addRequestTag(tag);
                    }

                    // Returns after the first matching method, so later entries are never tried.
                    return;
                }
            }
        } else {
            showShortToastById(R.string.cannot_pos_scan);
        }
    }

    private void doPayment(String payName) {
        // Builds a one-payment ticket for the whole cart amount and checks it out. Products are
        // deep-copied so later cart changes do not reach the ticket. Stored-value payments also
        // attach the member and its balance.
        List<SdkTicketPayment> sdkPayments = new ArrayList<>(1);
        SdkTicketPayment ticketPayment = OnlinePaymentService.buildTicketPayment(payName);
        LogUtil2.printLong("XXXX payment = " + ticketPayment.getPayMethod() + ", code = " + ticketPayment.getPayMethodCode() + ", amount = " + ticketPayment.getAmount());
        sdkPayments.add(ticketPayment);

        payManager = new TicketUtil(GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, sdkPayments);

        List<Product> products = new ArrayList<>();
        for (Product p : GlobalState.checkoutContext.sellingData.resultPlus) {
            products.add(p.deepCopy());
        }
        payManager.setProducts(products);
        payManager.setPassProductConsume(isSinochemoil ? false : true);

        //储值卡支付
        if (loginCustomer != null && "储值卡".equals(payName)) {
            payManager.setCustomerInfo(loginCustomer, loginCustomer.getMoney(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        payManager.setTaxFee(GlobalState.checkoutContext.sellingData.discountResult.getTaxFee());
        payManager.setServiceFee(GlobalState.checkoutContext.sellingData.discountResult.getServiceFee());
        payManager.checkout();

        ticket = payManager.getTicket();
        // When TicketUtil defers saving, the ticket is submitted online under a loading dialog and
        // the result page follows the callback. Otherwise the success page opens at once.
        if (payManager.isDeferSave()) {
            loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
            loadingDialog.showInActivity(SelfMainActivity.this);

            // Callbacks switch to the UI thread. On success, receipts print and the success page
            // opens only while the loading dialog exists and the activity is active. On failure, a
            // downed network only toasts, and a live network opens the fail page.
            payManager.submitOnline(new OperationCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismissAllowingStateLoss();
                                if (payManager != null) {
                                    payManager.printReceipts();
                                }

                                if (active) {
                                    goSuccessPage();
                                }
                            }
                        }
                    });
                }

                @Override
                public void error() {
                    //判断自助售卖机当前网络的连接状态
                    if (!NetworkUtils.isNetworkAvailable()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismissAllowingStateLoss();
                                showShortToastById(R.string.checking_network);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    showShortToastById(R.string.pay_fail);

                                    loadingDialog.dismissAllowingStateLoss();

                                    goFailPage();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            goSuccessPage();
        }
    }

    public boolean handleScaleBarcode(String serial) {
        // Treats a 13-character code as a scale label: the first 7 characters are the product
        // barcode, the next 5 an amount, and the last is not read. It returns true when the code
        // was consumed, including when several enabled products share the barcode and only a
        // warning shows. False lets searchKeywords try a member lookup. Example: 2000123004567
        // looks up 2000123 with amount 00456, that is 456.
        if (serial != null && serial.length() == 13) {
            String realBarcode = serial.substring(0, 7);
            LogUtil2.printLong("realBarcode = " + realBarcode);
            List<SdkProduct> products = ProductDao.getInstance().queryProducts("barcode = ? AND enable=?", new String[]{realBarcode, "1"});
            if (products.size() >= 1) {
                String scaleBarcodeAmount = serial.substring(7, 12);
                Product scaleProduct = null;

                try {
                    // A non-numeric amount part shows an error and returns false.
                    scaleAmount = new BigDecimal(scaleBarcodeAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                    scaleAmount = null;
                    showShortToastById(R.string.input_qty_error);
                    return false;
                }

                // Zero or negative amounts are rejected, with a message that depends on the label
                // format.
                if (scaleAmount.compareTo(BigDecimal.ZERO) <= 0) {
                    scaleAmount = null;
                    if ("FFWWWWWEEEEEC".equals(AppSettings.scaleBaudRate)) {
                        showShortToastById(R.string.input_price_error);
                    } else {
                        showShortToastById(R.string.input_qty_error);
                    }
                    return false;
                }

                LogUtil2.printLong("scaleBarcodeAmount = " + scaleAmount);
                if (products.size() == 1) {
                    SdkProduct sdkProduct = products.get(0);
                    // With the first format, the amount is divided by NumberUtil.weightDivisor and
                    // turned into a quantity by price. With the second, it is divided by
                    // quantityDivisor and used as the quantity to 3 places. Any other format
                    // builds nothing and returns false.
                    if ("FFWWWWWEEEEEC".equals(AppSettings.scaleBaudRate)) {
                        scaleAmount = scaleAmount.divide(NumberUtil.weightDivisor);
                        scaleProduct = buildWeightedProduct(sdkProduct);
                    } else if ("FFWWWWWNNNNNC".equals(AppSettings.scaleBaudRate)) {
                        scaleAmount = scaleAmount.divide(NumberUtil.quantityDivisor);
                        scaleProduct = new Product(sdkProduct, scaleAmount.setScale(3, RoundingMode.HALF_UP));
                        // enableTouchDisplay allows merging and splitting of the line (0);
                        // otherwise both are turned off (1).
                        if (AppSettings.enableTouchDisplay) {
                            scaleProduct.setDisableMergeAndSplit(0);
                        } else {
                            scaleProduct.setDisableMergeAndSplit(1);
                        }

                        scaleAmount = null;
                    }

                    if (scaleProduct == null) {
                        return false;
                    }

                    // The scale product joins the cart without a sweep-code upload; searchKeywords
                    // then refocuses the field.
                    GlobalState.checkoutContext.addProduct(scaleProduct);
                } else if (products.size() > 0) {
                    showShortToastText(getString(R.string.more_then_one_plu, "" + products.size()));
                }

                return true;
            }
        }

        return false;
    }

    private Product buildWeightedProduct(SdkProduct sdkProduct) {
        // Converts scaleAmount into a quantity by dividing by the sell price to 3 places, rounding
        // half up. Example: 12.50 at a price of 25.00 gives 0.500. A price of zero or less shows
        // an error and returns null before dividing. Relies on the caller having set scaleAmount,
        // and clears it on success.
        BigDecimal unitPrice = sdkProduct.getSellPrice();

        if (unitPrice.compareTo(BigDecimal.ZERO) <= 0) {
            showShortToastById(R.string.price_error);
            return null;
        }

        Product scaleProduct = new Product(sdkProduct, scaleAmount.divide(unitPrice, 3, RoundingMode.HALF_UP));
        scaleProduct.setDisableMergeAndSplit(sdkProduct.ignoreMergeOrSplit() ? 1 : 0);
        scaleAmount = null;
        return scaleProduct;
    }

    /*
     * 上传扫码生码信息
     */
    public static void uploadSweepCode(final Product codeResult, final Context mContext) {
        // Reports each barcode scan to the sweepCode endpoint with account, company, current time
        // and barcode. It is static and fire-and-forget, using the context only to reach the
        // request queue.
        ApiRequestParams params = new ApiRequestParams();
        params.put("account", GlobalState.valririoAccount.getAccount());
        params.put("company", GlobalState.loginUser.getCompany());
        params.put("time", System.currentTimeMillis());
        params.put("sn",codeResult.getSdkProduct().getBarcode());

        String uri = "http://open.partner.example/pub/vendor/sweepCode";
        ApiRequestByteArray request = new ApiRequestByteArray(Request.Method.POST, uri, params, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] bytes) {
                // The reply is only decoded as UTF-8 and logged. The error listener is null, so a
                // failed request produces nothing here.
                String datadata=null;
                try {
                    datadata=new String(bytes,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogUtil2.printLong("datadata.....sweepCode="+datadata);

            }
        }, null);
        RequestHelper.getRequestQueue(mContext).add(request);
    }

    public void showMenu() {
        // Builds a new MenuPopup on each long press and routes the chosen id to onMenuItem.
        menuDialog = new MenuPopup(this, new MenuPopup.OnMenuItemListener() {
            @Override
            public void onMenuItemSelected(int itemId) {
                LogUtil2.printLong("onMenuItemClick = " + itemId);
                onMenuItem(itemId);
            }
        });
        menuDialog.show();
    }


    public void onMenuItem(int item) {
        // Admin actions: 0 is handover and 4 is order history, both after cashier authorization
        // with -1L. 12 opens settings after authorization with 222220L, and 13 opens the flow sync
        // list with no check. Other ids do nothing.
        switch (item) {
            case 0:
                CashierAuthDialog authDialog2 = CashierAuthDialog.newInstance(-1L);
                authDialog2.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                    @Override
                    public void onVerified(SdkCashier sdkCashier) {
                        goHandover(sdkCashier);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                authDialog2.showInActivity(this);
                break;
            case 4:
                CashierAuthDialog authDialog = CashierAuthDialog.newInstance(-1L);
                authDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                    @Override
                    public void onVerified(SdkCashier sdkCashier) {
                        Intent intent = new Intent(SelfMainActivity.this, HistoryOrderActivity.class);
                        intent.putExtra("currentCashier", sdkCashier);
                        startActivityForResult(intent, 12347);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                authDialog.showInActivity(this);
                break;
            case 12:
                CashierAuthDialog authDialog1 = CashierAuthDialog.newInstance(222220L);
                authDialog1.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                    @Override
                    public void onVerified(SdkCashier sdkCashier) {
                        openSettings();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                authDialog1.showInActivity(this);
                break;

            case 13:
                startActivity(new Intent(this, FlowSyncListActivity.class));
                break;
        }
    }

    private void openSettings() {
        // Settings return under 12349, where onActivityResult rebuilds the scale.
        startActivityForResult(new Intent(this, SettingActivity.class), 12349);
    }

    public void goHandover(SdkCashier sdkCashierHandover) {
        LogUtil2.printLong("go2Handover");
        // Chooses the handover style by the cashier's rights. The first authority opens
        // HandoverActivity, whose result comes back as 12346. The second asks for the counted cash
        // in BlindHandoverDialogFragment. Without either, a warning dialog confirms a handover
        // without cash input; both dialog paths stamp logoutDatetime and show loading under a
        // tracked handover tag.
        if (sdkCashierHandover.hasAuth(1369619075620681065L)) {
            startActivityForResult(new Intent(SelfMainActivity.this, HandoverActivity.class), 12346);
        } else if (sdkCashierHandover.hasAuth(1382324675028873891L)) {
            BlindHandoverDialogFragment.setCallback(new BlindHandoverDialogFragment.OnBlindHandoverListener() {
                @Override
                public void onConfirm(String amount) {
                    LogUtil2.logError("dev", "amount == " + amount);
                    GlobalState.cashierData.setRealCash(NumberUtil.parseAmount(amount));
                    GlobalState.cashierData.setBlindHandover(true);
                    logoutDatetime = DateUtils.getNowDateTimeString();

                    final String tag = SelfMainActivity.this.tag + "handover";
                    addRequestTag(tag);

                    loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.handover_ing));
                    loadingDialog.showInActivity(SelfMainActivity.this);

                    // Offline, or while countSentTickets is positive, nothing is uploaded. Instead
                    // a LoadingEvent with status 3 and a message is posted on the bus under the
                    // same tag.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(3);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(loadingEvent);
                    } else {
                        long countSentTickets = EncryptedDbHelper.countSentTickets();
                        //有未同步的订单，不传插入交班流水
                        if (countSentTickets > 0) {
                            showToastById(R.string.receipt_update_next_time, 1);
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(3);
                            loadingEvent.setMsg(ViewUtils.getString(R.string.receipt_update_next_time));
                            BusProvider.getInstance().post(loadingEvent);
                        } else {
                            CashierData cashierData = GlobalState.cashierData;
                            CashierInputAmount inputAmount = new CashierInputAmount(1, NumberUtil.parseAmount(amount));
                            List<CashierInputAmount> cashierInputAmountList = new ArrayList<>(1);
                            cashierInputAmountList.add(inputAmount);
                            // The blind path uploads the entered cash as one CashierInputAmount of
                            // type 1. It sends the cashier id, revolving amount and shift times
                            // with it.
                            CashierHandover.uploadHandover(cashierData.getLoginCashier().getUid(), cashierData.getRevolvingAmount(), cashierData.getLoginDatetime(), logoutDatetime, tag, cashierInputAmountList);
                        }
                    }
                }

                @Override
                public void onClose() {
                    LogUtil2.logError("dev", "close click!!!");
                }
            }).showInActivity(this);
        } else {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.handover_warning);
            warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent result) {
                    logoutDatetime = DateUtils.getNowDateTimeString();

                    final String tag = SelfMainActivity.this.tag + "handover";
                    addRequestTag(tag);

                    loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.handover_ing));
                    loadingDialog.showInActivity(SelfMainActivity.this);

                    if (!NetworkUtils.isNetworkAvailable()) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(3);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(loadingEvent);
                    } else {
                        long countSentTickets = EncryptedDbHelper.countSentTickets();
                        //有未同步的订单，不传插入交班流水
                        if (countSentTickets > 0) {
                            showToastById(R.string.receipt_update_next_time, 1);
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(3);
                            loadingEvent.setMsg(ViewUtils.getString(R.string.receipt_update_next_time));
                            BusProvider.getInstance().post(loadingEvent);
                        } else {
                            CashierData cashierData = GlobalState.cashierData;
                            // This path uploads the same shift data without any input amount.
                            CashierHandover.uploadHandover(cashierData.getLoginCashier().getUid(), cashierData.getRevolvingAmount(), cashierData.getLoginDatetime(), logoutDatetime, tag);
                        }
                    }
                }

                @Override
                public void onConfirmCancel() {

                }

                @Override
                public void onSkipCancel() {

                }
            });
            warningDialogFragment.showInActivity(this);
        }
    }


    @Override
    protected void onDestroy() {
        // Tears down in order: removes queued polls so no new command is written, interrupts the
        // reader thread and closes the input stream. It then drops the output, closes the port and
        // stops the scale.
        super.onDestroy();
        pollHandler.removeMessages(pollMessageWhat);
        if (serialReader != null) {
            serialReader.interrupt();
            serialReader = null;
        }
        if (serialInput != null) {
            try {
                serialInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        serialOutput = null;
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        if (scale != null) {
            scale.stopReading();
            scale = null;
        }
    }

    private String payTypeName(String barcode) {
        // Returns the label shown in the confirm dialog, using the same prefix rules as
        // searchKeywords but with no length check on the first rule. In isSinochemoil mode it also
        // plays the confirm sound. Unknown codes give an empty string.
        if (barcode.startsWith("25") || barcode.startsWith("26") || barcode.startsWith("27") || barcode.startsWith("28") || barcode.startsWith("29") || barcode.startsWith("30")) {
            if (isSinochemoil) {
                SoundPlayer.playShort(this, "audio/confirm_pay.mp3");
            }

            return "支付宝";
        } else if (barcode.length() == 18 && (barcode.startsWith("10") || barcode.startsWith("11") || barcode.startsWith("12") || barcode.startsWith("13") || barcode.startsWith("14") || barcode.startsWith("15"))) {
            if (isSinochemoil) {
                SoundPlayer.playShort(this, "audio/confirm_pay.mp3");
            }

            return "微信";
        }

        return "";
    }

    //--------工号串口卡支付  start---------

    protected OutputStream serialOutput;   //串口输出流
    private SerialReaderThread serialReader;   //开启线程
    private InputStream serialInput;   //串口输入流
    private SerialPortManager serialHelper;
    protected SerialPort serialPort;
    /**
     * Fixed serial device and baud rate for the card reader, used by initSerialPort.
     */
    private String serialPortPath = "/dev/ttyHSL1";
    private int baudRate = 19200;
    /**
     * Message code for pollHandler; scheduleSerialPoll removes any pending one first, so only one
     * poll is queued.
     */
    int pollMessageWhat = 212;
    /**
     * Set by the reader thread once a card has answered. It stops pollHandler from polling until
     * scheduleSerialPoll clears it.
     */
    boolean cardResponded = false;



    private void initSerialPort() {
        //打开串口
        try {
            // Opens the reader port, and starts the reader thread and polling only if the open
            // succeeded. Every open failure is only logged, leaving serialPort null and the card
            // path off.
            serialHelper = new SerialPortManager();
            serialPort = serialHelper.openPort(serialPortPath, baudRate);
        } catch (SecurityException e) {
            LogUtil2.printLong("initSerialPort........You do not have read/write permission to the serial port");
        } catch (IOException e) {
            LogUtil2.printLong("initSerialPort........The serial port can not be opened for an unknown reason");
        } catch (InvalidParameterException e) {
            LogUtil2.printLong("initSerialPort........Please configure your serial port first");
        } catch (Exception e) {
            LogUtil2.printLong("initSerialPort........exception...");

        }

        if (serialPort != null) {
            serialOutput = serialPort.getOutputStream();  //获取写数据流
            serialInput = serialPort.getInputStream();  //获取读数据流

            serialReader = new SerialReaderThread();  //启动读线程
            serialReader.start();
            scheduleSerialPoll();
        }
    }

    /**
     * Background loop that every 200 ms reads the bytes waiting on serialInput, turns them into a
     * character frame and reacts to reader replies. It ends when serialInput is null or on an
     * IOException, for example after onDestroy closes the stream.
     */
    private class SerialReaderThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!(isInterrupted())) {
                int size;
                try {
                    if (serialInput == null) {
                        return;
                    }
                    size = serialInput.available();  //是否有数据等待读取
                    if (size > 0) {
                        StringBuilder buffer = new StringBuilder();
                        byte[] buffer2 = new byte[size];
                        serialInput.read(buffer2);
                        for (byte byteChar : buffer2) {
                            // Each byte becomes two lowercase hex digits. The string is then
                            // uppercased and decoded back by hexToString, giving the frame as
                            // characters.
                            String hex = Integer.toHexString(byteChar & 0xFF);
                            if (hex.length() == 1) {
                                hex = '0' + hex;
                            }
                            buffer.append(hex);
                        }
                        LogUtil2.printLong("SSSSSSSS....get..piece..." + buffer.toString());
                        String STRING = buffer.toString().toUpperCase().trim();
                        if (STRING.length() > 0) {
                            String com_data = hexToString(STRING);  //16进制转换成字符串
                            LogUtil2.printLong("SSSSSSSS....convertHexToString=" + com_data);
                            // Frames must start with @ and have at least 13 characters. By index,
                            // 5 to 8 hold the command code and 9 to 10 the status; a 39-character
                            // reply also has the card id at 11 to 18 and the balance at 19 to 36.
                            // Replies are ignored while the cart amount is zero or less, and
                            // polling carries on.
                            if (com_data.length() >= 13 && com_data.startsWith("@")) {
                                if (GlobalState.checkoutContext.sellingData.amount.compareTo(BigDecimal.ZERO) <= 0) {
                                    LogUtil2.printLong("SSSSSSSS....购物车金额太小");
                                } else {
                                    final String RESPONSE_STATE_CODE = com_data.substring(9, 11);
                                    String RESPONSE_CMD_CODE = com_data.substring(5, 9);
                                    LogUtil2.printLong("SSSSSSSS....RESPONSE_STATE_CODE=" + RESPONSE_STATE_CODE);
                                    LogUtil2.printLong("SSSSSSSS....RESPONSE_CMD_CODE=" + RESPONSE_CMD_CODE);
                                    // Status 00 with 39 characters: command 0101 confirms the card
                                    // payment and pays by stored value on the UI thread. Any other
                                    // command is the card's answer, which stops polling and builds
                                    // the pay request.
                                    if ("00".equals(RESPONSE_STATE_CODE)) {
                                        if (com_data.length() == 39) {
                                            if (RESPONSE_CMD_CODE.equals("0101")) {
                                                LogUtil2.printLong("SSSSSSSS....支付成功");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateId();
                                                        doPayment("储值卡");
                                                    }
                                                });
                                            } else {
                                                cardResponded = true;
                                                //应答命令，这两个值会在返回支付成功时用到
                                                String DATA_CARDID = com_data.substring(11, 19);
                                                String DATA_BALANCE = com_data.substring(19, 37);
                                                LogUtil2.printLong("SSSSSSSS....DATA_CARDID=" + DATA_CARDID);
                                                LogUtil2.printLong("SSSSSSSS....DATA_BALANCE=" + DATA_BALANCE);

                                                /**********************************
                                                 * 应答金额 转换 16 字节格式
                                                 ***********************************/
                                                String AMOUNT_CODE = "";
                                                // The amount becomes 18 digits: the integer part,
                                                // left-padded with zeros to 16 characters, plus two
                                                // decimal digits. Example: if the formatted amount
                                                // is 12.5, the code is fourteen zeros, then 12, 5
                                                // and a padding 0, giving 000000000000001250. An
                                                // amount of 8 gives 0000000000000008 followed by 00.
                                                String amountStr = NumberUtil.format(GlobalState.checkoutContext.sellingData.amount);

                                                LogUtil2.printLong("amountStr....." + amountStr);

                                                //判断金额是否带小数点
                                                if (amountStr.contains(".")) {
                                                    //解析 .  前面的值
                                                    int subStr = amountStr.indexOf(".");
                                                    String BEFORE_DOT_STR = amountStr.substring(0, subStr);
                                                    String DOT_STR_ = amountStr.substring(subStr + 1, amountStr.length());
                                                    LogUtil2.printLong("amountStr....." + "start=" + BEFORE_DOT_STR + "----" + "end=" + DOT_STR_);
                                                    amountStr.replace(".", "");
                                                    //总共16字符 先取到整数位的长度  剩下的就是有几个0
                                                    int balanceNum = 16 - BEFORE_DOT_STR.length();
                                                    String zero = "";
                                                    for (int i = 0; i < balanceNum; i++) {
                                                        zero += "0";
                                                    }
                                                    if (DOT_STR_.length() == 1) {
                                                        //零加整数
                                                        AMOUNT_CODE = zero + BEFORE_DOT_STR + DOT_STR_ + "0";
                                                    } else if (DOT_STR_.length() == 2) {
                                                        AMOUNT_CODE = zero + BEFORE_DOT_STR + DOT_STR_;
                                                    } else {
                                                        //只保留2位小数
                                                        String end = zero + BEFORE_DOT_STR + DOT_STR_.substring(0, 2);
                                                        AMOUNT_CODE = end;
                                                    }
                                                    LogUtil2.printLong("amountStr....." + "AMOUNT_CODE=" + AMOUNT_CODE);

                                                } else {
                                                    int balanceNum = 16 - amountStr.length();
                                                    String zero = "";
                                                    for (int i = 0; i < balanceNum; i++) {
                                                        zero += "0";
                                                    }
                                                    AMOUNT_CODE = zero + amountStr + "00";
                                                    LogUtil2.printLong("amountStr....." + "AMOUNT_CODE222=" + AMOUNT_CODE);
                                                }


                                                /**********************************
                                                 * 应答
                                                 ***********************************/
                                                if (AMOUNT_CODE.length() == 18) {
                                                    // Pay request frame: @, then 0034, 01, 01 and 00,
                                                    // the 8-character card id, the 18-digit amount and a
                                                    // 2-character checksum, 39 characters in total. The
                                                    // checksum covers everything from the command code
                                                    // on. Any other amount length, such as an integer
                                                    // part over 16 digits, skips the request and resumes
                                                    // polling.
                                                    String requestPay = "@00" + "34" + "01" + "01" + "00" + DATA_CARDID + AMOUNT_CODE;
                                                    //计算校验码
                                                    String checksum = computeChecksum("010100" + DATA_CARDID + AMOUNT_CODE);
                                                    requestPay = requestPay + checksum;
                                                    confirmCardPay(requestPay);
                                                } else {
                                                    scheduleSerialPoll();
                                                    LogUtil2.printLong("SSSSSSSS.........金额长度不对");
                                                }

                                            }
                                        }
                                    } else {
                                        // Every status other than 00 resumes polling. 02, 03 and
                                        // 04 also toast a message, and 03 plays the low-balance
                                        // sound.
                                        if ("01".equals(RESPONSE_STATE_CODE)) {
                                            scheduleSerialPoll();
                                            LogUtil2.printLong("SSSSSSSS.........无卡返回");

                                        } else if ("02".equals(RESPONSE_STATE_CODE)) {
                                            scheduleSerialPoll();
                                            showSerialError("校验和错误");
                                        } else if ("03".equals(RESPONSE_STATE_CODE)) {
                                            scheduleSerialPoll();
                                            //余额不足提示音
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SoundPlayer.playShort(SelfMainActivity.this, "audio/lack_of_balance.mp3");
                                                }
                                            });
                                            showSerialError("余额不足");
                                        } else if ("04".equals(RESPONSE_STATE_CODE)) {
                                            scheduleSerialPoll();
                                            showSerialError("其他错误卡");
                                        }else {
                                            scheduleSerialPoll();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Thread.sleep(200);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 一秒后轮询一次串口
     */
    private void scheduleSerialPoll() {
        // Clears cardResponded and leaves one poll message queued, 1000 ms out. It is called after
        // each finished or failed card exchange and from resetSale. With no port open, the poll
        // finds serialOutput null and stops there.
        cardResponded = false;
        pollHandler.removeMessages(pollMessageWhat);
        pollHandler.sendEmptyMessageDelayed(pollMessageWhat, 1000);
    }

    private void writeSerialCommand(String requestPay) {
        // Sends a frame string as the bytes of its characters by going through stringToHex and
        // then hexToBytes, so @ goes out as 0x40. Write errors are only printed.
        LogUtil2.printLong("SSSSSSSS....requestPay=" + requestPay);
        if (requestPay != null && requestPay.length() > 0) {
            String nameToHex = stringToHex(requestPay);
            try {
                serialOutput.write(hexToBytes(nameToHex));  //将指令转换成16机制再转换成字符发送
                serialOutput.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送寻信指令
     */
    private void sendPollCommand() {
        // Writes cancelCommand and queues the next poll, so polling repeats about once a second
        // while serialOutput exists and no card has answered. A write failure skips the requeue,
        // ending the cycle until scheduleSerialPoll runs again.
        try {
            if (serialOutput != null) {
                serialOutput.write(cancelCommand);
                serialOutput.flush();
                scheduleSerialPoll();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算校验码
     */
    private String computeChecksum(String checkStr) {
        // 实际求和运算
        LogUtil2.printLong("SSSSSSSS....checkStr=" + checkStr);
        //将字符串转换成字符数组
        char[] ch = checkStr.toCharArray();
        // Sums the character codes, inverts the bits and keeps the last two hex digits in upper
        // case. Example: 01 sums to 48+49=97; ~97 is -98, hex ffffff9e, so the checksum is 9E.
        int count = 0;
        for (int i = 0; i < ch.length; i++) {
            count = count + ((int) ch[i]);
        }
        //计算校验码
        String toHexString = Integer.toHexString(~count);
        LogUtil2.printLong("SSSSSSSS....toHexString=" + toHexString);
        //校验码计算规则
        String checkSum = "";
        if (toHexString != null && toHexString.length() > 0) {
            if (toHexString.length() == 1) {
                toHexString += "0";
            } else if (toHexString.length() > 2) {
                int subStr = toHexString.length() - 2;
                toHexString = toHexString.substring(subStr, toHexString.length());
            }
            checkSum = toHexString.toUpperCase();
            LogUtil2.printLong("SSSSSSSS....checkSum=" + checkSum);
        }
        return checkSum;
    }

    /**
     * 弹窗确认卡号支付
     */
    private void confirmCardPay(final String requestPay) {
        // Asks the customer to confirm on the UI thread, with polling paused because cardResponded
        // stays true meanwhile. Confirming writes the request, after which the reader waits for
        // the 0101 reply. Either cancel resumes polling.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strLogo = isSinochemoil ? getString(R.string.confirm_employees_card_pay) : getString(R.string.confirm_customer_card_pay);
                if (isSinochemoil) {
                    SoundPlayer.playShort(SelfMainActivity.this, "audio/confirm_pay.mp3");
                }
                final MessageDialog messageDialog = MessageDialog.withMessage(strLogo);
                messageDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent result) {
                        writeSerialCommand(requestPay);
                    }

                    @Override
                    public void onConfirmCancel() {
                        scheduleSerialPoll();
                    }

                    @Override
                    public void onSkipCancel() {
                        scheduleSerialPoll();
                    }
                });
                messageDialog.setCancelable(false);
                messageDialog.showDialog(getSupportFragmentManager());
            }
        });
    }

    /**
     * 显示错误信息
     */
    private void showSerialError(final String message) {
        // Lets the reader thread show a toast by posting it to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShortToastText(message);
            }
        });
    }

    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == pollMessageWhat) {
                // Skips the poll while a card exchange is in progress.
                if (cardResponded) {
                    return;
                }
                sendPollCommand();
            }
        }
    };
    //等待刷卡的数据
    private byte[] cancelCommand = new byte[]{
            (byte) 0x40,
            (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x38,  //数据长度
            (byte) 0x30, (byte) 0x31, (byte) 0x30, (byte) 0x30, //命令码 0100
            (byte) 0x30, (byte) 0x30, (byte) 0x44, (byte) 0x45}; //校验码00   结束位DE


    /**
     * String转化为String的16进制
     *
     * @param s String类型字符串
     * @return String 16进制字符串
     */
    public String stringToHex(String s) {
        // Writes each character's code in hex without padding, so codes below 0x10 give a single
        // digit; digits and @ give two each.
        char[] ch = s.toCharArray();
        //把字符中转换为字符串
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < ch.length; i++) {
            int charCode = ch[i];
            str.append(Integer.toHexString(charCode));
        }
        return str.toString();
    }

    public byte[] hexToBytes(String hexString) {

        // Packs pairs of hex digits into bytes after uppercasing. Null or empty input gives null,
        // and an odd last digit is dropped.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private byte charToByte(char c) {
        // Maps a hex digit to its value by position in 0123456789ABCDEF, so callers must pass
        // uppercase digits.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 转换16进制为ASCII码
     *
     * @param data 16进制字符串
     * @return ASCII码
     */
    public String hexToString(String data) {
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        // Decodes each two-digit hex pair to one character, and a trailing odd digit is skipped.
        for (int i = 0; i < data.length() - 1; i += 2) {
            int charCode = Integer.parseInt(data.substring(i, (i + 2)), 16);
            sb1.append((char) charCode);
            sb2.append(charCode);
        }
        return sb1.toString();
    }

    //--------工号串口卡支付  end---------
}
