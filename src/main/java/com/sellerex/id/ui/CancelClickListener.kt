/*
 * Click handler for the cancel control: plays the cancel button sound from the shared sound
 * player, then asks the region selection fragment to dismiss itself.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer

class CancelClickListener(private val fragment: RegionSelectionFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.CANCEL_BUTTON_01)
        this.fragment.dismissFragment()
    }
}
