package com.sellerex.id.ui.binding

import android.widget.TextView

/**
 * Shows the text of each "[name]" in the localized text in bold.
 */
internal object BoldTextCallback : (TextView, String) -> CharSequence? {
    override fun invoke(view: TextView, value: String): CharSequence? = value.replaceExpressions(BoldReplacement)
}
