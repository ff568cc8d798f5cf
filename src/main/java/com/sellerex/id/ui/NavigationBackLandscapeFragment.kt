/*
 * Hosts a single back button for landscape layouts, with its own fade-in and shrink-out
 * animations. onViewCreated registers the button as a fade view and schedules BackButtonTintAction
 * through whenLaidOut, both before calling super.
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

internal open class NavigationBackLandscapeFragment : ContentFragment() {

    companion object {
        @JvmField
        val BUTTON_IDS = setOf(R.id.navigation_back_button)
    }

    /**
     * Both getters search the current view on every read, so they return null before onCreateView
     * and after the view is destroyed.
     */
    final override val backButton: View? get() = backImageButton

    internal val backImageButton: ImageButton?
        get() = view?.findViewById(R.id.navigation_back_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_landscape_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setFadeViews(listOf(backImageButton))
        view.whenLaidOut(BackButtonTintAction(this, view))

        super.onViewCreated(view, savedInstanceState)
    }

    final override fun animateIn(view: View) {
        // Fades in over 500 ms when resources report mobile landscape, otherwise over 300 ms.
        backImageButton?.let { ViewUtils.fadeIn(it, if (resources.isMobileLandscape) 500L else 300L) }
    }

    final override fun animateOut(view: View) {
        // Fades to alpha 0 while shrinking both axes to 0 over 300 ms; nothing runs when the
        // button is absent.
        backImageButton?.animate()?.let {
            it.alpha(0.0f)
            it.scaleX(0.0f)
            it.scaleY(0.0f)
            it.duration = 300L
            it.interpolator = Interpolators.hideInterpolator
            it.start()
        }
    }
}
