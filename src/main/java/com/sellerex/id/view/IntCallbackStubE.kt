/*
 * Accepts an Int progress value and does nothing with it.
 */
package com.sellerex.id.view

private object IntCallbackStubE : (Int) -> Unit {
    override fun invoke(progress: Int) {
    }
}
