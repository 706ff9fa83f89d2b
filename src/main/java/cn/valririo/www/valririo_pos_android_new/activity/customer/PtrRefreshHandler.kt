/*
 * Disables pull-down refresh: checkCanDoRefresh returns false for every frame, and onRefreshBegin
 * does nothing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer

import android.view.View
import com.chanven.lib.cptr.PtrFrameLayout
import com.chanven.lib.cptr.PtrHandler

internal class PtrRefreshHandler : PtrHandler {
    override fun onRefreshBegin(frame: PtrFrameLayout) {

    }

    override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean = false
}
