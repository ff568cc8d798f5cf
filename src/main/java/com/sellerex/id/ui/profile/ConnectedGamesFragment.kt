/*
 * Shows the profile's games as a list in a tab. It is fed by three shared-service listeners that
 * are added in onAttach and removed in onDetach. bindProfile and clearGames replace the list rows
 * through the games setter, which forwards them to the adapter. Friend and pass counts are stored
 * on the fragment, and setting them notifies rowObservable so rows already bound can refresh.
 * onViewCreated builds the adapter from whatever rows are already held, replays the current
 * profile value and requests shop items.
 */
package com.sellerex.id.ui.profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdGame
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.BaseTabFragment
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.bottomPadding
import com.sellerex.id.util.donation.ProfileState
import com.sellerex.id.util.donation.ShopData
import kotlinx.android.synthetic.main.fragment_profile_connected_games.*
import kotlinx.android.synthetic.main.fragment_profile_connected_games.view.*

class ConnectedGamesFragment : BaseTabFragment() {
    internal var profile: IdProfile? = null
    // Before the view exists, gamesAdapter() is null, so the value is only stored and is picked up
    // when rows are bound later.
    internal var friendCounts: Map<String, Int>? = null
        set(value) {
            field = value
            gamesAdapter()?.rowObservable?.notifyObservers()
        }
    internal var passCounts: Map<String, Int>? = null
        set(value) {
            field = value
            gamesAdapter()?.rowObservable?.notifyObservers()
        }

    // The setter submits the rows to the adapter once it exists; until then, onViewCreated seeds
    // the adapter from this field instead.
    internal var games: List<Row>? = null
        set(value) {
            field = value
            gamesAdapter()?.submitRows(value)
        }

    // The safe cast yields null while the list view or its adapter is not set up yet, which turns
    // the setters' refreshes into no-ops.
    private fun gamesAdapter(): GamesAdapter? =
            gamesList?.adapter as? GamesAdapter


    // Listeners are kept as fields so onDetach removes the same instances that onAttach added; a
    // fresh lambda would not match.
    private val profileListener: (ProfileState?) -> Unit = ProfileLoadObserver(this)
    private val gamesListener: (Either<IdFriends, NormalizedError>?) -> Unit = FriendPlayCountMapper(this)
    private val passesListener: (ShopData?) -> Unit = SeasonPassFriendsMapper(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.profile.addListener(profileListener)
        SupercellId.sharedServices.friends.addListener(gamesListener)
        SupercellId.sharedServices.shop.addListener(passesListener)
    }

    override fun onDetach() {
        super.onDetach()
        SupercellId.sharedServices.profile.removeListener(profileListener)
        SupercellId.sharedServices.friends.removeListener(gamesListener)
        SupercellId.sharedServices.shop.removeListener(passesListener)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_profile_connected_games, container, false)
        // Uses += so the extra list padding is added to the layout's own bottom padding rather
        // than replacing it.
        view.gamesList.bottomPadding += this.resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = GamesAdapter(this, games.orEmpty()).apply {
            this.rows = games.orEmpty()
        }
        gamesList.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManagerWrapper(this@ConnectedGamesFragment.context)
            this.adapter = adapter
        }
        // Calls the listener with the current profile value instead of waiting for the next
        // change, so a view created after the profile loaded still gets rows.
        profileListener(SupercellId.sharedServices.profile.value)
        SupercellId.sharedServices.shop.getItems()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackScreen("Connected Games")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    internal fun clearGames() {
        this.profile = null
        // Uses an empty list rather than null, so the adapter receives an explicit empty submit.
        this.games = listOf()
    }

    // Rows come from the sorted entries split by isNewAndUnseen, with new games first. For
    // example, with sorted entries A (new), B and C, the groups are [NewGameRow(A)] and
    // [GameRow(B), GameRow(C)]. groupBy keeps the sorted order inside each group.
    internal fun bindProfile(profile: IdProfile) {
        (profile.let { profile ->
            profile.systemEntries
                    .sortedWith(GameComparator)
                    .groupBy(IdGame::isNewAndUnseen)
                    .let { grouped ->
                        listOf(
                                grouped[true]?.map(::NewGameRow),
                                grouped[false]?.map(::GameRow)
                        )
                    }
        }).let {
            this.profile = profile
            // A missing group gives null and is dropped, and empty lists are dropped too. Each
            // remaining list goes through expandRows and the results are flattened.
            this.games = it.filterNotNull().filterNot(List<Row>::isEmpty).flatMap(::expandRows)
        }
    }
}
