package com.sellerex.id.ui.publicprofile

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus

/**
 * What PublicProfileFragment shows of another player: loading, the loaded profile, a relationship
 * action on its way, or the load error. The relationship is known before the profile from the
 * entry that opened the screen.
 */
internal sealed class ProfileState {
    abstract val relationship: IdRelationshipStatus?

    /**
     * The state whose profile is shown: while an action runs, the state before it.
     */
    open val resolved: ProfileState get() = this

    fun withRelationship(relationship: IdRelationshipStatus?): ProfileState = when (this) {
        is Loading -> copy(relationship = relationship)
        is Loaded -> copy(relationship = relationship)
        is Pending -> previous.withRelationship(relationship)
        is Failed -> copy(relationship = relationship)
    }

    data class Loading(override val relationship: IdRelationshipStatus?) : ProfileState()

    data class Loaded(val profile: IdPublicProfile, override val relationship: IdRelationshipStatus?) : ProfileState() {
        val systems: List<IdConnectedSystem> get() = profile.connectedSystems
        val presence: IdPresenceStatus? get() = profile.presence
        // Only a friend's presence ("playing now") is shown.
        val isPresenceVisible: Boolean get() = relationship is IdRelationshipStatus.Acquaintance.Friends
    }

    // A friend request action (send, accept, reject, cancel) is on its way.
    data class Pending(val previous: ProfileState) : ProfileState() {
        override val relationship: IdRelationshipStatus? get() = previous.relationship
        override val resolved: ProfileState get() = previous.resolved
    }

    data class Failed(val error: Exception, override val relationship: IdRelationshipStatus?) : ProfileState()
}
