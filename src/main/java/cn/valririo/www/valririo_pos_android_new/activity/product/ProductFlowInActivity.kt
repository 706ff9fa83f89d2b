/*
 * Runs a stock-in screen. Products are found by a typed keyword, by hardware scanner keystrokes,
 * by a camera scan or from a selection fragment, and are collected in the shared
 * GlobalState.checkoutContext.funProducts list before being submitted as one stock-in request.
 * Fragment results arrive on the event bus through setProductSelectEvent and onInputEvent. Each
 * result either goes straight into the list or opens a quantity popup, depending on
 * AppSettings.checkCount. Submitting passes through a permission check, an advance-amount fragment
 * and a confirm fragment before submitFlowIn posts the request; onHttpRespond and onLoadingEvent
 * then print an optional receipt, adjust cached stock, clear the list and finish.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import cn.garravan.valririo.sync.entity.SyncUserOption
import cn.valririo.www.config.AppSettings
import cn.valririo.www.config.Constants
import cn.valririo.www.config.GlobalState
import cn.valririo.www.config.PosApplication
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.SupplierDao
import cn.valririo.www.hang.OperateLogger
import cn.valririo.www.hang.SettingsStore
import cn.valririo.www.hardware.receipt.ProductReceiptJob
import cn.valririo.www.hardware.receipt.StockFlowReceipt
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrlConfig
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.StockFlowsInItem
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.ProductSelectedEvent
import cn.valririo.www.valririo_pos_android_new.AppResources
import cn.valririo.www.valririo_pos_android_new.Defaults
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInAdvanceFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInConfirmFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintNumActivity
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.main.ProductSelectFragment
import cn.valririo.www.valririo_pos_android_new.activity.main.SearchQrCodeFragment
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.resource.ActivityNavigator
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow
import cn.valririo.www.service.clientdisplay.PrintService
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkSupplier
import cn.valririo.www.vo.SdkUser

import com.squareup.otto.Subscribe

import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

import me.grantland.widget.AutofitTextView

/**
 * The product list lives in GlobalState rather than in this activity, so each path that leaves or
 * resets the screen clears funProducts itself, and each mutation is followed by
 * notifyDataSetChanged and refreshTotals.
 */
class ProductFlowInActivity : BaseActivity(), View.OnClickListener {
    /**
     * A new popup is built on every showScanModePopup call, and its own click listener dismisses
     * it, so the field must be assigned before an option can be tapped.
     */
    private var scanModePopup: PopupWindow? = null
    private lateinit var productAdapter: ProductFlowListAdapter

    /**
     * Holds the enabled suppliers loaded in onCreate after initViews; selectSupplier turns it into
     * the selector's array.
     */
    private lateinit var suppliers: List<SdkSupplier>
    /**
     * Both switches come from SettingsStore in updateGiftQty and are reloaded when request 6003
     * returns.
     */
    private var supplierEnabled = false
    private var giftQtyEnabled = false
    /**
     * The default supplier chosen when no row is pending; it is written onto each newly found or
     * selected product, while rows already listed keep their own supplier.
     */
    private var selectedSupplier: SdkSupplier? = null

    private var loadingDialog: LoadingDialog? = null
    /**
     * Appended to the activity tag to name the stock-in request; onHttpRespond matches the full
     * tag, while onLoadingEvent only checks that the tag contains this suffix.
     */
    private val flowInTag = "flow-in"
    /**
     * Captured from the login user in submitFlowIn, passed to StockFlowReceipt after a successful
     * submit, then reset to null.
     */
    private var companyName: String? = null
    /**
     * -1 means the supplier selector sets the default supplier; any other value is a list row
     * whose product supplier will be replaced, after which it returns to -1.
     */
    private var supplierSelectPosition = -1


    // ---- scanner key handling ----
    private val mHandler = Handler()
    /**
     * Last character mapped in onKeyDown; the zero char marks a key that is not collected.
     */
    private var lastKeyChar: Char = ' '
    /**
     * Collects characters from a keyboard-mode scanner until 500 ms pass with no new key, then
     * scannerFlushTask searches the whole string at once.
     */
    private val scannerBuffer = java.lang.StringBuffer()

    /**
     * Order matters: initViews creates productAdapter before updateGiftQty uses it, and the bus is
     * registered before any child fragment can post a selection.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_flow_in)
        registerBus()
        // Each entry starts a new stock-in uid, as mode 9 does; the page closes after a successful submit.
        GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateUid()
        initViews()
        // Only suppliers whose enable column equals 1 are offered in the selector.
        suppliers = SupplierDao.getInstance().query("enable=?", arrayOf("1"))
        updateGiftQty()
    }

    /**
     * Wires click handlers, restores the scan mode and hooks up the keyword field. It also binds
     * the adapter to the shared funProducts list, so edits in the adapter and in this activity act
     * on the same objects.
     */
    private fun initViews() {
        findViewById<TextView>(AppResources.ViewIds.mode_tv).setOnClickListener(this)
        findViewById<TextView>(AppResources.ViewIds.help_tv).setOnClickListener(this)
        findViewById<ImageButton>(AppResources.ViewIds.scan_mode_ib).setOnClickListener(this)
        findViewById<RelativeLayout>(AppResources.ViewIds.scan_mode_rl).setOnClickListener(this)
        findViewById<RelativeLayout>(AppResources.ViewIds.label_print_ll).setOnClickListener(this)
        findViewById<Button>(AppResources.ViewIds.clear_btn).setOnClickListener(this)
        findViewById<TextView>(AppResources.ViewIds.next_step_tv).setOnClickListener(this)

        // The camera-scan button is shown only when logging is off and KeyboardUtil reports
        // scanning enabled.
        if (!Defaults.enableLogging && KeyboardUtil.isScanEnabled()) {
            findViewById<ImageButton>(AppResources.ViewIds.scan_mode_ib).visibility = View.VISIBLE
        } else {
            findViewById<ImageButton>(AppResources.ViewIds.scan_mode_ib).visibility = View.GONE
        }

        findViewById<ImageView>(AppResources.ViewIds.scan_mode_iv).isActivated = true
        // A checkCount of 1 means auto add, where a single search hit is added with qty plus one.
        // Any other value is normalised to 0, manual mode, which opens the quantity popup. The
        // mode is also written to SettingsStore.
        if (AppSettings.checkCount == 1) {
            SettingsStore.setScanMode(1)
            AppSettings.checkCount = 1
            findViewById<ImageView>(AppResources.ViewIds.scan_mode_iv).setImageResource(R.drawable.search_scan_mode_auto_add)
            findViewById<TextView>(AppResources.ViewIds.scan_mode_tv).setText(R.string.scan_mode_auto_add)
        } else {
            SettingsStore.setScanMode(0)
            AppSettings.checkCount = 0
            findViewById<ImageView>(AppResources.ViewIds.scan_mode_iv).setImageResource(R.drawable.search_scan_mode_manual)
            findViewById<TextView>(AppResources.ViewIds.scan_mode_tv).setText(R.string.scan_mode_manual)
        }

        val buyPriceTv = findViewById<TextView>(AppResources.ViewIds.buy_price_tv)
        // The same permission id also decides whether refreshTotals and showCommitConfirm use
        // buy-price money, so this column and the totals follow one rule.
        buyPriceTv.visibility = if (GlobalState.cashierData.loginCashier.hasAuth(1376879633495704861L)) View.VISIBLE else View.GONE

        // search the typed keyword when an enter key is pressed
        findViewById<EditText>(AppResources.ViewIds.keyword_et).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: android.view.KeyEvent): Boolean {
                // Enter, numpad enter and D-pad centre all trigger a search, but only on
                // ACTION_DOWN so one press searches once; returning false lets the EditText still
                // handle the key.
                val isEnter = (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == android.view.KeyEvent.KEYCODE_ENTER
                        || keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER)
                if (isEnter) {
                    if (event.action == android.view.KeyEvent.ACTION_DOWN) {
                        var barcode = findViewById<EditText>(AppResources.ViewIds.keyword_et).text.toString().trim()
                        // The trimmed text is escaped before the validity check; an invalid result
                        // shows a toast and leaves the field as typed.
                        barcode = StringUtils.escapeSpecialChars(barcode)
                        if (StringUtils.isValidString(barcode)) {
                            searchByKeyword(barcode)
                            findViewById<EditText>(AppResources.ViewIds.keyword_et).setText("")
                        } else {
                            showShortToastById(R.string.input_first)
                        }
                    }
                }
                return false
            }
        })

        // The adapter receives the GlobalState list itself, so any mutation elsewhere needs
        // notifyDataSetChanged to appear on screen.
        productAdapter = ProductFlowListAdapter(this, GlobalState.checkoutContext.funProducts)
        productAdapter.setProductUpdateListener(object : ProductFlowListAdapter.ProductUpdateListener {
            override fun onProductsChanged() {
                refreshTotals()
            }
        })
        productAdapter.setSupplierSelectListener(object : ProductFlowListAdapter.SupplierSelectListener {
            override fun onSupplierSelected(position: Int) {
                // A per-row request records the row first, so the selector callback edits that row
                // instead of the default supplier.
                supplierSelectPosition = position
                selectSupplier()
            }
        })
        findViewById<ListView>(AppResources.ViewIds.sale_ls).setAdapter(productAdapter)
        findViewById<ListView>(AppResources.ViewIds.sale_ls).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Tapping a row always opens the quantity popup for that existing product and its
                // index, whatever the scan mode.
                val product = GlobalState.checkoutContext.funProducts[position]
                showFlowInInput(product, position)
            }
        })
    }

    /**
     * Reads the supplier and gift-quantity switches, shows or hides the gift column header and
     * passes the flag to the adapter; it runs at start and again when request 6003 returns.
     */
    private fun updateGiftQty() {
        supplierEnabled = SettingsStore.isSupplierEnabled()
        giftQtyEnabled = SettingsStore.isGiftQtyEnabled()
        if (giftQtyEnabled) {
            findViewById<LinearLayout>(AppResources.ViewIds.gift_qty_ll).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(AppResources.ViewIds.gift_qty_ll).visibility = View.GONE
        }

        productAdapter.setGiftEnabled(giftQtyEnabled)
        productAdapter.notifyDataSetChanged()
    }

    /**
     * When suppliers are enabled, the selector opens once the window first gains focus, so a
     * default supplier can be picked before scanning.
     */
    override fun onFirstWindowFocus(): Boolean {
        if (supplierEnabled) {
            selectSupplier()
        }
        return super.onFirstWindowFocus()
    }

    /**
     * Branches on how many products the DAO search returns. No match shows the not-found dialog
     * and one match goes to add-or-edit. Several matches open a selection fragment, whose pick
     * comes back through setProductSelectEvent.
     */
    fun searchByKeyword(keyword: String) {
        val products = ProductDao.getInstance().searchProductsForSale(keyword, 0, 0, 9)
        if (products.size == 0) {
            showProductNotFound(keyword)
            findViewById<EditText>(AppResources.ViewIds.keyword_et).setText("")
        } else if (products.size == 1) {
            val sdkProduct = products[0]
            // A fresh product starts at qty 1 with the default supplier. If the same SdkProduct is
            // already listed, that row object and its index replace it, so an index of -1 means
            // new.
            var product = Product(sdkProduct, BigDecimal.ONE)
            if (selectedSupplier != null) {
                product.sdkProduct.sdkSupplier = selectedSupplier
            }
            var index = -1
            for (i in GlobalState.checkoutContext.funProducts.indices) {
                val p = GlobalState.checkoutContext.funProducts[i]
                if (sdkProduct == p.sdkProduct) {
                    product = p
                    index = i
                    break
                }
            }
            // Example: in auto mode, scanning an item already at qty 2 in the fourth row calls
            // addProduct with index 3, and the row becomes qty 3; an unlisted item is appended at
            // qty 1.
            if (AppSettings.checkCount == 1) {
                addProduct(product, index)
            } else if (AppSettings.checkCount == 0) {
                showFlowInInput(product, index)
            }
        } else {
            val fragment = ProductSelectFragment.newInstanceWithStockCheck(1001, keyword, products, false)
            addFragment(fragment)
        }
    }

    /**
     * Logs the miss, then shows a dialog only while the activity is active; otherwise only a toast
     * appears.
     */
    fun showProductNotFound(barcode: String) {
        LogUtil2.printLong("showNoSearchProduct")
        OperateLogger.logCode4001("找不到条码($barcode)对应的商品")

        if (active) {
            val f = WarningDialogFragment.ofMessageRes(R.string.product_not_found)
            // When managerCommFunction is 3 or 4, the dialog has a single button; otherwise its
            // cancel button is relabelled as an add-product shortcut handled in onConfirmCancel.
            if (AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) {
                f.setSingleButton(true)
            } else {
                f.setCancelText(getString(R.string.menu_product_add))
            }

            // Confirming or skipping clears and refocuses the keyword field; only the
            // cancel-labelled button opens product creation with the barcode.
            f.setCallback(object : BaseDialogFragment.DialogCallback {
                override fun onResult(intent: Intent?) {
                    resetKeywordInput()
                }

                override fun onConfirmCancel() {
                    openProductAdd(barcode)
                }

                override fun onSkipCancel() {
                    resetKeywordInput()
                }
            })
            f.showInActivity(this)
        } else {
            showShortToastById(R.string.product_not_found)
        }
    }

    /**
     * Stops with a no-auth toast when AppSettings.enableTakeoutPackaging is false. Otherwise it
     * opens ProductAddActivity directly if the cashier holds the permission, or after a
     * CashierAuthDialog verifies one who does. The barcode is attached under defaut_barcode only
     * when it is non-empty.
     */
    private fun openProductAdd(barcode: String) {
        if (!AppSettings.enableTakeoutPackaging) {
            showShortToastText(getString(R.string.has_no_auth));
            return
        }

        val cashierData = GlobalState.cashierData
        if (cashierData.loginCashier.hasAuth(1393235727077015344L)) {
            val intent = Intent(this, ProductAddActivity::class.java)
            if (!TextUtils.isEmpty(barcode)) {
                intent.putExtra("defaut_barcode", barcode)
            }
            startActivity(intent)
        } else {
            val dialog = CashierAuthDialog.newInstance(1393235727077015344L)
            dialog.setCallback(object : CashierAuthDialog.CashierAuthCallback {
                override fun onVerified(cashier: SdkCashier) {
                    val intent = Intent(this@ProductFlowInActivity, ProductAddActivity::class.java)
                    if (!TextUtils.isEmpty(barcode)) {
                        intent.putExtra("defaut_barcode", barcode)
                    }
                    startActivity(intent)
                }

                override fun onCancel() {
                }
            })
            dialog.showInActivity(this)
        }
    }

    /**
     * Clears the keyword field and puts the cursor at its start, so the next typed or scanned code
     * lands there.
     */
    fun resetKeywordInput() {
        findViewById<EditText>(AppResources.ViewIds.keyword_et).setText("")
        findViewById<EditText>(AppResources.ViewIds.keyword_et).requestFocus()
        findViewById<EditText>(AppResources.ViewIds.keyword_et).setSelection(0)
        findViewById<EditText>(AppResources.ViewIds.keyword_et).requestFocus()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Leaving is refused while any product is listed, so the shared list is never left
            // half filled by this button.
            R.id.mode_tv -> {
                if (GlobalState.checkoutContext.funProducts.size > 0) {
                    showShortToastById(R.string.finish_progress_first)
                } else {
                    finish()
                }
            }
            R.id.help_tv -> {
                ActivityNavigator.openProductFlowIn(this)
            }
            R.id.scan_mode_ib -> openScanCode()
            R.id.scan_mode_rl -> showScanModePopup(findViewById(AppResources.ViewIds.scan_mode_rl))
            R.id.label_print_ll -> printLabels()
            R.id.clear_btn -> {
                // An empty list does nothing; a non-empty one is cleared only after the warning is
                // confirmed, followed by a refresh of the adapter and totals.
                if (GlobalState.checkoutContext.funProducts.size > 0) {
                    val f = WarningDialogFragment.ofResIds(R.string.warning, R.string.clear_product_warning)
                    f.setCallback(object : BaseDialogFragment.DialogCallback {
                        override fun onResult(intent: Intent?) {
                            GlobalState.checkoutContext.funProducts.clear()
                            productAdapter.notifyDataSetChanged()
                            refreshTotals()
                        }

                        override fun onConfirmCancel() {
                        }

                        override fun onSkipCancel() {
                        }
                    })
                    f.showInActivity(this)
                }
            }
            R.id.next_step_tv -> {
                val cashierData = GlobalState.cashierData
                // Submission needs this permission; without it a CashierAuthDialog can authorise
                // the step, and cancelling leaves the list untouched.
                if (cashierData.loginCashier.hasAuth(1393235742745002816L)) {
                    showAdvanceDialog()
                } else {
                    val dialog = CashierAuthDialog.newInstance(1393235742745002816L)
                    dialog.setCallback(object : CashierAuthDialog.CashierAuthCallback {
                        override fun onVerified(cashier: SdkCashier) {
                            showAdvanceDialog()
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.showInActivity(this)
                }
            }
        }
    }

    /**
     * Handles a product result from child fragments. A position of -1 means unknown, so the list
     * is searched for a row with the same product and an equal discard reason. Type -1 removes
     * that row. Type 0 adds the product or opens input according to the scan mode, and type 1
     * replaces the row or appends; other types do nothing.
     */
    @Subscribe
    fun setProductSelectEvent(event: ProductSelectedEvent) {
        val type = event.type
        var position = event.position
        // An event without a product is ignored.
        val product = event.product ?: return

        // The default supplier is written onto the incoming product, even when that product then
        // replaces an existing row.
        if (selectedSupplier != null) {
            product.sdkProduct.sdkSupplier = selectedSupplier
        }
        if (position == -1) {
            for (i in GlobalState.checkoutContext.funProducts.indices) {
                val pos = GlobalState.checkoutContext.funProducts[i]
                if (pos.isSameProduct(product) && pos.isDiscardReasonEquals(product)) {
                    position = i
                    break
                }
            }
        }

        when (type) {
            -1 -> {
                // Removing a product that is not listed is skipped without feedback.
                if (position > -1) {
                    GlobalState.checkoutContext.funProducts.removeAt(position)
                    productAdapter.notifyDataSetChanged()
                    refreshTotals()
                }
            }
            // Example: with a found row at index 2 in auto mode, that row's qty grows by one; with
            // no row found, the event product is appended with its own qty.
            0 -> {
                var selectProduct = product
                if (position > -1) {
                    selectProduct = GlobalState.checkoutContext.funProducts[position]
                }
                if (AppSettings.checkCount == 1) {
                    addProduct(selectProduct, position)
                } else if (AppSettings.checkCount == 0) {
                    showFlowInInput(selectProduct, position)
                }
            }
            1 -> {
                if (position > -1) {
                    // Type 1 stores the event product as given: it overwrites the found row object
                    // or is appended.
                    GlobalState.checkoutContext.funProducts[position] = product
                } else {
                    GlobalState.checkoutContext.funProducts.add(product)
                }
                productAdapter.notifyDataSetChanged()
                refreshTotals()
            }
        }
    }

    @Subscribe
    fun onInputEvent(event: InputEvent) {
        LogUtil2.printLong("MainSearchFragment event = $event")
        // Input is ignored while the screen is inactive or loading; only type 7 with resultType 0
        // is treated as a search keyword.
        if (!active || isLoading) return

        val type = event.type
        val resultType = event.resultType
        val data = event.data
        if (type == 7 && resultType == 0) {
            searchByKeyword(data)
        }
    }

    /**
     * Acts only on responses whose tag was registered through addRequestTag. A success for the
     * stock-in tag posts a success LoadingEvent under that tag, optionally enqueues a stock flow
     * receipt and runs afterFlowInSuccess. A failure dismisses loading, then either posts a failed
     * LoadingEvent with the server message or, when volleyError is set, shows a network warning
     * dialog or toast.
     */
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        if (!requestTags.contains(tag)) return

        if (data.isSuccess) {
            if (tag == this.tag + flowInTag) {
                val event = LoadingEvent()
                event.tag = tag
                event.status = LoadingEvent.STATUS_SUCCESS
                event.msg = ViewUtils.getString(R.string.flow_in_success)
                BusProvider.getInstance().post(event)

                // The receipt is built before afterFlowInSuccess because that method may clear
                // funProducts, which the receipt reads.
                if (SettingsStore.isPrintStockFlow()) {
                    val receipt = StockFlowReceipt(companyName, GlobalState.checkoutContext.funProducts, "")
                    receipt.setType(1)
                    PrintService.getInstance().enqueue(receipt)
                }
                companyName = null
                afterFlowInSuccess()
            }
        } else {
            dismissLoading()
            if (data.volleyError == null) {
                val event = LoadingEvent()
                event.tag = tag
                event.status = LoadingEvent.STATUS_FAIL
                event.msg = data.allErrorMessage
                BusProvider.getInstance().post(event)
            } else {
                loadingDialog?.dismissAllowingStateLoss()
                if (active) {
                    val f = NetWarningDialog.newInstance()
                    f.showInActivity(this)
                } else {
                    showShortToastById(R.string.net_error_warning)
                }
            }
        }
    }

    /**
     * When a LoadingEvent for a stock-in tag reports CALL_BACK_SUCCESS, the list is cleared and
     * the screen closes. Clearing here is needed because afterFlowInSuccess clears the list only
     * when stockBelowZero is 1.
     */
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        LogUtil2.printLong(event)
        val tag = event.tag
        if (!requestTags.contains(tag)) return

        val callBackCode = event.callBackCode
        if (tag.contains(flowInTag) && callBackCode == LoadingEvent.CALL_BACK_SUCCESS) {
            GlobalState.checkoutContext.funProducts.clear()
            finish()
        }
    }

    /**
     * Request 4399 is the label-count popup opened by printLabels: a num of -1 shows the
     * per-stock-in label text, and any other value shows the chosen count. Request 6003 reloads
     * the gift and supplier switches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4399) {
            if (resultCode == RESULT_OK) {
                val num = data?.getIntExtra("num", -1)
                findViewById<ImageView>(AppResources.ViewIds.print_label_iv).isActivated = true
                if (num == -1) {
                    findViewById<AutofitTextView>(AppResources.ViewIds.label_print_tv).text = getString(R.string.label_print_flow_in_num)
                } else {
                    findViewById<AutofitTextView>(AppResources.ViewIds.label_print_tv).text = getString(R.string.label_print_num_show, num)
                }
            }
        } else if (requestCode == 6003) {
            updateGiftQty()
        }
    }

    /**
     * A position above -1 means the product is already that list row, so its qty grows by exactly
     * 1 and it is written back. Otherwise the product is appended with the qty it carries, which
     * is 1 for a fresh search hit.
     */
    private fun addProduct(product: Product, position: Int) {
        if (position > -1) {
            product.qty = product.qty.add(BigDecimal.ONE)
            GlobalState.checkoutContext.funProducts[position] = product
        } else {
            GlobalState.checkoutContext.funProducts.add(product)
        }
        productAdapter.notifyDataSetChanged()
        refreshTotals()
    }

    /**
     * Sums qty over all rows plus a money total. With the buy-price permission the money is
     * buyPrice times qty; without it, sellPrice times baseUnitQty. Example: rows of qty 2 at buy
     * 3.00 and qty 1 at buy 5.00 give qty 3 and money 11.00.
     */
    private fun refreshTotals() {
        var qty = BigDecimal.ZERO
        var buyMoney = BigDecimal.ZERO

        if (GlobalState.checkoutContext.funProducts.size > 0) {
            for (p in GlobalState.checkoutContext.funProducts) {
                qty = qty.add(p.qty)
                if (GlobalState.checkCashierAuth(1376879633495704861L)) {
                    buyMoney = buyMoney.add(p.sdkProduct.buyPrice.multiply(p.qty))
                } else {
                    buyMoney = buyMoney.add(p.sdkProduct.sellPrice.multiply(p.baseUnitQty))
                }
            }
            updateTotalViews(qty, buyMoney)
        } else {
            updateTotalViews(BigDecimal.ZERO, BigDecimal.ZERO)
        }
    }

    /**
     * total_qty_tv shows the row count while subtotal_tv shows the summed quantity; for the
     * example above these are 2 and 3.
     */
    private fun updateTotalViews(qty: BigDecimal, buyMoney: BigDecimal) {
        findViewById<TextView>(AppResources.ViewIds.total_qty_tv).text = "${GlobalState.checkoutContext.funProducts.size}"
        findViewById<TextView>(AppResources.ViewIds.subtotal_tv).text = NumberUtil.format(qty)
        findViewById<TextView>(AppResources.ViewIds.total_amount_tv).text = NumberUtil.format(buyMoney)
    }

    /**
     * Builds a popup with auto-add and manual options and marks the current mode as activated.
     * Either tap stores the mode in SettingsStore and AppSettings.checkCount, updates the toolbar
     * icon and label, and dismisses the popup. The transparent background with outside touch
     * enabled lets a tap elsewhere close it as well.
     */
    private fun showScanModePopup(anchor: View?) {
        if (anchor == null) return
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_scan_mode, null)
        val clickListener = View.OnClickListener {
            when (it.id) {
                R.id.auto_add_ll -> {
                    // 自动添加商品
                    SettingsStore.setScanMode(1)
                    AppSettings.checkCount = 1
                    findViewById<ImageView>(AppResources.ViewIds.scan_mode_iv).setImageResource(R.drawable.search_scan_mode_auto_add)
                    findViewById<TextView>(AppResources.ViewIds.scan_mode_tv).setText(R.string.scan_mode_auto_add)
                }
                R.id.manual_ll -> {
                    // 手动添加商品
                    SettingsStore.setScanMode(0)
                    AppSettings.checkCount = 0
                    findViewById<ImageView>(AppResources.ViewIds.scan_mode_iv).setImageResource(R.drawable.search_scan_mode_manual)
                    findViewById<TextView>(AppResources.ViewIds.scan_mode_tv).setText(R.string.scan_mode_manual)
                }
            }
            scanModePopup!!.dismiss()
        }
        contentView?.findViewById<LinearLayout>(AppResources.ViewIds.auto_add_ll)?.setOnClickListener(clickListener)
        contentView?.findViewById<LinearLayout>(AppResources.ViewIds.manual_ll)?.setOnClickListener(clickListener)

        if (AppSettings.checkCount == 1) {
            contentView?.findViewById<LinearLayout>(AppResources.ViewIds.auto_add_ll)?.isActivated = true
            contentView?.findViewById<LinearLayout>(AppResources.ViewIds.manual_ll)?.isActivated = false
        } else {
            contentView?.findViewById<LinearLayout>(AppResources.ViewIds.auto_add_ll)?.isActivated = false
            contentView?.findViewById<LinearLayout>(AppResources.ViewIds.manual_ll)?.isActivated = true
        }

        scanModePopup = ActivityPopupWindow(contentView,
            getDimen(R.dimen.pop_scan_mode_width), getDimen(R.dimen.pop_scan_mode_height))
        scanModePopup!!.setBackgroundDrawable(ColorDrawable(ViewUtils.getColor(android.R.color.transparent)))
        scanModePopup!!.setOutsideTouchable(true)
        scanModePopup!!.showAsDropDown(anchor, 0, 0)
    }

    /**
     * Opens the quantity input fragment for a product and its list index, where -1 stands for a
     * product not yet listed.
     */
    private fun showFlowInInput(product: Product, position: Int) {
        val f = PopFlowInputFragment.newInstance(product, position)
        addFragment(f)
    }

    /**
     * When AppSettings.enableTakeoutCash is set, the camera scan is refused with a toast;
     * otherwise a QR code search fragment opens.
     */
    private fun openScanCode() {
        if (AppSettings.enableTakeoutCash) {
            showShortToastById(R.string.face_detect_lock_camera)
        } else {
            val searchQrCodeFragment = SearchQrCodeFragment.newInstance(0)
            addFragment(searchQrCodeFragment)
        }
    }

    /**
     * Needs at least one listed product and an available label printer job type before the count
     * popup opens for request 4399.
     */
    private fun printLabels() {
        if (GlobalState.checkoutContext.funProducts.size <= 0) {
            showShortToastById(R.string.label_print_selected_product)
        } else if (!PrintService.getInstance().isAvailable(ProductReceiptJob::class.java, 0L)) {
            showShortToastById(R.string.set_label_printer_first)
        } else {
            val intent = Intent(this, PopupLabelPrintNumActivity::class.java)
            startActivityForResult(intent, 4399)
        }
    }

    /**
     * The advance fragment returns an amount and a remark, and both flow unchanged into the
     * confirmation step and then into the request.
     */
    private fun showAdvanceDialog() {
        val f = PopupFlowInAdvanceFragment.newInstance()
        f.setResultCallback(object : PopupFlowInAdvanceFragment.AmountConfirmListener {
            override fun onAmountConfirmed(amount: BigDecimal, remark: String) {
                showCommitConfirm(amount, remark)
            }
        })
        addFragment(f)
    }

    /**
     * Builds the confirmation text from the row count, funProductQty and the buy-price total,
     * which is masked as *** without the buy-price permission. Example: two rows totalling 11.00
     * show the currency symbol followed by 11.00.
     */
    private fun showCommitConfirm(paid: BigDecimal, remark: String) {
        var buyMoney = BigDecimal.ZERO
        for (p in GlobalState.checkoutContext.funProducts) {
            buyMoney = buyMoney.add(p.sdkProduct.buyPrice.multiply(p.qty))
        }

        var target: String = if (GlobalState.checkCashierAuth(1376879633495704861L)) {
            getString(R.string.flow_in_commit_affirm, "" + GlobalState.checkoutContext.funProducts.size.toString() + "", GlobalState.checkoutContext.funProductQty, Constants.currencySymbol + buyMoney)
        } else {
            getString(R.string.flow_in_commit_affirm, "" + GlobalState.checkoutContext.funProducts.size.toString() + "", GlobalState.checkoutContext.funProductQty, "***")
        }

        val f = PopupFlowInConfirmFragment.newInstanceWithNotice(target)
        f.setResultCallback(object : PopupFlowInConfirmFragment.ConfirmListener {
            override fun onConfirmed(confirmed: Boolean) {
                // con is true when the cashier lacks the permission checked here and is sent as
                // confirmationRequired; the current externalOrderNo becomes the request uid.
                val con = !GlobalState.checkCashierAuth(1356752396878970742L)
                val flowUid = GlobalState.checkoutContext.externalOrderNo
                submitFlowIn(con, remark, paid, flowUid)
            }
        })
        addFragment(f)
    }

    /**
     * Turns each listed product into a StockFlowsInItem, using 0 when a category or supplier is
     * missing, and posts the items with the cashier, uid, paid amount and remark. The request tag
     * is the activity tag plus flowInTag; it is registered so onHttpRespond accepts the reply, and
     * a loading dialog under the same tag stays up meanwhile.
     */
    private fun submitFlowIn(con: Boolean, remark: String, paid: BigDecimal, flowUid: Long) {
        val stockFlowsInItems = ArrayList<StockFlowsInItem>()
        for (p in GlobalState.checkoutContext.funProducts) {
            val sp = p.sdkProduct
            val supplier = sp.sdkSupplier
            val item = StockFlowsInItem(
                sp.uid,
                sp.name,
                sp.sdkCategory?.uid ?: 0L,
                p.qty,
                sp.buyPrice,
                supplier?.uid ?: 0L,
                supplier?.name,
                sp.barcode,
                sp.sellPrice
            )
            item.productUnitUid = p.productUnitUid
            item.productUnitName = p.productUnitName
            item.giftUnitQuantity = p.giftUnitQuantity
            stockFlowsInItems.add(item)
        }

        val httpPath = ApiUrlConfig.getRequestUrl("auth/pad/stockflows/in/")
        // The request starts from a copy of the shared extras map, so the per-request keys added
        // below stay out of ApiUrlConfig.extras.
        val params = HashMap<String, Any?>(ApiUrlConfig.extras)
        params["confirmationRequired"] = con
        params["stockFlowsInItems"] = stockFlowsInItems
        params["cashierUid"] = GlobalState.cashierData.loginCashier.uid
        params["uid"] = flowUid

        val tag = this.tag + flowInTag
        val loginUser: SdkUser? = GlobalState.loginUser
        // companyName is set only when the login user has a company; otherwise any value already
        // held stays.
        if (loginUser != null && loginUser.company != null) {
            companyName = loginUser.company
        }

        var remarkText = remark
        // A remark equal to the flow_in_add_reamrk string is sent as an empty remark.
        if (getString(R.string.flow_in_add_reamrk) == remark) {
            remarkText = ""
        }
        params["paid"] = paid
        params["remark"] = remarkText
        params["cashierUid"] = GlobalState.cashierData.loginCashier.uid

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.flow_in_going))
        val request = ApiRequest<Any>(httpPath, params, null, tag)
        PosApplication.getRequestQueue().add(request)
        addRequestTag(tag)
        loadingDialog?.showInActivity(this)
    }

    /**
     * Runs only when the user option stockBelowZero is 1. For each listed product found in
     * cachedSdkProducts, the received qty is added to the cached stock; above minStock the product
     * leaves the cache, otherwise its stock is updated. Example: stock 1, qty 4, minStock 3 gives
     * 5, so the product is removed. The list is then cleared and the message count is set to the
     * cache size.
     */
    private fun afterFlowInSuccess() {
        val userOption: SyncUserOption = GlobalState.userOption
        if (userOption.stockBelowZero != 1) return

        LogUtil2.printError("chl", "===========RamStatic.sellingMrg.funPLUs.size()  == " + GlobalState.checkoutContext.funProducts.size)
        if (GlobalState.checkoutContext.funProducts.size > 0) {
            for (p1 in GlobalState.checkoutContext.funProducts) {
                val sp1 = p1.sdkProduct
                if (GlobalState.cachedSdkProducts.contains(sp1)) {
                    val stock: BigDecimal = sp1.stock.add(p1.qty)
                    if (stock.compareTo(sp1.minStock) > 0) {
                        GlobalState.cachedSdkProducts.remove(p1.sdkProduct)
                    } else {
                        val i = GlobalState.cachedSdkProducts.indexOf(sp1)
                        if (i > -1) {
                            GlobalState.cachedSdkProducts[i].stock = stock
                        }
                    }
                }
            }
            GlobalState.checkoutContext.funProducts.clear()
            MessageHelper.updateStockCount(GlobalState.cachedSdkProducts.size)
        }
    }

    /**
     * Back and Escape pass straight through. Letters map to lowercase, digits map to their
     * characters, and backslash, slash and period map to themselves. Each mapped key is buffered
     * and the flush is rescheduled 500 ms later, so a fast scanner burst becomes one string.
     * Example: KEYCODE_C minus KEYCODE_A is 2, and adding 97 gives 'c'.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_ESCAPE) {
            return super.onKeyDown(keyCode, event)
        }

        lastKeyChar = when {
            (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) ->
                (keyCode - KeyEvent.KEYCODE_A + 97).toChar()
            (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) ->
                (keyCode - KeyEvent.KEYCODE_0 + 48).toChar()
            (keyCode == KeyEvent.KEYCODE_BACKSLASH) -> '\\'
            (keyCode == KeyEvent.KEYCODE_SLASH) -> '/'
            (keyCode == KeyEvent.KEYCODE_PERIOD) -> '.'
            else -> 0.toChar()
        }

        // Unmapped keys are not buffered and do not delay the flush, but every key still reaches
        // super.onKeyDown.
        if (lastKeyChar != 0.toChar()) {
            scannerBuffer.append(lastKeyChar)
            mHandler.removeCallbacks(scannerFlushTask)
            mHandler.postDelayed(scannerFlushTask, 500)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Posted through mHandler once a burst of keys ends; it searches the buffered text and then
     * empties the buffer so the next scan starts fresh.
     */
    private val scannerFlushTask = object : Runnable {
        override fun run() {
            if (scannerBuffer.isNotEmpty()) {
                val scanString = scannerBuffer.toString()
                LogUtil2.printError("chl", "scanString  ===== $scanString")
                searchByKeyword(scanString)
                scannerBuffer.delete(0, scannerBuffer.length)
            }
        }
    }

    /**
     * Shows the enabled suppliers with the current default preselected. With a row pending, the
     * result, null included, replaces that row's supplier and the pending index resets. Without
     * one, the result becomes the default for later products.
     */
    private fun selectSupplier() {
        val f = PopupProductSupplierSelector.newInstance(suppliers.toTypedArray(), selectedSupplier)
        f.setResultCallback(object : PopupProductSupplierSelector.OnSupplierSelectedListener {
            override fun onSupplierSelected(supplier: SdkSupplier?) {
                if (supplierSelectPosition != -1) {
                    val p = GlobalState.checkoutContext.funProducts[supplierSelectPosition]
                    p.sdkProduct.sdkSupplier = supplier
                    productAdapter.notifyDataSetChanged()
                    supplierSelectPosition = -1
                } else {
                    selectedSupplier = supplier
                }
            }
        })
        addFragment(f)
    }
}
