/*
 * Turns per-scid responses into a map of errors keyed by player id, for the rows passed in.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.util.Either

internal class ResponseErrorMapper(private val friends: List<FriendRow>):
        (Map<String, Either<*, Exception>>) -> Map<String, Exception> {
    override fun invoke(result: Map<String, Either<*, Exception>>): Map<String, Exception> {
        // Maps profile scid to playerId. Rows without a profile share a null key, and the last
        // such row wins.
        val ids = friends.map { it.profile?.scid to it.playerId }.toMap()
        // Keeps only responses whose right side holds an exception.
        val errors = result
            .mapValues { it.value.right }
            .filterValues { it != null }
            .mapValues { it.value!! }
        return errors
            .mapNotNull {
                // An scid that matches no row is dropped.
                val key = ids[it.key]?:return@mapNotNull null
                key to it.value
            }.toMap()
    }

}
