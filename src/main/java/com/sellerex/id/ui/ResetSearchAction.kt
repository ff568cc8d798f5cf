/*
 * Deferred action that calls resetSearch on the captured region selection fragment.
 */
package com.sellerex.id.ui

class ResetSearchAction(private val fragment: RegionSelectionFragment) : Function0<Unit> {

    override fun invoke() {
        this.fragment.resetSearch()
    }
}
