/*
 * Function object that asks the shared localization service to load the asset named by key and
 * passes the drawable on, wrapped in DrawableCallback.
 */
package com.sellerex.id.ui.game.donate

import android.graphics.drawable.Drawable
import com.sellerex.id.SupercellId

internal object CallbackRegistrar : (String, (Drawable) -> Unit) -> Unit {

    override fun invoke(key: String, callback: (Drawable) -> Unit) {
        SupercellId.sharedServices.localization.loadAsset(key, DrawableCallback(callback))
    }
}
