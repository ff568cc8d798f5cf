/*
 * Gives every row's player id the same error, and duplicate ids collapse into one entry.
 */
package com.sellerex.id.ui.invitefriends.friends

internal class ErrorMapper(private val items: List<FriendRow>) : (Exception) -> Map<String, Exception> {
    override fun invoke(error: Exception): Map<String, Exception> {
        return items.map { Pair(it.playerId, error) }.toMap()
    }
}
