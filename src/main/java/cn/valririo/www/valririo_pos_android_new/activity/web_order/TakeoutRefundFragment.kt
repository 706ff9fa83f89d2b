/*
 * Shows takeout refund requests as expandable order groups filtered by refund state, under a
 * two-column grid of state tiles with per-state counts. With no order passed in, it asks the
 * server for the latest refund requests and saves them through the DAO. It then recounts the tiles
 * and reloads the list from the local database on a background thread. With an order passed in,
 * only that order is listed and no request is made. Tile clicks and the "all" checkbox set
 * selectedState and reload, and an Otto OrderStateEvent patches one row's refund state and
 * recounts the tiles.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.valririo.www.customer.OrderProcessHelper
import cn.valririo.www.database.ProductOrderRefundRequestDao
import cn.valririo.www.database.TakeoutOrderDao
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.config.PosApplication
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.otto.OrderStateEvent
import cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter.OrderGroupItem
import cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter.OrderListAdapter
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils
import cn.valririo.www.valririo_pos_android_new.view.EmptyView
import cn.valririo.www.vo.OrderState
import cn.valririo.www.vo.ProductOrderAndItems
import cn.valririo.www.vo.SyncProductOrderRefundRequest
import cn.refactor.library.SmoothCheckBox

class TakeoutRefundFragment : BaseFragment(), View.OnClickListener {

    /**
     * Null means every state; it is passed unchanged to queryByOrderState, so the checkbox's "all"
     * mode relies on that DAO treating null as no filter.
     */
    private var selectedState: OrderState? = null
    private lateinit var orderStates: List<OrderState>
    private lateinit var stateAdapter: StateAdapter
    private lateinit var takeoutRefundAdapter: OrderListAdapter

    /**
     * Set from the "webOrder" argument; when non-null the fragment runs in single-order mode and
     * never queries the server.
     */
    private var productOrder: ProductOrderAndItems? = null
    /**
     * The list handed to takeoutRefundAdapter; loadLocalOrders clears and refills it only on the
     * main handler.
     */
    private val orderItems = ArrayList<OrderGroupItem>()
    /**
     * Appended to the fragment tag to build the request tag, which onHttpRespond matches with
     * contains rather than equality.
     */
    private val requestTag = "queryLatest3DaysNewRefundRequest"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When isRestored is true nothing is inflated and the bus is not registered again;
        // returning null gives the fragment no view.
        if (!isRestored) {
            rootView = inflater.inflate(R.layout.fragment_takeout_refund, container, false)
            registerBus()
            return rootView
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initArguments must run before setupViews, because setupViews reads orderStates for the
        // decoration and the adapter, and the branch below reads productOrder.
        initArguments()
        setupViews()
        if (productOrder == null) {
            showLoading(getString(R.string.query_refund_request))
            // The same combined tag is registered below so onHttpRespond accepts this response;
            // the list is first loaded only when that response arrives.
            RefundRequestApi.companion.queryLatestRefunds(tag + requestTag)
            addHandlerTag(tag + requestTag)
        } else {
            val orders = ArrayList<ProductOrderAndItems>()
            orders.add(productOrder!!)
            // Single-order mode wraps the one order in a list and fills orderItems directly on the
            // main thread, with both filters null.
            WebOrderHelper.filterOrders(orders, orderItems, null, null)
            takeoutRefundAdapter.isExpand = false
            toggleDetailVisibility(true)
        }
    }

    private fun initArguments() {
        // Supplies the tiles whose name and orderNum StateAdapter shows; later recounts update
        // these same objects in place.
        orderStates = OrderProcessHelper.buildRefundStates()
        arguments?.getSerializable("webOrder")?.let {
            productOrder = it as ProductOrderAndItems
        }
    }

    private fun setupViews() {
        rootView.findViewById<EmptyView>(R.id.emptyView).setEmptyText(getString(R.string.takeout_order_null))
        rootView.findViewById<RecyclerView>(R.id.state_recyclerview).layoutManager = GridLayoutManager(activity, 2)
        rootView.findViewById<RecyclerView>(R.id.state_recyclerview).setHasFixedSize(true)
        // The decoration receives the number of states, not the column count, and uses it to find
        // the last row.
        rootView.findViewById<RecyclerView>(R.id.state_recyclerview).addItemDecoration(SpacingDecoration(orderStates.size))

        stateAdapter = StateAdapter(orderStates)
        rootView.findViewById<RecyclerView>(R.id.state_recyclerview).adapter = stateAdapter
        stateAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (isFragmentActive()) {
                    stateAdapter.setSelectedPosition(position)
                    // Picking one tile leaves "all" mode: the adapter stops highlighting every
                    // tile and the checkbox is unchecked only if it is still checked.
                    stateAdapter.setAllSelected(false)
                    if (rootView.findViewById<SmoothCheckBox>(R.id.state_checkbox).isChecked) rootView.findViewById<SmoothCheckBox>(R.id.state_checkbox).isChecked = false
                    stateAdapter.notifyDataSetChanged()
                    // selectedState must be set before loadLocalOrders, because the worker thread
                    // reads it when it queries.
                    selectedState = orderStates[position]
                    loadLocalOrders()
                }
            }
        })
        rootView.findViewById<TextView>(R.id.back_tv).setOnClickListener(this)
        // The box starts checked, matching StateAdapter's initial allSelected = true and a null
        // selectedState; it is set before the listener is attached, so setup triggers no load.
        rootView.findViewById<SmoothCheckBox>(R.id.state_checkbox).isChecked = true
        rootView.findViewById<SmoothCheckBox>(R.id.state_checkbox).setOnCheckedChangeListener(object : SmoothCheckBox.OnCheckedChangeListener {
            override fun onCheckedChanged(checkBox: SmoothCheckBox?, isChecked: Boolean) {
                if (isChecked) {
                    stateAdapter.setAllSelected(true)
                    stateAdapter.notifyDataSetChanged()
                    rootView.findViewById<TextView>(R.id.all_state_tv).setTextColor(ViewUtils.getColor(R.color.takeout_order_3ad))
                    selectedState = null
                    loadLocalOrders()
                } else {
                    // Unchecking neither reloads nor changes selectedState, so the list keeps its
                    // last result until a tile is picked.
                    stateAdapter.setAllSelected(false)
                    rootView.findViewById<TextView>(R.id.all_state_tv).setTextColor(ViewUtils.getColor(R.color.takeout_order_text_color))
                }
            }

        })

        val layoutManager = LinearLayoutManager(activity)
        rootView.findViewById<RecyclerView>(R.id.order_detail_recyclerview).layoutManager = layoutManager
        // activity!! requires the fragment to be attached when setupViews runs.
        takeoutRefundAdapter = OrderListAdapter(activity!!, this, orderItems)
        rootView.findViewById<RecyclerView>(R.id.order_detail_recyclerview).adapter = takeoutRefundAdapter
    }

    private fun loadLocalOrders() {
        // The DAO query and filtering fill a fresh list off the main thread; only the swap into
        // orderItems and the visibility change are posted back to the main handler.
        Thread {
            val newItems = ArrayList<OrderGroupItem>()
            val updateOrders = TakeoutOrderDao.getInstance().queryByOrderState(selectedState)
            WebOrderHelper.filterOrders(updateOrders, newItems, null, null)
            LogUtil2.logError("chl", "Local Size = ${newItems.size}")
            newItems.forEach { order ->
                val data = order.order
                LogUtil2.logError("chl", data.orderNo)
            }
            PosApplication.getInstance().getHandler().post {
                orderItems.clear()
                orderItems.addAll(newItems)
                // An empty result swaps the list for the empty view; otherwise the list is
                // collapsed and shown.
                if (orderItems.isEmpty()) {
                    toggleDetailVisibility(false)
                } else {
                    takeoutRefundAdapter.isExpand = false
                    toggleDetailVisibility(true)
                }
            }
        }.start()
    }

    private fun toggleDetailVisibility(isVisible: Boolean) {
        // Visibility changes only on a real transition. For example, calling with true while the
        // list is already VISIBLE does nothing, so repeated loads do not flicker the empty view.
        if (rootView.findViewById<RecyclerView>(R.id.order_detail_recyclerview) != null) {
            if (isVisible) {
                if (rootView.findViewById<RecyclerView>(R.id.order_detail_recyclerview).visibility == View.GONE) {
                    rootView.findViewById<RecyclerView>(R.id.order_detail_recyclerview).visibility = View.VISIBLE
                    rootView.findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
                }
            } else {
                if (rootView.findViewById<RecyclerView>(R.id.order_detail_recyclerview).visibility == View.VISIBLE) {
                    rootView.findViewById<RecyclerView>(R.id.order_detail_recyclerview).visibility = View.GONE
                    rootView.findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    fun onHttpRespond(response: ApiRespondData<*>) {
        // The loading dialog is hidden for every response on the bus, before the tag check.
        hideLoading()
        val tag = response.tag
        // handlerTags only holds tags added through addHandlerTag, so responses for other screens
        // stop here.
        if (!handlerTags.contains(tag)) return

        if (tag.contains(requestTag)) {
            if (response.isSuccess()) {
                // The result is taken as an array of refund requests; each one is inserted
                // individually before the tiles are recounted.
                val result = response.result as Array<SyncProductOrderRefundRequest>
                val resultList = result.toList()
                if (resultList.isNotEmpty()) {
                    resultList.forEach { it ->
                        ProductOrderRefundRequestDao.getInstance().insert(it)
                    }
                    // 状态格子的数量是打开页面时数的，新存的申请要重数
                    OrderProcessHelper.refreshAllStateOrderCounts(orderStates)
                    stateAdapter.notifyDataSetChanged()
                }
            }
            // Runs on both success and failure, so the list always reflects whatever is stored
            // locally.
            loadLocalOrders()
        }
    }

    @com.squareup.otto.Subscribe
    fun onOrderStateEvent(event: OrderStateEvent) {
        val position = event.postion
        LogUtil2.logError("chl", "position == $position")
        // Events whose position falls outside orderItems are dropped; otherwise the position
        // indexes the adapter's parentList.
        if (position < 0 || position >= orderItems.size) return
        val state = event.state
        val newParent = takeoutRefundAdapter.parentList[position]
        val order = newParent.order
        val refund = order.productOrderRefundRequest
        // The order must carry a refund request; its state is changed in memory only, and nothing
        // here writes it to the DAO.
        refund!!.state = state
        takeoutRefundAdapter.notifyParentChanged(position)
        // Recounting after the change keeps the tile numbers in step with the new state.
        OrderProcessHelper.refreshAllStateOrderCounts(orderStates)
        stateAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_tv -> {
                (activity as BaseActivity).onBackPressed()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(productOrderAndItems: ProductOrderAndItems?): TakeoutRefundFragment {
            val fragment = TakeoutRefundFragment()
            val args = Bundle()
            args.putSerializable("webOrder", productOrderAndItems)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Highlights every tile while allSelected is true, otherwise only the tile at
     * selectedPosition; the owner must call notifyDataSetChanged after changing either flag.
     */
    inner class StateAdapter(private val orderStates: List<OrderState>?) : RecyclerView.Adapter<StateAdapter.StateViewHolder>() {
        private var onItemClickListener: OnItemClickListener? = null
        /**
         * -1 matches no adapter position, so no single tile is highlighted until one is picked.
         */
        private var selectedPosition = -1
        private var allSelected = true

        fun setOnItemClickListener(listener: OnItemClickListener) {
            this.onItemClickListener = listener
        }

        fun setSelectedPosition(position: Int) {
            selectedPosition = position
        }

        fun setAllSelected(allSelected: Boolean) {
            this.allSelected = allSelected
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StateViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.takeout_order_source_state_layout, parent, false)
            return StateViewHolder(view)
        }

        override fun onBindViewHolder(holder: StateViewHolder, position: Int) {
            holder.bind(orderStates!![position])
            // The listener captures the position passed to this bind call, which is the tile's
            // index in orderStates.
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClick(position)
            }

        }

        /**
         * A null state list yields zero tiles.
         */
        override fun getItemCount(): Int = orderStates?.size ?: 0

        inner class StateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(state: OrderState) {
                // "All" mode paints every tile with the highlight colours, whatever
                // selectedPosition holds.
                if (allSelected) {
                    itemView.setBackgroundResource(R.color.takeout_order_3ad)
                    itemView.findViewById<TextView>(R.id.order_source_tv).setTextColor(ViewUtils.getColor(R.color.white))
                    itemView.findViewById<TextView>(R.id.order_num_tv).setTextColor(ViewUtils.getColor(R.color.white))
                } else {
                    if (adapterPosition == selectedPosition) {
                        itemView.setBackgroundResource(R.color.takeout_order_3ad)
                        itemView.findViewById<TextView>(R.id.order_source_tv).setTextColor(ViewUtils.getColor(R.color.white))
                        itemView.findViewById<TextView>(R.id.order_num_tv).setTextColor(ViewUtils.getColor(R.color.white))
                    } else {
                        itemView.setBackgroundResource(R.color.takeout_order_eee)
                        itemView.findViewById<TextView>(R.id.order_source_tv).setTextColor(ViewUtils.getColor(R.color.takeout_order_666))
                        itemView.findViewById<TextView>(R.id.order_num_tv).setTextColor(ViewUtils.getColor(R.color.takeout_order_666))
                    }
                }
                itemView.findViewById<TextView>(R.id.order_source_tv).text = state.name
                itemView.findViewById<TextView>(R.id.order_num_tv).text = state.orderNum.toString()
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * spanCount here is the total number of tiles. With 6 tiles, positions 4 and 5 get no bottom
     * gap and 0 to 3 get dp_20. With 5 tiles, only position 4 gets no gap.
     */
    inner class SpacingDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view)
            // 每行有两列
            // 为最后一行设置底部边距为0
            if (spanCount % 2 == 0) {
                if (position == spanCount - 2 || position == spanCount - 1) outRect.bottom = 0 else outRect.bottom = resources.getDimensionPixelSize(R.dimen.dp_20)
            } else {
                if (position == spanCount - 1) outRect.bottom = 0 else outRect.bottom = resources.getDimensionPixelSize(R.dimen.dp_20)
            }

            // In the two-column grid, even positions are in the left column and get a dp_8 right
            // gap that separates them from the right column.
            if (position % 2 == 0) {
                outRect.right = resources.getDimensionPixelSize(R.dimen.dp_8)
            } else {
                outRect.right = 0
            }
        }
    }
}
