package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount

/**
 * Two stored accounts are the same account when they hold the same Supercell ID.
 */
internal object IdAccountMatcher {
    fun matches(a: IdAccount, b: IdAccount): Boolean = a.supercellId == b.supercellId
}
