/*
 * Content fragment that shows only a white-tinted back button, which also serves as its navigation
 * back view. The button fades in on entry, over 500 ms in mobile landscape and 300 ms otherwise.
 * On exit it fades and shrinks to nothing over 300 ms.
 */
package com.sellerex.id.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.util.ViewUtils

class NavigationBackFragment : ContentFragment() {
    override val navigationBackView: View? get() = backButton

    /**
     * Looked up on each access, so it is null before the view exists and after it is destroyed.
     */
    override val backButton: ImageButton? get() = view?.findViewById<ImageButton>(R.id.navigation_back_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_landscape_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The animated views and the tint are set before the base onViewCreated runs; a missing
        // button is passed as a null entry.
        setAnimatedViews(listOf(backButton))

        backButton?.let {
            ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white)))
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun animateIn(view: View) {
        backButton?.let { ViewUtils.fadeIn(it, if (resources.isMobileLandscape) 500L else 300L) }
    }

    override fun animateOut(view: View) {
        // With no button there is nothing to animate, so it returns at once.
        val animator = backButton?.animate() ?: return
        animator.alpha(0f)
        animator.scaleX(0f)
        animator.scaleY(0f)
        animator.duration = 300
        animator.interpolator = Interpolators.fadeOutInterpolator()
        animator.start()
    }

    companion object {
        /**
         * Exposed to Java as a plain static field holding the single back button id.
         */
        @JvmField
        val BACK_BUTTON_IDS = setOf(R.id.navigation_back_button)
    }
}
