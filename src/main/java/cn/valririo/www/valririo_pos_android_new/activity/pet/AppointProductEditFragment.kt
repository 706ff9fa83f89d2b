/*
 * Shows a quantity and unit-price editor for one Product and writes the edits back into it.
 * newInstance puts the product into the arguments, and onViewCreated reads it out and fills the
 * qty, price and subtotal fields. Tapping qty or price opens a NumberKeyboardPopup on that field,
 * and closing the popup recomputes the subtotal. The OK button validates the quantity and turns
 * the entered price into a percentage discount. It then closes the screen and hands the same
 * product to the listener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.util.NumberUtil
import kotlinx.android.synthetic.main.dialog_appoint_product_edit.*
import java.math.BigDecimal
import java.math.RoundingMode

class AppointProductEditFragment : BaseFragment(), View.OnClickListener {
    /**
     * Stays null unless setListener is called, and then a confirmed edit is not reported anywhere.
     */
    private var listener: OnProductEditedListener? = null
    private lateinit var product: Product

    fun setListener(callBack: OnProductEditedListener) {
        this.listener = callBack
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_ib -> {
                activity?.onBackPressed()
            }
            R.id.ok_btn -> {
                val qty = NumberUtil.str2Decimal(qty_tv.text.toString())
                // Despite the name, this holds the unit price typed into price_tv, not a line
                // total.
                val subtotal = NumberUtil.str2Decimal(price_tv.text.toString())
                // Only a quantity of exactly zero is rejected, and then nothing is written to the
                // product.
                if (qty.compareTo(BigDecimal.ZERO) == 0) {
                    showToastRes(R.string.input_qty_error)
                } else {
                    product.qty = qty
                    val sdkProduct = product.sdkProduct
                    // The check keeps the division off a zero sell price; when sellPrice is not
                    // positive, manualDiscount keeps its old value. Example: sellPrice 20 and
                    // entered 15 give 15/20 = 0.75000 (five places, HALF_EVEN), times 100 = 75
                    // percent.
                    if (sdkProduct.sellPrice.compareTo(BigDecimal.ZERO) > 0) {
                        // The entered price is kept as a discount rate relative to the sell price
                        product.manualDiscount = subtotal.divide(sdkProduct.sellPrice, 5, RoundingMode.HALF_EVEN).multiply(NumberUtil.HUNDRED)
                    }

                    // The listener runs after the back press and receives the same product object,
                    // now holding the new qty and discount.
                    activity?.onBackPressed()
                    listener?.onProductEdited(product)
                }
            }
            R.id.qty_tv -> {
                // The popup edits qty_tv itself, so the subtotal is only recomputed once the popup
                // is dismissed.
                NumberKeyboardPopup(qty_tv).apply {
                    setDismissListener(object : NumberKeyboardPopup.DismissListener {
                        override fun onDismiss() {
                            updateSubtotal()
                        }
                    })
                    show()
                }
            }
            R.id.price_tv -> {
                NumberKeyboardPopup(price_tv).apply {
                    setDismissListener(object : NumberKeyboardPopup.DismissListener {
                        override fun onDismiss() {
                            updateSubtotal()

                        }
                    })
                    show()

                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_appoint_product_edit, container, false)
        rootView = root

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.apply {
            // Comes from the "product" key that newInstance sets.
            product = getSerializable("product") as Product
            qty_tv.text = NumberUtil.decimalToString(product.qty)
            // Unit price = sellPrice × manualDiscount / 100. For example, 20 × 75 / 100 = 15.
            price_tv.text = NumberUtil.decimalToString((product.sdkProduct.sellPrice*product.manualDiscount).divide(NumberUtil.HUNDRED))
            // With qty 2: 20 × 2 × 75 / 100 = 30, matching price × qty in updateSubtotal.
            subtotal_tv.text = NumberUtil.decimalToString((product.sdkProduct.sellPrice*product.qty*product.manualDiscount).divide(NumberUtil.HUNDRED))
        }

        close_ib.setOnClickListener(this)
        ok_btn.setOnClickListener(this)
        qty_tv.setOnClickListener(this)
        price_tv.setOnClickListener(this)
    }

    private fun updateSubtotal() {
        val qty = NumberUtil.str2Decimal(qty_tv.text.toString())
        val price = NumberUtil.str2Decimal(price_tv.text.toString())
        // No discount is applied here because the price field already holds the discounted unit
        // price.
        subtotal_tv.text = NumberUtil.decimalToString(price*qty)
    }

    companion object {
        @JvmStatic
        fun newInstance(product: Product): AppointProductEditFragment {
            return AppointProductEditFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("product", product)
                }
            }
        }
    }

    interface OnProductEditedListener {
        fun onProductEdited(product: Product)
    }
}
