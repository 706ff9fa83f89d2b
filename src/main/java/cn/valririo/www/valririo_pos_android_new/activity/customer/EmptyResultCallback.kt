/*
 * A dialog callback whose three handlers all do nothing; the gift package screen's network warning
 * dialog uses it when no follow-up action is needed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer

import android.content.Intent
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

class EmptyResultCallback : BaseDialogFragment.DialogCallback {
    override fun onResult(data: Intent) {}
    override fun onConfirmCancel() {}
    override fun onSkipCancel() {}
}
