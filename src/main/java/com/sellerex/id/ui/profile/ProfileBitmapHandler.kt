/*
 * Takes a loaded drawable for a game logo layer, scales its bitmap in the background with
 * PowerOfTwoBitmapScaler, and hands the result to the layer on the UI thread.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.sellerex.id.ui.binding.AssetLocation
import com.sellerex.id.util.async
import com.sellerex.id.util.successUiWith

internal class ProfileBitmapHandler(
        private val holder: LogoVideoView.LogoRenderer.GameLogoLayer
) : Function2<Drawable, AssetLocation, Unit> {

    /**
     * Drawables that are not BitmapDrawable, or have no bitmap, are ignored; the location argument
     * is not read.
     */
    override fun invoke(drawable: Drawable, location: AssetLocation) {
        ((drawable as? BitmapDrawable)?.bitmap)?.let { bitmap ->
            async(PowerOfTwoBitmapScaler(bitmap)).successUiWith(
                    this.holder,
                    ReceiverBitmapSetter
            )
        }
    }
}
