/*
 * Refreshes the fast-scroll thumb whenever the adapter reports a general data change.
 */
package com.sellerex.id.view

import androidx.recyclerview.widget.RecyclerView

internal class FastScrollAdapterObserver(private val fastScroll: FastScroll) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        fastScroll.updateThumb()
    }
}
