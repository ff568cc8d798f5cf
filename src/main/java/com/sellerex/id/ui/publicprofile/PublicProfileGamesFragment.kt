/*
 * Shows the games tab of a public profile as a list with one row per game system of the loaded
 * profile, sorted and marked online when the visible presence matches. Rows come from the parent
 * PublicProfileFragment's profile state through updateFromProfile, which stores them via setRows
 * and hands them to the GamesAdapter; a null list shows the progress bar instead. The shared shop
 * service pushes ShopData into the fragment, and each push notifies the adapter's row observable
 * so bound rows recompute their donate or pending state. Listeners registered in onViewCreated are
 * removed in onDestroyView.
 */
package com.sellerex.id.ui.publicprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.BaseTabFragment
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyBoldReplacements
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.ui.game.donate.canDonate
import com.sellerex.id.ui.game.donate.donationSentOrInProgress
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.applyBackground
import com.sellerex.id.util.donation.ShopData
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class PublicProfileGamesFragment :  BaseTabFragment() {
    private var rows: List<Row>? = null
    /**
     * Stores the rows even when no view or adapter exists yet, so onViewCreated can build the
     * adapter from the field. Null means no loaded profile: the list is made INVISIBLE rather than
     * GONE, so it keeps its layout while the progress bar shows.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows
        if (rows == null) {
            view?.findViewById<View>(R.id.gamesList)?.let { it.visibility = View.INVISIBLE }
            view?.findViewById<View>(R.id.progressBar)?.let { it.visibility = View.VISIBLE }
        } else {
            view?.findViewById<View>(R.id.gamesList)?.let { it.visibility = View.VISIBLE }
            view?.findViewById<View>(R.id.progressBar)?.let { it.visibility = View.INVISIBLE}
        }
        (view?.findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter)?.submitRows(rows)
    }
    /**
     * Null when this fragment is not hosted by a PublicProfileFragment; header padding, donation
     * and the friend check are then skipped.
     */
    internal val profileFragment: PublicProfileFragment?
            get() = parentFragment as? PublicProfileFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_public_profile_games, container, false)

    /**
     * Kept so onDestroyView removes the same listener instance from the header; it is only
     * assigned in mobile landscape.
     */
    private var headerLayoutListener: View.OnLayoutChangeListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before the adapter is set, so only the visibility toggling and the rows field take
        // effect here; the adapter created below reads that field.
        updateFromProfile(profileFragment?.profileState)
        view.findViewById<RecyclerView>(R.id.gamesList).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManagerWrapper(this@PublicProfileGamesFragment.context)
            adapter = GamesAdapter(this@PublicProfileGamesFragment, rows ?: emptyList())

            // In mobile landscape the list's bottom padding follows the parent's header height
            // plus the list's vertical padding, e.g. a 300px header and 16px padding give 316px,
            // recomputed on every header layout pass.
            if (this@PublicProfileGamesFragment.resources.isMobileLandscape) {
                val paddingTop = this@PublicProfileGamesFragment.resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
                profileFragment?.headerView?.addOnLayoutChangeListener(object :
                    View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The header is looked up again on each call rather than captured, and the
                        // padding is left alone if it is gone.
                        val headerView = profileFragment?.headerView ?: return
                        val headerHeight = headerView.bottom - headerView.top
                        this@apply.updatePadding(
                            bottom = headerHeight + paddingTop
                        )
                    }
                }.also { headerLayoutListener = it })
            }
        }
        // Registered after the adapter exists, because the listener reaches the adapter through
        // the view.
        SupercellId.sharedServices.shop.addListener(shopListener)
    }

    override fun onDestroyView() {
        // Undoes both registrations from onViewCreated before the view goes away.
        profileFragment?.headerView?.removeOnLayoutChangeListener(headerLayoutListener)
        SupercellId.sharedServices.shop.removeListener(shopListener)
        super.onDestroyView()
    }

    /**
     * Records an analytics screen view each time this tab is selected.
     */
    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackScreen("Public Profile Games")
    }

    /**
     * Latest shop data from the shop listener, read by each row's change listener; stays null
     * until the shop reports.
     */
    internal var shopData: ShopData? = null
        private set
    /**
     * Does not rebuild rows; it only notifies the row observable so the change listeners of bound
     * rows re-run against the new shopData.
     */
    private val shopListener: (ShopData?) -> Unit = { data ->
        shopData = data
        (view?.findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter)?.rowObservable?.notifyObservers()
    }

    /**
     * Only a Loaded state yields rows; any other or null state passes null and shows the progress
     * bar. A system is online only when presence is visible and its system equals the row's game;
     * takeIf turns hidden presence into null.
     */
    fun updateFromProfile(profileState: ProfileState?) {
        setRows(
            (profileState?.resolved as? ProfileState.Loaded)?.let { state ->
                state.systems.sortedWith(SystemOrder.comparator).map { system ->
                    SystemRow(
                        system,
                        system.game == state.presence?.system?.takeIf { state.isPresenceVisible }
                    )
                }.toRows()
            }
        )
    }

    /**
     * Binds only SystemRow items; any other row type is returned from unbound.
     */
    class GamesAdapter(
        fragment: PublicProfileGamesFragment,
        rows: List<Row>
    ) : FragmentRowAdapter<PublicProfileGamesFragment>(fragment, rows) {


        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            if (item !is SystemRow) {
                return
            }
            holder.apply {
                val (system, online) = item
                val game = system.game
                // Whether the top and bottom corners are rounded is decided from the row's
                // position within rows.
                applyBackground(
                    itemView.findViewById<ConstraintLayout>(R.id.systemRowView),
                    rows.roundTopCorners(position),
                    rows.roundBottomCorners(position),
                    0,
                    0
                )
                // The display name is a localization key derived from the game id.
                itemView.findViewById<TextView>(R.id.systemNameLabel).setTextKeyBoldReplacements("game_name_$game")
                itemView.findViewById<TextView>(R.id.systemNicknameLabel).apply {
                    text = system.username
                    visibility =
                        if (system.username.isNullOrBlank()) View.GONE else View.VISIBLE
                }
                // Each progress entry becomes a numbered replacement, so two entries a and b give
                // the pairs ("1", a) and ("2", b) for the game's level text.
                itemView.findViewById<TextView>(R.id.systemLevelLabel).apply {
                    if (system.progress == null) {
                        text = null
                        visibility = View.GONE
                    } else {
                        setTextKeyWithReplacements(
                            "player_level_info_$game",
                            *system.progress.mapIndexed { index, progress -> "${index + 1}" to progress }
                                .toTypedArray()
                        )
                        visibility = View.VISIBLE
                    }
                }
                itemView.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = if (online) View.VISIBLE else View.GONE

                itemView.findViewById<ImageView>(R.id.systemImageView).setSrcKey("AppIcon_$game.png")

                // Donate controls appear only for friends whose game is listed in the remote
                // configuration key; otherwise both groups are hidden.
                if ((fragment.profileFragment?.profileState?.relationship is IdRelationshipStatus.Acquaintance.Friends)
                    && SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.SHOW_GAME_DONATE_PASS)?.contains(game) == true) {

                    // Shows either the donate button or the pending state, depending on the current shop data
                    changeListener = { _, _ ->
                        val shopData = fragment.shopData
                        val donatable = shopData != null && shopData.canDonate(game)
                        val alreadySent = shopData != null &&
                            shopData.donationSentOrInProgress(game, fragment.profileFragment?.profileId ?: "")
                        itemView.findViewById<Group>(R.id.donateButtonGroup).visibility =
                            if (donatable && !alreadySent) View.VISIBLE else View.GONE
                        itemView.findViewById<Group>(R.id.donatePendingGroup).visibility =
                            if (alreadySent) View.VISIBLE else View.GONE
                    }
                    // Run once at bind time so the row reflects the current shopData; later
                    // changes arrive through rowObservable notifications. The pending group wins
                    // over the button when a donation was already sent or is in progress.
                    changeListener?.invoke(rowObservable, null)

                    // Logs the click with the system's display name before starting the donation
                    // for this game.
                    itemView.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent(
                            "Public Profile Games",
                            "click",
                            "Donate ${system.displayName}"
                        )
                        fragment.startDonate(game)
                    }
                    itemView.findViewById<ImageView>(R.id.donateIcon).setSrcKey("pass_$game.png")
                    itemView.findViewById<ImageView>(R.id.donatePendingIcon).setSrcKey("pass_$game.png")
                } else {
                    // Explicitly hidden because holders are reused and may still show donate views
                    // from an eligible row.
                    itemView.findViewById<Group>(R.id.donateButtonGroup).visibility = View.GONE
                    itemView.findViewById<Group>(R.id.donatePendingGroup).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Does nothing without a profile id; otherwise requests a season pass for the given system to
     * the viewed profile, and a failure shows an error dialog through the main activity.
     */
    internal fun startDonate(systemId: String) {
        profileFragment?.profileId?.let { profileId ->
            SupercellId.sharedServices.shop.donate(
                systemId,
                IdShopItem.ShopItemType.SEASON_PASS,
                profileId
            ).failUiWith(this) { fragment, error -> fragment.mainActivity()?.showErrorDialog(error) }
        }
    }
}
