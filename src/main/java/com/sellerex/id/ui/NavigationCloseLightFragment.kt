/*
 * Shows only a close button in the light navigation layout. onViewCreated registers it as a fade
 * view and animateIn fades it in; animateOut is not overridden here.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R
import com.sellerex.id.util.ViewUtils

internal class NavigationCloseLightFragment : ContentFragment() {

    companion object {
        @JvmField
        val BUTTON_IDS = setOf(R.id.navigation_close_button)
    }

    /**
     * Looked up by id on every read, so it returns null while the fragment has no view.
     */
    override val closeButton: View? get() = view?.findViewById<ImageButton>(R.id.navigation_close_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setFadeViews(listOf(closeButton))

        super.onViewCreated(view, savedInstanceState)
    }

    override fun animateIn(view: View) {
        // Fades in over 500 ms when resources report mobile landscape, otherwise over 300 ms.
        closeButton?.let { ViewUtils.fadeIn(it, if (resources.isMobileLandscape) 500L else 300L) }
    }
}
