/*
 * Runs the callback with the stored view and index when a touch ends. It consumes DOWN so that
 * Android delivers the later UP; all other actions return false.
 */
package com.sellerex.id.ui.profile_v1

import android.view.MotionEvent
import android.view.View

internal class ViewTouchListener(val view: View, val index: Int, val callback: ((View, Int) -> Unit)?) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean =
            when {
                event.action == MotionEvent.ACTION_UP -> {
                    callback?.invoke(this.view, index)
                    true
                }
                event.action == MotionEvent.ACTION_DOWN -> true
                else -> false
            }
}
