/*
 * Holds the friend list as an observable state changed by reducer actions: Add and Remove edit an
 * existing list and ResetTo replaces it. The listener registered in init passes the friends to
 * onChanges only for non-null states whose reset flag is false, so a reset does not reach
 * onChanges.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.IdFriend

class FriendsStore(
    onChanges: (List<IdFriend>) -> Unit
) : ObservableValue<FriendsState>() {
    private val listener: (FriendsState?) -> Unit = {
        if (it != null && !it.reset) {
            onChanges(it.friends)
        }
    }

    init {
        addListener(listener)
    }

    sealed class FriendsAction : Action<FriendsState> {
        data class Add(private val newFriends: List<IdFriend>) : FriendsAction() {
            override fun reduce(state: FriendsState?): FriendsState? {
                // With no state yet, Add and Remove return null instead of a list.
                if (state == null) return null
                val ids = newFriends.map { it.supercellId }
                // Friends with a matching supercellId are replaced and new ones go last, so [A, B]
                // plus [A2, C], where A2 shares A's supercellId, gives [B, A2, C].
                val merged = state.friends
                    .filter { !ids.contains(it.supercellId) } + newFriends
                return FriendsState(merged, false)
            }
        }

        data class Remove(private val scid: String) : FriendsAction() {
            override fun reduce(state: FriendsState?): FriendsState? {
                if (state == null) return null
                val merged = state.friends.filter { it.supercellId != scid }
                return FriendsState(merged, false)
            }
        }

        data class ResetTo(private val friends: List<IdFriend>) : FriendsAction() {
            override fun reduce(state: FriendsState?): FriendsState {
                return FriendsState(friends, true)
            }
        }
    }

    fun removeFriend(scid: String) {
        dispatch(FriendsAction.Remove(scid))
    }

    fun addFriends(friends: List<IdFriend>) {
        dispatch(FriendsAction.Add(friends))
    }
}
