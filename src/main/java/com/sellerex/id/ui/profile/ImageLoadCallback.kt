/*
 * Copies a loaded bitmap asset into a new BitmapDrawable tied to the adapter's current resources
 * and sizes it to a square of the game-icon dimension before handing it on. Nothing is delivered
 * if the context is gone or the asset is not a bitmap.
 */
package com.sellerex.id.ui.profile

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.sellerex.id.R
import com.sellerex.id.ui.binding.AssetLocation

internal class ImageLoadCallback(private val outer: ImageLoaderAdapter, private val callback: (BitmapDrawable) -> Unit)
    : ((Drawable, AssetLocation) -> Unit) {

    override fun invoke(drawable: Drawable, location: AssetLocation) {
        outer.adapter.contextRef.get()?.let { context ->
            val drawable = (drawable as? BitmapDrawable)?.let {
                BitmapDrawable(context.resources, it.bitmap)
            }

            val size = context.resources.getDimensionPixelSize(R.dimen.friend_list_game_icon_size)

            drawable?.bounds = Rect(0, 0, size, size)

            drawable?.let(callback)
        }
    }

}
