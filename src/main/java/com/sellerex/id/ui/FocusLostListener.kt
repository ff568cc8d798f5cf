/*
 * Focus listener that tells the region selection fragment to clear focus whenever the watched view
 * loses focus; gaining focus is ignored.
 */
package com.sellerex.id.ui

import android.view.View

class FocusLostListener(private val fragment: RegionSelectionFragment) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            this.fragment.clearFocus()
        }
    }
}
