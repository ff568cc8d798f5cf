/*
 * Stateless singleton function object that forwards an error to the given main activity's error
 * dialog.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.ui.MainActivity

internal object ActivityErrorCallback : (MainActivity, Exception) -> Unit {
    override fun invoke(activity: MainActivity, error: Exception) {
        activity.showErrorDialog(error)
    }
}
