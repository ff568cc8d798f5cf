/*
 * Handles the share-invite tap by logging an analytics event and then opening the system share
 * chooser with the user's universal link as plain text. The fragment's sharing flag blocks repeat
 * taps.
 */
package com.sellerex.id.ui.invitefriends

import android.view.View
import androidx.core.app.ShareCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

internal class ShareInviteClickListener(private val fragment: InviteFriendsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // This listener only sets the flag and never clears it, so later taps return here until
        // something else resets it.
        if (fragment.sharing) {
            return
        }
        SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "Share invite")
        // With no profile or link nothing happens and the flag stays false. The flag is set before
        // the activity check, so a missing activity still leaves it true.
        SupercellId.sharedServices.profile.value?.resolvedProfile?.universalLink?.let { universalLink ->
            fragment.sharing = true
            fragment.mainActivity()?.let { activity ->
                val shareIntent = ShareCompat.IntentBuilder.from(activity)
                        .setType("text/plain")
                        .setChooserTitle(SupercellId.sharedServices.localization.getLocalizedText("account_invite_friends_share_title"))
                        .setText(universalLink)
                shareIntent.startChooser()
            }
        }
    }
}
