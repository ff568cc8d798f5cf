package com.sellerex.id.ui.ingame.addfriends

import android.view.View
import androidx.core.app.ShareCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

internal class ShareInviteClickListener(private val fragment: IngameAddFriendsFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // While sharing is marked, taps are ignored, so a second chooser cannot open
        // before then.
        if (fragment.sharing) return

        SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Share invite")

        val inviteLink = SupercellId.sharedServices.profile.value?.resolvedProfile?.universalLink
        if (inviteLink != null) {
            // Sharing is marked before the chooser starts. Without an invite link nothing is
            // marked and nothing opens. A missing localized title falls back to an empty string.
            fragment.sharing = true
            fragment.mainActivity()?.let {
                ShareCompat.IntentBuilder.from(it).setType("text/plain")
                        .setChooserTitle(SupercellId.sharedServices.localization.getLocalizedString("account_invite_friends_share_title"))
                        .setText(inviteLink)
                        .startChooser()
            }
        }
    }
}
