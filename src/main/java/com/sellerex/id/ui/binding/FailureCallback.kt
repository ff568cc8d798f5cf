/*
 * On any exception, clears the client's fetchJob and then reports failure by calling errorCallback
 * with false.
 */
package com.sellerex.id.ui.binding

import android.util.Log

class FailureCallback(private val client: RemoteAssetClient, private val errorCallback: (Boolean) -> Unit): (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        Log.getStackTraceString(exception)
        client.fetchJob = null
        errorCallback(false)
    }
}
