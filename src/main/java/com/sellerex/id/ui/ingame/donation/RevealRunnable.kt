/*
 * Attaches the anchor view to the item, which triggers its stack layout.
 */
package com.sellerex.id.ui.ingame.donation

internal class RevealRunnable(
    private val reveal: DelayedReveal
) : Runnable {

  override fun run() {
    reveal.item.view = reveal.anchor
  }
}
