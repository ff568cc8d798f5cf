package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.ui.mainActivityOf

internal class GameOpenClickListener(private val parent: ConnectedGamesFragment.GamesAdapter, private val friendName: String) : View.OnClickListener {
    override fun onClick(view: View) {
        // Does nothing when mainActivityOf returns null.
        parent.fragment.mainActivityOf()?.navigateTo(GameFragment.BackStackEntry(parent.fragment.profile, friendName))
    }
}
