package com.sellerex.id.util

/**
 * The name shown for a player who has none: the player's scid (callers show it in gray).
 */
object NameFormatter {
    fun format(scid: String): String = scid
}
