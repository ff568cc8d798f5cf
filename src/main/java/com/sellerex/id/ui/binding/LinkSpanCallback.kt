package com.sellerex.id.ui.binding

import android.widget.TextView

/**
 * Shows the text of each "[name]" in the localized text with the span what, set with flags.
 */
internal class LinkSpanCallback(val what: Any, val flags: Int) : (TextView, String) -> CharSequence? {
    override fun invoke(view: TextView, value: String): CharSequence? = value.replaceExpressions(LinkSpanAppender(this))
}
