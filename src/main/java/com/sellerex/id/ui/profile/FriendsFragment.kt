/*
 * Shows the player's friends as a RecyclerView of rows. In onViewCreated the fragment registers
 * FriendsResultHandler with the shared friends service and requests the data. Each loaded, failed
 * or loading result becomes an async diff job, submitted to one AsyncDiffer built with
 * RowsUpdateCallback and ErrorHandler. friends is read as the current rows: it seeds the adapter
 * and is the baseline for every diff. While the fragment is resumed, a timer can run
 * FriendsRefreshTask at a remotely configured rate, and onPause cancels it. FriendsAdapter binds
 * friend, in-game request, add-friends and error rows and attaches their click listeners.
 */
package com.sellerex.id.ui.profile

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BaseTabFragment
import com.sellerex.id.ui.binding.setTextKeyWithCallback
import com.sellerex.id.ui.profile.FriendRow.FriendPlayingState
import com.sellerex.id.util.AsyncDiffer
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.ImageCache
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.async
import com.sellerex.id.util.bottomPadding
import com.sellerex.id.util.applyBackground
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.successUi
import com.sellerex.id.util.whenLaidOut
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.android.synthetic.main.fragment_profile_friends.*
import kotlinx.android.synthetic.main.fragment_profile_friends.view.*
import java.lang.ref.WeakReference
import java.util.Timer
import kotlin.math.max

internal class FriendsFragment : BaseTabFragment() {

    /**
     * Kept as one instance so that onDestroyView removes the same object that addListener
     * received.
     */
    private val dataListener: (Either<IdFriends, NormalizedError>?) -> Unit = FriendsResultHandler(this)

    /**
     * Null until rows exist. onViewCreated uses null to show the progress bar instead of the list,
     * and every diff job gets this as the previous rows.
     */
    var friends: List<Row>? = null

    /**
     * Every friends result goes through this single differ. Its callbacks are built with this
     * fragment.
     */
    private val pendingUpdates = AsyncDiffer<RowDiffUtilResult>(RowsUpdateCallback(this), ErrorHandler(this))

    /**
     * Non-null only from an onResume with a non-zero refresh rate until the next onPause.
     */
    private var refreshTimer: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile_friends, container, false)

        // Adds the vertical list padding on top of the bottom padding the freshly inflated layout
        // already has.
        view.friendsList.bottomPadding += resources.getDimensionPixelSize(R.dimen.list_padding_vertical)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no rows yet, the list is made invisible (it still keeps its layout) and the
        // progress bar shows. Rows kept from an earlier view show at once.
        if (friends == null) {
            friendsList.visibility = View.INVISIBLE
            progressBar.visibility = View.VISIBLE
        } else {
            friendsList.visibility = View.VISIBLE
            progressBar.visibility = View.INVISIBLE
        }

        // Tells RecyclerView that adapter changes never resize the list itself, so it can skip
        // re-measuring on updates.
        friendsList.setHasFixedSize(true)
        friendsList.layoutManager = LinearLayoutManagerWrapper(context)

        val adapter = FriendsAdapter(view.context, this)
        // Starts with an empty list when nothing has loaded yet.
        adapter.rows = friends ?: listOf()

        friendsList.adapter = adapter

        // Paired with removeListener in onDestroyView, so each created view registers exactly
        // once.
        SupercellId.sharedServices.friends.addListener(dataListener)
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onResume() {
        super.onResume()

        // The refresh period is in milliseconds and is read again on every resume. A value of 0
        // turns periodic refresh off.
        val apiCacheRefresh = SupercellId.remoteConfiguration.getLong(RemoteConfigKey.FRIENDS_REFRESH_RATE)
        if (apiCacheRefresh == 0.toLong()) {
            return
        }

        // Clamped to at least 5000 ms. A configured 2000 becomes 5000, 60000 stays 60000, and a
        // negative value also becomes 5000.
        val refreshInterval = max(apiCacheRefresh, 5 * 1000L)

        // A non-daemon timer whose first run comes one interval after resume, not immediately.
        // FriendsRefreshTask runs on the timer's own thread.
        refreshTimer = Timer("profileRefresh", false).apply {
            scheduleAtFixedRate(FriendsRefreshTask(), refreshInterval, refreshInterval)
        }
    }

    override fun onPause() {
        super.onPause()

        // Cancelling stops later runs and ends the timer thread. A cancelled Timer cannot be
        // scheduled again, so onResume creates a new one each time.
        refreshTimer?.cancel()
        refreshTimer = null
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
                .trackScreen("Friends")
    }

    /**
     * All three result paths wrap a job with async and submit it to the same differ. Only the job
     * differs: rows built from idFriends, an error computation, or a re-diff of the current rows.
     */
    fun onFriendsLoaded(idFriends: IdFriends) {
        pendingUpdates.submit(
                async(FriendRowsBuilder(idFriends, friends))
        )
    }

    fun onFriendsFailed(error: NormalizedError) {
        pendingUpdates.submit(
                async(ErrorDiffComputer(error, friends))
        )
    }

    fun onFriendsLoading() {
        pendingUpdates.submit(
                async(RowsDiffComputer(friends))
        )
    }

    override fun onDestroyView() {
        // Stops friends results from reaching this fragment after its view is gone, undoing the
        // addListener in onViewCreated.
        SupercellId.sharedServices.friends.removeListener(dataListener)
        super.onDestroyView()
    }

    /**
     * Binds each row kind to its views. fragment is exposed so listeners can reach the main
     * activity. The context is held weakly, and ImageLoadCallback drops a loaded image once that
     * context has been collected.
     */
    class FriendsAdapter(context: Context, val fragment: FriendsFragment) : RowAdapter() {

        /**
         * Game icons keyed by game id, fetched through ImageLoaderAdapter.
         */
        private val imageCache = ImageCache<BitmapDrawable>(ImageLoaderAdapter(this))

        val contextRef = WeakReference<Context>(context)

        override fun createRowViewHolder(parent: ViewGroup, viewType: Int): RowAdapter.RowViewHolder {
            return super.createRowViewHolder(parent, viewType)
                .apply {
                    // Only layouts that contain both the indicator and the avatar get the
                    // after-layout hook; other row kinds skip it.
                    if (containerView.findViewById<ImageView>(R.id.onlineStatusIndicator) != null
                            && containerView.findViewById<ImageView>(R.id.friendImageView) != null) {
                        containerView.whenLaidOut(FriendOnlineStatusUpdater(this))
                    }
                }
        }

        /**
         * Goes through createRowViewHolder so every holder gets the online-status hook.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowAdapter.RowViewHolder {
            return createRowViewHolder(parent, viewType)
        }

        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, t: Row) {
            val container = holder.containerView
            when (t) {
                is FriendRow -> {

                    // Friend container
                    val startPadding = if (ProfileRowUtils.isNotFirst(rows, position))
                        container.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    val endPadding = if (ProfileRowUtils.isNotLast(rows, position))
                        container.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    // Start padding is applied only when ProfileRowUtils.isNotFirst holds and end
                    // padding only when isNotLast holds, otherwise 0. Corner rounding also comes
                    // from the row's position.
                    applyBackground(container.findViewById<LinearLayout>(R.id.friendContainer),
                            rows.roundTopCorners(position),
                            rows.roundBottomCorners(position),
                            startPadding, endPadding)

                    // Avatar
                    container.context?.resources?.let {
                        // Skipped when the view has no context or resources.
                        ImageLoader.loadAvatar(t.avatarImage, container.findViewById<ImageView>(R.id.friendImageView), it)
                    }

                    // Player's name
                    container.findViewById<TextView>(R.id.friendNameLabel).apply {
                        // A row without a username shows its formatted scid in gray; a named row
                        // shows the username in black.
                        text = t.username ?: NameFormatter.format(t.scid)
                        setTextColor(ContextCompat.getColor(container.context, run {
                            if (t.username == null) R.color.gray40
                            else R.color.black
                        }))
                    }

                    // Playing status
                    val playingStatus = t.playingState
                    // A not-friend row reads as pending and a friend with no system as offline. A
                    // playing friend's label is cleared, and the block below fills in the game
                    // icon and the playing name.
                    when (playingStatus) {
                        is FriendPlayingState.NotFriendState -> {
                            container.findViewById<TextView>(R.id.friendStatusLabel).setTextKeyWithCallback("account_friend_status_pending")
                        }

                        is FriendPlayingState.FriendNoSystemState -> {
                            container.findViewById<TextView>(R.id.friendStatusLabel).setTextKeyWithCallback("account_friend_status_offline")
                        }

                        is FriendPlayingState.Playing -> {
                            container.findViewById<TextView>(R.id.friendStatusLabel).text = ""
                        }
                    }

                    // Status icon
                    val friendIsPlaying = playingStatus is FriendPlayingState.Playing
                    // Both branches set the label colour, the playing-name visibility and the
                    // indicator visibility, so a recycled holder does not keep these from an
                    // earlier row.
                    if (friendIsPlaying) {
                        val playingState = playingStatus as FriendPlayingState.Playing
                        ProfileRowUtils.bindGameIcon(holder, imageCache, playingState.system, t)
                        container.findViewById<TextView>(R.id.friendStatusLabel)
                                .setTextColor(ContextCompat.getColor(container.context, R.color.black))
                        container.findViewById<TextView>(R.id.friendPlayingNameLabel).text = playingState.username
                        container.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility =
                                if (playingState.username != null) View.VISIBLE else View.GONE
                        container.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = View.VISIBLE
                    } else {
                        container.findViewById<TextView>(R.id.friendStatusLabel)
                                .setTextColor(ContextCompat.getColor(container.context, R.color.gray60))
                        container.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.GONE
                        container.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = View.GONE
                    }

                    // Disable the default click sound
                    container.isSoundEffectsEnabled = false

                    // FriendClickListener plays its own button sound, which is why the container's
                    // default click sound is turned off just above.
                    container.setOnClickListener(FriendClickListener(
                            adapter = this@FriendsAdapter,
                            item = t
                    ))
                }

                is InGameFriendRequestRow -> {
                    val startPadding = if (ProfileRowUtils.isNotFirst(rows, position))
                        container.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    val endPadding = if (ProfileRowUtils.isNotLast(rows, position))
                        container.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                    applyBackground(container.findViewById<LinearLayout>(R.id.friendContainer),
                            rows.roundTopCorners(position),
                            rows.roundBottomCorners(position),
                            startPadding, endPadding)

                    container.context?.resources?.let {
                        // Every request row passes null as the avatar image.
                        ImageLoader.loadAvatar(null, container.findViewById<ImageView>(R.id.friendImageView), it)
                    }

                    // Gray when the request has no username, otherwise black.
                    container.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                            ContextCompat.getColor(container.context, when {
                                t.friend.username == null -> R.color.gray40
                                else -> R.color.black
                            }))

                    // Falls back to the player id when there is no username, and to an empty game
                    // id when gameId is null.
                    ProfileRowUtils.bindFriendName(holder, imageCache, t.gameId.orEmpty(),
                            t.friend.username ?: t.friend.playerId, t)

                    // Each bind attaches a new listener holding this row, so a recycled button
                    // cancels the request now shown.
                    container.findViewById<ImageView>(R.id.cancelRequestButton)
                            .setOnClickListener(CancelRequestListener(t))
                }

                // Matched by equality, not by type. Each bind also requests the friends again and
                // updates the empty-state views when that request succeeds.
                FriendAddListItem -> {
                    container.findViewById<WidthAdjustingMultilineButton>(R.id.addFriendsButton)
                            .setOnClickListener(AddFriendsClickListener(this@FriendsAdapter))
                    SupercellId.sharedServices.friends.getFriends().successUi(EmptyStateUpdater(container))
                }

                is ErrorRow -> {
                    // Every error row's retry button shares the same ErrorRetryClickListener
                    // instance.
                    container.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)
                            .setOnClickListener(ErrorRetryClickListener)
                }
            }
        }

    }

}
