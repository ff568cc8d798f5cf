/*
 * Applies a picked background while keeping the current avatar name, animating only the background
 * layer and leaving the avatar still, then stores the background on the fragment.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.view.AvatarView

internal class BackgroundSelectedCallback(private val fragment: ProfilePicEditorFragment) : (AvatarBackground, AvatarView.Animation) -> Unit {
    override fun invoke(background: AvatarBackground, playAnimation: AvatarView.Animation) {
        fragment.applyAvatar(fragment.avatarName, background, AvatarView.Animation.NONE, playAnimation)
        fragment.updateBackground(background)
    }
}
