/*
 * Refreshes the game header's friend count label and system image alpha, ignoring both callback
 * arguments. The label is hidden when no friend plays.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setTextKeyWithReplacements

internal class SystemLevelUpdater(
        private val owner: GameFragment.GameListAdapter, private val containerView: View
) : (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
        // The number of friends who play this game.
        val friendsCount = owner.fragment.friendCount
        if (friendsCount > 0) {
            // Exactly one friend selects the singular key and any larger count the plural one,
            // with count filled in; for example, 3 friends give the plural key with count "3".
            containerView.findViewById<TextView>(R.id.systemLevelLabel).setTextKeyWithReplacements((if (friendsCount == 1) "account_games_info_friend_plays" else "account_games_info_friends_play"), Pair("count", friendsCount.toString()))
            containerView.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
        } else {
            containerView.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
        }
        // Alpha follows the fragment's scale, the same as in SystemImageAlphaUpdater.
        containerView.findViewById<ImageView>(R.id.systemImageView).alpha = owner.fragment.scale
    }
}
