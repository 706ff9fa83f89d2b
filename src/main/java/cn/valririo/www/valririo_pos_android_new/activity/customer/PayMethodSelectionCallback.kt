/*
 * A pay method picker callback that returns true from both checks, so any pay method position can
 * be selected.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer

import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayMethodAdapter

class PayMethodSelectionCallback : PayMethodAdapter.PositionChecker {
    override fun canSelect(position: Int): Boolean = true
    override fun onPositionSelected(position: Int): Boolean = true
}
