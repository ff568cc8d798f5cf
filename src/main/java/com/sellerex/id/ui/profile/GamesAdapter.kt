/*
 * Binds the profile fragment's rows to views. It handles GameRow for known systems and NewGameRow
 * for new unseen ones. Both kinds get a position-based background, with zero horizontal padding on
 * the last row. Connected game rows show the nickname, level tags and a pass count taken from the
 * fragment's passCounts. Unconnected rows hide the pass views and run a friends updater right
 * away. Each row's click listener is set on systemRowView with sound effects turned off.
 */
package com.sellerex.id.ui.profile

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.applyBackground
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners

class GamesAdapter(fragment: ConnectedGamesFragment, rows: List<Row>) : FragmentRowAdapter<ConnectedGamesFragment>(fragment, rows) {

    override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
        val containerView = holder.containerView

        when (item) {
            is GameRow -> {
                val game = item.game
                val gameName = game.name
                // Only the last position gets padding 0; with 4 rows, position 3 gets 0 and
                // positions 0 to 2 get list_padding_horizontal.
                val shouldChangeBackground = position == this.rows.size - 1
                val padding = if (shouldChangeBackground) {
                    0
                } else {
                    containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                }
                applyBackground(
                        containerView.findViewById<ConstraintLayout>(R.id.systemRowView),
                        rows.roundTopCorners(position),
                        rows.roundBottomCorners(position),
                        0,
                        padding
                )

                // The label's text key is built from the game name.
                containerView.findViewById<TextView>(R.id.systemNameLabel).setTextKeyWithCallback("game_name_${gameName}")

                if (game.hasConnectedSystem) {
                    updatePassesLabel(containerView, gameName)
                    // Assigning the listener replaces whatever the recycled holder carried from an
                    // earlier bind.
                    holder.changeListener = BindTabAction(this, containerView, gameName)

                    containerView.findViewById<TextView>(R.id.systemNicknameLabel).text = game.connectedName
                    // A null or blank nickname such as "  " hides the label, while any other value
                    // shows it.
                    containerView.findViewById<TextView>(R.id.systemNicknameLabel).visibility = if (game.connectedName == null || game.connectedName!!.isBlank()) View.GONE else View.VISIBLE
                    if (game.connectedTags != null) {
                        // Tags are keyed by their 1-based index. For example, tags ["12", "Gold"]
                        // become the pairs ("1","12") and ("2","Gold"), which are passed as
                        // replacements for player_level_info_<name>.
                        val levels = mutableMapOf<String, String>()
                        game.connectedTags?.forEachIndexed { idx, tag ->
                            levels[(idx + 1).toString()] = tag
                        }
                        containerView.findViewById<TextView>(R.id.systemLevelLabel).setTextKeyWithReplacements("player_level_info_${gameName}", *levels.toList().toTypedArray())
                        containerView.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
                    } else {
                        // Both the text and the visibility are reset, because a recycled view may
                        // still hold a previous game's level.
                        containerView.findViewById<TextView>(R.id.systemLevelLabel).text = null
                        containerView.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                    }
                } else {
                    // The pass views are cleared explicitly because this holder may have been
                    // bound to a connected game before.
                    containerView.findViewById<ImageView>(R.id.passesIcon).setImageBitmap(null)
                    containerView.findViewById<TextView>(R.id.passesLabel).visibility = View.GONE
                    containerView.findViewById<ImageView>(R.id.passesIcon).visibility = View.GONE

                    holder.changeListener = FriendsPlayingUpdater(this, gameName, containerView)

                    // Runs the new listener once, with rowObservable and null, instead of waiting
                    // for the next notification.
                    holder.changeListener?.invoke(rowObservable, null)
                    containerView.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                }

                containerView.findViewById<ConstraintLayout>(R.id.systemRowView).setOnClickListener(GameOpenClickListener(this, gameName))
                containerView.findViewById<ConstraintLayout>(R.id.systemRowView).isSoundEffectsEnabled = false

                containerView.findViewById<ImageView>(R.id.systemImageView).setSrcKey("AppIcon_${gameName}.png")
                // The checkmark follows hasConnectedSystem on every bind, so recycled rows do not
                // keep a stale mark.
                containerView.findViewById<ImageView>(R.id.checkmark).visibility = if (game.hasConnectedSystem) View.VISIBLE else View.GONE
            }
            is NewGameRow -> {
                val game = item.game
                val gameName = game.name
                // Same padding rule as for GameRow: zero padding only on the last row.
                val shouldChangeBackground = position == this.rows.size - 1
                val padding = if (shouldChangeBackground) {
                    0
                } else {
                    containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                }
                applyBackground(
                        containerView.findViewById<ConstraintLayout>(R.id.systemRowView),
                        rows.roundTopCorners(position),
                        rows.roundBottomCorners(position),
                        0,
                        padding
                )

                containerView.findViewById<ConstraintLayout>(R.id.systemRowView).setOnClickListener(
                        NewSystemClickListener(
                                this,
                                gameName,
                                containerView
                        )
                )
                containerView.findViewById<ConstraintLayout>(R.id.systemRowView).isSoundEffectsEnabled = false
            }
        }
    }

    /**
     * A null map or a missing entry counts as 0 and hides the pass views. A count above 99 is
     * shown as "99+": 150 gives "99+" and 7 gives "7".
     */
    internal fun updatePassesLabel(containerView: View, gameName: String) {
        val passesCount = fragment.passCounts?.get(gameName) ?: 0
        if (passesCount > 0) {
            containerView.findViewById<TextView>(R.id.passesLabel).text = if (passesCount > 99) "99+" else passesCount.toString()
            containerView.findViewById<ImageView>(R.id.passesIcon).setSrcKey("pass_$gameName.png")
            containerView.findViewById<TextView>(R.id.passesLabel).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.passesIcon).visibility = View.VISIBLE
        } else {
            // The bitmap is cleared as well as hidden, so a recycled view does not keep another
            // game's pass icon.
            containerView.findViewById<ImageView>(R.id.passesIcon).setImageBitmap(null)
            containerView.findViewById<TextView>(R.id.passesLabel).visibility = View.GONE
            containerView.findViewById<ImageView>(R.id.passesIcon).visibility = View.GONE
        }
    }
}
