/*
 * Shows the player's friends as a checkable list over the game and sends a play invite to the ones
 * picked. Rows come from the shared friends service through friendsListener: null shows the
 * progress bar, a list becomes FriendRows, and an error becomes a retry row. Each checkbox change
 * goes through select, which updates the selected scids and enables the invite button only while
 * the set is non-empty. invite disables the button, sends every picked scid, and either pops the
 * screen or re-enables the button and shows the error. BackStackEntry picks the head and
 * navigation fragments by orientation.
 */
package com.sellerex.id.ui.ingame.invite

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.HeadLandscapeFragment
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ContentFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationCloseLandscapeFragment
import com.sellerex.id.ui.NavigationCloseLightFragment
import com.sellerex.id.ui.ingame.addfriends.IngameFriendRequestsFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Over the game: the player picks friends and invites them to play this game.
 */
internal class IngameInviteToPlayFragment : BaseFragment() {

    /** The scids picked so far. */
    internal val selected = mutableSetOf<String>()

    /**
     * Kept in a field so the same instance registered in onViewCreated can be removed in
     * onDestroyView.
     */
    private val friendsListener: (Either<IdFriends, NormalizedError>?) -> Unit = { setFriends(it) }

    data class FriendRow(val friend: IdFriendInfo) : Row {
        override val viewType: Int
            get() = R.layout.fragment_ingame_invite_to_play_item_friend

        /**
         * Rows match by scid alone, so a friend whose other details change is updated in place
         * rather than removed and re-added.
         */
        override fun isSameItem(other: Row) = other is FriendRow && other.friend.scid == friend.scid

        /**
         * Data class equality compares the whole IdFriendInfo, so any changed field counts as new
         * content.
         */
        override fun isSameContent(other: Row) = other == this
    }

    class FriendsAdapter(fragment: IngameInviteToPlayFragment, rows: List<Row>) :
        FragmentRowAdapter<IngameInviteToPlayFragment>(fragment, rows) {

        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, row: Row) {
            val itemView = holder.containerView
            if (row is FriendRow) {
                ImageLoader.loadAvatar(row.friend.avatarImage, itemView.findViewById(R.id.friendImageView), itemView.resources)
                itemView.findViewById<TextView>(R.id.friendNameLabel).text = row.friend.name ?: NameFormatter.format(row.friend.scid)
                val checkBox = itemView.findViewById<CheckBox>(R.id.selectFriend)
                // The listener is cleared first because a recycled view still holds the previous
                // row's listener, and setting isChecked would otherwise select or deselect that
                // other friend.
                checkBox.setOnCheckedChangeListener(null)
                // The checked state comes from the fragment's selected set, not from the view, so
                // it stays right after scrolling and recycling.
                checkBox.isChecked = fragment.selected.contains(row.friend.scid)
                checkBox.setOnCheckedChangeListener { _, checked -> fragment.select(row.friend.scid, checked) }
                // Toggling fires the checkbox listener above, so tapping anywhere on the row
                // updates the selection.
                itemView.findViewById<View>(R.id.friendContainer).setOnClickListener { checkBox.toggle() }
            } else if (row is ErrorRow) {
                itemView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    // The new result reaches the list through friendsListener, not through this
                    // call.
                    SupercellId.sharedServices.friends.getFriends()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_invite_to_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.friendsList)
        list.layoutManager = LinearLayoutManagerWrapper(context)
        list.adapter = FriendsAdapter(this, emptyList())
        view.findViewById<WidthAdjustingMultilineButton>(R.id.inviteButton).setOnClickListener { invite() }
        // A null scid changes nothing and only refreshes the invite button, so it starts disabled
        // unless picks survive from an earlier view of this fragment.
        select(null, false)

        // Shows the cached value at once, registers before asking for a refresh so the reply is
        // not missed, then requests fresh data.
        setFriends(SupercellId.sharedServices.friends.value)
        SupercellId.sharedServices.friends.addListener(friendsListener)
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.friends.removeListener(friendsListener)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackScreen("In-Game - Invite To Play")
    }

    /** Null shows the progress bar; an error shows the error row. */
    private fun setFriends(friends: Either<IdFriends, NormalizedError>?) {
        val rows = when (friends) {
            is Either.Left -> friends.value.friends.map { FriendRow(it) }
            is Either.Right -> listOf(ErrorRow(friends.value))
            null -> null
        }
        // INVISIBLE keeps the progress bar's layout space, so the list does not shift when loading
        // ends.
        view?.findViewById<View>(R.id.progressBar)?.visibility = if (rows == null) View.VISIBLE else View.INVISIBLE
        (view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.submitRows(rows)
    }

    internal fun select(scid: String?, checked: Boolean) {
        if (scid != null) {
            if (checked) selected.add(scid) else selected.remove(scid)
        }
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.inviteButton)?.isEnabled = selected.isNotEmpty()
    }

    private fun invite() {
        SupercellId.sharedServices.analytics.trackEvent("In-Game - Invite To Play", "click", "Invite")
        // Disabled while the request runs so a second tap cannot send the invite twice; on failure
        // select(null, false) enables it again if anything is still picked.
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.inviteButton)?.isEnabled = false
        // toList() takes a copy of the set, so later taps do not change the scids being sent.
        SupercellId.sharedServices.socialApi.inviteToPlay(selected.toList()).subscribeUiWith(this,
            onSuccess = { fragment, _ -> fragment.mainActivity()?.popBackStack() },
            onFail = { fragment, error ->
                fragment.select(null, false)
                fragment.mainActivity()?.showErrorDialog(error)
            })
    }

    /**
     * Has no state: writeToParcel writes nothing and the parcel constructor reads nothing.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        constructor(parcel: Parcel) : this()

        override val singleTop: Boolean = true

        override fun hasBackAction() = true

        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int =
            clampOffset(width, start, end)

        /**
         * Mobile landscape gets the landscape close bar; other layouts get the light one.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out ContentFragment> =
            if (mainActivity.resources.isMobileLandscape) NavigationCloseLandscapeFragment::class.java
            else NavigationCloseLightFragment::class.java

        /**
         * Outside mobile landscape, the head is the one from the friend requests screen.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            if (mainActivity.resources.isMobileLandscape) HeadLandscapeFragment::class.java
            else IngameFriendRequestsFragment.HeadFragment::class.java

        override fun bodyFragmentClass(): Class<out BaseFragment> = IngameInviteToPlayFragment::class.java

        override fun canNavigate(mainActivity: MainActivity): Boolean = false

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)
            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
