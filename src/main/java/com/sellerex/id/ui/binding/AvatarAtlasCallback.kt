/*
 * Renders a named avatar in an ImageView once the shared portrait atlas drawable has loaded,
 * cutting the avatar out of the atlas over a gradient background via
 * BitmapUtils.getAvatarDrawable. It draws only while it is still the callback registered for the
 * view, so a later request for the same view wins over this one.
 */
package com.sellerex.id.ui.binding

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.BitmapUtils
import java.lang.ref.WeakReference

internal class AvatarAtlasCallback(
        private val imageView: ImageView,
        private val viewRef: WeakReference<ImageView>,
        private val avatar: AvatarElements,
        private val animate: Boolean
) : (Any?, AssetLocation) -> Unit {
    override fun invoke(value: Any?, location: AssetLocation) {
        // The cast throws if the loader delivers null or anything that is not a Drawable.
        val portraitAtlas = value as Drawable
        viewRef.get()?.let { view ->
            if (this == getImageViewCallbacks()[view]) {
                val resources = imageView.resources
                BitmapUtils.getAvatarDrawable(
                        avatarAtlas = portraitAtlas,
                        name = avatar.name,
                        colorGradientStart = avatar.background.startColor,
                        colorGradientEnd = avatar.background.endColor,
                        resources = resources
                )?.let {
                    view.setImageDrawable(it)
                    // Only assets fetched externally fade in. The view's current alpha is the
                    // target, so a view at 0.5 animates from 0 to 0.5 over 300 ms.
                    if (animate && location == AssetLocation.EXTERNAL) {
                        val alphaTo = view.alpha
                        view.alpha = 0f
                        view.animate().alpha(alphaTo).setDuration(300).start()
                    }
                } ?: view.setAvatarImage(null, animate)
            }
        }
    }
}
