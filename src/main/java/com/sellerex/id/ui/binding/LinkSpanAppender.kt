/*
 * Appends a key's text to the builder, carrying the owner's span object and span flags.
 */
package com.sellerex.id.ui.binding

import android.text.SpannableStringBuilder

internal class LinkSpanAppender(private val owner: LinkSpanCallback) : (String, SpannableStringBuilder) -> Unit {
    override fun invoke(key: String, sb: SpannableStringBuilder) {
        sb.append(key, owner.what, owner.flags)
    }
}
