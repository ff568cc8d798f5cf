/*
 * Shows the exception in the main activity's error dialog, and does nothing when mainActivity()
 * returns null for the fragment.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.ui.mainActivity

internal class ErrorHandler(private val fragment: FriendsFragment) : Function1<Exception, Unit> {

    override fun invoke(value: Exception) {
        fragment.mainActivity()?.showErrorDialog(value)
    }
}
