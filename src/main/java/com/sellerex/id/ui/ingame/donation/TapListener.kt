/*
 * Wraps DismissTouchListener. Every event goes to it first, and an up event close to the down
 * point is reported as a click instead.
 */
package com.sellerex.id.ui.ingame.donation

import android.view.MotionEvent
import android.view.View
import com.sellerex.id.util.DensityValues

class TapListener(
  view: View,
  onDismiss: () -> Unit,
  private val onClick: (View) -> Unit) : View.OnTouchListener {

  private val gestureDetector = DismissTouchListener(view, onDismiss)

  private var downX = 0f
  private var downY = 0f

  override fun onTouch(v: View, event: MotionEvent?): Boolean {
    event ?: return false
    val handled = gestureDetector.onTouch(v, event)

    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        downX = event.x
        downY = event.y
      }
      MotionEvent.ACTION_UP -> {
        val dx = event.x - downX
        val dy = event.y - downY
        // Releases within 10 dp of the press point count as a tap.
        val r = DensityValues.density * 10

        // Squared distances are compared: at density 2, r is 20 px, so dx 12 and dy 15 give 369 ≤
        // 400, which counts as a tap.
        if (dx * dx + dy * dy <= r * r) {
          onClick(v)
          return true
        }
      }
    }

    return handled
  }
}
