/*
 * Text watcher that feeds the search field's text into the region data as its query and refreshes
 * the list.
 */
package com.sellerex.id.ui

import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher(private val fragment: RegionSelectionFragment) : TextWatcher {

    /**
     * Runs after each edit, so every keystroke updates the query and refreshes.
     */
    override fun afterTextChanged(text: Editable?) {
        val regionData = this.fragment.regionData
        // If region data is not loaded yet, the change is not stored; the next edit sets the whole
        // text again.
        if (regionData != null) {
            regionData.query = text.toString()
            regionData.refresh()
        }
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
