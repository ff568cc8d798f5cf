/*
 * Keeps a ClientState as an observable value and persists it in the "ClientState" shared
 * preferences under clientStateKey. With no usable key the holder starts from an empty ClientState
 * and never touches storage. With a key it starts LoadStateTask, which later dispatches the stored
 * or default state. Every later change between two non-null, unequal states starts a
 * SaveStateTask. The StateAction reducers are what callers pass to dispatch.
 */
package com.sellerex.id.util.donation

import android.content.Context
import com.sellerex.id.model.ClientState
import com.sellerex.id.util.async
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class ClientStateHolder(internal val context: Context, internal val clientStateKey: String?) : ObservableValue<ClientState?>() {

    private val state: Deferred<Unit>

    init {
        // A null or empty key disables persistence, so the state is set at once and the deferred
        // is already complete.
        if (this.clientStateKey == null || this.clientStateKey.isEmpty()) {
            this.dispatch(StateAction.ResetTo(ClientState()))
            this.state = CompletableDeferred(Unit)
        } else {
            // The value stays null until LoadStateTask dispatches its ResetTo.
            this.state = async(LoadStateTask(this))
        }
    }

    public override fun onValueChanged(oldValue: ClientState?, newValue: ClientState?) {
        // Because oldValue must be non-null, the first ResetTo coming from the null start is not
        // written back. Only states that differ by equals are saved.
        if (oldValue != null && newValue != null && oldValue != newValue && this.clientStateKey != null && !this.clientStateKey.isEmpty()) {
            async(SaveStateTask(this, newValue))
        }
    }

    companion object {
    }

    /**
     * Each action is a reducer that dispatch applies to the current value to get the next one.
     */
    sealed class StateAction : (ClientState?) -> ClientState? {

        data class ResetTo(val state: ClientState) : StateAction() {
            override fun invoke(state: ClientState?): ClientState? {
                return this.state
            }
        }

        data class SawIngameFriends(val seenFriends: Iterable<String>) : StateAction() {
            override fun invoke(state: ClientState?): ClientState? {
                // This is a set union, so with seen {a} and seenFriends [b, a] the result is {a,
                // b}. From a null state, a fresh ClientState holds only these friends.
                return state?.copy(seenInGameFriends = state.seenInGameFriends + this.seenFriends) ?: ClientState(seenInGameFriends = this.seenFriends.toSet())
            }
        }

        data class SawNewGame(val seenGame: String) : StateAction() {
            override fun invoke(state: ClientState?): ClientState? {
                return state?.copy(seenNewGames = state.seenNewGames + this.seenGame) ?: ClientState(seenNewGames = setOf(this.seenGame))
            }
        }
    }
}
