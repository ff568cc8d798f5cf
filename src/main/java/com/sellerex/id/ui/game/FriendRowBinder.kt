/*
 * Fills the game line of a friend row, called as a two-argument function whose arguments go
 * unused. A donation sent or in progress to this friend shows the game's pass icon and an
 * upper-cased pending label in gold. Otherwise a game nickname shows the app icon and the nickname
 * in gray, and with neither the line is hidden. Icons load asynchronously through the adapter's
 * drawable cache.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.ui.binding.clearPendingTextKey
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.game.donate.donationSentOrInProgress
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import java.lang.ref.WeakReference

internal class FriendRowBinder(
        private val owner: GameFragment.GameListAdapter,
        private val item: Row,
        private val target: RowAdapter.RowViewHolder,
        private val containerView: View,
        private val nickname: String?
) : (Any?, Any?) -> Unit {
    override fun invoke(row: Any?, score: Any?) {
        val gameState = owner.fragment.gameState
        // Item must be a FriendRow or the cast throws; with no game state the donation branch is
        // skipped.
        if (gameState != null && gameState.donationSentOrInProgress(owner.gameId, (item as FriendRow).scid)) {
            // Held weakly so a pending icon load does not keep the view holder alive.
            val targetRef = WeakReference(target)
            // The holder may already show another row when the icon arrives.
            owner.drawableCache.load("pass_${owner.gameId}.png") { drawable ->
                targetRef.get()?.let { holder ->
                    if (holder.row == item) {
                        containerView.findViewById<ImageView>(R.id.gameIconView).setImageDrawable(drawable)
                    }
                }
            }

            // The text goes through UpperCaseTransform before it is shown.
            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextKeyWithCallback("account_donate_friend_pending_donate", UpperCaseTransform)

            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(ContextCompat.getColor(containerView.context, R.color.text_gold))
            containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
        } else if (nickname != null) {
            val targetRef = WeakReference(target)
            owner.drawableCache.load("AppIcon_${owner.gameId}.png") { drawable ->
                targetRef.get()?.let {
                    if (it.row == item)
                        containerView.findViewById<ImageView>(R.id.gameIconView).setImageDrawable(drawable)
                }
            }
            // A reused view may still carry the donation branch's pending text key and gold color,
            // and both are replaced here.
            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).clearPendingTextKey()
            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).text = nickname
            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(ContextCompat.getColor(containerView.context, R.color.gray60))

            containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
        } else {
            containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.GONE
        }
    }
}
