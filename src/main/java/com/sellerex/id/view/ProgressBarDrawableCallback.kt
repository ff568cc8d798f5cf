/*
 * Delivers a loaded drawable, tagged with this key, to a progress bar held only weakly; if the bar
 * has been collected, get() is null and the drawable is dropped.
 */
package com.sellerex.id.view

import android.graphics.drawable.Drawable
import com.sellerex.id.ui.binding.AssetLocation
import java.lang.ref.WeakReference

internal class ProgressBarDrawableCallback(
    val key: String,
    private val barRef: WeakReference<ProgressBar>
) : (Drawable, AssetLocation) -> Unit {

    override fun invoke(drawable: Drawable, position: AssetLocation) {
        barRef.get()
            ?.setIconDrawable(drawable, key)
    }

}
