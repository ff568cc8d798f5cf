/*
 * Shows a bitmap as a circular drawable in an ImageView. The asset loader, through invoke, and the
 * URL load callbacks, through showBitmap, feed into the same path. That path draws only if this is
 * still the view's registered callback. A null bitmap, as after a failed load, calls
 * setAvatarImage(null), which replaces this callback with the unknown-user request.
 */
package com.sellerex.id.ui.binding

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import java.lang.ref.WeakReference

internal class RoundedAvatarCallback(
        private val imageView: ImageView,
        private val viewRef: WeakReference<ImageView>,
        private val animate: Boolean
) : (Any?, AssetLocation) -> Unit {
    override fun invoke(value: Any?, location: AssetLocation) {
        showBitmap(value as Bitmap?, location)
    }

    fun showBitmap(bitmap: Bitmap?, location: AssetLocation) {
        viewRef.get()?.let { view ->
            if (this == getImageViewCallbacks()[view]) {
                bitmap?.let {
                    RoundedBitmapDrawableFactory.create(imageView.resources, bitmap).also {
                        it.isCircular = true
                    }.apply {
                        view.setImageDrawable(this)
                        // As with the other image callbacks, only an EXTERNAL location fades the
                        // drawable in, from 0 back to the view's prior alpha.
                        if (animate && location == AssetLocation.EXTERNAL) {
                            val alphaTo = view.alpha
                            view.alpha = 0f
                            view.animate().alpha(alphaTo).setDuration(300L).start()
                        }
                    }
                } ?: view.setAvatarImage(null, animate)
            }
        }
    }
}
