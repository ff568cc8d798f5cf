/*
 * Error callback that discards the exception.
 */
package com.sellerex.id.util.donation

internal object IgnoreErrorHandler : (Exception) -> Unit {
    override fun invoke(error: Exception) {
    }
}
