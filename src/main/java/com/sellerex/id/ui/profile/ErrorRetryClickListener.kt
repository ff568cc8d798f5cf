package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.SupercellId

/**
 * The retry button of the friends list's error row: loads the friends again.
 */
internal object ErrorRetryClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        SupercellId.sharedServices.friends.getFriends()
    }
}
