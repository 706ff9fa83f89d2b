/*
 * Shows a paged list of a customer's next-consumption reminders, each labelled with a vaccine name
 * taken from the local product table. The fragment reads the customer from its arguments, builds
 * the list and adapter, then requests page 1. Reaching the list's end triggers onLoadMore, which
 * requests the next page under the same handler tag. Replies arrive over the Otto bus in
 * onHttpResponse, which appends rows and tells the adapter whether more pages remain. The bus is
 * registered in onCreateView and unregistered in onDestroyView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.valririo.www.customer.CustomerApi
import cn.valririo.www.database.ProductDao
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration
import cn.valririo.www.valririo_pos_android_new.view.EmptyView
import cn.valririo.www.util.ListUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.CustomerPetReminderResult
import cn.valririo.www.vo.SdkCustomer
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.layout_vaccine_remind.*

class VaccineRemindFragment : BaseFragment() {

    private lateinit var sdkCustomer: SdkCustomer
    // The page last requested. It starts at 1, goes up before each load-more request, and goes
    // back down when a later page fails, so a retry asks for the same page again.
    private var pageNo = 1
    // Stays true until the first successful reply is handled; only that reply can switch to the
    // empty view.
    private var firstLoad = true
    // The same list object is handed to the adapter, so rows appear through addAll plus
    // notifyDataSetChanged. It is created in initArguments, which must run before initRecordList.
    private lateinit var reminderList: ArrayList<CustomerPetReminderResult.TicketNextConsumptionReminder>
    private lateinit var remindAdapter: RecordAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_vaccine_remind, container, false)
        registerBus()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initArguments()

        initRecordList()

        showDefaultLoading()
        // Asks for 10 rows per page. The tag suffix is what onHttpResponse matches on.
        CustomerApi.queryCustomerRemindTickets(sdkCustomer.uid, pageNo, 10, tag + "getCustomerPetReminder")
        // Registers the tag so onHttpResponse accepts the reply. A reply whose tag is not
        // registered is dropped before any loading or list handling.
        addHandlerTag(tag + "getCustomerPetReminder")
    }

    private fun initArguments() {
        arguments?.let {
            // If arguments were null, sdkCustomer would stay uninitialized and reading its uid in
            // onViewCreated would throw. newInstance always sets this argument.
            sdkCustomer = it.getSerializable("customer") as SdkCustomer
        }

        reminderList = ArrayList()
    }

    private fun initRecordList() {
        empty_view.setEmptyText(getString(R.string.no_records_str))
        val layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        record_list.layoutManager = layoutManager
        record_list.addItemDecoration(DividerItemDecoration(1, 0))
        remindAdapter = RecordAdapter(reminderList, record_list).also {
            it.showFooter = true
            it.onLoadMoreListener = object : BaseRecyclerViewAdapter.OnLoadMoreListener {
                override fun onLoadMore() {
                    // Puts the footer into its loading state before the request goes out.
                    remindAdapter.loadMoreStart()
                    pageNo++
                    CustomerApi.queryCustomerRemindTickets(sdkCustomer.uid, pageNo, 10, tag + "getCustomerPetReminder")
                    addHandlerTag(tag + "getCustomerPetReminder")
                }
            }
        }
        record_list.adapter = remindAdapter
    }

    companion object {
        fun newInstance(sdkCustomer: SdkCustomer): VaccineRemindFragment {
            val fragment = VaccineRemindFragment()
            val args = Bundle()
            args.putSerializable("customer", sdkCustomer)
            fragment.arguments = args
            return fragment
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        if (!handlerTags.contains(tag)) {
            return
        }

        hideLoading()
        if (data.isSuccess) {
            if (tag.contains("getCustomerPetReminder")) {
                val result = data.result as CustomerPetReminderResult
                val rows = result.result
                val pageSize = result.pageSize
                var rowCount = 0
                if (ListUtil.isNotEmpty(rows)) {
                    rows.forEach {
                        // A product uid with no local product gives an empty vaccine name instead
                        // of null.
                        it.vaccineName = ProductDao.getInstance().getProductByUid(it.productUid)?.name ?: ""
                    }
                    rowCount = rows.size
                    reminderList.addAll(rows)
                    remindAdapter.notifyDataSetChanged()
                }

                // An empty first page shows the empty view instead of the list
                if (firstLoad && rowCount == 0) {
                    firstLoad = false
                    empty_view.visibility = View.VISIBLE
                    record_list.visibility = View.GONE
                } else {
                    firstLoad = false
                    // With pageSize 10, a reply of 7 rows ends paging, while 10 rows allows
                    // another load. An empty later page also counts as fewer than pageSize and
                    // ends paging.
                    if (rowCount < pageSize) {
                        remindAdapter.loadMoreEnd()
                    } else {
                        remindAdapter.loadMoreSuccess()
                    }
                }
            }
        } else {
            // A failed first page leaves pageNo and the footer untouched and only shows the error
            // toast.
            if (tag.contains("getCustomerPetReminder") && pageNo > 1) {
                pageNo--
                remindAdapter.loadMoreFail()
            }
            showToast(data.allErrorMessage)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterBus()
    }

    // A single-view-type adapter over the fragment's shared reminder list. Each row is inflated
    // from item_vaccine_reminder and filled by RecordHolder.
    inner class RecordAdapter(datas: List<CustomerPetReminderResult.TicketNextConsumptionReminder>, recyclerView: RecyclerView) : BaseRecyclerViewAdapter<CustomerPetReminderResult.TicketNextConsumptionReminder>(datas, recyclerView) {
        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val root = LayoutInflater.from(activity).inflate(R.layout.item_vaccine_reminder, parent, false)
            return RecordHolder(root)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = holder as RecordHolder
            val model = mDataList[position]
            itemHolder.bind(model)
        }

        override fun getViewType(position: Int): Int = 0

        inner class RecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Views are looked up once per holder, so rebinding on scroll only sets text.
             */
            private val petTv: TextView = itemView.findViewById(R.id.pet_tv)
            private val vaccineTv: TextView = itemView.findViewById(R.id.vaccine_tv)
            private val dateTv: TextView = itemView.findViewById(R.id.date_tv)

            fun bind(reminder: CustomerPetReminderResult.TicketNextConsumptionReminder) {
                // Shows the date string exactly as the reminder carries it, with no formatting.
                dateTv.text = reminder.nextconsumptiontime
                vaccineTv.text = reminder.vaccineName
                petTv.text = reminder.petName
            }
        }
    }


}
