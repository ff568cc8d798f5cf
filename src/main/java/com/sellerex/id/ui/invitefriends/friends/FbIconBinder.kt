package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import com.sellerex.id.util.RowAdapter

/**
 * Re-centres the Facebook badge of a friend row each time its container is laid out. The move
 * is posted, so it does not change the layout during the pass that reported it.
 */
internal class FbIconBinder(val holder: RowAdapter.RowViewHolder) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        v.post(FbIconUpdater(this))
    }
}
