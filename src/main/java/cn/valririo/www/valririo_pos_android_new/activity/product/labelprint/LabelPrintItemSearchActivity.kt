/*
 * Builds a list of products to print labels for and hands it to the label printing screen.
 * Products arrive from keyword or barcode search through KeywordSearchHelper's callback, from
 * ProductSelectedEvent on the bus, and from scanned codes posted as InputEvent. The single-match
 * and event paths add a product only when the list does not already contain it, and the starting
 * quantity depends on the current mode. The activated state of stock_num_tv and total_num_tv is
 * that mode: stock mode uses the product's stock, and total mode uses the shared tv_num value. One
 * number keyboard popup edits either a single row's quantity or tv_num, and printing passes the
 * list through GlobalState.checkoutContext.funProducts, which is cleared when the result returns
 * or the screen is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.labelprint

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.squareup.otto.Subscribe

import cn.valririo.www.config.GlobalState
import cn.valririo.www.cart.SellingManager
import cn.valririo.www.database.ProductDao
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.otto.ProductSelectedEvent
import cn.valririo.www.valririo_pos_android_new.Defaults
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup
import cn.valririo.www.valririo_pos_android_new.activity.main.KeywordSearchHelper
import cn.valririo.www.valririo_pos_android_new.activity.main.ProductSelectFragment
import cn.valririo.www.valririo_pos_android_new.activity.main.QrCodeFragment
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter

import kotlinx.android.synthetic.main.activity_label_print_item_search.*

import java.math.BigDecimal

class LabelPrintItemSearchActivity : BaseActivity(), View.OnClickListener {

    /**
     * True when the cashier holds the permission checked in initProducts; only then can stock
     * become a row's starting quantity.
     */
    private var useStockQty = false
    private var searchCursor: Cursor? = null
    private lateinit var productSearchUtil: KeywordSearchHelper
    private lateinit var productSearchAdapter: ProductSearchAdapter

    private var numberKeyboardPopup: NumberKeyboardPopup? = null
    /**
     * Rows shown in the list and later handed to printing; the adapter is built on this same list
     * object, so each add or remove here is followed by a notify call.
     */
    private val selectedProducts: MutableList<Product> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_label_print_item_search)
        registerBus()
        // initProducts must run before initViews, since initViews calls clearKeywordAndFocus on
        // the helper created here.
        initProducts()
        initViews()
    }

    private fun initProducts() {
        useStockQty = GlobalState.checkCashierAuth(1369619075620456481L)
        productSearchUtil = KeywordSearchHelper(this, keyword_et, object : KeywordSearchHelper.SearchResultCallback {
            override fun onSearchResult(keyword: String?, cursor: Cursor?) {
                searchCursor = cursor
                cursor?.let {
                    // The count is read after moveToFirst; with exactly one row, the cursor then
                    // points at it for readProductRow.
                    it.moveToFirst()
                    when (it.count) {
                        0 -> {
                            keyword_et.setText("")
                            showShortToastById(R.string.product_not_exist)
                        }
                        1 -> {
                            val sdkProduct = ProductDao.getInstance().readProductRow(it, true)
                            val product = Product(sdkProduct, BigDecimal.ONE)
                            // The duplicate check relies on Product equality; a temporary product
                            // with quantity 1 is built only for this check, and a new one with the
                            // chosen quantity is added.
                            if (!selectedProducts.contains(product)) {
                                //库存不足的商品，默认数量为0
                                val stock = sdkProduct.stock
                                // The stock is used as the starting quantity only when the cashier
                                // permission is held and the stock is at least 1. For example, in
                                // stock mode a stock of 0.5 or null gives 0; total mode takes the
                                // shared field's value.
                                if (total_num_tv.isActivated) {
                                    // In total mode every newly added row takes the shared value,
                                    // e.g. tv_num showing 3 gives quantity 3.
                                    selectedProducts.add(Product(sdkProduct, NumberUtil.str2Decimal(tv_num.text.toString())))
                                } else if (useStockQty && stock != null && stock >= BigDecimal.ONE) {
                                    selectedProducts.add(Product(sdkProduct, stock))
                                } else {
                                    selectedProducts.add(Product(sdkProduct, BigDecimal.ZERO))
                                }
                                productSearchAdapter.notifyItemInserted(selectedProducts.size - 1)
                            }
                        }
                        else -> {
                            KeyboardUtil.hideKeyboard(keyword_et)
                            // The cursor is converted 100 ms later, after the keyboard hide call,
                            // and the matches open in ProductSelectFragment under code 1001
                            // without adding anything to this list.
                            keyword_et.postDelayed({
                                val sdkProducts = ProductDao.getInstance().cursorToProducts(cursor, true)
                                addFragment(ProductSelectFragment.newInstance(1001, keyword, sdkProducts))
                            }, 100)
                        }
                    }
                    Unit
                }
                // The keyword box is cleared after every result, including a null cursor, so the
                // next scan starts empty.
                keyword_et.setText("")
            }
        })
    }

    private fun initViews() {
        back_iv.setOnClickListener(this)
        set_tv.setOnClickListener(this)
        stock_num_tv.setOnClickListener(this)
        total_num_tv.setOnClickListener(this)

        num_fl.setOnClickListener(this)
        print_btn.setOnClickListener(this)
        camera_fl.setOnClickListener(this)

        title_tv.text = getString(R.string.product_list)

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        product_rv.layoutManager = linearLayoutManager
        product_rv.addItemDecoration(DividerItemDecoration(1, getDimen(R.dimen.dp_16)))

        productSearchAdapter = ProductSearchAdapter(selectedProducts, product_rv)
        product_rv.adapter = productSearchAdapter

        productSearchUtil.clearKeywordAndFocus()

        // Stock mode is the starting mode; stock_num_tv and total_num_tv are kept with exactly one
        // activated, and that flag is read wherever a starting quantity is chosen.
        stock_num_tv.isActivated = true
    }

    override fun onResume() {
        super.onResume()
        // Posted to run after the current UI pass; focus is pulled to the list, then the keyword
        // field is cleared and refocused for the next input.
        product_rv.post {
            product_rv.requestFocusFromTouch()
            productSearchUtil.clearKeywordAndFocus()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_iv -> onBackPressed()
            R.id.set_tv -> LabelTemplateSelectDialog.newInstance().showInActivity(this)
            R.id.stock_num_tv -> {
                // A switch acts only when the mode actually changes; all existing rows are
                // recomputed, so manual row edits are overwritten on a switch.
                if (!stock_num_tv.isActivated) {
                    stock_num_tv.isActivated = true
                    total_num_tv.isActivated = false
                    applyStockQuantities()
                    productSearchAdapter.notifyDataSetChanged()
                }
            }
            R.id.total_num_tv -> {
                if (!total_num_tv.isActivated) {
                    total_num_tv.isActivated = true
                    stock_num_tv.isActivated = false
                    applyInputQuantities()
                    productSearchAdapter.notifyDataSetChanged()
                }
            }
            R.id.num_fl -> {
                // A null tag and null product mark the shared field: a positive value is then
                // written to every row.
                showQtyInput(null, null, tv_num)
            }
            R.id.print_btn -> {
                if (selectedProducts.size > 0) {
                    // The list itself is handed over through shared state, not the intent; request
                    // code 1991 is matched in onActivityResult.
                    GlobalState.checkoutContext.funProducts = selectedProducts
                    startActivityForResult(Intent(this, LabelPrintingActivity::class.java), 1991)
                } else {
                    showShortToastById(R.string.no_label_print_product_warn)
                }
            }
            R.id.camera_fl -> {
                KeyboardUtil.hideKeyboard(keyword_et);
                if (!Defaults.enableLogging && KeyboardUtil.isCameraAvailable()) {
                    addFragment(QrCodeFragment.newInstance(6));
                } else {
                    showShortToastById(R.string.camera_not_working)
                }
            }
        }
    }

    /**
     * Uses a single view type; each row shows the name and formatted quantity and opens the shared
     * keyboard from its quantity frame.
     */
    inner class ProductSearchAdapter(dataList: List<Product>, recyclerView: RecyclerView) : BaseRecyclerViewAdapter<Product>(dataList, recyclerView) {

        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_label_print_product_item_search, parent, false)
            return ProductViewHolder(v)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ProductViewHolder) {
                holder.bind(mDataList[position])
            }
        }

        override fun getViewType(position: Int) = 1

        inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val nameTv: TextView = itemView.findViewById(R.id.name_tv)
            private val numTv: TextView = itemView.findViewById(R.id.num_tv)
            private val numFl: FrameLayout = itemView.findViewById(R.id.num_fl)

            fun bind(product: Product) {
                nameTv.text = SellingManager.getProductName(product.sdkProduct, true)
                numTv.text = NumberUtil.formatQty(product.qty)

                // The listener is reset on every bind so it captures the product now at this
                // position; the uid tag marks this as a row edit, which lets a zero remove the
                // row.
                numFl.setOnClickListener {
                    val tag = product.sdkProduct.uid.toString()

                    numTv.tag = tag
                    showQtyInput(tag, product, numTv)
                }
            }
        }
    }

    private fun showQtyInput(tag: String?, product: Product?, targetView: TextView) {
        // One popup is created lazily and rebound to whichever TextView is being edited; input
        // type 1 is set only on creation.
        if (numberKeyboardPopup == null) {
            numberKeyboardPopup = NumberKeyboardPopup(targetView)
            numberKeyboardPopup!!.setInputType(1)
        } else {
            numberKeyboardPopup!!.bindInputView(targetView)
        }

        numberKeyboardPopup!!.setTag(tag)

        // Kept so that an invalid entry can restore the view's previous text.
        val originalText = targetView.text.toString()
        numberKeyboardPopup!!.setDismissListener(object : NumberKeyboardPopup.DismissListener {
            override fun onDismiss() {
                val qtyStr = targetView.text.toString()
                var qtyDecimal = BigDecimal.ZERO
                if (!StringUtils.isBlank(qtyStr)) {
                    qtyDecimal = NumberUtil.str2Decimal(qtyStr)
                }
                // toInt drops the fraction: 2.7 becomes 2, 0.5 becomes 0, and blank input has
                // already become 0.
                val newQty = qtyDecimal.toInt()
                // A positive value sets the row or, from the shared field, all rows; zero on a row
                // removes it; zero on the shared field or any negative value restores the old text
                // and shows an error. For example, typing 0.5 on a row removes that row.
                if (newQty > 0) {
                    if (product != null) {
                        product.qty = BigDecimal(newQty)
                    } else if (selectedProducts.size > 0) {
                        for (selectedProduct in selectedProducts) {
                            selectedProduct.qty = BigDecimal(newQty)
                        }
                        productSearchAdapter.notifyDataSetChanged()
                    }
                } else if (tag != null && newQty == 0) {
                    product?.let {
                        selectedProducts.remove(it)
                    }
                    productSearchAdapter.notifyDataSetChanged()
                } else {
                    targetView.text = originalText
                    showShortToastById(R.string.input_qty_error)
                }
            }
        })
        numberKeyboardPopup!!.show()
    }

    @Subscribe
    fun onProductSelectEvent(event: ProductSelectedEvent) {
        // Only type 0 events are handled; the starting quantity follows the same rules as a single
        // search match, but the event's own Product object is updated and added.
        if (event.type == 0) {
            val product = event.product
            product?.let {
                if (!selectedProducts.contains(product)) {
                    //库存不足的商品，默认数量为0
                    val stock = product.sdkProduct.stock
                    if (total_num_tv.isActivated) {
                        product.qty = NumberUtil.str2Decimal(tv_num.text.toString())
                    } else {
                        if (useStockQty && stock != null && stock >= BigDecimal.ONE) {
                            var inputNum = BigDecimal.ONE
                            inputNum = NumberUtil.str2Decimal(tv_num.text.toString())
                            product.qty = stock
                        } else {
                            product.qty = BigDecimal.ZERO
                        }
                    }

                    selectedProducts.add(product)
                    productSearchAdapter.notifyItemInserted(selectedProducts.size - 1)
                }
            }
        }
    }

    @Subscribe
    fun onInputEvent(event: InputEvent) {
        // Matching events carry a code in data, which is searched like typed text, so it returns
        // through onSearchResult.
        if (event.type == 7 && event.resultType == 6) {
            val barCode = event.data
            product_rv.requestFocusFromTouch()
            productSearchUtil.clearKeywordAndFocus()
            productSearchUtil.search(barCode)
        }
    }

    private fun applyInputQuantities() {
        // tv_num is parsed once per row, so every row gets the same value.
        for (selectedProduct in selectedProducts) {
            selectedProduct.qty = NumberUtil.str2Decimal(tv_num.text.toString())
        }
    }

    private fun applyStockQuantities() {
        for (selectedProduct in selectedProducts) {
            // A row falls through to zero unless the permission is held and stock is at least 1,
            // e.g. stock 4 gives 4 and stock 0.8 gives 0.
            if (useStockQty) {
                val sdkProduct = selectedProduct.sdkProduct
                if (sdkProduct.stock != null && sdkProduct.stock >= BigDecimal.ONE) {
                    selectedProduct.qty = sdkProduct.stock
                    continue
                }
            }
            selectedProduct.qty = BigDecimal.ZERO
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for the print request clears the shared list and closes this screen with
        // RESULT_OK.
        if (requestCode == 1991) {
            GlobalState.checkoutContext.funProducts.clear()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        // Cleared again here so that a list handed to printing does not stay in shared state when
        // this screen goes away without a print result.
        GlobalState.checkoutContext.funProducts.clear()
        KeyboardUtil.hideKeyboard(keyword_et)
        super.onDestroy()
    }
}
