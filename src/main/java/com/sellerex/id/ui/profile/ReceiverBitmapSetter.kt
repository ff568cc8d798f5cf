/*
 * Stores a bitmap as a logo layer's pending bitmap; stateless, so one shared instance serves every
 * caller.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.ui.profile.LogoVideoView.LogoRenderer.GameLogoLayer

import android.graphics.Bitmap

/**
 * Set the receiver's pending bitmap.
 */
internal object ReceiverBitmapSetter : (GameLogoLayer, Bitmap) -> Unit {
    override fun invoke(layer: GameLogoLayer, bitmap: Bitmap) {
        layer.pendingBitmap = bitmap
    }
}
