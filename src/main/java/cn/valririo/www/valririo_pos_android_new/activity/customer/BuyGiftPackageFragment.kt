/*
 * A cashier screen for selling gift packages to a customer. Packages priced above zero are loaded
 * from the local database off the main thread. Row taps toggle a selection and recompute the
 * total, and the OK button leads through pay() to either external payment equipment or
 * submitOrder(). For online methods, submitOrder runs twice: once to open the code scanner, and
 * once with the scanned code to send a unified payment request; other methods call CustomerApi
 * directly. Responses arrive on the Otto bus, are filtered by registered handler tags and are
 * turned into LoadingEvents, and uid stays the payment id until a cancel succeeds.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.config.PosApplication
import cn.valririo.www.config.GlobalState
import cn.valririo.www.customer.CustomerApi
import cn.valririo.www.customer.OnlinePaymentService
import cn.valririo.www.database.GiftPackageDao
import cn.valririo.www.hardware.payment_equipment.PayResultData
import cn.valririo.www.hardware.receipt.GiftPackagePrint
import cn.valririo.www.hardware.receipt.NullPrintProtocol
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrlConfig
import cn.valririo.www.http.RequestExecutors
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.CustomerEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.valririo_pos_android_new.AppResources
import cn.valririo.www.valririo_pos_android_new.BuildConfig
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayEquipmentLauncher
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayMethodAdapter
import cn.valririo.www.valririo_pos_android_new.activity.checkout.WaitOnlinePayScannerActivity
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils
import cn.valririo.www.service.clientdisplay.PrintService
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.GiftPackageSellInfo
import cn.valririo.www.vo.GiftPackageSellInfoItem
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGiftPackage
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkTicketPayment
import cn.refactor.library.SmoothCheckBox
import com.squareup.otto.Subscribe
import java.math.BigDecimal

class BuyGiftPackageFragment : BaseFragment(), View.OnClickListener {
    /**
     * Null until the background query finishes; list positions index straight into it, so the
     * adapter reports zero rows until then.
     */
    private var giftPackages: List<SdkGiftPackage>? = null
    /**
     * Sum of the selected packages' sell prices, rebuilt from zero on every tap; it is the amount
     * sent to both payment paths and recorded by finishSale.
     */
    private var totalAmount = BigDecimal.ZERO
    /**
     * Kept in tap order, so its last element is the package whose name appears in info_tv;
     * toggling relies on contains/remove and therefore on SdkGiftPackage equality.
     */
    private lateinit var selectGiftPackages: MutableList<SdkGiftPackage>
    private var customer: SdkCustomer? = null
    /**
     * Payment id for this sale, passed to the equipment launcher, sent as paymentId and later used
     * to cancel; a new one is generated only after a cancel callback with code 1.
     */
    private var uid: Long = 0
    private lateinit var payMethodAdapter: PayMethodAdapter
    /**
     * Filled in place by GlobalState.collectPayMethods; adapter positions index into it, and pay()
     * reads from it.
     */
    private var displayPayMethods = ArrayList<SdkCustomerPayMethod>()
    private lateinit var giftPackageAdapter: GiftPackageAdapter
    /**
     * Assigned in pay() and possibly replaced by restorePayMethod, so submitOrder and finishSale
     * must only run after pay().
     */
    private lateinit var payMethod: SdkCustomerPayMethod
    /**
     * Reassigned for each order and each cancel; the network-error branch of onHttpResponse
     * dismisses whichever one was shown last.
     */
    private lateinit var loadingDialog: LoadingDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_buy_gift_package, container, false)
        // Registering here lets the @Subscribe methods below receive bus events once the view
        // exists.
        registerBus()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // loadData must run first because the click handler set up next uses selectGiftPackages,
        // which loadData initialises.
        loadData()
        setListeners()
    }

    private fun loadData() {
        uid = NumberUtil.generateUid()
        selectGiftPackages = ArrayList()
        // The cast fails if the "customer" argument is missing, so the fragment must be created
        // through newInstance.
        customer = arguments?.getSerializable("customer") as SdkCustomer
        displayPayMethods = ArrayList()
        GlobalState.collectPayMethods(BigDecimal.ONE, displayPayMethods, false)
        payMethodAdapter = PayMethodAdapter(displayPayMethods, PayMethodSelectionCallback())
        rootView.findViewById<RecyclerView>(AppResources.ViewIds.pay_method_rv).apply {
            layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
            addItemDecoration(PayMethodAdapter.SpacingDecoration(displayPayMethods))
            adapter = payMethodAdapter
        }

        // Printing defaults to on, so finishSale queues a receipt unless the cashier unticks this
        // box.
        view!!.findViewById<SmoothCheckBox>(AppResources.ViewIds.print_cb).isChecked = true
        //填充支付方式默认选项
        rootView.post(object : Runnable {
            override fun run() {
                val rv = view?.findViewById<RecyclerView>(AppResources.ViewIds.pay_method_rv)
                rv?.findViewHolderForAdapterPosition(0)?.itemView?.performClick()
            }
        })

        showDefaultLoading()
        // The database query runs on the shared request executor, and its result is applied on the
        // UI thread; activity?. skips the UI step if the fragment is already detached.
        RequestExecutors.getExecutor().execute(object : Runnable {
            override fun run() {
                giftPackages = GiftPackageDao.getInstance().query("sellPrice>0 AND showInRShop = 1", null)
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        hideLoading()
                        // giftPackageAdapter is created here, and the list has no rows before
                        // this, so the item click handler can never see it uninitialised.
                        view!!.findViewById<LinearLayout>(AppResources.ViewIds.info_ll).visibility = View.VISIBLE
                        giftPackageAdapter = GiftPackageAdapter()
                        view!!.findViewById<ListView>(AppResources.ViewIds.gift_package_list).adapter = giftPackageAdapter
                    }
                })
            }
        })
    }

    private fun setListeners() {
        view!!.findViewById<TextView>(AppResources.ViewIds.back_tv).setOnClickListener(this)
        view!!.findViewById<TextView>(AppResources.ViewIds.help_tv).setOnClickListener(this)
        view!!.findViewById<Button>(AppResources.ViewIds.ok_btn).setOnClickListener(this)

        // Toggles the tapped package, redraws rows so their activated state follows the selection,
        // then resets and resums the total. For example, selecting packages priced 30 and 50 gives
        // 80 with the 50 package's name shown; tapping the 30 package again gives 50.
        view!!.findViewById<ListView>(AppResources.ViewIds.gift_package_list).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                val sgp = giftPackages?.get(position)
                if (sgp != null && selectGiftPackages.contains(sgp)) {
                    selectGiftPackages.remove(sgp)
                } else {
                    selectGiftPackages.add(sgp!!)
                }

                giftPackageAdapter.notifyDataSetChanged()

                totalAmount = BigDecimal.ZERO
                // Clearing the last selection blanks the symbol, price and name rather than
                // showing a zero total.
                if (selectGiftPackages.isEmpty()) {
                    view!!.findViewById<TextView>(AppResources.ViewIds.currency_symbol_tv).text = ""
                    view!!.findViewById<TextView>(AppResources.ViewIds.price_tv).text = ""
                    view!!.findViewById<TextView>(AppResources.ViewIds.info_tv).text = ""
                } else {
                    for (selectGiftPackage in selectGiftPackages) {
                        totalAmount = totalAmount.add(selectGiftPackage.sellPrice)
                    }

                    view!!.findViewById<TextView>(AppResources.ViewIds.currency_symbol_tv).text = KeyboardUtil.getCurrencySymbol(activity)
                    view!!.findViewById<TextView>(AppResources.ViewIds.price_tv).text = NumberUtil.formatNumber(totalAmount)
                    view!!.findViewById<TextView>(AppResources.ViewIds.info_tv).setText(selectGiftPackages.last().name)
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.back_tv -> {
                activity?.onBackPressed()
            }

            R.id.help_tv -> {
                ViewUtils.showToast(activity as BaseActivity?, R.string.help_hint)
            }

            R.id.ok_btn -> {
                pay()
            }
        }
    }

    /**
     * The equipment path is taken only when the pay method's code is in rechargeExcludeCodes and
     * the build has third-party pay; its result comes back through onActivityResult. Every other
     * method goes straight to submitOrder(null).
     */
    private fun pay() {
        // This reads the adapter's first selected position before the empty check, so a pay method
        // must already be selected even when no package is chosen.
        payMethod = displayPayMethods[payMethodAdapter.selectedPositions[0]]
        if (selectGiftPackages.isNotEmpty()) {
            if (GlobalState.rechargeExcludeCodes.contains(payMethod.code) && BuildConfig.HAS_THIRD_PARTY_PAY) {
                PayEquipmentLauncher.startPay(activity, this, uid, totalAmount, payMethod, null, null)
            } else {
                submitOrder(null)
            }
        } else {
            showToastRes(R.string.select_gift_package_first)
        }
    }

    /**
     * extraData carries the scanned payment code. For Alipay, WeChat Pay, JD Pay or general open
     * pay with no code yet, this opens the scanner and returns, and onActivityResult calls back in
     * with the code.
     */
    private fun submitOrder(extraData: String?) {
        val isOnlinePay = payMethod.code == SdkCustomerPayMethod.CODE_ALIPAY || payMethod.code == SdkCustomerPayMethod.CODE_WXPAY
                || payMethod.code == SdkCustomerPayMethod.CODE_JDPAY
        if (isOnlinePay || payMethod.isGeneralOpenPay) {
            if (StringUtils.isBlank(extraData)) {
                startActivityForResult(Intent(activity, WaitOnlinePayScannerActivity::class.java), 12356)
                return
            }
        }

        // Builds one sale item for each selected package, with quantity fixed at 1, so each item
        // total equals its price (for example 30 × 1 = 30). The guider is copied from the package,
        // where the row's guider picker stored it.
        val giftPackageSellInfo = GiftPackageSellInfo()
        val items = ArrayList<GiftPackageSellInfoItem>(1)
        for (selectGiftPackage in selectGiftPackages) {
            val item = GiftPackageSellInfoItem()
            item.giftPackageSellInfoUid = NumberUtil.generateUid()
            item.giftPackageUid = selectGiftPackage.uid
            item.giftPackageUserId = selectGiftPackage.userId
            item.giftPackageSellPrice = selectGiftPackage.sellPrice
            item.giftPackageSellQuantity = BigDecimal.ONE
            item.totalAmount = item.giftPackageSellPrice.multiply(item.giftPackageSellQuantity)
            item.guiders = selectGiftPackage.guider
            items.add(item)
        }

        giftPackageSellInfo.apply {
            // This sale record gets its own uid, separate from the payment uid sent as paymentId.
            uid = NumberUtil.generateUid()
            customerUid = customer!!.uid
            cashierUid = GlobalState.cashierData.loginCashier.uid
            this.items = items
            totalAmount = this@BuyGiftPackageFragment.totalAmount
            payMethodCode = payMethod.code
            dateTime = DateUtils.getNowDateTimeString()
        }

        // Fragment tag plus "buyGiftPackage"; response matching, the contains check in
        // onLoadingEvent and cancelAll in the cancel path all use this same string.
        val tag = "${tag}buyGiftPackage"
        if (isOnlinePay || payMethod.isGeneralOpenPay) {
            // Online methods are sent by apiName, while general open pay is sent by its display
            // name.
            var payMethodName = payMethod.apiName
            if (payMethod.isGeneralOpenPay) {
                payMethodName = payMethod.name
            }

            // The whole sale record travels as JSON inside extraData. Both maps start as copies of
            // ApiUrlConfig.extras, so the shared map itself is not changed.
            val extras = HashMap(ApiUrlConfig.extras)
            extras["giftPackageSellInfo"] = giftPackageSellInfo
            val apiUrl = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/UnifiedPayment/PosScanClient")
            LogUtil2.logError("jd", "online url = $apiUrl")
            val apiRequest = HashMap(ApiUrlConfig.extras)
            apiRequest["totalAmount"] = totalAmount
            // The same uid string is passed later to cancelOnlinePayment, which ties a cancel to
            // this request.
            apiRequest["paymentId"] = uid.toString()
            apiRequest["paymethod"] = payMethodName
            apiRequest["code"] = extraData
            apiRequest["extraData"] = JsonUtil.getInstance().toJson(extras)
            apiRequest["businessType"] = "giftpackage"
            // cashierNumber is added only when a cashier is logged in.
            if (GlobalState.cashierData != null && GlobalState.cashierData.loginCashier != null) {
                apiRequest["cashierNumber"] = GlobalState.cashierData.loginCashier.jobNumber
            }

            apiRequest["remark"] = KeyboardUtil.getSerialNumber()

            val apiRequestData = ApiRequest<Any>(apiUrl, apiRequest, null, tag)
            apiRequestData.setRetryPolicy(ApiRequest.createLongRetryPolicy())
            PosApplication.getRequestQueue().add(apiRequestData)
        } else {
            CustomerApi.buyGiftPackage(giftPackageSellInfo, tag)
        }

        // The dialog shares the request tag, and addHandlerTag registers it so onHttpResponse
        // accepts the reply instead of ignoring it.
        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.customer_detail_buy_gift_package))
        loadingDialog.showInFragment(this)
        addHandlerTag(tag)
    }

    /**
     * Records the sale in the cashier's totals, then queues a receipt if the print box is ticked;
     * otherwise a cash sale queues NullPrintProtocol instead, and other methods queue nothing.
     */
    private fun finishSale() {
        GlobalState.cashierData.buyGiftPackage(totalAmount, payMethod)


        if (view!!.findViewById<SmoothCheckBox>(AppResources.ViewIds.print_cb).isChecked) {
            val printData = GiftPackagePrint(selectGiftPackages, payMethod)
            PrintService.getInstance().addPrintJob(printData)
        } else if (payMethod.code == SdkCustomerPayMethod.CODE_CASH) {
            val nullPrint = NullPrintProtocol.getInstance()
            PrintService.getInstance().addPrintJob(nullPrint)
        }
    }

    /**
     * Switches payMethod to the global method whose code matches the one reported back; a null
     * payment or no match leaves the current method unchanged.
     */
    private fun restorePayMethod(sdkTicketPayment: SdkTicketPayment?) {
        if (sdkTicketPayment != null) {
            val code = sdkTicketPayment.payMethodCode
            for (payMethod in GlobalState.payMethods) {
                if (code == payMethod.code) {
                    this.payMethod = payMethod
                    break
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the scanner resubmits with the code; a cancelled scan leaves the
        // order unsent.
        if (requestCode == 12356 && resultCode == Activity.RESULT_OK) {
            val code = data!!.getStringExtra("code")
            submitOrder(code)
        } else if (requestCode == 16841) {
            LogUtil2.printLong("resultCode = $resultCode")

            val paymentResult = data!!.getSerializableExtra("payResultData") as PayResultData
            when (resultCode) {
                Activity.RESULT_OK -> {
                    if (paymentResult.resultCode == 0) {
                        showToastRes(R.string.pay_success)

                        // When the result reports the method actually used, payMethod is updated
                        // before submitting, so the order records that method's code.
                        if (data.getSerializableExtra("pay_type") != null) {
                            val sdkTicketPayment = data.getSerializableExtra("pay_type") as SdkTicketPayment?
                            restorePayMethod(sdkTicketPayment)
                        }
                        submitOrder(null)
                    } else {
                        val msg = paymentResult.errorMsg
                        if (msg != null) {
                            showToast(msg)
                        } else {
                            showToastRes(R.string.pay_fail)
                        }
                    }
                }

                else -> {
                    showToast(paymentResult.errorMsg)
                }
            }
        }
    }

    /**
     * Ignores any response whose tag this fragment did not register. A successful purchase becomes
     * a status-1 LoadingEvent, and a cancel reply becomes status 3 if already paid (after
     * finishSale) or status 1 if not. A network failure closes the dialog and warns the user, and
     * any other failure posts status 2 with the server's error text.
     */
    @Subscribe
    fun onHttpResponse(response: ApiRespondData<*>) {
        val tag = response.tag
        if (!handlerTags.contains(tag)) {
            return
        }

        if (response.isSuccess) {
            if (tag.contains("buyGiftPackage")) {
                val loadingEvent = LoadingEvent()
                loadingEvent.tag = "${this.tag}buyGiftPackage"
                loadingEvent.status = 1
                loadingEvent.type = 0
                loadingEvent.msg = ViewUtils.getString(R.string.buy_gift_package_success)

                BusProvider.getInstance().post(loadingEvent)
            } else if (tag == this.tag + "onlinePayCancel") {
                // The cancel tag is dropped once answered, so a repeated reply with the same tag
                // is ignored.
                handlerTags.remove(tag)
                val cancelResult = response.result as SdkOnlinePayCancelResult
                LogUtil2.printLong("cancelResult = $cancelResult")

                val event = LoadingEvent()
                if (cancelResult.isPayed) {
                    finishSale()
                    event.tag = tag
                    event.status = 3
                    event.msg = ViewUtils.getString(R.string.pay_success_already)
                } else {
                    event.tag = tag
                    event.status = 1
                    event.msg = ViewUtils.getString(R.string.pay_cancel_already)
                }

                // While the fragment is not resumed, the event is held in the loadingEvent
                // property instead of being posted.
                if (isResumed) {
                    BusProvider.getInstance().post(event)
                } else {
                    loadingEvent = event
                }
            }
        } else if (response.volleyError != null) {
            // The AllowingStateLoss variant still works if this runs after the host has saved its
            // state.
            loadingDialog.dismissAllowingStateLoss()
            if (isResumed) {
                NetWarningDialog.newInstance().run {
                    setCallback(EmptyResultCallback())
                    showInFragment(this@BuyGiftPackageFragment)
                }
            } else {
                showToastRes(R.string.net_error_warning)
            }
        } else {
            val loadingEvent = LoadingEvent()
            loadingEvent.tag = tag
            loadingEvent.status = 2
            loadingEvent.type = 0
            loadingEvent.msg = response.allErrorMessage
            BusProvider.getInstance().post(loadingEvent)
        }
    }

    @Subscribe
    fun onLoadingEvent(loadingEvent: LoadingEvent) {
        val tag = loadingEvent.tag
        if (tag.contains("buyGiftPackage")) {
            if (loadingEvent.callBackCode == 1) {
                finishSale()

                val customerEvent = CustomerEvent()
                customerEvent.type = 14
                BusProvider.getInstance().post(customerEvent)

                if (isResumed) {
                    requireActivity().onBackPressed()
                } else {
                    popOnResume = true
                }
            } else if (loadingEvent.actionCode == 1) {
                // This drops the pending unified-payment request by its tag before asking the
                // server to cancel the payment under the same uid.
                PosApplication.getRequestQueue().cancelAll("${this.tag}buyGiftPackage")
                loadingDialog = LoadingDialog.newInstance("${this@BuyGiftPackageFragment.tag}onlinePayCancel", ViewUtils.getString(R.string.cancel))
                loadingDialog.showInFragment(this)
                OnlinePaymentService.cancelOnlinePayment(uid.toString(), null, this.tag)
                addHandlerTag("${this@BuyGiftPackageFragment.tag}onlinePayCancel")
            }
        } else if (tag == this.tag + "onlinePayCancel") {
            LogUtil2.printLong("TAG_ONLINE_PAY_CANCEL = $loadingEvent")

            // Callback 1 generates a fresh uid so the next attempt does not reuse the cancelled
            // payment id; callback 4 keeps the event in the loadingEvent property, and callback 2
            // does nothing.
            when (loadingEvent.callBackCode) {
                1 -> {
                    uid = NumberUtil.generateUid()
                }

                2 -> {
                }

                4 -> {
                    this.loadingEvent = loadingEvent
                }
            }
        }
    }

    /**
     * Rows come from giftPackages by position, and each recycled row keeps its ViewHolder in the
     * view's tag so it is not built again.
     */
    inner class GiftPackageAdapter : BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder

            if (convertView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_buy_gift_package, null)
                holder = ViewHolder(view)
                view.setTag(holder)
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            holder.bind(position)

            return view
        }

        override fun getItem(position: Int): Any = getGiftPackage(position)

        fun getGiftPackage(position: Int): SdkGiftPackage = giftPackages!![position]

        override fun getCount(): Int = if (giftPackages == null) 0 else giftPackages!!.size

        override fun getItemId(position: Int): Long = position.toLong()

        inner class ViewHolder(private val itemView: View) {

            // Fills a row from the package at this position: the name, an item summary, the price,
            // the selection highlight and the guider.
            fun bind(position: Int) {
                val arc = giftPackages!![position]
                itemView.findViewById<TextView>(AppResources.ViewIds.name_tv).text = arc.name

                val items = arc.giftPackageItems

                // Each item adds its name, "*", its formatted quantity and "、"; the final
                // character is then cut, so the summary has no trailing separator. With no items
                // it stays empty and the text is blanked.
                val sb = StringBuilder()
                for (i in items) {
                    sb.append(i.name).append("*").append(NumberUtil.formatNumber(i.quantity)).append("、")
                }

                if (sb.isNotEmpty()) {
                    itemView.findViewById<TextView>(AppResources.ViewIds.detail_tv).text = sb.substring(0, sb.length - 1)
                } else {
                    itemView.findViewById<TextView>(AppResources.ViewIds.detail_tv).text = ""
                }
                itemView.findViewById<TextView>(AppResources.ViewIds.price_tv).text = NumberUtil.formatNumber(arc.sellPrice)
                // Activated marks selected rows; notifyDataSetChanged after each tap rebinds rows
                // so this stays current.
                itemView.isActivated = selectGiftPackages.contains(arc)

                if (arc.guider != null) {
                    itemView.findViewById<TextView>(AppResources.ViewIds.guider_tv).text = arc.guider.name
                } else {
                    itemView.findViewById<TextView>(AppResources.ViewIds.guider_tv).text = getString(R.string.click_select)
                }

                // Opens the guider selector preloaded with the current guider. The first chosen
                // guider is written onto the package object itself, so it goes into the sale item
                // in submitOrder, and the row text is updated at once through getItemView.
                itemView.findViewById<TextView>(AppResources.ViewIds.guider_tv).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val guiders = ArrayList<SdkGuider>(1)
                        if (arc.guider != null) {
                            guiders.add(arc.guider)
                        }

                        val fragment = PopupGuiderSelector.newInstance(guiders, true)
                        fragment.setListener(object : PopupGuiderSelector.OnGuidersSelectedListener {
                            override fun onGuidersSelected(resultguiders: List<SdkGuider>) {
                                arc.guider = resultguiders[0]
                                getItemView().findViewById<TextView>(AppResources.ViewIds.guider_tv).text = arc.guider.name
                            }
                        })
                        (activity as BaseActivity).addFragment(fragment)
                    }
                })
            }

            fun getItemView(): View = itemView
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(sdkCustomer: SdkCustomer): BuyGiftPackageFragment {
            val fragment = BuyGiftPackageFragment()
            val bundle = Bundle()
            bundle.putSerializable("customer", sdkCustomer)
            fragment.arguments = bundle
            return fragment
        }
    }
}
