/*
 * Removes the help info spacer and button from the fragment's layout. GONE frees their space,
 * while INVISIBLE would not.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R

internal class HideHelpInfoAction(private val profileFragment: ProfileSettingsFragment) : () -> Unit {
    override fun invoke() {
        // requireView throws IllegalStateException if the fragment has no view, so this must run
        // while the view exists.
        profileFragment.requireView().findViewById<View>(R.id.infoSpacerHelp).visibility = View.GONE
        profileFragment.requireView().findViewById<FrameLayout>(R.id.infoButtonHelp).visibility = View.GONE
    }
}
