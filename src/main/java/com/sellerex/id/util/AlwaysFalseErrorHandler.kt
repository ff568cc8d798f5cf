/*
 * Error handler that ignores the exception and always answers false.
 */
package com.sellerex.id.util

object AlwaysFalseErrorHandler : (Exception) -> Boolean {
    override fun invoke(error: Exception): Boolean {
        return false
    }
}
