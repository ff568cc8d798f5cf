/*
 * Passes each loaded drawable to the avatar view as its atlas, ignoring the asset location
 * argument.
 */
package com.sellerex.id.view

import android.graphics.drawable.Drawable
import com.sellerex.id.ui.binding.AssetLocation

internal class AvatarAtlasCallback(val avatarView: AvatarView) : (Drawable, AssetLocation) -> Unit {

    override fun invoke(drawable: Drawable, position: AssetLocation) {
        avatarView.setAtlas(drawable)
    }

}
