/*
 * Click handler for a region row that plays the button sound, reports the tapped region's code to
 * the fragment's listener and closes the picker.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer

class RegionItemClickListener(private val holder: RegionSelectionFragment.RegionRowHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
        val listener = holder.fragment.getListener()
        // With no listener attached the click only plays the sound; the picker stays open.
        if (listener != null) {
            val regionData = holder.fragment.regionData
            // The adapter position is looked up in the current region data; rows that are not
            // plain region items yield null and no code is reported.
            val regionItem = regionData?.item(holder.getAdapterPosition()) as? RegionSelectionFragment.ListItem.RegionItem
            if (regionItem != null) {
                listener.onRegionSelected(regionItem.region.code)
            }
            // Dismissal happens whenever a listener exists, even if no region code was reported.
            holder.fragment.dismissFragment()
        }
    }
}
