/*
 * Takes a loaded drawable and copies its bitmap into a BitmapDrawable bound to the activity's
 * resources. It sets the bounds to a square of friend_list_game_icon_size pixels, then passes the
 * result on.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.sellerex.id.R
import com.sellerex.id.ui.binding.AssetLocation

internal class IconDrawableCallback(
    private val outer: AppIconAssetLoader,
    private val callback: (Drawable) -> Unit
) : (Drawable, AssetLocation) -> Unit {
    override fun invoke(drawable: Drawable, location: AssetLocation) {
        // If the context reference has been cleared, the drawable is dropped and the callback
        // never runs.
        val activity = outer.outer.contextRef.get()
        if (activity != null) {
            // A drawable that is not a BitmapDrawable gives null, so the callback is skipped.
            val icon = (drawable as? BitmapDrawable)?.let {
                BitmapDrawable(activity.resources, it.bitmap)
            }

            val iconSize = activity.resources.getDimensionPixelSize(
                R.dimen.friend_list_game_icon_size
            )
            icon?.bounds = Rect(0, 0, iconSize, iconSize)
            icon?.let(callback)
        }
    }
}
