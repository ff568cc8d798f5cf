/*
 * Error callback that discards every exception it receives.
 */
package com.sellerex.id.ui.game.donate

internal object IgnoreErrorHandler : (Exception) -> Unit {

    override fun invoke(p1: Exception) {
        // Errors are ignored
    }
}
