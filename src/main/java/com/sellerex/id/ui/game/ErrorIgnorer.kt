/*
 * Exception handler that swallows every exception it is given.
 */
package com.sellerex.id.ui.game

internal object ErrorIgnorer : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        // Ignored
    }
}
