package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId
import java.util.TimerTask

/**
 * Reloads the friends list; the friends tab runs it on a timer while it is resumed.
 */
internal class FriendsRefreshTask : TimerTask() {
    override fun run() {
        SupercellId.sharedServices.friends.getFriends()
    }
}
