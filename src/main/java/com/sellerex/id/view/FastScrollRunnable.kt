/*
 * Hides the fast-scroll scrollbar each time it is run.
 */
package com.sellerex.id.view

internal class FastScrollRunnable(private val fastScroll: FastScroll) : Runnable {
    override fun run() {
        fastScroll.hideScrollbar()
    }
}
