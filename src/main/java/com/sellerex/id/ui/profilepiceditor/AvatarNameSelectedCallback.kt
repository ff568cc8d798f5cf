/*
 * Applies a picked avatar name with the current background, animating only the avatar layer, then
 * stores the name on the fragment.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.view.AvatarView

internal class AvatarNameSelectedCallback(private val fragment: ProfilePicEditorFragment) : (String, AvatarView.Animation) -> Unit {
    override fun invoke(avatarName: String, playAnimation: AvatarView.Animation) {
        fragment.applyAvatar(avatarName, fragment.background, playAnimation, AvatarView.Animation.NONE)
        fragment.updateAvatarName(avatarName)
    }
}
