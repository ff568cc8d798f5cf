/*
 * Applies a profile state to the profile screen: toggles content against the progress bar, sets
 * the online indicator and text, loads the avatar, sets the name and finally refreshes the
 * add-friends button.
 */
package com.sellerex.id.ui.profile

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.donation.ProfileState
import com.sellerex.id.view.WidthAdjustingMultilineTextView

internal class ProfileContentUpdater(private val fragment: ProfileFragment) : Function1<ProfileState?, Unit> {

    override fun invoke(profileState: ProfileState?) {
        val profile = profileState?.resolvedProfile

        // Content shows whenever a profile exists. A null state or null profile shows the
        // progress bar instead.
        if (profile != null) {
            fragment.view?.findViewById<View>(R.id.profile_content)?.visibility = View.VISIBLE
            fragment.view?.findViewById<FrameLayout>(R.id.profile_progress_bar)?.visibility = View.GONE
        } else {
            fragment.view?.findViewById<View>(R.id.profile_content)?.visibility = View.GONE
            fragment.view?.findViewById<FrameLayout>(R.id.profile_progress_bar)?.visibility = View.VISIBLE
        }

        // Enabled unless the profile forces offline status; with no profile it stays enabled.
        fragment.view?.findViewById<ImageView>(R.id.online_status_indicator)?.isEnabled = !(profile?.forcedOfflineStatus ?: false)
        // The status text needs both a profile and no forced offline status.
        fragment.view?.findViewById<TextView>(R.id.online_status_text)?.visibility = if (profile != null && !profile.forcedOfflineStatus) View.VISIBLE else View.GONE
        // A missing profile or avatar passes an empty string to the loader.
        fragment.view?.findViewById<ImageView>(R.id.profile_image)?.let { ImageLoader.loadAvatar(profile?.avatarImage ?: "", it, fragment.resources) }
        // Falls back to the configured game account nickname when there is no profile or no name.
        fragment.view?.findViewById<WidthAdjustingMultilineTextView>(R.id.profile_name)?.text = profile?.name ?: SupercellId.sharedServices.config.gameAccountNickname
        ProfileFragment.updateAddFriendsButton(fragment)
    }
}
