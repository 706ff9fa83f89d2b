/*
 * Shows the locally stored self-service table orders one at a time and turns the selected one into
 * either a checkout or a hung receipt for its table. On first window focus, loadSelfServiceOrders
 * fills the order list and two lookup maps once. showOrderDetail, switchOrder and
 * removeCurrentOrder then keep selectServiceOrder and the previous/next counters in step with that
 * list. Edit and hang both go through an optional customer lookup: fetchCustomer sends a tagged
 * request whose response reaches onHttpResponse, which calls checkoutOrder, while orders without a
 * customer number call checkoutOrder at once. checkoutOrder builds Product objects and either adds
 * them to the global checkout context, finishing on a bus RefreshEvent of type 19, or prices them
 * and passes them to applyCheckoutResult to hang on the matched table.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.garravan.valririo.checkout.discount.DiscountCalculation
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute
import cn.valririo.www.cart.CartCalculator
import cn.valririo.www.cart.SalesSession
import cn.valririo.www.config.GlobalState
import cn.valririo.www.config.PosApplication
import cn.valririo.www.customer.CustomerApi
import cn.valririo.www.customer.OrderProcessHelper
import cn.valririo.www.database.ProductAttributeDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.database.SelfServiceOrderDao
import cn.valririo.www.database.SelfServiceOrderItemAttributeDao
import cn.valririo.www.database.SelfServiceOrderItemDao
import cn.valririo.www.hang.ManagerHangReceipt
import cn.valririo.www.hang.SelfHangOrderSync
import cn.valririo.www.http.ApiUrlConfig
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangReceiptHelper
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration
import cn.valririo.www.util.ImageFileUtils
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerGet
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.TicketItemPackage

import com.android.volley.toolbox.NetworkImageView
import com.squareup.otto.Subscribe
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.anim

import java.math.BigDecimal

class SelfOrderGetActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only in fetchCustomer, so it may be read only when isShow is true or after a customer
     * request has been sent.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * True for the edit button and false for the hang button; it picks the branch in checkoutOrder
     * and whether onRefreshEvent returns a result.
     */
    private var isDirectPay: Boolean = false
    /**
     * Filled in onFirstWindowFocus and shrunk by removeCurrentOrder; its order gives the index
     * that drives the previous/next counters.
     */
    private lateinit var selfServiceOrders: ArrayList<SyncSelfServiceOrder>
    /**
     * Keyed by orderNo; an order with no items has no entry, so lookups can return null.
     */
    private lateinit var selfServiceOrderItemMap: HashMap<String, ArrayList<SyncSelfServiceOrderItem>>
    /**
     * Keyed by order item id; it holds only non-empty attribute lists, so a non-null value always
     * has at least one element.
     */
    private lateinit var selfServiceOrderItemAttributeMap: HashMap<Int, ArrayList<SyncSelfServiceOrderItemAttribute>>
    /**
     * Assigned only when the list is non-empty; editOrder and hangOrder check the list size before
     * reading it.
     */
    private lateinit var selectServiceOrder: SyncSelfServiceOrder
    /**
     * True once a customer lookup has answered, so dismissCheckoutLoading closes loadingDialog and
     * not the default loading.
     */
    private var isShow = false
    /**
     * Reset to null before each edit or hang and set only from a successful customer response.
     */
    private var sdkCustomer: SdkCustomer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_order_get)
        // The activity registers on the bus here, so onRefreshEvent and onHttpResponse can receive
        // posted events.
        registerBus()

        initViews()
    }

    override fun onFirstWindowFocus(): Boolean {
        // Orders load on the first window focus rather than in onCreate, so the database reads and
        // the first detail view happen once the window is shown.
        loadSelfServiceOrders()

        // With no orders, nothing is selected, and selfServiceOrderItemMap is left uninitialised,
        // which is why showOrderDetail is called only inside this check.
        if (selfServiceOrders.size > 0) {
            selectServiceOrder = selfServiceOrders[0]
            showOrderDetail(selectServiceOrder)

            // The first order is selected, so only the next counter is shown. For example, 3
            // orders give a next count of 3 - 1 = 2.
            if (selfServiceOrders.size > 1) {
                findViewById<RelativeLayout>(R.id.ll_next_order).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_next_order_cnt).text = getString(R.string.self_order_pending, selfServiceOrders.size - 1)
            }
        }

        return true
    }

    private fun loadSelfServiceOrders() {
        // Only orders that have a table name are loaded; each order then costs one item query plus
        // one attribute query per item.
        selfServiceOrders = SelfServiceOrderDao.getInstance().query("restaurantTableName IS NOT NULL", null)
        if (selfServiceOrders.size > 0) {
            // The maps are rebuilt only when orders exist, so code that reads them must first see
            // a non-empty order list.
            selfServiceOrderItemMap = hashMapOf()
            selfServiceOrderItemAttributeMap = hashMapOf()

            selfServiceOrders.forEach {
                val selfServiceOrderItems = SelfServiceOrderItemDao.getInstance().query("orderNo=?", arrayOf(it.orderNo))
                if (selfServiceOrderItems.size > 0) {
                    selfServiceOrderItemMap[it.orderNo] = selfServiceOrderItems

                    selfServiceOrderItems.forEach {
                        // Attributes are linked to items by item id, passed as a string argument
                        // to the query.
                        val attributes = SelfServiceOrderItemAttributeDao.getInstance().query("productOrderItemId=?", arrayOf(it.id.toString()))
                        if (attributes.size > 0) {
                            selfServiceOrderItemAttributeMap[it.id] = attributes
                        }
                    }
                }
            }
        }
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
        findViewById<Button>(R.id.btn_edit).setOnClickListener(this)
        findViewById<Button>(R.id.btn_hang).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.ll_previous_order).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.ll_next_order).setOnClickListener(this)

        // A vertical list with a divider decoration; the adapter is set later, once per displayed
        // order, by showOrderDetail.
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_order_item).layoutManager = linearLayoutManager

        findViewById<RecyclerView>(R.id.rv_order_item).addItemDecoration(DividerItemDecoration(1, 0))
    }

    /**
     * A click with no matching id, or a null view, does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_help -> startActivity(Intent(this, SelfOrderSettingActivity::class.java))
            R.id.btn_edit -> editOrder()
            R.id.btn_hang -> hangOrder()
            R.id.ll_previous_order -> switchOrder(true)
            R.id.ll_next_order -> switchOrder(false)
        }
    }

    /**
     * A list adapter for one order's items; it reads the attribute map of the enclosing activity,
     * so it must be built after loadSelfServiceOrders.
     */
    inner class SelfOrderItemAdapter(dataList: List<SyncSelfServiceOrderItem>, recyclerView: RecyclerView) : BaseRecyclerViewAdapter<SyncSelfServiceOrderItem>(dataList, recyclerView) {

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@SelfOrderGetActivity).inflate(R.layout.adapter_self_service_order, parent, false)
            return OrderItemViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is OrderItemViewHolder) {
                holder.bindItem(mDataList[position])
            }
        }

        /**
         * A single view type is used for every row.
         */
        override fun getViewType(position: Int): Int {
            return 1
        }

        inner class OrderItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val productImage: NetworkImageView
            private val productName: TextView
            private val productQty: TextView
            private val productQtyX: TextView
            private val attributesText: TextView

            init {
                productImage = itemView.findViewById(R.id.iv_product_image) as NetworkImageView
                productName = itemView.findViewById(R.id.tv_product_name) as TextView
                productQty = itemView.findViewById(R.id.tv_product_qty) as TextView
                productQtyX = itemView.findViewById(R.id.tv_product_qty_x) as TextView
                attributesText = itemView.findViewById(R.id.tv_attrs) as TextView
            }

            /**
             * Rows are reused, so every field is set on both branches; otherwise a row could keep
             * the text or image of an earlier item.
             */
            fun bindItem(selfServiceOrderItem: SyncSelfServiceOrderItem) {
                productImage.setDefaultImageResId(ViewUtils.getProductBgRes(false))
                productImage.setErrorImageResId(ViewUtils.getProductBgRes(false))

                // An item whose product uid is not found locally is shown as a blank row with no
                // quantity marker.
                val product = ProductDao.getInstance().getProductByUid(selfServiceOrderItem.productUid)
                if (product != null) {
                    loadProductImage(product.barcode)
                    productName.text = selfServiceOrderItem.productName
                    productQty.text = NumberUtil.formatDecimal(selfServiceOrderItem.productQuantity)
                    productQtyX.visibility = View.VISIBLE

                    var attributes = selfServiceOrderItemAttributeMap[selfServiceOrderItem.id]
                    // The text joins each attribute, then the item comment, with commas. For
                    // example, attribute "Large" with a positive value and comment "no ice" give
                    // "Large(+<formatted value>),no ice".
                    if (attributes != null || selfServiceOrderItem.comment != null) {
                        attributesText.visibility = View.VISIBLE
                        val sb = StringBuilder()
                        if (attributes != null) {
                            attributes.forEach {
                                sb.append(it.attributeName)
                                var tmp = it.attributeValue
                                // An empty or null value adds only the name. A zero price adds
                                // nothing, a positive price gets an explicit "+", and a negative
                                // price keeps its own sign from formatDecimalWithSign.
                                if (!tmp.isNullOrEmpty()) {
                                    var price = NumberUtil.parseDecimal(tmp)
                                    if (price.signum() == 1) {
                                        sb.append("(" + "+" + "${NumberUtil.formatDecimalWithSign(price)}" + ")")
                                    } else if (price.signum() == -1) {
                                        sb.append("(" + "${NumberUtil.formatDecimalWithSign(price)}" + ")")
                                    }
                                }
                                sb.append(",")
                            }
                        }

                        if (selfServiceOrderItem.comment != null) {
                            sb.append("${selfServiceOrderItem.comment}")
                            sb.append(",")
                        }

                        // A trailing comma always exists here, because a non-null attribute list
                        // is never empty and a non-null comment also appends one, so cutting the
                        // last character is safe on length.
                        var item = sb.toString()
                        var length = sb.toString().length
                        item = item.substring(0, length - 1)
                        attributesText.text = item
                    } else {
                        attributesText.visibility = View.GONE
                    }
                } else {
                    // The image URL is cleared so a reused row does not show the previous
                    // product's picture.
                    productImage.setImageUrl(null, PosApplication.getImageLoader())
                    productName.text = ""
                    productQty.text = ""
                    productQtyX.visibility = View.GONE
                    attributesText.text = ""
                    attributesText.visibility = View.GONE
                }
            }

            /**
             * The first image for the barcode is the fallback; any later image with a non-empty
             * path and isCover equal to 1 replaces it, so the last cover in the query result wins.
             */
            private fun loadProductImage(barcode: String) {
                var image: SdkProductImage? = null
                val images = ProductImageDao.getInstance().query("barcode=?", arrayOf(barcode))
                if (images.size > 0) {
                    image = images[0]
                    image.path = ImageFileUtils.resolveImagePath(image.path)
                    for (item in images) {
                        if (!TextUtils.isEmpty(item.path) && item.isCover == 1) {
                            item.path = ImageFileUtils.resolveImagePath(item.path)
                            image = item
                        }
                    }
                }

                // The URL is cleared when no image or path is found, so the placeholder shows.
                if (image != null && image.path != null) {
                    // The store image base URL is joined directly to the resolved path.
                    var imageUrl = ApiUrlConfig.getStoreImageUrl() + image.path
                    productImage.setImageUrl(imageUrl, PosApplication.getImageLoader())
                } else {
                    productImage.setImageUrl(null, PosApplication.getImageLoader())
                }
            }
        }
    }

    /**
     * The table line is area name, a space, table name, and then the people count only when it is
     * above zero.
     */
    @SuppressLint("SetTextI18n")
    private fun showOrderDetail(selfServiceOrder: SyncSelfServiceOrder) {
        //桌位信息
        var sb = StringBuilder()
        sb.append(selfServiceOrder.restaurantAreaName).append(" ").append(selfServiceOrder.restaurantTableName)
        if (selfServiceOrder.peopleNum > 0) {
            sb.append(" ").append(getString(R.string.self_order_people_num, selfServiceOrder.peopleNum))
        }
        findViewById<TextView>(R.id.tv_table_name).text = sb.toString()

        //时间
        findViewById<TextView>(R.id.tv_datetime).text = selfServiceOrder.createTime

        //客户信息
        findViewById<TextView>(R.id.tv_customer_info).text = selfServiceOrder.customerName + " " + selfServiceOrder.customerTel

        //顾客备注
        if (selfServiceOrder.comment != null) {
            findViewById<TextView>(R.id.tv_customer_remark).text = selfServiceOrder.comment
        } else {
            findViewById<TextView>(R.id.tv_customer_remark).text = ""
        }

        //商品明细
        var orderItems = selfServiceOrderItemMap[selfServiceOrder.orderNo]
        // The subtotal is a sum of item quantities, not prices. For example, items of 2 and 1.5
        // show 3.5.
        var totalQty: BigDecimal = BigDecimal.ZERO
        if (orderItems != null) {
            orderItems.forEach {
                totalQty += it.productQuantity
            }
            findViewById<RecyclerView>(R.id.rv_order_item).adapter = SelfOrderItemAdapter(orderItems, findViewById<RecyclerView>(R.id.rv_order_item))
        } else {
            // An order with no items clears the list adapter and shows a subtotal of zero.
            findViewById<RecyclerView>(R.id.rv_order_item).adapter = null
        }

        //合计
        findViewById<TextView>(R.id.tv_order_subtotal).text = getString(R.string.self_order_subtotal, NumberUtil.formatDecimal(totalQty))
    }

    /**
     * Used only after the last order is removed, so no stale order remains on screen.
     */
    private fun clearOrderDetail() {
        findViewById<TextView>(R.id.tv_table_name).text = ""
        findViewById<TextView>(R.id.tv_datetime).text = ""
        findViewById<TextView>(R.id.tv_customer_info).text = ""
        findViewById<TextView>(R.id.tv_customer_remark).text = ""

        findViewById<RecyclerView>(R.id.rv_order_item).adapter = null
        findViewById<TextView>(R.id.tv_order_subtotal).text = ""
    }

    /**
     * Called after the selected order was hung; it removes that order from the list and picks a
     * neighbour. Removing the first order shows the new first order, while removing any other
     * order shows the one before it.
     */
    private fun removeCurrentOrder() {
        var index = selfServiceOrders.indexOf(selectServiceOrder)
        // At index 0 the new selection is again index 0, so the previous button is always hidden
        // and only the next counter can show.
        if (index == 0) {
            selfServiceOrders.remove(selectServiceOrder)
            if (selfServiceOrders.size == 0) {
                clearOrderDetail()

                findViewById<RelativeLayout>(R.id.ll_previous_order).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_next_order).visibility = View.GONE
            } else if (selfServiceOrders.size == 1) {
                selectServiceOrder = selfServiceOrders[0]
                showOrderDetail(selectServiceOrder)

                findViewById<RelativeLayout>(R.id.ll_previous_order).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_next_order).visibility = View.GONE
            } else {
                selectServiceOrder = selfServiceOrders[0]
                showOrderDetail(selectServiceOrder)

                findViewById<RelativeLayout>(R.id.ll_previous_order).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_next_order).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_next_order_cnt).text = getString(R.string.self_order_pending, selfServiceOrders.size - 1)
            }
        } else {
            selfServiceOrders.remove(selectServiceOrder)
            // If one order is left, both buttons are hidden, because there is nothing to switch
            // to.
            if (selfServiceOrders.size == 1) {
                selectServiceOrder = selfServiceOrders[0]
                showOrderDetail(selectServiceOrder)

                findViewById<RelativeLayout>(R.id.ll_previous_order).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_next_order).visibility = View.GONE
            } else {
                // Step back one, since the removed order's old index now holds the order that
                // followed it. For example, 4 orders with index 2 removed leave 3, and index 1
                // gives previous 1 and next 3 - 1 - 1 = 1.
                index--
                selectServiceOrder = selfServiceOrders[index]
                showOrderDetail(selectServiceOrder)

                if (index == 0) {
                    findViewById<RelativeLayout>(R.id.ll_previous_order).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.ll_next_order).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_next_order_cnt).text = getString(R.string.self_order_pending, selfServiceOrders.size - 1)
                } else if (index == selfServiceOrders.size - 1) {
                    findViewById<RelativeLayout>(R.id.ll_previous_order).visibility = View.VISIBLE
                    // At the last index the previous count equals size - 1, the number of orders
                    // before it.
                    findViewById<TextView>(R.id.tv_previous_order_cnt).text = getString(R.string.self_order_pending, selfServiceOrders.size - 1)
                    findViewById<RelativeLayout>(R.id.ll_next_order).visibility = View.GONE

                } else {
                    findViewById<RelativeLayout>(R.id.ll_previous_order).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.ll_next_order).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_previous_order_cnt).text = getString(R.string.self_order_pending, index)
                    findViewById<TextView>(R.id.tv_next_order_cnt).text = getString(R.string.self_order_pending, selfServiceOrders.size - 1 - index)
                }
            }
        }

    }

    /**
     * Moves one step in the list and recomputes both counters from the new index; callers rely on
     * the buttons being hidden at each end.
     */
    private fun switchOrder(isPrevious: Boolean) {
        var index = selfServiceOrders.indexOf(selectServiceOrder)
        index = if (isPrevious) index - 1 else index + 1

        if (isPrevious) {
            // The content slides in from the side matching the direction before the new order's
            // detail is drawn.
            val slideInLeft = AnimationUtils.loadAnimation(instance, anim.slide_in_left)
            findViewById<LinearLayout>(R.id.ll_order_content).startAnimation(slideInLeft)
        } else {
            val slideInRight = AnimationUtils.loadAnimation(instance, anim.slide_in_right)
            findViewById<LinearLayout>(R.id.ll_order_content).startAnimation(slideInRight)
        }

        selectServiceOrder = selfServiceOrders[index]
        showOrderDetail(selectServiceOrder)

        if (index == 0) {
            findViewById<RelativeLayout>(R.id.ll_previous_order).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_next_order).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_next_order_cnt).text = getString(R.string.self_order_pending, selfServiceOrders.size - 1)
        } else if (index == selfServiceOrders.size - 1) {
            findViewById<RelativeLayout>(R.id.ll_previous_order).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_previous_order_cnt).text = getString(R.string.self_order_pending, selfServiceOrders.size - 1)
            findViewById<RelativeLayout>(R.id.ll_next_order).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.ll_previous_order).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ll_next_order).visibility = View.VISIBLE
            // In the middle the counters split the list. For example, 5 orders at index 2 show 2
            // before and 5 - 1 - 2 = 2 after.
            findViewById<TextView>(R.id.tv_previous_order_cnt).text = getString(R.string.self_order_pending, index)
            findViewById<TextView>(R.id.tv_next_order_cnt).text = getString(R.string.self_order_pending, selfServiceOrders.size - 1 - index)
        }

    }

    /**
     * The edit path: this sets isDirectPay so checkoutOrder puts products into the global checkout
     * context, and the result is returned later from onRefreshEvent.
     */
    private fun editOrder() {
        if (selfServiceOrders.size > 0) {
            isDirectPay = true
            // The customer and the dialog flag are reset so a previous order's customer or dialog
            // choice does not carry over.
            sdkCustomer = null
            isShow = false

            var tmpCustomer = selectServiceOrder.customerNumber
            // With no customer number there is no request, so the default loading is shown and
            // checkoutOrder runs at once with sdkCustomer null.
            if (tmpCustomer.isNullOrEmpty()) {
                showDefaultLoading()
                checkoutOrder()
            } else {
                fetchCustomer(tmpCustomer)
            }
        }
    }

    /**
     * The hang path, the same as editOrder except that isDirectPay is false, so checkoutOrder
     * prices the products and hangs them on the table.
     */
    private fun hangOrder() {
        if (selfServiceOrders.size > 0) {
            isDirectPay = false
            sdkCustomer = null
            isShow = false
            var tmpCustomer = selectServiceOrder.customerNumber
            if (tmpCustomer.isNullOrEmpty()) {
                showDefaultLoading()
                checkoutOrder()
            } else {
                fetchCustomer(tmpCustomer)
            }
        }
    }

    /**
     * Builds one Product per merged item and hands the list on. The quantities that
     * mergePackageItems changed are put back afterwards, so a later view or retry sees the stored
     * values.
     */
    private fun checkoutOrder() {
        var orderItems = selfServiceOrderItemMap[selectServiceOrder.orderNo]
        if (orderItems != null && orderItems.isNotEmpty()) {
            // The quantities are captured by index before merging, because merging writes the
            // summed quantity into the first item object of each package key.
            val originalQuantities = orderItems.map { it.productQuantity }
            val handledOrderItems = mergePackageItems(orderItems)
            val products = ArrayList<Product>(handledOrderItems.size)
            // One batch uid is made per checkout and shared by every package product in it.
            val l = NumberUtil.generateBatchUid()
            handledOrderItems.forEach {
                val product1 = ProductDao.getInstance().getProductByUid(it.productUid)
                // Items whose product is missing locally are left out of the products list without
                // any notice.
                if (product1 != null) {
                    val product = Product(product1, it.productQuantity)
                    // Attributes are looked up by the merged item's id, so for merged package
                    // items only the first item's attributes are attached.
                    val attributes = selfServiceOrderItemAttributeMap[it.id]
                    if (attributes != null && attributes.isNotEmpty()) {
                        val tags = ArrayList<SdkProductAttribute>(attributes.size)
                        attributes.forEach {

                            val tag = SdkProductAttribute(it.productAttributeUid)

                            val attrs = ProductAttributeDao.getInstance().query("uid=?", arrayOf(it.productAttributeUid.toString()))
                            // The package uid stays 0 when no product attribute with this uid is
                            // found locally.
                            var packageUid = 0L
                            if (attrs != null && attrs.isNotEmpty()) {
                                packageUid = attrs[0].packageUid
                            }

                            tag.attributeGroup = it.attributeGroup
                            tag.attributeName = it.attributeName
                            tag.attributeValue = it.attributeValue
                            // The original value starts equal to the current value, taken from the
                            // order attribute.
                            tag.originalAttributeValue = it.attributeValue
                            tag.uid = it.productAttributeUid
                            tag.setPackageUid(packageUid)

                            tags.add(tag)
                        }
                        product.tags = tags
                    }

                    // Only package items get group, batch and package data; items with packeageNo
                    // 0 are added as plain products.
                    if (0L != it.packeageNo) {
                        product.groupUid = it.packeageGroupUid
                        product.setGroupBatchUId(l)
                        product.ticketItemPackage = TicketItemPackage.createTicketItemPackage(
                                it.packageUid, it.packeageGroupUid, it.packeageCount)
                    }

                    products.add(product)
                }
            }
            // The original quantities are restored after the Product objects have taken the merged
            // quantities.
            orderItems.forEachIndexed { i, item -> item.productQuantity = originalQuantities[i] }

            if (isDirectPay) {
                // In the direct-pay branch the loading is not closed here; onRefreshEvent closes
                // it when an event of type 19 arrives.
                GlobalState.checkoutContext.addProducts(products)
            } else {
                val orderCalculator = CartCalculator.forMode(1)
                // The discount is computed with the looked-up customer, which may be null; the
                // promotion result is then derived from this discount and the same products.
                val discountResult = orderCalculator.calculateDiscount(products, sdkCustomer, false)

                val promotionResult = ManagerHangReceipt.calcPromotionResult(discountResult, products)
                applyCheckoutResult(discountResult, promotionResult)
                dismissCheckoutLoading()
            }
        } else {
            // An order without items ends the flow after closing the loading, with no message
            // shown.
            dismissCheckoutLoading()
        }
    }

    /**
     * The loading to close depends on the path: the customer dialog when a lookup answered,
     * otherwise the default loading.
     */
    private fun dismissCheckoutLoading() {
        if (isShow) {
            loadingDialog.dismissAllowingStateLoss()
        } else {
            dismissLoading()
        }
    }

    /**
     * Package items with the same product uid and package number are merged into one; items with
     * packeageNo 0 or below are kept as they are. Unmerged items come first in input order,
     * followed by merged ones in HashMap iteration order.
     */
    private fun mergePackageItems(orderItems: ArrayList<SyncSelfServiceOrderItem>): ArrayList<SyncSelfServiceOrderItem> {
        val map = HashMap<String, SyncSelfServiceOrderItem>()
        val arrayList = ArrayList<SyncSelfServiceOrderItem>()

        orderItems.forEach() {
            if (it.packeageNo > 0) {
                // The key is productUid and packeageNo joined by "_". For example, uid 12 with
                // package 3 gives "12_3", and quantities 1 and 2 with that key become one item of
                // quantity 3.
                var key: String = it.productUid.toString() + "_" + it.packeageNo.toString()
                LogUtil2.logError("SelfOrderGet", "key ==" + key)
                if (map.containsKey(key)) {
                    // The quantity is added to the first item object itself, so the same object
                    // held in selfServiceOrderItemMap shows the summed quantity until checkoutOrder
                    // restores the original quantities.
                    map[key]!!.productQuantity = map[key]!!.productQuantity + it.productQuantity
                } else {
                    map[key] = it
                }
            } else {
                arrayList.add(it)
            }
        }
        for (item in map.entries) {
            arrayList.add(item.value)
        }

        return arrayList
    }

    private fun fetchCustomer(customerNumber: String?) {
        // The same tag names the dialog, the request and the requestTags entry, so onHttpResponse
        // can tell this response apart by checking for "customerGet".
        val tag = tag + "customerGet"
        loadingDialog = LoadingDialog.newInstance(tag, getString(R.string.search_customer_info))
        loadingDialog.showInActivity(this)
        CustomerApi.getCustomerByNumber(customerNumber, tag)
        addRequestTag(tag)
    }

    /**
     * Handles only type 19 and only on the UI thread; with isDirectPay false it just closes the
     * loading.
     */
    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        when (event.type) {
            19 -> {
                runOnUiThread {
                    dismissCheckoutLoading()

                    if (isDirectPay) {
                        returnResultWithCustomer(sdkCustomer)
                    }
                }
            }
        }
    }

    /**
     * Hangs the order on the table found by area and table name. If no table matches, nothing is
     * saved and the order stays in the list.
     */
    private fun applyCheckoutResult(discountResult: DiscountCalculation, promotionResult: ManagerHangReceipt.PromotionResult) {
        val sdkAreas = OrderProcessHelper.getAreasByName(selectServiceOrder.restaurantAreaName)
        val matchedTable = OrderProcessHelper.findTableByName(selectServiceOrder.restaurantTableName, sdkAreas)
        if (matchedTable != null) {
            val tables = arrayListOf(matchedTable)
            val menuSession = SalesSession()
            menuSession.discountResult = discountResult
            menuSession.resultPlus = promotionResult.products
            menuSession.amount = promotionResult.totalAmount
            menuSession.loginMember = sdkCustomer
            menuSession.remark = selectServiceOrder.comment
            menuSession.sdkRestaurantTables = tables
            menuSession.selfServiceOrder = selectServiceOrder

            // The table's show state picks the action. States 0 and 2 hang a new receipt, 1
            // appends to the table's first receipt, 3 shows a toast, and any other value does
            // nothing.
            val showState = matchedTable.getShowState()
            val customerCount = selectServiceOrder.peopleNum
            when (showState) {
                0 -> {
                    // The local order is deleted and its status sent before removeCurrentOrder,
                    // because those calls use selectServiceOrder, which removeCurrentOrder
                    // replaces.
                    ManagerHangReceipt.hangWithTables("0", menuSession, customerCount, tables)
                    //delete local data
                    OrderProcessHelper.deleteSelfServiceOrder(selectServiceOrder)
                    //push status
                    SelfHangOrderSync.updateOrderStatus(selectServiceOrder.orderNo, 2)

                    postRefreshEvent()
                    showShortToastById(R.string.hang_myself_success)

                    removeCurrentOrder()
                }
                3 ->
                    //此桌已被合并，无法挂单
                    showShortToastById(R.string.combined_can_not_split)
                1 -> {
                    //加入挂单
                    val hangReceipts = HangReceiptHelper.getReceiptsByTable(matchedTable)
                    // If the table has no receipt to append to, nothing happens and the order
                    // stays.
                    if (ListUtil.isNotEmpty(hangReceipts)) {
                        ManagerHangReceipt.appendToReceipt(hangReceipts[0], menuSession, true)
                        //delete local data
                        OrderProcessHelper.deleteSelfServiceOrder(selectServiceOrder)
                        //push status
                        SelfHangOrderSync.updateOrderStatus(selectServiceOrder.orderNo, 2)

                        postRefreshEvent()
                        showShortToastById(R.string.hang_myself_success)

                        removeCurrentOrder()
                    }
                }
                2 -> {
                    ManagerHangReceipt.hangWithTables("0", menuSession, customerCount, tables)
                    //delete local data
                    OrderProcessHelper.deleteSelfServiceOrder(selectServiceOrder)
                    //push status
                    SelfHangOrderSync.updateOrderStatus(selectServiceOrder.orderNo, 2)

                    postRefreshEvent()
                    showShortToastById(R.string.hang_myself_success)

                    removeCurrentOrder()
                }
            }
        }
    }

    /**
     * Posts a self-order hang refresh on the shared bus after each successful hang.
     */
    private fun postRefreshEvent() {
        val refreshEvent = RefreshEvent()
        refreshEvent.type = RefreshEvent.TYPE_REFRESH_SELF_ORDER_HANG
        BusProvider.getInstance().post(refreshEvent)
    }

    /**
     * Gives the checkout context the matched table, the self-service order and its comment, then
     * returns RESULT_OK with the customer extra only when one was found. If no table matches, the
     * activity stays open.
     */
    private fun returnResultWithCustomer(sdkCustomer: SdkCustomer?) {
        val sdkAreas = OrderProcessHelper.getAreasByName(selectServiceOrder.restaurantAreaName)
        val matchedTable = OrderProcessHelper.findTableByName(selectServiceOrder.restaurantTableName, sdkAreas)
        if (matchedTable != null) {
            val tables = arrayListOf(matchedTable)

            GlobalState.checkoutContext.sellingData.sdkRestaurantTables = tables
            val menuSession = GlobalState.checkoutContext.sellingData
            menuSession.selfServiceOrder = selectServiceOrder
            menuSession.remark = selectServiceOrder.comment

            val data = Intent()
            if (sdkCustomer != null) {
                data.putExtra("args_customer", sdkCustomer)
            }

            setResult(Activity.RESULT_OK, data)
            this@SelfOrderGetActivity.finish()
        }
    }

    @Subscribe
    fun onHttpResponse(respondData: ApiRespondData<*>) {
        val tag = respondData.tag

        // Only responses whose tag this activity registered are handled; other responses on the
        // bus are ignored.
        if (this.requestTags.contains(tag)) {
            if (respondData.isSuccess) {
                if (tag!!.contains("customerGet")) {
                    val json = respondData.raw
                    // An empty body still continues the checkout, just without a customer.
                    if (!json.isNullOrEmpty()) {
                        val resp = JsonUtil.getInstance().fromJson(json, SdkCustomerGet::class.java)
                        sdkCustomer = resp.sdkCustomer
                    }

                    // This is set before checkoutOrder so the customer dialog, not the default
                    // loading, is the one closed.
                    isShow = true
                    checkoutOrder()
                }

            } else {
                if (tag!!.contains("customerGet")) {
                    // A failure without a network error posts a failed LoadingEvent carrying the
                    // tag and the error message. A network error closes the dialog and shows a
                    // warning, but only while the activity is active. In both cases the checkout
                    // does not run.
                    if (respondData.getVolleyError() == null) {
                        val loadingEvent = LoadingEvent()
                        loadingEvent.tag = tag
                        loadingEvent.status = LoadingEvent.STATUS_FAIL
                        loadingEvent.type = LoadingEvent.TYPE_NONE
                        loadingEvent.msg = respondData.allErrorMessage
                        BusProvider.getInstance().post(loadingEvent)
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                        if (active) {
                            NetWarningDialog.newInstance().showInActivity(this)
                        }
                    }
                }
            }

        }
    }

    companion object {
    }
}
