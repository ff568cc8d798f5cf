/*
 * Shows one game's page as a scrolling list of rows: a banner in mobile landscape, a header, an
 * optional reward row, a season and passes section, and a ranked list of friends. The data comes
 * from the game entry in the profile, the shop state and the friends' public profiles.
 * BackStackEntry carries the profile and game name through a parcel into the fragment arguments,
 * where lazy properties read them. onViewCreated registers shop and friends listeners and starts
 * both loads. Results reach setGameState or showTopFriends, which call rebuildRows, then
 * updateRows, then the adapter's submitRows. Changes that need no rebuild (scale, friend count)
 * only notify rowObservable, which bound rows listen to through their change listeners.
 */
package com.sellerex.id.ui.game

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdGame
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.HeadLandscapeFragment
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBackFragment
import com.sellerex.id.ui.NavigationBackLandscapeFragment
import com.sellerex.id.ui.ContentFragment
import com.sellerex.id.ui.SizeDp
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyBoldReplacements
import com.sellerex.id.ui.binding.setTextKeyEndsIn
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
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
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.insetSystemWindow
import com.sellerex.id.util.donation.ShopData
import com.sellerex.id.util.donation.ClientStateHolder
import com.sellerex.id.util.marginParams
import com.sellerex.id.util.whenLaidOut
import com.sellerex.id.view.PassesView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.android.synthetic.main.fragment_game.contentList
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The whole screen depends on finding the game entry; when it is missing, onViewCreated sets
 * nothing up and onResume shows an error and goes back.
 */
internal class GameFragment : BaseFragment() {

    /**
     * Back-stack record that identifies the screen by the profile and the game name. Both fields
     * take part in equals and hashCode, so two entries for the same profile and game compare
     * equal.
     */
    class BackStackEntry(val profile: IdProfile?, val gameName: String?) : BackStack.Entry(), KParcelable {

        /**
         * Reads the fields in the same order writeToParcel writes them, profile first and then
         * gameName; changing one order without the other mixes up the fields.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(IdProfile::class.java.classLoader),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeParcelable(profile, flags)
            writeString(gameName)
        }

        override fun hasBackAction(): Boolean = true

        /**
         * Uses the landscape back-navigation fragment on mobile landscape and the regular one
         * otherwise.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out ContentFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> NavigationBackLandscapeFragment::class.java
                else -> NavigationBackFragment::class.java
            }
        }

        /**
         * Mobile landscape uses the shared landscape head; every other layout uses
         * GameHeadFragment, which shows the game logo.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> HeadLandscapeFragment::class.java
                else -> GameHeadFragment::class.java
            }
        }

        /**
         * Returns an image key built from the game name, for example "gp_head_bg_<gameName>.png",
         * and returns null in mobile landscape. A null gameName becomes the text "null" inside the
         * key.
         */
        override fun getTitle(mainActivity: MainActivity): String? {
            val title = "gp_head_bg_$gameName.png"
            return title.takeUnless { mainActivity.resources.isMobileLandscape }
        }

        override fun bodyFragmentClass(): Class<out BaseFragment> = GameFragment::class.java

        /**
         * The head width comes entirely from HeadLandscapeFragment; the activity argument is not
         * used.
         */
        override fun headWidth(mainActivity: MainActivity, width: Int, start: Int, end: Int): Int {
            return HeadLandscapeFragment.headWidth(width, start, end)
        }

        override fun headHeight(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int {
            // Header height is 80 dp on small screens, otherwise SizeDp.largeHeadHeight. For example,
            // at density 2 that is 160 px, added to top.
            val headerHeightPx = if (mainActivity.resources.isSmallScreen) {
                (80 * DensityValues.density).roundToInt()
            } else {
                SizeDp.largeHeadHeight.roundToInt()
            }
            return top + headerHeightPx
        }

        /**
         * The top inset comes from HeadLandscapeFragment.sidePanelWidth, computed from the
         * vertical measures height, top and bottom.
         */
        override fun topInset(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int {
            return HeadLandscapeFragment.sidePanelWidth(height, top, bottom)
        }

        override fun describeContents(): Int = 0

        override val singleTop: Boolean
            get() = true

        /**
         * Navigation from this entry is allowed only outside mobile landscape.
         */
        override fun canNavigate(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape
        }

        override fun toString(): String {
            return "BackStackEntry(profile=$profile, gameName=$gameName)"
        }

        /**
         * Compares both fields with their own equals, so hashCode below has to mix the same two
         * fields to stay consistent with it.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BackStackEntry) return false

            if (profile != other.profile) return false
            if (gameName != other.gameName) return false

            return true
        }

        override fun hashCode(): Int {
            var result = profile?.hashCode() ?: 0
            result = 31 * result + (gameName?.hashCode() ?: 0)
            return result
        }

        /**
         * Parcelable factory: createFromParcel goes through the parcel constructor, and newArray
         * returns an array of nulls of the requested size.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry(parcel)
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The row list last passed to updateRows. The adapter is created from it, and seasonActive
     * scans it.
     */
    private var rows: List<Row> = emptyList()
    /**
     * Stays null until the first friend result is shown. A null or empty list produces no
     * top-friends section in rebuildRows.
     */
    private var topFriends: List<GameRow>? = null
    /**
     * Latest shop state from setGameState. It turns into pass rows only when hasPassAccess is
     * true.
     */
    internal var gameState: ShopData? = null
        private set
    /**
     * Read lazily from the "backStackEntry" argument. It is null when the arguments or the entry
     * are missing, and the value is fixed once it is first read.
     */
    internal val profile by lazy {
        arguments?.getParcelable<BackStackEntry>("backStackEntry")?.profile
    }
    internal val gameName by lazy {
        arguments?.getParcelable<BackStackEntry>("backStackEntry")?.gameName
    }
    /**
     * The profile's system entry whose name equals gameName. It is null when the game name, the
     * profile or a matching entry is missing, and with a null game both access flags below are
     * false.
     */
    internal val game by lazy {
        val gameName = gameName ?: return@lazy null
        profile?.systemEntries?.firstOrNull { it.name == gameName }
    }
    // Whether the reward row is shown
    private val isRewardShown by lazy { game?.hasConnectedSystem == false }
    // Whether the passes of the game are loaded and shown
    private val hasPassAccess by lazy { game?.hasConnectedSystem == true }
    // Whether the scores of friends are shown
    private val hasFriendsAccess by lazy { profile != null }
    private val isCurrentGame by lazy { SupercellId.sharedServices.config.game == gameName }
    /**
     * Set through updateFriendCount. Changing it notifies row listeners without rebuilding the
     * rows.
     */
    internal var friendCount: Int = 0
        private set

    // The donate section of the passes row shows only while the season row is shown
    internal val seasonActive: Boolean get() = rows.any { it is SeasonRow }

    /**
     * Completed with the system image's bounds when the header row is laid out.
     * CompletableDeferred.complete only takes effect the first time, so later rebinds do not
     * change the value. onDestroyView fails it and replaces it, so each view gets a fresh one.
     */
    var systemImageRect: CompletableDeferred<Rect> = CompletableDeferred()
    /**
     * Set through setContentAlpha. The header row applies it as the scale of the system image, and
     * the passes row uses it as the alpha of the pass icons; it defaults to 1.
     */
    var scale: Float = 1f

    /**
     * The differ reports results to showTopFriends and passes errors to ErrorIgnorer.
     */
    internal val topFriendsDiffer = AsyncDiffer<List<GameRow>>(
        ::showTopFriends,
        ErrorIgnorer
    )
    /**
     * Success is diffed through topFriendsDiffer, which then stores topFriends and rebuilds. A
     * result with no gameName is dropped. GameDataLoader loads the public profiles (the scores)
     * of the friends who play the game. Held here, as the friends cache holds listeners weakly.
     */
    private val onFriendsResult = GameDataLoader(this)

    /**
     * Read-only access to the friend rows last shown.
     */
    internal val topFriendRows: List<GameRow>? get() = topFriends

    /**
     * Replaces the friend rows and rebuilds the whole row list, so the top-friends header and
     * spacers follow the new list.
     */
    internal fun showTopFriends(rows: List<GameRow>) {
        topFriends = rows
        rebuildRows()
    }

    /**
     * Registered with the shop only when hasPassAccess is true. onDestroyView removes it in every
     * case.
     */
    private val onGameStateChanged = GamePassUpdater(this)

    /**
     * Rebuilds first, so pass and error rows match the new state. It then notifies bound rows so
     * that listeners such as the donate section re-read the state. The safe calls skip the notify
     * when there is no list view or adapter.
     */
    internal fun setGameState(shopData: ShopData?) {
        gameState = shopData
        rebuildRows()
        val adapter = contentList?.adapter as? GameListAdapter
        adapter?.rowObservable?.notifyObservers()
    }

    /**
     * Only the listeners of bound rows need the count, so nothing is rebuilt here.
     */
    internal fun updateFriendCount(count: Int) {
        friendCount = count
        val adapter = contentList?.adapter as? GameListAdapter
        adapter?.rowObservable?.notifyObservers()
    }

    /**
     * Turns the friends and their public profiles into sorted rows for gameName, adding the user's
     * own row when it can be scored. Every row gets the same scoreDigits, so the score columns
     * share one minimum width. The digit count is null when there is no friends access or no
     * friend has a score for this game. In that case friend rows get 0 digits and the own row is
     * left out.
     */
    internal fun buildRowItems(
        friendList: List<IdFriendInfo>,
        publicProfiles: List<IdPublicProfile>,
        gameName: String
    ): List<GameRow> {
        val digits = if (hasFriendsAccess) {
            // Takes the largest absolute score among the friends' entries for this game; maxOrNull
            // gives null when none of them has one.
            val bestScore = publicProfiles.mapNotNull { publicProfile ->
                publicProfile.connectedSystems.firstOrNull { it.game == gameName }?.score?.let { abs(it) }
            }.maxOrNull()
            if (bestScore != null) {
                val ownProfile = profile
                val ownGame = game
                val userUpdatedScore = ownGame?.connectedRank
                // The user's connected rank can raise the width. For example, friends' best is 950
                // and the own rank is 1200, so 1200 is used.
                val ownScore = if (hasFriendsAccess && ownProfile != null && userUpdatedScore != null) {
                    max(userUpdatedScore, bestScore)
                } else {
                    bestScore
                }.toDouble()
                // The digit count of a non-negative value: 999 gives ceil(log10(1000)) = 3, 1000
                // gives ceil(3.0004) = 4, and 0 gives 0, which is raised to 1.
                ceil(log10(ownScore + 1.0)).toInt().coerceAtLeast(minimumValue = 1)
            } else {
                null
            }
        } else {
            null
        }

        // associateBy keeps the last profile for a repeated scid. Friends without a public profile
        // get no game entry, and so no nickname and no score.
        val scidToProfiles = publicProfiles.associateBy { publicProfile -> publicProfile.scid }
        val friendRows = friendList.map { friendInfo ->
            val friendGame = scidToProfiles[friendInfo.scid]?.connectedSystems?.firstOrNull { it.game == gameName }
            // The score stays null unless the friend has an entry for this game, which hides the
            // score container when the row is bound.
            val score = if (hasFriendsAccess && friendGame != null) friendGame.score else null
            FriendRow(
                scid = friendInfo.scid,
                name = friendInfo.name,
                avatarImage = friendInfo.avatarImage,
                relationship = friendInfo.relationship,
                gameNickname = friendGame?.username,
                score = score,
                scoreDigits = digits ?: 0
            )
        }
        val ownProfile = profile
        val ownGame = game
        // The own row is added only when scores exist, the profile and game are known and the game
        // is connected. This keeps it from appearing with no digit width to match.
        val relationships: List<GameRow> =
            if (hasFriendsAccess && digits != null && ownProfile != null && ownGame != null && ownGame.hasConnectedSystem) {
                friendRows + OwnRow(
                    scid = ownProfile.scid,
                    name = ownProfile.name,
                    avatarImage = ownProfile.avatarImage,
                    gameNickname = ownGame.connectedName,
                    score = ownGame.connectedRank,
                    scoreDigits = digits
                )
            } else {
                friendRows
            }
        // sortedWith is a stable sort. The last comparator, ReverseKeyComparator, therefore sets
        // the order; NameComparator breaks its ties, and the collator-based null-safe name
        // comparison breaks the ties that remain.
        return relationships.sortedWith(NullSafeNameComparator(Comparator<String>(SupercellId.sharedServices.config.collator::compare)))
            .sortedWith(NameComparator)
            .sortedWith(ReverseKeyComparator())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    /**
     * Without a game it returns before any adapter or listener exists; onResume then handles the
     * error.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val game = game ?: return
        // Runs before the adapter exists, so updateRows only stores the list and the adapter below
        // starts with those rows.
        rebuildRows()
        contentList.setHasFixedSize(true)
        // Rows tagged with a higher z-order are drawn last
        contentList.setChildDrawingOrderCallback { childCount, i ->
            (0 until childCount).sortedBy {
                (contentList.getChildAt(it)?.getTag(R.id.zorder_tag_id) as? Int) ?: 0
            }[i]
        }
        // Each row in the layout manager is laid out as one entry of a vertical list.
        contentList.layoutManager = LinearLayoutManagerWrapper(context)
        // Created with the non-null game, which every binder uses to build its resource keys.
        contentList.adapter = GameListAdapter(
            this,
            rows,
            game
        )
        // The shop listener is added before getItems, so the state that getItems requests can
        // reach onGameStateChanged.
        if (hasPassAccess) {
            SupercellId.sharedServices.shop.addListener(onGameStateChanged)
            SupercellId.sharedServices.shop.getItems()
        }
        // Friend results arrive through onFriendsResult. They are matched with the removal in
        // onDestroyView so a destroyed view gets no updates.
        SupercellId.sharedServices.friends.addListener(onFriendsResult)
        // Results come back through onFriendsResult, which was registered just above.
        SupercellId.sharedServices.friends.getFriends()
    }

    /**
     * The error message is given a callback that looks up the activity again and goes back,
     * leaving a screen that has no game.
     */
    override fun onResume() {
        super.onResume()
        val game = game
        if (game == null) {
            val mainActivity = mainActivity()
            mainActivity?.showErrorMessage("generic") {
                mainActivity()?.onBackPressed()
            }
        } else {
            // A game flagged as new and unseen is marked as seen each time the screen resumes with
            // that flag still set.
            if (game.isNewAndUnseen) {
                SupercellId.sharedServices.clientState.dispatch(ClientStateHolder.StateAction.SawNewGame(game.name))
            }
            // The tracked screen name includes the game's system name.
            SupercellId.sharedServices.analytics.trackScreen("Game ${game.system.name}")
        }
    }

    /**
     * Stores the rows even when there is no adapter yet; seasonActive and the adapter created
     * later read this field.
     */
    internal fun updateRows(rows: List<Row>) {
        this.rows = rows
        val adapter = contentList?.adapter as? GameListAdapter
        adapter?.submitRows(rows)
    }

    /**
     * The value goes into scale. The notify makes the header and passes rows re-apply it through
     * their change listeners.
     */
    fun setContentAlpha(value: Float) {
        scale = value
        val adapter = contentList?.adapter as? GameListAdapter
        adapter?.rowObservable?.notifyObservers()
    }

    /**
     * Failing the deferred before replacing it makes anything still waiting on the old view's
     * rectangle end with a cancellation. Removing both listeners stops results from reaching a
     * fragment that has no view. Removing the shop listener is harmless when it was never added.
     */
    override fun onDestroyView() {
        systemImageRect.completeExceptionally(CancellationException())
        systemImageRect = CompletableDeferred()
        SupercellId.sharedServices.shop.removeListener(onGameStateChanged)
        SupercellId.sharedServices.friends.removeListener(onFriendsResult)
        super.onDestroyView()
    }

    /**
     * Builds the rows in this fixed order: banner, header, reward, passes section, top friends.
     * For example, in portrait, with a connected game, an active season, a shop inventory of
     * passes and two ranked friends, the list is HeaderRow, PassesHeaderRow, insertSpacers of
     * [SeasonRow, PassesRow], TopFriendsHeaderRow, then insertSpacers of the two friend rows.
     */
    private fun rebuildRows() {
        // A result arriving after the fragment has left rebuilds nothing.
        if (!isAdded) return
        // With no game name, no rows are built and the list keeps its previous rows.
        val gameName = gameName ?: return
        val bannerRow = if (resources.isMobileLandscape) BannerRow else null
        val rewardRow = if (this.isRewardShown) RewardRow else null
        // The game's own season comes first. The configured season is used only when the
        // configured game is this game.
        val season = game?.season
            ?: SupercellId.sharedServices.config.getSeason()?.takeIf { SupercellId.sharedServices.config.game == gameName }
        val seasonRow = season?.let { SeasonRow(it) }
        // A loaded inventory with items gives one PassesRow; an empty inventory gives nothing; a
        // failed load gives an ErrorRow with a retry button. With no state or no pass access the
        // list is empty.
        val passRows: List<Row> = gameState?.takeIf { this.hasPassAccess }?.let { state ->
            when (val shopItems = state.shopItems) {
                is Either.Left -> shopItems.value.takeUnless { it.inventory.isEmpty() }
                    ?.let { listOf(PassesRow(passes = it.inventory)) }
                is Either.Right -> listOf(ErrorRow(error = shopItems.value))
            } ?: emptyList()
        } ?: emptyList()
        // The passes header appears only when there is a season row or a pass row to head.
        val passesWithHeader = (listOfNotNull(seasonRow) + passRows).takeUnless { it.isEmpty() }?.let {
            listOf(PassesHeaderRow) + insertSpacers(it)
        } ?: emptyList()

        // A null or empty friend list leaves out both the header and the rows.
        val topFriends = topFriends?.takeUnless { it.isEmpty() }?.let {
            listOf(TopFriendsHeaderRow) + insertSpacers(it)
        } ?: emptyList()

        updateRows(
            rows =
                listOfNotNull(
                    bannerRow,
                    HeaderRow,
                    rewardRow
                ) + passesWithHeader + topFriends
        )
    }

    /**
     * Binds each row type into its recycled view, using keys derived from the game name. Several
     * binders store a change listener on the holder and invoke it once at bind time with
     * rowObservable, the same observable the fragment notifies when the scale, friend count or
     * shop state changes.
     */
    class GameListAdapter(
        fragment: GameFragment,
        rows: List<Row>,
        val game: IdGame
    ) : FragmentRowAdapter<GameFragment>(fragment, rows) {

        /**
         * Game name used as the suffix or infix of every text and image key below.
         */
        internal val gameId = game.name
        /**
         * A three-way flag. It takes the game's own value, or else the configured flag, but only
         * when the configured game is this one and a season is configured; otherwise it is null.
         * With true the season row is shown as active; with false it is shown as inactive and the
         * activate button can appear; with null the icon and the status label are hidden.
         */
        private val isSeasonPassActive: Boolean? = game.seasonPassActive
            ?: SupercellId.sharedServices.config.gameSeasonPassActive.takeIf {
                SupercellId.sharedServices.config.game == gameId && SupercellId.sharedServices.config.getSeason() != null
            }
        /**
         * Caches drawables loaded by key; the own row uses it for the small app icon next to the
         * nickname.
         */
        internal val drawableCache = ImageCache<Drawable>(ImageLoadRegistrar)
        /**
         * Holds the last digit count and the pixel width measured for it. It has one slot, so
         * alternating counts measure again, and a width measured with one view's paint is reused
         * for any other view with the same count.
         */
        private var layoutWidth = Pair(0, 0)

        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val containerView = holder.containerView

            when (item) {
                // Each layout change moves the logo's pivot to its container's bottom edge, so the
                // scaling below grows upward from there.
                BannerRow -> {
                    val logo = containerView.findViewById<ImageView>(R.id.logo)
                    containerView.findViewById<FrameLayout>(R.id.logo_container)
                        .addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                            logo.pivotY = v.height.toFloat()
                        }
                    containerView.findViewById<ImageView>(R.id.logo_background).setSrcKey("gp_head_bg_$gameId.png")
                    logo.setSrcKey("gp_head_logo_$gameId.png")
                    val logoTallGuide = containerView.findViewById<Space>(R.id.logo_tall_guide)
                    // A connected game enlarges the logo to 1.25 and hides the tall spacer;
                    // otherwise the spacer is shown and the logo shrinks to 0.75.
                    if (game.hasConnectedSystem) {
                        logoTallGuide.visibility = View.GONE
                        logo.scaleX = 1.25f
                        logo.scaleY = 1.25f
                    } else {
                        logoTallGuide.visibility = View.VISIBLE
                        logo.scaleX = 0.75f
                        logo.scaleY = 0.75f
                    }
                }
                HeaderRow -> {
                    val systemNicknameLabel = containerView.findViewById<TextView>(R.id.systemNicknameLabel)
                    val systemImageView = containerView.findViewById<ImageView>(R.id.systemImageView)
                    val gameButton = containerView.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton)
                    val descriptionGroup = containerView.findViewById<Group>(R.id.descriptionGroup)
                    if (game.hasConnectedSystem) {
                        // Uses the player's connected name when present and falls back to the
                        // localized game name.
                        val connectedName = game.connectedName
                        if (connectedName != null) {
                            systemNicknameLabel.text = connectedName
                        } else {
                            systemNicknameLabel.setTextKeyBoldReplacements("game_name_$gameId")
                        }
                        // Re-applies the fragment's scale to the system image whenever the
                        // listener runs; with no fragment it falls back to 1.
                        holder.changeListener = { _, _ ->
                            val scale = fragment?.scale ?: 1f
                            systemImageView.scaleX = scale
                            systemImageView.scaleY = scale
                        }
                        holder.changeListener?.invoke(rowObservable, null)
                        val systemLevelLabel = containerView.findViewById<TextView>(R.id.systemLevelLabel)
                        val connectedTags = game.connectedTags
                        if (connectedTags != null) {
                            // Numbers the tags from 1: tags ["12", "Gold"] become "1"→"12" and
                            // "2"→"Gold". toMap keeps this order when the pairs are turned back
                            // into an array.
                            val replacements = connectedTags
                                .mapIndexed { index, tag -> (index + 1).toString() to tag }
                                .toMap()
                            systemLevelLabel.setTextKeyWithReplacements("player_level_info_full_$gameId", *replacements.toList().toTypedArray())
                            systemLevelLabel.visibility = View.VISIBLE
                        } else {
                            systemLevelLabel.text = null
                            systemLevelLabel.visibility = View.GONE
                        }
                        // The play button opens the game's deep link only when this is not the
                        // game the app is running in and a link exists.
                        if (SupercellId.sharedServices.config.game != gameId && game.deepLink != null) {
                            gameButton.run {
                                visibility = View.VISIBLE
                                setTextKeyBoldReplacements("account_games_info_play")
                                setOnClickListener { view -> openLink(view, game.deepLink) }
                            }
                        } else {
                            gameButton.visibility = View.GONE
                        }
                        descriptionGroup.visibility = View.GONE
                    } else {
                        systemNicknameLabel.setTextKeyBoldReplacements("game_name_$gameId")
                        holder.changeListener = { _, _ ->
                            val scale = fragment?.scale ?: 1f
                            systemImageView.scaleX = scale
                            systemImageView.scaleY = scale
                        }
                        holder.changeListener?.invoke(rowObservable, null)
                        // Without a store link the button becomes INVISIBLE rather than GONE, so
                        // it keeps its space in the layout.
                        if (game.appStoreLink != null) {
                            gameButton.run {
                                visibility = View.VISIBLE
                                setTextKeyBoldReplacements("account_games_info_play")
                                setOnClickListener { view -> openLink(view, game.appStoreLink) }
                            }
                        } else {
                            gameButton.visibility = View.INVISIBLE
                        }
                        containerView.findViewById<TextView>(R.id.descriptionLabel)
                            .setTextKeyBoldReplacements("account_game_description_$gameId")
                        containerView.findViewById<ImageView>(R.id.descriptionLogo).setSrcKey("logo_small_$gameId.png")
                        descriptionGroup.visibility = View.VISIBLE
                    }
                    systemImageView.setSrcKey("AppIcon_$gameId.png")
                    // The rectangle uses the view's left, top, right and bottom, which are
                    // relative to its parent. Only the first completion per deferred counts.
                    systemImageView.whenLaidOut {
                        val viewRect = Rect(systemImageView.left, systemImageView.top, systemImageView.right, systemImageView.bottom)
                        fragment?.systemImageRect?.complete(viewRect)
                    }
                }
                // All four texts and images in the reward row are picked by game-specific keys.
                RewardRow -> {
                    containerView.findViewById<TextView>(R.id.rewardHeader).setTextKeyBoldReplacements("account_game_reward")
                    containerView.findViewById<ImageView>(R.id.rewardImage).setSrcKey("reward_logo_$gameId.png")
                    containerView.findViewById<TextView>(R.id.rewardTitle)
                        .setTextKeyBoldReplacements("account_game_reward_title_$gameId")
                    containerView.findViewById<TextView>(R.id.rewardDescription)
                        .setTextKeyBoldReplacements("account_game_reward_description_$gameId")
                }
                PassesHeaderRow -> {
                    containerView.findViewById<TextView>(R.id.gamePassesHeader)
                        .setTextKeyBoldReplacements("account_game_pass_header_$gameId")
                }
                is SeasonRow -> {
                    // Corner rounding depends on the row's neighbours in the adapter's rows, so
                    // the season and passes rows can look like one card.
                    val horizontalPadding = containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    applyBackground(
                        containerView.findViewById<ConstraintLayout>(R.id.seasonContainer),
                        rows.roundTopCorners(position),
                        rows.roundBottomCorners(position),
                        0,
                        horizontalPadding
                    )
                    val season = item.season
                    val seasonIcon = containerView.findViewById<ImageView>(R.id.seasonIcon)
                    val seasonActive = containerView.findViewById<TextView>(R.id.seasonActive)
                    val seasonDescription = containerView.findViewById<TextView>(R.id.seasonDescription)
                    val seasonEnds = containerView.findViewById<TextView>(R.id.seasonEnds)
                    val seasonProgress = containerView.findViewById<ProgressBar>(R.id.seasonProgress)
                    // Only a true flag gives the gold styling. Both false and null give gray text
                    // and the inactive progress background; they differ only in whether the icon
                    // and the status label are shown.
                    if (isSeasonPassActive == true) {
                        seasonIcon.setSrcKey("pass_$gameId.png")
                        seasonActive.setTextKeyBoldReplacements("account_game_pass_season_active_$gameId")
                        val textGold = ContextCompat.getColor(containerView.context, R.color.text_gold)
                        seasonDescription.setTextColor(textGold)
                        seasonActive.setTextColor(textGold)
                        seasonEnds.setTextColor(textGold)
                        seasonProgress.progressDrawable =
                            ContextCompat.getDrawable(containerView.context, R.drawable.season_background)
                    } else {
                        if (isSeasonPassActive == false) {
                            seasonIcon.setSrcKey("pass_inactive_$gameId.png")
                            seasonActive.setTextKeyBoldReplacements("account_game_pass_season_not_active_$gameId")
                            seasonIcon.visibility = View.VISIBLE
                            seasonActive.visibility = View.VISIBLE
                        } else {
                            seasonIcon.visibility = View.GONE
                            seasonActive.visibility = View.GONE
                        }
                        val gray40 = ContextCompat.getColor(containerView.context, R.color.gray40)
                        seasonDescription.setTextColor(gray40)
                        seasonActive.setTextColor(gray40)
                        seasonEnds.setTextColor(gray40)
                        seasonProgress.progressDrawable =
                            ContextCompat.getDrawable(containerView.context, R.drawable.season_background_inactive)
                    }
                    seasonEnds.setTextKeyEndsIn(season.end)
                    // Progress is counted in hours
                    val totalHours = ((season.end.time - season.start.time) / 3600000L).toInt()
                    seasonProgress.max = totalHours
                    val elapsedHours = ((Calendar.getInstance().timeInMillis - season.start.time) / 3600000L).toInt()
                    seasonProgress.progress = when {
                        elapsedHours < 0 -> 0
                        elapsedHours > totalHours -> totalHours
                        else -> elapsedHours
                    }
                }
                is PassesRow -> {
                    val horizontalPadding = containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    applyBackground(
                        containerView.findViewById<ConstraintLayout>(R.id.passesContainer),
                        rows.roundTopCorners(position),
                        rows.roundBottomCorners(position),
                        0,
                        horizontalPadding
                    )
                    // One icon is drawn per pass in the inventory.
                    val passCount = item.passes.size
                    val passesIcons = containerView.findViewById<PassesView>(R.id.passesIcons)
                    // 4 dp between icons; at density 3 that is 12 px.
                    passesIcons.spacing = (4 * DensityValues.density).roundToInt()
                    passesIcons.count = passCount
                    passesIcons.srcKey = "pass_$gameId.png"
                    // Exactly one pass uses the "_one_" key. Zero and two or more use the general
                    // key with the count filled in.
                    val pluralPrefix = if (passCount == 1) {
                        "account_game_pass_count_one_"
                    } else {
                        "account_game_pass_count_"
                    }
                    containerView.findViewById<TextView>(R.id.passesLabel)
                        .setTextKeyWithReplacements(pluralPrefix + gameId, "count" to passCount.toString())
                    val remoteConfiguration = SupercellId.remoteConfiguration
                    val maxPassesKey = RemoteConfigKey.MAX_PASSES
                    val params = arrayOf(gameId)
                    val json = remoteConfiguration.json
                    // Looks up "<MAX_PASSES key>_<gameId>" in the remote JSON. A missing key, a
                    // JSON null, or a value that is not an Int or a Long all give null.
                    val maxPasses: Long? = if (json != null) {
                        val value = json.opt(maxPassesKey.key + "_" + params.joinToString("_"))
                            ?.takeUnless { it == JSONObject.NULL }
                        when (value) {
                            is Int -> value.toLong()
                            is Long -> value
                            else -> null
                        }
                    } else {
                        null
                    }
                    // With a limit of 3, a count of 3 shows the inventory-full tag and a count of
                    // 2 hides it. With no limit the tag's visibility is left as it is.
                    if (maxPasses != null) {
                        containerView.findViewById<TextView>(R.id.inventoryFullTagLabel).visibility =
                            if (passCount >= maxPasses) View.VISIBLE else View.GONE
                    }
                    // A null flag never shows the activate group; only an explicit false together
                    // with a deep link does.
                    val showActivate = isSeasonPassActive == false && game.seasonPassDeepLink != null
                    containerView.findViewById<TextView>(R.id.activateLabel)
                        .setTextKeyBoldReplacements("account_game_pass_activate_$gameId")
                    containerView.findViewById<Group>(R.id.activateGroup).visibility = if (showActivate) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    // The click listener is set only when a season pass link exists.
                    if (game.seasonPassDeepLink != null) {
                        containerView.findViewById<WidthAdjustingMultilineButton>(R.id.activateButton)
                            .setOnClickListener { view -> openLink(view, game.seasonPassDeepLink) }
                    }
                    // The donate section (DonateViewUpdater) opens DonateFragment.
                    val donateViewUpdater = DonateViewUpdater(this, containerView, item)
                    // On each run the listener re-applies the scale as the icon alpha and passes
                    // the same observable and argument on to the donate section.
                    holder.changeListener = { observable, arg ->
                        passesIcons.alpha = fragment?.scale ?: 1f
                        donateViewUpdater(observable, arg)
                    }
                    holder.changeListener?.invoke(rowObservable, null)
                }
                is FriendRow -> {
                    // Friend rows get rounded corners from their position but no horizontal
                    // padding, unlike the season and passes rows.
                    val friendContainer = containerView.findViewById<LinearLayout>(R.id.friendContainer)
                    applyBackground(
                        friendContainer,
                        rows.roundTopCorners(position),
                        rows.roundBottomCorners(position),
                        0,
                        0
                    )
                    // The avatar loads only when the view has a context and resources.
                    containerView.context?.resources?.let {
                        ImageLoader.loadAvatar(
                            item.avatarImage,
                            containerView.findViewById(R.id.friendImageView),
                            it
                        )
                    }
                    containerView.findViewById<TextView>(R.id.friendNameLabel).run {
                        // A friend without a name is shown by the formatted scid in gray instead
                        // of black.
                        text = item.name ?: NameFormatter.format(item.scid)
                        val colorId = if (item.name == null) R.color.gray40 else R.color.black
                        setTextColor(ContextCompat.getColor(containerView.context, colorId))
                    }
                    val gameNickname = item.gameNickname
                    // Shows the nickname, or the pending state once a pass was donated to the friend.
                    holder.changeListener = FriendRowBinder(this, item, holder, containerView, gameNickname)
                    // Runs once now so the nickname or pending state is right before any notify.
                    holder.changeListener?.invoke(rowObservable, null)
                    val scoreContainer = containerView.findViewById<LinearLayout>(R.id.scoreContainer)
                    val score = item.score
                    if (score != null) {
                        val scoreTextView = containerView.findViewById<TextView>(R.id.scoreTextView)
                        scoreTextView.text = score.toString()
                        // Every score view gets the width of a string of zeros as long as
                        // scoreDigits, so the columns line up; 3 digits measure "000".
                        scoreTextView.minimumWidth = minimumWidth(
                            scoreTextView,
                            item.scoreDigits
                        )
                        containerView.findViewById<ImageView>(R.id.scoreIconView).setSrcKey("score_icon_$gameId.png")
                        scoreContainer.visibility = View.VISIBLE
                    } else {
                        scoreContainer.visibility = View.GONE
                    }

                    // Tapping the friend's card is handled by ProfileClickListener for that row.
                    friendContainer.setOnClickListener(ProfileClickListener(this, item))
                }
                is OwnRow -> {
                    // Tag 1 makes the drawing-order callback set in onViewCreated draw this row
                    // after the untagged rows. The stable sortedBy keeps untagged rows in order:
                    // children with tags [0, 1, 0] are drawn as 0, 2, 1.
                    containerView.setTag(R.id.zorder_tag_id, 1)
                    containerView.context?.resources?.let {
                        ImageLoader.loadAvatar(
                            item.avatarImage,
                            containerView.findViewById(R.id.ownImageView),
                            it
                        )
                    }
                    containerView.findViewById<TextView>(R.id.ownNameLabel).run {
                        text = item.name ?: NameFormatter.format(item.scid)
                        val colorId = if (item.name == null) R.color.gray40 else R.color.black
                        setTextColor(ContextCompat.getColor(containerView.context, colorId))
                    }
                    val ownGameNameContainer = containerView.findViewById<LinearLayout>(R.id.ownGameNameContainer)
                    val gameNickname = item.gameNickname
                    if (gameNickname != null) {
                        // The weak reference lets the cache callback run without keeping the
                        // holder alive.
                        val holderReference = WeakReference(holder)
                        drawableCache.load("AppIcon_$gameId.png") { drawable ->
                            // Only apply the icon if the holder still shows this row
                            if (holderReference.get()?.containerView === containerView && item.gameNickname != null) {
                                containerView.findViewById<TextView>(R.id.ownPlayingNameLabel)
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                            }
                        }
                        containerView.findViewById<TextView>(R.id.ownPlayingNameLabel).text = gameNickname
                        ownGameNameContainer.visibility = View.VISIBLE
                    } else {
                        ownGameNameContainer.visibility = View.GONE
                    }
                    // The score column uses the same minimum-width rule as the friend rows, so the
                    // own score lines up with theirs.
                    val ownScoreContainer = containerView.findViewById<LinearLayout>(R.id.ownScoreContainer)
                    val score = item.score
                    if (score != null) {
                        val ownScoreTextView = containerView.findViewById<TextView>(R.id.ownScoreTextView)
                        ownScoreTextView.text = score.toString()
                        ownScoreTextView.minimumWidth = minimumWidth(
                            ownScoreTextView,
                            item.scoreDigits
                        )
                        containerView.findViewById<ImageView>(R.id.ownScoreIconView).setSrcKey("score_icon_$gameId.png")
                        ownScoreContainer.visibility = View.VISIBLE
                    } else {
                        ownScoreContainer.visibility = View.GONE
                    }
                }
                is ErrorRow -> {
                    // The retry button calls getItems again; a new state reaches the fragment
                    // through the shop listener, which rebuilds the rows.
                    containerView.insetSystemWindow(12, false, R.id.body)
                    val errorContainer = containerView.findViewById<LinearLayout>(R.id.errorContainer)
                    errorContainer.marginParams?.topMargin = 0
                    errorContainer.marginParams?.bottomMargin =
                        errorContainer.context.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    errorContainer.requestLayout()
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)
                        .setOnClickListener { SupercellId.sharedServices.shop.getItems() }
                }
                is TopFriendsHeaderRow -> {
                    // The label is looked up as nullable, so a layout without it is skipped.
                    val topFriendsLabel = containerView.findViewById<TextView?>(R.id.top_friends_label)
                    topFriendsLabel?.setTextKeyWithReplacements(
                        "account_game_top_friends",
                        "game" to (SupercellId.sharedServices.localization.getLocalizedString("game_name_$gameId"))
                    )
                }
            }
        }

        /**
         * A null link does nothing. Otherwise the link is opened as a view intent from the clicked
         * view's context.
         */
        private fun openLink(view: View, link: String?) {
            link ?: return
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }

        /**
         * Measures a string of zeros as long as digits with the view's paint, rounded up. For
         * example, "0000" measuring 41.2 px gives 42. With 0 digits the string is empty and the
         * width is 0. A repeat of the cached digit count skips the measurement.
         */
        private fun minimumWidth(view: TextView, digits: Int): Int {
            val (layoutDigits, textLayoutWidth) = layoutWidth
            return if (layoutDigits == digits) {
                textLayoutWidth
            } else {
                val textPaint = view.paint
                val scoreText = ArrayList<String>()
                for (i in 0 until digits) {
                    scoreText.add("0")
                }
                val width = ceil(textPaint.measureText(scoreText.joinToString(separator = ""))).toInt()
                layoutWidth = Pair(digits, width)
                width
            }
        }
    }

    /**
     * Head shown outside mobile landscape. It sets the game logo from the game name in the same
     * back-stack argument.
     */
    class GameHeadFragment : BaseFragment() {

        private val gameName by lazy {
            arguments?.getParcelable<BackStackEntry>("backStackEntry")?.gameName
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_game_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.findViewById<ImageView>(R.id.head_logo).setSrcKey("gp_head_logo_$gameName.png")
        }
    }
}
