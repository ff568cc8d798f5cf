/*
 * Touch callback for the intercepting layout: any event makes the region selection fragment clear
 * focus, and it always answers false, whatever the event.
 */
package com.sellerex.id.ui

import com.sellerex.id.view.TouchInterceptingFrameLayout

class OnTouchDismissListener(private val fragment: RegionSelectionFragment) : Function2<TouchInterceptingFrameLayout, Any?, Boolean> {

    override fun invoke(layout: TouchInterceptingFrameLayout, event: Any?): Boolean {
        this.fragment.clearFocus()
        return false
    }
}
