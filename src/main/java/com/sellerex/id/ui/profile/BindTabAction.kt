package com.sellerex.id.ui.profile

import android.view.View
import java.util.Observable

/**
 * Keeps a connected game's row showing the current pass count when the counts change.
 */
internal class BindTabAction(private val adapter: GamesAdapter, private val containerView: View, private val gameName: String) :
        (Observable, Any?) -> Unit {
    override fun invoke(observable: Observable, arg: Any?) {
        adapter.updatePassesLabel(containerView, gameName)
    }
}
