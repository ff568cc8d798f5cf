/*
 * Applies the loaded avatar image name only while the fragment is still added, using an empty name
 * when any link is null.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.util.donation.ProfileState

internal class ProfileLoadCallback(private val fragment: ProfilePicEditorFragment) : (ProfileState?) -> Unit {
    override fun invoke(profileState: ProfileState?) {
        if (fragment.isAdded) {
            val avatarName = profileState?.resolvedProfile?.avatarImage ?: ""
            fragment.applyProfileAvatar(avatarName)
        }
    }
}
