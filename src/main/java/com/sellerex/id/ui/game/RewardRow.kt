/*
 * Singleton row for the reward layout; it matches only itself, and its content never counts as
 * changed.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

internal object RewardRow : Row {
    override val viewType: Int = R.layout.fragment_game_list_reward

    override fun isSameItem(other: Row): Boolean =
        this === other

    override fun isSameContent(other: Row): Boolean =
        true
}
