/*
 * Shows or hides the donate section of a game row based on fragment state and on whether any pass
 * can be donated. The adapter supplies the season and friend state and the game id, and the
 * container view holds the divider, guide, labels and button. The same instance is handed to
 * DonateClickListener, which later reads the adapter back from it.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.Space
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setTextKeyBoldReplacements
import com.sellerex.id.util.Row
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class DonateViewUpdater(
    internal val adapter: GameFragment.GameListAdapter,
    private val containerView: View,
    private val gameData: Row
) : (Any?, Any?) -> Unit {
    override fun invoke(first: Any?, second: Any?) {
        // The section needs both an active season and at least one friend. Otherwise every donate
        // view is hidden and gameData is never cast to PassesRow.
        if (adapter.fragment.seasonActive && adapter.fragment.friendCount > 0) {
            with(containerView.findViewById<View>(R.id.donateDivider)) {
                visibility = View.VISIBLE
            }

            with(containerView.findViewById<Space>(R.id.donateGuide)) {
                visibility = View.VISIBLE
            }

            // Donating is possible when at least one pass is available
            val donatable = (gameData as PassesRow).passes.any { it.isAvailable() }

            with(containerView.findViewById<TextView>(R.id.donateLabel)) {
                // The text key is built per game, so a gameId of 7 gives
                // account_game_pass_donate_7.
                setTextKeyBoldReplacements("account_game_pass_donate_${adapter.gameId}")
                // The label and button share one condition, and the cannot-donate label takes the
                // opposite one, so exactly one message is visible in this branch.
                visibility = if (donatable) View.VISIBLE else View.GONE
            }

            with(containerView.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton)) {
                // A new listener holding this updater replaces the old one on every call.
                setOnClickListener(DonateClickListener(this@DonateViewUpdater))
                visibility = if (donatable) View.VISIBLE else View.GONE
            }

            with(containerView.findViewById<TextView>(R.id.cannotDonateLabel)) {
                setTextKeyBoldReplacements("account_game_pass_cannot_donate_${adapter.gameId}")
                visibility = if (donatable) View.GONE else View.VISIBLE
            }

        } else {
            with(containerView.findViewById<View>(R.id.donateDivider)) {
                visibility = View.GONE
            }

            with(containerView.findViewById<Space>(R.id.donateGuide)) {
                visibility = View.GONE
            }

            with(containerView.findViewById<TextView>(R.id.donateLabel)) {
                visibility = View.GONE
            }

            with(containerView.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton)) {
                visibility = View.GONE
            }

            with(containerView.findViewById<TextView>(R.id.cannotDonateLabel)) {
                visibility = View.GONE
            }
        }
    }
}
