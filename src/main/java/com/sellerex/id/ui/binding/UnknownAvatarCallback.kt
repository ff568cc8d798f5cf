/*
 * Shows the unknown-user placeholder in an ImageView once it has loaded, if this is still the
 * view's registered callback. A BitmapDrawable is turned into a rounded drawable by BitmapUtils,
 * with the same colour constant passed for both colour arguments, and fades in if it was fetched
 * externally. Any other drawable type clears the image instead.
 */
package com.sellerex.id.ui.binding

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.sellerex.id.util.BitmapUtils
import java.lang.ref.WeakReference

internal class UnknownAvatarCallback(
        private val imageView: ImageView,
        private val viewRef: WeakReference<ImageView>,
        private val animate: Boolean
) : (Any?, AssetLocation) -> Unit {
    override fun invoke(value: Any?, location: AssetLocation) {
        // The cast throws on null or on a value that is not a Drawable.
        val unknown = value as Drawable
        viewRef.get()?.let { view ->
            if (this == getImageViewCallbacks()[view]) {
                if (unknown is BitmapDrawable) {
                    val bitmap = unknown.bitmap
                    val resources = imageView.resources
                    view.setImageDrawable(BitmapUtils.createRoundedDrawable(bitmap, 0xFFE9E9E9.toInt(), 0xFFE9E9E9.toInt(), resources))
                    if (animate && location == AssetLocation.EXTERNAL) {
                        val alphaTo = view.alpha
                        view.alpha = 0f
                        view.animate().alpha(alphaTo).setDuration(300L).start()
                    }
                } else {
                    view.setImageDrawable(null)
                }
            }
        }
    }
}
