/*
 * Turns any exception into a call to errorCallback with null.
 */
package com.sellerex.id.ui.binding

import android.util.Log

class ErrorLoggingCallback(private val errorCallback: (Nothing?) -> Unit): (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        Log.getStackTraceString(exception)
        errorCallback(null)
    }
}
