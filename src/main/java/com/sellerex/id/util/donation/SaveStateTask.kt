/*
 * Serializes both sets of the given ClientState into a JSON object with the arrays
 * "seenInGameFriends" and "seenNewGames". The result is stored under the holder's key in the
 * "ClientState" preferences that LoadStateTask reads.
 */
package com.sellerex.id.util.donation

import android.util.Log
import com.sellerex.id.model.ClientState
import org.json.JSONArray
import org.json.JSONObject

internal class SaveStateTask(val owner: ClientStateHolder, val state: ClientState) : () -> Int {
    override fun invoke(): Int {
        val editor = this.owner.context.getSharedPreferences("ClientState", 0).edit()
        val key = this.owner.clientStateKey
        val builder = JSONObject()
        val friendsArray = JSONArray()
        for (friend in this.state.seenInGameFriends) {
            friendsArray.put(friend)
        }
        builder.put("seenInGameFriends", friendsArray)
        val newGamesArray = JSONArray()
        for (game in this.state.seenNewGames) {
            newGamesArray.put(game)
        }
        builder.put("seenNewGames", newGamesArray)
        // This overwrites any earlier state saved under the same key.
        editor.putString(key, builder.toString())
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply()
        // Returns the Int result of Log.d.
        return Log.d("ClientStateStorage", "saved to persistent storage " + this.owner.clientStateKey)
    }
}
