/*
 * Shows or hides the row's nickname label with how many friends play this game, looking gameName
 * up in the fragment's friendCounts.
 */
package com.sellerex.id.ui.profile

import android.view.View
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setTextKeyWithReplacements

/**
 * Ignores both arguments and reads the fragment's friendCounts on every call.
 */
internal class FriendsPlayingUpdater(private val parentHolder: GamesAdapter, private val gameName: String, private val containerView: View) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        val friendCounts = parentHolder.fragment.friendCounts
        // Missing counts or an absent game give 0, which hides the label.
        val playerCount = friendCounts?.get(gameName) ?: 0

        if (playerCount > 0) {
            val systemNameLabel = containerView.findViewById<TextView>(R.id.systemNicknameLabel)
            // Exactly 1 picks the singular key, otherwise the plural one, e.g. 3 shows the plural
            // text with count "3".
            systemNameLabel.setTextKeyWithReplacements(if (playerCount == 1) "account_games_info_friend_plays" else "account_games_info_friends_play", "count" to playerCount.toString())
            systemNameLabel.visibility = View.VISIBLE
        } else {
            val systemNameLabel = containerView.findViewById<TextView>(R.id.systemNicknameLabel)
            systemNameLabel.visibility = View.GONE
        }
    }
}
