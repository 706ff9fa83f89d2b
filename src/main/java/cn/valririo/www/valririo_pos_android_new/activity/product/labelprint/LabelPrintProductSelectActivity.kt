/*
 * Lets the user choose products and a label quantity for each before printing labels. The
 * launching intent's "intentType" picks the product source: 1 loads by category, 2 loads from a
 * stock flow detail, and 3 loads products created after a start time. Categories and dates are
 * narrowed by the brand filter. reloadProducts queries on a background thread, then on the UI
 * thread replaces the shown list and selects every row. The selection list is the same object as
 * GlobalState.checkoutContext.funProducts, so row toggles change that shared list; it is cleared
 * when printing returns or the activity is destroyed.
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
import android.widget.ImageView
import android.widget.TextView

import cn.valririo.www.config.GlobalState
import cn.valririo.www.database.ProductBrandDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.cart.SellingManager
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkProductBrand
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtils
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.view.SpacingItemDecoration
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkStockFlowDetail
import kotlinx.android.synthetic.main.activity_label_print_product_select.*

import java.math.BigDecimal

/**
 * Every click on the screen's controls goes through the single onClick, which dispatches by view
 * id.
 */
class LabelPrintProductSelectActivity : BaseActivity(), View.OnClickListener {
    /**
     * When true, stock-based quantities use the product's stock if it is at least 1; otherwise
     * they fall back to 0.
     */
    private var streamMode: Boolean = false
    /**
     * Assigned only for type 1. A first element of -999 switches the query from categories to the
     * brand-only cursor.
     */
    private lateinit var categoryUids: LongArray
    /**
     * Source mode from the intent: 1 categories, 2 stock flow, 3 creation date.
     */
    private var type = 1
    private val products = arrayListOf<Product>()
    private var selectedProducts: MutableList<Product> = arrayListOf()
    /**
     * Maps product uid to the flow item's updateStock. It is filled only by
     * queryProductsByStockFlow, and flow-in mode reads it back to restore quantities.
     */
    private var stockFlowMap = hashMapOf<Long, BigDecimal>()
    /**
     * Assigned only for type 3, the mode in which initData shows date_tv.
     */
    private lateinit var startTimeStr: String
    /**
     * Assigned only for type 2; its items are the whole product list in that mode.
     */
    private lateinit var sdkStockFlowDetail: SdkStockFlowDetail
    private lateinit var labelPrintProductCursorAdapter: LabelPrintProductCursorAdapter
    /**
     * Null until the brand dialog returns. Null and empty both produce an empty uid list for the
     * queries.
     */
    private var selectedBrands: ArrayList<SdkProductBrand>? = null
    /**
     * Created on first use and then rebound to whichever TextView is being edited, so one popup
     * serves the header and every row.
     */
    private var keyboard: NumberKeyboardPopup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_label_print_product_select)

        // Nothing is queried here; the first load waits for onFirstWindowFocus.
        initData()
        initViews()
    }

    private fun initData() {
        // A cashier permission check with a fixed id decides streamMode for the life of the
        // screen.
        streamMode = GlobalState.checkCashierAuth(1369619075620456481L)

        // This is an alias, not a copy, so later add, remove and clear calls act on the shared
        // checkout list.
        selectedProducts = GlobalState.checkoutContext.funProducts
        intent?.let {
            // A missing extra falls back to category mode.
            type = it.getIntExtra("intentType", 1)
            when (type) {
                1 -> {
                    categoryUids = it.getLongArrayExtra("productCategorys")
                    back_text_tv.text = getString(R.string.label_print_batch)
                    stock_num_tv.visibility = View.VISIBLE
                    stock_num_tv.isActivated = true
                }

                2 -> {
                    // Flow-in quantities start active here. The brand filter button is hidden
                    // because flow items bypass the brand queries.
                    sdkStockFlowDetail = it.getSerializableExtra("stockFlowDetail") as SdkStockFlowDetail
                    back_text_tv.text = getString(R.string.label_print_flow)
                    stock_num_tv.visibility = View.VISIBLE
                    stock_num_tv.isActivated = false
                    flow_in_num_tv.visibility = View.VISIBLE
                    flow_in_num_tv.isActivated = true
                    screening_tv.visibility = View.GONE
                }

                3 -> {
                    // The non-null assertion throws if a date-mode launch carries no start time.
                    startTimeStr = it.getStringExtra("startTime")!!
                    back_text_tv.text = getString(R.string.label_print_new_date)
                    stock_num_tv.visibility = View.VISIBLE
                    stock_num_tv.isActivated = true
                    date_tv.visibility = View.VISIBLE
                    date_tv.text = startTimeStr
                }
            }
        }
    }

    private fun initViews() {
        back_iv.setOnClickListener(this)
        set_tv.setOnClickListener(this)
        screening_tv.setOnClickListener(this)
        date_tv.setOnClickListener(this)
        band_close_iv.setOnClickListener(this)
        stock_num_tv.setOnClickListener(this)
        flow_in_num_tv.setOnClickListener(this)
        total_num_tv.setOnClickListener(this)
        num_fl.setOnClickListener(this)
        print_btn.setOnClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        product_rv.layoutManager = layoutManager
        product_rv.addItemDecoration(SpacingItemDecoration(1, getDimen(R.dimen.dp_16)))
        // The adapter gets the same products list that reloadProducts refills. A row click toggles
        // that product's membership in selectedProducts, which relies on Product equality, and
        // rebinds only that row so its check icon updates.
        labelPrintProductCursorAdapter = LabelPrintProductCursorAdapter(products, product_rv).also {
            it.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    val product = products[position]
                    if (selectedProducts.contains(product)) {
                        selectedProducts.remove(product)
                    } else {
                        selectedProducts.add(product)
                    }
                    it.notifyItemChanged(position)
                }
            })
        }
        product_rv.adapter = labelPrintProductCursorAdapter
        emptyView.setEmptyText(getString(R.string.no_product_list))
    }

    /**
     * The first load happens once the window has focus, after layout is ready, rather than in
     * onCreate.
     */
    override fun onFirstWindowFocus(): Boolean {
        reloadProducts()
        return super.onFirstWindowFocus()
    }

    private fun reloadProducts() {
        showDefaultLoading()
        Thread {
            val loaded = arrayListOf<Product>()
            // The selection is emptied before querying and the shown list is replaced once results
            // arrive. Every loaded product is selected again, so a reload discards manual deselections.
            selectedProducts.clear()
            // Any type other than 1 to 3 leaves loaded empty, which ends in the empty view.
            when (type) {
                1 -> {
                    loaded.addAll(queryProductsByCategory())
                }

                2 -> {
                    loaded.addAll(queryProductsByStockFlow())
                }

                3 -> {
                    loaded.addAll(queryProductsByDate())
                }
            }
            // The shown list and selection change only on the UI thread, so the adapter never sees
            // a half-filled list.
            runOnUiThread {
                products.clear()
                products.addAll(loaded)
                if (ListUtil.isNotEmpty(products)) {
                    emptyView.visibility = View.GONE
                    product_rv.visibility = View.VISIBLE
                    selectedProducts.addAll(products)
                    labelPrintProductCursorAdapter.dataList = products
                } else {
                    emptyView.visibility = View.VISIBLE
                    product_rv.visibility = View.GONE
                }
                dismissLoading()
            }
        }.start()
    }

    private fun queryProductsByDate(): MutableList<Product> {
        // The date query is narrowed by the selected brand uids.
        val cursor = ProductDao.getInstance().queryCreatedAfterByBrands(startTimeStr, getSelectedBrandUids())
        return buildProductList(cursor)
    }

    private fun queryProductsByCategory(): MutableList<Product> {
        // The sentinel is checked only at index 0, so an array holding -999 with other uids still
        // takes the brand-only query.
        val cursor = if (categoryUids[0] == -999L) {
            ProductDao.getInstance().queryBrandCursor(true, getSelectedBrandUids())
        } else {
            ProductDao.getInstance()
                .queryByCategoriesAndBrands(categoryUids.toList(), getSelectedBrandUids())
        }
        return buildProductList(cursor)
    }

    private fun queryProductsByStockFlow(): MutableList<Product> {
        // Presized to the item count, because each flow item yields exactly one Product.
        return ArrayList<Product>(sdkStockFlowDetail.getItems().size).apply {
            val productDao = ProductDao.getInstance()
            sdkStockFlowDetail.getItems().forEach {
                // The stock flow item's own data overrides the stored product's fields
                val product = (productDao.getProductByUid(it.productUid!!) ?: SdkProduct(
                    it.productUid!!
                )).apply {
                    barcode = it.barcode
                    buyPrice = it.buyPrice
                    categoryUid = it.categoryUid!!
                    name = it.productName
                    sellPrice = it.sellPrice
                }
                // The row quantity starts as the item's updateStock, and the item's remarks are
                // carried onto the Product.
                add(Product(product, it.updateStock).apply {
                    remarks = it.remarks
                })
                // Recorded so flow-in mode can restore this quantity after the user switches to
                // another mode and back.
                stockFlowMap[it.productUid] = it.updateStock
            }
        }
    }

    /**
     * Reads each cursor row into a Product whose starting qty follows the active quantity mode. In
     * total mode every row gets the number parsed from tv_num, for example "3" gives 3. Otherwise
     * stock mode applies: with streamMode on, stock 2.5 gives 2.5 and stock 0.5 gives 0; with
     * streamMode off, every row gets 0. A null cursor gives an empty list, and a non-null cursor
     * is closed even when it has no rows.
     */
    private fun buildProductList(cursor: Cursor?): MutableList<Product> {
        val products = arrayListOf<Product>()
        cursor?.let {
            // moveToFirst is called only when rows exist, so the isAfterLast loop starts on a
            // valid row.
            if (it.count > 0) {
                it.moveToFirst()
                while (!it.isAfterLast) {
                    val sdkProduct: SdkProduct = ProductDao.getInstance().readProductRow(it, true)
                    if (total_num_tv.isActivated) {
                        products.add(
                            Product(
                                sdkProduct,
                                NumberUtil.parseDecimal(tv_num.text.toString())
                            )
                        )
                    } else {
                        val stock = sdkProduct.stock
                        if (streamMode && stock != null && stock >= BigDecimal.ONE) {
                            products.add(Product(sdkProduct, stock))
                        } else {
                            products.add(Product(sdkProduct, BigDecimal.ZERO))
                        }
                    }
                    it.moveToNext()
                }
            }
            it.close()
        }
        return products
    }

    /**
     * Every product gets the same parsed header number, whether or not it is selected.
     */
    private fun fillQtyFromInput() {
        products.forEach {
            it.qty = NumberUtil.parseDecimal(tv_num.text.toString())
        }
    }

    /**
     * Same rule as the stock branch of buildProductList. For example, with streamMode on, stock 1
     * gives 1 and stock 0.99 gives 0.
     */
    private fun fillQtyFromStock() {
        products.forEach {
            it.qty =
                    if (streamMode && it.sdkProduct.stock != null && it.sdkProduct.stock >= BigDecimal.ONE) {
                        it.sdkProduct.stock!!
                    } else {
                        BigDecimal.ZERO
                    }
        }
    }

    /**
     * Looks up the uid in stockFlowMap, so this restores meaningful quantities only for products
     * loaded from a stock flow.
     */
    private fun fillQtyFromStockFlow() {
        products.forEach {
            it.qty = stockFlowMap[it.sdkProduct.uid]
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_iv -> {
                onBackPressed()
            }

            R.id.set_tv -> {
                LabelTemplateSelectDialog.newInstance().showInActivity(this)
            }

            R.id.screening_tv -> {
                // The brand dialog opens only when at least one brand exists; otherwise a toast
                // asks the user to add brands first.
                if (ProductBrandDao.getInstance().query(null, null).isEmpty()) {
                    showShortToastById(R.string.add_brands_first)
                } else {
                    // The dialog starts from the current selection, or from an empty list before
                    // any choice has been made.
                    ProductBrandSelectDialog.newInstance(selectedBrands ?: ArrayList()).apply {
                        setListener(object : ProductBrandSelectDialog.BrandSelectListener {
                            override fun onBrandsSelected(list: ArrayList<SdkProductBrand>) {
                                selectedBrands = list
                                // The chips are redrawn before the reload so the filter on screen
                                // matches the query about to run.
                                updateBrandFilter()
                                reloadProducts()
                            }
                        })
                    }.showInActivity(this)
                }
            }

            R.id.date_tv -> {
                // The dialog is seeded with the current start time. Only a result carrying data
                // changes the date and triggers a reload; both cancel paths do nothing.
                val dialog = SelectDateDialog.newInstance(
                    getString(R.string.screening_date),
                    startTimeStr,
                    getString(R.string.screening_date_desc)
                )
                dialog.setCallback(object : BaseDialogFragment.DialogCallback {
                    override fun onResult(data: Intent?) {
                        data?.let {
                            startTimeStr = it.getStringExtra("date")!!
                            date_tv.text = startTimeStr
                            reloadProducts()
                        }
                    }

                    override fun onConfirmCancel() {
                    }

                    override fun onSkipCancel() {

                    }
                })
                dialog.showInActivity(this)
            }

            // Empties the brand list in place, removes the chips and reloads, so the queries run
            // without a brand filter.
            R.id.band_close_iv -> {
                selectedBrands?.clear()
                bandPl.removeAllViews()
                screening_ll.visibility = View.GONE
                screening_dv.visibility = View.GONE
                reloadProducts()
            }

            // The three quantity toggles are mutually exclusive. Tapping the one already active
            // does nothing, so hand-edited quantities survive a repeated tap.
            R.id.stock_num_tv -> {
                if (!stock_num_tv.isActivated) {
                    stock_num_tv.isActivated = true
                    total_num_tv.isActivated = false
                    flow_in_num_tv.isActivated = false
                    fillQtyFromStock()
                    labelPrintProductCursorAdapter.notifyDataSetChanged()
                }
            }

            R.id.flow_in_num_tv -> {
                if (!flow_in_num_tv.isActivated) {
                    flow_in_num_tv.isActivated = true
                    stock_num_tv.isActivated = false
                    total_num_tv.isActivated = false
                    fillQtyFromStockFlow()
                    labelPrintProductCursorAdapter.notifyDataSetChanged()
                }
            }

            R.id.total_num_tv -> {
                if (!total_num_tv.isActivated) {
                    total_num_tv.isActivated = true
                    stock_num_tv.isActivated = false
                    flow_in_num_tv.isActivated = false
                    fillQtyFromInput()
                    labelPrintProductCursorAdapter.notifyDataSetChanged()
                }
            }

            R.id.num_fl -> {
                // Switches to total mode first, if it is not already active, and then opens the
                // keyboard with no product, so the value typed is applied to every row.
                total_num_tv.performClick()
                showQtyInputDialog(null, null, tv_num)
            }

            R.id.print_btn -> {
                printLabels()
            }
        }
    }

    private fun printLabels() {
        // Printing starts as soon as one selected product has qty above 0. The two toasts tell an
        // empty selection apart from a selection whose quantities are all 0.
        if (selectedProducts.size > 0) {
            for (product in selectedProducts) {
                if (product.qty.compareTo(BigDecimal.ZERO) > 0) {
                    // Request code 1991 is what onActivityResult matches to clear the shared list
                    // and close this screen.
                    startActivityForResult(Intent(this, LabelPrintingActivity::class.java), 1991)
                    return
                }
            }
            showShortToastById(R.string.label_print_product_qty_zero_warn)
        } else {
            showShortToastById(R.string.no_label_print_product_warn)
        }
    }

    /**
     * Binds the shared keyboard popup to numView. On dismiss the typed value goes to product if
     * one is given, otherwise to every product in the list.
     */
    private fun showQtyInputDialog(keyTag: String?, product: Product?, numView: TextView) {
        if (keyboard == null) {
            keyboard = NumberKeyboardPopup(numView).also {
                it.setInputType(1)
            }
        } else {
            keyboard?.bindInputView(numView)
        }

        keyboard?.let {
            it.setTag(keyTag)
            // Captured before editing so an invalid entry can be put back on dismiss.
            val oldNumStr = numView.text.toString()
            it.setDismissListener(object : NumberKeyboardPopup.DismissListener {
                override fun onDismiss() {
                    val str = numView.text.toString()
                    if (!StringUtils.isEmpty(str)) {
                        // toInt truncates, so "2.7" becomes 2, while "0.5" becomes 0 and is
                        // rejected. An empty entry changes nothing.
                        val inputQty = NumberUtil.parseDecimal(str).toInt()
                        if (inputQty > 0) {
                            product?.let { p ->
                                p.qty = BigDecimal(inputQty)
                            } ?: run {
                                // The bulk path refreshes the whole list. The single-product path
                                // only updates qty, and that row's numView already shows the typed
                                // text.
                                if (products.size > 0) {
                                    products.forEach { product ->
                                        product.qty = BigDecimal(inputQty)
                                    }
                                    labelPrintProductCursorAdapter.notifyDataSetChanged()
                                }
                            }
                        } else {
                            numView.text = oldNumStr
                            showShortToastById(R.string.input_qty_error)
                        }
                    }
                }
            })
            it.show()
        }
    }

    /**
     * Shows or hides the brand filter bar and rebuilds one chip per selected brand from scratch,
     * so repeated calls never duplicate chips.
     */
    private fun updateBrandFilter() {
        if (selectedBrands.isNullOrEmpty()) {
            screening_ll.visibility = View.GONE
            screening_dv.visibility = View.GONE
            title_brand_tv.visibility = View.GONE
        } else {
            screening_ll.visibility = View.VISIBLE
            screening_dv.visibility = View.VISIBLE
            title_brand_tv.visibility = View.VISIBLE
            bandPl.removeAllViews()
            selectedBrands!!.forEach {
                val brandItemView = LayoutInflater.from(this).inflate(R.layout.layout_brand_item, null)
                val brandTv = brandItemView.findViewById<TextView>(R.id.brandTv)
                brandTv.text = it.name
                bandPl.addView(brandItemView)
            }
        }
    }

    /**
     * Returns an empty list when no brands are selected, whether selectedBrands is null or empty.
     */
    private fun getSelectedBrandUids(): ArrayList<Long> {
        return ArrayList<Long>().apply {
            selectedBrands?.forEach {
                add(it.uid)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request 1991 clears the shared list and closes this screen with
        // RESULT_OK, whatever the printing activity returned.
        if (requestCode == 1991) {
            GlobalState.checkoutContext.funProducts.clear()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        // Clearing the shared list here keeps selections from this screen out of later checkout
        // use.
        GlobalState.checkoutContext.funProducts.clear()
        super.onDestroy()
    }

    companion object {

    }

    /**
     * An inner class, so rows read the activity's selectedProducts and selectedBrands directly
     * when they bind.
     */
    inner class LabelPrintProductCursorAdapter(
        dataList: List<Product>,
        recyclerView: RecyclerView
    ) : BaseRecyclerViewAdapter<Product>(dataList, recyclerView) {
        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return ProductViewHolder(
                LayoutInflater.from(parent?.context)
                    .inflate(R.layout.adapter_label_print_product_select, parent, false)
            )
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            if (holder is ProductViewHolder) {
                holder.bindProduct(mDataList[position])
            }
        }

        /**
         * Every row uses the same layout.
         */
        override fun getViewType(position: Int): Int {
            return 1
        }

        inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val selectIv = itemView.findViewById<ImageView>(R.id.select_iv)
            private val nameTv = itemView.findViewById<TextView>(R.id.name_tv)
            private val categoryTv = itemView.findViewById<TextView>(R.id.category_tv)
            private val brandTv = itemView.findViewById<TextView>(R.id.brand_tv)
            private val numTv = itemView.findViewById<TextView>(R.id.num_tv)
            private val numFl = itemView.findViewById<FrameLayout>(R.id.num_fl)

            fun bindProduct(product: Product) {
                val sdkProduct = product.sdkProduct
                // The brand column appears only while a brand filter is active. Each bind looks
                // the brand up by uid, and if none matches the text is not set.
                if (ListUtil.isNotEmpty(selectedBrands)) {
                    brandTv.visibility = View.VISIBLE
                    val brands =
                        ProductBrandDao.getInstance().query("uid=?", arrayOf(sdkProduct.brandUid.toString()))
                    if (brands.size > 0) {
                        brandTv.text = brands[0].name
                    }
                } else {
                    brandTv.visibility = View.GONE
                }
                // The check icon is derived from the selection list at bind time, which is why a
                // row click calls notifyItemChanged.
                selectIv.isActivated = selectedProducts.contains(product)
                nameTv.text = SellingManager.getProductName(product.sdkProduct, true)
                if (sdkProduct.getSdkCategory() != null) {
                    categoryTv.text = sdkProduct.getSdkCategory()?.name
                } else {
                    categoryTv.text = ""
                }
                numTv.text = NumberUtil.formatDecimal(product.qty)
                // The row's quantity cell tags numTv with the product uid and opens the keyboard
                // for this product alone.
                numFl.setOnClickListener { v ->
                    numTv.tag = product.sdkProduct.uid.toString()
                    showQtyInputDialog(numTv.tag.toString(), product, numTv)
                }
            }
        }
    }
}
