package com.sellerex.id.ui.profile

import com.sellerex.id.model.IdGame

/**
 * Orders the profile's games by name.
 */
internal object GameComparator : Comparator<IdGame> {
    override fun compare(first: IdGame, second: IdGame): Int = first.name.compareTo(second.name)
}
