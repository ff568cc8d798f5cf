package com.sellerex.id.view

import android.text.Layout

// True if any line except the last one ends with a character other than a space.
fun Layout.hasLineNotEndingInSpace(): Boolean {
    // Zero or one line gives false; the last line is never checked, and getLineEnd(i)-1 is that
    // line's final character.
    for (i in 0 until lineCount - 1) {
        if (text[getLineEnd(i)-1] != ' ') return true
    }
    return false
}
fun Layout.maxLineWidth(): Float {
    return (0 until lineCount).asSequence().map { i -> getLineWidth(i) }.max() ?: 0f
}
