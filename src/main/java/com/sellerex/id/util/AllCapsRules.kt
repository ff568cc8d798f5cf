package com.sellerex.id.util

import android.widget.TextView

/**
 * Whether a text view shows its text in all caps (textAllCaps, from XML or setAllCaps), which the
 * platform and AppCompat both do through an AllCapsTransformationMethod.
 */
internal object AllCapsRules {
    fun appliesTo(textView: TextView): Boolean =
        textView.transformationMethod?.javaClass?.simpleName == "AllCapsTransformationMethod"
}
