/*
 * Sets the loaded drawable as the weakly held layout's mask and ignores the asset location; it
 * does nothing once the layout is gone.
 */
package com.sellerex.id.view

import android.graphics.drawable.Drawable

import com.sellerex.id.ui.binding.AssetLocation

import java.lang.ref.WeakReference

class MaskApplier(private val reference: WeakReference<MaskedFrameLayout>) : (Drawable, AssetLocation) -> Unit {
    override fun invoke(drawable: Drawable, assetLocation: AssetLocation) {
        reference.get()?.setMask(drawable)
    }
}
