/*
 * Adapts a one-argument drawable callback to the asset loader's two-argument form by dropping the
 * AssetLocation and passing on only the drawable.
 */
package com.sellerex.id.ui.game.donate

import android.graphics.drawable.Drawable
import com.sellerex.id.ui.binding.AssetLocation

internal class DrawableCallback(private val callback: (Drawable) -> Unit) : (Drawable, AssetLocation) -> Unit {

    override fun invoke(asset: Drawable, location: AssetLocation) {
        callback.invoke(asset)
    }
}
