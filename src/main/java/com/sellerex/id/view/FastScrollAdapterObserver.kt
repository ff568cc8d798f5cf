package com.sellerex.id.view

import androidx.recyclerview.widget.RecyclerView

class FastScrollAdapterObserver(private val fastScroll: FastScroll) : RecyclerView.c() {
    override fun a() {
        // The thumb is recomputed from the current scroll range each time this is called.
        fastScroll.updateThumb()
    }
}
