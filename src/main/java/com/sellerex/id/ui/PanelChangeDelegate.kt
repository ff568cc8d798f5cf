/*
 * Function wrapper that forwards each invocation to the activity's animatePanelChange.
 */
package com.sellerex.id.ui

internal class PanelChangeDelegate(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.animatePanelChange()
    }

}
