/*
 * Shows a date picker dialog that starts from a date passed in the arguments, or from today when
 * none is given, and reports the picked date through callback. newInstance packs title, date and
 * desc into the arguments. onCreateDialog parses the date into year, month and day, builds the
 * views, restyles the picker's dividers and maps Enter and Escape to the OK and cancel buttons. OK
 * sends an Intent whose "date" extra is the picked date formatted by DateUtils.getDateStr. Close
 * or cancel calls onConfirmCancel instead, and both paths dismiss first.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.labelprint

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import cn.valririo.www.log.LogUtil2
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.util.DateUtils
import java.util.Calendar

/**
 * 描述: 选择日期
 */
class SelectDateDialog : BaseDialogFragment(), View.OnClickListener {

    private lateinit var datePicker: DatePicker

    /**
     * These are defaults only; onCreateDialog always overwrites them before the picker uses them.
     * month is 0-based, as DatePicker expects.
     */
    private var year = 1991
    private var month = 0
    private var day = 1

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_iv, R.id.cancel_btn -> {
                dismiss()
                callback?.onConfirmCancel()
            }
            R.id.ok_btn -> {
                dismiss()
                // run returns putExtra's result, which is the Intent itself, so the callback
                // receives an Intent carrying the string under "date".
                callback?.onResult(Intent().run {
                    putExtra("date", getSelectedDate())
                })
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        var date: String? = arguments?.getString("date")

        val title = arguments?.getString("title")
        val desc = arguments?.getString("desc")
        // A missing or empty date falls back to the current day, in the same string form that
        // DateUtils produces.
        if (TextUtils.isEmpty(date)) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            date = DateUtils.getDateStr(calendar)
            LogUtil2.logError("chl", "dateTime ==" + date)
        }

        // Expects at least three '-'-separated integer parts with the year first; fewer parts or
        // non-digits throw. The month part is 1-based, so "3" becomes 2 here.
        date!!.split('-').let {
            year = it[0].toInt()
            month = it[1].toInt() - 1
            day = it[2].toInt()
        }

        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.dialog_select_date, null).also {
            datePicker = it.findViewById(R.id.date_picker)
            // The content view is set before the findViewById calls below, because those calls
            // search the dialog's content.
            dialog.setContentView(it)
        }

        dialog.findViewById<TextView>(R.id.title_tv).setText(R.string.select_date)
        dialog.findViewById<ImageView>(R.id.close_iv).setOnClickListener(this)
        dialog.findViewById<Button>(R.id.cancel_btn).setOnClickListener(this)
        dialog.findViewById<Button>(R.id.ok_btn).setOnClickListener(this)

        styleDividers(datePicker)
        // updateDate takes the 0-based month parsed above.
        datePicker.updateDate(year, month, day)

        if (!title.isNullOrEmpty()) {
            dialog.findViewById<TextView>(R.id.title_tv).text = title
        }

        // The description line is hidden when desc is null or empty.
        if (desc.isNullOrEmpty()) {
            dialog.findViewById<TextView>(R.id.desc_tv).visibility = View.GONE
        } else {
            dialog.findViewById<TextView>(R.id.desc_tv).text = desc
            dialog.findViewById<TextView>(R.id.desc_tv).visibility = View.VISIBLE
        }

        dialog.setContentView(contentView)


        // Buttons are looked up in the dialog's content view
        dialog.setOnKeyListener { dialogInterface, i, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                // Only key-down is handled, so one press triggers one click. Enter acts as OK and
                // Escape as cancel, and both return true to consume the key.
                if (i == KeyEvent.KEYCODE_ENTER) {
                    contentView.findViewById<Button>(R.id.ok_btn)?.performClick()
                    return@setOnKeyListener true
                }

                if (i == KeyEvent.KEYCODE_ESCAPE) {
                    contentView.findViewById<Button>(R.id.cancel_btn)?.performClick()
                    return@setOnKeyListener true
                }
            }
            // Other keys and key-up events return false and fall through to the dialog's default
            // handling, such as Back.
            return@setOnKeyListener false
        }

        return dialog
    }

    override fun onResume() {
        super.onResume()
        dialog.window!!.setLayout(getDimen(R.dimen.dialog_width_warning), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun styleDividers(datePicker: DatePicker) {
        // Assumes the spinner layout: the picker's first child is a LinearLayout whose first child
        // holds one NumberPicker per field. Any other layout fails these casts with
        // ClassCastException.
        val child = datePicker.getChildAt(0) as LinearLayout
        (child.getChildAt(0) as LinearLayout).let { mSpinners ->
            for (i in 0 until mSpinners.childCount) {
                val numberPicker = mSpinners.getChildAt(i) as NumberPicker
                // Sets the private mSelectionDivider field by reflection to a gray ColorDrawable
                // and stops at the first match. When no field has that name, the picker is left
                // unchanged.
                val declaredFields = NumberPicker::class.java.declaredFields
                for (field in declaredFields) {
                    if (field.name == "mSelectionDivider") {
                        field.isAccessible = true
                        try {
                            field[numberPicker] = ColorDrawable(Color.parseColor("#BBBBBB"))
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                        } catch (e: Resources.NotFoundException) {
                            e.printStackTrace()
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                        }
                        break
                    }
                }
            }
        }
    }

    private fun getSelectedDate(): String {
        // The Calendar starts at the current instant, so only year, month and day come from the
        // picker; the time of day is the current clock time, and DateUtils.getDateStr decides
        // whether it appears.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, datePicker.year)
        calendar.set(Calendar.MONTH, datePicker.month)
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
        return DateUtils.getDateStr(calendar)
    }


    companion object Factory {
        /**
         * Any argument may be null. A null date means today, a null title keeps the default title,
         * and a null desc hides the description.
         */
        fun newInstance(title: String?, date: String?, desc: String?): SelectDateDialog {
            return SelectDateDialog().also {
                it.arguments = Bundle().apply {
                    putString("date", date)
                    putString("title", title)
                    putString("desc", desc)
                }
            }
        }
    }
}
