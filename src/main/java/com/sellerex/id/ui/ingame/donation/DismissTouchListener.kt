package com.sellerex.id.ui.ingame.donation

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.min

/**
 * Swipe to dismiss: the card follows a sideways drag and fades with the distance. Released past a
 * third of its width, or flung sideways, it slides out and onDismiss runs; otherwise it moves back.
 */
class DismissTouchListener(
  private val view: View,
  private val onDismiss: () -> Unit) : View.OnTouchListener {

  private val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
  private val minFlingVelocity = ViewConfiguration.get(view.context).scaledMinimumFlingVelocity

  private var downX = 0f
  private var swiping = false
  private var velocityTracker: VelocityTracker? = null

  override fun onTouch(v: View, event: MotionEvent): Boolean {
    // Raw coordinates, because the view itself moves under the finger.
    val dx = event.rawX - downX
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        downX = event.rawX
        swiping = false
        velocityTracker?.recycle()
        velocityTracker = VelocityTracker.obtain().also { it.addMovement(event) }
      }
      MotionEvent.ACTION_MOVE -> {
        velocityTracker?.addMovement(event)
        if (!swiping && abs(dx) > touchSlop) {
          swiping = true
        }
        if (swiping) {
          view.translationX = dx
          view.alpha = 1f - min(1f, abs(dx) / maxOf(1, view.width))
        }
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        val tracker = velocityTracker
        tracker?.addMovement(event)
        tracker?.computeCurrentVelocity(1000)
        val velocityX = tracker?.xVelocity ?: 0f
        tracker?.recycle()
        velocityTracker = null

        if (swiping) {
          val fling = abs(velocityX) >= minFlingVelocity && velocityX * dx > 0
          if (event.actionMasked == MotionEvent.ACTION_UP && (abs(dx) > view.width / 3f || fling)) {
            view.animate().translationX(if (dx > 0) view.width.toFloat() else -view.width.toFloat())
                .alpha(0f).setDuration(150L).setListener(null).withEndAction { onDismiss() }.start()
          } else {
            view.animate().translationX(0f).alpha(1f).setDuration(150L).setListener(null).start()
          }
          return true
        }
      }
    }
    return swiping
  }
}
