package com.sellerex.id.ui.game

import android.widget.ImageView
import com.sellerex.id.util.rectOnScreen

internal class ViewBoundsReporter(
        private val imageView: ImageView, private val owner: GameFragment.GameListAdapter) : () -> Unit {
    override fun invoke() {
        // Completes the fragment's systemImageRect with this image view's bounds when invoked.
        owner.fragment.systemImageRect.complete(imageView.rectOnScreen())
    }
}
