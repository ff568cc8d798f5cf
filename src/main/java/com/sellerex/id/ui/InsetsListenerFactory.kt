/*
 * Creates a fresh WindowInsetsListener per call, which reaches the activity through this factory.
 */
package com.sellerex.id.ui

internal class InsetsListenerFactory(internal val activity: MainActivity) : () -> WindowInsetsListener {
    override fun invoke(): WindowInsetsListener {
        return WindowInsetsListener(this)
    }
}
