package com.sellerex.id.util

import android.view.View
import com.sellerex.id.view.RootFrameLayout

/**
 * Insets callbacks are registered only while the view is attached, so a detached view leaves no
 * callback behind.
 */
abstract class RootFrameLayoutAttachListener : View.OnAttachStateChangeListener, RootFrameLayout.InsetsCallback {

    /**
     * The root layout this listener is registered with while the view is attached.
     */
    var rootLayout: RootFrameLayout? = null
        private set

    /**
     * Unregisters first, then clears the reference so the next attach looks up the current root.
     */
    override fun onViewDetachedFromWindow(view: View) {
        rootLayout?.removeInsetsCallback(this)
        rootLayout = null
    }

    override fun onViewAttachedToWindow(view: View) {
        val layout = ViewUtils.findRootFrameLayout(view)
        rootLayout = layout
        layout?.addInsetsCallback(this)
    }

}
