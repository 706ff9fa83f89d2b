/*
 * Moves balance from a second member card into the member passed in the fragment's arguments.
 * onViewCreated reads that target into sdkCustomer and fills the left panel. The source card is
 * chosen either by Enter in et_search or by the search-button callback, and both paths go through
 * showSelectedCustomer. doRecharge checks the amount against the source balance and sends the
 * transfer request. Every reply comes back on the bus to onHttpResponse, which dispatches on the
 * tag suffix and accepts a tag only after addHandlerTag has registered it. A successful transfer
 * triggers a re-query of the target, which then drives the receipt, the cleared selection and a
 * refresh event.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.config.Constants
import cn.valririo.www.config.PosApplication
import cn.valririo.www.config.GlobalState
import cn.valririo.www.customer.CustomerApi
import cn.valririo.www.hardware.receipt.CardRechargePrint
import cn.valririo.www.hang.NetworkUtils
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrlConfig
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.CustomerEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.valririo_pos_android_new.R.id as ViewIds
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView
import cn.valririo.www.service.clientdisplay.PrintService
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerSearch
import cn.refactor.library.SmoothCheckBox
import com.android.volley.toolbox.NetworkImageView
import com.squareup.otto.Subscribe
import java.math.BigDecimal

/**
 * 会员卡转卡充值：把选中会员卡的余额转入当前会员卡
 */
class CardToCardRechargeFragment : BaseFragment() {
    /**
     * Source card. It is set by showSelectedCustomer and then replaced by the full-info reply.
     * While it is null, doRecharge refuses to run, and it is reset to null once the post-transfer
     * refresh arrives.
     */
    private var selectedCustomer: SdkCustomer? = null
    /**
     * Created on the first tap of the amount field and reused for every later tap.
     */
    var numberKeyboard: NumberKeyboardPopup? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Target card. It comes from the arguments and is overwritten with the refreshed record after
     * a transfer, so the balance label and receipt show the new amount.
     */
    lateinit var sdkCustomer: SdkCustomer
    /**
     * Amount text captured at submit time and kept so the receipt printed after the refresh shows
     * the same value that was sent.
     */
    private var rechargeMoney: String = ""
    /**
     * Timestamp sent with the transfer and reused on the receipt so the two match.
     */
    private var dateTime: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(
            R.layout.fragment_customer_card2card_recharge,
            container,
            false
        )
        // The bus is registered here and unregistered in onDestroyView. Responses therefore arrive
        // only while a view exists, which the view!! calls in onHttpResponse rely on.
        registerBus()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires the "ENTITY" argument that newInstance stores; without it the cast to
        // SdkCustomer throws.
        sdkCustomer = arguments?.getSerializable("ENTITY") as SdkCustomer
        fillCustomerData() // 填充左侧卡信息数据

    }
    private fun fillCustomerData() {
        LogUtil2.printLong("setCustomerData = $sdkCustomer")
        //number 编号
        view!!.findViewById<TextView>(ViewIds.number_tv)!!.text = sdkCustomer.number
        //name 姓名
        view!!.findViewById<TextView>(ViewIds.name_tv)!!.text =  sdkCustomer.name
        //tel 电话
        view!!.findViewById<TextView>(ViewIds.phone_tv)!!.text = sdkCustomer.tel
        //balance 余额
        view!!.findViewById<TextView>(ViewIds.balance_tv)!!.text = "${Constants.currencySymbol}${NumberUtil.formatNumber(sdkCustomer.money)}"
        //password 密码
        if (!TextUtils.isEmpty(sdkCustomer.password)) {
            // The lock icon is set only when the card has a password; otherwise the layout's own
            // image stays.
            view!!.findViewById<ImageView>(ViewIds.customer_password_iv)!!.setImageResource(R.drawable.customer_password_small)
        }

        // Default and error images cover the time before the photo loads and any failed load.
        view!!.findViewById<NetworkImageView>(ViewIds.customer_niv)!!.setDefaultImageResId(R.drawable.customer_img)
        view!!.findViewById<NetworkImageView>(ViewIds.customer_niv)!!.setErrorImageResId(R.drawable.customer_img)

        //photo 头像
        val photoPath = sdkCustomer.photoPath
        // A valid photo path is appended to a fixed image host. Otherwise a null URL clears any
        // earlier image so no stale photo is shown.
        if (StringUtils.isValidString(photoPath)) {
            val url = "http://images.example" + photoPath
            view!!.findViewById<NetworkImageView>(ViewIds.customer_niv)!!.setImageUrl(url, PosApplication.getImageLoader())
        }
        else {
            view!!.findViewById<NetworkImageView>(ViewIds.customer_niv)!!.setImageUrl(null, PosApplication.getImageLoader())
        }


        // 初始页面上的右侧卡信息展示应该是不可见的
        view!!.findViewById<RelativeLayout>(ViewIds.select_customer_rl)!!.visibility = View.INVISIBLE
        //充值金额
        view!!.findViewById<AlignTextView>(ViewIds.recharge_money_tv)!!.setOnClickListener {

            // The popup is built once, bound to the amount field and reused.
            if (numberKeyboard == null) {
                numberKeyboard = NumberKeyboardPopup(view!!.findViewById<AlignTextView>(ViewIds.recharge_money_tv))
            }

            numberKeyboard!!.bindInputView( view!!.findViewById<AlignTextView>(ViewIds.recharge_money_tv))
            numberKeyboard!!.setInputType(0)
            // Anchoring to recharge_ll places the keyboard next to the amount row.
            numberKeyboard!!.setAnchorView(view!!.findViewById<LinearLayout>(ViewIds.recharge_ll))
            numberKeyboard!!.show()

        }
        // 点击搜索按钮
        view!!.findViewById<LinearLayout>(ViewIds.search_ll)!!.setOnClickListener {
            // Opens the customer lookup with the target's uid. The card picked there comes back
            // through the callback and is shown like a scanned one.
            FragmentNavigator.createLoginFragment(activity as BaseActivity, 3, this.sdkCustomer.uid)
                .setResultCallback(object : CustomerLoginFragment.CustomerSelectListener {
                    override fun onCustomerSelected(sdkCustomer: SdkCustomer) {
                        showSelectedCustomer(sdkCustomer)
                    }
                })
        }

        val printCb = view!!.findViewById<SmoothCheckBox>(ViewIds.print_cb)!!
        // Receipt printing is on by default.
        printCb.isChecked = true

        //确定按钮
        view!!.findViewById<Button>(ViewIds.ok_btn)!!.setOnClickListener { doRecharge() }
        //返回按钮
        view!!.findViewById<TextView>(ViewIds.back_tv)!!.setOnClickListener {activity?.onBackPressed() }
        //关闭会员信息按钮
        view!!.findViewById<ImageButton>(ViewIds.close_ib)!!.setOnClickListener {activity?.onBackPressed() }

        // et_search keeps focus and has TYPE_NULL, so no soft keyboard appears. Text arrives as
        // hardware key events, and Enter starts the search.
        view!!.findViewById<EditText>(ViewIds.et_search).requestFocus()
        view!!.findViewById<EditText>(ViewIds.et_search).inputType = InputType.TYPE_NULL
        view!!.findViewById<EditText>(ViewIds.et_search).setOnKeyListener { _, keyCode, event ->
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    doSearchCustomer()

                    // Consuming Enter stops it from being handled further.
                    return@setOnKeyListener true
                }
            }
            // Other keys fall through so their characters are still typed into the field.
            false
        }
    }

    /**
     * Stores the source, fills the right panel and pre-fills the amount with the source's whole
     * balance, so by default the transfer empties that card. It then requests the full record,
     * whose reply only loads the photo.
     */
    private fun showSelectedCustomer(sdkCustomer: SdkCustomer) {
        selectedCustomer = sdkCustomer
        view!!.findViewById<RelativeLayout>(ViewIds.select_customer_rl)!!.visibility = View.VISIBLE
        //number 编号
        view!!.findViewById<TextView>(ViewIds.right_number_tv)!!.text =  sdkCustomer.number
        // name 姓名
        view!!.findViewById<TextView>(ViewIds.right_name_tv)!!.text =  sdkCustomer.name
        // tel 电话
        view!!.findViewById<TextView>(ViewIds.right_phone_tv)!!.text =   sdkCustomer.tel
        //balance 余额
        view!!.findViewById<TextView>(ViewIds.right_balance_tv)!!.text = "${Constants.currencySymbol}${NumberUtil.formatNumber(sdkCustomer.money)}"
        view!!.findViewById<AlignTextView>(ViewIds.recharge_money_tv)!!.text = NumberUtil.formatNumber(sdkCustomer.money)
        //password 密码
        if (!TextUtils.isEmpty(sdkCustomer.password)) {
            view!!.findViewById<ImageView>(ViewIds.right_customer_password_iv)!!.setImageResource(R.drawable.customer_password_small)
        }

        val tagSearchCustomers = tag + "getCustomerFullInfo"
        // The tag must be registered, or onHttpResponse drops the reply.
        CustomerApi.queryCustomerByUid("" + sdkCustomer.uid, tagSearchCustomers)
        addHandlerTag(tagSearchCustomers)
    }
    private fun doSearchCustomer() {
        // Ignores repeated Enter presses that arrive too close together.
        if (KeyboardUtil.isFastClick()) {
            return
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            val dialog = NetWarningDialog.newInstance()
            dialog.showInFragment(this)
            return
        }

        var inputStr = view!!.findViewById<EditText>(ViewIds.et_search).text.toString()
        // Strips ';' and '?' characters, so ";12345?" is searched as "12345".
        inputStr = inputStr.replace(";", "").replace("?", "")
        LogUtil2.printLong("inputStr = $inputStr")
        if (inputStr == "") {
            showToastRes(R.string.input_before_search)
            return
        }
        // Clearing the field lets the next entry start empty.
        view!!.findViewById<EditText>(ViewIds.et_search).setText("")

        showDefaultLoading()
        val tagSearchCustomers = tag + "tagSearchCustomer"
        CustomerApi.searchCustomerByNumber(inputStr, tagSearchCustomers)
        addHandlerTag(tagSearchCustomers)
    }
    // 确定转卡充值
    private fun doRecharge() {
        // Confirms the transfer. It needs a selected source and a non-empty amount, then sends the
        // request and shows a loading dialog tied to the request tag.
        if (selectedCustomer == null) {
            showToast(getString(R.string.please_select_customer_first))
            return
        }
        rechargeMoney = view!!.findViewById<AlignTextView>(ViewIds.recharge_money_tv)!!.text.toString()
        if (rechargeMoney.isEmpty()) {
            showToast(getString(R.string.please_input_recharge_money))
            return
        }
        val bigDecimal = NumberUtil.toBigDecimal(rechargeMoney)
        // The amount must be above zero and no more than the source balance. With a balance of 30,
        // an amount of 30 passes, while 0 or 30.01 shows money_error.
        if (bigDecimal > BigDecimal.ZERO && bigDecimal <= selectedCustomer!!.money) {
            dateTime = DateUtils.getDateTimeStr()
            val url = ApiUrlConfig.joinPath(ApiUrlConfig.apiUrl, "auth/pad/customer/card2card/recharge/")
            val params = HashMap<String, Any>(ApiUrlConfig.extras)
            // A fresh uid is generated for each submission.
            params["uid"] = NumberUtil.generateUid()
            params["cashierUid"] = GlobalState.cashierData.loginCashier.uid
            params["fromCustomerUid"] = selectedCustomer!!.uid
            params["toCustomerUid"] = sdkCustomer.uid
            params["transferMoney"] = NumberUtil.toBigDecimal(view!!.findViewById<AlignTextView>(ViewIds.recharge_money_tv)!!.text.toString())
            params["datetime"] = dateTime
            params["guiderUid"] = 0
            val tag = tag + "customerCard2CardRecharge"
            val request = ApiRequest<Any>(url, params, null, tag)
            // Uses the longer retry policy for the transfer request.
            request.retryPolicy = ApiRequest.createMinuteRetryPolicy()
            PosApplication.getRequestQueue().add(request)
            addHandlerTag(tag)
            // The dialog carries the request tag, and onHttpResponse posts a LoadingEvent with
            // that same tag: status 1 on success, 2 on a server-side failure.
            loadingDialog = LoadingDialog.newInstanceWithType(
                tag,
                ViewUtils.getString(R.string.customer_card2card_rechargeing),
                0
            )
            loadingDialog!!.showInFragment(this)
        } else {
            showToast(getString(R.string.money_error))
        }
    }
    @Subscribe
    fun onHttpResponse(response: ApiRespondData<Any>) {
        val responseTag = response.getTag()
        // Tags are this fragment's tag plus a suffix, so replies meant for other screens are
        // ignored.
        if (!handlerTags.contains(responseTag)) {
            return
        }
        LogUtil2.printLong("data.tag = " + responseTag + ", isSuccess = " + response.isSuccess)
        // Focus returns to the scan field after every handled reply.
        view!!.findViewById<EditText>(ViewIds.et_search).requestFocus()
        if (response.isSuccess) {
            if (responseTag == tag + "customerCard2CardRecharge") {
                val custEvent1 = LoadingEvent()
                custEvent1.tag = responseTag
                custEvent1.status = 1
                custEvent1.type = 0
                custEvent1.msg = ViewUtils.getString(R.string.customer_recharge_success)
                BusProvider.getInstance().post(custEvent1)
                // Re-queries the target to get its new balance. selectedCustomer stays set until
                // that reply arrives because the receipt still needs it.
                val tagSearchCustomers = "$tag" + "searchCustomers"
                CustomerApi.queryCustomerByUid(sdkCustomer.uid.toString() + "", tagSearchCustomers)
                addHandlerTag(tagSearchCustomers)
                showDefaultLoading()

                view!!.findViewById<RelativeLayout>(ViewIds.select_customer_rl)!!.visibility = View.INVISIBLE
            } else if (responseTag == tag + "tagSearchCustomer") {
                hideLoading()
                if (response.getResult() == null) {
                    showToastRes(R.string.search_no_customers)
                } else {
                    // Only a single match is selected. A match with the target's own uid is
                    // rejected, and several matches are only logged.
                    val sdkCustomerSearch = response.getResult() as SdkCustomerSearch
                    val sdkCustomers = sdkCustomerSearch.sdkCustomers
                    if (sdkCustomers != null && sdkCustomers.isNotEmpty()) {
                        if (sdkCustomers.size == 1) {
                            if (sdkCustomer.uid == sdkCustomers[0].uid) {
                                showToast(getString(R.string.can_not_select_same_customer))
                                return
                            }
                            showSelectedCustomer(sdkCustomers[0])
                        } else {
                            LogUtil2.printLong("xxx--->超过一个会员，不响应操作")
                        }
                    } else {
                        showToast(getString(R.string.search_no_customers))
                    }
                }
            }else if (responseTag == tag + "searchCustomers") {
                hideLoading()
                if (response.getResult() == null) {
                    showToastRes(R.string.search_no_customers)
                } else {
                    // The refreshed target replaces sdkCustomer before printing, so the receipt
                    // uses the post-transfer record. The selection is then cleared, so the next
                    // transfer needs a new source.
                    sdkCustomer = response.getResult() as SdkCustomer
                    val printCb = view!!.findViewById<SmoothCheckBox>(ViewIds.print_cb)!!
                    if (printCb.isChecked) {
                        val r = CardRechargePrint(GlobalState.cashierData.loginCashier, selectedCustomer, sdkCustomer, rechargeMoney, dateTime)
                        PrintService.getInstance().addPrintJob(r)
                    }
                    selectedCustomer = null
                    view!!.findViewById<TextView>(ViewIds.balance_tv)!!.text = "${Constants.currencySymbol}${NumberUtil.formatNumber(sdkCustomer.money)}"
                    // Passes the refreshed target to other bus subscribers.
                    val event = CustomerEvent()
                    event.type = CustomerEvent.TYPE_REFRUSH
                    event.sdkCustomer = sdkCustomer
                    BusProvider.getInstance().post(event)
                }
            }
            else if (responseTag == tag + "getCustomerFullInfo") {
                // 获取选中会员的完整信息并显示头像
                if (response.getResult() != null) {
                    // Replaces the selection with the full record and updates only the photo. The
                    // right panel's text keeps the values from the earlier record.
                    selectedCustomer = response.getResult() as SdkCustomer
                    view!!.findViewById<NetworkImageView>(ViewIds.right_customer_niv)!!.setDefaultImageResId(R.drawable.customer_img)
                    view!!.findViewById<NetworkImageView>(ViewIds.right_customer_niv)!!.setErrorImageResId(R.drawable.customer_img)
                    val photoPath = selectedCustomer!!.photoPath
                    if (StringUtils.isValidString(photoPath)) {
                        val url = "http://images.example" + photoPath
                        view!!.findViewById<NetworkImageView>(ViewIds.right_customer_niv)!!.setImageUrl(url, PosApplication.getImageLoader())
                    }
                    else {
                        view!!.findViewById<NetworkImageView>(ViewIds.right_customer_niv)!!.setImageUrl(null, PosApplication.getImageLoader())
                    }
                }
            }

        } else {
            // A VolleyError means a network failure. It closes the loading dialog, then shows the
            // warning dialog while the fragment is resumed and a toast otherwise. Other failures
            // report the server message: a LoadingEvent with status 2 for the transfer, a toast
            // for the queries.
            hideLoading()
            if (response.getVolleyError() != null) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismissAllowingStateLoss()
                }
                if (isResumed) {
                    val dialog = NetWarningDialog.newInstance()
                    // Nothing follows the warning dialog's outcome.
                    dialog.setCallback(NoOpResultListener())
                    dialog.showInFragment(this)
                } else {
                    showToastRes(R.string.net_error_warning)
                }
            } else {
                if (responseTag == tag + "customerCard2CardRecharge") {
                    val custEvent1 = LoadingEvent()
                    custEvent1.tag = responseTag
                    custEvent1.status = 2
                    custEvent1.type = 0
                    custEvent1.msg = response.getAllErrorMessage()
                    BusProvider.getInstance().post(custEvent1)
                } else {
                    showToast(response.getAllErrorMessage())
                }
            }
        }
    }
    override fun onFragmentResume() {
        super.onFragmentResume()
        // Restores focus so scanned input lands in the search field again.
        view!!.findViewById<EditText>(ViewIds.et_search).requestFocus()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with registerBus in onCreateView, so no reply is handled once the view is gone.
        unregisterBus()
    }

    companion object {

        @JvmStatic
        fun newInstance(sdkCustomer: SdkCustomer): CardToCardRechargeFragment {
            val fragment = CardToCardRechargeFragment()

            val bundle = Bundle()
            // Stored under "ENTITY", the key onViewCreated reads.
            bundle.putSerializable("ENTITY", sdkCustomer)
            fragment.arguments = bundle

            return fragment
        }
    }
}
