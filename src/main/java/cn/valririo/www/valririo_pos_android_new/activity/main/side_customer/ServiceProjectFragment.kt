/*
 * Lists a customer's service records page by page, ten per request, and lets the user open a
 * record or create a new one. Queries go out through CustomerApi with a tag built from this
 * fragment's tag, and the same tag is registered through addHandlerTag. Replies arrive on the Otto
 * bus in onHttpResponse, which ignores unregistered tags and appends results to serviceProjects,
 * the list the adapter renders. page and firstLoad link the load-more listener to the reply
 * handler. The bus is registered in onCreateView and unregistered in onDestroyView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import cn.valririo.www.customer.CustomerApi
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.valririo_pos_android_new.AppResources
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration
import cn.valririo.www.valririo_pos_android_new.view.EmptyView
import cn.valririo.www.util.ListUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.QueryCustomerServiceProjectsResult
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.ServiceProject

class ServiceProjectFragment : BaseFragment(), View.OnClickListener {

    private lateinit var serviceProjects: ArrayList<ServiceProject>
    private lateinit var sdkCustomer: SdkCustomer
    private lateinit var recordAdapter: RecordAdapter
    /**
     * Number of the next page to request. It starts at 1, moves forward in onLoadMore, and steps
     * back after a failed later page.
     */
    private var page: Int = 1
    /**
     * True until the first successful query reply is handled. Only while it is true can an empty
     * reply switch to the empty view instead of ending the list.
     */
    private var firstLoad: Boolean = true


    companion object {
        fun newInstance(sdkCustomer: SdkCustomer): ServiceProjectFragment {
            val serviceProjectFragment = ServiceProjectFragment()
            val bundle = Bundle()
            bundle.putSerializable("customer", sdkCustomer)
            serviceProjectFragment.arguments = bundle
            return serviceProjectFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_service_project, container, false)
        registerBus()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        initRecordList()
        showDefaultLoading()
        //查询服务记录
        CustomerApi.queryCustomerServiceProjects(sdkCustomer.uid, page, 10, tag + "queryServiceProjects")
        // Without this tag in handlerTags, onHttpResponse would drop the reply.
        addHandlerTag(tag + "queryServiceProjects")
    }

    private fun readArguments() {
        arguments?.let {
            sdkCustomer = it.getSerializable("customer") as SdkCustomer
        }
        // The adapter is built on this same list instance, so later add and addAll calls appear
        // after notifyDataSetChanged.
        serviceProjects = arrayListOf()
    }

    private fun initRecordList() {
        val newButton = view!!.findViewById<Button>(AppResources.ViewIds.new_btn)
        newButton.setOnClickListener(this)

        val emptyView = view!!.findViewById<EmptyView>(AppResources.ViewIds.empty_view)
        emptyView.setEmptyText(getString(R.string.no_records_str))

        val llm = LinearLayoutManager(activity)
        llm.orientation = LinearLayoutManager.VERTICAL
        val recordList = view!!.findViewById<RecyclerView>(AppResources.ViewIds.record_list)
        recordList.layoutManager = llm

        val recyclerView = view!!.findViewById<RecyclerView>(AppResources.ViewIds.record_list)
        recyclerView.addItemDecoration(DividerItemDecoration(1, 0))

        recordAdapter = RecordAdapter(serviceProjects, recordList)
        //设置上拉加载
        recordAdapter.setShowFooter(true)
        // Marks the footer as loading, then requests the next page. If that request fails,
        // onHttpResponse steps page back, so a retry asks for the same page again.
        recordAdapter.setOnLoadMoreListener(object : BaseRecyclerViewAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                recordAdapter.loadMoreStart()
                page++
                CustomerApi.queryCustomerServiceProjects(sdkCustomer.uid, page, 10, tag + "queryServiceProjects")
                addHandlerTag(tag + "queryServiceProjects")
            }
        })
        // position indexes serviceProjects directly, because the adapter was built on that same
        // list.
        recordAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val bActivity = activity as BaseActivity
                val serviceProjectEditFragment = ServiceProjectDetailFragment.newInstance(2, serviceProjects[position])
                bActivity.addFragment(serviceProjectEditFragment)
            }
        })

        view!!.findViewById<RecyclerView>(AppResources.ViewIds.record_list).adapter = recordAdapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.new_btn -> {
                //新建服务记录
                val serviceProjectEditFragment = ServiceProjectDetailFragment.newInstance(1, sdkCustomer.uid)
                // A record saved in the detail fragment is inserted at the top. If the first load
                // had switched to the empty view, the list is made visible again first.
                serviceProjectEditFragment.setAddSuccessListener(object : ServiceProjectDetailFragment.ServiceProjectCallback {
                    override fun onServiceProjectAdded(serviceProject: ServiceProject?) {
                        serviceProject?.let {
                            val recordList = view!!.findViewById<RecyclerView>(AppResources.ViewIds.record_list)
                            if (recordList.visibility == View.GONE) {
                                recordList.visibility = View.VISIBLE
                                val emptyView = view!!.findViewById<EmptyView>(AppResources.ViewIds.empty_view)
                                emptyView.visibility = View.GONE
                            }
                            serviceProjects.add(0, it)
                            recordAdapter.notifyDataSetChanged()
                        }
                    }
                })
                val bActivity = activity as BaseActivity
                bActivity.addFragment(serviceProjectEditFragment)
            }
        }
    }

    @com.squareup.otto.Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val respondTag = data.tag
        // Other fragments' replies travel on the same bus, so only tags this fragment registered
        // are handled.
        if (!handlerTags.contains(respondTag)) {
            return
        }

        hideLoading()
        // On failure, page is stepped back only for a load-more request (page above 1). A failed
        // first page only shows the toast and leaves firstLoad set.
        if (!data.isSuccess) {
            showToast(data.allErrorMessage)
            if (respondTag.contains("queryServiceProjects") && page > 1) {
                page--
                recordAdapter.loadMoreFail()
            }
            return
        }

        if (respondTag.contains("queryServiceProjects")) {
            val result = data.result as QueryCustomerServiceProjectsResult
            val projects = result.result
            // pageSize is taken from the server's reply, not from the 10 sent in the request.
            val pageSize = result.pageSize
            var innerDataSize: Int

            if (ListUtil.isNotNullOrEmpty(projects)) {
                innerDataSize = projects.size
                serviceProjects.addAll(projects)
                recordAdapter.notifyDataSetChanged()
            } else {
                innerDataSize = 0
            }

            //第一次加载并且返回数据长度为0
            if (firstLoad && innerDataSize == 0) {
                // Only an empty first page switches to the empty view. firstLoad is cleared on
                // both branches, so a later empty page ends the list instead.
                firstLoad = false

                val emptyView = view!!.findViewById<EmptyView>(AppResources.ViewIds.empty_view)
                emptyView.visibility = View.VISIBLE

                val recordList = view!!.findViewById<RecyclerView>(AppResources.ViewIds.record_list)
                recordList.visibility = View.GONE
            } else {
                firstLoad = false
                // A reply with fewer rows than a full page means there are no more pages. With
                // pageSize 10, a reply of 7 rows calls loadMoreEnd, while a reply of 10 keeps
                // load-more on.
                if (innerDataSize < pageSize) {
                    recordAdapter.loadMoreEnd()
                } else {
                    recordAdapter.loadMoreSuccess()
                }
            }
        }
    }

    inner class RecordAdapter(datas: List<ServiceProject>,
                              recyclerView: RecyclerView) : BaseRecyclerViewAdapter<ServiceProject>(datas, recyclerView) {
        override fun createHolder(group: ViewGroup?, i: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.adapter_service_projects, group, false)
            return RecordHolder(itemView)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, i: Int) {
            with(holder as RecordHolder) {
                bind(mDataList[i])
            }
        }

        /**
         * Every row uses the same view type.
         */
        override fun getViewType(position: Int): Int {
            return 0
        }

        inner class RecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val dateTv = itemView.findViewById<TextView>(R.id.date_tv)
            private val titleTv = itemView.findViewById<TextView>(R.id.title_tv)

            /**
             * Each row shows the record's datetime and title as they are.
             */
            fun bind(serviceProject: ServiceProject) {
                dateTv.text = serviceProject.datetime
                titleTv.text = serviceProject.title
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches registerBus in onCreateView, so this fragment stops receiving bus events once
        // its view is destroyed.
        unregisterBus()
    }
}
