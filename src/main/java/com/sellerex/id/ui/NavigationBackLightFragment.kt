/*
 * Shows a back button and a close button in the light navigation layout. Both are registered as
 * fade views before super.onViewCreated runs, and animations are left to ContentFragment.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R

internal open class NavigationBackLightFragment : ContentFragment() {

    companion object {
        @JvmField
        val BUTTON_IDS = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
    }

    /**
     * Each property searches the current view by id on every read, so it returns null while the
     * fragment has no view or when the layout lacks that id.
     */
    final override val backButton: View? get() = view?.findViewById<ImageButton>(R.id.navigation_back_button)

    final override val closeButton: View? get() = view?.findViewById<ImageButton>(R.id.navigation_close_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_back_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setFadeViews(listOf(backButton, closeButton))

        super.onViewCreated(view, savedInstanceState)
    }
}
