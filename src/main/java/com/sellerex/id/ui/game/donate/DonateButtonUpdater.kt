/*
 * Refreshes one friend row's donate controls from the fragment's current shop data each time it is
 * invoked, ignoring both arguments. The button is enabled only while passes remain to donate. The
 * button and separator swap places with a pending label and icon once a donation to this friend is
 * sent or in progress.
 */
package com.sellerex.id.ui.game.donate

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.util.Row

internal class DonateButtonUpdater(
        private val owner: DonateFragment.FriendsAdapter,
        private val game: String,
        private val row: Row,
        private val containerView: View) : (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
        val shopData = owner.fragment.shopData
        // Null shop data counts as no passes and no pending donation, which leaves the button
        // visible but disabled.
        val hasPasses = shopData?.canDonate(game) ?: false
        // The row must be a FriendRow, or the cast throws.
        val donationInProgress = owner.fragment.shopData?.donationSentOrInProgress(game, (row as FriendRow).scid)
                ?: false

        containerView.findViewById<Button>(R.id.donateButton).apply {
            isEnabled = hasPasses
            visibility = if (donationInProgress) View.GONE else View.VISIBLE
        }
        containerView.findViewById<View>(R.id.buttonSeparator).visibility = if (donationInProgress) View.GONE else View.VISIBLE
        containerView.findViewById<TextView>(R.id.donatePending).visibility = if (donationInProgress) View.VISIBLE else View.GONE
        containerView.findViewById<ImageView>(R.id.donatePendingIcon).visibility = if (donationInProgress) View.VISIBLE else View.GONE
    }
}
