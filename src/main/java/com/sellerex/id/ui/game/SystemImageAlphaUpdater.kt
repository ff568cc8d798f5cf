/*
 * Callback that ignores both arguments and sets the system image's alpha to the fragment's current
 * scale whenever it is invoked.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.ImageView
import com.sellerex.id.R

internal class SystemImageAlphaUpdater(
        private val owner: GameFragment.GameListAdapter, private val containerView: View
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        containerView.findViewById<ImageView>(R.id.systemImageView).alpha = owner.fragment.scale
    }
}
