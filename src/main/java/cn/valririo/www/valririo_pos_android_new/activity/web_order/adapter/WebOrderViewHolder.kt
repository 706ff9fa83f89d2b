/*
 * Binds one refund-request row of the takeout list. It fills price, payment, remark and source
 * text from the order in an OrderChildItem. When the order has a logistics uid, it asks
 * OrderProcessHelper for delivery details and paints a delivery timeline through
 * updateDeliverStatus. The agree and refuse buttons open a confirmation dialog in the hosting
 * fragment. After a successful server call they store the new refund state through
 * ProductOrderRefundRequestDao, disable both buttons and post an OrderStateEvent carrying the row
 * position. bindOrder must run before updateDeliverStatus, because the latter reads the order that
 * bindOrder stores.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.config.Constants
import cn.valririo.www.config.PosApplication
import cn.valririo.www.customer.OrderProcessHelper
import cn.valririo.www.database.ProductOrderRefundRequestDao
import cn.valririo.www.http.request.ApiCallback
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.OrderStateEvent
import cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.web_order.RefundRequestApi
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeoutRefundFragment
import cn.valririo.www.valririo_pos_android_new.activity.web_order.WebOrderHelper
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils
import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseViewHolder
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.LogisticsOrderDistributionInfo
import cn.valririo.www.vo.ProductOrderAndItems
import cn.valririo.www.vo.ProductorderExtraFee
import cn.valririo.www.vo.TakeoutDeliverOrderDetail
import java.math.BigDecimal

/**
 * The list reuses this holder for different orders, so every bind first resets each view it may
 * change; the fragment passed in hosts the confirmation dialogs.
 */
class WebOrderViewHolder(itemView: View, fragment: TakeoutRefundFragment) : BaseViewHolder<OrderChildItem>(itemView) {
    /**
     * Set at the start of each bindOrder; the asynchronous delivery callback compares it with the
     * bound order to tell whether the holder has since been rebound.
     */
    private lateinit var productOrderAndItems: ProductOrderAndItems
    val fragment: TakeoutRefundFragment
    /**
     * Loaded once per holder and shared by the take and success rows while a delivery is in
     * progress; statuses 10 and 100 remove it again.
     */
    private var deliveringDrawable = PosApplication.getInstance().resources.getDrawable(R.drawable.delivering)

    init {
        this.fragment = fragment
    }

    @SuppressLint("SetTextI18n")
    fun bindOrder(orderDetail: OrderChildItem) {
        productOrderAndItems = orderDetail.order
        // Zero means the order has no logistics order; in that case no delivery query is made and
        // the delivery block is hidden.
        val distributeOrderUid = productOrderAndItems.logisticsOrderUid
        // 备注
        if (!android.text.TextUtils.isEmpty(productOrderAndItems.comment)) {
            // Both branches set visibility because a reused row may still show the remark of the
            // previous order.
            itemView.findViewById<TextView>(ViewIds.remark_str_tv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.remark_str_tv).text = productOrderAndItems.comment
        } else {
            itemView.findViewById<TextView>(ViewIds.remark_str_tv).visibility = View.GONE
        }
        // 总数
        val totalQty = productOrderAndItems.totalQuantity
        // Quantity is formatted through NumberUtil and inserted into the takeout_order_total
        // template.
        itemView.findViewById<TextView>(ViewIds.total_qty_tv).text = ViewUtils.getString(R.string.takeout_order_total, NumberUtil.formatNumber(totalQty))
        // 商品总金额
        var productTotalAmount = BigDecimal.ZERO
        // Sums item totals only; the breakdown text joins this sum, the package fee and the
        // shipping fee with '+', shows a null fee as 0, then appends the extra-fee lines, while
        // the order's own totalAmount is what appears as receivable.
        productOrderAndItems.orderItems.forEach {
            productTotalAmount = productTotalAmount.add(it.productTotalAmount)
        }
        // 额外费用
        val extraFeeStr = formatExtraFees(productOrderAndItems.extraFees)
        // 金额
        itemView.findViewById<TextView>(ViewIds.original_amount_tv).text = ViewUtils.getString(R.string.takeout_order_product_total_amount) + Constants.currencySymbol + NumberUtil.formatNumber(
                productTotalAmount) + "+" + ViewUtils.getString(R.string.takeout_order_package_fee) + Constants.currencySymbol + (productOrderAndItems.packageFee
                ?: 0) + "+" + ViewUtils.getString(R.string.takeout_order_shipping_fee) + Constants.currencySymbol + (productOrderAndItems.shippingFee
                ?: 0) + (extraFeeStr ?: "")

        // The discount text is set to the no-discount string for every order.
        itemView.findViewById<TextView>(ViewIds.discount_tv).text = ViewUtils.getString(R.string.takeout_order_checkout_no_discount)
        // 应收
        val totalAmount = productOrderAndItems.totalAmount
        // Receivable and received below both show totalAmount, so they always read the same value.
        itemView.findViewById<TextView>(ViewIds.amount_tv).text = "=" + ViewUtils.getString(R.string.takeout_order_receivable_amount) + ":      " + Constants.currencySymbol + NumberUtil.formatNumber(
                totalAmount)


        // 支付方式
        val orderPayinfos = productOrderAndItems.orderPayinfos
        // With pay records, each becomes its name, the currency symbol and its amount followed by
        // '+', and the last '+' is cut off; for example, records paying 10 and 5 give name1,
        // symbol, 10, '+', name2, symbol, 5 (amount format per NumberUtil). Without records, one
        // method label is paired with the whole totalAmount.
        if (ListUtil.isNotEmpty(orderPayinfos)) {
            val sbPayinfo = StringBuilder()
            orderPayinfos.forEach {
                sbPayinfo.append(WebOrderHelper.getPayMethodName(it.payMethodName)).append(Constants.currencySymbol)
                        .append(NumberUtil.formatNumber(it.payAmount)).append("+")
            }
            // Drops only the trailing '+'; the list is non-empty here, so the builder holds at
            // least one entry.
            itemView.findViewById<TextView>(ViewIds.pay_type_tv).text = sbPayinfo.substring(0, sbPayinfo.length - 1)
        } else {
            val paymentMethod = productOrderAndItems.paymentMethod
            val methodStr: String
            // A stored paymentMethod name takes precedence; only when it is empty does payType
            // choose the label, with 1 giving cash on delivery and any other value giving pay
            // online.
            if (!android.text.TextUtils.isEmpty(paymentMethod)) {
                methodStr = WebOrderHelper.getPayMethodName(paymentMethod)
            } else {
                methodStr = if (productOrderAndItems.payType == 1) {
                    ViewUtils.getString(R.string.takeout_order_cash_on_delivery)
                } else {
                    ViewUtils.getString(R.string.takeout_order_pay_online)
                }
            }
            // Since there is no per-method split, the single label is shown with the full
            // totalAmount.
            itemView.findViewById<TextView>(ViewIds.pay_type_tv).text = methodStr + Constants.currencySymbol + NumberUtil.formatNumber(totalAmount)
        }
        // 实收：
        itemView.findViewById<TextView>(ViewIds.pay_total_tv).text = "=" + ViewUtils.getString(R.string.takeout_order_received_amount) + ":      " + Constants.currencySymbol + NumberUtil.formatNumber(
                totalAmount)
        // 口碑外卖订单 - 订单编号
        if ("KOUBEI_WAIMAI" == productOrderAndItems.orderSource) {
            // Only orders from this source show their source key; other orders hide the view so a
            // recycled row drops the old key.
            itemView.findViewById<TextView>(ViewIds.sourcekey_tv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.sourcekey_tv).text = "订单编号：" + productOrderAndItems.orderSourceKey
        } else {
            itemView.findViewById<TextView>(ViewIds.sourcekey_tv).visibility = View.GONE
        }
        //获取配送状态
        itemView.findViewById<TextView>(ViewIds.deliver_info_tv).visibility = View.GONE
        // Hides the whole timeline and clears the courier type before the query, because the reply
        // arrives later and the holder may still show the last order's delivery state;
        // updateDeliverStatus then re-shows the parts each status needs.
        itemView.findViewById<ImageView>(ViewIds.iv_allow1).visibility = View.GONE
        itemView.findViewById<ImageView>(ViewIds.iv_allow2).visibility = View.GONE
        itemView.findViewById<ImageView>(ViewIds.iv_allow3).visibility = View.GONE
        itemView.findViewById<LinearLayout>(ViewIds.ll_checkout_deliver).visibility = View.GONE
        itemView.findViewById<LinearLayout>(ViewIds.ll_receive_deliver).visibility = View.GONE
        itemView.findViewById<LinearLayout>(ViewIds.ll_take_deliver).visibility = View.GONE
        itemView.findViewById<LinearLayout>(ViewIds.ll_deliver_cancel).visibility = View.GONE
        itemView.findViewById<LinearLayout>(ViewIds.ll_deliver_success).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.fail_deliver_tv).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.redeliver_tv).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.type_deliver_tv).text = ""
        if (distributeOrderUid != 0L) {
            // Queries delivery details for this logistics uid; both failure paths only log and
            // toast a message and leave the reset timeline hidden.
            OrderProcessHelper.queryLogisticsDetail(distributeOrderUid, 102, object : ApiCallback {
                override fun success(apiRespondData: ApiRespondData<*>) {
                    //获取接口请求结果
                    if (!apiRespondData.isSuccess) {
                        // 显示请求错误信息
                        val messages = apiRespondData.messages
                        // Logs the full message list and toasts only the first message; an empty
                        // list produces only the log.
                        LogUtil2.logError("chl", " error message : " + messages!!)
                        if (messages.size > 0) {
                            PosApplication.getInstance().showToastShort(messages[0])
                        }
                    } else {
                        // The holder may have been rebound to another order while the request was
                        // in flight; in that case the reply belongs to a different row and is
                        // dropped.
                        if (productOrderAndItems !== orderDetail.order) return
                        val takeoutDeliverOrderDetail = apiRespondData.result as TakeoutDeliverOrderDetail
                        // Entries are applied in list order, so a later entry overwrites text set
                        // by an earlier one; a null or empty list leaves the timeline hidden.
                        if (takeoutDeliverOrderDetail.distributionInfos != null && takeoutDeliverOrderDetail.distributionInfos!!.isNotEmpty()) {
                            takeoutDeliverOrderDetail.distributionInfos!!.forEach { deliverOrderInfo ->
                                updateDeliverStatus(deliverOrderInfo)
                            }
                        }
                    }
                }

                override fun error(apiRespondData: ApiRespondData<*>) {
                    // 显示请求错误信息
                    val messages = apiRespondData.messages
                    LogUtil2.logError("chl", " error message : ${messages!!}")
                    if (messages.isNotEmpty()) {
                        PosApplication.getInstance().showToastShort(messages[0])
                    }
                }
            })
            // Shown at once with the reset, all-hidden timeline; the reply fills it in later.
            itemView.findViewById<LinearLayout>(ViewIds.ll_deliver).visibility = View.VISIBLE
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.ll_deliver).visibility = View.GONE
        }

        // Captured once per bind; the click handlers below mutate this same object, so the order's
        // own request also carries the new state.
        val refundRequest = productOrderAndItems.productOrderRefundRequest
        // 退单请求
        if (refundRequest.state == 0) {
            // Only a pending request (state 0) can be acted on; any other state disables both
            // buttons.
            itemView.findViewById<Button>(ViewIds.refuse_btn).isEnabled = true
            itemView.findViewById<Button>(ViewIds.agree_btn).isEnabled = true
        } else {
            itemView.findViewById<Button>(ViewIds.refuse_btn).isEnabled = false
            itemView.findViewById<Button>(ViewIds.agree_btn).isEnabled = false
        }
        // setOnClickListener replaces the listener from an earlier bind, so a click always acts on
        // the request of the order currently bound.
        itemView.findViewById<Button>(ViewIds.refuse_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The server call is made only after the user confirms in this dialog.
                val dialogWarn = WarningDialogFragment.ofMessage(ViewUtils.getString(R.string.whether_refuse_refund_request))
                dialogWarn.setCallback(object : BaseDialogFragment.DialogCallback {
                    override fun onResult(data: Intent?) {
                        //发起拒绝请求
                        RefundRequestApi.companion.disagreeRefundRequest(refundRequest.uid, 0, object : ApiCallback {
                            // On success the state becomes 2 and is written locally through the
                            // DAO. Both buttons are disabled so the request cannot be answered
                            // twice, and an OrderStateEvent is posted. A non-success reply only
                            // logs and toasts its first message.
                            override fun success(data: ApiRespondData<*>?) {
                                if (data != null) {
                                    if (data.isSuccess) {
                                        refundRequest.state = 2
                                        ProductOrderRefundRequestDao.getInstance().update(refundRequest)
                                        PosApplication.getInstance().showToastShort(
                                                ViewUtils.getString(R.string.refused_refund)
                                        )

                                        itemView.findViewById<Button>(ViewIds.refuse_btn).isEnabled = false
                                        itemView.findViewById<Button>(ViewIds.agree_btn).isEnabled = false

                                        postOrderStateEvent(refundRequest.state)
                                    } else {
                                        val messages = data.messages
                                        LogUtil2.logError("chl", " error message : " + messages!!)
                                        if (messages.isNotEmpty()) {
                                            PosApplication.getInstance().showToastShort(messages[0])
                                        }
                                    }
                                }
                            }

                            // A null reply is ignored; otherwise the first message is shown and
                            // the state stays unchanged.
                            override fun error(data: ApiRespondData<*>?) {
                                if (data != null) {
                                    val messages = data.messages
                                    LogUtil2.logError("chl", " error message : " + messages)
                                    if (messages.isNotEmpty()) {
                                        PosApplication.getInstance().showToastShort(messages[0])
                                    }
                                }
                            }
                        })
                    }

                    // Cancelling the dialog does nothing, and the buttons stay enabled.
                    override fun onConfirmCancel() {
                    }

                    override fun onSkipCancel() {
                    }
                })

                // Shown through the fragment passed to the constructor.
                dialogWarn.showInFragment(fragment)
            }
        })
        // Follows the refuse flow but calls agreeRefundRequest and stores state 1 instead of 2.
        itemView.findViewById<Button>(ViewIds.agree_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dialogWarn = WarningDialogFragment.ofMessage(ViewUtils.getString(R.string.whether_agree_refund_request))
                dialogWarn.setCallback(object : BaseDialogFragment.DialogCallback {
                    override fun onResult(data: Intent?) {
                        //发起同意请求
                        RefundRequestApi.companion.agreeRefundRequest(refundRequest.uid, 0, object : ApiCallback {
                            override fun success(data: ApiRespondData<*>?) {
                                if (data != null) {
                                    if (data.isSuccess) {
                                        // Set before the DAO update and the event so that both see
                                        // the new state.
                                        refundRequest.state = 1
                                        ProductOrderRefundRequestDao.getInstance().update(refundRequest)

                                        PosApplication.getInstance().showToastShort(
                                                ViewUtils.getString(R.string.agreed_refund)
                                        )

                                        itemView.findViewById<Button>(ViewIds.refuse_btn).isEnabled = false
                                        itemView.findViewById<Button>(ViewIds.agree_btn).isEnabled = false

                                        postOrderStateEvent(refundRequest.state)
                                    } else {
                                        val messages = data.messages
                                        LogUtil2.logError("chl", " error message : " + messages!!)
                                        if (messages.isNotEmpty()) {
                                            PosApplication.getInstance().showToastShort(messages[0])
                                        }
                                    }
                                }
                            }

                            override fun error(data: ApiRespondData<*>?) {
                                if (data != null) {
                                    val messages = data.messages
                                    LogUtil2.logError("chl", " error message : " + messages)
                                    if (messages.isNotEmpty()) {
                                        PosApplication.getInstance().showToastShort(messages[0])
                                    }
                                }
                            }
                        })
                    }

                    override fun onConfirmCancel() {
                    }

                    override fun onSkipCancel() {
                    }
                })

                dialogWarn.showInFragment(fragment)
            }
        })

    }

    // 获取额外费用
    private fun formatExtraFees(extraFees: List<ProductorderExtraFee>?): String? {

        // Returns null for a null or empty list, which the caller turns into an empty string. Each
        // fee becomes a new line holding its sign, the currency symbol, the absolute amount and
        // the description in parentheses. For example, fees 3 and -2 give a '+ ' line for 3 and a
        // '- ' line for 2.
        if (ListUtil.isNotEmpty(extraFees)) {
            var sb = StringBuilder()
            for (fee in extraFees!!) {
                var feeAmount: BigDecimal
                var sign = ""
                // 大于0额外费用为+,小于0额外之前为-
                if (fee.fee.compareTo(BigDecimal.ZERO) > 0) {
                    sign = "+ "
                    feeAmount = fee.fee
                } else {
                    feeAmount = fee.fee.abs()
                    sign = "- "
                }
                sb.append("\n")
                    .append(sign)
                    .append(Constants.currencySymbol)
                    .append(NumberUtil.formatNumber(feeAmount))
                    .append("(")
                    .append(fee.desc).append(")")

            }
            return sb.toString()

        }
        return null
    }

    private fun postOrderStateEvent(state: Int) {
        // Reads the holder's position when the server reply arrives rather than at bind time.
        val postion = getItemPosition()
        val event = OrderStateEvent(OrderStateEvent.TYPE_REFUND_REQUEST)
        event.state = state
        event.postion = postion
        // Subscribers on the bus receive the refund-request type, the new state and the row
        // position.
        BusProvider.getInstance().post(event)

    }

    /**
     * Runs once for each distribution entry in the delivery reply and reads productOrderAndItems,
     * so it must follow bindOrder. Statuses 5 and 100 change only text and colour. Their rows are
     * visible only if an earlier entry in the same reply showed them: status 1 for the take row,
     * status 10 for the success row. Any other status changes nothing.
     */
    fun updateDeliverStatus(distributionInfo: LogisticsOrderDistributionInfo) {
        // Keeps characters 5 through 15 of updateTime, so the value needs at least 16 characters;
        // a 19-character value yields 11 characters, dropping the first 5 and the last 3.
        val updateTime = distributionInfo.updateTime.substring(5, 16)
        when (distributionInfo.currentStatus) {
            // 待配送
            1 -> {
                // 显示虚线
                itemView.findViewById<ImageView>(ViewIds.iv_allow1).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(ViewIds.iv_allow2).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(ViewIds.iv_allow3).visibility = View.VISIBLE

                // Status 1 shows the checkout, receive, take and cancel rows, hides the success
                // and failure views, and re-shows ll_deliver and the divider.
                itemView.findViewById<LinearLayout>(ViewIds.ll_checkout_deliver).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(ViewIds.ll_receive_deliver).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(ViewIds.ll_take_deliver).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(ViewIds.ll_deliver_success).visibility = View.GONE

                itemView.findViewById<TextView>(ViewIds.fail_deliver_tv).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.redeliver_tv).visibility = View.GONE

                itemView.findViewById<LinearLayout>(ViewIds.ll_deliver_cancel).visibility = View.VISIBLE
                itemView.findViewById<View>(ViewIds.line_divider).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(ViewIds.ll_deliver).visibility = View.VISIBLE
                val type = itemView.findViewById<TextView>(ViewIds.type_deliver_tv)
                // The courier label comes from the order's logisticsPlatform code, not from the
                // distribution entry.
                type.text = OrderProcessHelper.getDeliverCompanyNameByCode(productOrderAndItems.logisticsPlatform)
                val checkoutTime = itemView.findViewById<TextView>(ViewIds.checkout_deliver_tv)
                // The checkout and receive rows both use this entry's updateTime.
                checkoutTime.text = ViewUtils.getString(R.string.deliver_checkout_success, updateTime)
                val receiveTime = itemView.findViewById<TextView>(ViewIds.receive_deliver_tv)
                receiveTime.text = ViewUtils.getString(R.string.deliver_pay_order_success, updateTime)
                val takeTime = itemView.findViewById<TextView>(ViewIds.take_deliver_tv)
                takeTime.text = ViewUtils.getString(R.string.deliver_waiting_receive)
                // The take row starts with the delivering icon, 5 dp of padding and blue text;
                // status 10 removes the icon and turns the text green.
                itemView.findViewById<TextView>(ViewIds.take_deliver_tv).setCompoundDrawablesWithIntrinsicBounds(deliveringDrawable, null, null, null)
                itemView.findViewById<TextView>(ViewIds.take_deliver_tv).compoundDrawablePadding = ViewUtils.dpToPx(5)
                itemView.findViewById<TextView>(ViewIds.take_deliver_tv).setTextColor(ViewUtils.getColor(R.color.pp_blue))

            }
            // 待取件
            5 -> {
                // Only the text changes; the icon and blue colour set by status 1 stay.
                itemView.findViewById<TextView>(ViewIds.take_deliver_tv).text = ViewUtils.getString(R.string.deliver_waiting_take)
            }
            // 已取件
            10 -> {
                itemView.findViewById<TextView>(ViewIds.take_deliver_tv).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                itemView.findViewById<TextView>(ViewIds.take_deliver_tv).setTextColor(ViewUtils.getColor(R.color.deliver_green))
                itemView.findViewById<TextView>(ViewIds.take_deliver_tv).text = ViewUtils.getString(R.string.deliver_take_success, updateTime)


                // Swaps the cancel row for the success row, which shows the in-progress label with
                // the same icon until a status-100 entry replaces it.
                itemView.findViewById<LinearLayout>(ViewIds.ll_deliver_cancel).visibility = View.GONE
                itemView.findViewById<LinearLayout>(ViewIds.ll_deliver_success).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.success_deliver_tv).text = ViewUtils.getString(R.string.delivering)
                itemView.findViewById<TextView>(ViewIds.success_deliver_tv).setCompoundDrawablesWithIntrinsicBounds(deliveringDrawable, null, null, null)
                itemView.findViewById<TextView>(ViewIds.success_deliver_tv).compoundDrawablePadding = ViewUtils.dpToPx(5)
                itemView.findViewById<TextView>(ViewIds.success_deliver_tv).setTextColor(ViewUtils.getColor(R.color.pp_blue))


                //已取件时添加配送员信息
                itemView.findViewById<TextView>(ViewIds.deliver_info_tv).visibility = View.VISIBLE
                // Courier name and phone appear only from this status on; the bind reset hides
                // this view again for the next order.
                itemView.findViewById<TextView>(ViewIds.deliver_info_tv).text = ViewUtils.getString(R.string.delivering_info, distributionInfo.deliverName, distributionInfo.deliverTel)

            }
            // 配送成功
            100 -> {
                // Clears the icon set at status 10 and turns the row green, showing this entry's
                // time.
                itemView.findViewById<TextView>(ViewIds.success_deliver_tv).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                itemView.findViewById<TextView>(ViewIds.success_deliver_tv).setTextColor(ViewUtils.getColor(R.color.deliver_green))
                itemView.findViewById<TextView>(ViewIds.success_deliver_tv).text = ViewUtils.getString(R.string.deliver_success, updateTime)
            }
            // 分配失败
            -1 -> {
                // Hides every timeline row, including the cancel and success rows, and shows only
                // the failure and redeliver texts; the divider and ll_deliver are left as they
                // are.
                itemView.findViewById<ImageView>(ViewIds.iv_allow1).visibility = View.GONE
                itemView.findViewById<ImageView>(ViewIds.iv_allow2).visibility = View.GONE
                itemView.findViewById<ImageView>(ViewIds.iv_allow3).visibility = View.GONE

                itemView.findViewById<LinearLayout>(ViewIds.ll_checkout_deliver).visibility = View.GONE
                itemView.findViewById<LinearLayout>(ViewIds.ll_receive_deliver).visibility = View.GONE
                itemView.findViewById<LinearLayout>(ViewIds.ll_take_deliver).visibility = View.GONE
                itemView.findViewById<LinearLayout>(ViewIds.ll_deliver_cancel).visibility = View.GONE
                itemView.findViewById<LinearLayout>(ViewIds.ll_deliver_success).visibility = View.GONE

                itemView.findViewById<TextView>(ViewIds.fail_deliver_tv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.redeliver_tv).visibility = View.VISIBLE
            }
            else -> {
            }
        }


    }
}
