/*
 * Collects a refund amount and a refund count for a pass product and passes both to a registered
 * RefundListener. newInstance stores the maximum refund count in the arguments, and onViewCreated
 * shows it as the starting count. Once the view is laid out, onViewCreated opens a shared
 * NumberKeyboardPopup on the amount row. Tapping either row points that same popup at the row's
 * TextView. OK checks both texts, calls onRefund and closes the screen. If setListener was never
 * called, OK only closes the screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.util.NumberUtil
import java.math.BigDecimal

class PassProductInputFragment : BaseFragment() {

    /**
     * Set through setListener; while it is null, a valid OK press reports nothing and just goes
     * back.
     */
    private var listener: RefundListener? = null

    /**
     * Receives the amount as the raw text from the amount field and the count already converted to
     * an Int.
     */
    interface RefundListener {
        fun onRefund(keyboardNumber: String, times: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val retView = inflater.inflate(R.layout.fragment_pass_product_input, container, false)
        rootView = retView

        return rootView
    }

    /**
     * One popup serves both rows; it is created in the block posted from onViewCreated, and
     * showKeyboard reconfigures it for whichever row was tapped.
     */
    private lateinit var keyboard: NumberKeyboardPopup

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Maximum number of refunds, written by newInstance; it prefills the times field and is
        // the upper bound checked when OK is pressed.
        val refundTimes = arguments?.get(ARG_REFUND_TIMES) as Int
        view!!.findViewById<TextView>(R.id.refundTimesTv).text = refundTimes.toString()

        // Posted so the popup is built against a laid-out view, and the amount row (input type 0)
        // gets the keyboard first.
        view.post {
            keyboard = NumberKeyboardPopup(view!!.findViewById<TextView>(R.id.refundMoneyTv))
            showKeyboard(
                view!!.findViewById(R.id.refundMoneyTv),
                0,
                view!!.findViewById<LinearLayout>(R.id.refundMoneyLl)
            )
        }

        view!!.findViewById<LinearLayout>(R.id.refundMoneyLl).setOnClickListener {
            showKeyboard(
                view!!.findViewById(R.id.refundMoneyTv),
                0,
                view!!.findViewById<LinearLayout>(R.id.refundMoneyLl)
            )
        }
        view!!.findViewById<LinearLayout>(R.id.refundTimesLl).setOnClickListener {
            showKeyboard(
                view!!.findViewById(R.id.refundTimesTv),
                1,
                view!!.findViewById<LinearLayout>(R.id.refundTimesLl)
            )
        }

        view!!.findViewById<ImageButton>(R.id.closeIb).setOnClickListener {
            activity?.onBackPressed()
        }

        view!!.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            activity?.onBackPressed()
        }
        view!!.findViewById<Button>(R.id.okBtn).setOnClickListener {
            val keyboardNumber = view!!.findViewById<TextView>(R.id.refundMoneyTv).text.toString()
            val times = view!!.findViewById<TextView>(R.id.refundTimesTv).text.toString()
            // Checks run in order and stop at the first failure, so an empty amount is reported
            // even when the count is also wrong.
            if (keyboardNumber.isEmpty()) {
                showToast(getString(R.string.please_input_correct_money))
            } else if (times.isEmpty()) {
                showToast(getString(R.string.please_input_correct_times))
            } else if (NumberUtil.parseDecimal(times).compareTo(BigDecimal.ZERO) == 0 || times.toInt() > refundTimes) {
                showToast(getString(R.string.please_input_correct_refund_times))
            } else {
                // Only emptiness was checked for the amount, so it is forwarded exactly as typed.
                listener?.onRefund(keyboardNumber, times.toInt())
                activity?.onBackPressed()
            }
        }
    }

    fun setListener(listener: RefundListener) {
        this.listener = listener
    }

    // input type 0 is used for the refund amount, 1 for the refund times
    private fun showKeyboard(inputTv: TextView, keyboardType: Int, anchorView: View) {
        // Each call sets the input type, bound TextView and anchor of the single popup before
        // showing it, so the keyboard follows the row being edited.
        keyboard.setInputType(keyboardType)
        keyboard.bindInputView(inputTv)
        keyboard.setAnchorView(anchorView)
        keyboard.show()
    }

    companion object {
        const val ARG_REFUND_TIMES = "refundTimes"

        @JvmStatic
        fun newInstance(refundTimes: Int): PassProductInputFragment {
            // The count travels in the arguments Bundle rather than a field, so it is still there
            // when the framework re-creates the fragment.
            val bundle = Bundle()
            bundle.putInt(ARG_REFUND_TIMES, refundTimes)
            val fragment = PassProductInputFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
