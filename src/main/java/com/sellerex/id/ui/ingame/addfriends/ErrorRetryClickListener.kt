package com.sellerex.id.ui.ingame.addfriends

import android.view.View
import com.sellerex.id.SupercellId

/** Loads the friend requests again after an error. */
internal object ErrorRetryClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.friends.getFriends()
    }
}
