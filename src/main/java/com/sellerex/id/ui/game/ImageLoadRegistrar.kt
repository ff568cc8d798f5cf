/*
 * Loads a named image asset through the shared localization service and hands only the drawable to
 * the callback.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import com.sellerex.id.SupercellId

object ImageLoadRegistrar: (String, (Drawable) -> Unit) -> Unit {
    override fun invoke(image: String, callback: (Drawable) -> Unit) {
        SupercellId.sharedServices.localization.loadAsset(image) { drawable, _ ->
            callback(drawable)
        }
    }
}
