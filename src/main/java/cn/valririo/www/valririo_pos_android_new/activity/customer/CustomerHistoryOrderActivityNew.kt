/*
 * Shows a customer's past tickets in two panes: a pageable ticket list, and the products, payments
 * and amount breakdown of the selected ticket. The first window focus loads a default query. The
 * filter panel's search button runs a new query, and pull-up load-more fetches the next page using
 * the last result's postBackParameter. Both kinds of reply arrive on the event bus in
 * onHttpRespond. It appends pages to customerHistoryTickets and selects the first row when no
 * ticket is shown. Selecting a row renders a cached SdkTicketAdd or requests its details, which
 * are cached by sn and rendered by renderTicket through ProductAdapter.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer

import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.cart.SellingManager
import cn.valririo.www.config.AppSettings
import cn.valririo.www.config.Constants
import cn.valririo.www.config.PosApplication
import cn.valririo.www.customer.CustomerApi
import cn.valririo.www.database.ProductDao
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrlConfig
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.valririo_pos_android_new.AppResources
import cn.valririo.www.valririo_pos_android_new.activity.appointment.AppointmentDateTimeDialog
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.CustomerHistoryResult
import cn.valririo.www.vo.PostBackParameter
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkTicketAdd
import cn.valririo.www.vo.SdkTicketAddItem
import cn.valririo.www.vo.SdkTicketAddItemAttribute
import cn.refactor.library.SmoothCheckBox
import com.squareup.otto.Subscribe
import com.chanven.lib.cptr.PtrClassicFrameLayout
import deadline.statebutton.StateButton
import java.math.BigDecimal

/**
 * Handles every click through onClick and receives HTTP replies through the bus subscriber
 * onHttpRespond, which is registered in onCreate.
 */
class CustomerHistoryOrderActivityNew : BaseActivity(), View.OnClickListener {
    /**
     * Holds the last history page received. Its postBackParameter drives the next load-more, and
     * its pageSize decides whether more pages can exist.
     */
    private var customerHistoryResult: CustomerHistoryResult? = null
    /**
     * Holds the rows accumulated across pages and is null until the first history reply.
     * TicketAdapter reads it directly, so it must be changed before notifyDataSetChanged.
     */
    private var customerHistoryTickets: MutableList<CustomerHistoryResult.CustomerHistoryTicket>? = null
    /**
     * Holds the ticket whose details are shown. Null means nothing is shown, which makes the next
     * history reply select the first row.
     */
    private var currentTicketAdd: SdkTicketAdd? = null
    /**
     * Set in onFirstWindowFocus and by the time picker. The filter panel, searches and load-more
     * read it, so they must run after the first window focus.
     */
    private lateinit var startTime: String
    private lateinit var endTime: String
    private var ticketAdapter: TicketAdapter? = null
    private var productAdapter: ProductAdapter? = null
    private var timePickerDialog: AppointmentDateTimeDialog? = null
    /**
     * Holds the product filter of the last query: null for the default query, or the edit text's
     * content, possibly empty, after a search. Load-more reuses it.
     */
    private var productName: String? = null

    private lateinit var sdkCustomer: SdkCustomer
    /**
     * Holds the money unit: the yuan string when KeyboardUtil.useYuanUnit() holds, otherwise the
     * currency symbol. It labels the price columns and follows the order total.
     */
    private lateinit var unit: String

    /**
     * Caches ticket details by sn, so each ticket's details are requested at most once per
     * activity instance. Entries are never removed.
     */
    private val ticketAddCache = HashMap<String, SdkTicketAdd>(20)

    // true: picking the start time, false: picking the end time
    private var startTimePicking = true

    /**
     * True when the next onFirstWindowFocus call must reload the default query. That load clears
     * it, and each search sets it.
     */
    private var needReload = true

    /**
     * Writes the picked date-time into whichever bound startTimePicking selects and shows it in
     * month-day-time form. Cancelling changes nothing.
     */
    private val timePickerListener: AppointmentDateTimeDialog.OnDateTimeConfirmListener = object : AppointmentDateTimeDialog.OnDateTimeConfirmListener {
        override fun onConfirm() {
            if (startTimePicking) {
                startTime = timePickerDialog!!.dateTime
                findViewById<TextView>(AppResources.ViewIds.start_time_tv).setText(DateUtils.formatMonthDayTime(startTime))
            } else {
                endTime = timePickerDialog!!.dateTime
                findViewById<TextView>(AppResources.ViewIds.end_time_tv).setText(DateUtils.formatMonthDayTime(endTime))
            }
        }

        override fun onCancel() {
        }

    }

    /**
     * Suffix added to the activity tag for detail requests. onHttpRespond routes replies by
     * checking for it.
     */
    private val ticketDetailTag = "ticket_detail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_history_order_new)

        // The launching intent must carry a SdkCustomer under "customer". Its uid is the user id
        // for every history query.
        sdkCustomer = intent.getSerializableExtra("customer") as SdkCustomer

        registerBus()

        findViewById<RelativeLayout>(AppResources.ViewIds.filter_rl).setOnClickListener(this)
        findViewById<ImageView>(AppResources.ViewIds.clear_filter_iv).setOnClickListener(this)
        findViewById<LinearLayout>(AppResources.ViewIds.all_store_ll).setOnClickListener(this)
        findViewById<LinearLayout>(AppResources.ViewIds.local_store_ll).setOnClickListener(this)
        findViewById<TextView>(AppResources.ViewIds.start_time_tv).setOnClickListener(this)
        findViewById<TextView>(AppResources.ViewIds.end_time_tv).setOnClickListener(this)
        findViewById<StateButton>(AppResources.ViewIds.search_btn).setOnClickListener(this)
        // Row clicks select a ticket and show its details. This includes the synthetic clicks from
        // performItemClick.
        findViewById<ListView>(AppResources.ViewIds.ticket_lv).setOnItemClickListener { parent, view, position, id ->
            if (position >= customerHistoryTickets!!.size) {
                return@setOnItemClickListener
            }

            // The highlight is drawn in getView through isActivated, so the rows must be redrawn.
            ticketAdapter!!.setSelectedPosition(position)
            ticketAdapter!!.notifyDataSetChanged()

            val ticket = customerHistoryTickets!![position]
            val sn = ticket.sn
            // A cache hit renders at once. A miss sends a request, and its reply both caches and
            // renders the ticket.
            val add = ticketAddCache[sn]
            if (add == null) {
                requestTicketDetail(ticket.userId, ticket.sn)
            } else {
                currentTicketAdd = add
                renderTicket(currentTicketAdd!!)
            }
        }

        findViewById<PtrClassicFrameLayout>(AppResources.ViewIds.swipe_pfl).setPtrHandler(PtrRefreshHandler())
        // Load-more repeats the last query's filters and passes the last page's postBackParameter,
        // so the server continues from there.
        findViewById<PtrClassicFrameLayout>(AppResources.ViewIds.swipe_pfl).setOnLoadMoreListener {
            LogUtil2.printLong("swipePfl loadMore")

            val parameter = customerHistoryResult!!.postBackParameter
            queryHistoryTickets(sdkCustomer.uid, startTime, endTime, storeScope, parameter, productName)
        }

        findViewById<PtrClassicFrameLayout>(AppResources.ViewIds.swipe_pfl).setLoadMoreEnable(true)
        // Keeps the loading indicator visible for at least 2000 ms.
        findViewById<PtrClassicFrameLayout>(AppResources.ViewIds.swipe_pfl).setLoadingMinTime(2000)
        findViewById<PtrClassicFrameLayout>(AppResources.ViewIds.swipe_pfl).setHeaderView(com.chanven.lib.cptr.PtrClassicDefaultHeader(this))

        // All stores is checked at start, matching the default storeScope of 1.
        findViewById<SmoothCheckBox>(AppResources.ViewIds.all_store_scb).isChecked = true

        unit = if (KeyboardUtil.useYuanUnit()) {
            getString(R.string.unit_money_yuan)
        } else {
            KeyboardUtil.getCurrencySymbol(this)
        }

        findViewById<TextView>(AppResources.ViewIds.price_info_tv).text = getString(R.string.price_with_unit, unit)
        findViewById<TextView>(AppResources.ViewIds.subtotal_info_tv).text = getString(R.string.subtotal_with_unit, unit)

        findViewById<RelativeLayout>(AppResources.ViewIds.opera_rl).visibility = View.GONE
        findViewById<View>(AppResources.ViewIds.opera_dv).visibility = View.GONE
    }

    /**
     * Runs the default query only while needReload is true, so regaining focus does not reload.
     */
    override fun onFirstWindowFocus(): Boolean {
        if (needReload) {
            needReload = false

            if (!customerHistoryTickets.isNullOrEmpty()) {
                // Detaches the old details and rebinds the list before the new query's page
                // arrives.
                resetTicketList()
            }

            currentTicketAdd = null

            //default params
            storeScope = 1
            // The default range runs from DateUtils.getDatetimeNearStr(-15) to the current
            // date-time, over all stores, with no product filter.
            startTime = DateUtils.getDatetimeNearStr(-15)
            endTime = DateUtils.getDateTimeStr()
            productName = null

            queryHistoryTickets(sdkCustomer.uid, startTime, endTime, storeScope, null, productName)
        }

        return super.onFirstWindowFocus()
    }

    /**
     * Fills the detail pane from the given ticket. ProductAdapter reads the field currentTicketAdd
     * rather than this parameter, so the field must hold the same ticket before this runs.
     */
    private fun renderTicket(currentTicketAdd: SdkTicketAdd) {
        productAdapter = ProductAdapter()
        findViewById<ListView>(AppResources.ViewIds.product_lv).adapter = productAdapter

        var totalQty = BigDecimal.ZERO
        var totalAmount = BigDecimal.ZERO
        var totalDiscount = BigDecimal.ZERO

        // Each item's amount is quantity times sell price, for example 2 × 10 plus 1 × 5 gives 25.
        // Any gap to the ticket total shows up below as a benefit or other charges.
        for (productItem in currentTicketAdd.ticketItems) {
            totalQty = totalQty.add(productItem.quantity)
            totalAmount = totalAmount.add(productItem.quantity.multiply(productItem.sellPrice))
        }

        findViewById<TextView>(AppResources.ViewIds.sn_tv).text = currentTicketAdd.sn
        findViewById<TextView>(AppResources.ViewIds.pay_datetime_tv).text = DateUtils.formatDefault(currentTicketAdd.datetime)

        // An empty remark hides its row but keeps its space, because the row is INVISIBLE rather
        // than GONE.
        if (currentTicketAdd.remark.isNullOrEmpty()) {
            findViewById<TextView>(AppResources.ViewIds.remark_tv).text = ""
            findViewById<LinearLayout>(AppResources.ViewIds.remark_ll).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(AppResources.ViewIds.remark_tv).text = currentTicketAdd.remark
            findViewById<LinearLayout>(AppResources.ViewIds.remark_ll).visibility = View.VISIBLE
        }

        val contentBuilder = StringBuilder(32)
        val payments = currentTicketAdd.sdkTicketpayments
        val paySize = payments.size
        var totalPayAmount = BigDecimal.ZERO

        // Builds one "method amount" entry per payment, joined by " + ". For example, cash 10 and
        // card 5 give "cash10 + card5", using the localized names.
        for (i in 0 until paySize) {
            val sdkTicketPayment = payments[i]
            val amount = sdkTicketPayment.amount
            totalPayAmount = totalPayAmount.add(amount)
            var payMethod = sdkTicketPayment.payMethod

            // Replaces these stored method names with localized string resources. Other names pass
            // through unchanged.
            when (payMethod) {
                "次卡" -> {
                    payMethod = getString(R.string.pay_type_pass_product)
                }
                "现金" -> {
                    payMethod = getString(R.string.pay_type_cash)
                }
                "储值卡" -> {
                    payMethod = getString(R.string.pay_type_customer)
                }
                "银联卡" -> {
                    payMethod = getString(R.string.pay_type_uion)
                }
            }

            // Every payment must carry a method code. The in-store wallet names below are
            // relabeled only when the name and the code agree.
            val payCode = sdkTicketPayment.payMethodCode!!

            if ("alipayInStore".equals(payMethod, ignoreCase = true) && payCode == SdkCustomerPayMethod.CODE_ALIPAY) {
                payMethod = getString(R.string.alipay)
            } else if ("wxpayInStore".equals(payMethod, ignoreCase = true) && payCode == SdkCustomerPayMethod.CODE_WXPAY) {
                payMethod = getString(R.string.wxpay)
            } else if ("jdpayInStore".equals(payMethod, ignoreCase = true) && payCode == SdkCustomerPayMethod.CODE_JDPAY) {
                payMethod = getString(R.string.jdpay)
            } else if ("posScanJdPay".equals(payMethod, ignoreCase = true) && payCode == SdkCustomerPayMethod.CODE_JDPAY_SCAN) {
                payMethod = getString(R.string.jdpay)
            }

            contentBuilder.append(payMethod).append(amount)

            if (i != paySize - 1) {
                contentBuilder.append(" + ")
            }
        }

        findViewById<TextView>(AppResources.ViewIds.pay_info_tv).text = contentBuilder.toString()
        // Empties the builder so it can be reused for the amount breakdown.
        contentBuilder.delete(0, contentBuilder.length)

        contentBuilder.append(getString(R.string.takeout_order_product_total_amount)).append(NumberUtil.formatNumber(totalAmount))
        // diff starts as the item sum minus the ticket total, and each fee added as its own term
        // is added to it. For example, items 25, tax 2 and total 24 give diff 3, shown as "25 +
        // tax 2 - benefit 3 = 24".
        var diff = totalAmount.subtract(currentTicketAdd.totalAmount)

        val taxFee = currentTicketAdd.getTaxFee()
        // With cash-and-card enabled, tax is shown in brackets as included in the item amount and
        // left out of diff. Otherwise it is added as a separate term and to diff.
        if (taxFee != null && NumberUtil.normalize(taxFee).compareTo(BigDecimal.ZERO) != 0) {
            if (AppSettings.enableCashAndCard) {
                contentBuilder.append("(")
                contentBuilder.append(getString(R.string.product_include_tax)).append(NumberUtil.formatNumber(taxFee))
                contentBuilder.append(")")
            } else {
                contentBuilder.append(" + ")
                contentBuilder.append(getString(R.string.tax)).append(NumberUtil.formatNumber(taxFee))
                diff = diff.add(taxFee)
            }
        }

        val serviceFee = currentTicketAdd.getServiceFee()
        if (serviceFee != null && NumberUtil.normalize(serviceFee).compareTo(BigDecimal.ZERO) != 0) {
            contentBuilder.append(" + ")
            contentBuilder.append(getString(R.string.service_fee)).append(NumberUtil.formatNumber(serviceFee))
            diff = diff.add(serviceFee)
        }
        // A positive diff is subtracted as a benefit, and a negative one is added as other charges
        // with its sign flipped, so the shown terms add up to the ticket total. For example, items
        // 25, no fees and total 30 give "+ 其他费用 5 = 30".
        if (NumberUtil.normalize(diff).compareTo(BigDecimal.ZERO) > 0) {
            contentBuilder.append(" - ")
            contentBuilder.append(getString(R.string.benefit_str)).append(NumberUtil.formatNumber(diff))
        } else if (NumberUtil.normalize(diff).compareTo(BigDecimal.ZERO) < 0) {
            contentBuilder.append(" + ")
            contentBuilder.append("其他费用").append(NumberUtil.formatNumber(diff.negate()))
        }

        // The total is wrapped in a red font tag, which is why the text is set through
        // Html.fromHtml.
        contentBuilder.append(" = ").append("订单总金额").append("<font color='#FF4848'>").append(NumberUtil.formatNumber(currentTicketAdd.totalAmount)).append("</font>").append(unit)

        findViewById<TextView>(AppResources.ViewIds.amount_info_tv).text = Html.fromHtml(contentBuilder.toString())
    }

    /**
     * Store scope of the last query: 1 for all stores, 0 for the local store only. A search reads
     * it from the all-store checkbox.
     */
    private var storeScope: Int = 1

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the filter panel with the current range and an empty product name. The store
            // checkboxes keep their state.
            R.id.filter_rl -> {
                findViewById<LinearLayout>(AppResources.ViewIds.filter_switch_ll).visibility = View.VISIBLE
                findViewById<View>(AppResources.ViewIds.filter_border).visibility = View.VISIBLE
                findViewById<ImageView>(AppResources.ViewIds.clear_filter_iv).visibility = View.VISIBLE
                findViewById<TextView>(AppResources.ViewIds.start_time_tv).setText(startTime)
                findViewById<TextView>(AppResources.ViewIds.end_time_tv).setText(endTime)
                findViewById<EditText>(AppResources.ViewIds.product_name_et).setText("")
            }
            R.id.clear_filter_iv -> {
                findViewById<ImageView>(AppResources.ViewIds.clear_filter_iv).visibility = View.GONE
                findViewById<View>(AppResources.ViewIds.filter_dv).visibility = View.VISIBLE
                findViewById<LinearLayout>(AppResources.ViewIds.filter_switch_ll).visibility = View.GONE
                findViewById<View>(AppResources.ViewIds.filter_border).visibility = View.GONE

                // Calling onFirstWindowFocus directly reloads the default query only when a search
                // has run since the last default load. Otherwise the current list stays as it is.
                // The emptied list is still the attached adapter's, so the adapter is told of it.
                if (needReload) {
                    customerHistoryTickets?.clear()
                    ticketAdapter?.notifyDataSetChanged()
                }

                onFirstWindowFocus()
            }
            // The two store checkboxes act as a pair. Only the search button turns their state
            // into storeScope.
            R.id.all_store_ll -> {
                findViewById<SmoothCheckBox>(AppResources.ViewIds.local_store_scb).isChecked = false
                findViewById<SmoothCheckBox>(AppResources.ViewIds.all_store_scb).isChecked = true
            }
            R.id.local_store_ll -> {
                findViewById<SmoothCheckBox>(AppResources.ViewIds.all_store_scb).isChecked = false
                findViewById<SmoothCheckBox>(AppResources.ViewIds.local_store_scb).isChecked = true
            }
            // The flag tells the shared listener which bound the picked value belongs to. Each
            // click builds a new dialog seeded with the current value.
            R.id.start_time_tv -> {
                startTimePicking = true
                timePickerDialog = AppointmentDateTimeDialog(this, startTime, timePickerListener)
                timePickerDialog!!.show()
            }
            R.id.end_time_tv -> {
                startTimePicking = false

                timePickerDialog = AppointmentDateTimeDialog(this, endTime, timePickerListener)
                timePickerDialog!!.show()
            }
            R.id.search_btn -> {
                // Marks that clearing the filter must reload the default query.
                needReload = true
                KeyboardUtil.hideKeyboard(findViewById<EditText>(AppResources.ViewIds.product_name_et))
                // Detaching the ticket adapter and emptying the list make the reply create a fresh
                // adapter instead of appending.
                clearDetailViews()
                currentTicketAdd = null
                customerHistoryTickets?.clear()
                storeScope = if (findViewById<SmoothCheckBox>(AppResources.ViewIds.all_store_scb).isChecked) 1 else 0
                productName = findViewById<EditText>(AppResources.ViewIds.product_name_et).text.toString()

                queryHistoryTickets(sdkCustomer.uid, startTime, endTime, storeScope, null, productName)
            }
        }
    }

    /**
     * Detaches both lists' adapters and blanks every detail text, leaving the screen empty until a
     * reply rebinds it.
     */
    private fun clearDetailViews() {
        findViewById<ListView>(AppResources.ViewIds.ticket_lv).adapter = null
        findViewById<ListView>(AppResources.ViewIds.product_lv).adapter = null
        findViewById<TextView>(AppResources.ViewIds.sn_tv).text = ""
        findViewById<TextView>(AppResources.ViewIds.hang_datetime_tv).text = ""
        findViewById<TextView>(AppResources.ViewIds.pay_datetime_tv).text = ""
        findViewById<TextView>(AppResources.ViewIds.remark_tv).text = ""
        findViewById<TextView>(AppResources.ViewIds.amount_info_tv).text = ""
        findViewById<TextView>(AppResources.ViewIds.pay_info_tv).text = ""
    }

    /**
     * Binds the ticket list to a new adapter with no selection. When rows exist, it clicks the
     * first one to show its details.
     */
    private fun resetTicketList() {
        clearDetailViews()
        ticketAdapter = TicketAdapter()
        findViewById<ListView>(AppResources.ViewIds.ticket_lv).adapter = ticketAdapter

        if (ListUtil.isNotEmpty(customerHistoryTickets)) {
            findViewById<ListView>(AppResources.ViewIds.ticket_lv).performItemClick(null, 0, 0)
        }
    }

    /**
     * Sends the history query with the activity tag and registers tag + "history_ticket", so
     * onHttpRespond accepts and routes the reply. A null parameter requests the first page.
     */
    private fun queryHistoryTickets(userId: Long, startTime: String, endTime: String, storeScope: Int, parameter: PostBackParameter?, productName: String?) {
        CustomerApi.queryCustomerHistoryTickets(userId, startTime, endTime, storeScope, parameter, tag, productName)
        addRequestTag(tag + "history_ticket")

        showDefaultLoading()
    }

    /**
     * Posts the ticket's user id and sn, together with ApiUrlConfig.extras, to the ticket details
     * endpoint. The reply is parsed as SdkTicketAdd and tagged with tag + ticketDetailTag.
     */
    private fun requestTicketDetail(userId: Long, sn: String) {
        val url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/ticket/queryTicketDetails")
        val params = HashMap<String, Any?>(ApiUrlConfig.extras)
        params["ticketUserId"] = userId
        params["ticketSn"] = sn

        val urlTag = tag + ticketDetailTag
        val request = ApiRequest<SdkTicketAdd>(url, params, SdkTicketAdd::class.java, urlTag)
        PosApplication.getRequestQueue().add(request)
        addRequestTag(urlTag)

        showDefaultLoading()
    }

    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val urlTag = data.tag
        if (!requestTags.contains(urlTag))
            return

        dismissLoading()

        if (data.isSuccess) {
            when {
                urlTag.contains("history_ticket") -> {
                    // A non-empty list means this is a load-more reply, so the page is appended
                    // and the rows are refreshed. Otherwise the page becomes the list and gets a
                    // new adapter.
                    customerHistoryResult = data.result as? CustomerHistoryResult
                    if (ListUtil.isNotEmpty(customerHistoryTickets)) {
                        customerHistoryTickets!!.addAll(customerHistoryResult!!.customerHistoryTickets)
                        ticketAdapter!!.notifyDataSetChanged()
                    } else {
                        customerHistoryTickets = customerHistoryResult!!.customerHistoryTickets
                        ticketAdapter = TicketAdapter()
                        findViewById<ListView>(AppResources.ViewIds.ticket_lv).adapter = ticketAdapter
                    }

                    // a list that does not fill whole pages, or an empty next page, has no more data to load;
                    // a new search that fills whole pages can load more again
                    val pageSize = customerHistoryResult!!.pageSize
                    val listSize = customerHistoryTickets!!.size
                    // For example, with pageSize 20, 40 loaded rows allow another load. 35 rows,
                    // or an empty latest page, end loading.
                    findViewById<PtrClassicFrameLayout>(AppResources.ViewIds.swipe_pfl).loadMoreComplete(
                            !(listSize == 0 || customerHistoryResult!!.customerHistoryTickets.isNullOrEmpty() || listSize % pageSize != 0))

                    // Selects the first row only when no ticket is shown, so load-more keeps the
                    // current selection.
                    if (currentTicketAdd == null) {
                        if (!customerHistoryTickets.isNullOrEmpty()) {
                            findViewById<ListView>(AppResources.ViewIds.ticket_lv).performItemClick(null, 0, 0)
                        }
                    }
                }
                urlTag.contains(ticketDetailTag) -> {
                    // Caches the detail before rendering, so later clicks on the same sn skip the
                    // request.
                    currentTicketAdd = data.result as SdkTicketAdd
                    ticketAddCache.put(currentTicketAdd!!.sn, currentTicketAdd!!)
                    renderTicket(currentTicketAdd!!)
                }
            }
        } else {
            // A failed history query closes the screen, while a failed detail request only shows
            // the message.
            showShortToastText(data.allErrorMessage)
            if (urlTag.contains("history_ticket")) {
                finish()
            }
        }
    }

    /**
     * Lists customerHistoryTickets directly and marks one row as selected. A selectedPosition of
     * -1 means none.
     */
    inner class TicketAdapter : BaseAdapter() {
        private var selectedPosition = -1

        fun setSelectedPosition(selectedPosition: Int) {
            this.selectedPosition = selectedPosition
        }

        override fun getCount(): Int = customerHistoryTickets!!.size

        override fun getItem(position: Int): Any = customerHistoryTickets!![position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: View.inflate(parent.context, R.layout.adapter_history_ticket, null)

            // Reuses the holder stored in the view's tag, or creates one for a newly inflated
            // view.
            var holder: TicketViewHolder? = view.tag as? TicketViewHolder ?: TicketViewHolder(view)
            val ticket = customerHistoryTickets!![position]
            // Rebinds only when the recycled view shows a different ticket, compared with equals.
            if (holder?.getTicket() == null || holder.getTicket() != ticket) {
                holder?.bind(ticket)
                view.tag = holder
            }

            view.isActivated = selectedPosition == position

            return view
        }

        inner class TicketViewHolder(private val itemView: View) {
            private var ticket: CustomerHistoryResult.CustomerHistoryTicket? = null

            fun getTicket() = ticket

            fun bind(ticket: CustomerHistoryResult.CustomerHistoryTicket) {
                // A refund value of 1 shows the return badge. Otherwise the badge is INVISIBLE,
                // which keeps the row layout the same.
                if (ticket.refund == 1) {
                    itemView.findViewById<StateButton>(AppResources.ViewIds.type_btn).visibility = View.VISIBLE
                    itemView.findViewById<StateButton>(AppResources.ViewIds.type_btn).setText(R.string.return_receipt)
                } else {
                    itemView.findViewById<StateButton>(AppResources.ViewIds.type_btn).visibility = View.INVISIBLE
                }

                itemView.findViewById<TextView>(AppResources.ViewIds.datetime_tv).text = ticket.datetime
                // Uses Constants.currencySymbol, not the activity's unit.
                itemView.findViewById<TextView>(AppResources.ViewIds.amount_tv).text = "${Constants.currencySymbol}${NumberUtil.formatNumber(ticket.totalAmount)}"

                this.ticket = ticket
            }
        }
    }

    /**
     * Captures the ticket items of currentTicketAdd when it is built, so it must be created after
     * that field holds the ticket being rendered.
     */
    inner class ProductAdapter : BaseAdapter() {
        private val ticketItems: MutableList<SdkTicketAddItem> = currentTicketAdd!!.ticketItems

        override fun getCount(): Int {
            LogUtil2.printLong("ProductAdapter getCount = " + ticketItems.size)
            return ticketItems.size
        }

        override fun getItem(position: Int): Any = ticketItems[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: View.inflate(parent.context, R.layout.adapter_customer_history_product_new, null)
            var holder: ProductViewHolder? = view.tag as? ProductViewHolder ?: ProductViewHolder(view)
            val item = ticketItems[position]

            LogUtil2.printLong("ProductAdapter item = $item")
            // Uses the same rebinding rule as the ticket rows.
            if (holder?.getProductItem() == null || holder.getProductItem() != item) {
                holder?.bind(item, position)
                view.tag = holder
            }

            return view
        }

        /**
         * Inflates one tag chip showing the given text. The caller adds it to the row's
         * PredicateLayout.
         */
        private fun createTagView(parent: ViewGroup, content: String): View {
            val tagView = layoutInflater.inflate(R.layout.adapter_remark_tag, null)
            val contentTv: TextView = tagView.findViewById(R.id.tag_tv)
            contentTv.text = content
            return tagView
        }

        private inner class ProductViewHolder(private val itemView: View) {
            private var productItem: SdkTicketAddItem? = null

            fun getProductItem() = productItem

            /**
             * Shows the local product's display name when ProductDao finds the item's product uid,
             * otherwise the name stored on the item. The row number is position plus one.
             */
            fun bind(item: SdkTicketAddItem, position: Int) {
                val product = ProductDao.getInstance().getProductByUid(item.productUid)
                if (product != null) {
                    itemView.findViewById<TextView>(AppResources.ViewIds.name_tv).text = SellingManager.getDisplayName(product)
                } else {
                    itemView.findViewById<TextView>(AppResources.ViewIds.name_tv).text = item.name
                }

                itemView.findViewById<TextView>(AppResources.ViewIds.num_tv).text = (position + 1).toString()
                itemView.findViewById<TextView>(AppResources.ViewIds.qty_tv).text = NumberUtil.formatNumber(item.quantity)
                itemView.findViewById<TextView>(AppResources.ViewIds.price_tv).text = NumberUtil.formatNumber(item.sellPrice)
                itemView.findViewById<TextView>(AppResources.ViewIds.subtotal_tv).text = NumberUtil.formatNumber(item.totalAmount)
                // Removes the old chips first, because rows are recycled.
                itemView.findViewById<PredicateLayout>(AppResources.ViewIds.tag_pl).removeAllViews()

                // Works on a copy, so removing the unpriced attribute leaves the item's own list
                // untouched.
                var labels: MutableList<SdkTicketAddItemAttribute> = ArrayList(item.ticketItemAttributes)

                // the first attribute without a product attribute uid is shown by its name alone and taken out of a copy of the list
                for (i in 0 until labels.size) {
                    if (labels[i].productAttributeUid == -1L) {
                        itemView.findViewById<PredicateLayout>(AppResources.ViewIds.tag_pl).addView(createTagView(itemView.findViewById(AppResources.ViewIds.tag_pl), labels[i].attributeName))
                        labels.removeAt(i)
                        break
                    }
                }

                if (ListUtil.isNotEmpty(labels)) {
                    if (ListUtil.isNotEmpty(labels)) {
                        for (i in 0 until labels.size) {
                            val sb = StringBuffer(20)
                            val label = labels[i]
                            val attributeValueString = label.attributeValue
                            // Parses attributeValue as a decimal price adjustment. For example,
                            // "2" shows as name(+2), a negative value keeps its own minus sign
                            // inside the brackets, and zero shows the name alone.
                            val attributeValue = BigDecimal(attributeValueString)

                            val priceBySign: String =
                                if (attributeValue.signum() == 1) {
                                    "(+" + NumberUtil.formatNumber(attributeValue) + ")"
                                } else if (attributeValue.signum() == -1) {
                                    "(" + NumberUtil.formatNumber(attributeValue) + ")"
                                } else {
                                    ""
                                }

                            sb.append(label.attributeName + priceBySign)

                            itemView.findViewById<PredicateLayout>(AppResources.ViewIds.tag_pl).addView(createTagView(itemView.findViewById(AppResources.ViewIds.tag_pl), sb.toString()))
                        }
                    }
                }
                // Recorded last, so getProductItem matches what the row shows.
                this.productItem = item
            }
        }
    }

    companion object
}
