/*
 * Function wrapper that starts the activity's panel change animation when invoked.
 */
package com.sellerex.id.ui

internal class PanelChangeCallback(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.animatePanelChange()
    }

}
