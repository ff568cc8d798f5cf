/*
 * Shows a portrait cut from the portrait atlas on a gradient, and can slide a new avatar in from
 * one side. The atlas comes in asynchronously through AvatarAtlasCallback, which hands it to
 * setAtlas, while the portrait name and background come from setAvatar. Both paths end in
 * updateImage, which draws only once all three are known, so they may arrive in either order.
 * imageAnimationState reads ANIMATING from the moment a slide starts.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.sellerex.id.SupercellId
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.BitmapUtils

/**
 * The avatar being edited: a portrait from the remotely served portrait atlas on a background
 * gradient. A change can slide in from either side.
 */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    enum class Animation {
        NONE, FROM_LEFT, FROM_RIGHT
    }

    enum class ImageAnimationState {
        NONE, ANIMATING
    }

    /**
     * Set to ANIMATING by setAvatar when a slide starts.
     */
    var imageAnimationState = ImageAnimationState.NONE
    private var atlas: Drawable? = null
    private var avatarName: String? = null
    private var avatarBackground: AvatarBackground? = null

    init {
        if (!isInEditMode) {
            // Skipped in the layout editor, where the shared services are not available.
            SupercellId.sharedServices.localization.loadAsset("portraits.png", AvatarAtlasCallback(this))
        }
    }

    fun setAtlas(drawable: Drawable) {
        atlas = drawable
        updateImage()
    }

    /**
     * Shows the portrait on the background. The avatar's animation wins when both are given.
     */
    fun setAvatar(name: String, background: AvatarBackground, avatarAnimation: Animation, backgroundAnimation: Animation) {
        avatarName = name
        avatarBackground = background
        updateImage()

        val animation = if (avatarAnimation != Animation.NONE) avatarAnimation else backgroundAnimation
        if (animation != Animation.NONE) {
            imageAnimationState = ImageAnimationState.ANIMATING
            // Stops a slide still running, so the new start position and fade are not overridden
            // by the old animation.
            animate().cancel()
            // The slide starts half the view's width off to the side. For example, width 300 with
            // FROM_LEFT gives -300 / 2f = -150, so it starts 150 px to the left and moves to 0.
            translationX = (if (animation == Animation.FROM_LEFT) -width else width) / 2f
            alpha = 0f
            animate().translationX(0f).alpha(1f).setDuration(200).setListener(AvatarAnimationListener(this)).start()
        }
    }

    private fun updateImage() {
        // Each early return leaves the current image as it is until the missing piece arrives.
        val atlas = atlas ?: return
        val name = avatarName ?: return
        val background = avatarBackground ?: return
        setImageDrawable(BitmapUtils.getAvatarDrawable(atlas, name, background.startColor, background.endColor, resources))
    }
}
