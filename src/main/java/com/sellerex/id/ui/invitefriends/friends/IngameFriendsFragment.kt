/*
 * Shows the in-game friends that can be added, as a spinner while loading, an error row with
 * retry, or sorted friend rows plus an add-all row. Friends are fetched through friendsLoader;
 * applyFriends then marks, sorts and wraps them into rows and assigns them to items, whose setter
 * switches spinner and list and hands the rows to FriendAdapter. Relationship callbacks and add
 * actions rebuild the list from the FriendRows already in items rather than fetching again, so
 * items is the state every path reads and replaces. Player ids shown are gathered in
 * shownPlayerIds and dispatched as seen when the fragment detaches.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.background.VectorIcon
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.HeadLandscapeFragment
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.ContentFragment
import com.sellerex.id.ui.HeadLoggedInFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBackLandscapeFragment
import com.sellerex.id.ui.NavigationBackFragment
import com.sellerex.id.ui.SizeDp
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.binding.setAvatarImage
import com.sellerex.id.ui.binding.setTextKeyBoldReplacements
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.ui.binding.setUrlAvatarImage
import com.sellerex.id.util.AsyncDiffer
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.ImageCache
import com.sellerex.id.util.applyBackground
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.donation.ClientStateHolder
import com.sellerex.id.util.donation.FriendsCache
import com.sellerex.id.util.donation.IngameFriendRequestMapper
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.marginParams
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.whenLaidOut
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

internal class IngameFriendsFragment : BaseFragment(), FriendsCache.Listener {
    /**
     * Margin in pixels, scaled from 20 dp, so a density of 2.0 gives 40 px; it also serves as
     * translationRange.
     */
    private val itemMargin = 20f * DensityValues.density

    /**
     * Null means loading. The setter is private, so only this class changes the list, and it may
     * run while view is null, in which case only the field is stored.
     */
    internal var items: List<Row>? = null
        private set(value) {
            field = value
            if (value == null) {
                view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
                view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
            }

            (view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendAdapter)?.submitRows(value)
        }

    /**
     * Grows with every applyFriends call and is not cleared here, so every id shown during the
     * fragment's lifetime is reported on detach.
     */
    private val shownPlayerIds = mutableSetOf<String>()

    /**
     * Loads go through AsyncDiffer with a success handler and an error handler that both receive
     * this fragment; loadFriends is the only submitter here.
     */
    private val friendsLoader = AsyncDiffer(
            FriendsListLoadedHandler(this),
            LoadErrorHandler(this)
    )

    /**
     * Uses requireView, so reading it without a view throws.
     */
    override val toolbar: View
        get() = requireView().findViewById(R.id.toolbar_wrapper)

    /**
     * listOfNotNull keeps this empty instead of failing when the view or either toolbar view is
     * missing.
     */
    override val fadeViews: List<View>
        get() = listOfNotNull(
                view?.findViewById(R.id.toolbar_background),
                view?.findViewById(R.id.toolbar_shadow)
        )

    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.friendsList)

    override val translationRange: Float
        get() = itemMargin

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ingame_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Held weakly so the pending title lookup does not keep a finished fragment alive.
        val weakThis = WeakReference(this)

        SupercellId.sharedServices.config.gameLocalizedName(ToolbarTitleUpdater(weakThis))

        // Reapplies the visibility the setter may have skipped because the view did not exist when
        // items was last set.
        if (items == null) {
            requireView().findViewById<RecyclerView>(R.id.friendsList).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.friendsList).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager =
                LinearLayoutManager(context)
        // Built from rows kept in items, so a recreated view shows loaded rows again without a new
        // fetch.
        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter =
                FriendAdapter(view.context, this, items.orEmpty())

        SupercellId.sharedServices.friends.addListener(this)

        // Fetches only when there are no rows; a kept error row is non-null, so reloading then
        // waits for the retry button.
        if (items == null) {
            loadFriends()
        }
    }

    internal fun showLoading() {
        // Null drives the setter into the spinner state.
        items = null
    }

    internal fun showError(error: NormalizedError) {
        // Replaces all rows, so the AddAllRow that remembered friendsDidExist is dropped as well.
        items = listOf(ErrorRow(error))
    }

    override fun onDetach() {
        // Sends the collected ids before super.onDetach, while the fragment is still attached.
        SupercellId.sharedServices.clientState.dispatch(
                ClientStateHolder.StateAction.SawIngameFriends(shownPlayerIds)
        )

        super.onDetach()
    }

    override fun onResume() {
        super.onResume()

        SupercellId.sharedServices.analytics.trackScreen("In-game Friends")
    }

    internal fun loadFriends() {
        // The friends call is chained through FilterInvitableFriends asynchronously and the result
        // is handed to friendsLoader.
        friendsLoader.submit(
                SupercellId.sharedServices
                        .friends
                        .getFriends()
                        .thenAsync(FilterInvitableFriends)
        )
    }

    internal fun applyFriends(friends: List<FriendRow>) {
        // Read before this call's ids are stored, and ids are only dispatched on detach, so
        // friends shown in this session stay unseen until then.
        val seenPlayers = SupercellId.sharedServices.clientState.value?.seenInGameFriends.orEmpty()

        shownPlayerIds.addAll(friends.map { it.playerId })

        // Passes the current items so buildFriendItems can carry over the friendsDidExist flag.
        items = buildFriendItems(friends, items, seenPlayers)
    }

    /**
     * Marks seen friends, orders them and wraps them with buildRows; an empty friend list still
     * yields rows, with friendsDidExist telling which empty message to show.
     */
    private fun buildFriendItems(
            friends: List<FriendRow>,
            previousItems: List<Row>?,
            seenPlayers: Set<String>
    ): List<Row> {
        // With no friends left, keep remembering whether there were any before.
        val friendsDidExist = friends.isNotEmpty() ||
                (previousItems?.firstOrNull { it is AddAllRow } as? AddAllRow)?.friendsDidExist == true

        val markedFriends = friends.map {
            // A friend not in the seen set keeps whatever seen flag its row already had.
            if (seenPlayers.contains(it.playerId)) it.copy(seen = true) else it
        }
        // After the three stable sorts, rows group by UnseenFirstComparator first, ties fall back
        // to NameComparator, and remaining ties to the title order from this collator.
        val collator = SupercellId.sharedServices.config.collator

        // Stable sorts: the last comparator has the highest priority.
        return buildRows(
                markedFriends
                        .sortedWith(NullSafeTitleComparator(collator))
                        .sortedWith(NameComparator)
                        .sortedWith(UnseenFirstComparator),
                friendsDidExist
        )
    }

    /**
     * Strangers and RequestReceived keep the friend and update the relationship on its profile;
     * any other status drops the row with that scid. When items is null nothing happens, otherwise
     * applyFriends re-sorts and rebuilds the rows.
     */
    override fun onRelationshipChanged(scid: String, relationship: IdRelationshipStatus) {
        when (relationship) {
            is IdRelationshipStatus.Strangers,
            is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                items?.filterIsInstance<FriendRow>()
                        ?.let { friends ->
                            friends.map {
                                // Rows without a profile have no scid and never match.
                                if (it.profile?.scid == scid) {
                                    it.copy(
                                            profile = it.profile.copy(relationship = relationship)
                                    )
                                } else it
                            }
                        }
            }
            else -> items?.filterIsInstance<FriendRow>()
                    ?.filter { it.profile?.scid != scid }
        }?.let { updatedFriends ->
            applyFriends(updatedFriends)
        }
    }

    override fun onProfileChanged(profile: IdPublicProfile) {
        // Reuses the relationship path, with the relationship carried by the new profile.
        onRelationshipChanged(profile.scid, profile.relationship)
    }

    internal fun addFriend(friend: FriendRow) {
        // Removes the row first so the list updates before the request answers; isSameItem decides
        // which row is removed.
        items?.filterIsInstance<FriendRow>()
                ?.filter { !it.isSameItem(friend) }
                ?.let { remainingFriends ->
                    applyFriends(remainingFriends)
                }

        // A pending incoming request is accepted, a row whose relationship is null (as when it has
        // no profile) is requested by player id, and any other status gets a request by scid.
        val request = when (friend.profile?.relationship) {
            is IdRelationshipStatus.Acquaintance.RequestReceived ->
                SupercellId.sharedServices.friends.acceptFriendRequest(friend.profile!!.scid)
            null -> {
                val playerId = friend.playerId
                // The scid list is empty and only the player id is sent; IngameFriendRequestMapper
                // turns the response into this call's result.
                SupercellId.sharedServices.friends
                        .createFriendRequests(emptyList(), listOf(playerId), null)
                        .then(IngameFriendRequestMapper(playerId))
            }
            else ->
                SupercellId.sharedServices.friends.createFriendRequest(friend.profile!!.scid, null)
        }

        // Only failures are handled here, on the UI, by AddFriendErrorHandler holding the friend.
        request.failUiWith(this, AddFriendErrorHandler(friend))
    }

    internal fun addAllFriends() {
        // Does nothing while loading, when items is null.
        val friends = items?.filterIsInstance<FriendRow>() ?: return

        // Empties the list at once; the old FriendRows kept in friends feed the requests and the
        // result handler.
        applyFriends(emptyList())

        // groupBy has no key for an absent group, so requests or others can be null. Rows A with
        // RequestReceived, B with Strangers and C without profile give requests [A], others [B]
        // and nonIdFriends [C].
        val (requests, others) = friends
                .filter { it.profile != null }
                .groupBy { it.profile?.relationship is IdRelationshipStatus.Acquaintance.RequestReceived }
                .let { it[true] to it[false] }

        val nonIdFriends = friends.filter { it.profile == null }

        // Pending incoming requests are accepted in one call; response and failure are both mapped
        // to a map of String to Exception.
        val acceptRequests = if (requests != null) {
            SupercellId.sharedServices.friends
                    .acceptFriendRequests(requests.mapNotNull { it.profile?.scid })
                    .then(ResponseErrorMapper(requests))
                    .mapFail(ErrorMapper(requests))
        } else {
            // An already completed empty map keeps both branches the same type for the await
            // below.
            CompletableDeferred(emptyMap<String, Exception>())
        }

        // No request is sent when there is neither a profile row nor a player-id row to invite.
        val sendRequests = if (others == null && nonIdFriends.isEmpty()) {
            CompletableDeferred(emptyMap<String, Exception>())
        } else {
            // Profile rows are invited by scid and rows without profile by player id in the same
            // call; a failure is mapped using both groups.
            SupercellId.sharedServices.friends
                    .createFriendRequests(
                            others?.mapNotNull { it.profile?.scid } ?: emptyList(),
                            nonIdFriends.map { it.playerId },
                            null
                    )
                    .then(ResponseMapper(others))
                    .mapFail(ErrorFallbackMapper(others, nonIdFriends))
        }

        val promises = arrayOf(acceptRequests, sendRequests)

        // Awaits the accept call, then the send call, giving a list of two maps that
        // AddAllResultHandler gets on the UI with the original friends.
        GlobalScope.async { promises.map { it.await() } }
                .successUiWith(this, AddAllResultHandler(friends))
    }

    /**
     * Binds each row type to its views. Row views are reused, so every state a bind sets, such as
     * visibility, listeners and alpha, is set in both directions.
     */
    class FriendAdapter(
            context: Context,
            fragment: IngameFriendsFragment,
            data: List<Row>
    ) : FragmentRowAdapter<IngameFriendsFragment>(fragment, data) {

        /**
         * Held weakly so the adapter does not keep the context alive.
         */
        internal val contextRef = WeakReference(context)
        private val tabletLayout = context.resources.isMobileLandscape
        /**
         * Loads drawables by asset file name through AppIconAssetLoader, which receives this
         * adapter, and keeps them in an ImageCache.
         */
        private val appIconLoader = ImageCache<Drawable>(AppIconAssetLoader(this))

        /**
         * Layouts differ by view type, so each layout callback is attached only when that layout
         * contains all the views it needs.
         */
        override fun createRowViewHolder(parent: ViewGroup, viewType: Int): RowAdapter.RowViewHolder {
            val holder = super.createRowViewHolder(parent, viewType)

            if (holder.containerView.findViewById<ImageView>(R.id.newFriendIndicator) != null
                    && holder.containerView.findViewById<ImageView>(R.id.friendImageView) != null) {
                holder.containerView.whenLaidOut(NewFriendIndicatorAction(holder))
            }

            if (holder.containerView.findViewById<ImageView>(R.id.fbExclamationMark) != null
                    && holder.containerView.findViewById<ImageView>(R.id.fbIcon) != null
            ) {
                holder.containerView.whenLaidOut(FbIndicatorAction(holder))
            }

            if (holder.containerView.findViewById<ConstraintLayout>(R.id.friendFbIconContainer) != null
                    && holder.containerView.findViewById<ImageView>(R.id.friendFbExclamationMark) != null
                    && holder.containerView.findViewById<ImageView>(R.id.friendFbIcon) != null
            ) {

                // Unlike whenLaidOut, a layout change listener runs on each later layout of the
                // container as well.
                holder.containerView
                        .findViewById<ConstraintLayout>(R.id.friendFbIconContainer)
                        .addOnLayoutChangeListener(FbIconBinder(holder))
            }

            return holder
        }

        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val itemView = holder.containerView

            if (item is FriendRow) {
                // Rounds the container's top and bottom corners from the row's position among
                // rows, with both extra values set to zero.
                applyBackground(
                        itemView.findViewById(R.id.friendContainer),
                        rows.roundTopCorners(position),
                        rows.roundBottomCorners(position),
                        0,
                        0
                )

                // also returns the profile, so the URL image is used only when the row has no
                // profile.
                item.profile?.also { profile ->
                    itemView.findViewById<ImageView>(R.id.friendImageView)
                            ?.setAvatarImage(profile.avatarImage)

                } ?: itemView.findViewById<ImageView>(R.id.friendImageView)?.setUrlAvatarImage(item.imageUrl)
                // Falls back to the formatted scid, and gray text below marks that no display name
                // exists.
                itemView.findViewById<TextView>(R.id.friendNameLabel)?.text = item.displayName ?: (item.profile?.scid?.let(NameFormatter::format))

                itemView.findViewById<TextView>(R.id.friendNameLabel)?.setTextColor(ContextCompat.getColor(itemView.context, if (item.displayName == null) R.color.gray40 else R.color.black))

                if (item.altUsername != null) {
                    val weakHolder = WeakReference(holder)

                    // The icon may load after binding ends; a null drawable, or a holder already
                    // collected, ends the callback without touching the view.
                    appIconLoader.load("AppIcon_${SupercellId.sharedServices.config.game}.png") {
                        val drawable = it ?: return@load

                        val currentHolder = weakHolder.get() ?: return@load

                        if (currentHolder.containerView == itemView) {
                            itemView.findViewById<TextView>(R.id.friendPlayingNameLabel)?.let { TextViewCompat.setCompoundDrawablesRelative(it, drawable, null, null, null) }
                        }
                    }

                    itemView.findViewById<TextView>(R.id.friendPlayingNameLabel)?.text = item.altUsername
                    itemView.findViewById<TextView>(R.id.friendPlayingNameLabel)?.visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.friendPlayingNameLabel)?.visibility = View.GONE
                }
                // Enabled again because a reused view may carry a disabled button from an earlier
                // bind.
                itemView.findViewById<Button>(R.id.addButton)?.isEnabled = true

                val profile = item.profile

                // Dimmed to 0.4 when the profile blocks incoming requests, unless that person has
                // already sent one that can be accepted; the button stays clickable either way.
                itemView.findViewById<Button>(R.id.addButton)?.alpha =
                        if (profile != null &&
                                profile.relationship !is IdRelationshipStatus.Acquaintance.RequestReceived &&
                                profile.blockIncomingFriendRequests) 0.4f else 1f

                itemView.findViewById<Button>(R.id.addButton)?.setOnClickListener(AddFriendClickListener(this, item))

                // Only rows with a profile open the public profile; the listener is cleared
                // otherwise so a reused view does not open someone else's profile.
                profile?.also { profile ->
                    itemView.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener(PublicProfileClickListener(this, profile))
                } ?: itemView.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener(null)

                itemView.findViewById<ImageView>(R.id.friendFbExclamationMark)
                        ?.setImageDrawable(VectorIcon.createExclamationMark(itemView.context))

                // Shown only for friends from that source and while the remote flag is on.
                itemView.findViewById<ConstraintLayout>(R.id.friendFbIconContainer)
                        ?.visibility =
                        if (item.isFacebookFriend &&
                                SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)) View.VISIBLE else View.GONE

                itemView.findViewById<ImageView>(R.id.newFriendIndicator)
                        ?.visibility = if (!item.seen) View.VISIBLE else View.GONE
            } else if (item is AddAllRow) {
                val count = item.friendsCount

                // A positive count shows the add-all button and the count text; zero shows the
                // sent icon with a message chosen by friendsDidExist.
                if (count > 0) {
                    itemView.findViewById<WidthAdjustingMultilineButton>(R.id.addAllFriendsButton)
                            ?.run {
                                visibility = View.VISIBLE
                                setOnClickListener(AddAllClickListener(this@FriendAdapter))
                            }

                    itemView.findViewById<ImageView>(R.id.allSentIconView)
                            ?.visibility = View.INVISIBLE

                    itemView.findViewById<TextView>(R.id.friendsToAddView)?.also { view ->
                        view.setTextKeyWithReplacements("account_ingame_friend_add_all_title", "count" to count.toString())
                    }
                } else {
                    itemView.findViewById<WidthAdjustingMultilineButton>(R.id.addAllFriendsButton)
                            ?.visibility = View.GONE

                    itemView.findViewById<ImageView>(R.id.allSentIconView)
                            ?.visibility = View.VISIBLE

                    itemView.findViewById<TextView>(R.id.friendsToAddView)?.also { view ->
                        view.setTextKeyWithReplacements(
                                if (item.friendsDidExist) {
                                    "account_ingame_friend_all_added_title"
                                } else "account_ingame_friend_none_to_add_title"
                        )
                    }
                }
            } else if (item == FbWarningRow) {
                itemView.findViewById<ImageView>(R.id.fbExclamationMark)
                        ?.setImageDrawable(VectorIcon.createExclamationMark(itemView.context))

                itemView.findViewById<TextView>(R.id.messageTextView)?.also { view ->
                    view.setTextKeyBoldReplacements(
                            "account_ingame_friend_fb_${SupercellId.sharedServices.config.game}"
                    )
                }
            } else if (item is ErrorRow) {
                // The top margin is cleared on the container; marginParams may be null, leaving
                // the margin unchanged.
                val container = itemView.findViewById<LinearLayout>(R.id.errorContainer)
                val layoutParams = container.marginParams
                layoutParams?.topMargin = 0
                container.requestLayout()

                // Retry goes through RetryClickListener, which receives this adapter.
                itemView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)
                        ?.setOnClickListener(RetryClickListener(this))
            }
        }

        internal fun showAddAllDialog(activity: MainActivity) {
            // The dialog text gets the game name as its game argument, and confirming runs
            // AddAllConfirmHandler with this adapter.
            val dialog = ConfirmDialog.ConfirmDialogBuilder(
                    "account_ingame_friend_dialog_add_all_heading",
                    "account_ingame_friend_dialog_add_all_ok",
                    "account_ingame_friend_dialog_add_all_cancel"
            ).addArgument("game" to SupercellId.sharedServices.config.instantGameLocalizedName).build()
            dialog.onConfirm = AddAllConfirmHandler(this)
            activity.showDialogFragment(dialog)
        }
    }

    /**
     * Back-stack entry that carries no state: it writes nothing to the parcel, and CREATOR always
     * builds a fresh instance.
     */
    class BackStackEntry : BackStack.Entry() {
        override fun hasBackAction(): Boolean = true

        override val singleTop: Boolean = true

        override fun bodyFragmentClass(): Class<out BaseFragment> = IngameFriendsFragment::class.java

        override fun canNavigate(mainActivity: MainActivity): Boolean {
            // Not reachable in mobile landscape.
            return !mainActivity.resources.isMobileLandscape
        }

        override fun sidePanelWidth(width: Int, left: Int, right: Int): Int {
            return HeadLandscapeFragment.sidePanelWidth(width, left, right)
        }

        override fun headHeight(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int {
            // Adds the top inset to a rounded head height, so a top of 24 on a small screen gives
            // 24 plus the rounded small head height.
            return top + if (mainActivity.resources.isSmallScreen) {
                SizeDp.smallHeadHeight.roundToInt()
            } else SizeDp.largeHeadHeight.roundToInt()
        }

        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int {
            return HeadLandscapeFragment.headWidth(width, start, end)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out ContentFragment> {
            // Landscape phones get the landscape back navigation, everything else the regular back
            // navigation.
            return if (mainActivity.resources.isMobileLandscape) {
                NavigationBackLandscapeFragment::class.java
            } else NavigationBackFragment::class.java
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> HeadLandscapeFragment::class.java
                mainActivity.resources.isSmallScreen -> HeadLoggedInFragment::class.java
                else -> HeadLoggedInFragment::class.java
            }
        }

        override fun describeContents(): Int {
            // Zero means the parcel holds no file descriptors.
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry()
            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
