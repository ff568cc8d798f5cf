/*
 * Hands the layout's current system window insets to each registered insets callback.
 */
package com.sellerex.id.view

internal class InsetsDispatcher(private val layout: RootFrameLayout) : Runnable {
    override fun run() {
        layout.insetsCallbacks.forEach { callback -> callback.onInsetsChanged(layout.systemWindowInsets) }
    }
}
