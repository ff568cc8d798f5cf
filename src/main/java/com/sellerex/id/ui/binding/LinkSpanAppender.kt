package com.sellerex.id.ui.binding

import android.text.SpannableStringBuilder
import com.sellerex.id.util.appendLinkSpans

internal class LinkSpanAppender(private val owner: LinkSpanCallback) : (String, SpannableStringBuilder) -> Unit {
    override fun invoke(key: String, sb: SpannableStringBuilder) {
        // This always uses the owner's current what and flags for every placeholder.
        appendLinkSpans(sb, key, owner.what, owner.flags)
    }
}
