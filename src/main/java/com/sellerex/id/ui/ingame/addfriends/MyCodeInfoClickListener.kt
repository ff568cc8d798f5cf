/*
 * Opens an info dialog about the user's QR code when tapped, with the dialog anchored to the
 * tapped view's rectangle on screen.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.rectOnScreen

internal class MyCodeInfoClickListener(private val fragment: IngameAddFriendsFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "My QR code info")

        // The click is logged even without a main activity, in which case no dialog opens.
        fragment.mainActivity()?.let {
            val layout = R.layout.my_code_info_dialog_content
            val sourceRect = v.rectOnScreen()
            // The landscape flag comes from the activity's resources.
            it.showDialogFragment(InfoDialogFragment.newInstance(sourceRect, layout,
                    it.resources.isMobileLandscape))
        }
    }
}
