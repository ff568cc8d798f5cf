/*
 * After a failed retry, shows the exception in the main activity's error dialog, or does nothing
 * when there is no main activity.
 */
package com.sellerex.id.ui.ingame.addfriends

import com.sellerex.id.ui.mainActivity

internal object FriendRequestsRetryErrorHandler : (IngameFriendRequestsFragment, Exception) -> Unit {

    override fun invoke(fragment: IngameFriendRequestsFragment, e: Exception) {
        fragment.mainActivity()?.showErrorDialog(e)
    }
}
