/*
 * As a Runnable, this places the friendFbExclamationMark view against the friendFbIcon view
 * through IndicatorLayout.centerIndicator. Both views are looked up in the owner holder's
 * containerView.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorLayout

internal class FbIconUpdater(private val owner: FbIconBinder) : Runnable {
    override fun run() {
        IndicatorLayout.centerIndicator(
            owner.holder.containerView.findViewById<ImageView>(R.id.friendFbExclamationMark),
            owner.holder.containerView.findViewById<ImageView>(R.id.friendFbIcon)
        )
    }
}
