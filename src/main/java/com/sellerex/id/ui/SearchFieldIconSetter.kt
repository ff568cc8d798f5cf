/*
 * Deferred action that sets the given vector icon as the start-side compound drawable of the
 * fragment's search field.
 */
package com.sellerex.id.ui

import android.widget.EditText
import androidx.core.widget.TextViewCompat
import com.sellerex.id.R
import com.sellerex.id.background.VectorIcon

class SearchFieldIconSetter(private val fragment: RegionSelectionFragment, private val icon: VectorIcon) : Function0<Unit> {

    override fun invoke() {
        val searchField = this.fragment.findCachedView(R.id.searchField) as EditText
        // The relative start position puts the icon on the right in right-to-left layouts;
        // intrinsic bounds size it from the drawable itself.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(searchField, this.icon, null, null, null)
    }
}
