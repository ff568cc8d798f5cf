/*
 * Hosts a single close button for landscape layouts, with its own fade-in and shrink-out
 * animations. onViewCreated registers the button as a fade view and schedules
 * CloseButtonTintAction through whenLaidOut, both before calling super.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.whenLaidOut

internal class NavigationCloseLandscapeFragment : ContentFragment() {

    companion object {
        @JvmField
        val BUTTON_IDS = setOf(R.id.navigation_close_button)
    }

    /**
     * Both getters search the current view on every read, so they return null before onCreateView
     * and after the view is destroyed.
     */
    override val closeButton: View? get() = closeImageButton

    internal val closeImageButton: ImageButton?
        get() = view?.findViewById(R.id.navigation_close_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_landscape_close, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setFadeViews(listOf(closeImageButton))
        view.whenLaidOut(CloseButtonTintAction(this, view))

        super.onViewCreated(view, savedInstanceState)
    }

    override fun animateIn(view: View) {
        // Fades in over 500 ms when resources report mobile landscape, otherwise over 300 ms.
        closeImageButton?.let { ViewUtils.fadeIn(it, if (resources.isMobileLandscape) 500L else 300L) }
    }

    override fun animateOut(view: View) {
        // Fades to alpha 0 while shrinking both axes to 0 over 300 ms; nothing runs when the
        // button is absent.
        closeImageButton?.animate()?.let {
            it.alpha(0.0f)
            it.scaleX(0.0f)
            it.scaleY(0.0f)
            it.duration = 300L
            it.interpolator = Interpolators.hideInterpolator
            it.start()
        }
    }
}
