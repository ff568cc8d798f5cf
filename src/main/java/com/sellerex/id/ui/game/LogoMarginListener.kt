/*
 * Keeps the logo background's margins at the negative of the laid out view's larger horizontal and
 * vertical padding, and rewrites its layout params only when a margin changes.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.marginParams
import kotlin.math.max

class LogoMarginListener(
        private val containerView: View) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View?, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int) {
        // Stretch the logo background over the padding of the laid out view.
        containerView.findViewById<ImageView>(R.id.logo_background).marginParams?.let {
            // Example: left padding 16 and right padding 24 give -24 on both sides. A null view
            // throws at the !! operator.
            val x = -max(view!!.paddingLeft, view.paddingRight)
            val y = -max(view.paddingTop, view.paddingBottom)
            // Writing layoutParams requests a new layout, so unchanged margins are skipped to
            // avoid needless relayout passes.
            if (it.leftMargin != x || it.rightMargin != x || it.topMargin != y || it.bottomMargin != y) {
                it.leftMargin = x
                it.rightMargin = x
                it.topMargin = y
                it.bottomMargin = y
                containerView.findViewById<ImageView>(R.id.logo_background).layoutParams = it
            }
        }
    }

}
