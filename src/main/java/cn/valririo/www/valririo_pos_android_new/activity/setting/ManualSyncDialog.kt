/*
 * Lets the user pick which groups of data to sync by hand, and passes the choice on through the
 * shared EncryptedDbHelper.syncEntities collection. onCreateDialog inflates the layout, sends
 * clicks on buttons and rows to onClick, and attaches this object as the check listener on all
 * four boxes. onCheckedChanged keeps the select-all box in line with the three group boxes. When
 * OK is pressed, onClick rebuilds syncEntities from the checked groups and only then calls
 * onResult, so code that reads syncEntities afterwards sees the new selection.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import cn.valririo.www.database.EncryptedDbHelper
import cn.valririo.www.http.AccountSyncer
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.refactor.library.SmoothCheckBox
import kotlinx.android.synthetic.main.pop_manual_sync.*

class ManualSyncDialog : BaseDialogFragment(), View.OnClickListener, SmoothCheckBox.OnCheckedChangeListener {
    // Each row forwards to its box's performClick, so a tap anywhere on the row acts like a tap on
    // the box itself.
    override fun onClick(v: View?) {
        when (v?.id) {
            // Close and cancel both dismiss the dialog and report onSkipCancel, leaving
            // syncEntities untouched.
            R.id.close_ib, R.id.cancel_btn -> {
                dismiss()
                callback?.onSkipCancel()
            }
            R.id.ok_btn -> {
                // This runs before the empty-selection check, so pressing OK with nothing checked
                // leaves syncEntities empty and keeps the dialog open with a warning.
                EncryptedDbHelper.syncEntities.clear()

                if (!dialog.product_cb.isChecked && !dialog.promotion_cb.isChecked && !dialog.user_cb.isChecked) {
                    showShortToastText(getString(R.string.select_sync_data_warning))
                    return
                }

                // When all three groups are checked, their lists are added in the order product,
                // promotion, user.
                if (dialog.product_cb.isChecked) {
                    EncryptedDbHelper.syncEntities.addAll(AccountSyncer.getProductClasses())
                }

                if (dialog.promotion_cb.isChecked) {
                    EncryptedDbHelper.syncEntities.addAll(AccountSyncer.getPromotionClasses())
                }

                if (dialog.user_cb.isChecked) {
                    EncryptedDbHelper.syncEntities.addAll(AccountSyncer.getUserClasses())
                }

                // onResult gets null because the selection itself is carried in syncEntities, not
                // in the argument.
                dismiss()
                callback?.onResult(null)
            }
            R.id.all_select_ll -> {
                dialog.all_select_cb.performClick()
            }
            R.id.product_ll -> {
                dialog.product_cb.performClick()
            }
            R.id.promotion_ll -> {
                dialog.promotion_cb.performClick()
            }
            R.id.user_ll -> {
                dialog.user_cb.performClick()
            }
        }
    }

    override fun onCheckedChanged(checkBox: SmoothCheckBox?, isChecked: Boolean) {
        // Detach listeners while updating the boxes so the changes below do not re-enter this method
        bindCheckListeners(dialog, null)

        // This stays false unless the change just made leaves all three group boxes checked.
        var needCheckAll = false

        when (checkBox?.id) {
            // Select-all copies its new state to each group box.
            R.id.all_select_cb -> {
                if (isChecked) {
                    dialog.product_cb.isChecked = true
                    dialog.promotion_cb.isChecked = true
                    dialog.user_cb.isChecked = true
                } else {
                    dialog.product_cb.isChecked = false
                    dialog.promotion_cb.isChecked = false
                    dialog.user_cb.isChecked = false
                }
            }
            R.id.product_cb -> {
                // For example, if promotion and user are already checked and product is turned on,
                // select-all gets ticked; turning any group off clears select-all.
                if (isChecked && dialog.promotion_cb.isChecked && dialog.user_cb.isChecked) {
                    needCheckAll = true
                }

                dialog.all_select_cb.isChecked = needCheckAll
            }
            R.id.promotion_cb -> {
                if (isChecked && dialog.product_cb.isChecked && dialog.user_cb.isChecked) {
                    needCheckAll = true
                }

                dialog.all_select_cb.isChecked = needCheckAll
            }
            R.id.user_cb -> {
                if (isChecked && dialog.product_cb.isChecked && dialog.promotion_cb.isChecked) {
                    needCheckAll = true
                }

                dialog.all_select_cb.isChecked = needCheckAll
            }
        }

        // Listeners go back on only after the updates, so the next change the user makes is
        // handled again.
        bindCheckListeners(dialog, this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The `!!` on activity throws if the fragment is not attached when the dialog is created.
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.pop_manual_sync, null, false))

        dialog.close_ib.setOnClickListener(this)
        dialog.cancel_btn.setOnClickListener(this)
        dialog.ok_btn.setOnClickListener(this)

        dialog.all_select_ll.setOnClickListener(this)
        dialog.product_ll.setOnClickListener(this)
        dialog.promotion_ll.setOnClickListener(this)
        dialog.user_ll.setOnClickListener(this)

        bindCheckListeners(dialog, this)

        return dialog
    }

    // Passing null detaches all four boxes at once, which lets onCheckedChanged change them
    // without re-entering itself.
    private fun bindCheckListeners(dialog: Dialog, onCheckedChangeListener: SmoothCheckBox.OnCheckedChangeListener?) {
        dialog.all_select_cb.setOnCheckedChangeListener(onCheckedChangeListener)
        dialog.product_cb.setOnCheckedChangeListener(onCheckedChangeListener)
        dialog.promotion_cb.setOnCheckedChangeListener(onCheckedChangeListener)
        dialog.user_cb.setOnCheckedChangeListener(onCheckedChangeListener)
    }

}
