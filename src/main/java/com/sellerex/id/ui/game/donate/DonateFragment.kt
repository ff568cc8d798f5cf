/*
 * Shows the friends list for donating a season pass in one game system, with a header row, and
 * sends the donation through the shared shop service. Shop and friends listeners are added in
 * onViewCreated and removed in onDestroyView. Their caches are expired on each view creation so
 * both load again. Friend results go through an async differ into friendsResult, and shop updates
 * land in shopData. updateFriendsList combines the two into the rows shown, and FriendsAdapter
 * hooks each row's change listener to rowObservable, which onShopDataChanged notifies.
 */
package com.sellerex.id.ui.game.donate

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSystem
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadLandscapeFragment
import com.sellerex.id.ui.HeadLoggedInFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBackFragment
import com.sellerex.id.ui.NavigationBackLandscapeFragment
import com.sellerex.id.ui.ContentFragment
import com.sellerex.id.ui.SizeDp
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.game.filterPasses
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.AsyncDiffer
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.ImageCache
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.applyBackground
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.donation.ShopData
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.insetSystemWindow
import com.sellerex.id.util.marginParams
import com.sellerex.id.view.FlatTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.roundToInt

internal class DonateFragment : BaseFragment() {

    /**
     * Back-stack record for this screen that carries the game system. It is parcelled field by
     * field through CREATOR, and two entries are equal when their systems are equal.
     */
    class BackStackEntry(val system: IdSystem?) : BackStack.Entry(), KParcelable {

        /**
         * Reads back the single field written by writeToParcel using IdSystem's class loader, so
         * the two must stay in step.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<IdSystem>(IdSystem::class.java.classLoader))

        override fun hasBackAction(): Boolean = true

        override val singleTop: Boolean
            get() = true

        override fun canNavigate(mainActivity: MainActivity): Boolean {
            // Navigation to this entry is refused on a phone in landscape.
            return !mainActivity.resources.isMobileLandscape
        }

        override fun sidePanelWidth(
            width: Int,
            left: Int,
            right: Int
        ): Int {
            return HeadLandscapeFragment.sidePanelWidth(width, left, right)
        }

        override fun headHeight(
            mainActivity: MainActivity,
            height: Int,
            top: Int,
            bottom: Int
        ): Int {
            // The top inset plus a fixed dp size chosen by screen size; height and bottom are not
            // used. For example, a top of 24 with a head size of 80.6 gives 24 + 81 = 105.
            return top + when {
                mainActivity.resources.isSmallScreen -> SizeDp.smallHeadHeight.roundToInt()
                else -> SizeDp.largeHeadHeight.roundToInt()
            }
        }

        override fun headWidth(
            mainActivity: MainActivity,
            width: Int,
            start: Int,
            end: Int
        ): Int {
            return HeadLandscapeFragment.headWidth(width, start, end)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out ContentFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> NavigationBackLandscapeFragment::class.java
                else -> NavigationBackFragment::class.java
            }
        }

        /**
         * The landscape check runs first, so a small-screen phone in landscape still gets
         * HeadLandscapeFragment.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> HeadLandscapeFragment::class.java
                mainActivity.resources.isSmallScreen -> HeadLoggedInFragment::class.java
                else -> HeadLoggedInFragment::class.java
            }
        }

        override fun bodyFragmentClass(): Class<out BaseFragment> {
            return DonateFragment::class.java
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(system, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only system is compared, in line with hashCode, so entries for equal systems compare
         * equal and hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BackStackEntry) return false

            if (system != other.system) return false

            return true
        }

        override fun hashCode(): Int {
            return system?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "BackStackEntry(system=$system)"
        }


        companion object {
            @JvmField
            val CREATOR = BackStackEntryCreator()
        }
    }

    /**
     * 20 dp converted to pixels, also used as the toolbar's translation range.
     */
    private val iconSize = 20 * DensityValues.density

    /**
     * Lazy, so the entry is read on first use rather than at construction. This is null when
     * no system was passed: onViewCreated then skips all setup and onResume shows a generic error.
     */
    internal val system: IdSystem? by lazy(BackStackSystemLookup(this))

    override val toolbar: View? get() = view?.findViewById(R.id.toolbar_wrapper)
    override val recyclerView: RecyclerView? get() = view?.findViewById(R.id.friendsList)
    override val translationRange: Float get() = iconSize

    internal var shopData: ShopData? = null
        private set
    /**
     * Left holds the friend rows and Right the load error; it stays null until the differ first
     * delivers.
     */
    internal var friendsResult: Either<List<FriendRow>, NormalizedError>? = null
        private set
    private var friends: List<Row>? = null
    /**
     * Friend results go through this differ before they reach friendsResult, and errors it raises
     * go to IgnoreErrorHandler.
     */
    internal val friendsDiffer = AsyncDiffer<Either<List<FriendRow>, NormalizedError>>(DonateResultHandler(this), IgnoreErrorHandler)

    internal fun onFriendsResultChanged(result: Either<*, *>) {
        // The differ hands over an untyped Either, and the cast restores the type without a
        // runtime check, because of erasure.
        @Suppress("UNCHECKED_CAST")
        friendsResult = result as Either<List<FriendRow>, NormalizedError>
        updateFriendsList()
    }

    private fun updateFriendsList() {
        val friendsResult = this.friendsResult
        val shopData = this.shopData
        // Until both results are present, showFriends(null) hides the list and shows the progress
        // bar.
        if (friendsResult == null || shopData == null) {
            showFriends(null)
        } else {
            // A friends error is checked before a shop error. Either failure gives a single
            // ErrorRow with no header.
            if (friendsResult is Either.Right) {
                showFriends(listOf(ErrorRow(friendsResult.value)))
            } else {
                val shopItems = shopData.shopItems
                if (shopItems is Either.Right) {
                    showFriends(listOf(ErrorRow(shopItems.value)))
                } else {
                    val headerRows: List<Row> = listOf(DonateHeaderItem)
                    // A null left value counts as no friends, which leaves only the header row.
                    val friends = insertDividers(friendsResult.left ?: emptyList())
                    showFriends(headerRows + friends)
                }
            }
        }
    }

    // The season passes of this game only (DonateStateHandler); held, as the store holds it weakly
    private val shopObserver = DonateStateHandler(this)

    /**
     * Rebuilds the rows, then notifies rowObservable so that bound rows whose change listeners
     * watch it can refresh without a rebind.
     */
    internal fun onShopDataChanged(data: ShopData?) {
        shopData = data
        updateFriendsList()
        (recyclerView?.adapter as? FriendsAdapter)?.rowObservable?.notifyObservers()
    }

    /**
     * Does nothing when the system has no name. Failures reach DonateErrorHandler on the UI thread.
     */
    internal fun donate(scid: String) {
        val name = system?.name
        if (name != null) {
            SupercellId.sharedServices.shop.donate(name, IdShopItem.ShopItemType.SEASON_PASS, scid)
                .failUiWith(this, DonateErrorHandler)
        }
    }

    /**
     * Social updates are dropped while the system has no name. Otherwise the friends who play the
     * game and their profiles (FriendsLoadHandler) are turned into sorted rows and passed through
     * the differ, which later calls updateFriendsList.
     */
    private val friendsObserver = FriendsLoadHandler(this)

    /**
     * Called from onViewCreated after both listeners are added, so the reloaded results reach this
     * screen.
     */
    internal fun resetServiceCaches() {
        // Expired, so both stores load again and dispatch the result to their listeners.
        SupercellId.sharedServices.shop.lastUpdated = 0
        SupercellId.sharedServices.shop.getItems()
        SupercellId.sharedServices.friends.lastFetchTime = 0
        SupercellId.sharedServices.friends.getFriends()
    }

    private fun showFriends(friends: List<Row>?) {
        // Kept so that onViewCreated can seed a new adapter with rows already computed; null means
        // the results are not both in yet.
        this.friends = friends

        if (friends == null) {
            // INVISIBLE rather than GONE keeps the list's layout space while the progress bar
            // shows.
            recyclerView?.visibility = View.INVISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }
        (recyclerView?.adapter as? FriendsAdapter)?.submitRows(friends)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_donate, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning here also skips adding the listeners and starting the loads.
        val system = this.system ?: return

        // Built from the system name and the lowercased item type, with Locale.ENGLISH keeping the
        // lowercasing the same in every locale. A system named alpha and a type value of
        // SEASON_PASS give account_donate_title_alpha_season_pass.
        val donateLocalizationKey = "account_donate_title_${system.name}_${IdShopItem.ShopItemType.SEASON_PASS.value.toLowerCase(Locale.ENGLISH)}"
        // The toolbar's single tab is the title (SubPageTabLayout is FlatTabLayout).
        view.findViewById<FlatTabLayout>(R.id.toolbar_tabs)?.let { tabs ->
            tabs.getTitleKey = { donateLocalizationKey }
            tabs.addTab(tabs.newTab())
        }

        // Runs before the adapter exists, so it only sets friends and the visibility. On a
        // recreated view, the results kept by the fragment give rows at once.
        updateFriendsList()
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManagerWrapper(context)
        recyclerView?.adapter = FriendsAdapter(this, friends ?: emptyList(), system)

        // Added before resetServiceCaches so the fresh loads are heard.
        SupercellId.sharedServices.shop.addListener(shopObserver)
        SupercellId.sharedServices.friends.addListener(friendsObserver)
        resetServiceCaches()
    }

    override fun onResume() {
        super.onResume()

        val system = this.system
        if (system == null) {
            // With no system, the generic error is shown on every resume and no screen is tracked.
            mainActivity()?.showErrorMessage("generic", LeaveDonateOnDismiss(this))
            return
        }

        // The tracked name includes the localized game name, for example "Donate " followed by
        // that name.
        SupercellId.sharedServices.analytics.trackScreen("Donate ${system.getLocalizedName()}")
    }

    override fun onDestroyView() {
        // Matches the adds in onViewCreated, so service callbacks stop once the view is gone.
        SupercellId.sharedServices.shop.removeListener(shopObserver)
        SupercellId.sharedServices.friends.removeListener(friendsObserver)
        super.onDestroyView()
    }

    private fun handleError(error: NormalizedError) {
        // Maps each error type to a long toast; SHOP_ERROR is reported as a balance too low for
        // the donation.
        when (error.type) {
            NormalizedError.Type.INTERNAL_ERROR,
            NormalizedError.Type.SESSION_EXPIRED,
            NormalizedError.Type.INVALID_USER_ID -> showError(resources.getString(R.string.error_action_failed))
            NormalizedError.Type.SHOP_ERROR -> showError(resources.getString(R.string.donate_balance_not_enough))
            NormalizedError.Type.NETWORK_ERROR -> showError(resources.getString(R.string.error_network_general))
            NormalizedError.Type.SERVER_ERROR -> showError(resources.getString(R.string.error_service_general))
        }
    }

    private fun showError(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Joins each friend to their public profile by scid and takes the username from the first
     * connected system whose game matches. A friend with no profile or no match gets a null
     * nickname. If profiles repeat an scid, associateBy keeps the last one.
     */
    internal fun mergeFriends(
        friends: List<IdFriendInfo>,
        profiles: List<IdPublicProfile>,
        game: String
    ): List<FriendRow> {
        // The collator orders rows by name, with a null name compared as empty, and the second
        // sort moves unnamed rows last. Bo, null, Al becomes Al, Bo, null.
        val collator = SupercellId.sharedServices.config.collator
        val profilesMap = profiles.associateBy(IdPublicProfile::scid)
        val result = friends.map { friend ->
            val profile = profilesMap[friend.scid]
            val playerUsername = profile
                ?.connectedSystems
                ?.firstOrNull { system -> system.game == game }
                ?.username
            FriendRow(friend.scid, friend.name, friend.avatarImage, friend.relationship, playerUsername)
        }
        // The second sort is stable, so it decides the order and keeps the collator order within each group
        return result
            .sortedWith(compareBy(collator) { row: FriendRow -> row.name ?: "" })
            .sortedWith(compareBy<FriendRow> { it.name == null })
    }

    companion object {
        /**
         * Sets the header button text from a string resource found by name, falling back to the
         * generic season-pass title. The from and to arguments are ignored.
         */
        private class DonateTitleUpdate(
            private val game: String,
            private val containerView: View
        ) : ((String?, String?) -> Unit) {
            override fun invoke(from: String?, to: String?) {
                val buyButton = containerView.findViewById<Button>(R.id.headerDonateButton)
                // Underscores are dropped, so a game named alpha_beta looks up
                // donate_alphabeta_title. getIdentifier returns 0 when no such string exists.
                val value = game.replace("_", "")
                val context = containerView.context
                val res = context.resources
                val name = "donate_${value}_title"
                val packageName = context.packageName
                val id = res.getIdentifier(name, "string", packageName)
                val titleRes = when (id == 0) {
                    true -> R.string.donate_season_pass_title
                    else -> id
                }
                buyButton.setText(titleRes)
            }
        }

        private fun ignore(error: NormalizedError): Boolean {
            return false
        }
    }

    /**
     * Binds header, friend and error rows. The system passed in names the game icon file, while
     * the label and pass keys use the fragment's system name.
     */
    class FriendsAdapter(
        fragment: DonateFragment,
        rows: List<Row>,
        val system: IdSystem
    ) : FragmentRowAdapter<DonateFragment>(fragment, rows) {

        /**
         * Built on CallbackRegistrar, so its loads go through the localization service's asset
         * loader.
         */
        private val imageCache: ImageCache<Drawable> = ImageCache(CallbackRegistrar)

        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val view = holder.containerView
            // Empty when the fragment has no system, which yields keys such as pass_.png.
            val game = fragment.system?.name ?: ""
            when (item) {
                DonateHeaderItem -> {
                    // The title once, then the passes left (the top-level DonateLabelUpdate) on
                    // each shop update.
                    DonateTitleUpdate(game, view).invoke(null, null)
                    holder.changeListener = DonateLabelUpdate(this, game, view)
                    // Called once right away so the header shows current values before any shop
                    // change.
                    holder.changeListener?.invoke(rowObservable, null)
                }
                is FriendRow -> {
                    val containerView = holder.containerView
                    // rows.roundTopCorners and rows.roundBottomCorners decide from the position
                    // which corners of the card are rounded.
                    applyBackground(
                        containerView.findViewById<LinearLayout>(R.id.friendContainer),
                        rows.roundTopCorners(position),
                        rows.roundBottomCorners(position),
                        0,
                        0
                    )
                    containerView.context?.resources?.let { resources ->
                        ImageLoader.loadAvatar(
                            item.avatarImage,
                            containerView.findViewById<ImageView>(R.id.friendImageView),
                            resources
                        )
                    }
                    containerView.findViewById<TextView>(R.id.friendNameLabel).text = item.name
                        ?: NameFormatter.format(item.scid)
                    // Both colours are set explicitly because a recycled holder keeps the previous
                    // row's colour. An unnamed friend shows the formatted scid in gray.
                    containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                        ContextCompat.getColor(
                            containerView.context,
                            if (item.name == null) R.color.gray40 else R.color.black
                        )
                    )
                    val gamePlayerName = item.gameNickname
                    if (gamePlayerName != null) {
                        // The holder is held weakly so that a pending icon load does not keep it
                        // reachable.
                        val reference = WeakReference<RowAdapter.RowViewHolder>(holder)
                        // The file name comes from the adapter's system, for example
                        // AppIcon_alpha.png.
                        imageCache.load(
                            "AppIcon_${system.name}.png",
                            GameIconCallback(reference, item, containerView)
                        )
                        containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).text = gamePlayerName
                        containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
                    } else {
                        // The GONE branch is needed because a recycled holder may still show the
                        // previous friend's game name.
                        containerView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.GONE
                    }

                    containerView.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener(PublicProfileClickListener(this, item))

                    containerView.findViewById<Button>(R.id.donateButton).setOnClickListener(DonateClickListener(this, item))
                    containerView.findViewById<ImageView>(R.id.donatePendingIcon).setSrcKey("pass_$game.png")
                    // Replaces any listener left by an earlier bind of this holder, so only the
                    // current friend reacts to shop updates. The call right after applies the
                    // current state at once.
                    holder.changeListener = DonateButtonUpdater(this, game, item, view)
                    holder.changeListener?.invoke(rowObservable, null)
                }
                is ErrorRow -> {
                    val containerView = holder.containerView
                    // Error row: the body is inset for system windows, the top margin is cleared,
                    // and the bottom margin is set to the horizontal list padding.
                    containerView.insetSystemWindow(12, false, R.id.body)
                    val errorContainer = containerView.findViewById<LinearLayout>(R.id.errorContainer)
                    errorContainer.marginParams?.topMargin = 0
                    errorContainer.marginParams?.bottomMargin =
                        errorContainer.context.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    // Margin changes made through layout params take effect only after a layout
                    // pass, which this requests.
                    errorContainer.requestLayout()
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener(RetryClickListener(this))
                }
            }
        }
    }
}
