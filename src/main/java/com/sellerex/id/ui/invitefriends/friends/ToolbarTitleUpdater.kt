/*
 * Puts the game name into the toolbar title and the tab layout title. Both use the
 * account_invite_friends_ingame_title key with a "game" replacement.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.view.SubPageTabLayout
import java.lang.ref.WeakReference

internal class ToolbarTitleUpdater(private val fragmentRef: WeakReference<IngameFriendsFragment>) : (String) -> Unit {
    override fun invoke(name: String) {
        // Once the fragment has been garbage collected, the update is skipped.
        val fragment:IngameFriendsFragment = fragmentRef.get() ?: return

        // The fragment view or either target view may be missing; each title is then skipped on
        // its own.
        fragment.view?.findViewById<TextView?>(R.id.toolbar_title)?.let {
            it.setTextKeyWithReplacements(
             "account_invite_friends_ingame_title",
             "game" to name
            )
        }

        fragment.view?.findViewById<SubPageTabLayout?>(R.id.toolbar_tabs)?.setLocalizedTitle(
         "account_invite_friends_ingame_title",
         "game" to name
        )
    }
}
