/*
 * Handles a tap on one avatar in the picker: it moves the picker's selected position to this item,
 * redraws the old and new items, picks a slide direction, then passes the avatar name to the
 * picker's onAvatarSelected and plays a button sound.
 */
package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer.SoundEffect
import com.sellerex.id.view.AvatarView

internal class AvatarClickListener(private val adapter: ProfilePicEditorFragment.AvatarPicker.AvatarAdapter,
                          private val avatarName: String,
                          private val fragment: ProfilePicEditorFragment.AvatarPicker,
                          private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val previousSelectedPosition = fragment.selectedPosition
        fragment.selectedPosition = position

        // A negative previous position means nothing was selected, so there is no old item to
        // redraw.
        if(previousSelectedPosition >= 0) {
            fragment.updateSelection(previousSelectedPosition)
        }
        fragment.updateSelection(fragment.selectedPosition)

        // Animate in from the side of the newly selected item, mirrored for right-to-left layouts
        var playAnimation = AvatarView.Animation.NONE
        if(previousSelectedPosition != fragment.selectedPosition) {
            val swipeLeft = previousSelectedPosition > fragment.selectedPosition
            // Example, left-to-right layout: going from 2 to 5 gives swipeLeft false, which equals
            // isRTL false, so FROM_RIGHT.
            playAnimation = if(swipeLeft == SupercellId.sharedServices.config.isRTL) {
                AvatarView.Animation.FROM_RIGHT
            } else {
                AvatarView.Animation.FROM_LEFT
            }
        }

        fragment.onAvatarSelected(avatarName, playAnimation)
        SupercellId.sharedServices.soundPlayer.play(SoundEffect.BUTTON_01)
    }
}
