/*
 * Appends the replacement for a key: the map entry if there is one, else the fallback's result.
 * With neither, nothing is appended.
 */
package com.sellerex.id.ui.binding

import android.text.SpannableStringBuilder

internal class ReplacementAppender(private val owner: ReplacementTextCallback) : (String, SpannableStringBuilder) -> Unit {
    override fun invoke(key: String, sb: SpannableStringBuilder) {
        (owner.replacements[key] ?: owner.fallback?.invoke(key))?.let {
            sb.append(it)
        }
    }
}
