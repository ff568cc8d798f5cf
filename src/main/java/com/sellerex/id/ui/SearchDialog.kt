/*
 * Dialog for the region picker whose back press plays the cancel sound and routes dismissal
 * through the fragment.
 */
package com.sellerex.id.ui

import android.app.Dialog
import android.content.Context
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer

class SearchDialog(private val fragment: RegionSelectionFragment, context: Context, themeResId: Int) :
    Dialog(context, themeResId) {

    /**
     * The base implementation is not called, so the dialog's default cancel on back does not
     * happen; closing goes through dismissFragment.
     */
    override fun onBackPressed() {
        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.CANCEL_BUTTON_01)
        this.fragment.dismissFragment()
    }
}
