/*
 * Opens an info dialog built from a fixed content layout, anchored to the tapped view's on-screen
 * rectangle and told whether the device is a landscape phone.
 */
package com.sellerex.id.ui.invitefriends

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.rectOnScreen

internal fun MainActivity.showMyCodeInfoDialogPopup(view: View) {
    showDialogFragment(InfoDialogFragment.newInstance(
            view.rectOnScreen(),
            R.layout.my_code_info_dialog_content,
            resources.isMobileLandscape))
}
