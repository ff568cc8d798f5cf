/*
 * Handles the confirm tap on the onboarding invite-friends step. With no selected friend rows it
 * logs a skip. Otherwise it logs a confirm, accepts requests from players who already sent one,
 * and sends new requests to the rest, both at once. Each branch resolves to a map of failures
 * keyed by player id, and the list of maps goes to FriendRequestsResultHandler with the fragment.
 * The flow moves to the next step right away, without waiting.
 */
package com.sellerex.id.ui.onboarding

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.Either
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.promiseAll
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.then
import kotlinx.coroutines.CompletableDeferred

    internal class FriendsConfirmClickListener(private val fragment: OnboardingInviteFriendsFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            val rows = fragment.rows
                ?.filterIsInstance<OnboardingInviteFriendsFragment.FriendRow>()
                ?.filter { fragment.selectedIds.contains(it.playerId) }

            // rows is null when no list has loaded; both null and empty count as a skip.
            if (rows?.isEmpty() != false) {
                SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Skip")
            } else {
                SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Confirm")

                val withProfile = rows.filter { it.profile != null }
                // Either side is null, not an empty list, when no row falls into it.
                val (requestReceivedProfiles, otherProfiles) = withProfile.groupBy {
                    it.profile?.relationship is IdRelationshipStatus.Acquaintance.RequestReceived
                }.let { it[true] to it[false] }

                // Rows without a profile have only a player id, so their requests go by player id
                // rather than scid.
                val unknownProfiles = rows.filter { it.profile == null }

                // Each promise yields the failures keyed by player id
                val promises = arrayOf(
                    requestReceivedProfiles?.let { profiles ->
                        SupercellId.sharedServices.friends.acceptFriendRequests(profiles.mapNotNull { it.profile?.scid }).then { profileResults ->
                            val scidsToPlayerIds = profiles.map { it.profile?.scid to it.playerId }.toMap()
                            // Keeps only failed results (the Either's right side), then maps each
                            // scid back to its row's player id; an scid with no matching row is
                            // dropped.
                            profileResults.filter { it.value.right != null }.mapValues { it.value.right!! }
                                .mapNotNull { (scid, error) -> scidsToPlayerIds[scid]?.to(error) }.toMap()
                        }.mapFail { error ->
                            profiles.map { it.playerId to error }.toMap()
                        }
                    } ?: CompletableDeferred(emptyMap<String, Exception>()),

                    when {
                        // Nothing needs sending, but an already completed empty failure map keeps
                        // the array at two entries.
                        otherProfiles == null && unknownProfiles.isEmpty() -> CompletableDeferred(emptyMap<String, Exception>())

                        else -> SupercellId.sharedServices.friends.createFriendRequests(
                            otherProfiles?.mapNotNull { it.profile?.scid } ?: listOf(),
                            unknownProfiles.map { it.playerId },
                            null
                        ).then {
                            // The result's first map is keyed by scid and its second by player id,
                            // matching the two lists passed in.
                            onRelationsLoaded(
                                otherProfiles,
                                it
                            )
                        }.mapFail { onRelationsFailed(otherProfiles, unknownProfiles, it) }
                    }
                )

                // Each promise yields a failure map, so this produces the list
                // FriendRequestsResultHandler merges.
                promises.promiseAll().successUiWith(fragment, FriendRequestsResultHandler)
            }

            // Runs for both skip and confirm, before any request finishes, so failures are
            // reported after the step has moved on.
            fragment.onboardingFlowFragment()?.next()
        }
    }

    /**
     * Failures of the sent requests keyed by player id; a failed scid maps back to its row's player
     * id.
     */
    private fun onRelationsLoaded(
        profiles: List<OnboardingInviteFriendsFragment.FriendRow>?,
        results: Pair<Map<String, Either<Boolean, Exception>>, Map<String, Either<Boolean, Exception>>>
    ): Map<String, Exception> {
        // Rows without an scid are skipped; a repeated scid keeps the last row's player id.
        val scidsToPlayerIds = profiles.orEmpty().mapNotNull { row -> row.profile?.scid?.let { it to row.playerId } }.toMap()
        // Example: first {s1: failed e} with s1 from row p1, and second {p2: failed f}, gives {p1:
        // e, p2: f}; a key found in both keeps the second map's error.
        return results.first.mapNotNull { (scid, result) -> result.right?.let { error -> scidsToPlayerIds[scid]?.to(error) } }.toMap() +
                results.second.mapNotNull { (playerId, result) -> result.right?.let { playerId to it } }.toMap()
    }

    /**
     * A failed request fails every friend it was sent for.
     */
    private fun onRelationsFailed(
        profiles: List<OnboardingInviteFriendsFragment.FriendRow>?,
        unknownProfiles: List<OnboardingInviteFriendsFragment.FriendRow>,
        error: Exception
    ): Map<String, Exception> = (profiles.orEmpty() + unknownProfiles).map { it.playerId to error }.toMap()
