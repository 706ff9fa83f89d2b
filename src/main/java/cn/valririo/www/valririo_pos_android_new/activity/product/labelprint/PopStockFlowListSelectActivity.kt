/*
 * Lets the user pick one stock flow record from a chosen date range and passes it on to the label
 * product selection screen. Once both a start and an end date are picked in the date dialogs, the
 * list is cleared and the first page is fetched through StockFlowQuery. The reply arrives on the
 * Otto bus in onHttpRespond, which appends pages of up to twenty rows and drives the adapter's
 * load-more footer. Tapping a row stores it in selectedFlow, and every bound row compares its id
 * against that value to show its marker. The next button sends the selected detail onward, and
 * when that screen returns, this one finishes with RESULT_OK.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.labelprint

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.customer.StockFlowQuery
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration
import cn.valririo.www.valririo_pos_android_new.view.EmptyView
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkStockFlowDetail
import com.squareup.otto.Subscribe
import java.io.Serializable
import java.math.BigDecimal

class PopStockFlowListSelectActivity : BaseActivity(), View.OnClickListener {

    /**
     * Row the user last tapped; it is cleared whenever a new date range reloads the list, and the
     * next button needs it.
     */
    private var selectedFlow: SdkStockFlowDetail? = null
    /**
     * Backing list shared with flowAdapter, so every change here needs a notifyDataSetChanged
     * before it shows.
     */
    private val flowList: ArrayList<SdkStockFlowDetail> = ArrayList()

    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * Start index of the next page to request; it grows by defaultPageSize only after a full page,
     * e.g. 0, then 20, then 40.
     */
    private var offset: Int = 0
    private val defaultPageSize: Int = 20
    private lateinit var flowAdapter: StockFlowAdapter
    /**
     * Set in onCreate and placed before each row's formatted amount.
     */
    private lateinit var companyId: String

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel_btn, R.id.close_iv -> {
                onBackPressed()
            }

            R.id.start_date_ll -> {
                showDatePicker(true)
            }

            R.id.end_date_ll -> {
                showDatePicker(false)
            }

            // Without a selection the button only shows a toast; with one, the detail is sent as a
            // Serializable extra with intentType 2 and the result is awaited under request code
            // 1992.
            R.id.ok_btn -> {
                selectedFlow?.let {
                    var intent = Intent(this, LabelPrintProductSelectActivity::class.java)
                    intent.putExtra("intentType", 2)
                    intent.putExtra("stockFlowDetail", it as Serializable)
                    startActivityForResult(intent, 1992)
                } ?: kotlin.run {
                    showShortToastById(R.string.select_flow_list_warn)
                }
            }
        }
    }

    /**
     * Stays true until the first query reply is handled, so an empty first page does not close the
     * load-more footer.
     */
    private var firstLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_flow_list_select)
        // Registers this screen on the bus so onHttpRespond receives the query replies.
        registerBus()
        initCompanyId()
        initViews()
    }

    private fun initCompanyId() {
        // Must run before any row binds, because bindData reads this lateinit value.
        companyId = KeyboardUtil.P(this)
    }

    private fun initViews() {
        findViewById<LinearLayout>(R.id.start_date_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.end_date_ll).setOnClickListener(this)
        findViewById<ImageView>(R.id.close_iv).setOnClickListener(this)
        findViewById<Button>(R.id.cancel_btn).setOnClickListener(this)
        findViewById<Button>(R.id.ok_btn).setOnClickListener(this)

        findViewById<TextView>(R.id.title_tv).setText(R.string.select_flow_list)
        findViewById<Button>(R.id.ok_btn).text = getString(R.string.step_next)

        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL

        findViewById<RecyclerView>(R.id.flow_rv).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.flow_rv).addItemDecoration(DividerItemDecoration(1, getDimen(R.dimen.dp_16)))

        // Adapter and activity share flowList, and the footer shows the load-more state.
        flowAdapter = StockFlowAdapter(flowList, findViewById(R.id.flow_rv))
        flowAdapter.setShowFooter(true)
        flowAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(i: Int) {
                // Every row is rebound so the old marker clears and the new one lights up.
                selectedFlow = flowList[i]
                flowAdapter.notifyDataSetChanged()
            }
        })
        flowAdapter.setOnLoadMoreListener(object : BaseRecyclerViewAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // The footer enters its loading state, then the page starting at the current
                // offset is requested.
                flowAdapter.loadMoreStart()
                requestFlows()
            }
        })

        findViewById<RecyclerView>(R.id.flow_rv).adapter = flowAdapter
        findViewById<EmptyView>(R.id.emptyView).setEmptyText(getString(R.string.no_stock_flow_list))
        findViewById<EmptyView>(R.id.emptyView).setEmptyTextSize(24f)
    }

    /**
     * Opens a date dialog seeded with the current start or end date; its result writes the chosen
     * date and its label. Paging is reset and page one loaded only once both dates are set, so
     * picking an end date while the start is still null changes only the label.
     */
    private fun showDatePicker(isStart: Boolean) {
        val selectDateDialog = if (isStart) {
            SelectDateDialog.newInstance(getString(R.string.start_date), startDate, null)
        } else {
            SelectDateDialog.newInstance(getString(R.string.end_date), endDate, null)
        }
        selectDateDialog.setCallback(object : BaseDialogFragment.DialogCallback {
            override fun onResult(data: Intent?) {
                data?.let {
                    if (isStart) {
                        startDate = it.getStringExtra("date")
                        findViewById<TextView>(R.id.start_date_tv).text = startDate
                    } else {
                        endDate = it.getStringExtra("date")
                        findViewById<TextView>(R.id.end_date_tv).text = endDate
                    }

                    if (startDate != null && endDate != null) {
                        offset = 0
                        selectedFlow = null
                        flowList.clear()
                        flowAdapter.notifyDataSetChanged()
                        showDefaultLoading()
                        requestFlows()
                    }
                }
            }

            override fun onConfirmCancel() {
            }

            override fun onSkipCancel() {
            }

        })

        selectDateDialog.showInActivity(this)
    }

    /**
     * Sends the page query for offset and the date range under a tag built from the activity's
     * tag, and records that tag so onHttpRespond accepts the reply.
     */
    private fun requestFlows() {
        val tag = tag + "queryStockFlow"
        StockFlowQuery.queryStockFlowPages(offset, defaultPageSize, startDate, endDate, tag)
        addRequestTag(tag)
    }

    /**
     * Handles every reply posted on the bus: loading is dismissed first, then any reply whose tag
     * this screen did not record is ignored.
     */
    @Subscribe
    fun onHttpRespond(httpRespond: ApiRespondData<*>) {
        dismissLoading()
        val tag = httpRespond.tag
        if (!requestTags.contains(tag)) {
            return
        }

        if (tag.contains("queryStockFlow")) {
            if (httpRespond.isSuccess) {
                // The success branch expects the result to be an array of stock flow details and
                // casts it to that type.
                val details = httpRespond.result as Array<SdkStockFlowDetail>
                val flows = details.toList()
                if (ListUtil.isNotEmpty(flows)) {
                    findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.flow_rv).visibility = View.VISIBLE

                    // A full page means more rows may exist: with twenty rows, offset moves from 0
                    // to 20 and the footer stays ready; with seven rows, they are appended, offset
                    // stays the same, and load-more ends.
                    if (flows.size == defaultPageSize) {
                        offset += defaultPageSize
                        flowList.addAll(flows)
                        flowAdapter.notifyDataSetChanged()
                        flowAdapter.loadMoreSuccess()
                    } else {
                        flowList.addAll(flows)
                        flowAdapter.notifyDataSetChanged()
                        flowAdapter.loadMoreEnd()
                    }
                } else {
                    // An empty page on an empty list shows the empty view; an empty page after the
                    // first load also closes load-more.
                    if (flowList.isEmpty()) {
                        findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.flow_rv).visibility = View.GONE
                    }
                    if (!firstLoad) {
                        flowAdapter.loadMoreEnd()
                    }
                }

                if (firstLoad) {
                    firstLoad = false
                }
            } else {
                // On failure the footer shows a failed state. A reply without a volley error
                // carries a server message shown as a toast; a volley error shows the network
                // dialog, or only a toast when the activity isn't active.
                flowAdapter.loadMoreFail()
                if (httpRespond.volleyError == null) {
                    showShortToastText(httpRespond.allErrorMessage)
                } else {
                    if (active) {
                        NetWarningDialog.newInstance().showInActivity(this)
                    } else {
                        showShortToastById(R.string.net_error_warning)
                    }
                }
            }
        }
    }

    /**
     * Request 1992 is the product selection started by the next button; when it returns, this
     * screen reports RESULT_OK and closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1992 -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Binds the rows of flowList through BaseRecyclerViewAdapter, and each holder reads its row
     * from mDataList, the list passed in here.
     */
    inner class StockFlowAdapter(dataList: MutableList<SdkStockFlowDetail>, recyclerView: RecyclerView) : BaseRecyclerViewAdapter<SdkStockFlowDetail>(dataList, recyclerView) {

        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@PopStockFlowListSelectActivity).inflate(R.layout.adapter_label_print_stock_flow, parent, false)
            return StockFlowViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, i: Int) {
            if (holder is StockFlowViewHolder) {
                holder.bindData(i)
            }
        }

        /**
         * Every data row uses the single view type 1.
         */
        override fun getViewType(i: Int): Int {
            return 1
        }

        inner class StockFlowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val orderIv = itemView.findViewById<ImageView>(R.id.order_iv)
            private val titleTv = itemView.findViewById<TextView>(R.id.title_tv)
            private val descTv = itemView.findViewById<TextView>(R.id.desc_tv)

            /**
             * Fills one row: the marker is activated only when this row's id matches
             * selectedFlow's, the title joins a type label with the operator company, and the
             * description appends item totals to the creation time.
             */
            fun bindData(i: Int) {
                val stockFlow = mDataList[i]
                selectedFlow?.let {
                    orderIv.isActivated = stockFlow.id == it.id
                } ?: kotlin.run {
                    orderIv.isActivated = false
                }

                val titleSb = StringBuilder()
                val userCompany = stockFlow.operatorUserCompany
                // The `!!` requires a non-null type number; 12, 13 and 14 each add a bracketed
                // label followed by a space, and any other value adds nothing.
                when (stockFlow.stockflowTypeNumber!!) {
                    12 -> {
                        titleSb.append("(")
                        titleSb.append(getString(R.string.flow_in_show))
                        titleSb.append(") ")
                    }

                    13 -> {
                        titleSb.append("(")
                        titleSb.append(getString(R.string.stock_flow_out))
                        titleSb.append(") ")
                    }

                    14 -> {
                        titleSb.append("(")
                        titleSb.append(getString(R.string.return_goods))
                        titleSb.append(") ")
                    }
                }
                if (!TextUtils.isEmpty(userCompany)) {
                    titleSb.append(getString(R.string.stock_flow_from, userCompany))
                }
                // With no type label and no company, the title is hidden rather than left blank.
                if (TextUtils.isEmpty(titleSb.toString())) {
                    titleTv.visibility = View.GONE
                } else {
                    titleTv.text = titleSb.toString()
                    titleTv.visibility = View.VISIBLE
                }

                val descSb = StringBuilder()
                descSb.append(stockFlow.createdDateTime)
                stockFlow.items?.let {
                    if (ListUtil.isNotEmpty(it)) {
                        val flowSize = it.size
                        // Stock sums each item's updateStock, and amount sums updateStock times
                        // sellPrice; items of 2 at 3.5 and 1 at 10 give stock 3 and amount 17.0.
                        var stock = BigDecimal.ZERO
                        var amount = BigDecimal.ZERO
                        it.forEach { flowItem ->
                            stock = stock.add(flowItem.updateStock)
                            amount = amount.add(flowItem.updateStock.multiply(flowItem.sellPrice))
                        }

                        // stock.toInt() drops any fraction, so 2.5 shows as 2, and the amount is
                        // formatted by NumberUtil and prefixed with companyId.
                        descSb.append(getString(R.string.stock_flow_detail, flowSize, stock.toInt(), "${companyId}${NumberUtil.format(amount)}"))
                        descTv.text = descSb.toString()
                    } else {
                        // A row with a null or empty item list gets an empty description, because
                        // a recycled view may still hold another row's text.
                        descTv.text = ""
                    }
                } ?: kotlin.run {
                    descTv.text = ""
                }
            }
        }
    }
}
