/*
 * Shows a loaded localized image in an ImageView. It skips the image if the view has been
 * collected or a newer request has replaced this callback in the view registry.
 */
package com.sellerex.id.ui.binding

import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.lang.ref.WeakReference

internal class ImageSrcCallback(
        private val viewRef: WeakReference<ImageView>,
        private val animate: Boolean
) : (Any?, AssetLocation) -> Unit {
    override fun invoke(value: Any?, location: AssetLocation) {
        val image = value as Drawable
        viewRef.get()?.let { view ->
            if (this == getImageViewCallbacks()[view]) {
                view.setImageDrawable(image)
                // Only externally fetched images fade in, going from 0 to the alpha the view had
                // before this call over 300 ms.
                if (animate && location == AssetLocation.EXTERNAL) {
                    val alphaTo = view.alpha
                    view.alpha = 0f
                    view.animate().alpha(alphaTo).setDuration(300L).start()
                }
            }
        }
    }
}
