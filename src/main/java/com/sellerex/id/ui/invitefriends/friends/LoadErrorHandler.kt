/*
 * Turns a load failure into a NormalizedError and shows it on the fragment.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.util.NormalizedError

internal class LoadErrorHandler(
    private val fragment: IngameFriendsFragment
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        fragment.showError(NormalizedError.from(e))
    }
}
