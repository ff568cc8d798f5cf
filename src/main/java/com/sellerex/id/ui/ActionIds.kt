/*
 * Exposes a fixed list of two action ids, readable from Java through a static getter.
 */
package com.sellerex.id.ui

object ActionIds {
    @JvmStatic
    val ids = listOf("invite-players", "add-friends")
}
