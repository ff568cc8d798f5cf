/*
 * Copies plain characters and passes each "[name]" to block, which appends its own replacement to
 * the builder.
 */
package com.sellerex.id.ui.binding

import android.text.SpannableStringBuilder

fun CharSequence.replaceExpressions(block: (String, SpannableStringBuilder) -> Unit): SpannableStringBuilder {
    val sb = SpannableStringBuilder()
    var i = 0
    while (i < length) {
        val c = this[i]
        if (c == '[') {
            i++
            val start = i
            // An unclosed "[" runs to the end, so everything after it is dropped: "a [b" gives "a
            // ".
            while (i < length && this[i] != ']') i++
            if (i < length) { block(subSequence(start, i).toString(), sb) }
        } else {
            sb.append(c)
        }
        i++
    }

    if (i < length) { sb.append(this[i]) }

    return sb
}
