/*
 * Handles a tap on one background swatch. It swaps the picker's selected position for this item's
 * and redraws both the old and new items. It then chooses a slide-in direction from how the
 * position moved, hands the background to the picker's onBackgroundSelected and plays a button
 * sound.
 */
package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer.SoundEffect
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.view.AvatarView

internal class BackgroundClickListener(
    private val adapter: ProfilePicEditorFragment.BackgroundPicker.BackgroundAdapter,
    private val background: AvatarBackground,
    private val fragment: ProfilePicEditorFragment.BackgroundPicker,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val previousSelectedPosition = fragment.selectedPosition
        fragment.selectedPosition = position

        // Skipped when the previous position is negative, meaning no earlier selection exists to
        // redraw.
        if(previousSelectedPosition >= 0) {
            fragment.updateSelection(previousSelectedPosition)
        }
        fragment.updateSelection(fragment.selectedPosition)

        // Animate in from the side of the newly selected item, mirrored for right-to-left layouts
        var playAnimation = AvatarView.Animation.NONE
        if(previousSelectedPosition != fragment.selectedPosition) {
            val swipeLeft = previousSelectedPosition > fragment.selectedPosition
            // Example, right-to-left layout: going from 4 to 1 gives swipeLeft true, which equals
            // isRTL true, so FROM_RIGHT; left-to-right gives FROM_LEFT.
            playAnimation = if(swipeLeft == SupercellId.sharedServices.config.isRTL) {
                AvatarView.Animation.FROM_RIGHT
            } else {
                AvatarView.Animation.FROM_LEFT
            }
        }

        fragment.onBackgroundSelected(background, playAnimation)
        SupercellId.sharedServices.soundPlayer.play(SoundEffect.BUTTON_01)
    }
}
