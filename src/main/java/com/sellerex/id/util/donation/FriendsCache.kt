/*
 * Keeps the friends state as an observable value holding either the loaded IdFriends or a
 * NormalizedError. Reads go through a SoftCache with a time-based expiry, and changes go to the
 * social API from SupercellId.sharedServices. Most changes first dispatch an optimistic
 * FriendsAction. When the returned Deferred completes, they dispatch a follow-up action that
 * confirms or reverts it. Each action reduces the previous state to the next one, and the data
 * actions leave a null or error state as it is. Relationship changes are sent to weakly held
 * listeners on the main thread.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.Either
import com.sellerex.id.util.MainThreadRunner
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.SoftCache
import com.sellerex.id.util.fail
import com.sellerex.id.util.success
import com.sellerex.id.util.then
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.Date
import java.util.WeakHashMap

// Holds the friends state; local changes are applied on top of it as actions
internal class FriendsCache : ObservableValue<Either<IdFriends, NormalizedError>>() {
    /**
     * Callbacks for registered listeners; updateRelationships calls onRelationshipChanged on the
     * main thread once per scid for each listener.
     */
    interface Listener {
        fun onProfileChanged(profile: IdPublicProfile)
        fun onRelationshipChanged(scid: String, status: IdRelationshipStatus)
    }

    /**
     * The map is used as a weak set: the value 0 carries no meaning, and a listener no longer
     * referenced elsewhere can drop out without being removed. Access is guarded by synchronizing
     * on the map itself.
     */
    internal val friendsListeners: WeakHashMap<Listener, Int> = WeakHashMap()
    var friendsCacheField: FriendsStore? = null
    /**
     * Freshness window in milliseconds (10 seconds) used by isExpired.
     */
    var cacheDuration: Long = 10 * 1000
    /**
     * Epoch milliseconds of the last fetch; createFriendRequests resets it to 0 so the state
     * counts as expired.
     */
    var lastFetchTime: Long = 0

    /**
     * The fetch action is built with this cache as its argument; getFriends reaches it through
     * this.friendsCache because a local variable shadows the name.
     */
    internal val friendsCache = SoftCache<IdFriends>(FetchFriendsAction(this))

    private val isExpired: Boolean
        get() {
            // Example with cacheDuration 10000 and lastFetchTime 1000: at time 11000, 1000 > 1000
            // is false, so the state is still fresh; at 11001 it is expired.
            return System.currentTimeMillis() - cacheDuration > lastFetchTime
        }

    /**
     * Returns the held friends without a request only when they are fresh and present; an error
     * state or a null state falls through to the soft cache.
     */
    fun getFriends(): Deferred<IdFriends> {
        // The Right side (an error) or a null state gives null here, which forces the fetch
        // branch.
        val friendsCache = value
                ?.left

        return if (isExpired || friendsCache == null) {
            this.friendsCache.getRunningOrFetch("")
        } else {
            CompletableDeferred(friendsCache)
        }
    }

    /**
     * Sends a single scid with no player ids; only the scid-keyed first map of the result is read,
     * and the second map is ignored.
     */
    fun createFriendRequest(scid: String, appId: String?): Deferred<Boolean> {
        return createFriendRequests(listOf(scid), listOf(), appId)
                .then {
                    // A missing scid counts as false; an error result fails the promise.
                    it.first[scid]?.right?.let { error -> throw error }
                    it.first[scid]
                            ?.left
                            ?: false
                }
    }

    fun createFriendRequests(
            scids: List<String>,
            playerIds: List<String>,
            appId: String?
    ): Deferred<Pair<Map<String, Either<Boolean, Exception>>, Map<String, Either<Boolean, Exception>>>> {
        // Unlike the accept and reject paths, no optimistic action is dispatched; the local state
        // only changes on the next fetch.
        val relationships = SupercellId.sharedServices.socialApi.createFriendRequests(scids, playerIds, appId)
        relationships.success {
            // The friends list is fetched again on next access
            lastFetchTime = 0
        }
        return relationships
    }

    /**
     * Resolves to null when the response map has no entry for scid.
     */
    fun acceptFriendRequest(scid: String): Deferred<IdPublicProfile?> {
        return acceptFriendRequests(listOf(scid)).then {
            // An error result fails the promise, as a failed request does.
            it[scid]?.right?.let { error -> throw error }
            it[scid]?.left
        }
    }

    fun acceptFriendRequests(scids: List<String>): Deferred<Map<String, Either<IdPublicProfile, Exception>>> {
        // Optimistically moves matching received invites into friends before the network call, so
        // observers see the change at once.
        dispatch(FriendsAction.LocalAcceptRequests(scids))

        val profiles = SupercellId.sharedServices.socialApi.acceptFriendRequests(scids)
        profiles.success(FriendsResponseHandler(this, scids))
        // On failure every scid in the batch is treated as failed: AcceptRequests with no profiles
        // removes them from friends and re-adds them to receivedInvites.
        profiles.fail {
            // Moves the requests back from friends to received invites
            dispatch(FriendsAction.AcceptRequests(listOf(), scids))
        }
        return profiles
    }

    /**
     * Optimistic flow: the invite moves from receivedInvites to strangers now. Success removes the
     * scid from every list, and failure moves it back to receivedInvites.
     */
    fun cancelRequest(scid: String): Deferred<Boolean> {
        dispatch(FriendsAction.LocalRejectRequests(listOf(scid)))

        val rejected = SupercellId.sharedServices.socialApi.rejectFriendRequest(scid)
        rejected.success {
            dispatch(FriendsAction.Remove(scid))
        }
        rejected.fail {
            dispatch(FriendsAction.RollBackRejectRequests(listOf(scid)))
        }
        return rejected
    }

    fun addListener(listener: Listener) {
        // Adding the same listener twice keeps a single entry, because it is a map key.
        synchronized(friendsListeners) { friendsListeners.put(listener, 0) }
    }

    fun updateRelationships(scids: List<String>, relationship: IdRelationshipStatus) {
        // The whole loop is posted to the main thread, and the lock is taken once per scid while
        // all listeners are notified.
        MainThreadRunner.run {
            for (scid in scids) {
                synchronized(friendsListeners) {
                    for ((key, _) in friendsListeners.entries) {
                        key.onRelationshipChanged(scid, relationship)
                    }
                }
            }
        }
    }

    /**
     * Reducers over the nullable state; returning null clears it, which makes the next getFriends
     * fetch again.
     */
    sealed class FriendsAction : Action<Either<IdFriends, NormalizedError>> {
        /**
         * Replaces any state, including an error, with the given friends.
         */
        data class ResetTo(val friends: IdFriends) : FriendsAction() {
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return Either.Left(friends)
            }
        }

        /**
         * Replaces any state, including loaded friends, with the error.
         */
        data class SetError(val exception: NormalizedError) : FriendsAction() {
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return Either.Right(exception)
            }
        }

        /**
         * Clears only an error; loaded friends or a null state pass through unchanged.
         */
        object ClearError : FriendsAction() {
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return if (state is Either.Right) {
                    null
                } else {
                    state
                }
            }
        }

        /**
         * Adds an incoming invite stamped with the current time. Any existing invite with the same
         * scid is filtered out first, so repeating the action does not create duplicates.
         */
        data class RequestCreated(
                val scid: String,
                val name: String?,
                val avatarImage: String?
        ) : FriendsAction() {
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return state?.left?.let { friends ->
                    Either.Left(
                            friends.copy(
                                    receivedInvites = friends.receivedInvites.filter {
                                        it.scid != scid
                                    } + IdFriendInfo(scid, name, avatarImage, null, IdRelationshipStatus.Acquaintance.RequestReceived(Date()), 0, false, listOf())
                            )
                    )
                } ?: state
            }
        }

        /**
         * Moves a sent invite into friends with a Friends status stamped now; if no sent invite
         * has this scid, the state is returned unchanged.
         */
        data class RequestAccepted(
                val scid: String
        ) : FriendsAction() {
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return state?.left?.let { friends ->
                    friends.sentInvites.find {
                        it.scid == scid
                    }?.let { friendInfo ->
                        Either.Left(
                                friends.copy(
                                        friends = friends.friends + friendInfo.copy(
                                                relationship = IdRelationshipStatus.Acquaintance.Friends(Date())
                                        ),
                                        sentInvites = friends.sentInvites.filter {
                                            it.scid != scid
                                        }
                                )
                        )
                    }
                } ?: state
            }
        }

        /**
         * Drops the scid from friends, sent and received invites and strangers; the in-game
         * request lists are not touched.
         */
        data class Remove(val scid: String) : FriendsAction() {
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return state?.left?.let { friends ->
                    Either.Left(
                            friends.copy(
                                    friends = friends.friends.filter { it.scid != scid },
                                    sentInvites = friends.sentInvites.filter { it.scid != scid },
                                    receivedInvites = friends.receivedInvites.filter { it.scid != scid },
                                    strangers = friends.strangers.filter { it.scid != scid }
                            )
                    )
                } ?: state
            }
        }

        /**
         * Reverses LocalRejectRequests: matching strangers are appended to the end of
         * receivedInvites, so their earlier position is not restored.
         */
        data class RollBackRejectRequests(val scids: List<String>) : FriendsAction() {
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return state?.left?.let { friends ->
                    val scidSet = scids.toHashSet()
                    // The let is inline, so this return leaves reduce itself; an empty scid list
                    // yields the state unchanged.
                    if (scidSet.isEmpty()) return state
                    Either.Left(
                            friends.copy(
                                    receivedInvites = friends.receivedInvites + friends.strangers.filter {
                                        it.scid in scidSet
                                    },
                                    strangers = friends.strangers.filter {
                                        it.scid !in scidSet
                                    }
                            )
                    )
                } ?: state
            }
        }

        /**
         * Scids not present in receivedInvites are ignored; moved entries keep their existing
         * relationship value.
         */
        data class LocalAcceptRequests(val scids: List<String>) : FriendsAction() {
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return state?.left?.let { friends ->
                    val scidSet = scids.toHashSet()
                    if (scidSet.isEmpty()) return state
                    Either.Left(
                            friends.copy(
                                    friends = friends.friends + friends.receivedInvites.filter {
                                        it.scid in scidSet
                                    },
                                    receivedInvites = friends.receivedInvites.filter {
                                        it.scid !in scidSet
                                    }
                            )
                    )
                } ?: state
            }
        }

        /**
         * Settles an optimistic accept. Success example: friends [A, B], profiles [A'] gives
         * friends [B, A'], where A' is built from the server profile. Failure example: friends [A,
         * B], failedRequests [A] gives friends [B] and appends A to receivedInvites.
         */
        data class AcceptRequests(
                val profiles: List<IdPublicProfile>,
                val failedRequests: List<String>
        ) : FriendsAction() {
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return state?.left?.let { friends ->
                    if (profiles.isEmpty() && failedRequests.isEmpty()) return state
                    val scidSet = profiles.map { it.scid }.toHashSet()
                    Either.Left(
                            friends.copy(
                                    friends = friends.friends.filter {
                                        // failedRequests is a List, so each membership check scans
                                        // it linearly.
                                        it.scid !in scidSet && it.scid !in failedRequests
                                    } + profiles.map { IdFriendInfo(it) },
                                    receivedInvites = friends.receivedInvites.filter {
                                        it.scid !in scidSet
                                    } + friends.friends.filter {
                                        it.scid in failedRequests
                                    }
                            )
                    )
                } ?: state
            }
        }

        /**
         * Moves matching received invites to strangers, where RollBackRejectRequests can find them
         * again.
         */
        data class LocalRejectRequests(val scids: List<String>) : FriendsAction() {
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return state?.left?.let { friends ->
                    val scidSet = scids.toHashSet()
                    if (scidSet.isEmpty()) return state
                    Either.Left(
                            friends.copy(
                                    receivedInvites = friends.receivedInvites.filter {
                                        it.scid !in scidSet
                                    },
                                    strangers = friends.strangers + friends.receivedInvites.filter {
                                        it.scid in scidSet
                                    }
                            )
                    )
                } ?: state
            }
        }

        /**
         * Matches on both playerId and app. The first match is moved to the canceled list, and
         * every match is removed from the sent list; with no match the state is unchanged.
         */
        data class LocalCancelRequestWithPlayerId(
                val playerId: String,
                val app: IdApp
        ) : FriendsAction() {
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return state?.left?.let { friends ->
                    friends.sentInGameFriendRequests.find {
                        it.playerId == playerId && it.app == app
                    }?.let { friendInfo ->
                        Either.Left(
                                friends.copy(
                                        sentInGameFriendRequests = friends.sentInGameFriendRequests.filter {
                                            it.playerId != playerId || it.app != app
                                        },
                                        canceledInGameFriendRequests = friends.canceledInGameFriendRequests + friendInfo
                                )
                        )
                    } ?: state
                } ?: state
            }
        }

        data class LocalRollBackCancelRequestWithPlayerId(
                val playerId: String,
                val app: IdApp
        ) : FriendsAction() {
            /**
             * Moves a canceled in-game request back to the end of sentInGameFriendRequests; with
             * no canceled entry matching playerId and app, the state is unchanged.
             */
            override fun reduce(state: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return state?.left?.let { friends ->
                    friends.canceledInGameFriendRequests.find {
                        it.playerId == playerId && it.app == app
                    }?.let { friendInfo ->
                        Either.Left(
                                friends.copy(
                                        sentInGameFriendRequests = friends.sentInGameFriendRequests + friendInfo,
                                        canceledInGameFriendRequests = friends.canceledInGameFriendRequests.filter {
                                            it.playerId != playerId
                                        }
                                )
                        )
                    } ?: state
                } ?: state
            }
        }
    }
}
