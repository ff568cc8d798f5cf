/*
 * When a bitmap load fails, hands a null bitmap to the owner, which then shows the unknown-user
 * placeholder.
 */
package com.sellerex.id.ui.binding

import android.widget.ImageView

internal class AvatarErrorCallback(private val owner: RoundedAvatarCallback) : (ImageView, Exception) -> Unit {
    override fun invoke(view: ImageView, error: Exception) {
        owner.showBitmap(null, AssetLocation.CACHE)
    }
}
