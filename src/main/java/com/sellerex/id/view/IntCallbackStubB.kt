/*
 * Accepts an Int progress value and does nothing with it.
 */
package com.sellerex.id.view

private object IntCallbackStubB : (Int) -> Unit {
    override fun invoke(progress: Int) {
    }
}
