/*
 * Turns a pair of per-key results into failures keyed by player id. Failed entries from the first
 * map are keyed by scid and translated through the rows, while failed entries from the second map
 * keep their keys.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.util.Either

internal class ResponseMapper(private val items: List<FriendRow>?) : (Pair<Map<String, Either<Any, Exception>>, Map<String, Either<Any, Exception>>>) -> Map<String, Exception> {
    override fun invoke(response: Pair<Map<String, Either<Any, Exception>>, Map<String, Either<Any, Exception>>>): Map<String, Exception> {
        // First-map failures whose scid matches no row are dropped. When both maps share a key,
        // the second map's error wins.
        val scidToPlayerId = items?.map { Pair(it.profile?.scid, it.playerId) }?.toMap() ?: mapOf()
        return response.first.filterValues { it.right != null }.mapValues { it.value.right as Exception }
                .mapKeys { scidToPlayerId[it.key] }
                .filterKeys { it != null }
                .mapKeys { it.key as String }
                .plus(response.second.filterValues { it.right != null }.mapValues { it.value.right as Exception })
    }
}
