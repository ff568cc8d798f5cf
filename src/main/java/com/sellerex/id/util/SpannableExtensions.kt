package com.sellerex.id.util

import android.text.SpannableStringBuilder

/**
 * Appends text and sets each (span, flags) pair over exactly the appended range.
 */
fun SpannableStringBuilder.appendSpans(text: CharSequence, vararg spans: Pair<Any, Int>): SpannableStringBuilder {
    val start = length
    append(text)
    spans.forEach { (what, flags) -> setSpan(what, start, length, flags) }
    return this
}

fun SpannableStringBuilder.appendSpan(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder =
    appendSpans(text, what to flags)
