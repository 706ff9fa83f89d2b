/*
 * Dialog callback whose methods all do nothing, for dialogs such as the network warning whose
 * outcome needs no handling.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer

import android.content.Intent
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

/**
 * 不做任何处理的对话框回调
 */
internal class NoOpResultListener : BaseDialogFragment.DialogCallback {
    override fun onResult(data: Intent) {}

    override fun onConfirmCancel() {}

    override fun onSkipCancel() {}
}
