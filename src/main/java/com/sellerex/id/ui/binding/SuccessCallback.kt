/*
 * Ignores its Unit result and reports success by calling successCallback with true.
 */
package com.sellerex.id.ui.binding

class SuccessCallback(private val successCallback: (Boolean) -> Unit): (Unit) -> Unit {
    override fun invoke(result: Unit) {
        successCallback(true)
    }
}
