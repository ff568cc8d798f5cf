package com.sellerex.id.ui.binding

/**
 * Ignores its Unit argument and always reports true.
 */
class SuccessCallback(private val successCallback: (Boolean) -> Unit): (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        successCallback(true)
    }
}
