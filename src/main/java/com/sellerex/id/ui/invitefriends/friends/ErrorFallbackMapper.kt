/*
 * Gives one failure to every player id in both lists. A null first list adds nothing, and for a
 * duplicate id the second list's entry wins.
 */
package com.sellerex.id.ui.invitefriends.friends

internal class ErrorFallbackMapper(private val firstItems: List<FriendRow>?, private val secondItems: List<FriendRow>) : (Exception) -> Map<String, Exception> {
    override fun invoke(error: Exception): Map<String, Exception> {
        return (firstItems?.map { Pair(it.playerId, error) }?.toMap() ?: mapOf()) +
                secondItems.map { Pair(it.playerId, error) }.toMap()
    }
}
