/*
 * Updates the online status indicator against the profile image via IndicatorLayout, doing nothing
 * when the view or indicator is absent.
 */
package com.sellerex.id.ui.profile

import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorLayout

internal class OnlineStatusUpdater(private val fragment: ProfileFragment) : Function0<Unit> {

    override fun invoke() {
        fragment.view?.findViewById<ImageView>(R.id.online_status_indicator)?.let {
            IndicatorLayout.updateIndicator(it, fragment.requireView().findViewById<ImageView>(R.id.profile_image))
        }
    }
}
