/*
 * Reads the saved ClientState JSON for the holder's key and always dispatches a ResetTo.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.ClientState
import org.json.JSONException
import org.json.JSONObject

internal class LoadStateTask(val owner: ClientStateHolder) : () -> Unit {
    override fun invoke() {
        // Mode 0 is Context.MODE_PRIVATE.
        val prefs = this.owner.context.getSharedPreferences("ClientState", 0)
        val storedState = if (prefs != null) {
            val storedSettingsString = prefs.getString(this.owner.clientStateKey, null)
            if (storedSettingsString != null) {
                try {
                    ClientState(JSONObject(storedSettingsString))
                } catch (e: JSONException) {
                    // Malformed JSON is treated the same as a missing entry.
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
        // When nothing usable is stored, the holder still gets a default ClientState, so its value
        // leaves null.
        this.owner.dispatch(ClientStateHolder.StateAction.ResetTo(storedState ?: ClientState()))
    }
}
