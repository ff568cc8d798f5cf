/*
 * Shows an onboarding page where the player picks friends from a loaded list, under a sticky
 * header that reshapes as the list scrolls. subscribeFriends hands an async friend fetch to an
 * AsyncDiffer. On success it records the fetched IDs as seen, sorts them, puts dividers between
 * them and assigns rows. The rows setter switches between the list and the progress bar and pushes
 * the rows into FriendsAdapter. Selection lives in selectedIds, which the fragment and adapter
 * share: row taps and select-all change it, then updateSelectionUi refreshes the counter and
 * button labels, while scroll events drive updateStickyHeader.
 */
package com.sellerex.id.ui.onboarding

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.background.ShadowFactory
import com.sellerex.id.background.addDropShadow
import com.sellerex.id.model.IdPublicProfilePartial
import com.sellerex.id.ui.binding.setAvatarImage
import com.sellerex.id.ui.binding.setTextKeyLinkSpanned
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.ui.binding.setUrlAvatarImage
import com.sellerex.id.util.AsyncDiffer
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.ImageCache
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.donation.ClientStateHolder
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import com.sellerex.id.util.marginParams
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class OnboardingInviteFriendsFragment : BaseOnboardingFragment() {
    /**
     * Null means still loading. Before the view exists, every view lookup in the setter yields
     * null, so only the field is stored, and onViewCreated applies the matching visibility itself.
     */
    internal var rows: List<Row>? = null
    set(value) {
        field = value
        if (value == null) {
            view?.findViewById<View>(R.id.sticky_header_container)?.visibility = View.INVISIBLE
            view?.findViewById<RecyclerView>(R.id.friends_list)?.visibility = View.INVISIBLE
            view?.findViewById<View>(R.id.progress_bar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.sticky_header_container)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.friends_list)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.progress_bar)?.visibility = View.INVISIBLE
        }
        // Counts come from the new rows, so an ID that stays in selectedIds but is no longer in
        // rows is not counted.
        updateSelectionUi()
        (view?.findViewById<RecyclerView>(R.id.friends_list)?.adapter as? FriendsAdapter)?.submitRows(value)
    }

    /**
     * Persists across replacements of rows and is read by the adapter when binding each checkbox.
     */
    internal val selectedIds: MutableSet<String> = mutableSetOf()

    /**
     * The first lambda handles a successful fetch and the second a failure. On success, all
     * fetched IDs are dispatched as seen, so the next subscribeFriends marks them seen.
     */
    private val friendsState = AsyncDiffer(
        { friends: List<FriendRow> ->
            SupercellId.sharedServices.clientState.dispatch(
                ClientStateHolder.StateAction.SawIngameFriends(friends.map { it.playerId }))
            val collator = SupercellId.sharedServices.config.collator
            // sortedWith is stable, so the second sort by FriendRowComparator sets the order and
            // the name sort only breaks its ties; swapping the two calls would make name the
            // primary key.
            rows = friends
                .sortedWith(FriendNameComparator(collator))
                .sortedWith(FriendRowComparator)
                .buildRows()
        },
        { error: Exception ->
            rows = listOf(ErrorRow(NormalizedError.from(error)))
        },
    )

    // Window insets are followed in mobile landscape, where the system bars sit at the sides.
    private val insetsEnabled by lazy(MobileLandscapeCheck(this))
    /**
     * The lazy providers run on first access, which happens in updateStickyHeader after the view
     * exists.
     */
    private val insetPadding by lazy(ListPaddingProvider(this))
    private val maxWidth by lazy(FriendsMaxWidthProvider(this))

    /**
     * Read and written only when insetsEnabled; it is set whenever the computed progress is
     * exactly 1.
     */
    private var headerExpanded = true

    // Shared divider placed between consecutive friend rows
    private val dividerRow = DividerRow(R.layout.fragment_onboarding_friends_list_item_divider)

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackScreen("Onboarding Add Friends")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_onboarding_invite_friends_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The label of this button switches between skip and confirm in updateSelectionUi.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)?.setOnClickListener(FriendsConfirmClickListener(this))
        // Repeats the rows setter's visibility logic, because the setter may have run while the
        // view was null.
        if (rows == null) {
            requireView().findViewById<View>(R.id.sticky_header_container).visibility = View.INVISIBLE
            requireView().findViewById<RecyclerView>(R.id.friends_list).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.sticky_header_container).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.friends_list).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progress_bar).visibility = View.INVISIBLE
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.friends_list)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Starts with the current rows, or an empty list while loading; later data arrives through
        // submitRows in the rows setter.
        recyclerView.adapter = FriendsAdapter(view.context, this, rows ?: emptyList())

        val header = requireView().findViewById<View>(R.id.sticky_header_container)
        val headerContainer = requireView().findViewById<View>(R.id.friends_header_container)
        val endInsetGuide = requireView().findViewById<FrameLayout>(R.id.end_system_inset_guide)
        val originalPadding = header.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
        // On every header relayout, the list's top padding becomes the header container's bottom
        // plus the standard padding, so the first row starts below the overlaid header; for
        // example, bottom 180 and padding 48 give 228.
        header.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            this@OnboardingInviteFriendsFragment.view?.findViewById<RecyclerView>(R.id.friends_list)?.let { list ->
                list.setPadding(list.paddingLeft, headerContainer.bottom + originalPadding, list.paddingRight, list.paddingBottom)
            }
        }
        val headerBackground = GradientDrawable().apply {
            setColor(ContextCompat.getColor(headerContainer.context, R.color.white))
            // 12 dp in pixels; updateStickyHeader later scales this radius by the collapse
            // progress.
            cornerRadius = 12 * DensityValues.density
        }
        headerContainer.background = headerBackground
        headerContainer.addDropShadow()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Passes both the total scroll offset and this event's delta, since the collapsed
                // inset mode needs dy.
                updateStickyHeader(header, headerContainer, endInsetGuide, headerBackground,
                    recyclerView.computeVerticalScrollOffset(), dy)
            }
        })
        val headerFragmentRef = WeakReference(this)
        // On reattach, the background is invalidated so a radius changed during scrolling is
        // redrawn, but only while the weak reference still reaches the fragment.
        header.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View) = Unit

            override fun onViewAttachedToWindow(v: View) {
                if (headerFragmentRef.get() != null) {
                    headerBackground.invalidateSelf()
                }
            }

        })

        // Runs after the adapter is set, so the rows setter can find the adapter when the result
        // arrives.
        subscribeFriends()
        updateSelectionUi()
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.all_friends_button).setOnClickListener {
            onSelectAllClicked()
        }
        val nameFragmentRef = WeakReference(this)
        // The name arrives asynchronously; if the fragment or its view is gone by then, nothing is
        // updated.
        SupercellId.sharedServices.config.gameLocalizedName { name ->
            nameFragmentRef.get()?.view?.findViewById<TextView>(R.id.friends_text_view)?.let { textView ->
                textView.setTextKeyWithReplacements(
                    "onboarding_invite_friends_friends",
                    "gameName" to name
                )
            }
        }
    }

    private fun updateStickyHeader(
        header: View,
        headerContainer: View,
        endInsetGuide: View?,
        headerBackground: GradientDrawable,
        scrollOffset: Int,
        dy: Int
    ) {
        val headerContainerTop = headerContainer.top
        // scroll is how far the header slides up. Without insets it is min(scrollOffset, container
        // top): with top 40, an offset of 25 gives 25 and an offset of 100 gives 40. In inset
        // mode, a collapsed header moves by dy and is clamped to [container top, header height];
        // for example, translation -60, dy 10, top 40 and height 120 give 70.
        val scroll = when {
            insetsEnabled -> {
                if (headerExpanded) {
                    minOf(scrollOffset, header.height)
                } else {
                    val headerTop = -header.translationY.roundToInt() + dy
                    val clampedTop = when {
                        headerTop < headerContainerTop -> headerContainerTop
                        headerTop <= header.height -> headerTop
                        else -> header.height
                    }
                    minOf(scrollOffset, clampedTop)
                }
            }
            else -> minOf(scrollOffset, headerContainerTop)
        }
        // Progress 1 keeps the header rounded and inset, and 0 makes it flat and edge to edge.
        // Without insets it is 1 - scroll/top, so top 40 with scroll 10 gives 0.75, and maxOf
        // avoids division by zero. In expanded inset mode it drops straight to 0 once the offset
        // passes the container's bottom.
        val progress = if (insetsEnabled) {
            (if (headerExpanded) {
                if (scrollOffset > headerContainer.bottom) 0f else 1f
            } else {
                (-(scrollOffset - headerContainerTop).toFloat() / headerContainer.height + 1f).coerceIn(0f, 1f)
            }).also { headerExpanded = it == 1f }
        } else {
            (-scroll.toFloat() / maxOf(headerContainerTop, 1) + 1f).coerceIn(0f, 1f)
        }
        headerBackground.cornerRadius = 12 * DensityValues.density * progress

        // Update inset for header, if needed
        val endInset = endInsetGuide?.width ?: 0
        // In RTL the end inset lies on the left. For example, with insetPadding 48, endInset 30
        // and progress 0.5 in LTR, left becomes 24 and right 39.
        val isRtl = headerContainer.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val insetLeft = if (isRtl) endInset else 0
        val insetRight = if (isRtl) 0 else endInset
        val paddingLeft = (insetPadding + insetLeft).times(progress).roundToInt()
        val paddingRight = (insetPadding + insetRight).times(progress).roundToInt()
        if (insetsEnabled) {
            (headerContainer.layoutParams as? ConstraintLayout.LayoutParams)
                ?.let {
                    it.leftMargin = paddingLeft
                    it.rightMargin = paddingRight
                    // Interpolates from the header's own width at progress 0 to maxWidth at
                    // progress 1.
                    it.matchConstraintMaxWidth = (header.width +
                            (maxWidth - header.width) * progress).roundToInt()
                    // Reassigning the layout params is what makes the changed margins take effect
                    // on the next layout.
                    headerContainer.layoutParams = it
                }
        } else {
            headerContainer.marginParams
                ?.let {
                    it.leftMargin = paddingLeft
                    it.rightMargin = paddingRight
                    headerContainer.layoutParams = it
                }
        }

        // Negative translation moves the header up by the computed scroll.
        header.translationY = -scroll.toFloat()
    }

    internal fun subscribeFriends() {
        // A snapshot taken at subscribe time; IDs dispatched later do not change rows already
        // built.
        val seenPlayers = SupercellId.sharedServices.clientState.value?.seenInGameFriends.orEmpty()
        // getFriends feeds FriendSuggestionFilter as an async stage, and then each result becomes
        // a FriendRow carrying its seen flag.
        friendsState.submit(SupercellId.sharedServices.friends
            .getFriends()
            .thenAsync(FriendSuggestionFilter)
            .then { friends -> friends.map { FriendRow(it.playerId, it.username, it.realname, it.imageUrl, it.profile, seenPlayers.contains(it.playerId)) } })
    }

    private fun onSelectAllClicked() {
        // While loading, playerIds is null, so the else branch runs and adds nothing. When rows
        // hold no FriendRow, as with an error row, the list is empty, all returns true and the
        // selection is cleared.
        val playerIds = rows?.filterIsInstance<FriendRow>()?.map { it.playerId }
        if (playerIds?.all { selectedIds.contains(it) } == true) {
            SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Deselect all")
            selectedIds.clear()
        } else {
            SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Select all")
            selectedIds.addAll(playerIds ?: emptyList())
        }
        (view?.findViewById<RecyclerView>(R.id.friends_list)?.adapter as? FriendsAdapter)?.rowObservable?.notifyObservers()
        // The adapter's row observers were notified just before this call, so bound rows can
        // refresh their checkboxes; this call then refreshes the counter and labels.
        updateSelectionUi()
    }

    /**
     * check is the desired new state and is also sent to analytics as 1 or 0.
     */
    private fun onFriendToggled(playerId: String, check: Boolean) {
        SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Friend", if (check) 1L else 0L)
        if (check) {
            selectedIds.add(playerId)
        } else {
            selectedIds.remove(playerId)
        }
        updateSelectionUi()
    }

    private fun updateSelectionUi() {
        val playerIds = rows?.filterIsInstance<FriendRow>()?.map { it.playerId }
        // Only selected IDs present in the current rows count; 0 of 0 also counts as all selected,
        // so an empty list shows the deselect label.
        val count = playerIds?.count { selectedIds.contains(it) } ?: 0
        val size = playerIds?.size ?: 0
        val recommended = count == size
        view?.findViewById<TextView>(R.id.friends_selected_text_view)?.let { tv ->
            tv.setTextKeyWithReplacements("onboarding_invite_friends_selected", "count" to "$count/$size")
        }
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.all_friends_button)?.let { button ->
            button.setTextKeyLinkSpanned(
                if (recommended) "onboarding_invite_friends_deselect_all" else "onboarding_invite_friends_select_all")
        }
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)?.let { button ->
            button.setTextKeyLinkSpanned(if (count == 0) "onboarding_skip" else "onboarding_confirm")
        }
    }

    /**
     * displayName is the profile name whenever a profile exists, even if that name is null;
     * otherwise it is realname, then username. playingName appears only when the username differs:
     * realname "Ann" with username "ann99" shows "ann99" as the playing name.
     */
    data class FriendRow(
        val playerId: String,
        private val username: String,
        private val realname: String?,
        val imageUrl: String?,
        val profile: IdPublicProfilePartial?,
        val seen: Boolean = false) : Row {
        val displayName: String? =
                if (profile != null) profile.name
                else realname ?: username
        val playingName = username.takeIf { it != displayName }
        /**
         * The layout resource doubles as the view type.
         */
        private val layoutId: Int = R.layout.fragment_onboarding_friends_list_item_friend
        override val viewType: Int
            get() = layoutId

        /**
         * Identity is the player ID alone.
         */
        override fun isSameItem(other: Row): Boolean =
            other is FriendRow && playerId == other.playerId

        /**
         * Only the two names are compared, so a change in image, profile avatar or seen flag is
         * not treated as a content change.
         */
        override fun isSameContent(other: Row): Boolean =
            other is FriendRow &&
                    displayName == other.displayName &&
                    playingName == other.playingName
    }

    /**
     * Binds friend rows and error rows for this fragment, reading and changing the fragment's
     * selection state directly.
     */
    class FriendsAdapter(
        context: Context,
        fragment: OnboardingInviteFriendsFragment,
        data: List<Row>
    ) : FragmentRowAdapter<OnboardingInviteFriendsFragment>(fragment, data) {
        internal val contextRef = WeakReference(context)
        /**
         * Caches icon drawables across binds; GameIconLoader receives this adapter.
         */
        private val imageLoader = ImageCache<BitmapDrawable>(GameIconLoader(this))

        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val containerView = holder.containerView
            if (item is FriendRow) {
                val container = containerView.findViewById<LinearLayout>(R.id.friend_container)
                // The background and shadow are chosen from which corners round; when both round,
                // the row is drawn as a single standalone card.
                val roundedTop = rows.roundTopCorners(position)
                val roundedBottom = rows.roundBottomCorners(position)
                if (container != null) {
                    when {
                        roundedTop && roundedBottom -> {
                            container.setBackgroundResource(R.drawable.border_container_pressable)
                            container.addDropShadow()
                        }
                        roundedTop -> {
                            container.setBackgroundResource(R.drawable.border_container_top_pressable)
                            container.addDropShadow(shape = ShadowFactory.CornerPosition.TOP)
                        }
                        roundedBottom -> {
                            container.setBackgroundResource(R.drawable.border_container_bottom_pressable)
                            container.addDropShadow(shape = ShadowFactory.CornerPosition.BOTTOM)
                        }
                        else -> {
                            container.setBackgroundResource(R.drawable.border_container_middle_pressable)
                            container.addDropShadow(shape = ShadowFactory.CornerPosition.MIDDLE)
                        }
                    }
                    // Margins are reset on every bind because holders are recycled across
                    // positions.
                    container.marginParams?.topMargin = 0
                    container.marginParams?.bottomMargin = 0
                }
                if (item.profile != null) {
                    containerView.findViewById<ImageView>(R.id.friend_image_view).setAvatarImage(item.profile.avatarImage)
                } else {
                    containerView.findViewById<ImageView>(R.id.friend_image_view).setUrlAvatarImage(item.imageUrl)
                }
                val nameLabel = containerView.findViewById<TextView>(R.id.friend_name_label)
                // Without a display name, the label falls back to the formatted scid and is drawn
                // in gray, as chosen below.
                nameLabel.text = item.displayName ?: item.profile?.scid?.let { NameFormatter.format(it) }
                containerView.findViewById<TextView>(R.id.friend_name_label).setTextColor(
                    ContextCompat.getColor(
                        containerView.context,
                        if (item.displayName == null) R.color.gray40 else R.color.black))
                // notifyListener is false, so setting the state while binding does not call
                // onFriendToggled.
                containerView.findViewById<Checkbox>(R.id.select_friend).setChecked(
                    fragment.selectedIds.contains(item.playerId),
                    animated = false, notifyListener = false)
                // Tapping the row toggles to the opposite of the current selection, and its box
                // shows the new state (without telling the box's listener).
                containerView.findViewById<LinearLayout>(R.id.friend_container).setOnClickListener {
                    // Toggles the selection first, then reads it back to animate the box to the
                    // stored state.
                    fragment.onFriendToggled(
                        item.playerId,
                        !fragment.selectedIds.contains(item.playerId))
                    containerView.findViewById<Checkbox>(R.id.select_friend).setChecked(
                        fragment.selectedIds.contains(item.playerId), animated = true, notifyListener = false)
                }
                // A tap on the checkbox itself toggles the same way; select all refreshes the box
                // through the row observer.
                containerView.findViewById<Checkbox>(R.id.select_friend).setOnCheckedChangeListener { checked ->
                    fragment.onFriendToggled(item.playerId, checked)
                }
                // Replaced on every bind, so a recycled holder tracks its current item.
                holder.changeListener = FriendCheckStateUpdater(this, containerView, item)
                if (item.playingName != null) {
                    val holderRef = WeakReference(holder)
                    // The icon file name is built from the configured game; the callback holds the
                    // holder only weakly, along with the item and view.
                    imageLoader.load("AppIcon_${SupercellId.sharedServices.config.game}.png", PlayingIconCallback(holderRef, item, containerView))
                    containerView.findViewById<TextView>(R.id.friend_playing_name_label).text = item.playingName
                    containerView.findViewById<TextView>(R.id.friend_playing_name_label).visibility = View.VISIBLE
                } else {
                    containerView.findViewById<TextView>(R.id.friend_playing_name_label).visibility = View.GONE
                }
            } else if (item is ErrorRow) {
                // Retry resubscribes through a click listener tied to this adapter.
                containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener(RefreshFriendsClickListener(this))
            }
        }
    }

    /**
     * Puts the shared divider before every friend except the first, so [a, b, c] becomes [a,
     * divider, b, divider, c] and an empty input stays empty.
     */
    private fun Iterable<FriendRow>.buildRows(): List<Row> = mapIndexed { index, friendRow ->
        when (index) {
            0 -> listOf(friendRow)
            else -> listOf(dividerRow, friendRow)
        }
    }.flatten()
}
