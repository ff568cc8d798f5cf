package com.sellerex.id.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat

/**
 * Activity root that records the system window insets and passes them on to its callbacks.
 */
class RootFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface InsetsCallback {
        fun onInsetsChanged(systemWindowInsets: Rect)
    }

    val systemWindowInsets = Rect()
    internal val insetsCallbacks = LinkedHashSet<InsetsCallback>()

    init {
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            systemWindowInsets.set(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
            post(InsetsDispatcher(this))
            insets
        }
    }

    /** A child's layout change sends the current insets again: the callbacks lay out by both. */
    val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> post(InsetsDispatcher(this)) }

    /**
     * A new callback gets the current insets on the next main-thread pass.
     */
    fun addInsetsCallback(callback: InsetsCallback) {
        insetsCallbacks.add(callback)
        post(InsetsDispatcher(this))
    }

    fun removeInsetsCallback(callback: InsetsCallback) {
        insetsCallbacks.remove(callback)
    }
}
