/*
 * Accepts an Int progress value and does nothing with it.
 */
package com.sellerex.id.view

private object IntCallbackStubA : (Int) -> Unit {
    override fun invoke(progress: Int) {
    }
}
