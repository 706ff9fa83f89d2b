/*
 * Shows one editable row per product, where the cashier can change the quantity, gift quantity and
 * purchase price, and tap to pick a supplier. getView inflates or reuses a row and passes it to
 * ViewHolder.bind. bind fills the texts and stamps each tappable view with its row position and an
 * action code, stored under R.id.tag_position and R.id.tag_type. One click listener per holder
 * reads those two tags. It then opens a shared number keyboard, steps a value by one, or forwards
 * the position to SupplierSelectListener. Quantity edits are written by position into
 * GlobalState.checkoutContext.funProducts and reported through ProductUpdateListener, while gift
 * and price edits go straight to the bound Product; each change ends with notifyDataSetChanged.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.cart.SellingManager
import cn.valririo.www.config.GlobalState
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtils
import java.math.BigDecimal

/**
 * products may be null, and then the list shows no rows; rows are removed through funProducts,
 * never from this list directly.
 */
class ProductFlowListAdapter(
    private val context: Context,
    val products: List<Product>?
) : BaseAdapter() {

    /**
     * Called only after a quantity change or a row removal from the keyboard, plus or minus; gift,
     * purchase price and supplier actions never call it.
     */
    private var productUpdateListener: ProductUpdateListener? = null
    // 供应商选择监听
    private var supplierSelectListener: SupplierSelectListener? = null
    // 赠品功能开关
    private var giftEnabled: Boolean = false

    fun setProductUpdateListener(productUpdateListener: ProductUpdateListener) {
        this.productUpdateListener = productUpdateListener
    }

    /**
     * Read during bind, so rows already on screen keep their old gift visibility until they are
     * bound again, for example after notifyDataSetChanged.
     */
    fun setGiftEnabled(giftEnabled: Boolean) {
        this.giftEnabled = giftEnabled
    }

    fun setSupplierSelectListener(supplierSelectListener: SupplierSelectListener) {
        this.supplierSelectListener = supplierSelectListener
    }

    /**
     * A null list counts as zero rows, so the list never asks getItem or getView for a position,
     * and the !! on products is not reached.
     */
    override fun getCount(): Int = products?.size ?: 0

    override fun getItem(position: Int): Any = products!![position]

    /**
     * The id is the row index, so it shifts for every row after one that is removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // A recycled row already carries its ViewHolder in its tag; only a fresh inflate creates
        // one, so each holder, its listener and its keyboard live as long as the row view.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_product_flow_in, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // Runs for new and recycled rows alike, which refreshes the texts and the position tags
        // the click listener depends on.
        holder.bind(position)
        return view
    }

    /**
     * Implemented by the host to react after a row's quantity changed or the row was removed.
     */
    interface ProductUpdateListener {
        fun onProductsChanged()
    }

 // 供应商选择监听

    interface SupplierSelectListener {
        /**
         * Receives only the row index; the implementer must pick and store the supplier.
         */
        fun onSupplierSelected(position: Int) 
    }
/**
 * Holds one row's views and a NumberKeyboardPopup created lazily, which the quantity, gift
 * quantity and purchase price fields share. The private int codes below are the values written to
 * tag_type. They must stay distinct, because the listener chooses its branch by comparing the tag
 * against them.
 */
inner class ViewHolder(private val itemView: View) { private var keyboard: NumberKeyboardPopup? = null
        // 数量
        private var qtyType: Int = 0
        // 减数量
        private val subtractType: Int = -1
        // 加数量
        private val TYPE_ADD: Int = 1
        // 赠品数量(负向) 
        private val giftSubtractType: Int = -11
        // 赠品数量
        private val giftNumType: Int = 10 
        // 赠品数量(正向)
        private val giftAddType: Int = 11
        // 供应商
        private val supplierType: Int = 12 
        // 进价
        private val buyPriceType: Int = 13

 /**
  * Shared by every tappable view in the row: tag_type picks the action and tag_position picks the
  * row, both stamped in bind.
  */
 private var clickListener: View.OnClickListener = object : View.OnClickListener { override fun onClick(view: View) { val position = view.getTag(R.id.tag_position) as Int
                // A position left over from a removed row that is not yet rebound is ignored; the
                // bound is products, although the quantity writes below index funProducts.
                if (position >= products!!.size) return
                val type = view.getTag(R.id.tag_type) as Int
                if (type == qtyType) { // 点数量：弹出数量键盘
                    // Created on the first tap and afterwards rebound to whichever TextView was
                    // tapped.
                    if (keyboard == null) {
                        keyboard = NumberKeyboardPopup(view as TextView)
                        keyboard!!.setInputType(0)
                    } else {
                        keyboard!!.bindInputView(view as TextView)
                    }
                    // The dismiss listener is replaced on each tap, so only the field opened last
                    // is read back when the popup closes.
                    keyboard!!.setDismissListener(object : NumberKeyboardPopup.DismissListener {
                        override fun onDismiss() { val qtyStr = view.text.toString()
                            LogUtil2.printLong("keyboard position = $position")
                            LogUtil2.printLong("keyboard qtyStr = $qtyStr")
                            // Blank input removes the row, and so does any value that compares
                            // equal to zero whatever its scale, such as 0 or 0.00. Any other value
                            // replaces the quantity at that position.
                            if (!StringUtils.isBlank(qtyStr)) {
                                val qty = NumberUtil.stringToBigDecimal(qtyStr)
                                if (qty.compareTo(BigDecimal.ZERO) == 0) { GlobalState.checkoutContext.funProducts.removeAt(position)
                                } else { val product = GlobalState.checkoutContext.funProducts.get(position)
                                    product.setQty(qty)
                                    GlobalState.checkoutContext.funProducts.set(position, product)
                                }
                                // The list redraw and the host callback both follow every quantity
                                // change, removals included.
                                this@ProductFlowListAdapter.notifyDataSetChanged()
                                productUpdateListener?.onProductsChanged()
                            } else { GlobalState.checkoutContext.funProducts.removeAt(position)
                                this@ProductFlowListAdapter.notifyDataSetChanged()
                                productUpdateListener?.onProductsChanged()
                            }
                        }
                    })
                    keyboard!!.show()
                } else if (type == subtractType) { // 减数量
                    // The old quantity comes from the holder's bound product. It steps down only
                    // from 1 or more: 3 becomes 2, 1 becomes 0 and removes the row, and 0.5 stays
                    // unchanged with no refresh.
                    var qty = product.getQty()
                    if (qty.compareTo(BigDecimal.ONE) >= 0) {
                        qty = qty.subtract(BigDecimal.ONE)
                        if (qty.compareTo(BigDecimal.ZERO) == 0) { GlobalState.checkoutContext.funProducts.removeAt(position)
                        } else {
                            // The funProducts entry is fetched, updated and written back with set
                            // at the same index.
                            val product = GlobalState.checkoutContext.funProducts.get(position)
                            product.setQty(qty)
                            GlobalState.checkoutContext.funProducts.set(position, product)
                        }
                        this@ProductFlowListAdapter.notifyDataSetChanged()
                        productUpdateListener?.onProductsChanged()
                    }
                } else if (type == TYPE_ADD) { // 加数量
                    val qty = product.getQty()
                    // The check runs before adding one, so only a quantity below MAX_QTY steps up.
                    if (qty.compareTo(NumberUtil.MAX_QTY) < 0) {
                        // As with minus, the old quantity is read from the bound product and the
                        // new one is stored in funProducts[position]; for example, 4 becomes 5.
                        val product = GlobalState.checkoutContext.funProducts.get(position)
                        product.setQty(qty.add(BigDecimal.ONE))
                        GlobalState.checkoutContext.funProducts.set(position, product)
                        this@ProductFlowListAdapter.notifyDataSetChanged()
                        productUpdateListener?.onProductsChanged()
                    }
                } else if (type == giftNumType) { // 点赠品数量：弹出数量键盘
                    if (keyboard == null) {
                        keyboard = NumberKeyboardPopup(view as TextView)
                        keyboard!!.setInputType(0)
                    } else {
                        keyboard!!.bindInputView(view as TextView)
                    }
                    keyboard!!.setDismissListener(object : NumberKeyboardPopup.DismissListener {
                        override fun onDismiss() { val qtyStr = view.text.toString()
                            LogUtil2.printLong("keyboard position = $position")
                            LogUtil2.printLong("keyboard qtyStr = $qtyStr")
                            // The parsed gift value is stored on the bound product with no blank
                            // or zero branch, and the host listener is not told.
                            val qty = NumberUtil.stringToBigDecimal(qtyStr)
                            product.setGiftUnitQuantity(qty)
                            this@ProductFlowListAdapter.notifyDataSetChanged()
                        }
                    })
                    keyboard!!.show()
                } else if (type == giftSubtractType) { // 减赠品数量
                    // Steps down only from 1 or more: 2 becomes 1, while 0 or a fraction such as
                    // 0.5 stays as it is.
                    var giftNum = product.getGiftUnitQuantity()
                    if (giftNum.compareTo(BigDecimal.ONE) >= 0) {
                        giftNum = giftNum.subtract(BigDecimal.ONE)
                        product.setGiftUnitQuantity(giftNum)
                        this@ProductFlowListAdapter.notifyDataSetChanged()
                    }
                } else if (type == giftAddType) { // 加赠品数量
                    var giftNum = product.getGiftUnitQuantity()
                    // Steps up only while the gift count is below MAX_QTY, checked before the one
                    // is added.
                    if (giftNum.compareTo(NumberUtil.MAX_QTY) < 0) {
                        giftNum = giftNum.add(BigDecimal.ONE)
                        product.setGiftUnitQuantity(giftNum)
                        this@ProductFlowListAdapter.notifyDataSetChanged()
                    }
                } else if (type == supplierType) { supplierSelectListener?.onSupplierSelected(position)
                } else if (type == buyPriceType) { // 点进价：弹出数字键盘
                    if (keyboard == null) {
                        keyboard = NumberKeyboardPopup(view as TextView)
                        keyboard!!.setInputType(0)
                    } else {
                        keyboard!!.bindInputView(view as TextView)
                    }
                    keyboard!!.setDismissListener(object : NumberKeyboardPopup.DismissListener {
                        override fun onDismiss() { val buyPriceStr = view.text.toString()
                            // The typed price goes onto the product's sdkProduct and appears
                            // through formatNumber on the next bind; the host listener is not
                            // called.
                            val buyPrice = NumberUtil.stringToBigDecimal(buyPriceStr)

                            val sdkProduct = product.sdkProduct
                            sdkProduct.setBuyPrice(buyPrice)
                            this@ProductFlowListAdapter.notifyDataSetChanged()
                        }
                    })
                    keyboard!!.show()
                }
            }
        }

        /**
         * Set by every bind. The minus, plus, gift and price branches read it, so they act on the
         * product this holder last bound, while quantity writes index funProducts by the tagged
         * position.
         */
        private lateinit var product: Product
        fun bind(position: Int) {
            product = products!![position]
            itemView.findViewById<TextView>(ViewIds.barcode_tv).text = product.sdkProduct.barcode
            itemView.findViewById<TextView>(ViewIds.plu_name_tv).text = product.sdkProduct.name
            // bindUnit may fill the product's unit from its base unit, so it must run before the
            // unit name is read just below.
            bindTag()
            bindUnit()
            // Writes the same text bindUnit set. After a base unit fill the name is non-blank and
            // shown again; with no base unit the text stays empty.
            val productUnitName = product.productUnitName
            if (StringUtils.isBlank(productUnitName)) {
                itemView.findViewById<TextView>(ViewIds.unit_tv).text = ""
            } else {
                itemView.findViewById<TextView>(ViewIds.unit_tv).text = productUnitName
            }

            val sdkSupplier = product.sdkProduct.sdkSupplier
            // supplier_tv shows the supplier name, or empty text when no supplier is set.
            if (sdkSupplier != null) {
                itemView.findViewById<TextView>(ViewIds.supplier_tv).text = sdkSupplier.name
            } else {
                itemView.findViewById<TextView>(ViewIds.supplier_tv).text = ""
            }

            // The purchase price frame is shown only when the logged-in cashier holds this
            // permission. A second permission decides whether the price field is enabled, and a
            // disabled field does not fire its click listener.
            if (GlobalState.cashierData.getLoginCashier().hasAuth(1376879633495704861L)) {
                itemView.findViewById<FrameLayout>(ViewIds.buy_price_fl).visibility = View.VISIBLE

                itemView.findViewById<TextView>(ViewIds.buy_price_tv).isEnabled = GlobalState.checkCashierAuth(1350603183915852799L)
                itemView.findViewById<TextView>(ViewIds.buy_price_tv).text = NumberUtil.formatNumber(product.sdkProduct.buyPrice)
            } else {
                itemView.findViewById<FrameLayout>(ViewIds.buy_price_fl).visibility = View.GONE
            }

            // 绑定供应商事件触发
            itemView.findViewById<TextView>(ViewIds.supplier_tv).setTag(R.id.tag_position, position)
            // Tags and listeners are stamped again on every bind, because a recycled view would
            // otherwise keep the position of the row it showed before.
            itemView.findViewById<TextView>(ViewIds.supplier_tv).setTag(R.id.tag_type, supplierType)
            itemView.findViewById<TextView>(ViewIds.supplier_tv).setOnClickListener(clickListener)


            // 绑定数量
            itemView.findViewById<TextView>(ViewIds.qty_tv).text = NumberUtil.formatNumber(product.qty)
            // 减数量按钮标识赋值
            itemView.findViewById<ImageButton>(ViewIds.subtract_ib).setTag(R.id.tag_position, position)
            itemView.findViewById<ImageButton>(ViewIds.subtract_ib).setTag(R.id.tag_type, subtractType)
            itemView.findViewById<ImageButton>(ViewIds.subtract_ib).setOnClickListener(clickListener)
            // 加数量按钮标识赋值
            itemView.findViewById<ImageButton>(ViewIds.add_ib).setTag(R.id.tag_position, position)
            itemView.findViewById<ImageButton>(ViewIds.add_ib).setTag(R.id.tag_type, TYPE_ADD)
            itemView.findViewById<ImageButton>(ViewIds.add_ib).setOnClickListener(clickListener)
            // tag_position赋值
            itemView.findViewById<TextView>(ViewIds.qty_tv).setTag(R.id.tag_position, position)
            // 商品数量输入框赋值
            itemView.findViewById<TextView>(ViewIds.qty_tv).setTag(R.id.tag_type, qtyType)
            // 商品数量输入框绑定监听器
            itemView.findViewById<TextView>(ViewIds.qty_tv).setOnClickListener(clickListener)


            // 进价输入事件触发
            itemView.findViewById<TextView>(ViewIds.buy_price_tv).setTag(R.id.tag_position, position)
            // The price field is tagged even when its frame is GONE; a GONE view takes no taps.
            itemView.findViewById<TextView>(ViewIds.buy_price_tv).setTag(R.id.tag_type, buyPriceType)
            itemView.findViewById<TextView>(ViewIds.buy_price_tv).setOnClickListener(clickListener)
            // 显示/隐藏赠品选项
            if (giftEnabled) {
                // Gift views get fresh tags only when gifts are enabled; otherwise the whole group
                // is GONE, so any stale tags on it are never read.
                itemView.findViewById<LinearLayout>(ViewIds.gift_qty_ll).visibility = View.VISIBLE
                // 绑定赠品数量
                itemView.findViewById<TextView>(ViewIds.gift_num_tv).text = NumberUtil.formatNumber(product.getGiftUnitQuantity())
                // 赠品减按钮标识赋值
                itemView.findViewById<ImageButton>(ViewIds.gift_subtract_ib).setTag(R.id.tag_position, position)
                itemView.findViewById<ImageButton>(ViewIds.gift_subtract_ib).setTag(R.id.tag_type, giftSubtractType)
                itemView.findViewById<ImageButton>(ViewIds.gift_subtract_ib).setOnClickListener(clickListener)
                // 赠品加按钮标识赋值
                itemView.findViewById<ImageButton>(ViewIds.gift_add_ib).setTag(R.id.tag_position, position)
                itemView.findViewById<ImageButton>(ViewIds.gift_add_ib).setTag(R.id.tag_type, giftAddType)
                itemView.findViewById<ImageButton>(ViewIds.gift_add_ib).setOnClickListener(clickListener)
                // 赠品数量元素标识赋值
                itemView.findViewById<TextView>(ViewIds.gift_num_tv).setTag(R.id.tag_position, position)
                itemView.findViewById<TextView>(ViewIds.gift_num_tv).setTag(R.id.tag_type, giftNumType)
                itemView.findViewById<TextView>(ViewIds.gift_num_tv).setOnClickListener(clickListener)
            } else {
                itemView.findViewById<LinearLayout>(ViewIds.gift_qty_ll).visibility = View.GONE
            }
        }
        // 绑定标签
        private fun bindTag() {
            // The spec description goes into tag_tv when it is non-empty, otherwise tag_tv is
            // hidden; remark_tv is hidden on every row.
            val tag = SellingManager.getSpecDescription(product.sdkProduct)
            if (!TextUtils.isEmpty(tag)) {
                itemView.findViewById<TextView>(ViewIds.tag_tv).text = tag
                itemView.findViewById<TextView>(ViewIds.tag_tv).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(ViewIds.tag_tv).visibility = View.GONE
            }
            itemView.findViewById<TextView>(ViewIds.remark_tv).visibility = View.GONE
        }

        // 未设置单位时使用基础单位
        private fun bindUnit() {
            // Binding writes to the model: a product without a unit name takes the uid and name of
            // its sdkProduct base unit, and keeps them on later binds.
            if (product.getProductUnitName() == null || product.getProductUnitName().length == 0) {
                val baseUnit = product.sdkProduct.baseUnit
                if (baseUnit != null) {
                    product.setProductUnitUid(baseUnit.syncProductUnit.uid)
                    product.setProductUnitName(baseUnit.syncProductUnit.name)
                    itemView.findViewById<TextView>(ViewIds.unit_tv).text = product.productUnitName
                } else {
                    itemView.findViewById<TextView>(ViewIds.unit_tv).text = ""
                }
            } else {
                itemView.findViewById<TextView>(ViewIds.unit_tv).text = product.productUnitName
            }
        }
 
    }
}
