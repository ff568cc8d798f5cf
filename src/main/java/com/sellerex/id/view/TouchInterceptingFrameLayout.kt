package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Shows every touch aimed at it or its children to onInterceptTouchEvent first; the event is taken
 * from the children only when that callback returns true.
 */
class TouchInterceptingFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var onInterceptTouchEvent: ((TouchInterceptingFrameLayout, MotionEvent) -> Boolean)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        onInterceptTouchEvent?.invoke(this, ev) ?: super.onInterceptTouchEvent(ev)
}
