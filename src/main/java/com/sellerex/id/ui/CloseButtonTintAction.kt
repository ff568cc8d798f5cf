/*
 * Tints the landscape close button black or white, depending on the view's layout direction and
 * the activity's isAtRoot flag. NavigationCloseLandscapeFragment builds it in onViewCreated and
 * hands it to whenLaidOut as a no-argument function.
 */
package com.sellerex.id.ui

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.sellerex.id.R

internal class CloseButtonTintAction(
        private val fragment: NavigationCloseLandscapeFragment,
        private val view: View
) : () -> Unit {

    // Black icon for RTL layouts; otherwise white unless the activity reports isAtRoot.
    override fun invoke() {
        // The fragment and button are read when the action runs, not when it is built, so a
        // fragment removed meanwhile or a missing button ends it without tinting.
        if (!fragment.isAdded) return
        val closeButton = fragment.closeImageButton ?: return

        when (ViewCompat.getLayoutDirection(view)) {
            ViewCompat.LAYOUT_DIRECTION_RTL -> {
                ImageViewCompat.setImageTintList(closeButton,
                        ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.black)))
            }
            else -> {
                val activity = fragment.mainActivity()
                // A null activity is treated like a non-root one and gets white.
                if (activity == null || !activity.isAtRoot) {
                    ImageViewCompat.setImageTintList(closeButton,
                            ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white)))
                } else {
                    ImageViewCompat.setImageTintList(closeButton,
                            ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.black)))
                }
            }
        }
    }
}
