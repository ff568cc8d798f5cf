/*
 * Plays the tab-switch sound effect through the shared services' sound player on every click.
 */
package com.sellerex.id.view

import android.view.View

import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer.SoundEffect

internal object TabSwitchClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.soundPlayer.play(SoundEffect.TAB_SWITCH)
    }
}
