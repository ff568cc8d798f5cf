/*
 * Shows pending donations and incoming friend requests as one RecyclerView list inside a
 * MessagesFragment. onViewCreated registers listeners with the shop and friends services and asks
 * both for data. Results are stored through setDonationsResult and setFriendRequestsResult, and
 * each of those calls updateRows. updateRows waits until both results are present, then builds an
 * error row, a "no new messages" row or header-led sections. setRows then toggles the progress bar
 * and hands that list to FriendsAdapter, while accept and decline taps go through the companion
 * methods.
 */
package com.sellerex.id.ui.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.TransferState
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BaseTabFragment
import com.sellerex.id.ui.binding.setTextKeyBoldReplacements
import com.sellerex.id.ui.binding.setTextKeyLinkSpanned
import com.sellerex.id.ui.binding.setTextKeyTimeAgo
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.MessageRow as InfoMessageRow
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.applyBackground
import com.sellerex.id.util.donation.ShopData
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.marginParams
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.view.WidthAdjustingMultilineButton

class FriendsFragment : BaseTabFragment() {
    /**
     * Built once in init and kept as fields, so onDestroyView passes removeListener the same
     * objects that onViewCreated passed to addListener.
     */
    private val donationsListener: (ShopData?) -> Unit
    private val requestListener: (Either<IdFriends, NormalizedError>?) -> Unit

    /**
     * Null while either result is missing, which shows the progress bar instead of the list. The
     * field outlives the view, so a recreated view starts with the last rows.
     */
    private var rows: List<Row>? = null

    /**
     * Each stays null until its setter runs; Left carries the built rows and Right the error that
     * replaces the whole list.
     */
    private var donationsResult: Either<List<Row>, NormalizedError>? = null
    private var friendRequestsResult: Either<List<Row>, NormalizedError>? = null

    init {
        donationsListener = DonationRowsMapper(this)
        requestListener = FriendRequestRowsMapper(this)
    }

    /**
     * Binds each row type onto its recycled view. Every bind branch resets the state that another
     * row type may have left on the same view.
     */
    class FriendsAdapter(
        fragment: FriendsFragment, rows: List<Row>
    ) : FragmentRowAdapter<FriendsFragment>(fragment, rows) {
        override fun onBindRow(viewHolder: RowAdapter.RowViewHolder, position: Int, row: Row) {
            val containerView = viewHolder.containerView

            if (row is SectionHeaderRow) {
                containerView.findViewById<TextView>(R.id.title).setTextKeyLinkSpanned(row.titleKey)
            } else if (row is FriendRequestRow) {
                // Horizontal padding is added on a side only when the matching DonationTextBinder
                // index check passes for this position; otherwise that side gets 0.
                val paddingLeft = if (DonationTextBinder.isNotFirstIndex(rows, position)) containerView
                    .resources
                    .getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0

                val paddingRight = if (DonationTextBinder.isNotLastIndex(rows, position)) containerView
                    .resources
                    .getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0

                // Corner rounding comes from the row's position in the full list, so neighbouring
                // rows form one rounded block.
                applyBackground(containerView.findViewById<ConstraintLayout>(R.id.messageContainer),
                        rows.roundTopCorners(position),
                        rows.roundBottomCorners(position),
                        paddingLeft,
                        paddingRight
                    )

                containerView.context?.resources?.let {
                    ImageLoader.loadAvatar(
                        row.avatarImage, containerView.findViewById(R.id.friendImageView), it
                    )
                }

                // Without a display name the formatted scid is shown, and the colour below turns
                // gray40 to mark it as a fallback.
                containerView.findViewById<TextView>(R.id.friendNameLabel).text =
                    row.name ?: NameFormatter.format(row.scid)

                containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                    ContextCompat.getColor(
                        containerView.context,
                        if (row.name == null) R.color.gray40 else R.color.black
                    )
                )

                containerView.findViewById<TextView>(R.id.friendRequestLabel)
                    .setTextKeyLinkSpanned("account_messages_friend_request")

                containerView.findViewById<TextView>(R.id.requestStatusLabel)
                    .setTextKeyTimeAgo(row.status)

                // The accept and decline listeners disable the tapped button, so every bind must
                // enable both again, or a recycled view would stay dead.
                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton)
                    .setOnClickListener(AcceptRequestClickListener(this, row))

                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton)
                    .setOnClickListener(DeclineRequestClickListener(this, row))

                // A recycled view may have been disabled as a donation row.
                containerView.findViewById<ConstraintLayout>(R.id.messageContainer).isEnabled = true
                containerView.findViewById<ConstraintLayout>(R.id.messageContainer)
                    .setOnClickListener(OpenProfileClickListener(this, row))
            } else if (row is DonationRow) {
                val paddingLeft = if (DonationTextBinder.isNotFirstIndex(rows, position)) containerView
                    .resources
                    .getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0

                val paddingRight = if (DonationTextBinder.isNotLastIndex(rows, position)) containerView
                    .resources
                    .getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0

                applyBackground(containerView.findViewById<ConstraintLayout>(R.id.messageContainer),
                        rows.roundTopCorners(position),
                        rows.roundBottomCorners(position),
                        paddingLeft,
                        paddingRight
                    )

                // Only a DonationReceived status carries an avatar and sender scid; for other
                // states the avatar gets null and the name may be null too.
                containerView.context?.resources?.let { resources ->
                    ImageLoader.loadAvatar(
                        (row.donation.status as? TransferState.DonationReceived)?.avatarImage,
                        containerView.findViewById(R.id.friendImageView),
                        resources
                    )
                }

                containerView.findViewById<TextView>(R.id.friendNameLabel).text =
                    row.name ?: (row.donation.status as? TransferState.DonationReceived)?.fromScid?.let { NameFormatter.format(it) }

                containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                    ContextCompat.getColor(
                        containerView.context,
                        if (row.name == null) R.color.gray40 else R.color.black
                    )
                )

                // The request label is reused here to hold the donation text rather than the
                // friend-request key.
                DonationTextBinder.loadDonationPass(
                    containerView.findViewById(R.id.friendRequestLabel),
                    row.donation
                )

                // The time label is written only when the row has a status.
                row.status?.let {
                    containerView.findViewById<TextView>(R.id.requestStatusLabel).setTextKeyTimeAgo(it)
                }

                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                // The donation listeners also receive containerView, unlike the friend-request
                // listeners.
                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton)
                    .setOnClickListener(DonationAcceptClickListener(this, containerView, row))

                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton)
                    .setOnClickListener(DonationDeclineClickListener(this, containerView, row))

                // Donation rows open no profile. The listener is cleared because a recycled view
                // may still hold a profile listener from a FriendRequestRow.
                containerView.findViewById<ConstraintLayout>(R.id.messageContainer).isEnabled = false
                containerView.findViewById<ConstraintLayout>(R.id.messageContainer)
                    .setOnClickListener(null)

            } else if (row is ErrorRow) {
                // Zeroing the top margin changes layout params in place, so requestLayout is
                // needed for the new margin to take effect.
                val errorContainer = containerView.findViewById<LinearLayout>(R.id.errorContainer)
                errorContainer.marginParams?.topMargin = 0
                errorContainer.requestLayout()

                // Retry is wired on every bind, so any ErrorRow, from either source, offers the
                // same retry.
                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener(
                    RetryClickListener(this)
                )
            } else if (row is InfoMessageRow) {
                // The info row's image is forced visible on each bind.
                containerView.findViewById<ImageView>(R.id.message_image).visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_messages_friends_page, container, false)
    }

    private var toolbarLayoutListener: View.OnLayoutChangeListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only in mobile landscape does the list follow the parent's toolbar layout. The listener
        // is saved so onDestroyView can detach it from the toolbar container.
        if (resources.isMobileLandscape) {
            val verticalPadding = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
            val messagesView = parentFragment as? MessagesFragment
            messagesView?.view?.findViewById<FrameLayout>(R.id.toolbar_container)
                ?.addOnLayoutChangeListener(
                    MessagesListLayoutListener(this, verticalPadding).also { toolbarLayoutListener = it }
                )
        }

        // Runs before the adapter is attached, so it only sets list and progress-bar visibility;
        // the rows reach the new adapter through its constructor.
        setRows(rows)

        requireView().findViewById<RecyclerView>(R.id.messagesList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.messagesList).layoutManager =
            LinearLayoutManagerWrapper(context)
        requireView().findViewById<RecyclerView>(R.id.messagesList).adapter =
            FriendsAdapter(this, rows ?: emptyList())

        // The listeners are added before refreshFriends so no result from these requests arrives
        // unheard.
        SupercellId.sharedServices.shop.addListener(donationsListener)
        SupercellId.sharedServices.friends.addListener(requestListener)

        refreshFriends()
    }

    /**
     * Undoes each registration from onViewCreated so the services and toolbar no longer reach this
     * fragment once its view is gone.
     */
    override fun onDestroyView() {
        (parentFragment as? MessagesFragment)?.view?.findViewById<FrameLayout>(R.id.toolbar_container)
            ?.removeOnLayoutChangeListener(toolbarLayoutListener)
        SupercellId.sharedServices.shop.removeListener(donationsListener)
        SupercellId.sharedServices.friends.removeListener(requestListener)
        super.onDestroyView()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackScreen("Messages - Friends")
    }

    /**
     * Stores the rows and swaps visibility: null shows the progress bar, and any list, even an
     * empty one, shows the RecyclerView. INVISIBLE keeps both views' layout space.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows

        if (rows == null) {
            view?.findViewById<RecyclerView>(R.id.messagesList)?.visibility =
                View.INVISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView>(R.id.messagesList)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        // The adapter is looked up through the view each time, so before onViewCreated attaches
        // one, or after the view is gone, no rows are submitted.
        val adapter = view?.findViewById<RecyclerView>(R.id.messagesList)?.adapter as?
                FriendsAdapter
        adapter?.submitRows(rows)
    }

    companion object {
        /**
         * Requests fresh shop items and friends, the same as refreshFriends.
         */
        internal fun refreshAll(fragment: FriendsFragment) {
            refreshFriends()
        }

        /**
         * Return values are not used here. The list changes only when new results come in through
         * setDonationsResult or setFriendRequestsResult.
         */
        private fun refreshFriends() {
            SupercellId.sharedServices.shop.getItems()
            SupercellId.sharedServices.friends.getFriends()
        }

        /**
         * The request is keyed by the row's scid, and a failure is shown on this fragment by
         * AcceptRequestErrorHandler. A success does not touch the rows directly.
         */
        internal fun acceptFriendRequest(fragment: FriendsFragment, row: FriendRequestRow) {
            SupercellId.sharedServices.friends.acceptFriendRequest(row.scid)
                .failUiWith(fragment, AcceptRequestErrorHandler)
        }

        internal fun declineFriendRequest(fragment: FriendsFragment, row: FriendRequestRow) {
            SupercellId.sharedServices.friends.cancelRequest(row.scid)
                .failUiWith(fragment, DeclineRequestErrorHandler)
        }

        /**
         * Acts on the row's donation object; failures go to the donation-specific error handlers.
         */
        internal fun acceptDonation(fragment: FriendsFragment, row: DonationRow) {
            SupercellId.sharedServices.shop.receiveDonation(row.donation)
                .failUiWith(fragment, AcceptDonationErrorHandler)
        }

        internal fun declineDonation(fragment: FriendsFragment, row: DonationRow) {
            SupercellId.sharedServices.shop.deleteItem(row.donation)
                .failUiWith(fragment, DeclineDonationErrorHandler)
        }

        /**
         * Each setter stores one result and rebuilds, so the rows always reflect the latest pair.
         */
        internal fun setDonationsResult(
            fragment: FriendsFragment, result: Either<List<Row>, NormalizedError>?
        ) {
            fragment.donationsResult = result
            fragment.updateRows()
        }

        internal fun setFriendRequestsResult(
            fragment: FriendsFragment, result: Either<List<Row>, NormalizedError>?
        ) {
            fragment.friendRequestsResult = result
            fragment.updateRows()
        }
    }

    /**
     * Merges the two results into the shown list. Donations come first, then friend requests.
     */
    private fun updateRows() {
        val friendRequestsResult = this.friendRequestsResult
        val donationsResult = this.donationsResult

        // Until both sources have answered, the progress bar stays up even if one side already
        // holds rows.
        if (friendRequestsResult == null ||
            donationsResult == null
        ) {
            setRows(null)
            return
        }

        val rows: List<Row>

        // A friend-request error wins over a donation error, and either one replaces the whole
        // list with a single ErrorRow.
        if (friendRequestsResult is Either.Right) {
            rows = listOf(ErrorRow(friendRequestsResult.value))
        } else if (donationsResult is Either.Right) {
            rows = listOf(ErrorRow(donationsResult.value))
        } else {
            // An empty list becomes null here, so a source with no items gets no section header.
            // For example, 0 donations and 2 requests give [friend-requests header, request,
            // request].
            val donationRows = donationsResult.left?.takeIf { it.isNotEmpty() }
            val donationSectionRows =
                donationRows?.let { listOf(SectionHeaderRow("account_messages_donations_header")) + it } ?: listOf()
            val friendRequestRows =
                friendRequestsResult.left?.takeIf { it.isNotEmpty() }
            val friendRequestSectionRows =
                friendRequestRows?.let {
                    listOf(
                        SectionHeaderRow("account_messages_friend_requests_header")
                    ) + it
                } ?: listOf()

            // With both sources empty the list is empty, and a single "no new messages" row is
            // shown instead of separators.
            rows = donationSectionRows + friendRequestSectionRows

            setRows(
                if (rows.isEmpty()) {
                    listOf(InfoMessageRow("account_messages_no_new_messages"))
                } else {
                    DonationTextBinder.insertSeparators(rows)
                }
            )

            return
        }

        setRows(rows)
    }
}
